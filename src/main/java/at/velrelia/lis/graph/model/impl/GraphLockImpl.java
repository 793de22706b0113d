/*
 * Pairs a graph name with the time its lock was acquired. The constructor sets both, and the
 * setters can change either later.
 */
package at.velrelia.lis.graph.model.impl;

import at.velrelia.lis.graph.service.lock.IGraphLock;

import java.util.Date;

public class GraphLockImpl implements IGraphLock {

	/**
	 * The Date is stored and returned as given, not copied, so changing it elsewhere changes this
	 * lock time.
	 */
	private Date lockAuqiredTime;
	private String lockedGraphName;

	public GraphLockImpl(Date lockAuqiredTime, String lockedGraphName) {
		this.lockAuqiredTime = lockAuqiredTime;
		this.lockedGraphName = lockedGraphName;
	}

	@Override
	public Date getLockAuqiredTime() {
		return lockAuqiredTime;
	}

	@Override
	public void setLockAuqiredTime(Date lockAuqiredTime) {
		this.lockAuqiredTime = lockAuqiredTime;
	}

	@Override
	public String getLockedGraphName() {
		return lockedGraphName;
	}

	@Override
	public void setLockedGraphName(String lockedGraphName) {
		this.lockedGraphName = lockedGraphName;
	}

}
