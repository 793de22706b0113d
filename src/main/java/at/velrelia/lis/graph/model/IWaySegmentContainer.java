package at.velrelia.lis.graph.model;

/**
 * One page of segments read by IGraphReadDao.fetchStreetSegments, handed back to it to read the
 * next page.
 */
public interface IWaySegmentContainer<T extends IWaySegment> {

}
