/*
 * Stores map tiles, nodes and ways in an SQLite database and rebuilds them as geodata objects on
 * request. Reads go through a 40-entry LRU of per-tile data and through the shared TileCache set
 * with setCache; tiles hold only node and way ids, which are resolved back to objects through
 * getNodeBlocking and getWayBlocking. Writes compare incoming objects with the stored row by
 * version and state, then insert, overwrite, record a conflict, or back up the original properties
 * of a locally changed object. The LRU instance is also the lock that serialises all database
 * work. open must run before any other call, and setCache before any node or way is read or
 * written.
 */
package at.velrelia.mobile.editing.tiles.provider.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LruCache;
import android.util.Log;

import at.velrelia.geodata.DataState;
import at.velrelia.geodata.GeoObject;
import at.velrelia.geodata.Node;
import at.velrelia.geodata.Tile;
import at.velrelia.geodata.Way;
import at.velrelia.mobile.editing.tiles.caching.TileCache;
import at.velrelia.mobile.editing.tiles.model.NodeFuture;
import at.velrelia.mobile.editing.tiles.model.TileData;
import at.velrelia.mobile.editing.tiles.model.TileDataFuture;
import at.velrelia.mobile.editing.tiles.model.WayFuture;
import at.velrelia.mobile.editing.tiles.provider.IAuthProvider;
import at.velrelia.mobile.editing.tiles.provider.IDatabaseChangedListener;
import at.velrelia.mobile.editing.tiles.provider.IDatabaseConflictListener;
import at.velrelia.mobile.editing.tiles.provider.ITileDatabase;
import at.velrelia.mobile.editing.tiles.provider.ITileProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONException;

/**
 * An ITileDatabase that stores tile, node and way data in an SQLite
 * database.
 * 
 */
public class SQLITETileDatabase implements ITileDatabase {

	/**
	 * Column names shared by the nodes and ways tables; a row's changed column holds 1 when it
	 * carries unsent local edits.
	 */
	public static final String CHANGED = "changed";
	public static final String META = "meta";
	public static final String PROPERTIES = "properties";
	public static final String TYPE = "type";
	public static final String TIMESTAMP = "timestamp";
	public static final String VERSION = "version";
	public static final String NODE_LON = "lon";
	public static final String NODE_LAT = "lat";
	public static final String ID = "id";
	public static final String NODES_TABLE = "nodes";
	public static final String WAYS_TABLE = "ways";

	// Original properties of locally changed nodes and ways
	public static final String OLD_NODES_TABLE = "nodes_properties_orig";
	public static final String OLD_WAYS_TABLE = "ways_properties_orig";

	/**
	 * Mapping from nodes to ways
	 */
	public static final String NODES_TO_WAYS_TABLE = "nodes_to_ways";
	public static final String NODE_ID = "node_id";
	public static final String WAY_ID = "way_id";
	public static final String INDEX = "idx";

	/**
	 * New Nodes
	 */
	public static final String NEW_NODES_TABLE = "nodes";
	/**
	 * These new-node names hold the same strings as the node table and columns above, so queries
	 * using them hit the nodes table.
	 */
	public static final String NEW_NODES_PROPERTIES = "properties";
	public static final String NEW_NODES_NODE_LON = "lon";
	public static final String NEW_NODES_NODE_LAT = "lat";
	public static final String NEW_NODES_TYPE = "type";
	public static final String NEW_NODES_TIMESTAMP = "timestamp";

	/**
	 * Names of Columns used in Tile Database
	 */
	public static final String TILE_ID = "tile_id";
	public static final String TILE_TABLE = "tile";
	public static final String TILE_X = "tile_x";
	public static final String TILE_Y = "tile_y";
	public static final String DUBIOUS = "dubious";
	public static final String LOCALTIME = "localtime";
	/**
	 * Tile to Node table
	 */
	public static final String TILE_TO_NODE_TABLE = "tile_to_node";
	/**
	 * Tile to Way table
	 */
	public static final String TILE_TO_WAY_TABLE = "tile_to_way";

	/**
	 * Filters to specify the columns selected in the corresponding tables
	 */
	public static String[] NODE_FILTER = { ID, VERSION, TYPE, NODE_LON,
			NODE_LAT, PROPERTIES, META, TIMESTAMP, CHANGED };
	/**
	 * The backup tables are read only for id and the serialised original properties.
	 */
	public static String[] OLD_NODE_FILTER = { ID, PROPERTIES };
	public static String[] NODES_TO_WAYS_FILTER = { ID, NODE_ID, WAY_ID, INDEX };
	public static final String[] TILE_FILTER = { TILE_ID, TILE_X, TILE_Y,
			TIMESTAMP, DUBIOUS, LOCALTIME };
	public static final String[] TILE_NODE_FILTER = { TILE_ID, NODE_ID, ID };
	public static final String[] TILE_TO_WAY_FILTER = { ID, TILE_ID, WAY_ID };

	public static String[] WAY_FILTER = { ID, VERSION, TYPE, PROPERTIES, META,
			TIMESTAMP, CHANGED };

	public static String[] OLD_WAY_FILTER = { ID, PROPERTIES };
	public static String[] NEW_NODES_FILTER = { ID, NEW_NODES_TYPE,
			NEW_NODES_NODE_LON, NEW_NODES_NODE_LAT, NEW_NODES_PROPERTIES,
			NEW_NODES_TIMESTAMP };

	/**
	 * Holds the TileData of the 40 most recently used tiles, keyed by tile id. This instance is
	 * also the monitor held around nearly every database access, so readers and writers on
	 * different threads take turns.
	 */
	private LruCache<String, TileData> tileLookupTable = new LruCache<String, TileData>(
			40);

	private TileDBHelper helper;

	private TileCache cache;

	private SQLiteDatabase db;

	private Context context;

	private IDatabaseChangedListener dataChangedListener;

	private IDatabaseConflictListener conflictListener;

	/**
	 * Filled by putNode and putWay when a newer server version meets a row with local changes;
	 * getConflicts hands out this same list.
	 */
	private ArrayList<GeoObject> conflictingObjects = new ArrayList<GeoObject>();

