/*
 * Splits each way from a segmentation task into tagged way segments, one per pair of consecutive
 * split nodes. It copies the way's access flags, speeds, name, street type, lanes and tags onto
 * every segment. The parent class drives segmentation and calls processSegmentationTask for each
 * task, and unlike the node-tag-aware variant, no node tags are attached.
 */
package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.lis.graph.model.ITaggedWaySegment;
import at.velrelia.lis.graph.model.IWayTagsAware;
import at.velrelia.lis.graph.segmentation.model.IWayTagsAwareSegmentationTask;
import at.velrelia.lis.graph.service.IGraphProcessingOptions;

import com.vividsolutions.jts.geom.LineString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class TaggedSegmentationServiceImpl extends GenericSegmentationServiceImpl<ITaggedWaySegment, IWayTagsAwareSegmentationTask> {

    public TaggedSegmentationServiceImpl() {
        super();
    }

    @Override
    public void setup() {
        super.setup();

    }

    @Override
    protected Collection<ITaggedWaySegment> processSegmentationTask(IWayTagsAwareSegmentationTask task) {
        List<ITaggedWaySegment> segments = new ArrayList<ITaggedWaySegment>();

        // With n split indexes this yields n-1 segments; fewer than two indexes yield an empty
        // list.
        for (int i = 0; i < task.getSplitNodeIndexes().size() - 1; i++) {
            // combine the wayId with the start and end node index to generate the segment id
            String combinedIdString = String.format("%d%04d%04d", task.getWayId(), task.getSplitNodeIndexes().get(i), task.getSplitNodeIndexes().get(i + 1));
            // E.g. way 77 with indexes 2 and 10 gives 7700020010.
            long combinedId = Long.parseLong(combinedIdString);

            // Segment i spans the way geometry from split index i to split index i+1.
            LineString geom = splitGeometry(task.getWayGeometry(), task.getSplitNodeIndexes().get(i), task.getSplitNodeIndexes().get(i + 1));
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
            // Speed is initialised from the max speed rather than set separately.
            segment.setSpeed(task.getMaxSpeed());

            // Tags are read through the task's own type here, and they are copied only when the
            // task is IWayTagsAware.
            if (task instanceof IWayTagsAware) {
                segment.setWayTags(task.getWayTags());
                segment.setGeneratedWayTags(task.getGeneratedWayTags());
            }

            segments.add(segment);
        }
        return segments;
    }

    @Override
    protected void postProcessBatch(List<ITaggedWaySegment> contained, IGraphProcessingOptions<ITaggedWaySegment> options) {

    }

}
