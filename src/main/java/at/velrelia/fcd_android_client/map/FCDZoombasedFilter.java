/*
 * Builds a database filter expression for a zoom level: every level requires non-null geoms and
 * los and an expiration later than now, and zoom levels below 17 add a narrower type/los
 * condition.
 */
package at.velrelia.fcd_android_client.map;

import android.util.Log;

import at.velrelia.fcd.ZoombasedDatabaseFilter;

public class FCDZoombasedFilter implements ZoombasedDatabaseFilter{

	@Override
	public String getFilterforZoom(int zoom) {
		StringBuffer buffer = new StringBuffer("geoms not null and "+
				"los not null and " +
				"expiration > "+System.currentTimeMillis());
		// Bands are below 13, 13, 14, and 15–16, each looser than the last; e.g. zoom 16 adds
		// "type < 6 or los = 1 or los = 2", and zoom 17 and above add nothing.
		if (zoom < 13) {
			buffer.append(" and (type = 0 or los = 2)");
		}
		else if (zoom < 14) {
			buffer.append(" and (type < 3 or los = 1 or los = 2)");
		}
		else if (zoom < 15) {
			buffer.append(" and (type < 4 or los = 1 or los = 2)");
		}
		else if (zoom < 17) {
			buffer.append(" and (type < 6 or los = 1 or los = 2)");
		}
		String filter = buffer.toString();
		Log.d("ZoombasedFilter", "zoom: "+zoom+" filter: "+filter);
		return filter;
	}

}
