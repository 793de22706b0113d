/*
 * Runs a low-priority background thread that works out which raster tiles are visible and which
 * textures to draw for them. When a pass is due, it groups the raster layers into shared tile
 * selectors and collects the selected tiles in priority order. For each visible layer it then
 * builds draw data for every tile, using a cached ancestor or child texture where the tile's own
 * texture is not ready, and starts decoding or fetching the missing image. scheduleRefresh sets
 * the shared wakeTime under the object lock, and run clears it before each pass, so isIdle reports
 * whether a pass is still waiting. The thread starts in the constructor, ignores refresh requests
 * until enable is called, and is shut down by requestStop followed by release.
 */
package com.renvinor.renderers.cull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvinor.cache.CompressedMemoryCache;
import com.renvinor.cache.PersistentCache;
import com.renvinor.cache.TextureMemoryCache;
import com.renvinor.components.CameraState;
import com.renvinor.components.Components;
import com.renvinor.components.Options;
import com.renvinor.layers.Layers;
import com.renvinor.log.Log;
import com.renvinor.projections.Projection;
import com.renvinor.rasterlayers.RasterLayer;
import com.renvinor.renderers.MapRenderer;
import com.renvinor.renderers.quadtree.Tile2;
import com.renvinor.renderers.quadtree.TileTexCoords;
import com.renvinor.renderers.rendersurfaces.RenderSurface;
import com.renvinor.renderers.tiles.TileSelector;
import com.renvinor.tasks.CacheFetchTileTask;
import com.renvinor.tasks.CancelableThreadPool;
import com.renvinor.utils.IntArrayList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

public class RasterCullTask extends Thread {

	// Comparator for tile priority
	private static final Comparator<Tile2> priorityComparator = new Comparator<Tile2>() {

		public int compare(Tile2 tile1, Tile2 tile2) {
			return Float.compare(tile1.priority, tile2.priority);
		}
	};
	
	/**
	 * Both flags are read by the worker loop outside the lock, so volatile makes writes from other
	 * threads visible there.
	 */
	private volatile boolean stopRequested, enabled;

	private CameraState cameraState;
	private RenderSurface renderSurface;
	/**
	 * Scratch stack of child indices recorded by loadAncestorTile while climbing the tile tree; it
	 * is cleared before each climb.
	 */
	private IntArrayList tilePath = new IntArrayList();

	/**
	 * drawData holds the previous pass's entries for reuse, and nextDrawData collects this pass's
	 * entries. run swaps the two maps after each pass, so an entry not used in a pass is dropped.
	 */
	private HashMap<Tile2, RasterLayer.TileDrawData> drawData = new HashMap<Tile2, RasterLayer.TileDrawData>();
	private HashMap<Tile2, RasterLayer.TileDrawData> nextDrawData = new HashMap<Tile2, RasterLayer.TileDrawData>();

	/**
	 * Absolute due time in milliseconds for the next pass; Long.MAX_VALUE means no pass is
	 * pending.
	 */
	private volatile long wakeTime;

	private MapRenderer renderer;
	private TextureMemoryCache textureCache;
	private CompressedMemoryCache compressedCache;
	private PersistentCache persistentCache;
	private CancelableThreadPool taskPool;
	private Components.RetrievingTileSet retrievingTiles;
	private Layers layers;
	private Options options;

	private TileTexCoords rootTexCoords;
	private Map<TileSetKey, TileSelector> layerTileSets;
	private Map<TileSelector, List<RasterLayer>> tileSetLayers;

	private static class TileSetKey {
		final Projection projection;
		final int minZoom, maxZoom;

		TileSetKey(RasterLayer layer) {
			projection = layer.getProjection();
			minZoom = layer.getMinZoom();
			maxZoom = layer.getMaxZoom();
		}

		@Override
		public int hashCode() {
			// The hash covers only the zoom range, for example min 2 and max 18 gives 2*24+18 =
			// 66. Keys with different projections may share a bucket, but equals still keeps them
			// distinct.
			return minZoom * 24 + maxZoom;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			final TileSetKey that = (TileSetKey) obj;
			return this.projection.equals(that.projection) && this.minZoom == that.minZoom && this.maxZoom == that.maxZoom;
		}
	}

