/*
 * Splits each way from a segmentation task into tagged way segments, one per pair of consecutive
 * split nodes. It copies the way's attributes onto each segment and attaches the tags of both end
 * nodes from the task's node tag cache. The inherited createSegments drives the run and calls
 * processSegmentationTask once per task, and splitGeometry and modelFactory also come from the
 * parent.
 */
package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.lis.graph.model.IGraphMetadata;
import at.velrelia.lis.graph.model.ITaggedWaySegment;
import at.velrelia.lis.graph.model.IWayTagsAware;
import at.velrelia.lis.graph.persistence.exception.GraphAlreadyExistException;
import at.velrelia.lis.graph.segmentation.model.IWayNodeAndNodeTagCacheAwareSegmentationTask;
import at.velrelia.lis.graph.service.IGraphProcessingOptions;

import com.vividsolutions.jts.geom.LineString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class TaggedNodeTagAwareSegmentationServiceImpl extends GenericNodeTagAwareSegmentationServiceImpl<ITaggedWaySegment, IWayNodeAndNodeTagCacheAwareSegmentationTask> {

    private static Logger log = Logger.getLogger(TaggedNodeTagAwareSegmentationServiceImpl.class);

    public TaggedNodeTagAwareSegmentationServiceImpl() {
        super();
    }

    @Override
    public void setup() {
        super.setup();

    }

    @Override
    public IGraphMetadata createSegments(IGraphProcessingOptions<ITaggedWaySegment> options) throws GraphAlreadyExistException {
        log.info("starting segmentation, delegating to parent implementation");
        return super.createSegments(options);
    }

    @Override
    protected Collection<ITaggedWaySegment> processSegmentationTask(IWayNodeAndNodeTagCacheAwareSegmentationTask task) {
        List<ITaggedWaySegment> segments = new ArrayList<ITaggedWaySegment>();

        // Walks consecutive pairs, so n split indexes give n-1 segments; with fewer than two
        // indexes the loop never runs and an empty list is returned.
        for (int i = 0; i < task.getSplitNodeIndexes().size() - 1; i++) {

            // combine the wayId with the start and end node index to generate the segment id
            String combinedIdString = String.format("%d%04d%04d", task.getWayId(), task.getSplitNodeIndexes().get(i), task.getSplitNodeIndexes().get(i + 1));

            // Decimal concatenation, indexes in four digits, e.g. way 123 with indexes 0 and 5
            // gives 12300000005.
            long combinedId = Long.parseLong(combinedIdString);

            // Cuts the way geometry between the two node positions, so neighbouring segments share
            // their boundary split node.
            LineString geom = splitGeometry(task.getWayGeometry(), task.getSplitNodeIndexes().get(i), task.getSplitNodeIndexes().get(i + 1));
            // Split node ids and split node indexes are read at the same positions, so both lists
            // must be aligned and equally long.
            ITaggedWaySegment segment = modelFactory.newWaySegment(combinedId, geom, task.getWayId(), task.getSplitNodesIds().get(i), task.getSplitNodeIndexes().get(i),
                    task.getSplitNodesIds().get(i + 1), task.getSplitNodeIndexes().get(i + 1));

            segment.setBike(task.isBike());
            segment.setCar(task.isCar());
            segment.setOneway(task.isOneway());
            segment.setOneway_reverse(task.isOneway_reverse());
            segment.setWalk(task.isWalk());
            segment.setFrc(task.getFrc());
            segment.setMaxSpeed(task.getMaxSpeed());
            segment.setMaxSpeedGenerated(task.isMaxSpeedGenerated());
            segment.setName(task.getName());
            segment.setStreetType(task.getStreetType());
            segment.setLanes(task.getLanes());
            // Speed starts out equal to the way's max speed.
            segment.setSpeed(task.getMaxSpeed());
            // Way tags are copied only when the task also implements IWayTagsAware; otherwise they
            // are not set here.
            if (task instanceof IWayTagsAware) {
                segment.setWayTags(((IWayTagsAware) task).getWayTags());
                segment.setGeneratedWayTags(((IWayTagsAware) task).getGeneratedWayTags());
            }

            // get the node tags of both ends from the cache and assign
            segment.setStartNodeTags(task.getCache().getTagsForNode(segment.getStartNodeId()));
            // Both lookups use the node ids read back from the new segment, which come from the
            // split node id list.
            segment.setEndNodeTags(task.getCache().getTagsForNode(segment.getEndNodeId()));

            segments.add(segment);
        }

        return segments;
    }

    @Override
    protected void postProcessBatch(List<ITaggedWaySegment> contained, IGraphProcessingOptions<ITaggedWaySegment> options) {

    }

}
