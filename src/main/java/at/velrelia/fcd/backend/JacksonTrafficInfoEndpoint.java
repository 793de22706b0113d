/*
 * Fetches traffic-info messages over HTTP with Basic authentication and a JSON Accept header,
 * optionally only those newer than a given timestamp, and parses the body with
 * JacksonTrafficParser into a list.
 */
package at.velrelia.fcd.backend;

import android.util.Log;

import at.velrelia.fcd.model.TrafficInfo;
import at.velrelia.fcd.parser.JacksonTrafficParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class JacksonTrafficInfoEndpoint implements ITrafficInfoService {

	private static final String TAG = JacksonTrafficInfoEndpoint.class.getSimpleName();
	String endPoint;
	String userName;
	String password;
	
	public JacksonTrafficInfoEndpoint(String endpoint,String userName, String password) {
		this.endPoint = endpoint;
		this.userName = userName;
		this.password = password;
	}
	
	@Override
	public List<TrafficInfo> loadTrafficData(long lastSyncTimestamp) throws IOException {
		String fullEndpoint = endPoint;
		// Zero or a negative value loads everything; for 1500 the URL becomes endPoint plus
		// "?querytimestamp=1500", so the base URL must not already carry a query string.
		if(lastSyncTimestamp>0) {
			fullEndpoint+="?querytimestamp="+lastSyncTimestamp;
		}
		Log.i(TAG, "Full Endpoint: "+fullEndpoint+" for timestamp + "+lastSyncTimestamp);
		URL url = new URL(fullEndpoint);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		String basicAuth = "Basic "+BackenUtils.base64(this.userName+":"+this.password);
		
		con.setRequestProperty("Authorization", basicAuth);
		con.setRequestProperty("Accept", "application/json");
		con.setConnectTimeout(10000);
		con.connect();
		
		// Any status other than 200, including other 2xx codes, is turned into an IOException
		// before the body is read.
		if(con.getResponseCode()!=200) {
			throw new IOException("Could not load traffic data - service did not respond with http 200");
		}
		
		return parseData(con.getInputStream());
	}

	/**
	 * The parser fills the list it is given; an empty response body leaves the list empty.
	 */
	private List<TrafficInfo> parseData(InputStream is) throws IOException {
		JacksonTrafficParser parser = new JacksonTrafficParser();
		List<TrafficInfo> list = new ArrayList<TrafficInfo>();
		parser.deserialize(is, list);
		return list;
	}
	
}
