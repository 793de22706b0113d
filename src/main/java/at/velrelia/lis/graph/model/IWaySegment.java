/*
 * Declares only accessors. IGraphModelFactory.newWaySegment with arguments fills id, geometry, way
 * id and the node ids and indexes; every other property here is set through its setter.
 */
package at.velrelia.lis.graph.model;

import at.velrelia.gitechsuite.model.ILineString;

import java.util.List;

/**
 * A routable piece of an OSM way between two graph nodes, with its access flags, speeds and the
 * connections to other segments at its start and end node.
 */
public interface IWaySegment extends ILineString {

	public int getLength();
	public void setLength(int length);

	/**
	 * Speed, max speed, time, frc and lanes are shorts, so they hold only values from -32768 to
	 * 32767.
	 */
	public short getMaxSpeed();
	public void setMaxSpeed(short maxSpeed);

	public short getSpeed();
	public void setSpeed(short speed);

	public short getTime();
	public void setTime(short time);

	public short getFrc();
	public void setFrc(short frc);

	public short getLanes();
	public void setLanes(short lanes);

	public long getWayId();
	public void setWayId(long wayId);

	public long getStartNodeId();
	public void setStartNodeId(long startNodeId);

	public long getEndNodeId();
	public void setEndNodeId(long endNodeId);

	/**
	 * startNodeIndex and endNodeIndex give where the segment's end nodes lie in its way, as given
	 * to IGraphModelFactory.newWaySegment. Together with the way id they place the segment within
	 * the way.
	 */
	public int getStartNodeIndex();
	public void setStartNodeIndex(int startNodeIndex);

	public int getEndNodeIndex();
	public void setEndNodeIndex(int endNodeIndex);

	public String getStreetType();
	public void setStreetType(String streetType);

	public String getName();
	public void setName(String name);

	public boolean isWalk();
	public void setWalk(boolean walk);

	public boolean isBike();
	public void setBike(boolean bike);

	public boolean isCar();
	public void setCar(boolean car);

	public boolean isOneway();
	public void setOneway(boolean oneway);

	public boolean isOneway_reverse();
	public void setOneway_reverse(boolean oneway_reverse);

	public boolean isMaxSpeedGenerated();
	public void setMaxSpeedGenerated(boolean maxSpeedGenerated);

	/**
	 * Connections at the start node and at the end node are kept in separate lists. Each
	 * IWaySegmentConnection names the node, the segment that can be entered there and the modes
	 * allowed.
	 */
	public List<IWaySegmentConnection> getStartNodeCons();
	public void setStartNodeCons(List<IWaySegmentConnection> startNodeCons);

	public List<IWaySegmentConnection> getEndNodeCons();
	public void setEndNodeCons(List<IWaySegmentConnection> endNodeCons);

}
