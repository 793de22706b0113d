package at.velrelia.lis.graph.model;

import com.vividsolutions.jts.geom.LineString;

/**
 * Creates the segment objects of type T for input formats, segmentation and connection building.
 */
public interface IGraphModelFactory<T extends IWaySegment> {

	public void setup();

	public T newWaySegment();

	/**
	 * A segment of way wayId running from the node at startNodeIndex to the node at endNodeIndex.
	 */
	public T newWaySegment(long id, LineString geometry, long wayId, long startNodeId, int startNodeIndex, long endNodeId, int endNodeIndex);

}
