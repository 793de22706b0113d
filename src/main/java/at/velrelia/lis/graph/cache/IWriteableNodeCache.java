/*
 * Adds writes to the tag lookup: store one node's tags, or drop several nodes' tags.
 */
package at.velrelia.lis.graph.cache;

import java.util.List;
import java.util.Map;

public interface IWriteableNodeCache extends INodeTagCache {

	

	public abstract void putNodesTags(long nodeId,Map<String, String> nodeTags);

	public abstract void removeNodeTags(List<Long>  nodeIds);


	
	
}
