/*
 * Gives callers graph endpoints that fetch a way-segment file over HTTP with Basic authentication,
 * cache it on external storage and deserialize it, and that fetch graph metadata JSON.
 * getGraphProxy creates a JacksonLOSEndpoint that reads the outer service's URLs, credentials and
 * finished flag; parseMeta turns the metadata response into a GraphMetadata. Whether segments are
 * returned as a list or pushed onto a BlockingQueue depends on whether a queue was given to the
 * constructor. The LOS and traffic-info proxies return null.
 */
package at.velrelia.fcd.backend;

import android.os.Environment;
import android.util.Log;

import at.mirofen.traffic_server.api.graph.ISimpleTrafficAPIGraphService;
import at.mirofen.traffic_server.api.los.ITrafficAPILosService;
import at.velrelia.fcd.model.GraphMetadata;
import at.velrelia.lis.graph.inputformat.exception.WaySegmentDeserializationException;
import at.velrelia.lis.graph.inputformat.impl.JacksonQueingSegmentInputFormat;
import at.velrelia.lis.graph.model.IGraphModelFactory;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.impl.GraphModelFactoryImpl;
import at.velrelia.utils.FileUtils;

import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.io.FileInputStream;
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

public class JacksonBackendService implements BackendService {

	/**
	 * Taken from the nested endpoint class's simple name, so log lines from the outer parseMeta
	 * and from the endpoint carry the same tag.
	 */
	public static final String TAG = JacksonLOSEndpoint.class.getSimpleName();
	
	/**
	 * The constructor overwrites both defaults; getGraph and getMetadata join them as
	 * "user:password" for the Basic Authorization header.
	 */
	String user = "example_user";
	String password = "PASSWORD_PLACEHOLDER";

	/**
	 * URL of the segment download; metaEndpoint is the metadata URL.
	 */
	private String endPoint;
	private String metaEndpoint;
	/**
	 * When non-null, getGraph pushes parsed segments here and returns null instead of a list.
	 */
	private BlockingQueue<IWaySegment> queue;
	
	public JacksonBackendService(String los, String meta,String user, String password, BlockingQueue<IWaySegment> queue) {
		this.queue = queue;
		this.endPoint = los;
		this.metaEndpoint = meta;
		this.user=user;
		this.password= password;
	}
	
	@Override
	public ISimpleTrafficAPIGraphService getGraphProxy() throws MalformedURLException {
		// Each call builds a new endpoint, but every endpoint shares this service's URLs,
		// credentials and finished flag.
		return new JacksonLOSEndpoint(queue);
	}

	/**
	 * Reads the whole stream into one string, then expects a top-level "metadata" object with
	 * segmentsCreated, graphName, creationDate and coveredBounds as WKT. A JSON error or WKT parse
	 * error is logged and yields null.
	 */
	private GraphMetadata parseMeta(String url, InputStream is) throws IOException {
		String result = FileUtils.consume(is);
		
		GraphMetadata metadata= null;
		try {
			JSONObject root = new JSONObject(result);
			
			JSONObject meta= root.getJSONObject("metadata");
			
			int segments = meta.getInt("segmentsCreated");
			
			String graphName = meta.getString("graphName");

			long ts = meta.getLong("creationDate");
			
			String boundsWKT = meta.getString("coveredBounds");
			
			WKTReader reader = new WKTReader();
			
			try {
				// A bounds geometry that is not a polygon makes this cast throw
				// ClassCastException, which is not caught here; getMetadata's catch-all turns it
				// into a null result.
				Polygon poly = (Polygon) reader.read(boundsWKT);
				
				metadata = new GraphMetadata(segments, poly, graphName, ts, null);
				
				return metadata;
			} catch (ParseException e) {
				Log.w(TAG, "Could not parse backend result: "+result);
			}
			
			
		} catch (JSONException e) {
			Log.w(TAG, "Could not read JSON from backend ("+url+")result: "+result, e);
		}
		
		return metadata;
	}
	
