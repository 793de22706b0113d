/*
 * Backend variant whose graph endpoint downloads the segment data in an SQLite format to a file on
 * external storage and does not parse it, and whose traffic-info proxy is a
 * JacksonTrafficInfoEndpoint. Metadata is fetched and parsed as JSON with a WKT polygon for the
 * covered bounds. Endpoints share the outer URLs, credentials and finished flag.
 */
package at.velrelia.fcd.backend;

import android.os.Environment;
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

public class JacksonBackendService1 implements BackendService {

	public static final String TAG = JacksonLOSEndpoint.class.getSimpleName();
	
	/**
	 * Replaced by the constructor arguments and forwarded to the traffic-info endpoint as well as
	 * to both graph requests.
	 */
	String user = "example_user";
	String password = "PASSWORD_PLACEHOLDER";

	private String endPoint;
	private String metaEndpoint;
	/**
	 * Handed to each endpoint, but getGraph here writes to a file and does not deserialize into
	 * it.
	 */
	private BlockingQueue<IWaySegment> queue;
	
	public JacksonBackendService1(String los, String meta,String user, String password, BlockingQueue<IWaySegment> queue) {
		this.queue = queue;
		this.endPoint = los;
		this.metaEndpoint = meta;
		this.user=user;
		this.password= password;
	}
	
	@Override
	public ISimpleTrafficAPIGraphService getGraphProxy() throws MalformedURLException {
		return new JacksonLOSEndpoint(queue);
	}

	/**
	 * Returns null when the JSON or the WKT cannot be parsed; a successful result uses the
	 * four-argument GraphMetadata constructor.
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
				Polygon poly = (Polygon) reader.read(boundsWKT);
				
				metadata = new GraphMetadata(segments, poly, graphName, ts);
				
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
		
		private InputStream stream;
		public JacksonLOSEndpoint(BlockingQueue<IWaySegment> queue) {
			this.queue = queue;
		}

		@Override
		public List<IWaySegment> getGraph(boolean partial) {
			finished =false;
			try {
				// There is no existence check, so each call downloads again and overwrites this
				// file.
				File tempFile = new File(Environment.getExternalStorageDirectory(),"temp.db");
				tempFile.getParentFile().mkdirs();
				
				URL url = new URL(endPoint);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();

				String basicAuth = "Basic "+ BackenUtils.base64(user+":"+password);

				con.setRequestProperty("Authorization", basicAuth);
				// Requests the SQLite segment format instead of JSON.
				con.setRequestProperty("Accept",  "application/x-sqlite3-fcd-segments");
				con.setConnectTimeout(10000);
				con.connect();
				System.out.println(""+con.getResponseCode());

				// Stored so cancel() can close it and abort the copy below.
				stream = con.getInputStream();
				FileUtils.copyFile(stream, tempFile);
				System.out.println(tempFile.length());
				finished =true;
				// Success returns null while failure returns an empty list, so callers tell a
				// written file from an error by null versus non-null.
				return null;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finished =true;
			return new ArrayList<IWaySegment>();
		}

		@Override
		public boolean cancel() {
			// True when nothing is open yet or the close succeeds; false only when close() throws.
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
			// Always false.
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
				// The read timeout applies only to the metadata request.
				con.setReadTimeout(14000);
				InputStream is = con.getInputStream();
				// Any exception, including a failed cast of the bounds geometry, is caught below
				// and gives null.
				return parseMeta(urlString,is);
			} catch (Exception e) {
				Log.w(TAG, "could not download metadata", e);
			} finally {
				// Runs on both the return and the error path.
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
	 * Set to false when getGraph or getMetadata starts and to true on both its success and error
	 * paths.
	 */
	private boolean finished = false;
	/**
	 * Shared by all endpoints of this service, so it reflects whichever call ran last.
	 */
	public boolean isFinished() {
		return finished;
	}

	@Override
	public ITrafficInfoService getTrafficInfoProxy() throws IOException {
		// A new endpoint per call, built from a fixed URL and this service's credentials.
		return new JacksonTrafficInfoEndpoint("https://api.traffic-info.example/v1_0/delaymsg/current",user,password);
	}
	
}
