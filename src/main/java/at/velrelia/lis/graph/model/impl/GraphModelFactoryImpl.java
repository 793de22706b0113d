/*
 * newWaySegment with arguments creates an empty segment through the no-argument method and fills
 * it with the static init. TaggedGraphModelFactoryImpl uses the same init. setup does nothing
 * here.
 */
package at.velrelia.lis.graph.model.impl;

import at.velrelia.lis.graph.model.IGraphModelFactory;
import at.velrelia.lis.graph.model.IWaySegment;

import com.vividsolutions.jts.geom.LineString;

/**
 * Creates plain WaySegmentImpl segments.
 */
public class GraphModelFactoryImpl implements IGraphModelFactory<IWaySegment> {

	@Override
	public void setup() {
	}

	@Override
	public IWaySegment newWaySegment() {
		return new WaySegmentImpl();
	}

	@Override
	public IWaySegment newWaySegment(long id, LineString geometry, long wayId, long startNodeId, int startNodeIndex, long endNodeId, int endNodeIndex) {
		// Going through newWaySegment() means a subclass that overrides it gets its own segment
		// type filled the same way.
		return init(newWaySegment(), id, geometry, wayId, startNodeId, startNodeIndex, endNodeId, endNodeIndex);
	}

	/**
	 * Sets the identifying values of a new segment, shared by the segment factories.
	 */
	protected static <T extends IWaySegment> T init(T segment, long id, LineString geometry, long wayId, long startNodeId, int startNodeIndex, long endNodeId, int endNodeIndex) {
		// Only these seven values are set; all other segment properties keep their initial values.
		segment.setId(id);
		segment.setGeometry(geometry);
		segment.setWayId(wayId);
		segment.setStartNodeId(startNodeId);
		segment.setStartNodeIndex(startNodeIndex);
		segment.setEndNodeId(endNodeId);
		segment.setEndNodeIndex(endNodeIndex);
		// Returns the same object, typed as the caller passed it, so each factory gets its own
		// segment type back without a cast.
		return segment;
	}

}
