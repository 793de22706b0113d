/*
 * Serializable bean contract for one LOS record: validity window, current flag, creation date,
 * link id and direction, LOS value, travel time and a segment range given as two floats. Getters
 * and setters come in pairs; LosValueDTOImpl implements it and ILosValuesContainer carries lists
 * of it.
 */
package at.mirofen.traffic_server.api.los.model;

import java.io.Serializable;
import java.util.Date;

public interface ILosValueDTO extends Serializable {

    public Date getValid_from();

	public void setValid_from(Date valid_from);

	public Date getValid_to();

	public void setValid_to(Date valid_to);

	public boolean isCurrent_data();

	public void setCurrent_data(boolean current_data);

	public Date getCreation_date();

	public void setCreation_date(Date creation_date);

	public boolean isLinkdirection_forward();

	public void setLinkdirection_forward(boolean linkdirection_forward);

	public long getGip_link_id();

	public void setGip_link_id(long gip_link_id);

	public int getLosValue();

	public void setLosValue(int value);

	public double getTraveltime();

	public void setTraveltime(double traveltime);

	float getSegmentFrom();

	void setSegmentFrom(float segmentFrom);

	float getSegmentTo();

	void setSegmentTo(float segmentTo);
    
    
}
