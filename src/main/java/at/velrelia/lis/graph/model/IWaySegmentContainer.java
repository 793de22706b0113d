package at.velrelia.lis.graph.model;

import java.util.List;

/**
 * One page of segments read by IGraphReadDao.fetchStreetSegments, handed back to it to read the
 * next page.
 */
public interface IWaySegmentContainer<T extends IWaySegment> {

	public List<T> getSegments();

	/**
	 * Position of the first segment of this page among all segments the query finds.
	 */
	public int getOffset();

	/**
	 * Whether another page may follow.
	 */
	public boolean hasNext();

}
