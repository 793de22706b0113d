/*
 * Mutable IGraphMetadata. Name, creation date and bounds are set only by the constructor, since
 * there are no setters for them. The two counters start at 0 and change only through their
 * setters. The access type list can be replaced later.
 */
package at.velrelia.lis.graph.model.impl;

import at.velrelia.lis.graph.model.IGraphMetadata;
import at.velrelia.lis.graph.model.SegmentAccessType;
import at.velrelia.lis.graph.outputformat.impl.jackson.JacksonGeometrySerializer;

import com.vividsolutions.jts.geom.Polygon;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * In JSON the creation date is written as milliseconds and the covered bounds as WKT.
 */
public class GraphMetadataImpl implements IGraphMetadata {

	private String graphName;
	private Date creationDate;
	private Polygon coveredBounds;
	/**
	 * Not set by the constructor, so both counters are 0 until their setters are called, as
	 * IGraphMetadataFactory states.
	 */
	private int segmentsCreated;
	private int connectionsCreated;
	/**
	 * Kept as given, not copied, so changes to the caller's list show here.
	 */
	private List<SegmentAccessType> segmentAccessTypes;

	public GraphMetadataImpl(String graphName, Date creationDate, Polygon coveredBounds, List<SegmentAccessType> segmentAccessTypes) {
		this.graphName = graphName;
		this.creationDate = creationDate;
		this.coveredBounds = coveredBounds;
		this.segmentAccessTypes = segmentAccessTypes;
	}

	@Override
	public String getGraphName() {
		return graphName;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * Only the bounds use a custom serializer. The date needs no annotation because Jackson's
	 * default writes dates as numbers.
	 */
	@Override
	@JsonSerialize(using = JacksonGeometrySerializer.class)
	public Polygon getCoveredBounds() {
		return coveredBounds;
	}

	@Override
	public int getSegmentsCreated() {
		return segmentsCreated;
	}

	@Override
	public void setSegmentsCreated(int segmentsCreated) {
		this.segmentsCreated = segmentsCreated;
	}

	@Override
	public int getConnectionsCreated() {
		return connectionsCreated;
	}

	@Override
	public void setConnectionsCreated(int connectionsCreated) {
		this.connectionsCreated = connectionsCreated;
	}

	@Override
	public List<SegmentAccessType> getSegmentAccessTypes() {
		return segmentAccessTypes;
	}

	@Override
	public void setSegmentAccessTypes(List<SegmentAccessType> segmentAccessTypes) {
		this.segmentAccessTypes = segmentAccessTypes;
	}

}
