/*
 * Common state for all collectors: the owning service, an update interval in milliseconds, and a
 * collecting flag that subclasses set in startCollecting and stopCollecting.
 */
package at.velrelia.mobile.collector.collectors;

import at.velrelia.mobile.collector.CollectorService;

public abstract class Collector {
	protected CollectorService collectorService;

	protected int updateInterval;
	protected boolean isCollecting;
	
	public Collector(CollectorService collectorService, int updateIntervalInMillis) {
		super();
		this.collectorService = collectorService;
		this.updateInterval = updateIntervalInMillis;
		this.isCollecting = false;
	}
	
	
	public boolean isCollecting(){
		return isCollecting;
	}

	public abstract void startCollecting();
	
	public abstract void stopCollecting();
	
	public void setUpdateInterval(int updateIntervalInMillis){
		this.updateInterval = updateIntervalInMillis;
		
		// A running collector is restarted so the new interval takes effect; a stopped one keeps
		// the value for its next start.
		if (isCollecting()){
			stopCollecting();
			startCollecting();
		}
	}
}
