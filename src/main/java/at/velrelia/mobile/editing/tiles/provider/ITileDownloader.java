package at.velrelia.mobile.editing.tiles.provider;

import at.velrelia.geodata.Tile;
import at.velrelia.mobile.editing.tiles.caching.TileCache;
import at.velrelia.mobile.editing.tiles.model.TileDataListener;

/**
 * This is an interface for an asynchronous download queue. All methods should be thread safe
 */
public interface ITileDownloader
{

    /**
     * setListener sets a listener to receive notifications about new tile data
     * 
     * @param listener
     */
    public abstract void setListener (TileDataListener listener);


    /**
     * downloadTile puts the Tile into the download facility queue. The tile will be downloaded
     * ASAP.
     * 
     * @param tile
     */
    public abstract void downloadTile (Tile tile);


    /**
     * setCache sets a cache to fetch tiles from
     * 
     * @param cache
     */
    public abstract void setCache (TileCache cache);


    /**
     * stop instructs the download queue to stop processing all jobs
     */
    public abstract void stop ();


    /**
     * start tries to instruct the download to all it's worker threads, provided that the download
     * queue has been previously stopped
     */
    public abstract void start ();


    /**
     * allReady ist true, if there are no more downloads pending or downloading
     * 
     * @return whether there are no downloads pending or running
     */
    public abstract boolean allReady ();


    /**
     * hasJobFor returns whether there is a job for a tile or not
     * 
     * @param tile
     * @return true if there is a job for a tile
     */
    public abstract boolean hasJobFor (Tile tile);


    /**
     * getNumDownloadJobs
     * 
     * @return the number of currently running or pending download jobs
     */
    public abstract int getNumDownloadJobs ();


    /**
     * cancelDownload
     * 
     * @param tile
     *            it tries to cancel the download of the parameter if it is running.
     */
    public abstract void cancelDownload (Tile tile);


    /**
     * setTryAgain sets if the tile should try again to download a tile
     * 
     * @param b
     */
    public abstract void setTryAgain (boolean b);


    /**
     * isTryAgain get if the class is trying to downloading again
     * 
     * @return whether failed downloads are retried
     */
    public abstract boolean isTryAgain ();


    /**
     * isDownloading returns whether the tile is currently being downloaded
     * 
     * @param tile
     * @return true if a download of the tile is running
     */
    public abstract boolean isDownloading (Tile tile);


    /**
     * getProvider returns the download target provider
     * 
     * @return provider
     */
    public abstract ITileProvider getProvider ();


    /**
     * stops all downloads and clears the download queue
     */
    public abstract void cancelAll ();

}
