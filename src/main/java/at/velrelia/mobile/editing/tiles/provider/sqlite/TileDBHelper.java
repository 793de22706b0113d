/*
 * Creates the tiles.db schema with SQLiteOpenHelper, which calls onCreate once when the file has
 * no tables yet. Every table and column name is taken from the static imports of
 * SQLITETileDatabase, so the schema and the queries that read it share one set of names.
 */
package at.velrelia.mobile.editing.tiles.provider.sqlite;

import static at.velrelia.mobile.editing.tiles.provider.sqlite.SQLITETileDatabase.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens tiles.db with the tables SQLITETileDatabase uses: tiles, nodes, ways, their links and the
 * original properties of locally changed nodes and ways.
 */
public class TileDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "tiles.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file; raising it makes
	 * the framework call onUpgrade on existing files instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	public TileDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tile id is a text primary key, so a tile id can appear at most once; its
		// coordinates, timestamps and dubious flag are stored as integers.
		db.execSQL("CREATE TABLE " + TILE_TABLE + " (" + TILE_ID + " TEXT PRIMARY KEY, " + TILE_X + " INTEGER, " + TILE_Y + " INTEGER, "
				+ TIMESTAMP + " INTEGER, " + DUBIOUS + " INTEGER, " + LOCALTIME + " INTEGER)");
		// Nodes and ways are keyed by their own id, so a plain INSERT of an id already stored
		// fails on the primary key; only nodes carry lon and lat, as REAL columns.
		db.execSQL("CREATE TABLE " + NODES_TABLE + " (" + ID + " INTEGER PRIMARY KEY, " + VERSION + " INTEGER, " + TYPE + " TEXT, "
				+ NODE_LON + " REAL, " + NODE_LAT + " REAL, " + PROPERTIES + " TEXT, " + META + " TEXT, " + TIMESTAMP + " INTEGER, " + CHANGED + " INTEGER)");
		db.execSQL("CREATE TABLE " + WAYS_TABLE + " (" + ID + " INTEGER PRIMARY KEY, " + VERSION + " INTEGER, " + TYPE + " TEXT, "
				+ PROPERTIES + " TEXT, " + META + " TEXT, " + TIMESTAMP + " INTEGER, " + CHANGED + " INTEGER)");
		// The three link tables get an autoincrement id of their own, so nothing stops the same
		// node and way, or tile and element, from being linked in several rows.
		db.execSQL("CREATE TABLE " + NODES_TO_WAYS_TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + NODE_ID + " INTEGER, "
				+ WAY_ID + " INTEGER, " + INDEX + " INTEGER)");
		db.execSQL("CREATE TABLE " + TILE_TO_NODE_TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TILE_ID + " TEXT, " + NODE_ID + " INTEGER)");
		db.execSQL("CREATE TABLE " + TILE_TO_WAY_TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TILE_ID + " TEXT, " + WAY_ID + " INTEGER)");
		// These tables hold only an id and a properties text, one row per node or way id.
		db.execSQL("CREATE TABLE " + OLD_NODES_TABLE + " (" + ID + " INTEGER PRIMARY KEY, " + PROPERTIES + " TEXT)");
		db.execSQL("CREATE TABLE " + OLD_WAYS_TABLE + " (" + ID + " INTEGER PRIMARY KEY, " + PROPERTIES + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
