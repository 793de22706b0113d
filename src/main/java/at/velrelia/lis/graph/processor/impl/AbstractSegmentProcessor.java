/*
 * Lets a segment processor handle a whole geometry container by passing each way segment in it to
 * the typed process method that subclasses supply.
 */
package at.velrelia.lis.graph.processor.impl;

import at.velrelia.gitechsuite.impl.AbstractGITechSuiteComponent;
import at.velrelia.gitechsuite.model.IGeoDataContainer;
import at.velrelia.gitechsuite.model.IGeometry;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.processor.ISegmentProcessor;

public abstract class AbstractSegmentProcessor<T extends IWaySegment> extends
		AbstractGITechSuiteComponent implements ISegmentProcessor<T> {

	@Override
	public IGeoDataContainer process(IGeoDataContainer input) {
		if (input != null && input.getIGeometryCollection() != null
				&& !input.getIGeometryCollection().isEmpty()) {
			for (IGeometry current : input.getIGeometryCollection()) {
				if (current instanceof IWaySegment) {
					// The unchecked cast assumes each IWaySegment here is a T. The returned
					// segment is not used, so only changes made on the segment object reach the
					// container.
					process((T) current);
				}
			}
		}
		// A null or empty input is returned as is.
		return input;
	}

	@Override
	public abstract T process(T segment);

}