	public RasterCullTask(MapRenderer renderer, Components components) {
		this.rootTexCoords = new TileTexCoords();
		this.layerTileSets = new HashMap<TileSetKey, TileSelector>();
		this.tileSetLayers = new HashMap<TileSelector, List<RasterLayer>>();
		this.wakeTime = Long.MAX_VALUE;
		this.renderer = renderer;
		this.textureCache = components.textureMemoryCache;
		this.compressedCache = components.compressedMemoryCache;
		this.persistentCache = components.persistentCache;
		this.taskPool = components.rasterTaskPool;
		this.retrievingTiles = components.retrievingTiles;
		this.layers = components.layers;
		this.options = components.options;

		setPriority(Thread.MIN_PRIORITY);
		// The thread starts at once but only waits until a refresh makes wakeTime due.
		start();
	}
	
	public void enable() {
		synchronized (this) {
			enabled = true;
			notify();
		}
	}

	public boolean isIdle() {
		synchronized (this) {
			return wakeTime == Long.MAX_VALUE;
		}
	}

	/**
	 * Ignored until enable has been called. An earlier deadline always wins: with a pass due at
	 * now+500, a delay of 100 moves it to now+100, while a delay of 1000 leaves it unchanged.
	 */
	public void scheduleRefresh(RasterLayer layer, int delay) {
		synchronized (this) {
			if (enabled) {
				wakeTime = Math.min(wakeTime, System.currentTimeMillis() + delay);
				notify();
			}
		}
	}

	@Override
	public void run() {
		while (!stopRequested) {
			long waitTime, now = System.currentTimeMillis();

			// Check whether a recalculation of visible tiles is due
			synchronized (this) {
				// The 1 ms slack treats a deadline at about now as due. wakeTime is reset before
				// the pass, so any refresh scheduled during the pass triggers another one.
				if (wakeTime <= now + 1) {
					wakeTime = Long.MAX_VALUE;
					waitTime = 0;
				} else {
					// Holds the absolute deadline here; the wait below turns it into a relative
					// time, and Long.MAX_VALUE becomes wait(0), which sleeps until notified.
					waitTime = wakeTime;
				}
			}

			if (waitTime == 0) {
				updateTileSets();
				cullTiles(collectTiles());
				renderer.requestRenderView();

				HashMap<Tile2, RasterLayer.TileDrawData> tmp = drawData;
				drawData = nextDrawData;
				nextDrawData = tmp;
				nextDrawData.clear();
			} else {
				synchronized (this) {
					try {
						// Checked under the same lock that requestStop uses, so a stop that
						// arrives between the loop test and the wait is not missed.
						if (stopRequested) {
							break;
						}
						wait(waitTime == Long.MAX_VALUE ? 0 : waitTime - now);
					} catch (InterruptedException ex) {
					}
				}
			}
		}
	}

	public void requestStop() {
		synchronized (this) {
			stopRequested = true;
			notify();
		}
	}

	/**
	 * join blocks until run returns, which happens only after requestStop. If the join is
	 * interrupted, the references are kept.
	 */
	public void release() {
		try {
			join();
		} catch (InterruptedException ex) {
			return;
		}
		renderer = null;
		rootTexCoords = null;
		textureCache = null;
		compressedCache = null;
		taskPool = null;
		retrievingTiles = null;
		layers = null;
		options = null;
		layerTileSets.clear();
		tileSetLayers.clear();
	}

	private void updateTileSets() {
		RenderSurface previousRS = renderSurface;

		renderer.setGeneralLock(true);
		try {
			cameraState = renderer.getCameraState();
			renderSurface = renderer.getRenderSurface();
		} finally {
			renderer.setGeneralLock(false);
		}

		// Selectors are built for a specific render surface, so a surface change discards them and
		// all cached draw data.
		if (renderSurface != previousRS) {
			drawData.clear();
			nextDrawData.clear();
			layerTileSets.clear();
		}

		List<RasterLayer> rasterLayers = layers.getRasterLayers();
		// Selectors are looked up by key in the previous map, so layers with the same projection
		// and zoom range share one selector across passes on the same surface. Selectors no layer
		// uses any more are dropped.
		Map<TileSetKey, TileSelector> oldSets = layerTileSets;
		Map<TileSetKey, TileSelector> newSets = new HashMap<TileSetKey, TileSelector>();
		tileSetLayers.clear();

		for (RasterLayer layer : rasterLayers) {
			TileSetKey k = new TileSetKey(layer);
			TileSelector tileSet = newSets.get(k);
			if (tileSet == null) {
				tileSet = oldSets.get(k);
				if (tileSet == null) {
					tileSet = new TileSelector(k.projection, k.minZoom, k.maxZoom, renderSurface, options);
				}
				newSets.put(k, tileSet);
			}

			List<RasterLayer> set = tileSetLayers.get(tileSet);
			if (set == null) {
				set = new ArrayList<RasterLayer>();
				tileSetLayers.put(tileSet, set);
			}
			set.add(layer);
		}
		layerTileSets = newSets;
	}

