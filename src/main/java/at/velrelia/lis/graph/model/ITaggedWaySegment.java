package at.velrelia.lis.graph.model;

import java.util.Map;

/**
 * Segment with the tag maps of the segment itself, its way and its two end nodes.
 */
public interface ITaggedWaySegment extends IWaySegment, IWayTagsAware {

	public Map<String, String> getSegmentTags();
	public void setSegmentTags(Map<String, String> segmentTags);

	public void setWayTags(Map<String, String> wayTags);

	public void setGeneratedWayTags(Map<String, String> generatedWayTags);

	public Map<String, String> getStartNodeTags();
	public void setStartNodeTags(Map<String, String> startNodeTags);

	public Map<String, String> getEndNodeTags();
	public void setEndNodeTags(Map<String, String> endNodeTags);

}
