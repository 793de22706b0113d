package at.velrelia.fcd.backend;

import at.mirofen.traffic_server.api.graph.ISimpleTrafficAPIGraphService;
import at.velrelia.fcd.model.GraphMetadata;

/**
 * Variant of the {@link ISimpleTrafficAPIGraphService} which can be cancelled in mid-operation and to retrieve metadata.
 */
public interface IExtendedTrafficAPIGraphService extends ISimpleTrafficAPIGraphService{

	/**
	 * Cancels the current download operation. Returns true if it was cancelled successfully, false if an error occured.
	 * If it returns false, the download is probably still active and data is still flowing, e.g. because a synchronous close()
	 * operation on an open/blocking stream failed.
	 */
	boolean cancel();

	/**
	 * Returns metadata about the server's graph. It may be null when it cannot be downloaded or
	 * parsed.
	 */
	GraphMetadata getMetadata();


}
