/*
 * Declares node and way tag maps keyed by tag string, each with an add method.
 */
package at.velrelia.mobile.editing.tiles.model;

import java.util.Map;

public interface ITags {
	
	public Map<String, Integer> getNodeTags();
	
	public Map<String, Integer> getWayTags();
	
	public void addNodeTag(String tag);
	
	public void addWayTag(String tag);
	
}
