package at.velrelia.lis.graph.service.impl;

import at.velrelia.lis.graph.model.IGraphModelFactory;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.persistence.IGraphMetadataDao;
import at.velrelia.lis.graph.persistence.IGraphWriteDao;
import at.velrelia.lis.graph.processor.IParameterizedSegmentProcessor;
import at.velrelia.lis.graph.processor.ISegmentProcessor;
import at.velrelia.lis.graph.service.IGraphProcessingService;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

/**
 * Base of the graph processing and segmentation services: holds the daos, the model factory and
 * the batch size, and runs segment processors.
 */
public abstract class GenericGraphProcessingService<T extends IWaySegment> implements IGraphProcessingService<T> {

	protected IGraphWriteDao<T> segmentWriteDao;

	protected IGraphMetadataDao metaInfDao;

	protected IGraphModelFactory<T> modelFactory;

	/**
	 * Number of segments saved at once.
	 */
	protected int batchSize = 1000;

	@PostConstruct
	public void setup() {
	}

	/**
	 * Runs each processor over all segments, in place. A parameterized processor gets the
	 * parameters stored under its id, if there are any.
	 */
	@SuppressWarnings("unchecked")
	protected void executeProcessors(List<T> segments, List<ISegmentProcessor<T>> processors, Map<String, Map<String, Object>> processorParams) {
		for (ISegmentProcessor<T> processor : processors) {
			Map<String, Object> params = processorParams != null ? processorParams.get(processor.getId()) : null;
			for (T segment : segments) {
				if (params != null && processor instanceof IParameterizedSegmentProcessor) {
					((IParameterizedSegmentProcessor<T>) processor).process(segment, params);
				} else {
					processor.process(segment);
				}
			}
		}
	}

}
