package at.velrelia.lis.graph.service;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.SegmentAccessType;
import at.velrelia.lis.graph.outputformat.ISegmentOutputFormat;
import at.velrelia.lis.graph.processor.ISegmentProcessor;

import com.vividsolutions.jts.geom.Polygon;

import java.util.List;

/**
 * Graph service that hands segments to an ISegmentOutputFormat as it writes them, instead of
 * returning them as a list. Processors passed to streamGraph act at write time, so they change
 * only the written output, not stored segments.
 */
public interface IStreamingGraphService<T extends IWaySegment> extends
		IGraphService<T> {

	/**
	 * 
	 * streams the segments in the given boundingbox to the given output format
	 * @param bbox the bounding box as {@link Polygon}
	 * @param name the graph´s name
	 * @param fetchTags whether segments´ tags should be fetched, too
	 * @param fetchNodes WARNING: if {@code fetchTags} is set to {@code true} node information
	 * will be included into each segment´s properties!!! whether segments´ nodes should be fetched, too (overrules fetchTags)
	 * @param accessTypes a {@link List} of {@link SegmentAccessType}s the segments should be filtered on
	 * @param outputFormat the {@link ISegmentOutputFormat} to write the segments with
	 * @param segmentProcessors a {@link List} of {@link ISegmentProcessor}s, used to manipulate segments at write time
	 */
	void streamGraph(Polygon bbox, String name, boolean fetchTags, boolean fetchNodes,
			List<SegmentAccessType> accessTypes, ISegmentOutputFormat<T> outputFormat,
			List<ISegmentProcessor<T>> segmentProcessors);

	
	/**
	 * streams segments with the given {@code segmentIds} to the given {@code outputFormat}
	 * @param segmentIds a {@link List} of segment´s ids
	 * @param name the graph´s name
	 * @param fetchTags whether segments´ tags should be fetched, too
	 * @param fetchNodes whether segments´ nodes should be fetched, too
	 * @param outputFormat the {@link ISegmentOutputFormat} to write the segments with
	 */
	void streamSegmentsById(List<Long> segmentIds, String name,
			boolean fetchTags, boolean fetchNodes, ISegmentOutputFormat<T> outputFormat);

}
