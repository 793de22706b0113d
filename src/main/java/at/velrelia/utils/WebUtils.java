/*
 * Network helpers: a probe that sends a GET and reports success only on HTTP 200, and a reader
 * that turns a stream into a String. On a 302 response the probe opens the Location header target
 * in an activity through an ACTION_VIEW intent and still returns false.
 */
package at.velrelia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebUtils {
	public static boolean isDataServiceAvailable(Context context) {
		return true;
	}

	public static boolean tryConnect(Context context, String url) {
		// Any exception, such as a malformed URL or a failed connect, is printed and yields false,
		// as does any status other than 200. Only a 4000 ms connect timeout is set, with no read
		// timeout.
		boolean connect = false;
		try {
			URL uri = new URL(url);

			HttpURLConnection connection = (HttpURLConnection) uri
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(4000);
			connection.setUseCaches(false);
			connection.connect();
			int status = connection.getResponseCode();
			switch (status) {
			case HttpURLConnection.HTTP_OK:
				// Erfolg
				connect = true;
				break;
			case HttpURLConnection.HTTP_MOVED_TEMP:
				String result = connection.getHeaderField("Location");
				System.out.println(result);
				Intent browserIntent = new Intent();
				browserIntent.setAction(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(result));
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				context.startActivity(browserIntent);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connect;
	}
	
	/**
	 * Reads to end of stream with the platform default charset and leaves the stream open.
	 */
	public static String consume(InputStream content) throws IOException {
		InputStreamReader reader = new InputStreamReader(content);
		StringBuffer outBuffer = new StringBuffer();
		char[] buffer = new char[8096];
		int cnt = -1;
		while ((cnt = reader.read(buffer)) >= 0) {
			outBuffer.append(buffer, 0, cnt);
		}
		return outBuffer.toString();
	}
}
