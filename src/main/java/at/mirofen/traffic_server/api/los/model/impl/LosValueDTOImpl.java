/*
 * Mutable holder for one LOS record: the constructor sets all ten fields, and each getter and
 * setter pair reads or replaces one field with no checks. Date fields are stored and returned by
 * reference, so changing a Date passed in or returned also changes this record.
 */
package at.mirofen.traffic_server.api.los.model.impl;

import at.mirofen.traffic_server.api.los.model.ILosValueDTO;

import java.util.Date;

public class LosValueDTOImpl implements ILosValueDTO {

	/**
	 * Fixed so that serialized records stay readable by this class as long as its fields keep
	 * their shape.
	 */
	private static final long serialVersionUID = 7830600707687393836L;
	
	private Date valid_from;
	private Date valid_to;
	private boolean current_data;
	private Date creation_date;
	private boolean linkdirection_forward;
	private long gip_link_id;
	private int losValue;
	private double traveltime;
	/**
	 * No ordering between segmentFrom and segmentTo is checked here.
	 */
	private float segmentFrom;
	private float segmentTo;

	/**
	 * Parameters follow the field order; valid_from and valid_to, and the two booleans, share a
	 * type, so swapping them still compiles and goes unnoticed.
	 */
	public LosValueDTOImpl(Date valid_from, Date valid_to, boolean current_data, Date creation_date, boolean linkdirection_forward, long gip_link_id, int losValue, double traveltime,
			float segmentFrom, float segmentTo) {
		this.valid_from = valid_from;
		this.valid_to = valid_to;
		this.current_data = current_data;
		this.creation_date = creation_date;
		this.linkdirection_forward = linkdirection_forward;
		this.gip_link_id = gip_link_id;
		this.losValue = losValue;
		this.traveltime = traveltime;
		this.segmentFrom = segmentFrom;
		this.segmentTo = segmentTo;
	}

	public Date getValid_from() {
		return valid_from;
	}

	public void setValid_from(Date valid_from) {
		this.valid_from = valid_from;
	}

	public Date getValid_to() {
		return valid_to;
	}

	public void setValid_to(Date valid_to) {
		this.valid_to = valid_to;
	}

	public boolean isCurrent_data() {
		return current_data;
	}

	public void setCurrent_data(boolean current_data) {
		this.current_data = current_data;
	}

	public Date getCreation_date() {
		return creation_date;
	}

	public void setCreation_date(Date creation_date) {
		this.creation_date = creation_date;
	}

	public boolean isLinkdirection_forward() {
		return linkdirection_forward;
	}

	public void setLinkdirection_forward(boolean linkdirection_forward) {
		this.linkdirection_forward = linkdirection_forward;
	}

	public long getGip_link_id() {
		return gip_link_id;
	}

	public void setGip_link_id(long gip_link_id) {
		this.gip_link_id = gip_link_id;
	}

	public int getLosValue() {
		return losValue;
	}

	/**
	 * The parameter is named value but fills losValue.
	 */
	public void setLosValue(int value) {
		this.losValue = value;
	}
	
	public double getTraveltime() {
		return traveltime;
	}

	public void setTraveltime(double traveltime) {
		this.traveltime = traveltime;
	}

	@Override
	public String toString() {
		// Prints all ten fields under the label LOSValue; Dates appear through Date.toString, and
		// null Dates print as null.
		return "LOSValue [valid_from=" + valid_from + ", valid_to=" + valid_to + ", current_data=" + current_data + ", creation_date=" + creation_date + ", linkdirection_forward="
				+ linkdirection_forward + ", gip_link_id=" + gip_link_id + ", losValue=" + losValue + ", traveltime=" + traveltime + ", segmentFrom="
				+ segmentFrom + ", segmentTo=" + segmentTo + "]";
	}

	@Override
	public float getSegmentFrom() {
		return segmentFrom;
	}

	@Override
	public void setSegmentFrom(float segmentFrom) {
		this.segmentFrom = segmentFrom;
	}

	@Override
	public float getSegmentTo() {
		return segmentTo;
	}

	@Override
	public void setSegmentTo(float segmentTo) {
		this.segmentTo = segmentTo;
	}
}
