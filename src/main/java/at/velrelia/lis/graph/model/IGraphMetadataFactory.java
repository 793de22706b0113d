package at.velrelia.lis.graph.model;

import com.vividsolutions.jts.geom.Polygon;

import java.util.Date;
import java.util.List;

public interface IGraphMetadataFactory {

	/**
	 * Creates the metadata of a graph; the segment and connection counts start at 0.
	 */
	public IGraphMetadata newGraphMetadata(String graphName, Date creationDate, Polygon coveredBounds, List<SegmentAccessType> segmentAccessTypes);

}
