/*
 * Keeps node tag maps in an in-memory hash map keyed by node id. A later put for the same id
 * replaces the earlier map, and reading an unknown or removed id returns null.
 */
package at.velrelia.lis.graph.cache.impl;

import at.velrelia.lis.graph.cache.IWriteableNodeCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

public class RWNodeTagCacheImpl implements IWriteableNodeCache{



	private Map<Long, Map<String, String>> cache = new HashMap<Long, Map<String,String>>();	

	@PostConstruct
    public void setup() {
	}

	 

	@Override
	public void putNodesTags(long nodeId, Map<String, String> nodeTags) {
		// The caller's map itself is stored, not a copy.
		cache.put(nodeId, nodeTags);
	}		


	@Override
	public void removeNodeTags(List<Long> nodeIds) {
		for (long id:nodeIds){
			cache.remove(id);
		}
		
	}

	@Override
	public final  Map<String, String> getTagsForNode(long id){
		 Map<String, String> found = cache.get(id);
		 // hand out a copy so callers cannot change the cached tags
		 return found != null ? new HashMap<String, String>(found) : null;
	}
	
}
