/*
 * Stores road segments and LOS values in a SpatiaLite-enabled SQLite database through jsqlite and
 * answers count and timestamp queries about them. init must run first: it executes a setup script,
 * adds the segments geometry column, creates the los_values view and its insert trigger, and
 * registers the view in geometry_columns. Segment batches go through storeSegments and LOS batches
 * through storeLOS, each in its own transaction on the one shared Database handle. The read
 * methods run an SQL string with a jsqlite Callback that writes the first row's value into a
 * one-element array, which the method then returns.
 */
package at.velrelia.fcd.dao;

import android.util.Log;

import at.mirofen.traffic_server.api.los.model.ILosValueDTO;
import at.velrelia.fcd.util.SegmentParser;
import at.velrelia.lis.graph.model.IWaySegment;

import com.vividsolutions.jts.io.WKBWriter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import jsqlite.Callback;
import jsqlite.Database;
import jsqlite.Stmt;

/**
 * Database adapter for the Segments
 *
 */
public class SegmentsDAO {

	public static final String UPDATE_SEGMENT = "";

	public static final int VERSION = 1;

	/**
	 * The seven placeholders are bound in this order by setParams(Stmt, IWaySegment), and
	 * GeomFromText turns the WKT text in the fifth into a geometry with SRID 4326.
	 */
	public static final String INSERT_SEGMENT = "INSERT INTO \"segments\"(\"id\",\"name\", \"max_speed\", \"type\",\"geometry\", \"oneway\", \"oneway_reverse\") values(?, ?, ?, ?, GeomFromText(?, 4326), ?, ?)";
	
	/**
	 * execParams turns each %q into a ? before preparing, and the nine values come in the order
	 * built by createSqlParams(ILosValueDTO).
	 */
	public static final String INSERT_LOS = "INSERT INTO los (segment_id, measured_value, start_offset, end_offset, lane, scale, los, expiration, ts) " +
			"values (%q, %q, %q, %q, %q, %q, %q, %q, %q)";
	
	/**
	 * deleteLOS passes the segment id and a lane of 1 for forward direction or 0 otherwise, so
	 * this removes every stored row for that segment and direction.
	 */
	public static final String DELETE_LOS = "DELETE FROM los where segment_id = %q and lane = %q";
	
	public static final String DELETE_LOS_BY_ID = "DELETE FROM los where segment_ID = %q and lane = %q";
	
	public static final String QUERY_LOS_BY_ID_AND_DIRECTION = "select * from los where segment_ID = %q and lane = %q";
	
	public static final String QUERY_SEGMENT_BY_ID = "SELECT id,name, measured_value,end_node, start_node, lanes, length, max_speed, speed, type, time, ts,way_id, AsText(geoms) as geom, oneway, oneway_reverse, bike, car, walk from segments where id = %q";
	
	public static final String QUERY_SEGMENT_COUNT = "SELECT count(id) from segments";
	
	/**
	 * max(ts) always yields exactly one row, holding NULL when the table is empty;
	 * getLastTimestamp maps that NULL to 0.
	 */
	public static final String QUERY_LAST_LOS_TIMESTAMP = "select max(ts) from los";
	
	public static final String QUERY_LOS_COUNT = "SELECT count(id) from los";
	
	/**
	 * deleteOldLOS fills the placeholder by plain text substitution with the current time in
	 * milliseconds, so rows whose expiration lies in the past are removed.
	 */
	public static final String DELETE_OLD_LOS = "DELETE FROM los where expiration < %q";
	
	public static final String DELETE_ALL_LOS = "DELETE FROM los";
	
	/**
	 * Adds a two-dimensional LINESTRING column geoms to segments with SRID 4326; init treats a
	 * failure here as the column already being present.
	 */
	private static final String ADD_COLUMN_GEOMETRY = 
			"SELECT AddGeometryColumn('segments', 'geoms', 4326, 'LINESTRING', 'XY');";

	/**
	 * Any returned row means los_values is already registered; needsGeomUpdate only checks whether
	 * a row arrives.
	 */
	private static final String HAS_GEOM_ENTRY = 
				"SELECT * from \"geometry_columns\" where \"f_table_name\" = \"los_values\"";

