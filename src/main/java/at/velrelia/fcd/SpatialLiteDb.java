package at.velrelia.fcd;

import android.util.Log;

import com.renvinor.db.DBLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jsqlite.Callback;
import jsqlite.Database;
import jsqlite.Stmt;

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

	/**
	 * The rows of a table whose geometry's bounding box meets the WGS84 box and that pass the
	 * filter (an SQL condition), at most limit, in the order of orderColumn when given: the values
	 * of the columns, then the geometry as WKT. A failing query is logged and gives what was read.
	 */
	public List<String[]> qryGeometries(String table, String geomColumn, String[] columns, String filter,
			String orderColumn, double minLon, double minLat, double maxLon, double maxLat, int limit) {
		List<String[]> rows = new ArrayList<String[]>();
		if (db == null) {
			return rows;
		}
		StringBuilder sql = new StringBuilder("SELECT ");
		for (String column : columns) {
			sql.append('"').append(column).append("\", ");
		}
		sql.append("AsText(\"").append(geomColumn).append("\") FROM \"").append(table)
				.append("\" WHERE MbrIntersects(\"").append(geomColumn).append("\", BuildMbr(?, ?, ?, ?))");
		if (filter != null) {
			sql.append(" AND (").append(filter).append(')');
		}
		if (orderColumn != null) {
			sql.append(" ORDER BY \"").append(orderColumn).append('"');
		}
		sql.append(" LIMIT ?");
		try {
			Stmt stmt = db.prepare(sql.toString());
			try {
				stmt.bind(1, minLon);
				stmt.bind(2, minLat);
				stmt.bind(3, maxLon);
				stmt.bind(4, maxLat);
				stmt.bind(5, limit);
				while (stmt.step()) {
					String[] row = new String[columns.length + 1];
					for (int i = 0; i < row.length; i++) {
						row[i] = stmt.column_string(i);
					}
					rows.add(row);
				}
			} finally {
				stmt.close();
			}
		} catch (jsqlite.Exception e) {
			Log.w(TAG, "Could not query " + table, e);
		}
		return rows;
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
