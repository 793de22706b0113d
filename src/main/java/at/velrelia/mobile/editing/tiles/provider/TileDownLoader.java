/*
 * Downloads tiles in the background. downloadTile queues a job, and a daemon dispatcher thread
 * takes jobs in priority order and hands each one to a fixed-size worker pool. Each worker loads
 * its tile through the provider and reports the result to the listener. The queue, the list of
 * running jobs and the running flag are shared by all these threads and guarded by the queue's
 * monitor, which is also the wait/notify signal that wakes the dispatcher. Failed loads are
 * requeued up to a retry limit and then reported as dubious. The constructor starts the threads;
 * stop ends them, and start builds a fresh pool and dispatcher.
 */
package at.velrelia.mobile.editing.tiles.provider;

import android.util.Log;

import at.velrelia.geodata.Tile;
import at.velrelia.mobile.editing.tiles.caching.TileCache;
import at.velrelia.mobile.editing.tiles.model.TileData;
import at.velrelia.mobile.editing.tiles.model.TileDataListener;

import java.util.ArrayList;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class TileDownLoader implements ITileDownloader, Runnable
{
    /**
     * A job starts with zero tries and is requeued while its count differs from this value, so one
     * tile gets up to four load attempts: failures at 0, 1 and 2 tries requeue it, and the failure
     * at 3 reports it as dubious.
     */
    private static final int MAX_TRIES = 3;
    private TileDataListener listener = null;
    private PriorityQueue<TileDownloadJob> tileQueue = new PriorityQueue<TileDownloadJob>(40);
    /**
     * Holds jobs handed to the pool and not yet finished; its size is compared with numWorkers so
     * the dispatcher never submits more jobs than there are workers.
     */
    private ArrayList<TileDownloadJob> currentJobs = new ArrayList<TileDownloadJob>();
    private boolean running = true;
    private Thread executor;
    private ITileProvider provider;
    private int numWorkers;
    private ExecutorService threadPool;
    private boolean tryAgain = true;


    public TileDownLoader (ITileProvider provider, int numDownloadWorkers)
    {
        this.provider = provider;
        numWorkers = numDownloadWorkers;
        startThreads(numDownloadWorkers);
    }


    public void startThreads (int numDownloadWorkers)
    {
        running = true;
        threadPool = Executors.newFixedThreadPool(numDownloadWorkers);
        // Runs as a daemon, so a dispatcher blocked in wait does not keep the process alive.
        executor = new Thread(this);
        executor.setDaemon(true);
        executor.start();
    }


    @Override
    public void setListener (TileDataListener listener)
    {
        this.listener = listener;
    }


    @Override
    public void downloadTile (Tile tile)
    {
        // After stop, new requests are dropped rather than queued.
        if (running)
        {
            synchronized (tileQueue)
            {
                Log.v("libMobileEditor", provider.getIDString() + ": Registering Tile download job for Tile "
                                         + tile.getTileID());
                tileQueue.add(new TileDownloadJob(tile, 1, System.currentTimeMillis()));
                tileQueue.notifyAll();
            }
        }

    }


    @Override
    public void setCache (TileCache cache)
    {
        provider.setCache(cache);
    }


    @Override
    public void run ()
    {
        while (running)
        {
            TileDownloadJob job;
            synchronized (tileQueue)
            {
                // while there are no jobs OR there are our maximum workers running, wait.
                while ((tileQueue.size() == 0 || currentJobs.size() >= numWorkers) && running)
                {
                    try
                    {
                        // Wait for jobs to enter the job queue.
                        tileQueue.wait();
                    }
                    catch (InterruptedException e)
                    {

                    }
                }
                // stop sets running to false and calls notifyAll, which ends the wait loop above;
                // returning here ends the dispatcher thread.
                if (!running)
                    return;
                job = tileQueue.poll();
                if (job != null)
                {
                    // The job is counted as running before it is submitted, so the worker limit is
                    // already in force when the next loop turn checks it.
                    currentJobs.add(job);
                    try
                    {
                        threadPool.execute(new TileDownloadWorker(job));
                    }
                    catch (RejectedExecutionException e)
                    {
                        // obviously, the execution of the job didn't work out. Let's try another
                        // time then..
                        currentJobs.remove(job);
                        tileQueue.add(job);
                    }
                }
            }
        }
    }


    private class TileDownloadWorker implements Runnable
    {
        private TileDownloadJob job;


        public TileDownloadWorker (TileDownloadJob job)
        {
            this.job = job;
        }


        @Override
        public void run ()
        {
            notifyListener(job.getTile());
            TileData data = provider.loadTile(job.getTile());
            synchronized (tileQueue)
            {
                // If stop ran while the tile was loading, the worker leaves without touching the
                // cleared job list or notifying the listener.
                if (!running)
                {
                    return;
                }
                currentJobs.remove(job);
            }
            if (data != null)
            {
                synchronized (tileQueue)
                {
                    // A worker slot is now free, so the dispatcher is woken to submit the next
                    // queued job.
                    tileQueue.notifyAll();
                }
                notifyListener(data);
            }
            else
            {
                Log.w("libMobileEditor", provider.getIDString() + ": Download failed - registering download again "
                                         + job.getTile().getTileID());
                if (job.getTries() != MAX_TRIES && tryAgain)
                {
                    job.increaseTries();
                    synchronized (tileQueue)
                    {
                        tileQueue.add(job);
                        tileQueue.notifyAll();
                    }
                }
                else
                {
                    // give up: report the tile as loaded but dubious
                    TileData failedData = new TileData(job.getTile());
                    failedData.setLoaded(true);
                    // The listener still receives a TileData for the tile, marked loaded and with
                    // its tile flagged dubious, so it can stop waiting for this tile.
                    failedData.getTile().setDubious(true);
                    synchronized (tileQueue)
                    {
                        tileQueue.notifyAll();
                    }
                    notifyListener(failedData);
                }

            }
        }

    }


    @Override
    public void stop ()
    {
        Log.i("libMobileEditor", provider.getIDString() + ": Shutting down");
        // Clearing both collections and setting running to false happen under the lock, so the
        // dispatcher and the workers see the stop together. notifyAll then wakes the dispatcher so
        // it can exit.
        synchronized (tileQueue)
        {
            tileQueue.clear();
            currentJobs.clear();
            threadPool.shutdown();
            running = false;
            tileQueue.notifyAll();
        }
    }


    @Override
    public void start ()
    {
        // Restarts only after stop; calling it while running leaves the existing threads in place.
        if (!running)
        {
            Log.i("libMobileEditor", provider.getIDString() + ": Starting up");
            startThreads(numWorkers);
        }
    }


    @Override
    public boolean allReady ()
    {
        synchronized (tileQueue)
        {
            return tileQueue.isEmpty() && currentJobs.size() == 0;
        }
    }


    @Override
    public int getNumDownloadJobs ()
    {
        synchronized (tileQueue)
        {
            return tileQueue.size() + currentJobs.size();
        }
    }


    @Override
    public ITileProvider getProvider ()
    {
        return provider;
    }


    @Override
    public void cancelDownload (Tile tile)
    {
        synchronized (tileQueue)
        {
            // Jobs are equal when their tiles are equal, so this probe with an arbitrary time
            // stamp matches a queued job for the same tile; jobs already in currentJobs are not
            // removed.
            TileDownloadJob jobToDelete = new TileDownloadJob(tile, 1, System.currentTimeMillis());
            Log.i("libMobileEditor", provider.getIDString() + ": Trying to cancel download of Tile: " + tile.getTileID());
            if (tileQueue.contains(jobToDelete))
            {
                Log.i("libMobileEditor", provider.getIDString() + ": Canceling Download of Tile: " + tile.getTileID());
                tileQueue.remove(jobToDelete);
            }
        }
    }


    private void notifyListener (TileData data)
    {
        Log.i("libMobileEditor", provider.getIDString() + ": Current number of open Jobs: " + getNumDownloadJobs());
        // Results are suppressed once stop has cleared running.
        if (listener != null && running)
            listener.onTileReady(data);
    }


    private void notifyListener (Tile tile)
    {
        if (listener != null && running)
            listener.onTileLoadingStarted(tile);
    }


    @Override
    public void setTryAgain (boolean b)
    {
        this.tryAgain = b;
    }


    @Override
    public boolean isTryAgain ()
    {
        return tryAgain;
    }


    @Override
    public boolean hasJobFor (Tile tile)
    {
        synchronized (tileQueue)
        {
            // Counts a tile as having a job whether it is still queued or already running, unlike
            // isDownloading, which checks only running jobs.
            for (TileDownloadJob job : tileQueue)
            {
                if (job.getTile().equals(tile))
                    return true;
            }
            for (TileDownloadJob job : currentJobs)
            {
                if (job.getTile().equals(tile))
                    return true;
            }
            return false;
        }

    }


    @Override
    public boolean isDownloading (Tile tile)
    {
        synchronized (tileQueue)
        {
            for (TileDownloadJob job : currentJobs)
            {
                if (job.getTile().equals(tile))
                    return true;
            }
            return false;
        }
    }


    @Override
    public void cancelAll ()
    {
        synchronized (tileQueue)
        {
            tileQueue.clear();
            for (TileDownloadJob job : currentJobs)
            {
                cancelDownload(job.getTile());
            }
        }

    }

}
