package at.velrelia.fcd;

import android.util.Log;

import com.renvinor.db.DBLayer;

import java.util.HashMap;
import java.util.Map;

import jsqlite.Callback;
import jsqlite.Database;

/**
 * A Spatialite database file opened read-write; the geometry layers it registers and the
 * geometries of a layer.
 */
public class SpatialLiteDb {

	private static final String TAG = SpatialLiteDb.class.getSimpleName();

	private static final String QUERY_LAYERS = "SELECT f_table_name, f_geometry_column, srid FROM geometry_columns";

	private Database db = new Database();

	/**
	 * A file that can't be opened is logged; the database then holds no layers.
	 */
	public SpatialLiteDb(String path) {
		try {
			db.open(path, 2);
		} catch (jsqlite.Exception e) {
			Log.w(TAG, "Could not open " + path, e);
			db = null;
		}
	}

	/**
	 * The layers of geometry_columns keyed "table.column".
	 */
	public Map<String, DBLayer> qrySpatialLayerMetadata() {
		final Map<String, DBLayer> layers = new HashMap<String, DBLayer>();
		if (db == null) {
			return layers;
		}
		try {
			db.exec(QUERY_LAYERS, new Callback() {

				@Override
				public void types(String[] types) {
				}

				@Override
				public boolean newrow(String[] row) {
					layers.put(row[0] + "." + row[1], new DBLayer(row[0], row[1], Integer.parseInt(row[2])));
					return false;
				}

				@Override
				public void columns(String[] names) {
				}
			});
		} catch (jsqlite.Exception e) {
			Log.w(TAG, "Could not read geometry_columns", e);
		}
		return layers;
	}

	public void close() {
		if (db != null) {
			try {
				db.close();
			} catch (jsqlite.Exception e) {
				Log.w(TAG, "Could not close", e);
			}
			db = null;
		}
	}
}
