/*
 * Builds tagged segments the same way GraphModelFactoryImpl builds plain ones. Its static init
 * fills the identifying values, so both factories set them identically.
 */
package at.velrelia.lis.graph.model.impl;

import at.velrelia.lis.graph.model.IGraphModelFactory;
import at.velrelia.lis.graph.model.ITaggedWaySegment;

import com.vividsolutions.jts.geom.LineString;

/**
 * Creates TaggedWaySegmentImpl segments.
 */
public class TaggedGraphModelFactoryImpl implements IGraphModelFactory<ITaggedWaySegment> {

	@Override
	public void setup() {
	}

	@Override
	public ITaggedWaySegment newWaySegment() {
		return new TaggedWaySegmentImpl();
	}

	@Override
	public ITaggedWaySegment newWaySegment(long id, LineString geometry, long wayId, long startNodeId, int startNodeIndex, long endNodeId, int endNodeIndex) {
		// init is generic, so the filled segment comes back as ITaggedWaySegment without a cast.
		return GraphModelFactoryImpl.init(newWaySegment(), id, geometry, wayId, startNodeId, startNodeIndex, endNodeId, endNodeIndex);
	}

}
