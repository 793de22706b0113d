/*
 * Splits a way segment whose start and end node ids are equal into two halves at the middle point
 * of its geometry, while every other segment passes through unchanged. Both halves are clones of
 * the original and each gets its own sub-geometry, id, length, node indices and end node ids. The
 * node id at the split point is looked up through the node DAO, so that DAO must be set before
 * processing.
 */
package at.velrelia.lis.graph.segmentation.processor.impl;

import at.velrelia.gitechsuite.utils.GeoHelper;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.segmentation.dao.ISegmentationNodeTagLoadDao;

import com.vividsolutions.jts.geom.LineString;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class WaySegmentLoopSplitProcessor extends AbstractWaySegmentProcessor<IWaySegment> {
	
	private static Logger log = Logger.getLogger(WaySegmentLoopSplitProcessor.class); 

	private ISegmentationNodeTagLoadDao nodeDao;
	
	@Override
	protected List<IWaySegment> doProcessSegment(IWaySegment segment) {
		// is segment a loop?
		List<IWaySegment> splittedSegments = new ArrayList<IWaySegment>();
		if(segment.getStartNodeId() != segment.getEndNodeId()) {
			splittedSegments.add(segment);
		} 
		
		else { 
			if(segment.getGeometry().getNumPoints() > 2) {
				// split loop in two parts -> two half´s should be enough
				try {
					IWaySegment seg1 = (IWaySegment)segment.clone();
					IWaySegment seg2 = (IWaySegment)segment.clone();
					// With 5 points, splitIndex is 2, so seg1 covers points 0..2 and seg2 covers
					// points 2..4, sharing the middle point.
					int splitIndex = segment.getGeometry().getNumPoints() / 2;
					seg1.setGeometry((LineString)GeoHelper.subGeometry(segment.getGeometry(), 0, splitIndex));
					// Ids are decimal digit concatenations of way id and the two node indices.
					long seg1Id = Long.parseLong(String.format("%d%04d%04d", seg1.getWayId(), seg1.getStartNodeIndex(), seg1.getStartNodeIndex() + splitIndex));
					seg1.setId(seg1Id);
					seg2.setGeometry((LineString)GeoHelper.subGeometry(segment.getGeometry(), splitIndex, segment.getGeometry().getNumPoints()-1));
					// The start index here is seg1's unchanged start index plus splitIndex, so for
					// way 42, start index 3, splitIndex 2 and end index 7 the id becomes
					// 4200050007.
					long seg2Id = Long.parseLong(String.format("%d%04d%04d", seg1.getWayId(), seg1.getStartNodeIndex() + splitIndex, seg2.getEndNodeIndex()));
					seg2.setId(seg2Id);
					
					// node at the split point
					long splitNodeId = nodeDao.getNodeIdForWay(segment.getWayId(), seg1.getStartNodeIndex() + splitIndex);
					
					// Both halves get the split node as their shared end and start, which joins
					// the two parts.
					seg1.setEndNodeId(splitNodeId);
					seg2.setStartNodeId(splitNodeId);
					
					seg1.setLength((int)GeoHelper.calculateLengthMeterFromWGS84LineString(seg1.getLineString()));
					seg2.setLength((int)GeoHelper.calculateLengthMeterFromWGS84LineString(seg2.getLineString()));
					// These index updates come after the ids are built, so the id formulas use the
					// cloned start index plus splitIndex rather than these fields.
					seg1.setEndNodeIndex(seg1.getStartNodeIndex() + splitIndex);
					seg2.setStartNodeIndex(seg1.getStartNodeIndex() + splitIndex);
					
					splittedSegments.add(seg1);
					splittedSegments.add(seg2);
					
				} catch (CloneNotSupportedException e) {
					// Adding to the list is the last step of the try block, so a clone failure
					// leaves the list empty and the loop is dropped from the output.
					log.error("Could not clone segment!",e);
				}
				
			}
			
			else {
				// A loop with two or fewer points is logged and yields an empty list, so it is
				// removed from the result.
				log.error("Could not split segment with ID = " + segment.getId()+ "! Segments geometry has " + segment.getGeometry().getNumPoints() + " points");
			}
		}
		
		
		return splittedSegments;
	}

	

	public ISegmentationNodeTagLoadDao getNodeDao() {
		return nodeDao;
	}


	public void setNodeDao(ISegmentationNodeTagLoadDao nodeDao) {
		this.nodeDao = nodeDao;
	}

	
}
