/*
 * Extends the plain way segment with five string-to-string tag maps: for the segment, its way,
 * generated way tags, and its start and end nodes. The setters keep the given map itself and the
 * getters hand it back, so caller and segment share one map.
 */
package at.velrelia.lis.graph.model.impl;

import at.velrelia.lis.graph.model.ITaggedWaySegment;

import java.util.Map;

/**
 * Way segment with tag maps; each map stays null until set.
 */
public class TaggedWaySegmentImpl extends WaySegmentImpl implements ITaggedWaySegment {

	private static final long serialVersionUID = -5201766011923580312L;

	/**
	 * The inherited clone replaces only the connection lists, so a clone and its original share
	 * these five maps.
	 */
	protected Map<String, String> segmentTags;
	protected Map<String, String> wayTags;
	protected Map<String, String> generatedWayTags;
	protected Map<String, String> startNodeTags;
	protected Map<String, String> endNodeTags;

	@Override
	public Map<String, String> getSegmentTags() {
		return segmentTags;
	}

	@Override
	public void setSegmentTags(Map<String, String> segmentTags) {
		this.segmentTags = segmentTags;
	}

	@Override
	public Map<String, String> getWayTags() {
		return wayTags;
	}

	@Override
	public void setWayTags(Map<String, String> wayTags) {
		this.wayTags = wayTags;
	}

	@Override
	public Map<String, String> getGeneratedWayTags() {
		return generatedWayTags;
	}

	@Override
	public void setGeneratedWayTags(Map<String, String> generatedWayTags) {
		this.generatedWayTags = generatedWayTags;
	}

	@Override
	public Map<String, String> getStartNodeTags() {
		return startNodeTags;
	}

	@Override
	public void setStartNodeTags(Map<String, String> startNodeTags) {
		this.startNodeTags = startNodeTags;
	}

	@Override
	public Map<String, String> getEndNodeTags() {
		return endNodeTags;
	}

	@Override
	public void setEndNodeTags(Map<String, String> endNodeTags) {
		this.endNodeTags = endNodeTags;
	}

}
