/*
 * Holds one page of a paged segment read: the segments, the position of the first of them in the
 * whole result, and whether a further page may follow.
 */
package at.velrelia.lis.graph.model.impl;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentContainer;

import java.util.List;

public class WaySegmentContainerImpl<T extends IWaySegment> implements IWaySegmentContainer<T> {

	private final List<T> segments;
	private final int offset;
	private final boolean hasNext;

	public WaySegmentContainerImpl(List<T> segments, int offset, boolean hasNext) {
		this.segments = segments;
		this.offset = offset;
		this.hasNext = hasNext;
	}

	@Override
	public List<T> getSegments() {
		return segments;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public boolean hasNext() {
		return hasNext;
	}

}
