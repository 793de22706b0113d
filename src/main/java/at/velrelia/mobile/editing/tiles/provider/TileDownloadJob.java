/*
 * Represents one requested tile download with a priority, a time stamp and a count of failed
 * attempts, and defines the order in which the download queue hands jobs out.
 */
package at.velrelia.mobile.editing.tiles.provider;

import at.velrelia.geodata.Tile;

public class TileDownloadJob implements Comparable<TileDownloadJob>
{

    private Tile tile;
    private int priority;
    private int tries = 0;
    private long timeStamp;


    public TileDownloadJob (Tile tile, int priority, long timeStamp)
    {
        this.tile = tile;
        this.priority = priority;
        this.timeStamp = timeStamp;
    }


    public Tile getTile ()
    {
        return tile;
    }


    public int getPriority ()
    {
        return priority;
    }


    public void increasePriority ()
    {
        priority++;
    }


    /**
     * Two jobs are equal when their tiles are equal, regardless of priority, tries or time stamp,
     * so a fresh job can stand for a queued one when searching or removing.
     */
    @Override
    public boolean equals (Object o)
    {
        if (o instanceof TileDownloadJob)
        {
            TileDownloadJob other = (TileDownloadJob) o;
            return getTile().equals(other.getTile());
        }
        return false;
    }


    @Override
    public int hashCode ()
    {
        return tile.hashCode() ^ this.getClass().hashCode();
    }


    @Override
    public String toString ()
    {
        StringBuffer buff = new StringBuffer();
        buff.append("TileDownloadJob");
        buff.append(this.tile.getTileID() + ":" + priority);
        return buff.toString();
    }


    @Override
    public int compareTo (TileDownloadJob another)
    {
        // initially simply compare by priority
        int comp = this.priority - another.priority;
        // The queue polls the smallest job first, so a lower priority value wins. With equal
        // priorities, a job stamped 2000 compared against one stamped 1000 gives -1000, so the
        // 2000 job is taken first.
        if (comp == 0)
        {
            // then compare by time stamp, newer jobs come first
            // for tiles with the same priority
            comp = (int) (another.timeStamp - this.timeStamp);
        }
        return comp;
    }


    public int getTries ()
    {
        return tries;
    }


    public int increaseTries ()
    {
        return ++tries;
    }
}
