/*
 * Keeps one process-wide cache of traffic messages keyed by id, which updateData replaces
 * wholesale after first counting new, newer and dropped entries so that callers can ask
 * hasChanges. getNearest picks the cached message whose point lies inside the metrics polygon and
 * is closest to metrics.to, and setLatestInfo stores a chosen message and reports whether its id
 * or text differs from the previous one. A single listener is told of each replacement and each
 * latest-message assignment. Cache methods are synchronized on the instance; the counter,
 * latest-message and polygon accessors are not.
 */
package at.velrelia.fcd_android_client;

import android.text.format.DateUtils;

import at.velrelia.fcd.model.TrafficInfo;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class TrafficDataInfo {

	private FCDService.PointMetrics metrics;
	
	private TrafficInfo latestInfo;


	public static final double MIN_DISTANCE=0.0005d;
	protected static TrafficDataInfo instance = new TrafficDataInfo();
	
	private Polygon polygon;
	
	/**
	 * Counts from the most recent updateData call only.
	 */
	private int added, updated, deleted;
	
	
	TrafficDataListener listener;
	
	
	protected HashMap<Long, TrafficInfo> trafficData = new HashMap<Long, TrafficInfo>();

	protected TrafficDataInfo() {
		
	}

	public static TrafficDataInfo getInstance() {
		return instance;
	}
	
	
	public synchronized Map<Long, TrafficInfo> getTrafficData() {
		return Collections.unmodifiableMap(trafficData);
	}
	
	/**
	 * Example: cache {1 updated at 5, 2}, input {1 updated at 7, 3} gives added 1 (id 3), updated
	 * 1 (id 1) and deleted 1 (id 2).
	 */
	public synchronized void updateData(Map<Long, TrafficInfo> newData) {
		int cnt = 0;
		int upd = 0;
		if (newData != null) {
			for (Long id : newData.keySet()) {
				TrafficInfo info = newData.get(id);
				if (!trafficData.containsKey(id)) {
					cnt++;
				}
				else {
					TrafficInfo oldInfo = trafficData.get(id);
					if (info.getUpdated() > oldInfo.getUpdated()) {
						upd++;
					}
				}
			}
		}
		HashSet<Long> idsToRemove = new HashSet<Long>();
		for (Long id : trafficData.keySet()) {
			TrafficInfo info = trafficData.get(id);
			
			// An entry older than 30 minutes is counted as deleted even when newData still holds
			// it; the set keeps an id that is both stale and absent from being counted twice.
			if (info.getUpdated() < (System.currentTimeMillis()-DateUtils.MINUTE_IN_MILLIS*30)) {
				idsToRemove.add(id);
			}
			
			if (newData != null) { 
				if (!newData.containsKey(id)) {
					// add to remove list
					idsToRemove.add(id);
				}
			}

		}

		int del = idsToRemove.size();
		added = cnt;
		updated = upd;
		deleted = del;
		
		
		// Replacing rather than merging means the cache afterwards equals newData exactly, stale
		// entries included.
		trafficData.clear();
		if (newData != null) {
			trafficData.putAll(newData);
		}
		if (listener != null) {
			// The listener receives a read-only view of the live map, called while this lock is
			// held.
			listener.onDataChanged(getTrafficData());
		}
	}
	
	public synchronized void setListener(TrafficDataListener listener) {
		this.listener = listener;
	}
	
	public synchronized int getCount() {
		return trafficData.size();
	}
	
	public int getAdded() {
		return added;
	}
	
	public int getUpdated() {
		return updated;
	}
	
	public int getDeleted() {
		return deleted;
	}
	
	public boolean hasChanges() {
		return ((added + updated + deleted) != 0);
	}
	
	public TrafficInfo getLatestInfo() {
	    return latestInfo;
	}

	/**
	 * Returns true when there was no previous message, the new one is null, or the id or message
	 * text differs; the listener is notified in every case.
	 */
	public boolean setLatestInfo(TrafficInfo latest) {
	    boolean changed = true;
	    if (this.latestInfo != null) {
	        if (latest != null) {
	            if (this.latestInfo.getId() == latest.getId() && this.latestInfo.getMessage().equals(latest.getMessage())) {
	                changed = false;
	            }
	        }
	    }
	    this.latestInfo = latest;
	    if (this.listener != null) {
	        this.listener.onNearestChanged(this.latestInfo);
	    }
	    return changed;
	}
	
	/**
	 * Also records metrics so getMetrics returns the last query. Distance is planar in coordinate
	 * units, with x as longitude and y as latitude; returns null when no cached point lies inside
	 * metrics.poly.
	 */
	public synchronized TrafficInfo getNearest(FCDService.PointMetrics metrics) {
	    this.metrics = metrics;
	    double minDistance = Double.MAX_VALUE;
	    Coordinate coord = new Coordinate(metrics.to.getLon(), metrics.to.getLat());
	    Point position = new GeometryFactory().createPoint(coord);
	    TrafficInfo nearest = null;
	    for (TrafficInfo info : trafficData.values()) {
	        Point pt = info.getPoint();
	        if (pt.within(metrics.poly)) {
	            double distance = pt.distance(position);
	            if (distance < minDistance) {
	                minDistance = distance;
	                nearest = info;
                }
            }
        }
	    return nearest;
	}

	/**
	 * Leaves the counters and the latest message as they are and does not notify the listener.
	 */
	public synchronized void clear() {
		trafficData.clear();
	}

    /**
     * getNearest uses metrics.poly, not this stored polygon.
     */
    public void setArcPolygon(Polygon poly) {
        this.polygon = poly;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public FCDService.PointMetrics getMetrics() {
        return metrics;
    }
	
	public static interface TrafficDataListener {
		public void onDataChanged(Map<Long, TrafficInfo> newData);
		public void onNearestChanged(TrafficInfo info);
	}
}
