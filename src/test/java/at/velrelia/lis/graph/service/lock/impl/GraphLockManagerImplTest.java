/*
 * Checks that a lock on a graph name is freed only by releasing the very lock object that
 * aquireLock returned. A new lock with the same name and a fresh date leaves the graph locked, so
 * a second acquire throws GraphLockedException.
 */
package at.velrelia.lis.graph.service.lock.impl;

import static org.junit.Assert.fail;

import at.velrelia.lis.graph.model.impl.GraphLockImpl;
import at.velrelia.lis.graph.service.lock.IGraphLock;
import at.velrelia.lis.graph.service.lock.exception.GraphLockedException;

import java.util.Date;

import org.junit.Test;

public class GraphLockManagerImplTest {

	@Test
	public void locksAGraphUntilItsOwnLockIsReleased() throws GraphLockedException {
		GraphLockManagerImpl manager = new GraphLockManagerImpl();
		IGraphLock lock = manager.aquireLock("salzburg");
		manager.releaseLock(new GraphLockImpl(new Date(), "salzburg"));
		try {
			manager.aquireLock("salzburg");
			fail("graph salzburg should still be locked");
		} catch (GraphLockedException expected) {
		}
		manager.releaseLock(lock);
		// After the owner's release, the name can be locked and released again.
		manager.releaseLock(manager.aquireLock("salzburg"));
		// a lock on the empty name is released like any other
		manager.releaseLock(manager.aquireLock(""));
		manager.aquireLock("");
	}

}
