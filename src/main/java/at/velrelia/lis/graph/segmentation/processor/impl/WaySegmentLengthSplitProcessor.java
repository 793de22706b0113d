package at.velrelia.lis.graph.segmentation.processor.impl;

import at.velrelia.gitechsuite.utils.GeoHelper;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.segmentation.dao.ISegmentationNodeTagLoadDao;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Splits segments longer than maxLengthInMeters at existing geometry points into consecutive parts
 * that share their joining point. nodeDao must be set before any split that creates an interior
 * node.
 */
public class WaySegmentLengthSplitProcessor extends AbstractWaySegmentProcessor<IWaySegment> {
	
	private static Logger log = Logger.getLogger(WaySegmentLengthSplitProcessor.class); 

	private ISegmentationNodeTagLoadDao nodeDao;
	
	private int maxLengthInMeters = 500;


	@Override
	public List<IWaySegment> doProcessSegment(IWaySegment segment) {
		
		List<IWaySegment> splittedSegments = new ArrayList<IWaySegment>();
		
		// A length of zero or less is recomputed from the WGS84 geometry and truncated to whole
		// meters; the geometry must be a LineString.
		if(segment.getLength() <= 0) {
			segment.setLength((int)GeoHelper.calculateLengthMeterFromWGS84LineString((LineString)segment.getGeometry()));
		}
		
		if(segment.getLength() > this.maxLengthInMeters) {
			// split into parts of at most maxLengthInMeters
			if(segment.getGeometry().getNumPoints() > 2) {
				// if segment has more than 2 nodes split it
				int nrOfSegments = (int) Math.ceil((double)segment.getLength() / this.maxLengthInMeters);
				// Example: length 1200 with max 500 gives ceil(2.4) = 3 parts; 10 points give 10/3
				// + 1 = 4 points per part, so parts cover points 0-3, 3-6 and 6-9.
				int nrOfNodesPerSegment = (segment.getLineString().getNumPoints() / nrOfSegments) +1;
				// Only below 2 when there are more parts than points; then each pair of
				// consecutive points becomes its own part.
				if(nrOfNodesPerSegment < 2 ) {
					nrOfNodesPerSegment = 2;
					nrOfSegments = segment.getGeometry().getNumPoints()-1;
				}
				// N points allow at most N-1 parts.
				if(nrOfSegments == segment.getLineString().getNumPoints()) {
					// at most one part per pair of consecutive points
					nrOfSegments--;
					nrOfNodesPerSegment = 2;
				}
				
						
				// Node indices advance in step with point indices, which assumes one geometry
				// point per way node.
				int nodeIndex = segment.getStartNodeIndex();
				int pointIndex = 0;
				for(int iSeg = 1; iSeg <= nrOfSegments; iSeg++) {
					try {
						IWaySegment segPart = (IWaySegment)segment.clone();
						int startPointIndex = pointIndex ; 
						
						// last segment will have the rest of the points
						if(iSeg == nrOfSegments) {
							// The last part always runs to the final point and takes any
							// remainder.
							pointIndex = segment.getGeometry().getNumPoints()-1;
						} // Otherwise the number of calculated points + 1 first point to close the segment
						else {
							pointIndex += nrOfNodesPerSegment - 1;
						}
						
						// This exception is not caught below and leaves processSegments.
						if(pointIndex >= segment.getGeometry().getNumPoints()) {
							log.warn("Index out of bounds ...");
							throw new IndexOutOfBoundsException("index pointIndex " + pointIndex + " out of bounds (max is " + segment.getGeometry().getNumPoints() +")");
						}
						
						Geometry splitedGeom = GeoHelper.subGeometry(segment.getGeometry(), startPointIndex, pointIndex);
						// On a non-LineString result, parts built so far are discarded and the
						// segment is returned unsplit.
						if( !( splitedGeom instanceof LineString)) {
							
							log.warn("splitting segment " + segment.getId() + " on position starting at " + startPointIndex + " and ending at " + pointIndex +" didn\u00b4t return a linestring, split result was " + splitedGeom.toText());
							log.warn("returning original segment with length " + segment.getLength());
							
							// Clear prior segments
							splittedSegments.clear();
							// return original segment
							splittedSegments.add(segment);
							return splittedSegments;
						}
						
						segPart.setGeometry(splitedGeom);
						segPart.setLength((int)GeoHelper.calculateLengthMeterFromWGS84LineString((LineString)splitedGeom));
						segPart.setStartNodeIndex(nodeIndex);
						
						// last segment will have the end node of the original segment
						if(iSeg == nrOfSegments) {
							nodeIndex = segment.getEndNodeIndex();
						} // Otherwise the end node index is start node index + nr of nodes - 1 (first node to close segment) 
						else {
							nodeIndex += nrOfNodesPerSegment -1;							
						}
						segPart.setEndNodeIndex(nodeIndex);
						// The id concatenates the decimal digits as the segmentation does, e.g. way
						// 42, nodes 3 and 6 give 4200030006.
						long segId = Long.parseLong(String.format("%d%04d%04d", segPart.getWayId(), segPart.getStartNodeIndex(), nodeIndex));
						segPart.setId(segId);
						// Node ids are looked up only for new split points; ends shared with the
						// original keep the cloned ids.
						if(segPart.getStartNodeIndex() != segment.getStartNodeIndex()) {
							segPart.setStartNodeId(nodeDao.getNodeIdForWay(segment.getWayId(), segPart.getStartNodeIndex()));
						}
						if(segPart.getEndNodeIndex() != segment.getEndNodeIndex()) {
							segPart.setEndNodeId(nodeDao.getNodeIdForWay(segment.getWayId(), segPart.getEndNodeIndex()));
						}
						
						splittedSegments.add(segPart);
						
					} catch ( CloneNotSupportedException e) {
						log.error("Could not clone segment!",e);
					}
				}
			} // Error !!!
			else {
				// Two points cannot be split, so the segment is kept whole despite its length.
				log.error("Could not split segment with ID = " + segment.getId()+ "! Segments geometry has " + segment.getGeometry().getNumPoints() + " points. Segment length was " + segment.getLength());
				// add segment
				splittedSegments.add(segment);
			}
			
		}
		
		else {
			splittedSegments.add(segment);
		}
		
		
		return splittedSegments;
	}
	

	public ISegmentationNodeTagLoadDao getNodeDao() {
		return nodeDao;
	}


	public void setNodeDao(ISegmentationNodeTagLoadDao nodeDao) {
		this.nodeDao = nodeDao;
	}


	public int getMaxLengthInMeters() {
		return maxLengthInMeters;
	}


	public void setMaxLengthInMeters(int maxLengthInMeters) {
		this.maxLengthInMeters = maxLengthInMeters;
	}

	
}
