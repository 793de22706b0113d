package at.velrelia.mobile.editing.tiles.caching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.velrelia.geodata.Tile;
import at.velrelia.mobile.editing.tiles.model.TileData;
import at.velrelia.mobile.editing.tiles.provider.AbstractTileProvider;
import at.velrelia.mobile.editing.tiles.provider.sqlite.SQLITETileDatabase;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TileCacheTest {

	static final long STAMP = System.currentTimeMillis() - 1000;
	static final AtomicInteger loads = new AtomicInteger();

	/** The remote side: every load answers the tile stamped one second old. */
	public static class CountingProvider extends AbstractTileProvider {
		public TileData loadTile(Tile t) {
			loads.incrementAndGet();
			TileData data = new TileData(new Tile(t.getTileX(), t.getTileY()));
			data.getTile().setTimeStamp(STAMP);
			data.setLoaded(true);
			return data;
		}

		public boolean hasNewData(Tile t) {
			return true;
		}

		public String getIDString() {
			return "remote";
		}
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
		assertEquals(STAMP, stored.getTile().getTimeStamp());
		assertEquals(1, loads.get());

		// older than the valid time: the provider is asked again
		cache.setMaxValidTime(500);
		cache.getTile(tile);
		for (int i = 0; i < 100 && loads.get() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, loads.get());
		cache.destroy();
	}
}
