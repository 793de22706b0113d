/*
 * Mutable holder for one traffic message, filled field by field through its setters. Nothing is
 * checked or derived here, so nothing ties the point to the line or the length to either. Unset
 * numbers stay 0 and unset references stay null, except the segment id list.
 */
package at.velrelia.fcd.model;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A delay message: delay in seconds, updated in ms, the road as line and its first point.
 */
public class TrafficInfo {

	private long id;
	private int delay;
	private long updated;
	private String message;
	private String streetName;
	private float length;
	private LineString line;
	private Point point;
	/**
	 * Created empty along with the object and has no setter. Callers fill it through
	 * getSegmentIds, so it is never null.
	 */
	private Collection<Long> segmentIds = new ArrayList<Long>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public long getUpdated() {
		return updated;
	}

	public void setUpdated(long updated) {
		this.updated = updated;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public float getLength() {
		return length;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public LineString getLine() {
		return line;
	}

	public void setLine(LineString line) {
		this.line = line;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	/**
	 * Returns the list itself, not a copy. Adding ids through the returned collection changes this
	 * message.
	 */
	public Collection<Long> getSegmentIds() {
		return segmentIds;
	}
}
