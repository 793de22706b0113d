/*
 * Talks to an HTTP backend that serves a road-segment graph as a SQLite file, plus the graph's
 * metadata. getGraphProxy hands out a JacksonLOSEndpoint; its getMetadata fetches the metadata
 * JSON. parseMeta turns that JSON into a GraphMetadata and then runs checkMapfileForUpdate, a
 * conditional request that decides whether the local mapfile must be downloaded again. The
 * endpoint's getGraph streams the graph file into targetFile. While either download runs, the
 * outer finished flag is false, so other code can poll isFinished.
 */
package at.velrelia.fcd.backend;

import android.util.Log;

import at.mirofen.traffic_server.api.graph.ISimpleTrafficAPIGraphService;
import at.mirofen.traffic_server.api.los.ITrafficAPILosService;
import at.velrelia.fcd.model.GraphMetadata;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.utils.FileUtils;

import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class DBBackendService implements BackendService {
	String user = "YOUR_API_USER";
	String password = "YOUR_API_PASSWORD";
	private BlockingQueue<IWaySegment> queue;
	private String endPoint;
	private String metaEndpoint;
	private String mapEndpoint;
	/**
	 * Last-Modified value of the mapfile held locally. It is sent as If-Modified-Since; null means
	 * no mapfile is held yet.
	 */
	private String mapfileTS;
	/**
	 * Destination of the SQLite segment file. getGraph creates its parent directories before every
	 * download.
	 */
	private File targetFile;
	public static final String TAG = JacksonLOSEndpoint.class.getSimpleName();

	public DBBackendService(String endPoint, String metaEndpoint, String mapEndpoint, String user, String password,
			BlockingQueue<IWaySegment> queue, final String mapFileTS, File targetFile) {
		this.queue = queue;
		this.endPoint = endPoint;
		this.metaEndpoint = metaEndpoint;
		this.mapEndpoint = mapEndpoint;
		this.user = user;
		this.mapfileTS = mapFileTS;
		this.password = password;
		this.targetFile = targetFile;
	}

	/**
	 * @param url purely for debugging reasons, puts the url in the error message if json parsing fails
	 * @throws IOException
	 */
	private GraphMetadata parseMeta(String url, InputStream is) throws IOException {
		// The whole body is read into a string first, so it can be logged when parsing fails.
		String result = FileUtils.consume(is);
		GraphMetadata meta = null;
		try {
			// create a generic json parser
			JSONObject parsed = new JSONObject(result);

			// the actual metadata information comes in the "metadata" field
			JSONObject metaJson = parsed.getJSONObject("metadata");

			// parse
			int segmentCount = metaJson.getInt("segmentsCreated");
			String graphName = metaJson.getString("graphName");
			long timestamp = metaJson.getLong("creationDate");
			String wktBounds = metaJson.getString("coveredBounds");

			WKTReader reader = new WKTReader();
			try {
				Polygon parsedWKT = (Polygon) reader.read(wktBounds);
				meta = new GraphMetadata(segmentCount, parsedWKT, graphName, timestamp);
			} catch (ParseException e) {
				Log.w(TAG, "Could not parse backend result: " + result);
				// meta is still null here, so a bad WKT bounds string yields a null result.
				return meta;
			}

			try {
				// This runs only after meta exists, because the check writes its update flag and
				// timestamp into meta.
				checkMapfileForUpdate(meta, mapfileTS);
			} catch (IOException e) {
				Log.w(TAG, "Exception checking mapfile, assuming we need no update since the server may be down", e);
				meta.setNeedsMapfileUpdate(false);
			}

		} catch (JSONException e) {
			// Missing or mistyped JSON fields also end here, and the method returns null.
			Log.w(TAG, "Could not read JSON from backend (" + url + ")result: " + result, e);
		}
		return meta;
	}

	private void checkMapfileForUpdate(GraphMetadata meta, String ts) throws IOException {
		URL url = new URL(mapEndpoint);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		Log.i(TAG, "Checking if mapfile is newer than [" + ts + "]");
		if (ts != null) {
			conn.setRequestProperty("If-Modified-Since", ts);
		} else {
			// With no timestamp, the flag is set before the request. A status other than 200 or
			// 304 then still leaves it needing an update.
			meta.setNeedsMapfileUpdate(true);
		}
		conn.connect();

		String lastModified = conn.getHeaderField("Last-Modified");
		int status = conn.getResponseCode();
		// A 200 means the server sent the file, so its Last-Modified becomes the new timestamp. A
		// 304 means the file is unchanged since ts, so ts is kept.
		if (status == 200) {
			meta.setNeedsMapfileUpdate(true);
			meta.setMapFileTS(lastModified);
		} else if (status == 304) {
			meta.setNeedsMapfileUpdate(false);
			meta.setMapFileTS(ts);
		}

		Log.i(TAG,
				"Mapfile needs update [" + meta.needsMapUpdate() + "], timestamp is [" + meta.getMapFileTS() + "] (was ["
						+ ts + "])");

		conn.disconnect();
	}

	@Override
	public ISimpleTrafficAPIGraphService getGraphProxy() throws MalformedURLException {
		return new JacksonLOSEndpoint(queue);
	}

	/**
	 * This is an inner class. It reads the outer instance's endpoints, credentials and targetFile,
	 * and it writes the outer finished flag.
	 */
	public class JacksonLOSEndpoint implements IExtendedTrafficAPIGraphService {

		private BlockingQueue<IWaySegment> queue;
		private InputStream stream;

		public JacksonLOSEndpoint(BlockingQueue<IWaySegment> queue) {
			this.queue = queue;
		}

		@Override
		public List<IWaySegment> getGraph(boolean cacheIsHot) {
			// The flag is cleared at the start and set again at the end, whatever the outcome, so
			// isFinished reports false only while the download runs.
			finished = false;

			List<IWaySegment> graph = null;
			try {
				targetFile.getParentFile().mkdirs();

				URL url = new URL(endPoint);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// REST API with Basic Auth
				String auth = "Basic " + BackenUtils.base64(user + ":" + password);
				conn.setRequestProperty("Authorization", auth);
				// request an sqlite file as the response
				conn.setRequestProperty("Accept", "application/x-sqlite3-fcd-segments");
				conn.setConnectTimeout(10 * 1000);

				conn.connect();
				int status = conn.getResponseCode();
				// On 200 the segments go into targetFile and an empty list is returned. Any other
				// status, or an I/O failure, returns null.
				if (status == 200) {
					stream = conn.getInputStream();
					FileUtils.copyFile(stream, targetFile);
					finished = true;

					graph = new ArrayList<IWaySegment>();
				} else {
					finished = true;
				}
			} catch (MalformedURLException e) {
				// download failed, null is returned
			} catch (IOException e) {
				// download failed, null is returned
			}
			finished = true;
			return graph;
		}

		@Override
		public boolean cancel() {
			// stream holds the last opened download. With none opened yet, there is nothing to
			// close and the method reports success.
			if (stream != null) {
				try {
					stream.close();
					return true;
				} catch (IOException e) {
					return false;
				}
			}
			return true;
		}

		@Override
		public boolean graphUpdateRequired(Date last) {
			return false;
		}

		@Override
		public GraphMetadata getMetadata() {
			InputStream meta = null;
			URL url;
			finished = false;
			try {
				url = new URL(metaEndpoint);
				URLConnection conn = url.openConnection();

				String auth = "Basic " + BackenUtils.base64(user + ":" + password);
				conn.setRequestProperty("Authorization", auth);
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(14 * 1000);

				meta = conn.getInputStream();
				// parseMeta also makes the mapfile request, so both requests finish before the
				// finally block sets finished.
				return parseMeta(metaEndpoint, meta);
			} catch (Exception e) {
				Log.w(TAG, "could not download metadata", e);
				return null;
			} finally {
				finished = true;
			}

		}

	}

	@Override
	public ITrafficAPILosService getLOSProxy() throws MalformedURLException {
		return null;
	}

	/**
	 * Set by the endpoint's getGraph and getMetadata; read through isFinished.
	 */
	private boolean finished = false;

	public boolean isFinished() {
		return finished;
	}

	// second type of endpoint, returning the current delay messages
	@Override
	public ITrafficInfoService getTrafficInfoProxy() throws IOException {
		// Each call builds a new endpoint that uses this service's user and password.
		return new JacksonTrafficInfoEndpoint(
				"https://api.traffic.example/v1_0/delaymsg/current", user, password);
	}
}
