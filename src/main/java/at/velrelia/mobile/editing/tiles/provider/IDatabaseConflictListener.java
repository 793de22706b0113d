package at.velrelia.mobile.editing.tiles.provider;

import at.velrelia.geodata.GeoObject;

/**
 * Implementors of this interface can process tile conflict events
 */
public interface IDatabaseConflictListener
{

    /**
     * onDataConflict should be called after each database fetch of an object that is returned to an
     * application, if the database layer is aware of a possible conflict. Possible conflict means,
     * that this object might have been changed on the master data server in the meantime and might
     * therefore have changed. The time since the last update provided by the master server is used
     * to make that decision.
     * 
     * @param obj
     *            The object returned from the database layer.
     */
    public void onDataConflict (GeoObject obj);

}
