/*
 * Runs a segment processor over a list, passing each input segment in order to the subclass hook
 * and appending whatever parts it returns to one new result list, so a single segment can yield
 * zero, one or several outputs.
 */
package at.velrelia.lis.graph.segmentation.processor.impl;

import at.velrelia.gitechsuite.impl.AbstractGITechSuiteComponent;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.segmentation.processor.IWaySegmentProcessor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWaySegmentProcessor<T extends IWaySegment> extends AbstractGITechSuiteComponent implements IWaySegmentProcessor<T> {

	@Override
	public List<T> processSegments(List<T> segments) {
		List<T> splitedSegments = new ArrayList<T>();
		List<T> segmentParts;
		
		for(T segment: segments) {
			segmentParts = doProcessSegment(segment);
			// A null result drops the segment from the output.
			if(segmentParts!=null) {
				splitedSegments.addAll(segmentParts);
				// The hook's returned list is emptied after copying, so an implementation must not
				// keep or reuse that list.
				segmentParts.clear();
			}
		}
		
		
		return splitedSegments;
	}

	protected abstract List<T> doProcessSegment(T segment);
}