	/**
	 * Takes every normal tile, then adds fallback tiles only until the list holds 64. For example,
	 * 50 normal and 30 fallback tiles give the 50 plus the 14 fallback tiles with the smallest
	 * priority values; 70 normal tiles get no fallback tiles.
	 */
	private List<Tile2> collectTiles() {
		// Compute visible tiles
		Queue<Tile2> tiles = new PriorityQueue<Tile2>(128, priorityComparator);
		Queue<Tile2> badTiles = new PriorityQueue<Tile2>(128, priorityComparator);
		for (TileSelector tileSet : layerTileSets.values()) {
			ArrayList<Tile2> tileGroup = new ArrayList<Tile2>(64);
			ArrayList<Tile2> badTileGroup = new ArrayList<Tile2>(64);

			tileSet.selectTiles(cameraState, tileGroup, badTileGroup);

			tiles.addAll(tileGroup);
			badTiles.addAll(badTileGroup);
		}

		List<Tile2> allTiles = new ArrayList<Tile2>(tiles.size() + badTiles.size() + 1);

		Tile2 tile;
		while ((tile = tiles.poll()) != null) {
			allTiles.add(tile);
		}

		while (allTiles.size() < 64 && (tile = badTiles.poll()) != null) {
			allTiles.add(tile);
		}

		return allTiles;
	}

