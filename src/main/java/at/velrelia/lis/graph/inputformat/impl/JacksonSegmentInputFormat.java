/*
 * Concrete list-returning reader for plain way segments, adding nothing.
 */
package at.velrelia.lis.graph.inputformat.impl;

import at.velrelia.lis.graph.model.IWaySegment;

public class JacksonSegmentInputFormat extends GenericJacksonSegmentInputFormat<IWaySegment> {

	
}
