package at.velrelia.mobile.editing.tiles.model;

import at.velrelia.geodata.Tile;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Filled from outside through setData. timeStamp records the last access for lastAccessed.
 */
public class TileDataFuture implements Future<TileData> {

	private boolean cancelled;
	private TileData data = null;
	private final Tile tile;
	private long timeStamp = System.currentTimeMillis();
	
	public TileDataFuture(Tile tile) {
		this.tile = tile;
	}
	
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		
		// This always returns true and wakes every thread blocked in get.
		synchronized (this) {
			this.cancelled = true;
			this.notifyAll();
		}

		return true;
	}

	@Override
	public TileData get() {
		timeStamp = System.currentTimeMillis();
		synchronized (this) {
			while (data == null && !cancelled) {
				try {
					// An interrupt ends the wait with the thread's interrupt status kept; the result
					// is then null unless data has arrived.
					this.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return data;
	}

	@Override
	public TileData get(long to, TimeUnit unit) throws InterruptedException, ExecutionException,
			TimeoutException {
		// For example, get(2, SECONDS) waits at most 2000 ms in total. On timeout it returns null
		// instead of throwing.
		long timeout = unit.toMillis(to);
		long startTimeStamp = System.currentTimeMillis();
		long elapsedTime = 0;
		timeStamp = startTimeStamp;
		synchronized (this) {
			// wait for the remaining time until data arrives, the timeout elapses or the future is cancelled
			while (data == null && timeout > -1 && elapsedTime < timeout && !cancelled) {
				this.wait(timeout - elapsedTime);
				elapsedTime = System.currentTimeMillis() - startTimeStamp;
			}
		}
		return data;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public boolean isDone() {
		timeStamp = System.currentTimeMillis();
		return data != null;
	}

	public void setData(TileData data) {
		timeStamp = System.currentTimeMillis();
		synchronized (this) {
			this.data = data;
			// notifyAll releases every thread blocked in get.
			this.notifyAll();
		}
	}

	public Tile getTile() {
		timeStamp = System.currentTimeMillis();
		return tile;
	}

	public long lastAccessed(){
		return timeStamp;
	}
}
