package at.velrelia.mobile.editing.tiles.provider;

import android.content.Context;

import at.velrelia.geodata.GeoObject;
import at.velrelia.geodata.Node;
import at.velrelia.geodata.Tile;
import at.velrelia.geodata.Way;
import at.velrelia.mobile.editing.tiles.caching.TileCache;
import at.velrelia.mobile.editing.tiles.model.TileData;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * This is the interface for an offline data storage, as this project is designed to work offline.
 */
public interface ITileDatabase extends ITileProvider
{

    /**
     * open opens the database. If the database has not been created previously it is created.
     * 
     * @param context
     */
    public void open (Context context);


    /**
     * close closes the database
     */
    public void close ();


    /**
     * getDatabasePath returns the absolute path of the database
     * 
     * @return absolute path of the database
     */
    public String getDatabasePath ();


    /**
     * deleteDatabase deletes the database
     */
    public void deleteDatabase ();


    /**
     * putObject places an object into the database corresponding to it's type and update flag. If
     * the object is dubious the original data will be saved.
     * 
     * @param object
     */
    public void putObject (GeoObject object);


    /**
     * putNode places a node into the database, updating existing entries and setting the update
     * flag according to the node's state. It also saves the original tags if the node is dubious
     * 
     * @param tileID
     * @param node
     */
    public void putNode (long tileID, Node node);


    /**
     * putWay places a way into the database, updating existing entries. It also saves the original
     * tags if the way is dubious
     * 
     * @param tileID
     * @param way
     */
    public void putWay (long tileID, Way way);


    /**
     * readOriginalProperties reads the original tags of a node that has been changed before
     * 
     * @param node
     * @return A Dictionary with the stored tags.
     */
    public HashMap<String, String> readOriginalProperties (Node node);


    /**
     * readOriginalProperties reads the original tags of a way that has been changed before
     * 
     * @param way
     * @return A Dictionary with the stored tags.
     */
    public HashMap<String, String> readOriginalProperties (Way way);


    /**
     * saveTileData saves a complete tile and all ots objects into the database.
     * 
     * @param tile
     * @return The incoming tile, after writing to the database.
     */
    public abstract TileData saveTileData (TileData tile);


    /**
     * writeTile writes a tile to the database
     * 
     * @param tile
     */
    public void writeTile (Tile tile);


    /**
     * writeNodes writes multiple objects in a single transaction
     * 
     * @param nodes
     */

    public abstract void writeNodes (Collection<Node> nodes);


    /**
     * writeWays writes multiple objects in a single transaction
     * 
     * @param ways
     */
    public abstract void writeWays (Collection<Way> ways);


    /**
     * getNodes reads all nodes from the database
     * 
     * @return The nodes from the database.
     */
    public List<Node> getNodes ();


    /**
     * getNodeBlocking reads a single node from the database
     * 
     * @param id
     *            The node's ID.
     * @return The node, if it could be loaded locally.
     */
    public Node getNodeBlocking (long id);


    /**
     * getWayBlocking reads a way from the database
     * 
     * @param id
     *            The way's ID.
     * @return The way.
     */
    public Way getWayBlocking (long id);


    /**
     * getWays reads all ways from the database
     * 
     * @return The lis of Ways from the DB
     */
    public List<Way> getWays ();


    /**
     * setOnDataChangedListener sets the listener to notify about data changes. This should only be
     * necessary on slave database connections.
     * 
     * @param listener
     */
    public void setOnDataChangedListener (IDatabaseChangedListener listener);


    /**
     * setOnDataConflictListener sets the listener to notify about data conflicts.
     * 
     * @param listener
     */
    public void setOnDataConflictListener (IDatabaseConflictListener listener);


    /**
     * removeAllTiles removes all tiles and their contents from the database
     */
    public void removeAllTiles ();


    /**
     * getData reads a tile from the database
     * 
     * @param tile
     * @return
     */
    public TileData getData (Tile tile);


    /**
     * hasChanges returns true if there are changes locally that have to be submitted to the master
     * db.
     * 
     * @return
     */
    public boolean hasChanges ();


    /**
     * getChanges fetches all changes from the local data db
     * 
     * @return All changed elements
     */
    public List<GeoObject> getChanges ();


    /**
     * getConflicts fetches all potential conflicts from the local data db
     * 
     * @return All potential conflicts as list
     */
    public List<GeoObject> getConflicts ();


    /**
     * hasDubiousTiles returns true, if the database contains Tiles that need to be updated
     * 
     * @return
     */
    public boolean hasDubiousTiles ();


    /**
     * remove removes the Tile and contained objects from the database
     * 
     * @param tile
     */
    public void remove (Tile tile);


    /**
     * contains determines whether the database contains the tile or not
     * 
     * @param tile
     * @return whether the database contains the tile or not
     */
    public boolean contains (Tile tile);


    /**
     * Sets the flag that hasChanges reports. True marks the database as holding local edits that
     * still have to be submitted to the master database, and false clears that mark.
     */
    public void setHasChanges (boolean b);


    /**
     * Redeclared from ITileProvider with the same signature, so a database receives the shared
     * tile cache the same way other providers do.
     */
    @Override
    public void setCache (TileCache cache);


    /**
     * getPOIs returns the objects that have been annotated with a TYPE tag by the user.
     * 
     * @return
     */
    public List<Node> getPOIs ();


    /**
     * Gets the most recent timestamp of tile from server
     * 
     * @return timestamp of youngest tile fetched from server
     */
    public long getLastChange ();


    /**
     * Gets the most recent timestamp of changed tile local status
     * 
     * @return timestamp of youngest tile changes saved locally
     */
    public long getLastLocalChangeTimestamp ();

}
