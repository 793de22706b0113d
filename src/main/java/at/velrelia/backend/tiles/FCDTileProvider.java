/*
 * Loads LOS values for one map tile over HTTPS and stores them through the DAO. loadTile builds
 * the request from the tile's bbox string and timestamp, sends it with basic authentication over
 * the given SSL context, parses the body into a list and stores it. It then sets the tile's server
 * and local timestamps according to the outcome. hasNewData reports a tile as due for reloading
 * once its local load time is older than losTTL milliseconds.
 */
package at.velrelia.backend.tiles;

import android.util.Log;

import at.mirofen.traffic_server.api.los.model.ILosValueDTO;
import at.velrelia.fcd.backend.BackenUtils;
import at.velrelia.fcd.dao.SegmentsDAO;
import at.velrelia.fcd.parser.LOSContainer;
import at.velrelia.fcd.parser.LOSParseException;
import at.velrelia.fcd.parser.QueingJacksonLOSParser;
import at.velrelia.geodata.Tile;
import at.velrelia.mobile.editing.tiles.model.TileData;
import at.velrelia.mobile.editing.tiles.provider.AbstractTileProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class FCDTileProvider extends AbstractTileProvider {

	private static final int MAX_LOS_VALUES = 10000;
	private static final String TAG = FCDTileProvider.class.getSimpleName();
	
	/**
	 * Milliseconds, read only by hasNewData and changed through setLosTTL.
	 */
	private long losTTL = 30000;		// 30 Seconds
	private SegmentsDAO dao;
	private SSLContext context;
	private String user;
	private String password;

	public FCDTileProvider(SegmentsDAO db, SSLContext context, String user, String password) {
		this.dao = db;
		this.context = context;
		this.user = user;
		this.password = password;
	}

	@Override
	public TileData loadTile(Tile tile) {
		// The bbox string follows the question mark with no key of its own, so getBBoxString must
		// already yield query parameters.
		String baseUrl = "https://api.traffic.example/v1_0/los/current";
		String bbox = tile.getBBoxString();
		String timeStamp = "querytimestamp=" + tile.getTimeStamp();
		Log.i(TAG, "Loading Data for tile" + tile);
		String requestURL = baseUrl + "?" + bbox + "&" + timeStamp;
		Log.i(TAG, "Request URL: " + requestURL);

		URL url = null;
		int responseCode = -1;
		boolean hasData = false;

		boolean success = true;
		long current = 0;
		// Taken before the request, so the stored local time marks when loading began.
		long queryTimeStampLocal = System.currentTimeMillis();
		try {
			url = new URL(requestURL);
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

			String basicAuth = "Basic " + BackenUtils.base64(this.user + ":" + this.password);

			// Which server certificates are accepted depends on the SSLContext passed to the
			// constructor.
			con.setSSLSocketFactory(context.getSocketFactory());
			// add security header
			con.setRequestProperty("Authorization", basicAuth);
			// Only the connect phase is bounded, to 10000 ms.
			con.setConnectTimeout(10000);

			// Request headers
			con.setRequestProperty("Accept", "application/json");

			con.connect();

			responseCode = con.getResponseCode();
			// A non-200 status marks the load failed and clears the dubious flag, yet reading goes
			// on; for status 400 and above getInputStream throws IOException, caught below.
			if (responseCode != 200) {
				success = false;
				tile.setDubious(false);
			}

			Log.i(TAG, "Response: " + responseCode + " - " + con.getResponseMessage());

			InputStream is = con.getInputStream();
			QueingJacksonLOSParser parser = new QueingJacksonLOSParser();
			List<ILosValueDTO> data = new ArrayList<>();

			try {

				// The parser fills data and returns a container carrying the server timestamp.
				LOSContainer container = parser.deserialize(is, data);

				Log.i(TAG, "Downloaded [" + data.size() + "] LOS values for tile " + tile + " and timestamp = " + container.getTimeStamp());
				if (data.size() > 0) {
					hasData = true;
				} else {
					hasData = false;
				}

				current = container.getTimeStamp(); // if we have data for this
													// tile, we update its time
													// stamp

				dao.storeLOS(data);

				Log.i(TAG, "Sum LOS values: " + dao.getLOSCount());

			} catch (LOSParseException e) {
				// A parse error marks the tile dubious and leaves both of its timestamps
				// unchanged.
				success = false;
				tile.setDubious(true);
			}

		} catch (MalformedURLException mux) {
			success = false;

		} catch (IOException iox) {
			success = false;
		}

		// Example: a 200 reply with values sets the tile timestamp to the server's, used as
		// querytimestamp next time; a 200 reply with no values updates only the local time.
		if (success && hasData) {
			tile.setTimeStamp(current);
		}
		if (success) {
			tile.setLocalTime(queryTimeStampLocal);
		}

		// Always marked loaded, even after a failure; a failed tile keeps its old local time, so
		// hasNewData keeps reporting it as due.
		TileData result = new TileData(tile);
		result.setLoaded(true);
		return result;
	}

	@Override
	public boolean hasNewData(Tile tile) {
		// With losTTL 30000 and local time 100000, this is true from 130001 on and false at
		// exactly 130000.
		return tile.getLocalTime() < System.currentTimeMillis() - losTTL;
	}

	@Override
	public String getIDString() {
		return FCDTileProvider.class.getSimpleName();
	}

	@Override
	public boolean isActive() {
		// Always active; nothing switches it off.
		return true;
	}

	public void setLosTTL(long losTTL) {
		this.losTTL = losTTL;
	}
}
