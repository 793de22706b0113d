/*
 * Keeps at most one lock per graph name in an in-memory map belonging to this manager instance.
 * Acquiring refuses a name that is already in the map. Releasing removes the entry only when the
 * lock passed in is the stored object. Both methods synchronize on the manager, so a check and its
 * map update never interleave with another call.
 */
package at.velrelia.lis.graph.service.lock.impl;

import at.velrelia.lis.graph.model.impl.GraphLockImpl;
import at.velrelia.lis.graph.service.lock.IGraphLock;
import at.velrelia.lis.graph.service.lock.IGraphLockManager;
import at.velrelia.lis.graph.service.lock.exception.GraphLockedException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class GraphLockManagerImpl implements IGraphLockManager {
	
	private static Logger log = Logger.getLogger(GraphLockManagerImpl.class);
	private Map<String, IGraphLock> locks = new HashMap<String, IGraphLock>();

	@Override
	public synchronized IGraphLock aquireLock(String graphName) throws GraphLockedException {
		
		if(this.locks.containsKey(graphName)) {
			throw new GraphLockedException("graph " + graphName + " is locked. it seems another processing job is currently running on this graph!");
		}
		
		IGraphLock lock = new GraphLockImpl(new Date(), graphName); 
		this.locks.put(graphName, lock);
		return lock;
	}

	@Override
	public synchronized void releaseLock(IGraphLock lock) {
		if(lock != null) {
			IGraphLock presentLock = locks.get(lock.getLockedGraphName());
			// Compares identity: releasing an old lock again, after the graph was locked anew,
			// leaves the newer lock in place.
			if(lock == presentLock) {
				log.info("releasing lock for graph " + lock.getLockedGraphName()); 
				this.locks.remove(lock.getLockedGraphName());
			} 
		}
	}

}