	private ITileProvider.ProviderActiveListener onActiveChangeListener;

	// Cached flags to reduce DB roundtrips
	private boolean hasChangesSet = false;
	/**
	 * hasChangesSet records whether hasChanges already holds an answer, so the backup tables are
	 * queried at most once until setHasChanges(false) clears it.
	 */
	private boolean hasChanges = false;

	/**
	 * Leaves the database unopened, so open must be called before any other method, since isOpen
	 * reads the database field directly.
	 */
	public SQLITETileDatabase() {

	}

	/**
	 * Opens the database right away.
	 */
	public SQLITETileDatabase(Context context) {
		open(context);
	}

	/**
	 * Reuses an open database and makes a new helper only when none is open; the trailing
	 * hasChanges call fills the cached change flag from the backup tables.
	 */
	@Override
	public void open(Context context) {
		this.context = context;
		if (db == null || !db.isOpen()) {
			helper = new TileDBHelper(context);
			db = helper.getWritableDatabase();
		}

		hasChanges();
	}

	/**
	 * Serves cached tiles from the LRU. Otherwise it builds a TileData, and only if the tile row
	 * exists does it load the ids, mark it loaded and cache it. An unknown tile yields an empty,
	 * unloaded TileData that is not cached, so the next call queries again.
	 */
	@Override
	public TileData getData(Tile tile) {
		TileData td = null;
		if (isOpen()) {
			String tileID = tile.getTileID();
			synchronized (tileLookupTable) {
				if (tileLookupTable.get(tileID) != null) {
					td = tileLookupTable.get(tileID);
				} else {
					td = new TileData(tile);
					if (contains(tile)) {
						td.getNodeList().addAll(getNodesForTile(tileID));
						td.getWayList().addAll(getWaysForTile(tileID));
						td.setLoaded(true);
						tileLookupTable.put(tileID, td);
					}
				}
			}
		}
		return td;
	}

	/**
	 * Returns a List of all Way-IDs in the given tile
	 * 
	 * @param tileID
	 *            The ID of the Tile(Database-ID)
	 * @return List of all Way-IDs in the tile
	 */
	private List<Long> getWaysForTile(String tileID) {
		// Each way id is resolved through getWayBlocking, so ids with no way row, or whose way has
		// no resolvable nodes, are left out of the list.
		List<Long> wayList = new ArrayList<Long>();
		if (isOpen()) {
			synchronized (tileLookupTable) {
				Cursor c = null;

				if (tileID != null) {
					c = db.query(TILE_TO_WAY_TABLE, TILE_TO_WAY_FILTER,
							TILE_ID + "= ?", new String[] { tileID }, null,
							null, null);
				} else {
					c = db.query(WAYS_TABLE, WAY_FILTER, null, null, null,
							null, null);
				}
				// Reads the way_id column of each tile-to-way row.
				while (c.moveToNext()) {
					long id = c.getLong(c.getColumnIndex(WAY_ID));
					Way way = getWayBlocking(id);
					if (way != null) {
						wayList.add(way.getID());
					}
				}
				c.close();
			}
		}
		return wayList;
	}

