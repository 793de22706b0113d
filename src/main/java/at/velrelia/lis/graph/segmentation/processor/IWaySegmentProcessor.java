package at.velrelia.lis.graph.segmentation.processor;

import at.velrelia.gitechsuite.IGITechSuiteComponent;
import at.velrelia.lis.graph.model.IWaySegment;

import java.util.List;

/**
 * Post processor of segmentation, enabled by its id; it may split, change or drop segments.
 */
public interface IWaySegmentProcessor<T extends IWaySegment> extends IGITechSuiteComponent {

	public List<T> processSegments(List<T> segments);

}
