package at.velrelia.lis.graph.model;

import com.vividsolutions.jts.geom.Polygon;

import java.util.Date;
import java.util.List;

/**
 * Describes one generated graph: its name, when and for which area it was built, and how many
 * segments and connections it holds.
 */
public interface IGraphMetadata {

	public String getGraphName();

	public Date getCreationDate();

	public Polygon getCoveredBounds();

	public int getSegmentsCreated();
	public void setSegmentsCreated(int segmentsCreated);

	public int getConnectionsCreated();
	public void setConnectionsCreated(int connectionsCreated);

	public List<SegmentAccessType> getSegmentAccessTypes();
	public void setSegmentAccessTypes(List<SegmentAccessType> segmentAccessTypes);

}
