package at.velrelia.mobile.editing.tiles.model;

import at.velrelia.geodata.Node;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps a {@link Node} instance into a {@link Future} interface.
 * This can be used when the data is already available, while the
 * interface offers a {@link Future} based loading mechanism.
 * <p>{@link #cancel(boolean)} will do nothing and {@link #get()}/{@link #get(long, TimeUnit)} 
 * will always return the node passed to the constructor. 
 */
public class NodeFuture implements Future<Node> {

	private Node node;
	
	/**
	 * The node is stored as given and never reassigned. A null node makes both get methods return
	 * null while isDone still reports true.
	 */
	public NodeFuture(Node node) {
		this.node = node;
	}
	
	/**
	 * Will always return false
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	/**
	 * Returns the node passed to the constructor. 
	 */
	@Override
	public Node get() throws InterruptedException, ExecutionException {
		return node;
	}

	/**
	 * Returns the node passed to the constructor. 
	 */
	@Override
	public Node get(long timeout, TimeUnit unit) throws InterruptedException,ExecutionException, TimeoutException {
		return node;
	}

	/**
	 * Will always return false
	 */
	@Override
	public boolean isCancelled() {
		return false;
	}

	/**
	 * Will always return true
	 */
	@Override
	public boolean isDone() {
		return true;
	}

}
