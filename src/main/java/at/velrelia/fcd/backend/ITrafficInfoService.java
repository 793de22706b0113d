package at.velrelia.fcd.backend;

import at.velrelia.fcd.model.TrafficInfo;

import java.io.IOException;
import java.util.List;

public interface ITrafficInfoService {
	
	/**
	 * Loads traffic info since lastSyncTimestamp. I/O failures propagate as IOException.
	 */
	List<TrafficInfo> loadTrafficData(long lastSyncTimestamp) throws IOException; 
	
	

}
