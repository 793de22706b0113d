package at.velrelia.lis.graph.service.impl;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.SegmentAccessType;
import at.velrelia.lis.graph.outputformat.ISegmentOutputFormat;
import at.velrelia.lis.graph.outputformat.exception.WaySegmentSerializationException;
import at.velrelia.lis.graph.processor.ISegmentProcessor;
import at.velrelia.lis.graph.service.IStreamingGraphService;

import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.util.List;

/**
 * The graph service of the controllers: reads, processes and streams the segments of stored
 * graphs. Both stream methods close the output format, so an empty result is written as well.
 */
public class StreamingGraphServiceImpl<T extends IWaySegment> extends GenericGraphProcessingService<T> implements IStreamingGraphService<T> {

	@Override
	public void streamGraph(Polygon bbox, String name, boolean fetchTags, boolean fetchNodes, List<SegmentAccessType> accessTypes,
			final ISegmentOutputFormat<T> outputFormat, List<ISegmentProcessor<T>> segmentProcessors) {
		readGraph(bbox, name, fetchTags, fetchNodes, accessTypes, segmentProcessors, new PageHandler<T>() {
			@Override
			public void handle(List<T> segments) {
				write(segments, outputFormat);
			}
		});
		write(null, outputFormat);
	}

	/**
	 * An unknown graph gives no segments.
	 */
	@Override
	public void streamSegmentsById(List<Long> segmentIds, String name, boolean fetchTags, boolean fetchNodes,
			ISegmentOutputFormat<T> outputFormat) {
		if (checkGraphExists(name)) {
			write(fetchSegementsById(segmentIds, name, fetchTags, fetchNodes), outputFormat);
		}
		write(null, outputFormat);
	}

	/**
	 * Writes the segments, or closes the output format when given none.
	 */
	private void write(List<T> segments, ISegmentOutputFormat<T> outputFormat) {
		try {
			if (segments == null) {
				outputFormat.close();
				return;
			}
			for (T segment : segments) {
				outputFormat.serialize(segment);
			}
		}
		catch (WaySegmentSerializationException | IOException e) {
			throw new IllegalStateException("segments could not be written", e);
		}
	}

}
