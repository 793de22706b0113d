package at.velrelia.mobile.editing.tiles.model;

import at.velrelia.geodata.Way;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps a {@link Way} instance into a {@link Future} interface.
 * This can be used when the data is already available, while the
 * interface offers a {@link Future} based loading mechanism.
 * <p>{@link #cancel(boolean)} will do nothing and {@link #get()}/{@link #get(long, TimeUnit)} 
 * will always return the way passed to the constructor. 
 */
public class WayFuture implements Future<Way> {

	private Way way;
	
	/**
	 * The way is stored as given and never reassigned. A null way makes both get methods return
	 * null while isDone still reports true.
	 */
	public WayFuture(Way way) {
		this.way = way;
	}
	
	/**
	 * Will always return false
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	/**
	 * Returns the way passed to the constructor. 
	 */
	@Override
	public Way get() throws InterruptedException, ExecutionException {
		return way;
	}

	/**
	 * Returns the way passed to the constructor. 
	 */
	@Override
	public Way get(long timeout, TimeUnit unit) throws InterruptedException,ExecutionException, TimeoutException {
		return way;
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
