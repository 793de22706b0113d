/*
 * Hands out locks on graphs by name and takes them back; acquiring can throw GraphLockedException.
 */
package at.velrelia.lis.graph.service.lock;

import at.velrelia.lis.graph.service.lock.exception.GraphLockedException;

public interface IGraphLockManager {
	
	public IGraphLock aquireLock(String graphName) throws GraphLockedException;
	
	public void releaseLock(IGraphLock lock);

}
