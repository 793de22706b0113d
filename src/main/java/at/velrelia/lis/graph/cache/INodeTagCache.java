/*
 * Read-only lookup of a node's tag map by its numeric id.
 */
package at.velrelia.lis.graph.cache;

import java.util.Map;

public interface INodeTagCache {


	public abstract Map<String, String> getTagsForNode(long id);



}
