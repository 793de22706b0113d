/*
 * Process-wide cache that serves map tile data as futures. Each missing tile is loaded first from
 * a local database, and from a remote provider when that copy is absent or too old. getTile
 * registers a pending future in a bounded LRU map and queues a database load. DBTileListener then
 * either resolves the future or hands the tile to the remote downloader, whose OnlineTileListener
 * saves non-dubious results and resolves it. Node and Way objects live in separate LRU maps that
 * getNodes and getWays check before blocking database reads. An isStopped flag gates most
 * operations: stop closes the database and empties every map, and start reopens them.
 */
package at.velrelia.mobile.editing.tiles.caching;

import android.content.Context;
import android.os.Parcel;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.WindowManager;

import at.velrelia.geodata.Node;
import at.velrelia.geodata.Tile;
import at.velrelia.geodata.Way;
import at.velrelia.mobile.editing.tiles.model.TileData;
import at.velrelia.mobile.editing.tiles.model.TileDataFuture;
import at.velrelia.mobile.editing.tiles.model.TileDataListener;
import at.velrelia.mobile.editing.tiles.provider.ITileDatabase;
import at.velrelia.mobile.editing.tiles.provider.ITileDownloader;
import at.velrelia.mobile.editing.tiles.provider.ITileProvider;
import at.velrelia.mobile.editing.tiles.provider.TileDownLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public class TileCache {
	/**
	 * Keys of the system properties initSingleton reads: the database class name (required), the
	 * tile provider class name (optional) and the provider's host name.
	 */
	public final static String TILECACHE_DATABASE = "tilecache.database";
	public final static String TILE_CACHE_PROVIDER = "tileCache.provider";
	public final static String TILE_CACHE_PROVIDER_HOST = "tilecache.provider.host";

	/**
	 * Guards tileMap reads and writes in getTile, hasTile, ensureCacheSize and remove;
	 * ensureCacheSize swaps in a new map while holding it.
	 */
	protected final Object syncObject =new Object();
	/**
	 * Shared node and way caches, bounded by entry count since no sizeOf is given; addNode and
	 * addWay update an existing entry in place instead of replacing it.
	 */
	private LruCache<Long, Node> nodeMap = new LruCache<Long, Node>(
			40000);
	private LruCache<Long, Way> wayMap = new LruCache<Long, Way>(4000);

	/**
	 * Tile ID to future; a present future means a load was requested, and a done one holds data.
	 */
	LruCache<String, TileDataFuture> tileMap = null;

	private static TileCache instance;

	private ITileDatabase database;
	private ITileDownloader downLoader;
	private ITileDownloader dbDownloader;

	private HashSet<TileCacheListener> listeners = new HashSet<TileCacheListener>();

	/**
	 * Remote loading is used only while this is true; it starts false when the constructor gets no
	 * remote downloader.
	 */
	private boolean downloadEnabled = true;

	private final static int MAX_REMOTE_DOWNLOADS = 2;
	private final static int MAX_DB_DOWNLOADS = 3;

	private Context context;

	// Values in miliseconds
	private final static long MAX_VALID_TIME = 1800000; //30 Mins

	private final static long MAX_VALID_DUBIOUS_TIME = 300000; //5mins

	private long maxValidTime = MAX_VALID_TIME;
	private long maxDubiousTime = MAX_VALID_DUBIOUS_TIME;
	/**
	 * Starts false, so a newly built instance is running; stop sets it and start clears it.
	 */
	private boolean isStopped;
	
	private TileCache(ITileDatabase database, ITileDownloader remoteDownLoader,
			Context context) {
		// Fixed initial capacity of 50 tiles; ensureCacheSize grows it when one request spans more
		// tiles.
		tileMap = new LruCache<String, TileDataFuture>(50);

		this.context = context;
		this.database = database;
		database.setCache(this);

		this.downLoader = remoteDownLoader;
		downloadEnabled = downLoader != null;
		// Database loads run up to three at a time, remote loads up to two.
		dbDownloader = new TileDownLoader(database, MAX_DB_DOWNLOADS);
		// not retry for error
		dbDownloader.setTryAgain(false);

		// Each downloader reports to its own listener: database results pass DBTileListener's
		// freshness check, remote results go through OnlineTileListener's save-and-resolve path.
		if (downLoader != null) {
			downLoader.setCache(this);
			downLoader.setListener(new OnlineTileListener());
		}
		dbDownloader.setCache(this);
		dbDownloader.setListener(new DBTileListener());
	}

	/**
	 * Picks a tile count from the longer screen side: 1280x720 gives 1280 > 850, so 45; a longest
	 * side of 800 gives 30; 480 gives 20.
	 */
	private int getInitialCacheSize (Context context) {
		WindowManager winMan = (WindowManager) context
		       .getSystemService(Context.WINDOW_SERVICE);

		int screenWidth = winMan.getDefaultDisplay().getWidth();
		int screenHeight = winMan.getDefaultDisplay().getHeight();
		
		int size = Math.max(screenWidth, screenHeight);
		
		if (size > 850) {
			return 45;
		} 
		if (size < 750) {
			return 20;
		}
		else {
			return 30;
		}
	}
	
	/**
	 * A context is needed on the first call and after freeContext. Any later call also restarts an
	 * instance left stopped by stop(), reopening the database and downloaders with the given
	 * context, if any.
	 */
	public static TileCache getInstance(Context context) {
		if (instance == null && context != null) {
			initSingleton(context);
		} else if (instance == null) {
			throw new IllegalStateException(
					"For first initialization, you have to provide a context");
		}

		if (instance.isStopped()) {
			if (context != null) {
				instance.context = context;
			}
			instance.start();
		}
		
		return instance;
	}

	/**
	 * Builds a new instance from system properties and assigns it as the singleton, replacing any
	 * existing one. A missing database property makes Class.forName fail, which, like any
	 * reflection or open failure, surfaces as IllegalArgumentException.
	 */
	public static void initSingleton(Context context) {
		String dbName = System.getProperty(TILECACHE_DATABASE);
		String providerName = System.getProperty(TILE_CACHE_PROVIDER);
		String tileProviderHost = System.getProperty(TILE_CACHE_PROVIDER_HOST);

		ITileProvider provider = null;
		ITileDatabase database;
		try {
			Class<?> classDatabase = Class.forName(dbName);
			if (providerName != null) {
				Class<?> classProvider = Class.forName(providerName);
				provider = (ITileProvider) classProvider.newInstance();
				provider.setHostName(tileProviderHost);
			}
			database = (ITileDatabase) classDatabase.newInstance();
			database.open(context);
		} catch (Exception e) {
			throw new IllegalArgumentException(
					"Provided DB or Provider class is not valid: DB=[" + dbName
							+ "] Provider=[" + provider + "]", e);
		}

		// Without a provider no remote downloader exists, so the cache runs database-only with
		// downloading disabled.
		TileDownLoader remoteDownLoader = null;
		if (provider != null) {
			remoteDownLoader = new TileDownLoader(provider,
					MAX_REMOTE_DOWNLOADS);
		}
		instance = new TileCache(database, remoteDownLoader, context);
	}

	/**
	 * Does nothing unless stopped; reopens the database with whatever context is stored at that
	 * moment.
	 */
	public void start() {
		if (isStopped) {
			if(downLoader != null)
				downLoader.start();
			database.open(context);
			dbDownloader.start();
			isStopped = false;
		}
	}
	private boolean isStopped() {
		return isStopped;
	}

	public static TileCache getInstance() {
		return getInstance(null);
	}

	/**
	 * Replaces the remote downloader but leaves downloadEnabled as it was, so on a cache built
	 * without a provider the new one stays unused until enableDownloader is called. A null
	 * provider is ignored.
	 */
	public void setProvider(ITileProvider provider) {
		if (provider != null) {
			downLoader = new TileDownLoader(provider, MAX_REMOTE_DOWNLOADS);
			downLoader.setCache(this);
			downLoader.setListener(new OnlineTileListener());
		}
	}

	public ITileDatabase getDatabase() {
		return database;
	}

	public ITileDownloader getDownLoader() {
		return this.downLoader;
	}

	public void addListener(TileCacheListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeListener(TileCacheListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Calls listeners while holding the set's lock, so a listener must not add or remove listeners
	 * from inside onDataReady, as that would change the set mid-iteration.
	 */
	protected void notifyListeners(Tile tile) {
		synchronized (listeners) {
			for (TileCacheListener listener : listeners) {
				listener.onDataReady(tile);
			}
		}
	}

	/**
	 * Returns the tile's future, or null when stopped. A miss registers a new pending future and
	 * queues a database load. A hit returns the existing future even when its data is stale,
	 * queuing a reload that later resolves it again.
	 */
	public Future<TileData> getTile(Tile tile) {
         String tileID = tile.getTileID();
        TileDataFuture result;
        synchronized (syncObject) {
        		if(!isStopped()) {
		        if (tileMap.get(tileID) != null) {
		                result = tileMap.get(tileID);
		                if (result.isDone() && !result.isCancelled()) {
		                        // With default limits, a dubious tile stamped 6 minutes ago
		                        // (360000 > 300000 ms) is reloaded, while a non-dubious tile of
		                        // the same age is kept until it passes 30 minutes.
		                        if (result.get().getTile().isDubious()
		                                        && System.currentTimeMillis()
		                                                - result.get().getTile().getTimeStamp() > maxDubiousTime) {
		                                startDownloadingTile(tile);
		                        } else if (System.currentTimeMillis()
		                                        - result.get().getTile().getTimeStamp() > maxValidTime) {
		                                startDownloadingTile(tile);
		                        }
		                } else {
		                        // A future not done, or cancelled, asks for a load, but
		                        // startDownloadingTile skips tiles already queued, so repeated
		                        // polling does not pile up jobs.
		                        startDownloadingTile(tile);
		                }
		        } else {
		                result = new TileDataFuture(tile);
		                tileMap.put(tileID, result);
		                Log.i("libMobileEditor","Cache miss for id" + tileID);
		                dbDownloader.downloadTile(tile);
		        }
        		}
	        else {
	        	result = null;
	        }
        }
        return result;

	}

	/**
	 * Queues a database reload unless either loader already has a job for the tile. Testing
	 * !downloadEnabled first keeps a missing remote downloader from being dereferenced.
	 */
	private void startDownloadingTile(Tile tile) {
		if(!isStopped()) {
			if (!dbDownloader.hasJobFor(tile)) {
		        if (!downloadEnabled || !downLoader.hasJobFor(tile)) {
		                dbDownloader.downloadTile(tile);
		        }
			}
        	
        }
	}

	/**
	 * True when both loaders are idle; the remote one counts only while downloading is enabled.
	 */
	public boolean allReady() {
		return dbDownloader.allReady()
				&& (!downloadEnabled || downLoader.allReady());
	}

	/**
	 * Adds the node's ID to the tile's database-held data without caching the node, unlike the Way
	 * overload, which also calls addWay.
	 */
	public void addDataForTile(Tile tile, Node node) {
		if (!isStopped()) {
			Set<Long> nodeList = database.getData(tile).getNodeList();
			nodeList.add(node.getID());
		}
	}

	public void addDataForTile(Tile tile, Way way) {
		if (!isStopped()) {
			Set<Long> wayList = database.getData(tile).getWayList();
			wayList.add(way.getID());
			addWay(way);
		}
	}

	/**
	 * Handles database results: an absent tile goes to the remote downloader, a fresh one resolves
	 * its future, and a stale one is checked with the provider first.
	 */
	private final class DBTileListener implements TileDataListener {
		@Override
		public void onTileReady(TileData tile) {
			if (!isStopped()) {
	            String tileID = tile.getTile().getTileID();
	            if (!tile.isLoaded()) {
	                    Log.i("libMobileEditor",dbDownloader.getProvider().getIDString()+": Database miss for id " + tile.getTile().getTileID());
	                    // With downloading disabled, a database miss leaves the future pending and
	                    // notifies nobody.
	                    if (downloadEnabled) {
	                            downLoader.downloadTile(tile.getTile());
	                    }
	            } else {
	                    Log.i("libMobileEditor",dbDownloader.getProvider().getIDString()+":Tile TS: " + tile.getTile().getLocalTime() + " Current: " + System.currentTimeMillis() + " "
		                            + tile.getTile().isDubious());
	                    // Fresh means stamped within maxValidTime and, for a dubious tile, locally
	                    // touched within maxDubiousTime; the dubious age here is measured from
	                    // getLocalTime.
	                    if ((System.currentTimeMillis() - tile.getTile().getTimeStamp()) <= getMaxValidTime()
	                                    && (!tile.getTile().isDubious() || (System.currentTimeMillis() - tile
	                                                    .getTile().getLocalTime()) <= getMaxDubiousTime())) {
	                            // The future may be gone if the map evicted it or remove was
	                            // called; listeners are notified either way.
	                            TileDataFuture future = tileMap.get(tile.getTile().getTileID());
	                                  if (future != null) {
	                                          future.setData(tile);
	                                  }
	                            notifyListeners(tile.getTile());
	                    } else {
	                            if (downloadEnabled) {
	                            		Log.i("libMobileEditor",dbDownloader.getProvider().getIDString()+":Tile [" + tileID + "] may be to old - check it with the provider - time [" + (System.currentTimeMillis() - tile.getTile().getLocalTime())+"]");
	                                    
	                            // This provider query runs inside the listener callback; when it
	                            // finds nothing newer, the stored copy is served as is.
	                            final boolean hasNewData = downLoader.getProvider().hasNewData(tile.getTile());
	                            		
	                                    if (hasNewData) {
	                                            downLoader.downloadTile(tile.getTile());
	                                    } else {
	                                            TileDataFuture future = tileMap.get(tile.getTile().getTileID());
	                                                  if (future != null) {
	                                                          future.setData(tile);
	                                                  }
	                                            notifyListeners(tile.getTile());
	                                    }
	                            } else {
	                                    // Without a remote source, stale data is still delivered
	                                    // rather than left pending.
	                                    TileDataFuture future = tileMap.get(tile.getTile().getTileID());
	                                          if (future != null) {
	                                                  future.setData(tile);
	                                          }
	                                    notifyListeners(tile.getTile());
	                            }
	                    }
	            }
			}
        }
		@Override
		public void onTileLoadingStarted(Tile tile) {
			notifyListeners(tile);
		}
	}

	/**
	 * Handles remote results; null or unloaded results are ignored, leaving the tile's future
	 * pending.
	 */
	private final class OnlineTileListener implements TileDataListener {
		@Override
		public void onTileReady(TileData tile) {
			if(!isStopped()) {
				if(tile != null && tile.getTile() != null && tile.isLoaded()) {
					
			    	TileDataFuture future = tileMap.get(tile.getTile().getTileID());
			    	// Only non-dubious tiles are persisted, and the object saveTileData returns
			    	// replaces the downloaded one. A dubious tile instead gets its local time set
			    	// to now, so its dubious age starts from this download.
			    	if(!tile.getTile().isDubious()) {
			    		tile = database.saveTileData(tile);
			    	}
			    	else {
			    		tile.getTile().setLocalTime(System.currentTimeMillis());
			    	}
					if (future != null) {
			    		future.setData(tile);
			    	}
			    	notifyListeners(tile.getTile());
				}
			}
		}

		@Override
		public void onTileLoadingStarted(Tile tile) {
			notifyListeners(tile);
		}
	}

	/**
	 * Returns false and leaves downloadEnabled unchanged when there is no remote downloader.
	 */
	public boolean enableDownloader () {
		boolean downLoaderAvailable = true;
		if (downLoader == null) {
			downLoaderAvailable = false;
		}
		else {
			downloadEnabled = true;
		}
		
		return downLoaderAvailable;
	}
	
	/**
	 * Returns the previous state so a caller can restore it afterwards.
	 */
	public boolean disableDownloader () {
		boolean oldDownloadEnabledState = downloadEnabled;
		downloadEnabled = false;
		return oldDownloadEnabledState;
	}
	
	/**
	 * Maps the coordinate to its tile and reports only data already loaded; it never starts a
	 * load.
	 */
	public boolean hasTileForCoordinate (double lat, double lon) {
		boolean result = false;
		if (!isStopped()) {
		       Tile t = Tile.getTileForLocation(lat, lon);
		       result = hasTile(t);
		}
        return result;
	}
	
	/**
	 * True only when a future is present and done; a pending or evicted tile gives false.
	 */
	public boolean hasTile(Tile t) {
		boolean result = false;
        synchronized (syncObject) {
        	if(!isStopped()) {
	        	if (tileMap.get(t.getTileID()) != null) {
	        		
		                TileDataFuture future = tileMap.get(t.getTileID());
		                if (future != null && future.isDone()) {
		                	result = true;
		                } else {
		                	result = false;
		                }
	                }else result = false;
        	}
        }
		return result;
	}

	public boolean isDownloading(Tile tile) {
		boolean result = false;
		if (dbDownloader.isDownloading(tile)) {
			result = true;
		} else if (downloadEnabled && downLoader.isDownloading(tile)) {
			result = true;
		}
		return result;
	}

	/**
	 * Counts remote jobs while downloading is enabled and database jobs otherwise, never both.
	 */
	public int getCurrentJobs() {
        return downloadEnabled ? downLoader.getNumDownloadJobs() : dbDownloader.getNumDownloadJobs();
	}

	/**
	 * Requests every tile, which starts loading any that are missing, but collects nodes only from
	 * tiles whose data is already done, so early calls may return fewer nodes. Each ID is looked
	 * up in nodeMap first, then by a blocking database read; unknown IDs are dropped. The HashSet
	 * merges nodes shared by several tiles, so result order is undefined.
	 */
	public List<Node> getNodes(List<Tile> tiles) {
        List<Node> result;
        if(!isStopped()) {
	        HashSet<Node> nodes = new HashSet<Node>();
	        
	        // Grows the tile map before requesting, so the tiles of one call are less likely to
	        // evict each other.
	        ensureCacheSize(tiles.size());
	        for (Tile tile : tiles) {
	                try {
	                        Future<TileData> data = getTile(tile); // add to cache
	                        // and
	                        // start
	                        // loading
	                        // tile
	                        if (data.isDone()) {
	                        	Set<Long> currentList = data.get().getNodeList();
								for(Long id : currentList) {
									Node currentNode = null;
									//First check 1st level cache (nodeMap)
									if(getNode(id) != null) {
										currentNode = getNode(id);
									}
									else {
										currentNode = getDatabase().getNodeBlocking(
												id);
									}
									if(currentNode != null) {
										nodes.add(currentNode);
									}
								}
	                        }
	                } catch (Exception e) {
	                        continue;
	                }
	        }
	       result = new ArrayList<Node>(nodes);
        }
        else {
        	result = new ArrayList<Node>();
        }
		return result;
	}

	/**
	 * Same flow as getNodes, using way IDs, wayMap and getWayBlocking.
	 */
	public List<Way> getWays(List<Tile> tiles) {
        List<Way> result;
        if(!isStopped()) {
	        HashSet<Way> ways = new HashSet<Way>();
	        
	        ensureCacheSize(tiles.size());
	        for (Tile tile : tiles) {
	                try {
	                        Future<TileData> data = getTile(tile); // add to cache
	                        // and
	                        // start
	                        // loading
	                        // tile
	                        if (data.isDone()) {
	                                Set<Long> currentList = data.get().getWayList();
	
	                                for (Long wayID : currentList) {
	                                	Way way = null;
	                                	
	                                	if(getWay(wayID) != null) {
	                                		way = getWay(wayID);
										}
										else {
			                                	way = getDatabase().getWayBlocking(wayID);
										}
	                                	if( way != null) {
	                                		ways.add(way);
	                                	}
	                                }
	                        }
	                } catch (Exception e) {
	                        continue;
	                }
	        }
	        
	       result = new ArrayList<Way>(ways);
        }
        else {
        	result = new ArrayList<Way>();
        }
		return result;
	}

	/**
	 * Doubles capacity once per call rather than until it reaches size: a map of 50 asked for 120
	 * becomes 100.
	 */
	public void ensureCacheSize(int size) {
		Log.v("libMobileEditor","Requesting TileCache size of " + size
				+ " current size is " + tileMap.maxSize());
		synchronized (syncObject) {
			if(!isStopped()) {
				if (tileMap.maxSize() < size) {
						LruCache<String, TileDataFuture> tempCache = new LruCache<String, TileDataFuture>(
								tileMap.maxSize() * 2);
						// The snapshot lists entries from least to most recently used, so copying
						// them in that order keeps their recency in the new map.
						Map<String, TileDataFuture> values = tileMap.snapshot();
						Set<String> keys = values.keySet();
						for (String key : keys) {
							tempCache.put(key, values.get(key));
						}
						Log.v("libMobileEditor","Setting TileCache size to " + tempCache.size());
						tileMap = tempCache;
				}
			}
		}
	}

	public Context getContext() {
		return context;
	}
	
	/**
	 * Drops the tile's future and cancels its pending loads in both downloaders, so a later
	 * getTile starts afresh.
	 */
	public synchronized void remove(Tile tile) {
		synchronized (syncObject) {
       	this.tileMap.remove(tile.getTileID());
        this.dbDownloader.cancelDownload(tile);
        if (this.downLoader != null) {
                this.downLoader.cancelDownload(tile);
        }
		}
	}
	

	public void stop() {
		if (!isStopped()) {
			Log.v("libMobileEditor","Shutting down tile-cache");

			// Set before the loaders shut down, so callbacks still arriving are ignored by the
			// listeners' isStopped checks.
			isStopped = true;
			dbDownloader.stop();
			if (downLoader != null) {
				downLoader.stop();
			}
			database.close();
			
			// Pending futures leave the map here, so this cache resolves none of them afterwards.
			tileMap.evictAll();
			wayMap.evictAll();
			nodeMap.evictAll();
		}
	}

	public void restart() {
		stop();
		start();
	}
	
	/**
	 * Clearing the singleton means the next getInstance call must pass a context, since
	 * initSingleton runs again.
	 */
	public void destroy() {
		stop();
		context = null;
		instance = null;
	}

	/**
	 * Stops but keeps the instance; a later start reopens the database with whatever context is
	 * then stored.
	 */
	public void freeContext() {
		stop();
		context = null;
		
	}

	public Way getWay(long wayID) {
		return wayMap.get(wayID);
	}
	
	public Node getNode(long nodeID) {
		return nodeMap.get(nodeID);
	}
	
	/**
	 * A node already cached is updated in place by writing the new one to a Parcel and parsing it
	 * back into the cached object, so references held elsewhere see the new values.
	 */
	public void addNode(Node node) {
		if(!isStopped()) {
			if(nodeMap.get(node.getID()) == null) 
				nodeMap.put(node.getID(), node);
			else {
				Node nd = nodeMap.get(node.getID());
				Parcel p = Parcel.obtain();
				node.serialize(p);
				p.setDataPosition(0);
				nd.parse(p);
			}
		}
	}
	
	/**
	 * Removes only from the in-memory cache; the database and the tiles' ID lists are untouched.
	 */
	public void purge(Node n) {
		nodeMap.remove(n.getID());
	}
	
	public void purge(Way w) {
		wayMap.remove(w.getID());
	}
	
	public void addWay(Way way) {
		if(!isStopped()) {
			if(wayMap.get(way.getID()) == null) 
				wayMap.put(way.getID(), way);
			else {
				Way w = wayMap.get(way.getID());
				Parcel p = Parcel.obtain();
				way.serialize(p);
				p.setDataPosition(0);
				w.parse(p);
			}
		}
	}

	public long getMaxValidTime() {
		return maxValidTime;
	}

	public long getMaxDubiousTime() {
		return maxDubiousTime;
	}

	/**
	 * Both limits are in milliseconds and are read at each freshness check, so a change affects
	 * only later checks.
	 */
	public void setMaxValidTime(long maxValidTime) {
		this.maxValidTime = maxValidTime;
	}

	public void setMaxDubiousTime(long maxDubiousTime) {
		this.maxDubiousTime = maxDubiousTime;
	}

	/**
	 * Removes every tile from the database and the map and cancels queued jobs, but the node and
	 * way caches keep their entries.
	 */
	public synchronized void clear() {
		database.removeAllTiles();
		tileMap.evictAll();
		if (downLoader != null) {
			downLoader.cancelAll();
		}
		if (dbDownloader != null) {
			dbDownloader.cancelAll();
		}
	}
}
