/*
 * Keeps tile data, nodes and ways in in-process hash maps so callers of the tile database
 * interface can work without any storage. Callers share the one instance returned by getInstance.
 * getData creates a TileData the first time a tile ID is requested and returns that same object
 * afterwards, and contains only reports whether that has happened. Nodes and ways are stored by ID
 * through putNode and putWay or the bulk writeNodes and writeWays. They are read back by ID, and
 * ways can also be read as a list.
 */
package at.velrelia.mobile.editing.tiles.provider.memory;

import android.content.Context;

import at.velrelia.geodata.GeoObject;
import at.velrelia.geodata.Node;
import at.velrelia.geodata.Tile;
import at.velrelia.geodata.Way;
import at.velrelia.mobile.editing.tiles.caching.TileCache;
import at.velrelia.mobile.editing.tiles.model.TileData;
import at.velrelia.mobile.editing.tiles.provider.IAuthProvider;
import at.velrelia.mobile.editing.tiles.provider.IDatabaseChangedListener;
import at.velrelia.mobile.editing.tiles.provider.IDatabaseConflictListener;
import at.velrelia.mobile.editing.tiles.provider.ITileDatabase;
import at.velrelia.mobile.editing.tiles.provider.ITileProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class MemoryTileDatabase implements ITileDatabase {
	/**
	 * Created when the class loads; getInstance returns this object, so its callers all see the
	 * same maps.
	 */
	private static MemoryTileDatabase instance = new MemoryTileDatabase();

	/**
	 * Keyed by Tile.getTileID(). Entries are added only by getData and no method in this class
	 * removes them, so the map holds one entry per distinct tile ID ever requested.
	 */
	private HashMap<String, TileData> tileLookupTable = new HashMap<String, TileData>();
	private Context context;
	private TileCache cache;

	/**
	 * Keyed by the ID the caller supplies; a put with an ID already present replaces the earlier
	 * object.
	 */
	private Map<Long, Node> nodeMap = new HashMap<Long, Node>();
	private Map<Long, Way> wayMap = new HashMap<Long, Way>();

	@Override
	public void open(Context context) {
		this.context = context;

	}

	@Override
	public void close() {
		
	}

	@Override
	public TileData getData(Tile tile) {
		TileData data = null;
		String tileID = tile.getTileID();
		// A miss creates and registers a new TileData, so getData never returns null for a tile,
		// and contains answers true for that ID from then on. Example: the first call for ID "a"
		// stores a fresh TileData, and a second call returns that same object.
		if (tileLookupTable.containsKey(tileID)) {
			data = tileLookupTable.get(tileID);
		} else {
			data = new TileData(tile);
			tileLookupTable.put(tileID, data);
		}
		return data;
	}

	@Override
	public boolean contains(Tile tile) {
		String tileID = tile.getTileID();
		// True only after getData has run for a tile with the same ID; writeTile and putTile add
		// nothing to this map.
		return tileLookupTable.containsKey(tileID);
	}

	@Override
	public void writeTile(Tile tile) {
	}

	@Override
	public Node getNodeBlocking(long nodeID) {
		// Plain map lookup that returns at once, with null when no node has that ID.
		return nodeMap.get(nodeID);
	}

	@Override
	public Way getWayBlocking(long wayID) {
		return wayMap.get(wayID);
	}

	@Override
	public List<Way> getWays() {
		// Returns a new list, so callers can change it without touching the map; the order follows
		// HashMap iteration.
		return new ArrayList<Way>(wayMap.values());
	}

	@Override
	public void putWay(long id, Way way) {
		wayMap.put(id, way);
	}

	@Override
	public void putNode(long id, Node node) {
		nodeMap.put(id, node);
	}

	@Override
	public void setCache(TileCache tileCache) {
		this.cache = tileCache;

	}

	@Override
	public void writeWays(Collection<Way> values) {
		// Each way's own getID() becomes the key, so a way whose ID is already present replaces
		// the stored one.
		for (Way way : values) {
			putWay(way.getID(), way);
		}
	}

	@Override
	public void writeNodes(Collection<Node> values) {
		// Same keying rule as writeWays, using each node's getID().
		for (Node node : values) {
			putNode(node.getID(), node);
		}
	}

	@Override
	public List<Node> getPOIs() {
		return null;
	}

	@Override
	public String getDatabasePath() {
		return null;
	}

	@Override
	public List<GeoObject> getChanges() {
		return null;
	}

	public static MemoryTileDatabase getInstance() {
		return instance;
	}

	@Override
	public void putObject(GeoObject obj) {

	}

	@Override
	public void remove(Tile tile) {
	}

	@Override
	public TileData loadTile(Tile tile) {
		return null;
	}

	@Override
	public boolean hasNewData(Tile tile) {
		return false;
	}

	@Override
	public boolean putTile(TileData tile) {
		return false;
	}

	@Override
	public boolean putNode(Node node) {
		return false;
	}

	@Override
	public boolean putWay(Way way) {
		return false;
	}

	@Override
	public boolean putObjects(List<GeoObject> objects) {
		return false;
	}

	@Override
	public Future<Node> getNode(long nodeID) {
		return null;
	}

	@Override
	public Future<Way> getWay(long wayID) {
		return null;
	}

	@Override
	public String getIDString() {
		return "MemoryTileDatabase";
	}

	@Override
	public boolean startTransaction(String name) {
		return false;
	}

	@Override
	public boolean stopTransaction() {
		return false;
	}

	@Override
	public List<GeoObject> getConflicts() {
		return null;
	}

	@Override
	public boolean removeNode(Node node) {
		return false;
	}

	@Override
	public boolean removeWay(Way way) {
		return false;
	}

	@Override
	public void setOnDataConflictListener(IDatabaseConflictListener listener) {
	}

	@Override
	public void setOnDataChangedListener(IDatabaseChangedListener listener) {
	}

	@Override
	public HashMap<String, String> readOriginalProperties(Node node) {
		return null;
	}

	@Override
	public HashMap<String, String> readOriginalProperties(Way way) {
		return null;
	}

	@Override
	public String getHostName() {
		return null;
	}

	@Override
	public void setHostName(String tileProviderHost) {

	}

	@Override
	public boolean hasChanges() {
		return false;
	}

	@Override
	public void deleteDatabase() {

	}

	@Override
	public void setAuthProvider(IAuthProvider auth) {

	}

	@Override
	public IAuthProvider getAuthProvider() {
		return null;
	}

	@Override
	public void setHasChanges(boolean newChangesAvailable) {
		
	}

	@Override
	public boolean isActive() {
		// Always reports active, and setOnActiveChangedListener keeps no listener, so no
		// active-state change is ever signalled.
		return true;
	}

	@Override
	public void setOnActiveChangedListener(ITileProvider.ProviderActiveListener activeListener) {
		
	}

	@Override
	public List<Node> getNodes() {
		return null;
	}

	@Override
	public boolean hasDubiousTiles() {
		return false;
	}

	@Override
	public long getLastChange() {
		return 0;
	}

	@Override
	public TileData saveTileData(TileData tileData) {
		// Hands back the argument without storing it, so a later getData for that tile does not
		// return this object.
		return tileData;
	}

	@Override
	public long getLastLocalChangeTimestamp() {
		return 0;	
	}

	@Override
	public void removeAllTiles() {
		
	}
}