	/**
	 * Registers the geoms column of the los_values view with the same SRID 4326 as the segments
	 * column, so the view can be read as a spatial layer.
	 */
	private static final String CREATE_GEOM_ENTRY = 
				"INSERT INTO \"geometry_columns\" (\"f_table_name\", \"f_geometry_column\", \"geometry_type\", \"coord_dimension\", \"srid\", \"spatial_index_enabled\") values (\"los_values\", \"geoms\", 2, 2, 4326, 0)";
	
	public static final String DELETE_ALL_SEGMENTS = "DELETE FROM segments";

	private static final String CREATE_SPATIAL_METADATA = "SELECT InitSpatialMetaData();";

	private static final String CREATE_SPATIAL_HISTORY_TABLE = 
			"CREATE TABLE IF NOT EXISTS spatialite_history (" +
			"event_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
			"table_name TEXT NOT NULL, " +
			"geometry_column TEXT, " +
			"event TEXT NOT NULL, " +
			"timestamp TEXT NOT NULL, " +
			"ver_sqlite TEXT NOT NULL, " +
			"ver_splite TEXT NOT NULL)";
	
	private static final String CREATE_SPATIAL_REF_SYS_TABLE = 
			"CREATE TABLE IF NOT EXISTS spatial_ref_sys (" +
			"srid INTEGER NOT NULL PRIMARY KEY, " +
			"auth_name TEXT NOT NULL, " +
			"auth_srid INTEGER NOT NULL, " +
			"ref_sys_name TEXT NOT NULL DEFAULT 'Unknown', " +
			"proj4text TEXT NOT NULL, " +
			"srtext TEXT NOT NULL DEFAULT 'Undefined')";
	
	/**
	 * The composite primary key lets each table and column pair be registered only once, which is
	 * why init checks with needsGeomUpdate before inserting CREATE_GEOM_ENTRY.
	 */
	private static final String CREATE_SPATIAL_GEOM_COLS_TABLE = 
			"CREATE TABLE IF NOT EXISTS geometry_columns (" +
			"f_table_name TEXT NOT NULL," +
			"f_geometry_column TEXT NOT NULL, " +
			"geometry_type INTEGER NOT NULL, " +
			"coord_dimension INTEGER NOT NULL, " +
			"srid INTEGER NOT NULL, " +
			"spatial_index_enabled INTEGER NOT NULL, " +
			"CONSTRAINT pk_geom_cols PRIMARY KEY (f_table_name, f_geometry_column), " +
			"CONSTRAINT fk_gc_srs FOREIGN KEY (srid) REFERENCES spatial_ref_sys (srid), " +
			"CONSTRAINT ck_gc_rtree CHECK (spatial_index_enabled IN (0,1,2)))";
	
	private static final String CREATE_SPATIAL_VIEWS_GEOM_COLS_TABLE = 
			"CREATE TABLE IF NOT EXISTS views_geometry_columns ( " +
			"view_name TEXT NOT NULL, " +
			"view_geometry TEXT NOT NULL, " +
			"view_rowid TEXT NOT NULL, " +
			"f_table_name TEXT NOT NULL, " +
			"f_geometry_column TEXT NOT NULL, " +
			"read_only INTEGER NOT NULL, " +
			"CONSTRAINT pk_geom_cols_views PRIMARY KEY (view_name, view_geometry), " +
			"CONSTRAINT fk_views_geom_cols FOREIGN KEY (f_table_name, f_geometry_column) " +
			"REFERENCES geometry_columns (f_table_name, f_geometry_column) ON DELETE CASCADE, " +
			"CONSTRAINT ck_vw_rdonly CHECK (read_only IN (0,1)))";
	
	private static final String CREATE_SPATIAL_VIRTS_GEOM_COLUMNS_TABLE = 
			"CREATE TABLE IF NOT EXISTS virts_geometry_columns (" +
			"virt_name TEXT NOT NULL, " +
			"virt_geometry TEXT NOT NULL, " +
			"geometry_type INTEGER NOT NULL, " +
			"coord_dimension INTEGER NOT NULL, " +
			"srid INTEGER NOT NULL, " +
			"CONSTRAINT pk_geom_cols_virts PRIMARY KEY (virt_name, virt_geometry), " +
			"CONSTRAINT fk_vgc_srid FOREIGN KEY (srid) REFERENCES spatial_ref_sys (srid)) ";
	
