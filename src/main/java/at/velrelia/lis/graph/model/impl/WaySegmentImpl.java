/*
 * Holds the attributes of a road segment as plain fields with getters and setters, on top of the
 * line geometry of its base class, plus the lists of connections at its start and end node. The
 * fields are stored as given, with no checks or derived values. clone is the only method with
 * logic: it copies the two connection lists so that a clone can gain or lose connections without
 * touching the original.
 */
package at.velrelia.lis.graph.model.impl;

import at.velrelia.gitechsuite.model.impl.SimpleLineStringImpl;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain in-memory way segment. The connection lists stay null until set.
 */
public class WaySegmentImpl extends SimpleLineStringImpl implements IWaySegment {

	private static final long serialVersionUID = 3416790561390887351L;

	protected int length;
	/**
	 * The speed, time, class and lane fields are shorts and hold only -32768 to 32767. The setters
	 * take shorts, so callers must narrow wider values themselves.
	 */
	protected short maxSpeed;
	protected short speed;
	protected short time;
	protected short frc;
	protected short lanes;
	/**
	 * The ids are longs and the node indexes ints. Like the booleans, which start false, they
	 * start at 0 until set.
	 */
	protected long wayId;
	protected long startNodeId;
	protected long endNodeId;
	protected int startNodeIndex;
	protected int endNodeIndex;
	protected String streetType;
	protected String name;
	protected boolean walk;
	protected boolean bike;
	protected boolean car;
	protected boolean oneway;
	protected boolean oneway_reverse;
	protected boolean maxSpeedGenerated;
	/**
	 * Null means the connections were not loaded. The JDBC dao sets empty lists when it reads
	 * connections, so there an empty list means none were stored.
	 */
	protected List<IWaySegmentConnection> startNodeCons;
	protected List<IWaySegmentConnection> endNodeCons;

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public void setLength(int length) {
		this.length = length;
	}

	@Override
	public short getMaxSpeed() {
		return maxSpeed;
	}

	@Override
	public void setMaxSpeed(short maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	@Override
	public short getSpeed() {
		return speed;
	}

	@Override
	public void setSpeed(short speed) {
		this.speed = speed;
	}

	@Override
	public short getTime() {
		return time;
	}

	@Override
	public void setTime(short time) {
		this.time = time;
	}

	@Override
	public short getFrc() {
		return frc;
	}

	@Override
	public void setFrc(short frc) {
		this.frc = frc;
	}

	@Override
	public short getLanes() {
		return lanes;
	}

	@Override
	public void setLanes(short lanes) {
		this.lanes = lanes;
	}

	@Override
	public long getWayId() {
		return wayId;
	}

	@Override
	public void setWayId(long wayId) {
		this.wayId = wayId;
	}

	@Override
	public long getStartNodeId() {
		return startNodeId;
	}

	@Override
	public void setStartNodeId(long startNodeId) {
		this.startNodeId = startNodeId;
	}

	@Override
	public long getEndNodeId() {
		return endNodeId;
	}

	@Override
	public void setEndNodeId(long endNodeId) {
		this.endNodeId = endNodeId;
	}

	@Override
	public int getStartNodeIndex() {
		return startNodeIndex;
	}

	@Override
	public void setStartNodeIndex(int startNodeIndex) {
		this.startNodeIndex = startNodeIndex;
	}

	@Override
	public int getEndNodeIndex() {
		return endNodeIndex;
	}

	@Override
	public void setEndNodeIndex(int endNodeIndex) {
		this.endNodeIndex = endNodeIndex;
	}

	@Override
	public String getStreetType() {
		return streetType;
	}

	@Override
	public void setStreetType(String streetType) {
		this.streetType = streetType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public boolean isWalk() {
		return walk;
	}

	@Override
	public void setWalk(boolean walk) {
		this.walk = walk;
	}

	@Override
	public boolean isBike() {
		return bike;
	}

	@Override
	public void setBike(boolean bike) {
		this.bike = bike;
	}

	@Override
	public boolean isCar() {
		return car;
	}

	@Override
	public void setCar(boolean car) {
		this.car = car;
	}

	@Override
	public boolean isOneway() {
		return oneway;
	}

	@Override
	public void setOneway(boolean oneway) {
		this.oneway = oneway;
	}

	@Override
	public boolean isOneway_reverse() {
		return oneway_reverse;
	}

	@Override
	public void setOneway_reverse(boolean oneway_reverse) {
		this.oneway_reverse = oneway_reverse;
	}

	@Override
	public boolean isMaxSpeedGenerated() {
		return maxSpeedGenerated;
	}

	@Override
	public void setMaxSpeedGenerated(boolean maxSpeedGenerated) {
		this.maxSpeedGenerated = maxSpeedGenerated;
	}

	@Override
	public List<IWaySegmentConnection> getStartNodeCons() {
		return startNodeCons;
	}

	@Override
	public void setStartNodeCons(List<IWaySegmentConnection> startNodeCons) {
		this.startNodeCons = startNodeCons;
	}

	@Override
	public List<IWaySegmentConnection> getEndNodeCons() {
		return endNodeCons;
	}

	@Override
	public void setEndNodeCons(List<IWaySegmentConnection> endNodeCons) {
		this.endNodeCons = endNodeCons;
	}

	/**
	 * The clone gets its own connection lists, holding the same connection objects.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The cast relies on the base clone keeping the runtime class. The fields declared here
		// come over as the same references as in the original.
		WaySegmentImpl clone = (WaySegmentImpl) super.clone();
		// A null list stays null; otherwise the clone gets a new list with the same connection
		// objects. For example, adding a connection to the clone's start list leaves the
		// original's list at its old size, but changing a shared connection object shows in both.
		clone.startNodeCons = startNodeCons != null ? new ArrayList<IWaySegmentConnection>(startNodeCons) : null;
		clone.endNodeCons = endNodeCons != null ? new ArrayList<IWaySegmentConnection>(endNodeCons) : null;
		return clone;
	}

}
