/*
 * Pairs a list of LOS records with one timestamp.
 */
package at.mirofen.traffic_server.api.los.model;

import java.util.Date;
import java.util.List;

public interface ILosValuesContainer {

    public List<ILosValueDTO> getLosValuesDTOList();

    public Date getTimestamp();

}