	private void cullTiles(List<Tile2> visibleTiles) {
		// Drops tasks still queued from the previous pass before new ones are queued below.
		taskPool.cancelAll();

		Map<RasterLayer, List<RasterLayer.TileDrawData>> layerTiles = new HashMap<RasterLayer, List<RasterLayer.TileDrawData>>();
		for (Tile2 tile : visibleTiles) {
			List<RasterLayer> layers = tileSetLayers.get(tile.tileSet);
			if (layers == null) {
				continue;
			}

			for (RasterLayer layer : layers) {
				if (layer.isVisible() && layer.isInVisibleZoomRange(cameraState.zoom)) {

					List<RasterLayer.TileDrawData> tilesOfLayer = layerTiles.get(layer);
					if (tilesOfLayer == null) {
						tilesOfLayer = new ArrayList<RasterLayer.TileDrawData>(visibleTiles.size() + 1);
						layerTiles.put(layer, tilesOfLayer);
					}

					// The layer offset keeps ids apart between layers that share a selector and
					// therefore share tile ids.
					long id = layer.getTileIdOffset() + tile.id;

					if (textureCache.get(id) != 0) {
						// Tile is in texture cache
						tilesOfLayer.add(getTileDrawData(id, tile, rootTexCoords));
					} else {
						// Tile is not in texture cache, try to find a
						// substitute

						tilePath.clear();
						// A cached ancestor is tried first, then any cached children. If neither
						// exists, the tile gets draw data with its own id as a placeholder.
						if (!loadAncestorTile(tile, tile, tile.zoom, layer.getTileIdOffset(), tilesOfLayer) && !loadChildTiles(tile, layer.getTileIdOffset(), tilesOfLayer)) {
							// Substitute not found, use placeholder
							tilesOfLayer.add(getTileDrawData(id, tile, rootTexCoords));
						}

						byte[] image = null;
						if (layer.isMemoryCaching()) {
							image = compressedCache.get(id);
						}

						// A compressed image is decoded here, on this thread, so a later pass
						// finds the texture ready. If decoding fails, the compressed entry is
						// removed so the tile is fetched again instead of failing repeatedly.
						if (image != null) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inScaled = false;
							Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length, options);
							if (bmp != null) {
								textureCache.add(id, bmp);
							} else {
								Log.error("RasterCullTask: Failed to decode a compressed image.");
								compressedCache.remove(id);
							}
						} else if (!retrievingTiles.contains(id)) {
							synchronized (layer) {
								// Persistent-cache hits are read through the layer's own task pool
								// at priority Integer.MAX_VALUE; everything else goes to the
								// layer's own fetch.
								if (layer.isPersistentCaching() && persistentCache.contains(id)) {
									Components layerComponents = layer.getComponents();
									if (layerComponents != null) {
										layerComponents.rasterTaskPool.execute(new CacheFetchTileTask(tile, layer), Integer.MAX_VALUE);
									}
								} else {
									layer.fetchTile(tile);
								}
							}
						}
					}
				}
			}
		}

		for (Tile2 tile : visibleTiles) {
			// Parent links are needed only by loadAncestorTile during this pass and are cleared
			// once all lookups are done.
			tile.parent = null;
		}

		// Only layers that got at least one tile in this pass receive setVisibleTiles.
		for (Map.Entry<RasterLayer, List<RasterLayer.TileDrawData>> e : layerTiles.entrySet()) {
			e.getKey().setVisibleTiles(e.getValue());
		}
	}

	/**
	 * Walks up the parent chain, checking at most minLevel-1 ancestors. When an ancestor texture
	 * is found, the texture coordinates descend from the root into the child quadrant of each
	 * level passed. For example, if the origin is child 2 of a parent that is not cached and the
	 * grandparent is cached, the coordinates are root.getChild(parent.childIndex).getChild(2).
	 */
	private boolean loadAncestorTile(Tile2 originTile, Tile2 tile, int minLevel, long tileIdOffset, List<RasterLayer.TileDrawData> tileDrawData) {
		Tile2 parentTile = tile.parent;
		if (parentTile == null || minLevel <= 1) {
			return false;
		}

		long parentId = tileIdOffset + parentTile.id;
		if (textureCache.getWithoutMod(parentId) != 0) {
			TileTexCoords texCoord = rootTexCoords.getChild(tile.childIndex);
			for (int i = tilePath.size() - 1; i >= 0; i--) {
				texCoord = texCoord.getChild(tilePath.get(i));
			}
			tileDrawData.add(getTileDrawData(parentId, originTile, texCoord));
			return true;
		}

		tilePath.add(tile.childIndex);
		return loadAncestorTile(originTile, parentTile, minLevel - 1, tileIdOffset, tileDrawData);
	}

	/**
	 * Adds every child whose texture is ready, each drawn with its full texture coordinates, so a
	 * tile may be only partly covered. Returns true if at least one child was added. All four
	 * child references must be non-null.
	 */
	private boolean loadChildTiles(final Tile2 tile, long tileIdOffset, List<RasterLayer.TileDrawData> tileDrawData) {
		int prevSize = tileDrawData.size();

		long id = tile.child0.id + tileIdOffset;
		if (textureCache.getWithoutMod(id) != 0) {
			tileDrawData.add(getTileDrawData(id, tile.child0, rootTexCoords));
		}

		id = tile.child1.id + tileIdOffset;
		if (textureCache.getWithoutMod(id) != 0) {
			tileDrawData.add(getTileDrawData(id, tile.child1, rootTexCoords));
		}

		id = tile.child2.id + tileIdOffset;
		if (textureCache.getWithoutMod(id) != 0) {
			tileDrawData.add(getTileDrawData(id, tile.child2, rootTexCoords));
		}

		id = tile.child3.id + tileIdOffset;
		if (textureCache.getWithoutMod(id) != 0) {
			tileDrawData.add(getTileDrawData(id, tile.child3, rootTexCoords));
		}

		return tileDrawData.size() > prevSize;
	}
	
	/**
	 * Reuses the previous pass's object when both the texture id and the coordinates match, and
	 * otherwise creates a new one through the tile's selector. In both cases the result is kept in
	 * nextDrawData for the next pass.
	 */
	private RasterLayer.TileDrawData getTileDrawData(long tileId, Tile2 t, TileTexCoords tc) {
		RasterLayer.TileDrawData tdd = drawData.get(t);
		if (tdd != null && tdd.fullTileId == tileId && tdd.texCoords.equals(tc)) {
			nextDrawData.put(t, tdd);
		} else {
			tdd = t.tileSet.createTileDrawData(tileId, t, tc);
			nextDrawData.put(t, tdd);
		}
		
		return tdd;
	}
}
