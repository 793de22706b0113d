package at.velrelia.lis.graph.segmentation.model;

import com.vividsolutions.jts.geom.Geometry;

import java.util.List;

/**
 * One way to cut into segments at its split nodes, with the values its segments take over.
 */
public interface ISegmentationTask {

	public long getWayId();

	public Geometry getWayGeometry();

	/**
	 * Positions of the split nodes within the way, ascending; the segments run between neighbours.
	 */
	public List<Integer> getSplitNodeIndexes();

	/**
	 * Ids of the split nodes, in the order of getSplitNodeIndexes.
	 */
	public List<Long> getSplitNodesIds();

	public boolean isWalk();

	public boolean isBike();

	public boolean isCar();

	public boolean isOneway();

	public boolean isOneway_reverse();

	public boolean isMaxSpeedGenerated();

	public short getFrc();

	public short getMaxSpeed();

	public short getLanes();

	public String getName();

	public String getStreetType();

}
