package at.velrelia.lis.graph.processor;

import at.velrelia.gitechsuite.datasources.processors.IParameterizedProcessor;
import at.velrelia.lis.graph.model.IWaySegment;

import java.util.Map;

/**
 * Parameter maps should pass through validateAndTypeParams before process, since process may read
 * the typed values it produces.
 */
public interface IParameterizedSegmentProcessor<T extends IWaySegment> extends
		ISegmentProcessor<T>, IParameterizedProcessor {

	/**
	 * enhances one single IGeometry(can be even the original geometry or a copy
	 * of it). Either throw an exception or return the original element.
	 * 
	 * The parameter here is typed. Only this segment can be passed!
	 * 
	 * 
	 * @param segment
	 * @param params
	 * @return the processed Segment or null if the segment should be dropped
	 */
	public T process(T segment, Map<String, Object> params);

	/**
	 * validates the given parameters and converts them into their typed form.
	 * 
	 * @param params
	 * @return the typed parameters
	 */
	public Map<String, Object> validateAndTypeParams(Map<String, Object> params);

}