	private static final String CREATE_SPATIAL_GEOM_COLS_TIME_TABLE =
			"CREATE TABLE IF NOT EXISTS geometry_columns_time (" +
			"f_table_name TEXT NOT NULL, " +
			"f_geometry_column TEXT NOT NULL," +
			"last_insert TIMESTAMP NOT NULL DEFAULT '0000-01-01T00:00:00.000Z', " +
			"last_update TIMESTAMP NOT NULL DEFAULT '0000-01-01T00:00:00.000Z', " +
			"last_delete TIMESTAMP NOT NULL DEFAULT '0000-01-01T00:00:00.000Z', " +
			"CONSTRAINT pk_gc_time PRIMARY KEY (f_table_name, f_geometry_column), " +
			"CONSTRAINT fk_gc_time FOREIGN KEY (f_table_name, f_geometry_column) " +
			"REFERENCES geometry_columns (f_table_name, f_geometry_column) ON DELETE CASCADE)";
	
	private static final String CREATE_SPATIAL_GEOM_COLS_VIEW =
			"CREATE VIEW IF NOT EXISTS geom_cols_ref_sys AS SELECT " +
			"f_table_name, f_geometry_column, geometry_type, coord_dimension, " +
			"spatial_ref_sys.srid AS srid, auth_name, auth_srid, ref_sys_name, proj4text, srtext " +
			"FROM geometry_columns, spatial_ref_sys " +
			"WHERE geometry_columns.srid = spatial_ref_sys.srid";
	
	private static final String CREATE_SPATIAL_LAYERS_VIEW =
			"CREATE VIEW IF NOT EXISTS vector_layers AS SELECT " +
			"'SpatialTable' AS layer_type, f_table_name AS table_name, f_geometry_column AS geometry_column, " +
			"geometry_type AS geometry_type, coord_dimension AS coord_dimension, srid AS srid, " +
			"spatial_index_enabled AS spatial_index_enabled FROM geometry_columns " +
			"UNION SELECT 'SpatialView' AS layer_type, a.view_name AS table_name, a.view_geometry AS geometry_column, " +
			"b.geometry_type AS geometry_type, b.coord_dimension AS coord_dimension, b.srid AS srid, " +
			"b.spatial_index_enabled AS spatial_index_enabled FROM views_geometry_columns AS a " +
			"LEFT JOIN geometry_columns AS b ON (Upper(a.f_table_name) = Upper(b.f_table_name) " +
			"AND Upper(a.f_geometry_column) = Upper(b.f_geometry_column)) " +
			"UNION SELECT 'VirtualShape' AS layer_type, virt_name AS table_name, virt_geometry AS geometry_column, " +
			"geometry_type AS geometry_type, coord_dimension AS coord_dimension, srid AS srid, " +
			"0 AS spatial_index_enabled FROM virts_geometry_columns ";
	
	private static final String CREATE_SPATIAL_INDEX_TABLE =
			"CREATE VIRTUAL TABLE IF NOT EXISTS SpatialIndex USING VirtualSpatialIndex()";
	
	/**
	 * The left join keeps LOS rows whose segment is not stored; their segment columns are then
	 * NULL. The segment's ROWID and geoms are exposed so the view can be registered in
	 * geometry_columns.
	 */
	private static final String CREATE_VIEW =
			"CREATE VIEW IF NOT EXISTS \"los_values\" AS SELECT " +
					"\"los\".\"id\" AS \"id\", " +
					"\"los\".\"segment_id\" AS \"segment_id\"," +
					"\"los\".\"start_offset\" AS \"start_offset\"," +
					"\"los\".\"end_offset\" AS \"end_offset\", " +
					"\"los\".\"lane\" AS \"lane\"," +
					"\"los\".\"scale\" AS \"scale\", " +
					"\"los\".\"los\" AS \"los\", " +
					"\"los\".\"expiration\" AS \"expiration\"," +
					"\"los\".\"ts\" AS \"ts\", " +
					"\"segment\".\"id\" as way_id, " +
					"\"segment\".\"ROWID\" AS \"ROWID\"," +
					"\"segment\".\"name\" AS \"name\", " +
					"\"segment\".\"max_speed\" AS \"max_speed\"," +
					"\"segment\".\"type\" AS \"type\"," +
					"\"segment\".\"geoms\" AS \"geoms\"," +
					"\"segment\".\"oneway\" AS \"oneway\", " +
					"\"segment\".\"oneway_reverse\" AS \"oneway_reverse\" " +
					"FROM " +
					"\"los\" AS \"los\" LEFT JOIN \"segments\" AS \"segment\" ON (\"los\".\"segment_id\" = \"segment\".\"id\")";
	
