/*
 * Checked exception thrown when a graph is already locked. It carries only a message.
 */
package at.velrelia.lis.graph.service.lock.exception;

public class GraphLockedException extends Exception {
	
	public GraphLockedException(String message) {
		super(message);
	}

	private static final long serialVersionUID = 2996400159033883129L;

}
