package at.velrelia.mobile.editing.tiles.provider;

import at.velrelia.geodata.GeoObject;
import at.velrelia.geodata.Node;
import at.velrelia.geodata.Tile;
import at.velrelia.geodata.Way;
import at.velrelia.mobile.editing.tiles.caching.TileCache;
import at.velrelia.mobile.editing.tiles.model.TileData;

import java.util.List;
import java.util.concurrent.Future;

/**
 * This interface provides methods to read data from the internet and write changes to a data
 * source.
 */
public interface ITileProvider
{
    /**
     * Listener interface to notify onActiveChange state
     */
    public interface ProviderActiveListener
    {
        /**
         * Receives the provider's new availability. AbstractTileProvider calls this through
         * notifyOnActiveChange, which skips the call when no listener is set.
         */
        public void onActiveChanged (boolean active);
    }


    /**
     * setOnActiveChangedListener sets the listener that is called on state change of the provider
     */
    public void setOnActiveChangedListener (ProviderActiveListener listener);


    /**
     * putTile saves the content of a tile to the database
     * 
     * @param tileData
     * @return True, if save operation was successful, else it returns False.
     */
    public boolean putTile (TileData tileData);


    /**
     * isActive returns whether this provider is available
     */
    public boolean isActive ();


    /**
     * getIDString returns a String to identify the provider.
     * 
     * @return A String identifying this provider.
     */
    public String getIDString ();


    /**
     * loadTile loads a tile from the provider
     * 
     * @param t
     *            the tile to load
     * @return either the loaded tile or null if this could not be performed
     */
    public TileData loadTile (Tile t);


    /**
     * setCache sets a cache to be used to buffer recently downloaded tiles
     * 
     * @param cache
     */
    public void setCache (TileCache cache);


    /**
     * hasNewData determines whether there is data on this provider for the tile including its last
     * modification time
     * 
     * @param t
     * @return True, if the given tile has newe data, else False.
     */
    public boolean hasNewData (Tile t);


    /**
     * getNode reads a single node from the provider
     * 
     * @param refID
     *            the ID of the node to read
     * @return Future-Object of node or null
     */
    public Future<Node> getNode (long refID);


    /**
     * getWay reads a way from the provider
     * 
     * @param refID
     *            the ID of the way to read
     * @return Future-Object of way or null
     */
    public Future<Way> getWay (long refID);


    /**
     * putNode places a node into the provider
     * 
     * @param node
     * @return True, if save operation was successful, else it returns False.
     */

    public boolean putNode (Node node);


    /**
     * removeNode deletes a node
     * 
     * @param node
     * @return True, if removal operation was successful, else it returns False.
     */
    public boolean removeNode (Node node);


    /**
     * putWay places a way into the provider. It should place all it's contained nodes into the
     * provider as well.
     * 
     * @param way
     * @return True, if save operation was successful, else it returns False.
     */
    public boolean putWay (Way way);


    /**
     * removeWay removes a way. It should remove all nodes that are not part of another way and are
     * also not POI-Nodes.
     * 
     * @param way
     * @return True, if removal operation was successful, else it returns False.
     */
    public boolean removeWay (Way way);


    /**
     * startTransaction initiates a new Transaction
     * 
     * @param comment
     * @return True, if operation was successful, else it returns False.
     */
    public boolean startTransaction (String comment);


    /**
     * stopTransaction closes an existing transaction
     * 
     */
    public boolean stopTransaction ();


    /**
     * putObjects places multiple objects into the provider in a single transaction
     * 
     * @param objects
     * @return True, if save operation was successful, else it returns False.
     */
    public boolean putObjects (List<GeoObject> objects);


    /**
     * gets the hostname of the target platform for this provider
     * 
     * @return
     */
    public String getHostName ();


    /**
     * set the hostname of the target platform for this provider
     * 
     * @param tileProviderHost
     */
    public void setHostName (String tileProviderHost);


    /**
     * setAuthProvider sets the IAuthProvider that will provide credentials for this provider on a
     * remote system
     * 
     * @param auth
     */
    public abstract void setAuthProvider (IAuthProvider auth);


    /**
     * getAuthProvider returns the AuthProvider associated with this provider
     * 
     * @return the associated IAuthProvider
     */
    public abstract IAuthProvider getAuthProvider ();

}