	/**
	 * Builds a Way in SERVER state from the current cursor row; node membership is not read here,
	 * callers add it with fillNodes.
	 */
	protected Way queryWay(Cursor c) {
		Way w = null;

		if (isOpen()) {
			long id = c.getLong(c.getColumnIndex(ID));
			long timeStamp = c.getLong(c.getColumnIndex(TIMESTAMP));
			String type = c.getString(c.getColumnIndex(TYPE));
			if (type != null) {
				// Types are stored with "=" replaced by "___", so a stored "highway___primary" is
				// read back as "highway=primary".
				type = type.replaceAll("___", "=");
			}
			String properties = c.getString(c.getColumnIndex(PROPERTIES));
			String meta = c.getString(c.getColumnIndex(META));
			int version = c.getInt(c.getColumnIndex(VERSION));
			int changed = c.getInt(c.getColumnIndex(CHANGED));
			boolean hasChanges = false;

			// Only the value 1 counts as changed; 0 or any other number reads as unchanged.
			if (changed == 1) {
				hasChanges = true;
			}

			w = new Way(DataState.SERVER);
			w.setID(id);
			w.setType(type);
			w.setTimeStamp(timeStamp);
			w.setVersion(version);
			// A parse failure is only printed; the way is still returned with whatever properties
			// were read.
			try {
				w.readPropertiesFromString(properties);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				w.readMetadataFromString(meta);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			w.setHasChanges(hasChanges);
		}
		return w;

	}

	/**
	 * Fill the Given way with all the associated Nodes
	 * 
	 * @param w
	 *            Way to fill with Nodes
	 */
	private void fillNodes(Way w) {
		// Adds nodes in ascending idx order, which keeps the way's geometry in the order putWay
		// wrote it; node ids that no longer resolve are skipped, so the way may end up shorter.
		long id = w.getID();
		Cursor c = null;
		synchronized (tileLookupTable) {
			c = db.query(NODES_TO_WAYS_TABLE, new String[] { NODE_ID },
					WAY_ID + "= ?", new String[] { w.getID() + "" }, null,
					null, INDEX + " asc");

			while (c.moveToNext()) {
				long nodeID = c.getLong(c.getColumnIndex(NODE_ID));
				Node node = getNodeBlocking(nodeID);
				if (node != null) {
					w.addNode(node);
				}
			}

			c.close();
		}
	}

	/**
	 * Returns only ids whose node row still exists, because each id is checked through
	 * getNodeBlocking.
	 */
	private List<Long> getNodesForTile(String tileID) {
		List<Long> nodeList = new ArrayList<Long>();

		synchronized (tileLookupTable) {

			Cursor c = db.query(TILE_TO_NODE_TABLE, TILE_NODE_FILTER, TILE_ID
					+ "= ?", new String[] { tileID }, null, null, null);
			Log.i("libMobileEditor", "Reading Nodes for Tile: " + tileID
					+ " count: " + c.getCount());

			while (c.moveToNext()) {
				long id = c.getLong(c.getColumnIndex(NODE_ID));

				Node n = getNodeBlocking(id);
				if (n != null) {
					nodeList.add(n.getID());
				}
			}
			c.close();

		}
		return nodeList;
	}

	/**
	 * Returns the cached Node for the row's id when there is one, so callers share one instance
	 * and unsaved in-memory edits win over the row; otherwise it builds the node from the row and
	 * caches it.
	 */
	protected Node queryNode(Cursor c) {
		Node n = null;

		long id = c.getLong(c.getColumnIndex(ID));
		if (cache.getNode(id) != null) {
			n = cache.getNode(id);
		} else {
			long timeStamp = c.getLong(c.getColumnIndex(TIMESTAMP));
			String type = c.getString(c.getColumnIndex(TYPE));
			if (type != null) {
				type = type.replaceAll("___", "=");
			}
			String properties = c.getString(c.getColumnIndex(PROPERTIES));

			String meta = c.getString(c.getColumnIndex(META));

			int version = c.getInt(c.getColumnIndex(VERSION));
			double lat = c.getDouble(c.getColumnIndex(NODE_LAT));
			double lon = c.getDouble(c.getColumnIndex(NODE_LON));

			int changed = c.getInt(c.getColumnIndex(CHANGED));
			boolean hasChanges = false;
			if (changed == 1) {
				hasChanges = true;
			}
			DataState state = DataState.SERVER;
			// Ids of zero or below are the negative ids getFreeNewNodeID hands out, so those nodes
			// come back as LOCAL; positive ids are SERVER.
			if (id <= 0) {
				state = DataState.LOCAL;
			}

			n = new Node(null, lon, lat, state);
			n.setID(id);
			n.setType(type);
			n.setTimeStamp(timeStamp);
			n.setVersion(version);
			try {
				n.readPropertiesFromString(properties);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				n.readMetadataFromString(meta);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			n.setHasChanges(hasChanges);

			// Adding the fresh node to the cache makes the next read of this id return this same
			// instance.
			cache.addNode(n);
		}
		return n;
	}

	/**
	 * A tile already in the LRU counts as present without a query. Otherwise readTile both checks
	 * for the row and copies its stored timestamps and dubious flag into the given tile.
	 */
	@Override
	public boolean contains(Tile t) {
		boolean result = true;

		if (isOpen()) {
			if (tileLookupTable.get(t.getTileID()) == null) {
				result = readTile(t, true);
			}
		} else {
			result = false;
		}

		return result;

	}

	/**
	 * Finds the tile by its x and y columns, not by tile id. With updateTimeStamp false only the
	 * dubious flag is copied into the tile, which writeTile relies on to check existence without
	 * overwriting the caller's timestamps.
	 */
	private boolean readTile(Tile t, boolean updateTimeStamp) {
		synchronized (tileLookupTable) {
			Cursor c = db.query(TILE_TABLE, TILE_FILTER, TILE_X + "=? and "
					+ TILE_Y + "= ?", new String[] { t.getTileX() + "",
					t.getTileY() + "" }, null, null, null, null);

			// moveToFirst is false on an empty result, so result tells whether any row matched.
			boolean result = c.moveToFirst();
			if (result && updateTimeStamp) {
				t.setTimeStamp(c.getLong(c.getColumnIndex(TIMESTAMP)));
				t.setLocalTime(c.getLong(c.getColumnIndex(LOCALTIME)));
			}
			if (result) {
				t.setDubious(c.getInt(c.getColumnIndex(DUBIOUS)) != 0);
			}
			c.close();
			return result;
		}
	}

	/**
	 * Uses a limit of "1" so the query stops at the first reference row.
	 */
	public boolean hasNodes(Tile t) {
		boolean hasNode = false;
		if (isOpen()) {
			synchronized (tileLookupTable) {
				Cursor c = db.query(TILE_TO_NODE_TABLE, TILE_NODE_FILTER,
						TILE_ID + "= ?", new String[] { t.getTileID() }, null,
						null, null, "1");
				hasNode = c.moveToFirst();
				c.close();
			}
		}
		return hasNode;
	}

	/**
	 * Same single-row existence check as hasNodes, on the tile-to-way table.
	 */
	public boolean hasWays(Tile t) {
		boolean hasWay = false;
		if (isOpen()) {
			synchronized (tileLookupTable) {
				Cursor c = db.query(TILE_TO_WAY_TABLE, TILE_TO_WAY_FILTER,
						TILE_ID + "= ?", new String[] { t.getTileID() }, null,
						null, null, "1");
				hasWay = c.moveToFirst();
				c.close();
			}
		}
		return hasWay;
	}

	/**
	 * If several rows share the id the last one wins; queryNode may return the cached instance
	 * instead of the row's values.
	 */
	@Override
	public Node getNodeBlocking(long nodeID) {
		Node node = null;
		if (isOpen()) {
			synchronized (tileLookupTable) {
				Cursor c = db.query(NODES_TABLE, NODE_FILTER, ID + "= ?",
						new String[] { nodeID + "" }, null, null, null);

				while (c.moveToNext()) {
					node = queryNode(c);
				}
				c.close();
			}
		}
		return node;
	}

	/**
	 * A cache hit returns immediately without touching the database. On a miss the way is read,
	 * given its nodes under its own lock, and cached only if at least one node resolved; a way
	 * with no nodes is returned as null.
	 */
	@Override
	public Way getWayBlocking(long wayID) {
		Way way = null;
		if (isOpen()) {
			if (cache.getWay(wayID) != null) {
				way = cache.getWay(wayID);
			} else {
				synchronized (tileLookupTable) {
					Cursor c = db.query(WAYS_TABLE, WAY_FILTER, ID + "= ?",
							new String[] { wayID + "" }, null, null, null);
					while (c.moveToNext()) {
						way = queryWay(c);
					}
					c.close();

				}
				if (way != null) {
					synchronized (way) {
						fillNodes(way);
					}
					if (way.getNodes().size() == 0) {
						way = null;
					} else {
						cache.addWay(way);
					}
				}
			}
		}
		return way;

	}

	@Override
	public List<Node> getPOIs() {
		return getPOIs(false);
	}

	/**
	 * POIs are node rows whose properties column is not null; with changedOnly the changed column
	 * must also be 1.
	 */
	public List<Node> getPOIs(boolean changedOnly) {
		List<Node> pois;
		if (isOpen()) {
			Cursor c = null;
			synchronized (tileLookupTable) {
				if (changedOnly) {
					c = db.query(
							NODES_TABLE,
							NODE_FILTER,
							PROPERTIES
									+ " not null and " + CHANGED + "=1", null,
							null, null, null);
				} else {
					c = db.query(NODES_TABLE, NODE_FILTER, PROPERTIES
							+ " not null", null, null, null, null);
				}
				pois = new ArrayList<Node>();
				while (c.moveToNext()) {
					Node n = queryNode(c);
					if (n != null) {
						pois.add(n);
					}
				}
				c.close();
			}
		} else {
			pois = new ArrayList<Node>();
		}
		return pois;
	}

	@Override
	public List<Way> getWays() {
		return getWays(false);
	}

	@Override
	public List<Node> getNodes() {
		return getNodes(false);
	}

	/**
	 * Unlike getPOIs this includes nodes without properties, such as plain way vertices.
	 */
	public List<Node> getNodes(boolean onlyChanges) {
		List<Node> nodes;
		if (isOpen()) {

			Cursor c = null;
			synchronized (tileLookupTable) {
				if (onlyChanges) {
					c = db.query(NODES_TABLE, NODE_FILTER, CHANGED + "=1",
							null, null, null, null);
				} else {
					c = db.query(NODES_TABLE, NODE_FILTER, null, null, null,
							null, null);
				}
				nodes = new ArrayList<Node>();
				while (c.moveToNext()) {
					Node n = queryNode(c);
					if (n != null) {
						nodes.add(n);
					}
				}
				c.close();
			}
		} else {
			nodes = new ArrayList<Node>();
		}
		return nodes;
	}

	/**
	 * Each way gets its nodes from fillNodes, but unlike getWayBlocking these ways are not added
	 * to the cache and are kept even when they have no nodes.
	 */
	public List<Way> getWays(boolean changedOnly) {
		List<Way> ways;
		if (isOpen()) {

			Cursor c = null;
			synchronized (tileLookupTable) {
				if (changedOnly) {
					c = db.query(WAYS_TABLE, WAY_FILTER, CHANGED + "=1", null,
							null, null, null);
				} else {
					c = db.query(WAYS_TABLE, WAY_FILTER, null, null, null,
							null, null);
				}
				ways = new ArrayList<Way>();
				while (c.moveToNext()) {
					Way w = queryWay(c);
					if (w != null) {
						fillNodes(w);
						ways.add(w);
					}
				}
				c.close();
			}
		} else {
			ways = new ArrayList<Way>();
		}
		return ways;
	}

	/**
	 * Chooses by state and stored version. New ids are inserted with a tile reference. A newer
	 * server version either overwrites a clean row or is reported as a conflict when the row has
	 * local changes. A MODIFY node updates the row after backing up the original properties.
	 * Anything else, such as an equal or older server version, is dropped.
	 */
	@Override
	public void putNode(long id, Node node) {
		if (isOpen()) {

			// LOCAL nodes and nodes with id 0 go through createNode, which gives id-0 nodes a
			// fresh negative id.
			if (node.getState() == DataState.LOCAL || node.getID() == 0) {
				createNode(node);
			} else {
				ContentValues values = new ContentValues();
				values.put(ID, id);
				values.put(VERSION, node.getVersion());
				values.put(TIMESTAMP, node.getTimeStamp());
				String type = node.getType();
				if (type != null) {
					type = type.replaceAll("=", "___");
				}
				values.put(TYPE, type);
				try {
					values.put(PROPERTIES, node.getPropertiesAsString());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				try {
					values.put(META, node.getMetaAsString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				values.put(NODE_LAT, node.getLat());
				values.put(NODE_LON, node.getLon());
				values.put(CHANGED, node.hasChanges() ? 1 : 0);

				// Read before writing so the stored version and changed flag can be compared; a
				// cached instance may be returned here in place of the row.
				Node oldNode = getNodeBlocking(id);
				if (oldNode == null) {
					// The node must have a tile, since its tile id is needed for the reference
					// row.
					writeNodeToTable(values, NODES_TABLE);
					writeNodeReference(node.getTile().getTileID(), node);
					if (dataChangedListener != null) {
						dataChangedListener.onDataChanged(node);
					}
				} else if (node.getState() == DataState.SERVER
						&& node.getVersion() > oldNode.getVersion()) {
					// For example, stored version 3 with local edits and incoming server version
					// 4: the stored node is recorded as a conflict and the listener gets the
					// incoming one, while the row stays as it was.
					if (oldNode.hasChanges()) {
						Log.i("libMobileEditor",
								"Node "
										+ node.getID() + " has local changes and we got an updated version from server!");
						conflictingObjects.add(oldNode);
						if (conflictListener != null) {
							conflictListener.onDataConflict(node);
						}
					} else {
						Log.i("libMobileEditor",
								"Node " + oldNode.getID()
										+ " has remote changes, overwriting!");
						// Deleting the row and purging the cache makes the recursive call find no
						// stored node, so it takes the insert path with the server data.
						removeNode(node);
						cache.purge(node);
						putNode(node.getID(), node);
					}
				} else if (node.getState() == DataState.MODIFY) {
					// The backup is written from the stored node, so it holds the properties from
					// before this edit.
					if (node.hasChanges()) {
						Log.i("libMobileEditor",
								"Node "
										+ node.getID()
										+ " has changed locally - writing original properties to backup-table!");
						writeOriginalPropertiesToTable(oldNode);
					}
					synchronized (tileLookupTable) {
						db.update(NODES_TABLE, values, ID + "= ?",
								new String[] { node.getID() + "" });
						if (dataChangedListener != null) {
							dataChangedListener.onDataChanged(node);
						}
					}
				} else {
					// Returning here skips the cache update below, so a stale or unchanged node
					// never replaces the cached instance.
					return;
				}
				cache.addNode(node);
			}

		}
	}

	/**
	 * Type and meta are put only when present, and the changed column is not written here. Id 0
	 * means a brand-new node, which gets a fresh negative id and a tile reference, creating the
	 * tile row first if it is missing. Any other id updates the existing row.
	 */
	private void createNode(Node node) {
		ContentValues values = new ContentValues();

		values.put(TIMESTAMP, node.getTimeStamp());
		String type = node.getType();
		if (type != null) {
			type = type.replaceAll("=", "___");
			values.put(TYPE, type);
		}
		// Properties
		try {
			values.put(PROPERTIES, node.getPropertiesAsString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (node.hasMetaInfo()) {
			try {
				values.put(META, node.getMetaAsString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		values.put(NODE_LAT, node.getLat());
		values.put(NODE_LON, node.getLon());

		values.put(VERSION, node.getVersion());

		if (node.getID() == 0) {
			// The id is written back into the node, so callers see the database id after the call.
			int id = getFreeNewNodeID();
			values.put(ID, id);
			db.insert(NODES_TABLE, ID, values);
			node.setID(id);
			// New Node!
			Tile t = node.getTile();
			if (!contains(t)) {
				writeTile(t);
			}
			writeNodeReference(t.getTileID(), node);
		} else {
			// Updates by the node's current id; here the node already has a row and needs no new
			// tile reference.
			db.update(NODES_TABLE, values, ID + "=" + node.getID(), null);
		}

		if (dataChangedListener != null) {
			dataChangedListener.onDataChanged(node);
		}
		cache.addNode(node);
		// The tile's future from the cache must be a TileDataFuture. The id is appended to its
		// node list only when the tile is loaded and does not list the node yet, which keeps the
		// in-memory tile in step without duplicates.
		TileDataFuture tf = (TileDataFuture) cache.getTile(node.getTile());
		if (tf.isDone() && !tf.get().getNodeList().contains(node.getID())) {
			tf.get().getNodeList().add(node.getID());
		}
	}

	/**
	 * Hands out ids for locally created nodes just below the lowest id stored so far, e.g. a
	 * minimum of -3 yields -4. On an empty table the minimum is NULL, which the cursor reads as 0,
	 * so the first new id is -1, as it is while only server nodes (positive ids) are stored.
	 */
	public int getFreeNewNodeID() {
		int id = -1;
		String query = "select min(" + ID + ") from " + NODES_TABLE;
		Cursor c = db.rawQuery(query, null);
		if (c.moveToFirst()) {
			id = (int) Math.min(c.getLong(0), 0) - 1;
		}
		c.close();
		return id;
	}

	/**
	 * Copies the stored properties of a node into the backup table so readOriginalProperties can
	 * later show what changed; the change flags are set once the insert call returns.
	 */
	private void writeOriginalPropertiesToTable(Node old) {
		ContentValues values = new ContentValues();
		values.put(ID, old.getID());

		try {
			values.put(PROPERTIES, old.getPropertiesAsString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		synchronized (tileLookupTable) {
			try {
				db.insert(OLD_NODES_TABLE, ID, values);
				hasChanges = true;
				hasChangesSet = true;
			} catch (Exception ex) {
				// We do not care because we already inserted this node.
			}
		}
	}

	/**
	 * Returns an empty map when the node has no backup row or its stored properties cannot be
	 * parsed, so callers never get null.
	 */
	@Override
	public HashMap<String, String> readOriginalProperties(Node n) {
		Cursor c = db.query(OLD_NODES_TABLE, OLD_NODE_FILTER, ID + "=?",
				new String[] { n.getID() + "" }, null, null, null);
		HashMap<String, String> propsMap = new HashMap<String, String>();
		// Only the first matching row is parsed.
		if (c.moveToFirst()) {
			String props = c.getString(c.getColumnIndex(PROPERTIES));
			try {
				GeoObject.parseProperties(props, propsMap);
			} catch (JSONException ex) {
				Log.w("libMobileEditor", "Could not parse old properties map",
						ex);
			}
		}
		c.close();
		return propsMap;
	}

	/**
	 * Same lookup as the node version, against the ways backup table.
	 */
	@Override
	public HashMap<String, String> readOriginalProperties(Way w) {
		Cursor c = db.query(OLD_WAYS_TABLE, OLD_WAY_FILTER, ID + "=?",
				new String[] { w.getID() + "" }, null, null, null);
		HashMap<String, String> propsMap = new HashMap<String, String>();
		if (c.moveToFirst()) {
			String props = c.getString(c.getColumnIndex(PROPERTIES));
			try {
				GeoObject.parseProperties(props, propsMap);
			} catch (JSONException ex) {
				Log.w("libMobileEditor", "Could not parse old properties map",
						ex);
			}
		}
		c.close();
		return propsMap;
	}

	/**
	 * Write data to the given table
	 * 
	 * @param values
	 *            The given values
	 * @param tableName
	 *            The name of the table to write the data to
	 */
	protected void writeNodeToTable(ContentValues values, String tableName) {
		// Inserts only; an existing row for the same id is not updated here.
		if (isOpen()) {
			synchronized (tileLookupTable) {
				db.insert(tableName, ID, values);
			}
		}
	}

	/**
	 * Works like putNode but also writes way membership. A new way stores its row, any of its
	 * nodes not yet stored, one nodes_to_ways row per node with idx 0, 1, 2 in list order, and its
	 * tile references. A newer server version overwrites or conflicts, a MODIFY way is updated
	 * after backing up its properties, and anything else is dropped.
	 */
	@Override
	public void putWay(long id, Way way) {
		if (isOpen()) {

			ContentValues values = new ContentValues();
			values.put(ID, id);
			values.put(VERSION, way.getVersion());
			values.put(TIMESTAMP, way.getTimeStamp());
			String type = way.getType();
			if (type != null) {
				type = type.replaceAll("=", "___");
			}

			values.put(TYPE, type);
			try {
				values.put(PROPERTIES, way.getPropertiesAsString());
			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			try {
				values.put(META, way.getMetaAsString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			values.put(CHANGED, way.hasChanges() ? 1 : 0);

			// The existing way is looked up by the way's own id, and a cached instance counts as
			// existing.
			Way oldWay = getWayBlocking(way.getID());
			if (oldWay == null) {
				// New Way!
				synchronized (tileLookupTable) {
					db.insert(WAYS_TABLE, ID, values);
					int idx = 0;
					List<Node> nodeList;
					// Copies the node list under the way's lock so it is read in one consistent
					// step.
					synchronized (way) {
						nodeList = new ArrayList<Node>(way.getNodes());
					}
					// A node is stored only if no row for it exists yet; existing nodes keep their
					// data, and the membership row is written either way.
					for (Node n : nodeList) {
						Node oldNode = getNodeBlocking(n.getID());
						if (oldNode == null) {
							putNode(n.getID(), n);
						}
						values = new ContentValues();
						values.put(WAY_ID, way.getID());
						values.put(NODE_ID, n.getID());
						values.put(INDEX, idx++);
						db.insert(NODES_TO_WAYS_TABLE, NODE_ID, values);
					}
					// Tile references come from the way's own tile list.
					writeTileReferencesForWay(way);
				}
				if (dataChangedListener != null) {
					dataChangedListener.onDataChanged(way);
				}
			} else if (way.getState() == DataState.SERVER
					&& way.getVersion() > oldWay.getVersion()) {
				// Here the incoming server way is the one recorded as a conflict; the stored way
				// keeps its local changes.
				if (oldWay.hasChanges()) {
					Log.i("libMobileEditor", "Way " + oldWay.getID()
							+ " has local changes and the version from the provider seems newer!");
					conflictingObjects.add(way);

					if (conflictListener != null) {
						conflictListener.onDataConflict(way);
					}
				} else {
					Log.i("libMobileEditor", "Way " + oldWay.getID()
							+ " has remote changes, overwriting!");
					// Removing the row, its node links and its backup, then purging the cache,
					// sends the recursive call down the new-way path.
					removeWay(way);
					cache.purge(way);
					putWay(way.getID(), way);
				}
			} else {
				if (way.getState() == DataState.MODIFY) {
					synchronized (tileLookupTable) {
						if (way.hasChanges()) {
							Log.i("libMobileEditor", "Way " + way.getID()
									+ " has changed locally - writing original properties to backup-table!");
							writeOriginalPropertiesToTable(oldWay);
						}
						int updated = db.update(WAYS_TABLE, values, ID
								+ "= ?", new String[] { way.getID() + "" });
						// The update counts as a success only when exactly one row changed; the
						// result is only logged.
						boolean res = updated == 1;
						Log.i("libMobileEditor", "Changed data in DB: " + res);
						if (dataChangedListener != null) {
							dataChangedListener.onDataChanged(way);
						}
					}
				} else {
					// Equal or older server versions, and states other than MODIFY, leave the
					// database and cache untouched.
					return;
				}

			}
			// Reached after insert, overwrite, conflict or modify, so the cache then holds the way
			// passed in.
			cache.addWay(way);
		}
	}

	/**
	 * Writes one tile-to-way row per tile of the way inside one transaction; when called from
	 * inside an outer transaction, Android nests it there.
	 */
	protected void writeTileReferencesForWay(Way w) {
		List<Tile> tileList = w.getTiles();

		synchronized (tileLookupTable) {
			db.beginTransaction();

			for (Tile t : tileList) {
				writeWayToTileReference(t.getTileID(), w);
			}

			db.setTransactionSuccessful();
			db.endTransaction();

		}
	}

	/**
	 * Backup for ways, with the same flag handling as the node version.
	 */
	private void writeOriginalPropertiesToTable(Way old) {
		ContentValues values = new ContentValues();
		values.put(ID, old.getID());

		try {
			values.put(PROPERTIES, old.getPropertiesAsString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		synchronized (tileLookupTable) {
			try {
				db.insert(OLD_WAYS_TABLE, ID, values);
				hasChanges = true;
				hasChangesSet = true;
			} catch (Exception ex) {
				// We do not care because we already inserted this way.
			}
		}
	}

	/**
	 * Must be called before any read or write that touches nodes or ways, because queryNode,
	 * putNode and getWayBlocking use the cache without checking it.
	 */
	@Override
	public void setCache(TileCache cache) {
		this.cache = cache;
	}

	/**
	 * Writes the tile row, its nodes and its ways in one transaction and clears the container's
	 * objects. The tile is then reloaded from the database so the returned TileData holds ids.
	 * When the database is closed the argument is returned unchanged.
	 */
	@Override
	public TileData saveTileData(TileData td) {

		if (isOpen()) {

			synchronized (tileLookupTable) {
				db.beginTransaction();

				String tileID = td.getTile().getTileID();
				Log.i("libMobileEditor",
						"Saving Tile Data for tile" + tileID + " Nodes: "
								+ td.getNodeList().size() + " Ways: "
								+ td.getWayList().size());

				Tile t = td.getTile();
				// The tile row is written first so the node and way writes and the later reload
				// find it.
				writeTile(t);
				// Write Nodes!

				List<Node> nodeList = td.getContainer().getNodeList();
				writeNodes(nodeList);
				// Write ways!
				List<Way> wayList = td.getContainer().getWayList();
				writeWays(wayList);

				// Clearing happens inside the transaction, after the objects have been handed to
				// writeNodes and writeWays.
				td.getContainer().clearData();

				db.setTransactionSuccessful();
				db.endTransaction();

				// Reloads the tile from the database, so the caller gets ids rather than the
				// container's objects.
				tileLookupTable.remove(tileID);
				// getData finds the tile row written above, so it loads ids and caches the result;
				// the put below stores the same object again.
				TileData data = getData(td.getTile());
				tileLookupTable.put(tileID, data);

				Log.i("libMobileEditor", "Saving Tile Data for tile" + tileID
						+ "completed");
				return data;
			}
		}
		return td;
	}

	/**
	 * Replaces every node reference of the tile: old rows are deleted before the container's nodes
	 * are written, so a node dropped from the tile loses its reference.
	 */
	protected void writeTileReferences(TileData td, String tileID) {
		synchronized (tileLookupTable) {
			db.beginTransaction();

			db.delete(TILE_TO_NODE_TABLE, TILE_ID + "= ?",
					new String[] { tileID });

			List<Node> nodeList = td.getContainer().getNodeList();

			for (Node n : nodeList) {
				writeNodeReference(tileID, n);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	/**
	 * Inserts one tile-to-node row with no duplicate check of its own.
	 */
	protected void writeNodeReference(String tileID, Node n) {
		ContentValues nodeValues = new ContentValues();
		nodeValues.put(TILE_ID, tileID);
		nodeValues.put(NODE_ID, n.getID());

		db.insert(TILE_TO_NODE_TABLE, TILE_ID, nodeValues);
	}

	/**
	 * Inserts one tile-to-way row with no duplicate check of its own.
	 */
	protected void writeWayToTileReference(String tileID, Way w) {
		ContentValues wayValues = new ContentValues();
		wayValues.put(TILE_ID, tileID);
		wayValues.put(WAY_ID, w.getID());

		db.insert(TILE_TO_WAY_TABLE, TILE_ID, wayValues);
	}

	@Override
	public String getDatabasePath() {
		if (isOpen()) {
			return db.getPath();
		} else {
			return null;
		}
	}

	/**
	 * Wraps all putWay calls in one transaction; the inner transactions those calls open nest
	 * inside it and commit with it.
	 */
	@Override
	public void writeWays(Collection<Way> values) {
		if (isOpen()) {
			Log.i("libMobileEditor", "Writing " + values.size() + " Ways");
			synchronized (tileLookupTable) {
				db.beginTransaction();
				for (Way w : values) {
					putWay(w.getID(), w);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
	}

	/**
	 * Node counterpart of writeWays, with one transaction around all putNode calls.
	 */
	@Override
	public void writeNodes(Collection<Node> values) {
		if (isOpen()) {
			Log.i("libMobileEditor", "Writing " + values.size() + " Nodes");
			synchronized (tileLookupTable) {
				db.beginTransaction();
				for (Node node : values) {
					putNode(node.getID(), node);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
	}

	/**
	 * Inserts the tile row if none matches its x and y, otherwise updates the row with the same
	 * tile id.
	 */
	@Override
	public void writeTile(Tile t) {
		if (isOpen()) {
			ContentValues values = new ContentValues();
			values.put(TILE_ID, t.getTileID());
			values.put(TILE_X, t.getTileX());
			values.put(TILE_Y, t.getTileY());
			values.put(TIMESTAMP, t.getTimeStamp());
			values.put(DUBIOUS, (t.isDubious()) ? 1 : 0);
			values.put(LOCALTIME, t.getLocalTime());
			synchronized (tileLookupTable) {
				// The values were taken from the tile before this check, so the dubious flag that
				// readTile copies from the stored row changes the tile object but not what is
				// written.
				if (!readTile(t, false)) {
					db.insert(TILE_TABLE, TILE_ID, values);
				} else {
					db.update(TILE_TABLE, values, TILE_ID + "= ?",
							new String[] { t.getTileID() });
				}
			}
		}
	}

	/**
	 * Closes both under the lock so no query on another thread is still running on them.
	 */
	@Override
	public void close() {
		if (isOpen()) {
			Log.v("libMobileEditor", "Closing Database!");
			synchronized (tileLookupTable) {
				db.close();
				helper.close();
			}
		}

	}

	/**
	 * Objects that are neither Node nor Way are ignored.
	 */
	@Override
	public void putObject(GeoObject object) {
		if (object instanceof Node) {
			putNode(object.getID(), (Node) object);
		} else if (object instanceof Way) {
			putWay(object.getID(), (Way) object);
		}
	}

	/**
	 * Changed nodes count only when they also have properties, because getPOIs(true) is used;
	 * changed ways are returned with their nodes filled.
	 */
	@Override
	public List<GeoObject> getChanges() {
		List<GeoObject> result = new ArrayList<GeoObject>();

		result.addAll(getPOIs(true));
		result.addAll(getWays(true));

		return result;
	}

	/**
	 * Returns the live list, so callers see later conflicts and any changes they make to it.
	 */
	@Override
	public List<GeoObject> getConflicts() {
		return conflictingObjects;
	}

	/**
	 * Drops the tile from the LRU and deletes its row in one transaction; the tile's node and way
	 * references are deleted only when withRelations is true.
	 */
	protected void remove(Tile t, boolean withRelations) {
		synchronized (tileLookupTable) {
			if (isOpen()) {
				tileLookupTable.remove(t.getTileID());

				db.beginTransaction();

				db.delete(TILE_TABLE, "tile_id = ?",
						new String[] { t.getTileID() });
				if (withRelations) {
					db.delete(TILE_TO_NODE_TABLE, "tile_id = ?",
							new String[] { t.getTileID() });
					db.delete(TILE_TO_WAY_TABLE, "tile_id = ?",
							new String[] { t.getTileID() });
				}

				db.setTransactionSuccessful();
				db.endTransaction();

			}
		}
	}

	/**
	 * Keeps the tile's node and way references.
	 */
	@Override
	public void remove(Tile t) {
		remove(t, false);
	}

	@Override
	public TileData loadTile(Tile t) {
		if (isOpen()) {
			return getData(t);
		}
		return null;
	}

	/**
	 * Answers the same way as contains, including its refresh of the tile's timestamps.
	 */
	@Override
	public boolean hasNewData(Tile t) {
		if (isOpen()) {
			return contains(t);
		}
		return false;
	}

	/**
	 * Returns true whenever the database is open; the reloaded data from saveTileData is not
	 * passed on.
	 */
	@Override
	public boolean putTile(TileData tile) {
		if (isOpen()) {
			saveTileData(tile);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean putNode(Node node) {
		if (isOpen()) {
			putNode(node.getID(), node);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean putWay(Way way) {
		if (isOpen()) {
			putWay(way.getID(), way);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each object is written on its own, with no transaction around the whole list.
	 */
	@Override
	public boolean putObjects(List<GeoObject> objects) {
		if (isOpen()) {

			for (GeoObject o : objects) {
				putObject(o);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The lookup runs right away on the calling thread; the future only wraps the result, which
	 * may be null.
	 */
	@Override
	public Future<Node> getNode(long nodeID) {
		return new NodeFuture(getNodeBlocking(nodeID));
	}

	@Override
	public Future<Way> getWay(long wayID) {
		return new WayFuture(getWayBlocking(wayID));
	}

	@Override
	public String getIDString() {
		return "SQLITE Tile Database";
	}

	/**
	 * Requires that open was called, since it reads the database field without a null check.
	 */
	public boolean isOpen() {
		return db.isOpen();
	}

	/**
	 * The comment argument is not used; every start must be paired with stopTransaction.
	 */
	@Override
	public boolean startTransaction(String comment) {
		if (isOpen()) {
			db.beginTransaction();
			return true;
		}
		return false;
	}

	/**
	 * Always marks the transaction successful, so there is no way to roll back through this pair.
	 */
	@Override
	public boolean stopTransaction() {
		if (isOpen()) {
			db.setTransactionSuccessful();
			db.endTransaction();
			return true;
		}
		return false;
	}

	/**
	 * Deletes the node's row and its backup only; the new-node table name resolves to the nodes
	 * table.
	 */
	@Override
	public boolean removeNode(Node node) {
		synchronized (tileLookupTable) {
			if (isOpen()) {
				db.delete(NEW_NODES_TABLE, "id = ?", new String[] { node.getID()
						+ "" });
				db.delete(OLD_NODES_TABLE, "id=?", new String[] { node.getID()
						+ "" });
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes the way's row, its node links and its backup in three separate statements.
	 */
	@Override
	public boolean removeWay(Way way) {
		synchronized (tileLookupTable) {
			if (isOpen()) {
				db.delete(WAYS_TABLE, "id = ?",
						new String[] { way.getID() + "" });
				db.delete(NODES_TO_WAYS_TABLE, WAY_ID + "= ?",
						new String[] { way.getID() + "" });
				db.delete(OLD_WAYS_TABLE, "id=?",
						new String[] { way.getID() + "" });
				return true;
			}
		}
		return false;
	}

	@Override
	public void setOnDataConflictListener(IDatabaseConflictListener l) {
		conflictListener = l;
	}

	@Override
	public void setOnDataChangedListener(IDatabaseChangedListener l) {
		dataChangedListener = l;
	}

	@Override
	public String getHostName() {
		return null;
	}

	@Override
	public void setHostName(String host) {

	}

	/**
	 * Computes the flag once from the backup tables and then serves the cached value; writing a
	 * backup sets it to true.
	 */
	@Override
	public boolean hasChanges() {
		if (!hasChangesSet) {
			hasChangesSet = true;
			hasChanges = this.hasOldNodes() || this.hasOldWays();
		}
		return hasChanges;
	}

	/**
	 * True as soon as any backup row exists for a way.
	 */
	private boolean hasOldWays() {
		Cursor c = db.query(OLD_WAYS_TABLE, OLD_WAY_FILTER, null, null, null,
				null, null);
		boolean result = c.moveToFirst();
		c.close();
		return result;
	}

	private boolean hasOldNodes() {
		Cursor c = db.query(OLD_NODES_TABLE, OLD_NODE_FILTER, null, null, null,
				null, null);
		boolean result = c.moveToFirst();
		c.close();
		return result;
	}

	/**
	 * Deletes the database file by name through the context given to open, so open must have run
	 * first.
	 */
	@Override
	public void deleteDatabase() {
		boolean deleted = this.context.deleteDatabase("tiles.db");
		Log.i("libMobileEditor", "Deleting DB: " + deleted);

	}

	@Override
	public void setAuthProvider(IAuthProvider authProvider) {
		// not used by this database
	}

	@Override
	public IAuthProvider getAuthProvider() {
		// not used by this database
		return null;
	}

	/**
	 * setHasChanges(false) also clears hasChangesSet, so the next hasChanges call queries the
	 * backup tables again; setHasChanges(true) keeps true until cleared.
	 */
	@Override
	public void setHasChanges(boolean hasChanges) {
		hasChangesSet = hasChanges;
		this.hasChanges = hasChanges;

	}

	@Override
	public boolean isActive() {
		return isOpen();
	}

	@Override
	public void setOnActiveChangedListener(ITileProvider.ProviderActiveListener l) {
		onActiveChangeListener = l;

	}

	/**
	 * True when at least one tile row has a non-zero dubious value; an empty table gives a count
	 * of 0 and so false.
	 */
	@Override
	public boolean hasDubiousTiles() {
		boolean hasDubios = false;
		Cursor c = db.rawQuery(TILE_HAS_DUBIOS, null);
		if (c.moveToFirst()) {
			if (c.getInt(0) > 0) {
				hasDubios = true;
			} else {
				hasDubios = false;
			}
		}
		c.close();
		return hasDubios;
	}

	private static final String TILE_HAS_DUBIOS = "select count(1) from "
			+ TILE_TABLE + " where " + DUBIOUS + "!=0";

	/**
	 * SQLite column names are not case-sensitive, so the upper-case name matches the timestamp
	 * column.
	 */
	private static final String TILE_LAST_CHANGE = "select max(TIMESTAMP) from "
			+ TILE_TABLE;

	/**
	 * Latest stored tile timestamp; on an empty table max yields NULL, which the cursor reads as
	 * 0.
	 */
	@Override
	public long getLastChange() {
		long lastChange = 0;

		Cursor c = db.rawQuery(TILE_LAST_CHANGE, null);
		if (c.moveToFirst()) {
			lastChange = c.getLong(0);
		}
		c.close();

		return lastChange;
	}

	/**
	 * Same lookup as getLastChange, on the localtime column.
	 */
	private static final String TILE_LAST_CHANGE_LOCAL = "select max("
			+ LOCALTIME + ") from " + TILE_TABLE;

	@Override
	public long getLastLocalChangeTimestamp() {
		long lastChange = 0;

		Cursor c = db.rawQuery(TILE_LAST_CHANGE_LOCAL, null);
		if (c.moveToFirst()) {
			lastChange = c.getLong(0);
		}
		c.close();
		return lastChange;
	}

	/**
	 * Clears the LRU and every tile row, while nodes, ways and the tile reference tables stay in
	 * place.
	 */
	@Override
	public void removeAllTiles() {
		tileLookupTable.evictAll();
		db.delete(TILE_TABLE, null, null);
	}

}
