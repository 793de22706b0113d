package at.velrelia.fcd.backend;

import android.util.Base64;

public class BackenUtils {

	/**
	 * Base64 of the (UTF-8) bytes without line wraps, as a Basic auth header needs it.
	 */
	public static String base64(String value) {
		return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
	}
}
