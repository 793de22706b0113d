package at.velrelia.fcd.backend;

import at.velrelia.fcd.model.TrafficInfo;

import java.io.IOException;
import java.util.List;

public interface ITrafficInfoService {
	
	/**
	 * Loads traffic info for timestamp TS. I/O failures propagate as IOException.
	 */
	List<TrafficInfo> loadTrafficData(long TS) throws IOException; 
	
	

}
