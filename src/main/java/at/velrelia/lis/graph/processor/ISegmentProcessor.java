package at.velrelia.lis.graph.processor;

import at.velrelia.gitechsuite.datasources.processors.IProcessor;
import at.velrelia.lis.graph.model.IWaySegment;

/**
 * basic interface for all processors which have to process one single segment.
 * 
 * 
 * @param <T>
 */
public interface ISegmentProcessor<T extends IWaySegment> extends IProcessor {

	/**
	 * enhances one single IGeometry(can be even the original geometry or a copy
	 * of it). Either throw an exception or return the original element.
	 * 
	 * The parameter here is typed. Only this segment can be passed!
	 * 
	 * 
	 * @param segment
	 * @return the processed Segment or null if the segment should be dropped
	 */
	public T process(T segment);

}
