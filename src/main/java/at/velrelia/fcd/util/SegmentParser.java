/*
 * Downloads the road segment graph through a DBBackendService built from the stored endpoints,
 * credentials, map file timestamp and target file, and shares a bounded queue with it.
 * parseSegments creates the backend, takes its graph proxy and treats a null graph as a failed
 * download. cancel forwards to that proxy once parseSegments has set it; before that it only sets
 * the flag and returns true.
 */
package at.velrelia.fcd.util;

import android.util.Log;

import at.velrelia.fcd.backend.DBBackendService;
import at.velrelia.fcd.backend.IExtendedTrafficAPIGraphService;
import at.velrelia.fcd.dao.SegmentsDAO;
import at.velrelia.lis.graph.model.IWaySegment;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

public class SegmentParser 
{

	private static final String TAG = "SegmentsParser";

	private   IExtendedTrafficAPIGraphService graphProxy;

	private SegmentsDAO db;

	public interface SegmentStatusCallback
	{		
		public void onSegmentsDownloaded(int count);
		
	}

	private   boolean canceled = false;

	private static final int MAX_DOWNLOAD = 2000;

	private String dataEndpoint;
	private String user;
	private String password;

	private String metaEndpoint;
	private String mapfileTS;
	private String mapEndpoint;
	private File targetFile;

	/**
	 * Capacity is MAX_DOWNLOAD + 50, that is 2050 segments; the queue is handed to the backend in
	 * parseSegments.
	 */
	ArrayBlockingQueue<IWaySegment> queue = new ArrayBlockingQueue<IWaySegment>(MAX_DOWNLOAD + 50);


	public SegmentParser(final SegmentsDAO db, final String metaEndpoint, final String dataEndpoint, String mapEndpoint, final String user, final String password, String mapFileTS, File targetFile)
	{
		this.db = db;
		this.metaEndpoint = metaEndpoint;
		this.dataEndpoint = dataEndpoint;
		this.user = user;
		this.password = password;
		this.mapfileTS = mapFileTS;
		this.mapEndpoint = mapEndpoint;
		this.targetFile = targetFile;
	}


	public void parseSegments(final SegmentStatusCallback cb) throws IOException {

				DBBackendService backend = new DBBackendService(dataEndpoint, metaEndpoint, mapEndpoint, user, password, queue,mapfileTS, targetFile);
				// The cast throws ClassCastException if the proxy does not implement the extended
				// interface.
				graphProxy = (IExtendedTrafficAPIGraphService) backend.getGraphProxy();
				if(graphProxy.getGraph(true) == null) {
					throw new IOException("Error while downloading Segments");
				}
				Log.i(TAG, "Query of Segments complete");
		

	}

	/**
	 * Cancel segment download
	 * @return result of cancelling the graph download, true if none was started
	 */
	public boolean cancel() {
		this.canceled  = true;
		return graphProxy != null ? graphProxy.cancel() : true;
	}


	/**
	 * Parses WKT text into a LineString; a JTS ParseException becomes an IOException, and
	 * well-formed WKT of another geometry type fails the cast with ClassCastException.
	 */
	private LineString parseGeom(String wkt) throws IOException {
		WKTReader reader = new WKTReader();
		LineString linestring = null;
		try {
			linestring = (LineString)reader.read(wkt);

		} catch (ParseException e) {

			throw new IOException(e);
		}
		return linestring;
	}


}