	public class JacksonLOSEndpoint implements
			IExtendedTrafficAPIGraphService {

		private BlockingQueue<IWaySegment> queue;
		
		/**
		 * Kept as a field so cancel() can close the download from another thread.
		 */
		private InputStream stream;
		public JacksonLOSEndpoint(BlockingQueue<IWaySegment> queue) {
			this.queue = queue;
		}

		@Override
		public List<IWaySegment> getGraph(boolean partial) {
			String urlString = endPoint;
			finished =false;
			try {
				// The file name is fixed, so once it exists every later call reuses it without
				// contacting the server.
				File tempFile = new File(Environment.getExternalStorageDirectory(),"segments.json");
				tempFile.getParentFile().mkdirs();
				
				// download only if no cached copy of the segments exists yet
				if(!tempFile.exists()){
					URL url = new URL(urlString);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();

					String basicAuth = "Basic "+ BackenUtils.base64(user+":"+password);

					con.setRequestProperty("Authorization", basicAuth);
					con.setConnectTimeout(10000);
					con.connect();
					System.out.println(""+con.getContentEncoding());
					System.out.println(""+con.getResponseCode());
					System.out.println(""+con.getResponseMessage());

					// Closing this stream through cancel() makes copyFile fail, which deletes the
					// partial file and returns an empty list through the IOException catch.
					stream = con.getInputStream();
					try {
						FileUtils.copyFile(stream, tempFile);
					} catch (IOException e) {
						// a partial copy must not be taken as the cached segments
						tempFile.delete();
						throw e;
					}
					System.out.println(tempFile.length());
				}
				
				InputStream is = new FileInputStream(tempFile);
				JacksonQueingSegmentInputFormat inputFormat = new JacksonQueingSegmentInputFormat();
				IGraphModelFactory<IWaySegment> waySegmentFactory = new GraphModelFactoryImpl();
				waySegmentFactory.setup();
				inputFormat.setModelFactory(waySegmentFactory);
				// Queue mode returns null on success, list mode returns the segments; an empty
				// list from the fallback below means an error occurred.
				if(queue != null) {
					inputFormat.deserialize(is, queue);
					finished =true;
					return null;
				} else {
					List<IWaySegment> segments = inputFormat.deserialize(is);
					finished =true;
					return segments;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (WaySegmentDeserializationException e) {
				e.printStackTrace();
			}
			finished =true;
			return new ArrayList<IWaySegment>();
		}

		@Override
		public boolean cancel() {
			boolean cancelled = true;
			if(stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					cancelled = false;
				}
			}
			return cancelled;
		}

		@Override
		public boolean graphUpdateRequired(Date lastUpdate) {
			// Always false, so callers are never told to refresh the graph through this method.
			return false;
		}

		@Override
		public GraphMetadata getMetadata() {
			String urlString = metaEndpoint;
			finished = false;
			try {
				URL url = new URL(urlString);
				URLConnection con = url.openConnection();
				
				String basicAuth = "Basic "+ BackenUtils.base64(user+":"+password);

				con.setRequestProperty("Authorization", basicAuth);
				con.setConnectTimeout(10000);
				// Metadata also gets a 14-second read timeout, unlike the segment download, which
				// sets only a connect timeout.
				con.setReadTimeout(14000);
				InputStream is = con.getInputStream();
				return parseMeta(urlString,is);
			} catch (Exception e) {
				Log.w(TAG, "could not download metadata", e);
			} finally {
				// Runs even on the successful return above, so finished is true whichever way the
				// method exits.
				finished = true;
			}
			
			return null;
		}

	}

	@Override
	public ITrafficAPILosService getLOSProxy() throws MalformedURLException {
		return null;
	}


	/**
	 * Shared by every endpoint this service creates. getGraph and getMetadata set it to false on
	 * entry and back to true on every exit path.
	 */
	private boolean finished = false;
	/**
	 * False before any endpoint call has run, since the field starts false.
	 */
	public boolean isFinished() {
		return finished;
	}

	@Override
	public ITrafficInfoService getTrafficInfoProxy() throws IOException {
		return null;
	}
	
}