	// needed Triggers
	private static final String CREATE_TRIGGER = 
			"CREATE TRIGGER calc_geometry after insert on los begin update segments set geoms=GeomFromText(geometry, 4326) " +
			"where segments.id = NEW.segment_id and segments.geoms is null; END;";
	
	/**
	 * needsPostProcessing reads this single count and treats any value above 0 as segments still
	 * lacking a geometry.
	 */
	private static final String HAS_GEOMS = "SELECT COUNT(1) from \"segments\" where \"geometry\" is null";
	
	private static final String TAG = "SegmentsDAO";
	/**
	 * Rewrites the geometry of every segment row from its geometry_text column;
	 * updateSegmentsTable runs it.
	 */
	private static final String UPDATE_GEOMS = "UPDATE segments set geometry=GeomFromText(geometry_text, 4326)";
	
	/**
	 * Indexes 0 to 15 map to the matching upper-case hex digit for bytesToHex.
	 */
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * JTS writer producing two-dimensional WKB with the SRID included.
	 */
	WKBWriter wkbWriter = new WKBWriter(2,true);
	
	/**
	 * The single connection every method runs on; it is handed in by the caller and never opened
	 * or closed here.
	 */
	private Database db;

	public SegmentsDAO(Database db){
		this.db = db;
	}
	
	/**
	 * Each line of the stream is executed as one statement, so a statement in the script must fit
	 * on a single line. A failing line is logged and skipped, and each later step has its own try
	 * so one failure does not stop the rest. The geoms column is added before the view because the
	 * view selects segment.geoms.
	 */
	public void init(InputStream is){
		try{
			String init = null;
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			while((init = br.readLine()) != null){
				try{
					db.exec(init, null);
				}catch(jsqlite.Exception e){
					Log.w(TAG, "Could not execute: " + init);
				}
			}
		}catch (Exception e) {
			// Reached when reading the stream itself fails, not when a statement fails.
			Log.w(TAG, "Could not create spatial metadata - already existing?");
		}
		
		
		try{
			db.exec(ADD_COLUMN_GEOMETRY, null);
		}catch (Exception e) {
			Log.i(TAG, "No need to add geometry column, it already exists");
		}
		
		try{
			// The view uses IF NOT EXISTS but the trigger does not, so on an already set-up
			// database the trigger statement throws and lands in the catch; the view comes first
			// so it is still ensured.
			db.exec(CREATE_VIEW, null);
			// After each LOS insert, the trigger fills geoms of the referenced segment from its
			// geometry column, only where geoms is still NULL, so segments should be stored before
			// their LOS values.
			db.exec(CREATE_TRIGGER, null);
		}catch (Exception e){
			Log.w(TAG, "Could not create views - already existing?");
		} 
		
		try{
			// Inserting only when no entry exists avoids a primary key conflict in
			// geometry_columns on repeated init calls.
			if(needsGeomUpdate()){
				db.exec(CREATE_GEOM_ENTRY, null);
			}
			
		}catch (Exception e) {
			Log.w(TAG, "Could not create geometry entry");
		}
	}

	/**
	 * Checks whether the los_values view still lacks its geometry_columns entry.
	 * @return true if no entry exists yet
	 * @throws jsqlite.Exception
	 */
	public boolean needsGeomUpdate() throws jsqlite.Exception {
		// A one-element array lets the anonymous Callback, which can only capture effectively
		// final locals, report back to this method.
		final boolean [] hasGeomEntry = new boolean[1];
		db.exec(HAS_GEOM_ENTRY ,new Callback() {

			
			@Override
			public void types(String[] types) {
				
			}
			
			@Override
			public boolean newrow(String[] row) {
				hasGeomEntry[0]=true;
				return true;
			}
			
			@Override
			public void columns(String[] names) {
				
			}
		});
		// True only when the query delivered no row at all.
		return !hasGeomEntry[0];
	}
	
