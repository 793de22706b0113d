/*
 * Tests the tile cache end to end under Robolectric, with the SQLite tile database and a fake
 * remote provider chosen by class name through system properties before each cache instance is
 * fetched. Both fake providers answer every load with a tile stamped about a second in the past.
 * The first counts its loads in a static counter; the second adds one new server node per load, so
 * a test can tell which load's answer reached a future. Tests that expect a reload poll with short
 * sleeps for up to about five seconds instead of waiting once. The last test checks that
 * cancelling a TileDataFuture wakes every thread blocked in get.
 */
package at.velrelia.mobile.editing.tiles.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.velrelia.geodata.DataState;
import at.velrelia.geodata.Node;
import at.velrelia.geodata.Tile;
import at.velrelia.mobile.editing.tiles.model.TileData;
import at.velrelia.mobile.editing.tiles.model.TileDataFuture;
import at.velrelia.mobile.editing.tiles.provider.AbstractTileProvider;
import at.velrelia.mobile.editing.tiles.provider.sqlite.SQLITETileDatabase;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileCacheTest {

	/**
	 * One second before class load. Once the valid time is set to 500 ms, a tile with this stamp
	 * is at least 1000 ms old and counts as stale.
	 */
	static final long STAMP = System.currentTimeMillis() - 1000;
	/**
	 * Static, so the count runs across tests in the JVM. NodeProvider overrides loadTile without
	 * bumping it, so the first test's counts of 1 and 2 cover only CountingProvider loads.
	 */
	static final AtomicInteger loads = new AtomicInteger();

	/** The remote side: every load answers the tile stamped one second old. */
	public static class CountingProvider extends AbstractTileProvider {
		public TileData loadTile(Tile t) {
			loads.incrementAndGet();
			// A new Tile with the same x/y, so the stamp goes on the answer and not on the
			// caller's request object.
			TileData data = new TileData(new Tile(t.getTileX(), t.getTileY()));
			data.getTile().setTimeStamp(STAMP);
			data.setLoaded(true);
			return data;
		}

		/**
		 * Always claims new data, so a staleness check on a stale tile can lead to a load.
		 */
		public boolean hasNewData(Tile t) {
			return true;
		}

		public String getIDString() {
			return "remote";
		}
	}

	static final double LAT = 47.8, LON = 13.05;
	static final AtomicInteger nodeIds = new AtomicInteger();

	/** Every load answers the tile at LAT/LON with one new server node, ids 1, 2, ... */
	public static class NodeProvider extends CountingProvider {
		public TileData loadTile(Tile t) {
			// Ids come from a shared counter: the first load in the run gives node 1, the second
			// gives node 2, and so on.
			TileData data = tileWithNode(nodeIds.incrementAndGet());
			data.setLoaded(true);
			return data;
		}
	}

	/**
	 * Unlike the provider answers, this tile is not marked loaded. The second test also uses it to
	 * write straight into the database.
	 */
	static TileData tileWithNode(long id) {
		Tile tile = Tile.getTileForLocation(LAT, LON);
		tile.setTimeStamp(STAMP);
		Node node = new Node(LAT, LON, DataState.SERVER);
		node.setID(id);
		TileData data = new TileData(tile);
		data.getContainer().getNodeList().add(node);
		return data;
	}

	static boolean hasNode(Future<TileData> future, long id) throws Exception {
		// Up to 100 rounds of 50 ms, about 5 s. The future is read again each round, because a
		// reload may only later put its nodes into the same future.
		for (int i = 0; i < 100 && !future.get().getNodeList().contains(id); i++) {
			Thread.sleep(50);
		}
		return future.get().getNodeList().contains(id);
	}

	@Test
	public void storesTilesInSqliteAndReloadsStaleOnes() throws Exception {
		System.setProperty(TileCache.TILECACHE_DATABASE, SQLITETileDatabase.class.getName());
		System.setProperty(TileCache.TILE_CACHE_PROVIDER, CountingProvider.class.getName());
		TileCache cache = TileCache.getInstance(RuntimeEnvironment.getApplication());
		Tile tile = new Tile(8800, 5700);
		// a database miss goes to the provider, and its answer is stored
		assertTrue(cache.getTile(tile).get(10, TimeUnit.SECONDS).isLoaded());
		assertEquals(1, loads.get());

		// a new cache finds the tile in the database without asking the provider
		cache.destroy();
		cache = TileCache.getInstance(RuntimeEnvironment.getApplication());
		TileData stored = cache.getTile(new Tile(8800, 5700)).get(10, TimeUnit.SECONDS);
		assertTrue(stored.isLoaded());
		// The stamp survives the round trip through SQLite.
		assertEquals(STAMP, stored.getTile().getTimeStamp());
		assertEquals(1, loads.get());

		// older than the valid time: the provider is asked again
		cache.setMaxValidTime(500);
		// The returned future is not awaited: only the provider count shows the reload.
		cache.getTile(tile);
		for (int i = 0; i < 100 && loads.get() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, loads.get());
		cache.destroy();
	}

	@Test
	public void reloadsStaleTilesWithNewDataAndRestartsAfterFreeContext() throws Exception {
		System.setProperty(TileCache.TILECACHE_DATABASE, SQLITETileDatabase.class.getName());
		System.setProperty(TileCache.TILE_CACHE_PROVIDER, NodeProvider.class.getName());
		TileCache cache = TileCache.getInstance(RuntimeEnvironment.getApplication());
		Tile tile = Tile.getTileForLocation(LAT, LON);
		// Node 1 relies on this test being the only user of nodeIds.
		assertTrue(hasNode(cache.getTile(tile), 1));

		// stale: the provider's newer answer reaches the cached future
		cache.setMaxValidTime(500);
		assertTrue(hasNode(cache.getTile(tile), 2));

		// stale with downloading off: the tile is reloaded from the database
		cache.disableDownloader();
		// The database is written directly, so node 99 can only come from a database reload, since
		// the downloader is off.
		cache.getDatabase().saveTileData(tileWithNode(99));
		assertTrue(hasNode(cache.getTile(tile), 99));

		// a node created here gets a local id, below the server ids
		Node local = new Node(LAT, LON);
		cache.getDatabase().putNode(local);
		// Locally created nodes get negative ids, so they cannot collide with the positive server
		// ids 1, 2, 99.
		assertTrue(local.getID() < 0);

		cache.freeContext();
		cache = TileCache.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(cache.getTile(tile).get(10, TimeUnit.SECONDS).isLoaded());
		cache.destroy();
	}

	@Test
	public void cancelWakesEveryWaiter() throws Exception {
		// This future is never filled, so get blocks until the cancel.
		final TileDataFuture future = new TileDataFuture(new Tile(1, 1));
		Thread[] waiters = new Thread[2];
		for (int i = 0; i < waiters.length; i++) {
			waiters[i] = new Thread(future::get);
			// Daemon threads, so a waiter that stays blocked cannot keep the JVM alive.
			waiters[i].setDaemon(true);
			waiters[i].start();
		}
		// Gives both threads time to block in get before cancel.
		Thread.sleep(200);
		future.cancel(false);
		for (Thread waiter : waiters) {
			// A waiter still alive after 2 s means the cancel did not wake it.
			waiter.join(2000);
			assertFalse(waiter.isAlive());
		}
	}
}
