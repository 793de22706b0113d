/*
 * Declares two ways to fetch a LOS values container, with or without a graph date.
 */
package at.mirofen.traffic_server.api.los;

import at.mirofen.traffic_server.api.los.model.ILosValuesContainer;

import java.util.Date;

public interface ITrafficAPILosService {

	public ILosValuesContainer getLosValues();

	public ILosValuesContainer getLosValues(Date graphLastUpdate);
	
}