	/**
	 * Runs UPDATE_GEOMS on a new thread so the caller does not wait; errors are only printed and
	 * the elapsed time is logged in milliseconds.
	 */
	private void updateSegmentsTable(){
		Runnable update = new Runnable() {
			
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				try {
					db.exec(UPDATE_GEOMS, null);
				} catch (jsqlite.Exception e) {
					e.printStackTrace();
				}
				Log.i(TAG, "Update took: " + (System.currentTimeMillis() - start));
			}
		};
		
		Thread th = new Thread(update);
		th.start();
	}
	
	/**
	 * Reads the single count from HAS_GEOMS; a query error returns false, so failure is treated
	 * the same as nothing to do.
	 */
	private boolean needsPostProcessing(){
		
		final int[] geomCount = new int[1];
		try{
			db.exec(HAS_GEOMS, new Callback() {
				
				@Override
				public void types(String[] types) {
					
				}
				
				@Override
				public boolean newrow(String[] row) {
					geomCount[0] = Integer.parseInt(row[0]);
					return false;
				}
				
				@Override
				public void columns(String[] names) {
					
				}
			});
		}catch (jsqlite.Exception e) {
			Log.w(TAG, "Error reading count", e);
			return false;
		}
		
		return geomCount[0] > 0;
	}
	
	/**
	 * Binds and runs one insert on a statement the caller owns and may reuse. The reset in finally
	 * readies the statement for the next segment even after a failed step, and any error from
	 * reset itself is ignored.
	 */
	public boolean storeSegment(IWaySegment seg, Stmt insertStmt){
		boolean success = true;
		try{
			setParams(insertStmt, seg);
			insertStmt.step();
		}catch (jsqlite.Exception e) {
			Log.e(TAG, "Could not store segment " + e.getMessage());
			success = false;
		}finally{
			try {
				insertStmt.reset();
			} catch (jsqlite.Exception e) {}
		}
		
		return success;
	}
	
	/**
	 * Prepares a fresh statement for this one segment; a failed prepare leaves success false.
	 */
	public boolean storeSegment(IWaySegment segment){
		boolean success = false;
		try {
			Stmt preparedStatement = db.prepare(INSERT_SEGMENT);
			success = storeSegment(segment, preparedStatement);
			
		} catch (jsqlite.Exception e) {
			
		}
		return success;
	}

	/**
	 * This delete all the segments from the db.
	 */
	public void deleteSegments() {
		try {
			int count = getSegmentCount();
			db.exec(DELETE_ALL_SEGMENTS, null);
			Log.i(TAG, "Deleted Segments: current: " + getSegmentCount() + " old: " + count);
		} catch (jsqlite.Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Inserts the whole list in one transaction with a single prepared statement, committing only
	 * when every segment was stored. synchronized makes this and the list form of storeLOS, on the
	 * same instance, wait for each other rather than run their transactions at once. start is the
	 * number of segments already handled before this list and only shifts the progress count.
	 */
	public synchronized boolean storeSegments(List<IWaySegment> segments, SegmentParser.SegmentStatusCallback cb, int start){
		try {
			db.exec("BEGIN TRANSACTION;", null);
			
			int count = 0;
			boolean allSaved = true;
			
			Stmt preparedStatement = db.prepare(INSERT_SEGMENT);
			
			for(IWaySegment segment : segments){
				count++;
				if(!storeSegment(segment, preparedStatement)) allSaved = false;
				// Progress is reported on absolute positions: with start 120, the 30th segment of
				// this list gives 150, a multiple of 50, so the callback receives 150.
				if((count+ start) % 50 == 0 && cb != null){
					cb.onSegmentsDownloaded(start + count);
				}
			}
			if(allSaved){
				db.exec("COMMIT TRANSACTION;", null);
				Log.i(TAG, "commited segments storing transaction");
				return true;
			}
		} catch (jsqlite.Exception e1) {
			try {
				db.exec("ROLLBACK TRANSACTION;", null);
				Log.w(TAG, "Error writing values", e1);
				return false;
			} catch (jsqlite.Exception e) {
				return false;
			}
		}
		
		// Reached when at least one insert failed; the whole batch is discarded.
		try {
			db.exec("ROLLBACK TRANSACTION;", null);
		} catch (jsqlite.Exception e1) {
			e1.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Sets the parameters to the SQL string according to the given
	 * String array. Only supports %q placeholders
	 * @param query
	 * @param params
	 * @return
	 */
	private String setParams(String query, String[] params){
		// Each pass replaces only the first remaining %q, so parameters fill the placeholders from
		// left to right and values are inserted as raw text without quoting. replaceFirst reads
		// the replacement with Matcher syntax, where $ and backslash have special meaning, so
		// parameters are expected to hold neither, as with the numeric time passed by
		// deleteOldLOS.
		for(int i = 0; i < params.length; i++){
			query = query.replaceFirst("%q", params[i]);
		}
		return query;
	}

	/**
	 * Executes the given SQL string with its %q placeholders bound
	 * to the given parameters.
	 * @param query
	 * @param params
	 * @throws jsqlite.Exception
	 */
	private void execParams(String query, String[] params) throws jsqlite.Exception {
		// Every %q becomes a positional ?, and the statement is closed in finally even when a bind
		// or step throws. For example DELETE_LOS with {"4711", "1"} runs "segment_id = ? and lane
		// = ?" with the longs 4711 and 1 bound.
		Stmt stmt = db.prepare(query.replace("%q", "?"));
		try {
			for(int i = 0; i < params.length; i++){
				bindParam(stmt, i + 1, params[i]);
			}
			stmt.step();
		} finally {
			stmt.close();
		}
	}

	/**
	 * Chooses the SQL type from the text: null or the literal "null" binds NULL, then a long is
	 * tried, then a double, and anything else is bound as text. "12" becomes the long 12, "3.5"
	 * the double 3.5 and "abc" text. Since the parameter builders use "" + value, a null object
	 * arrives as "null" and is stored as NULL again.
	 */
	private static void bindParam(Stmt stmt, int pos, String value) throws jsqlite.Exception {
		if(value == null || "null".equals(value)){
			stmt.bind(pos);
			return;
		}
		try {
			stmt.bind(pos, Long.parseLong(value));
			return;
		} catch (NumberFormatException e) {}
		try {
			stmt.bind(pos, Double.parseDouble(value));
			return;
		} catch (NumberFormatException e) {}
		stmt.bind(pos, value);
	}
	
	/**
	 * Positions 1 to 7 follow INSERT_SEGMENT; the way id goes into the id column, the street type
	 * is bound as the value SegmentTypeConstants.getType returns, and the geometry as its WKT
	 * text.
	 */
	private void setParams(Stmt stmt, IWaySegment segment) throws jsqlite.Exception{
		stmt.bind(1, segment.getWayId());
		stmt.bind(2, segment.getName());
		stmt.bind(3, segment.getMaxSpeed());
		stmt.bind(4, SegmentTypeConstants.getType(segment.getStreetType()));
		stmt.bind(5, segment.getGeometry().toText());
		stmt.bind(6, segment.isOneway() ? 1 : 0);
		stmt.bind(7, segment.isOneway_reverse() ? 1 : 0);
	}

	/**
	 * Builds the string parameters of a segment for string concatenated SQL.
	 * @param segment
	 * @return
	 */
	private String[] createSqlParams(IWaySegment segment){
		// The 19 values follow the column order of QUERY_SEGMENT_BY_ID. Single quotes in the name
		// are doubled for an SQL literal, so "Bahnhof's" becomes "Bahnhof''s".
		String[] params = new String[19];
		params[0] = "" + segment.getId();
		params[1] = segment.getName().replace("'", "''");
		params[2] = "" + 0;
		params[3] = "" + segment.getEndNodeId();
		params[4] = "" + segment.getStartNodeId();
		params[5] = "" + segment.getLanes();
		params[6] = "" + segment.getLength();
		params[7] = "" + segment.getMaxSpeed();
		params[8] = "" + segment.getSpeed();
		params[9] = "" +  SegmentTypeConstants.getType(segment.getStreetType());
		params[10] = "" + segment.getTime();
		params[11] = "" + System.currentTimeMillis();
		params[12] = "" + segment.getWayId();
		params[13] = "" + segment.getGeometry().toText();
		params[14] = "" + (segment.isOneway() ? 1 : 0);
		params[15] = "" + (segment.isOneway_reverse() ? 1 : 0);
		params[16] = "" + ( segment.isBike() ? 1 : 0);
		params[17] = "" + (segment.isCar() ? 1 : 0);
		params[18] = "" + (segment.isWalk() ? 1 : 0);
		
		return params;
	}
	
	/**
	 * measured_value is always 0 and scale always 1; the lane is 1 for forward direction and 0
	 * otherwise. expiration takes the end of validity and ts its start, both in milliseconds, so
	 * getLastTimestamp reports the latest validity start.
	 */
	private String[] createSqlParams(ILosValueDTO los){
		String[] params = new String[9];
		params[0] = "" + los.getGip_link_id();
		params[1] = "" + 0;
		params[2] = "" + los.getSegmentFrom();
		params[3] = "" + los.getSegmentTo();
		params[4] = "" + (los.isLinkdirection_forward() ? 1 : 0);
		params[5] = "" + 1;
		params[6] = "" + los.getLosValue();
		params[7] = "" + los.getValid_to().getTime();
		params[8] = "" + los.getValid_from().getTime();
		
		return params;
	}
	
	public IWaySegment readSegment(long id) {
		return null;
	}

	/**
	 * Looks the segment up by its way id, matching storeSegment, which writes getWayId into the id
	 * column. Any row means true; a query error returns false as well.
	 */
	public boolean contains(IWaySegment segment) {
		String sqlString = CONTAINS_SEGMENT_QUERY.replace("%q", "" + segment.getWayId());
		final boolean [] result = new boolean [1];
		try {
			db.exec(sqlString, new Callback() {
				
				@Override
				public void types(String[] types) {
					
				}
				
				@Override
				public boolean newrow(String[] row) {
					result[0] = true;
					return false;
				}
				
				@Override
				public void columns(String[] names) {
					
				}
			});
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
			return false;
		}
		return result[0];
	}
	
	public static final String CONTAINS_SEGMENT_QUERY = 
			"SELECT id from segments where id = %q";

	/**
	 * Inserts one value without a transaction and without first removing older rows for the same
	 * segment and lane; errors are only printed.
	 */
	public void storeLOS(ILosValueDTO los) {
		String[] params = createSqlParams(los);

		try {
			execParams(INSERT_LOS, params);
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows for each value's segment and lane are removed first, inside the same transaction, so
	 * after commit only the new values remain for those keys. A failed delete is printed inside
	 * deleteLOS and does not stop the batch, while a failed insert rolls everything back,
	 * deletions included. The caller's list is emptied as values are taken out, and stays partly
	 * emptied after a failure.
	 */
	public synchronized boolean storeLOS(List<ILosValueDTO> losList){
		boolean result = false;
		
		try {
			db.exec("BEGIN TRANSACTION;", null);
		} catch (jsqlite.Exception e1) {
			e1.printStackTrace();
			return result;
		}
		
		for(ILosValueDTO los : losList){
			deleteLOS(los);
		}
		
		Log.i(TAG, "Removed old values from the db");
		
		try {
			while (losList.size() > 0) {

				ILosValueDTO psNextValue = losList.remove(0);
				
				String[] params = createSqlParams(psNextValue);
				
				execParams(INSERT_LOS, params);
				
				// Logs whenever the remaining count is a multiple of 100; with 250 values this
				// happens at 200, 100 and finally 0.
				if (losList.size() % 100 == 0) {
					Log.i(TAG, "Progress: " + losList.size() + " to go");
				}
			}
			Log.i(TAG, "Stored new values in the db");
			db.exec("COMMIT TRANSACTION;", null);
			Log.i(TAG, "commited los storing transaction");
			result = true;
		} catch (jsqlite.Exception e1) {
			Log.e(TAG, "Error writing LOS Values", e1);
			
			try {
				db.exec("ROLLBACK TRANSACTION;", null);
			} catch (jsqlite.Exception e) {}
		}
		
		return result;
	}
	
	/**
	 * The lane is derived from the direction flag exactly as in createSqlParams(ILosValueDTO), so
	 * it matches rows stored by storeLOS.
	 */
	public void deleteLOS(ILosValueDTO los){
		String[] params = {
				"" + los.getGip_link_id(), 
				"" + (los.isLinkdirection_forward() ? 1 : 0)
		};
		try {
			execParams(DELETE_LOS, params);
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteAllLOS(){
		try {
			db.exec(DELETE_ALL_LOS, null);
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares against expiration, which createSqlParams fills from the end of validity, so values
	 * whose validity has ended are removed.
	 */
	public void deleteOldLOS(){
		long time = System.currentTimeMillis();
		
		String[] params = {"" + time};
		String stmnt = setParams(DELETE_OLD_LOS, params);
		try {
			db.exec(stmnt, null);
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 both for an empty table and when the query fails, so the two cases cannot be told
	 * apart here.
	 */
	public int getSegmentCount(){
		final int[] results = new int[1];
		
		try {
			db.exec(QUERY_SEGMENT_COUNT, new Callback() {
				
				@Override
				public void types(String[] types) {
					
				}
				
				@Override
				public boolean newrow(String[] row) {
					String count = row[0];
					Log.i(TAG, "Segments count: " + count);
					results[0] = Integer.parseInt(count);
					
					return false;
				}
				
				@Override
				public void columns(String[] names) {
					
				}
			});
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
		return results[0];
	}

	/**
	 * The count arrives as text and is compared with "0", so no number parsing is needed; a query
	 * failure leaves false.
	 */
	public boolean hasSegments() {
		final boolean[] results = new boolean[1];
		
		try {
			db.exec(QUERY_SEGMENT_COUNT, new Callback() {
				
				@Override
				public void types(String[] types) {
					
				}
				
				@Override
				public boolean newrow(String[] row) {
					String count = row[0];
					Log.i(TAG, "Segments count: " + count);
					// we have segments
					results[0] = !"0".equals(count);
					return false;
				}
				
				@Override
				public void columns(String[] names) {
					
				}
			});
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
		
		return results[0];
	}

	/**
	 * Same test as hasSegments, applied to the los table.
	 */
	public boolean hasLOS() {
		final boolean[] results = new boolean[1];
		
		try {
			db.exec(QUERY_LOS_COUNT, new Callback() {
				
				@Override
				public void types(String[] types) {
					
				}
				
				@Override
				public boolean newrow(String[] row) {
					String count = row[0];
					Log.i(TAG, "LOS count: " + count);
					results[0] = !"0".equals(count);
					return false;
				}
				
				@Override
				public void columns(String[] names) {
					
				}
			});
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
		
		return results[0];
	}
	
	/**
	 * Returns the timestamp of the most current
	 * los value 
	 */
	public long getLastTimestamp(){
		final long [] results = new long [1];
		
		try {
			db.exec(QUERY_LAST_LOS_TIMESTAMP, new Callback() {
				
				@Override
				public void types(String[] types) {
					
				}
				
				@Override
				public boolean newrow(String[] row) {
					String maxTS = row[0];
					Log.i(TAG, "MAX TS: " + maxTS);
					if(maxTS != null){
						results[0] = Long.parseLong(maxTS);
					}else{
						results[0] = 0;
					}
					return false;
				}
				
				@Override
				public void columns(String[] names) {
					
				}
			});
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
		return results[0];
	}
	
	 /**
	  * Each byte becomes two upper-case hex digits, high nibble first: byte -1 masks to 255 and
	  * gives "FF", byte 10 gives "0A", so the result is twice as long as the input.
	  */
	 public static String bytesToHex(byte[] bytes) {
		    char[] hexChars = new char[bytes.length * 2];
		    for ( int j = 0; j < bytes.length; j++ ) {
		        int v = bytes[j] & 0xFF;
		        hexChars[j * 2] = hexArray[v >>> 4];
		        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		    }
		    return new String(hexChars);
		}

	/**
	 * Like hasLOS but parsed as a long; a NULL count or a query error leaves 0.
	 */
	public long getLOSCount() {
		
		final long[] results = new long[1];
		
		try {
			db.exec(QUERY_LOS_COUNT, new Callback() {
				
				@Override
				public void types(String[] types) {
					
				}
				
				@Override
				public boolean newrow(String[] row) {
					String count = row[0];
					Log.i(TAG, "LOS count: " + count);
					if(count != null){
						results[0] = Long.parseLong(count);
					}
					return false;
				}
				
				@Override
				public void columns(String[] names) {
					
				}
			});
		} catch (jsqlite.Exception e) {
			e.printStackTrace();
		}
		
		return results[0];
	}

}
