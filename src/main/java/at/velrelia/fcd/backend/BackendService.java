package at.velrelia.fcd.backend;

import at.mirofen.traffic_server.api.graph.ISimpleTrafficAPIGraphService;
import at.mirofen.traffic_server.api.los.ITrafficAPILosService;

import java.io.IOException;
import java.net.MalformedURLException;

public interface BackendService {
	
	/**
	 * Returns a version of the API graph service that can be used to start
	 * downloading a graph. Implementations may return an {@link IExtendedTrafficAPIGraphService},
	 * whose {@link IExtendedTrafficAPIGraphService#cancel()} method can be used to abort a running download.
	 * @throws MalformedURLException
	 */
	public ISimpleTrafficAPIGraphService getGraphProxy() throws MalformedURLException;
	
	/**
	 * Implementations may return null; DBBackendService always does.
	 */
	public ITrafficAPILosService getLOSProxy() throws MalformedURLException;

	/**
	 * Unlike the other proxies this may throw IOException, so creating it can fail on I/O.
	 */
	public ITrafficInfoService getTrafficInfoProxy() throws IOException;
}
