/*
 * Describes a lock held on one graph, identified by name, and the time it was acquired.
 */
package at.velrelia.lis.graph.service.lock;

import java.util.Date;

public interface IGraphLock {
	public Date getLockAuqiredTime();
	public void setLockAuqiredTime(Date lockAuqiredTime);
	public String getLockedGraphName();
	public void setLockedGraphName(String lockedGraphName);
}
