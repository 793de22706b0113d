/*
 * Gives tile providers default behaviour so subclasses override only what they support. Every
 * write, removal and transaction call returns false, getNode and getWay return null, and isActive
 * returns true. The host name, cache and active-state listener are kept in protected fields that
 * subclasses read directly. Because the class is abstract, getIDString, loadTile and hasNewData
 * are left to subclasses. Subclasses report availability changes by calling notifyOnActiveChange,
 * which forwards to whichever listener setOnActiveChangedListener stored last.
 */
package at.velrelia.mobile.editing.tiles.provider;

import at.velrelia.geodata.GeoObject;
import at.velrelia.geodata.Node;
import at.velrelia.geodata.Way;
import at.velrelia.mobile.editing.tiles.caching.TileCache;
import at.velrelia.mobile.editing.tiles.model.TileData;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Superclass for all tile providers
 */
public abstract class AbstractTileProvider implements ITileProvider
{
    protected String hostName;
    protected TileCache cache;
    protected ProviderActiveListener listener;


    @Override
    public boolean putTile (TileData data)
    {
        return false;
    }


    @Override
    public void setCache (TileCache cache)
    {
        this.cache = cache;
    }


    @Override
    public Future<Node> getNode (long refID)
    {
        return null;
    }


    @Override
    public Future<Way> getWay (long refID)
    {
        return null;
    }


    @Override
    public boolean putNode (Node node)
    {
        return false;
    }


    @Override
    public boolean removeNode (Node node)
    {
        return false;
    }


    @Override
    public boolean putWay (Way way)
    {
        return false;
    }


    @Override
    public boolean removeWay (Way way)
    {
        return false;
    }


    @Override
    public boolean startTransaction (String comment)
    {
        return false;
    }


    @Override
    public boolean stopTransaction ()
    {
        return false;
    }


    @Override
    public boolean putObjects (List<GeoObject> objects)
    {
        return false;
    }


    @Override
    public String getHostName ()
    {
        return hostName;
    }


    @Override
    public void setHostName (String tileProviderHost)
    {
        this.hostName = tileProviderHost;
    }


    /**
     * Discards the given provider, so getAuthProvider keeps returning null unless a subclass
     * overrides both methods.
     */
    @Override
    public void setAuthProvider (IAuthProvider auth)
    {
    }


    @Override
    public IAuthProvider getAuthProvider ()
    {
        return null;
    }


    @Override
    public boolean isActive ()
    {
        return true;
    }


    @Override
    public void setOnActiveChangedListener (ProviderActiveListener listener)
    {
        this.listener = listener;
    }


    /**
     * Does nothing when no listener has been set, so subclasses may call it at any time.
     */
    protected void notifyOnActiveChange (boolean active)
    {
        if (listener != null)
        {
            listener.onActiveChanged(active);
        }
    }


}
