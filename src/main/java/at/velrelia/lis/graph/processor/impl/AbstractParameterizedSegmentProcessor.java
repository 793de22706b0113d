/*
 * Ties the generic parameterized processor base, with its parameter registration used through
 * addRequiredParameter, to the segment-typed interface, so subclasses only add the
 * segment-specific methods.
 */
package at.velrelia.lis.graph.processor.impl;

import at.velrelia.gitechsuite.datasources.processors.impl.AbstractParameterizedProcessor;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.processor.IParameterizedSegmentProcessor;

public abstract class AbstractParameterizedSegmentProcessor<T extends IWaySegment>
		extends AbstractParameterizedProcessor implements
		IParameterizedSegmentProcessor<T> {

}
