package at.velrelia.mobile.editing.tiles.provider;

import at.velrelia.geodata.GeoObject;

/**
 * Implementors of this interface can process data changed events from a tile database
 */
public interface IDatabaseChangedListener
{

    /**
     * onDataChanged is called when a database wants to notify listeners of a data change
     * 
     * @param data
     */
    public void onDataChanged (GeoObject data);

}
