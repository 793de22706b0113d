/*
 * Keeps one SQLiteOpenHelper for the collector's measurements database and creates its two tables
 * the first time the file is opened. Callers get it through getInstance, which ties it to the
 * application context rather than to an activity.
 */
package at.velrelia.mobile.collector.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the collector's database with the two tables MeasurementDatabase reads and writes.
 */
public class MeasurementDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "measurements.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file when the database is
	 * opened, and calls onUpgrade when this one is higher.
	 */
	private static final int DATABASE_VERSION = 1;

	private static MeasurementDBHelper instance;

	private final Context context;

	private MeasurementDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * One helper per application context.
	 */
	public static synchronized MeasurementDBHelper getInstance(Context context) {
		// The application context lives as long as the process, so the helper kept in the static
		// field holds no activity.
		Context appContext = context.getApplicationContext();
		// A different application context replaces the helper; the same one gets the existing
		// helper back.
		if (instance == null || instance.context != appContext) {
			instance = new MeasurementDBHelper(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist. SQLite assigns the row ids in both
		// tables through AUTOINCREMENT.
		db.execSQL("CREATE TABLE " + MeasurementDatabase.MEASUREMENTS + " (" + MeasurementDatabase.MEASUREMENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MeasurementDatabase.MEASUREMENT_TYPE + " TEXT, " + MeasurementDatabase.MEASUREMENT_TIMESTAMP + " INTEGER, "
				+ MeasurementDatabase.MEASUREMENT_IS_SERVER_SYNC + " INTEGER, " + MeasurementDatabase.MEASUREMENT_VALUE + " TEXT)");
		db.execSQL("CREATE TABLE " + MeasurementDatabase.VALUES + " (" + MeasurementDatabase.VALUE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MeasurementDatabase.VALUE_MID + " INTEGER, " + MeasurementDatabase.VALUE_KEY + " TEXT, " + MeasurementDatabase.VALUE_VALUE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
