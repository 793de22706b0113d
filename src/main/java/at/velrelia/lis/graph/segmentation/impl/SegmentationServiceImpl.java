/*
 * Turns each segmentation task into segments. For every consecutive pair of the way's split node
 * indexes, it cuts the way geometry between those indexes and derives a numeric id. It then copies
 * the task's access, oneway, speed, name, type and lane attributes onto a new segment from the
 * model factory. A task with n split indexes yields n-1 segments. postProcessBatch is empty, so
 * the last step of each batch does nothing for this service.
 */
package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.segmentation.IWaySegmentationService;
import at.velrelia.lis.graph.segmentation.model.ISegmentationTask;
import at.velrelia.lis.graph.service.IGraphProcessingOptions;

import com.vividsolutions.jts.geom.LineString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;

public abstract class SegmentationServiceImpl extends GenericSegmentationServiceImpl<IWaySegment, ISegmentationTask> implements IWaySegmentationService<IWaySegment>{

	@Override
	@PostConstruct
	public void setup(){
		super.setup();
	}




	@Override
	protected Collection<IWaySegment> processSegmentationTask(ISegmentationTask task){
		List<IWaySegment> segments = new ArrayList<IWaySegment>();
		// The bound is size()-1 because each segment spans index i to i+1; with zero or one index
		// the loop body never runs.
		for (int i = 0; i < task.getSplitNodeIndexes().size() - 1; i++) {
			
			// The id is the decimal digits joined, indexes in four digits: way 42 with indexes 3
			// and 17 gives 4200030017.
			String combinedIdString = String.format("%d%04d%04d", task.getWayId(), task.getSplitNodeIndexes().get(i), task.getSplitNodeIndexes().get(i+1));
			// parseLong throws NumberFormatException once the joined digits exceed Long.MAX_VALUE.
			// With four-digit indexes this happens for way ids above 92233720368.
			long combinedId = Long.parseLong(combinedIdString);
			
			// splitGeometry returns null for a way geometry that is neither a LineString nor a
			// Polygon, so the segment is then built without geometry.
			LineString geom = splitGeometry(task.getWayGeometry(), task.getSplitNodeIndexes().get(i),task.getSplitNodeIndexes().get(i+1));
			
			//build the segment
			IWaySegment segment = modelFactory.newWaySegment(combinedId,geom,task.getWayId(),
								task.getSplitNodesIds().get(i),
								task.getSplitNodeIndexes().get(i),
								task.getSplitNodesIds().get(i+1),
								task.getSplitNodeIndexes().get(i+1));
			
			//build the road mode access flags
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
			// Speed starts from the way's max speed, the same value passed to setMaxSpeed above.
			segment.setSpeed(task.getMaxSpeed());
			
			segments.add(segment);
		}
		return segments;
	}
	

	/**
	 * Left empty, so processBatch finishes right after saving connections.
	 */
	@Override
	protected void postProcessBatch(List<IWaySegment> contained,
			IGraphProcessingOptions<IWaySegment> options) {
		
	}

}
