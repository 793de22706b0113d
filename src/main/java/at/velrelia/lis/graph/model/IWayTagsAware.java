package at.velrelia.lis.graph.model;

import java.util.Map;

/**
 * Carries the OSM tags of a way and the tags generated for it during segmentation.
 */
public interface IWayTagsAware {

	public Map<String, String> getWayTags();

	public Map<String, String> getGeneratedWayTags();

}
