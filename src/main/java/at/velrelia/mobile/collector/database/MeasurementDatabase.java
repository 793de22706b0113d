/*
 * Stores Measurement objects in two SQLite tables. Each measurements row carries the type,
 * timestamp, sync flag and the subclass's own DB string, and each attached MeasurementValue
 * becomes a values row whose mid holds that measurement's id. Reads select rows by the type string
 * mapped from the requested class, create that class reflectively, and rebuild it from the columns
 * and its value rows. The sync flag drives the rest: readers and counters filter on it, update
 * methods set it for an id list or for all rows, and deletes can remove only synced or only
 * unsynced rows together with their values. The constructor opens the database first, and most
 * methods then check isOpen before touching it.
 */
package at.velrelia.mobile.collector.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import at.velrelia.mobile.collector.data.Measurement;
import at.velrelia.mobile.collector.data.MeasurementAccel;
import at.velrelia.mobile.collector.data.MeasurementAmbTemp;
import at.velrelia.mobile.collector.data.MeasurementAmbTempSD;
import at.velrelia.mobile.collector.data.MeasurementGPS;
import at.velrelia.mobile.collector.data.MeasurementGravity;
import at.velrelia.mobile.collector.data.MeasurementGyro;
import at.velrelia.mobile.collector.data.MeasurementIllum;
import at.velrelia.mobile.collector.data.MeasurementLinAccel;
import at.velrelia.mobile.collector.data.MeasurementMFS;
import at.velrelia.mobile.collector.data.MeasurementOxidizingGas;
import at.velrelia.mobile.collector.data.MeasurementPrecisionGas;
import at.velrelia.mobile.collector.data.MeasurementPressure;
import at.velrelia.mobile.collector.data.MeasurementPressureSD;
import at.velrelia.mobile.collector.data.MeasurementProximity;
import at.velrelia.mobile.collector.data.MeasurementRGBC;
import at.velrelia.mobile.collector.data.MeasurementReducingGas;
import at.velrelia.mobile.collector.data.MeasurementRelHum;
import at.velrelia.mobile.collector.data.MeasurementRelHumSD;
import at.velrelia.mobile.collector.data.MeasurementRotVector;
import at.velrelia.mobile.collector.data.MeasurementTemp;
import at.velrelia.mobile.collector.data.MeasurementValue;
import at.velrelia.mobile.collector.data.MeasurementWifi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MeasurementDatabase {

	public static final String TAG = "Measurement Database";

	public static final String MEASUREMENTS = "measurements";
	/**
	 * Quoted because VALUES is an SQL keyword; every statement that names this table uses this
	 * constant, so the quotes always reach SQL.
	 */
	public static final String VALUES = "'values'";

	public static final String MEASUREMENT_ID = "id";
	public static final String MEASUREMENT_TYPE = "type";
	public static final String MEASUREMENT_TIMESTAMP = "timestamp";
	public static final String MEASUREMENT_IS_SERVER_SYNC = "is_server_sync";
	public static final String MEASUREMENT_VALUE = "value";

	/**
	 * Equal to MEASUREMENT_ID, which is why inserts and parse can use MEASUREMENT_ID as a column
	 * name on the values table.
	 */
	public static final String VALUE_ID = "id";
	public static final String VALUE_MID = "mid";
	public static final String VALUE_KEY = "key";
	public static final String VALUE_VALUE = "value";

	/**
	 * Projections passed to the queries; parse reads columns by name, so their order does not
	 * matter.
	 */
	public static final String[] MEASUREMENTS_FILTER = new String[] { MEASUREMENT_ID, MEASUREMENT_TYPE, MEASUREMENT_TIMESTAMP, MEASUREMENT_IS_SERVER_SYNC, MEASUREMENT_VALUE };
	public static final String[] VALUES_FILTER = new String[] { VALUE_ID, VALUE_MID, VALUE_KEY, VALUE_VALUE };
	
	/**
	 * The ? here is not a bind parameter: updateSyncStatusOfMeasurement replaces it by text with a
	 * comma-joined id list, e.g. ids {3, 7} give "id in (3,7)".
	 */
	private static final String SYNC_STATUS_UPDATE_SELECT = MeasurementDatabase.MEASUREMENT_ID + " in (?)";
	
	/**
	 * Maps each Measurement subclass to the string the read queries match against the type column;
	 * a class must be registered here to be queried.
	 */
	private Map<Class<? extends Measurement>, String> classToMeasurementConstant = new HashMap<Class<? extends Measurement>, String>();

	private SQLiteDatabase db;
	private MeasurementDBHelper helper;
	/**
	 * Kept so open can use it when it has to fetch the helper again.
	 */
	private Context context;

	
	/**
	 * Opens the database before filling the type map, so a failure to open stops construction.
	 */
	public MeasurementDatabase(Context context) {
		open(context);
		initClassToMeasurementMap();
	}
	
	private void initClassToMeasurementMap() {
		
		classToMeasurementConstant.put(MeasurementAccel.class, "accel");
		classToMeasurementConstant.put(MeasurementGPS.class, "gps");
		classToMeasurementConstant.put(MeasurementAmbTemp.class, "amb_temp");
		classToMeasurementConstant.put(MeasurementGravity.class, "gravity");
		classToMeasurementConstant.put(MeasurementGyro.class, "gyro");
		classToMeasurementConstant.put(MeasurementIllum.class, "illum");
		classToMeasurementConstant.put(MeasurementLinAccel.class, "lin_accel");
		classToMeasurementConstant.put(MeasurementMFS.class, "mfs");
		classToMeasurementConstant.put(MeasurementOxidizingGas.class, "oxidizing_gas");
		classToMeasurementConstant.put(MeasurementReducingGas.class, "reducing_gas");
		classToMeasurementConstant.put(MeasurementPrecisionGas.class, "precision_gas");
		classToMeasurementConstant.put(MeasurementPressure.class, "atm_pres");
		classToMeasurementConstant.put(MeasurementProximity.class, "proximity");
		classToMeasurementConstant.put(MeasurementRelHum.class, "rel_hum");
		classToMeasurementConstant.put(MeasurementRotVector.class, "rot_vector");
		classToMeasurementConstant.put(MeasurementRGBC.class, "rgbc");
		classToMeasurementConstant.put(MeasurementTemp.class, "temp");
		classToMeasurementConstant.put(MeasurementWifi.class, "wifi");
		classToMeasurementConstant.put(MeasurementPressureSD.class, "pressure_sd");
		classToMeasurementConstant.put(MeasurementAmbTempSD.class, "amb_temp_sd");
		classToMeasurementConstant.put(MeasurementRelHumSD.class, "relhum_sd");
		
	}

	/**
	 * Fetches the helper and a writable database only when there is no connection yet or it was
	 * closed; on an open database only the stored context changes.
	 */
	public void open(Context context) {
		this.context = context;
		if (db == null || !db.isOpen()) {
			helper = MeasurementDBHelper.getInstance(this.context);
			db = helper.getWritableDatabase();
		}
	}

	/**
	 * Inserts the measurement row and then one values row per MeasurementValue inside one
	 * transaction; nothing is written when the database is closed. A failed measurement insert
	 * skips its values, a failed value insert skips only itself, both are only logged, and the
	 * rows that did insert are committed.
	 */
	public void putMeasurement(Measurement measurement) {
		if (startTransaction()) {
			ContentValues mesValues = new ContentValues();
			// This text must equal the mapped string for the class, or the read methods will not
			// find the row.
			mesValues.put(MEASUREMENT_TYPE, measurement.getMeasurementType().toString());
			mesValues.put(MEASUREMENT_TIMESTAMP, measurement.getTimestamp());
			mesValues.put(MEASUREMENT_IS_SERVER_SYNC, measurement.isServerSync());
			mesValues.put(MEASUREMENT_VALUE, measurement.getDBString());
			// insert returns the new row id, or -1 on failure; that id becomes the mid of every
			// value row below.
			long primKey = db.insert(MEASUREMENTS, MEASUREMENT_ID, mesValues);
			if (primKey != -1) {
				Iterator<MeasurementValue> valueIter = measurement.getMeasurementValues().iterator();
				while (valueIter.hasNext()) {
					MeasurementValue v = valueIter.next();
					ContentValues valValues = new ContentValues();
					valValues.put(VALUE_MID, primKey);
					valValues.put(VALUE_KEY, v.getKey());
					valValues.put(VALUE_VALUE, v.getValue());
					long valId = db.insert(VALUES, MEASUREMENT_ID, valValues);
					if (valId != -1) {
					}
					else {
						Log.w(TAG, "Could not insert value");
					}
				}
			}
			else {
				Log.w(TAG, "Could not insert measurement");
			}
			// Marks the transaction successful and ends it, which commits everything inserted
			// above.
			stopTransaction();
		}
	}	
	
	/**
	 * Descending order with a limit returns the maxCount latest rows of this type, newest first.
	 */
	public <T extends Measurement> ArrayList<T> getLatestMeasurements(Class<T> clz, int maxCount) {
		ArrayList<T> measurements = new ArrayList<T>();
		// On a closed database the empty list is returned.
		if (isOpen()) {
			// The limit is passed as the decimal text of maxCount, e.g. 5 gives LIMIT 5.
			Cursor cursorM = db.query(MEASUREMENTS, MEASUREMENTS_FILTER, MEASUREMENT_TYPE + "=?", new String[] { classToMeasurementConstant.get(clz) }, null, null, MEASUREMENT_TIMESTAMP + " DESC", String.valueOf(maxCount));
			measurements = parse(cursorM, clz);
		}
		return measurements;
	}
	
	/**
	 * Returns every row of the class's type, oldest first by timestamp.
	 */
	public <T extends Measurement> ArrayList<T> getAllMeasurements(Class<T> clz) {
		ArrayList<T> measurements = new ArrayList<T>();
		if (isOpen()) {
			Cursor cursorM = db.query(MEASUREMENTS, MEASUREMENTS_FILTER, MEASUREMENT_TYPE + "=?", new String[] { classToMeasurementConstant.get(clz) }, null, null, MEASUREMENT_TIMESTAMP + " ASC");
			measurements = parse(cursorM, clz);
		}
		return measurements;
	}

	/**
	 * Like the method above, restricted to rows whose sync flag matches; the boolean is bound as
	 * "1" or "0" because ContentValues stores it as an integer.
	 */
	public <T extends Measurement> ArrayList<T> getAllMeasurements(Class<T> clz, boolean isSync) {
		ArrayList<T> measurements = new ArrayList<T>();
		if (isOpen()) {
			Cursor cursorM = db.query(MEASUREMENTS, MEASUREMENTS_FILTER, MEASUREMENT_IS_SERVER_SYNC + "=? AND " + MEASUREMENT_TYPE + "=?", new String[] {
					isSync ? "1" : "0",
					classToMeasurementConstant.get(clz) }, null, null, MEASUREMENT_TIMESTAMP + " ASC");
			measurements = parse(cursorM, clz);
		}
		return measurements;
	}
	
	
	/**
	 * Returns -1 when the database is closed, which callers can tell apart from an empty table;
	 * count(*) always yields exactly one row, so the first row holds the total.
	 */
	public int getCountOfMeasurements() {
		int count = -1;
		if (isOpen()) {
			Cursor mCount = db.rawQuery("select count(*) from " + MEASUREMENTS, null);
			mCount.moveToFirst();
			count = mCount.getInt(0);
			mCount.close();		
		}
		return count;
	}

	
	/**
	 * Same count, limited to rows whose sync flag equals isSync.
	 */
	public int getCountOfMeasurements(boolean isSync) {
		int count = -1;
		if (isOpen()) {
			Cursor mCount = db.rawQuery("select count(*) from " + MEASUREMENTS + " where " + MEASUREMENT_IS_SERVER_SYNC + "=?", new String[] { isSync ? "1" : "0" });
			mCount.moveToFirst();
			count = mCount.getInt(0);
			mCount.close();		
		}
		return count;
	}

	/**
	 * Builds one instance of clz per cursor row through its no-argument constructor, lets the
	 * subclass decode the value column, copies id, sync flag, timestamp and type, then runs one
	 * extra query per row to attach its values rows. The result keeps the cursor's order, and both
	 * cursors are closed here, so callers must not use c afterwards.
	 */
	private <T extends Measurement> ArrayList<T> parse(Cursor c, Class<T> clz) {
		ArrayList<T> measurements = new ArrayList<T>();
		while (c.moveToNext()) {
			T m = null;
			try {
				m = clz.newInstance();
			}
			catch (InstantiationException e) {
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// The subclass decodes its own value string before the common fields are set on it.
			m.parse(c.getString(c.getColumnIndex(MEASUREMENT_VALUE)));
			long id = c.getLong(c.getColumnIndex(MEASUREMENT_ID));
			int isSync = c.getInt(c.getColumnIndex(MEASUREMENT_IS_SERVER_SYNC));
			long time = c.getLong(c.getColumnIndex(MEASUREMENT_TIMESTAMP));
			String mt = c.getString(c.getColumnIndex(MEASUREMENT_TYPE));
			m.setId(id);
			// The flag is stored as an integer; only 1 counts as synced.
			m.setServerSync(isSync == 1);
			m.setTimestamp(time);
			m.setMeasurementType(mt);
			
			// Loads this measurement's attached pairs; id + "" turns the long into the bind
			// string.
			Cursor cursorV = db.query(VALUES, VALUES_FILTER, VALUE_MID + "=?", new String[] { id + "" }, null, null, null);
			while (cursorV.moveToNext()) {
				long vid = cursorV.getLong(cursorV.getColumnIndex(MEASUREMENT_ID));
				long vmid = cursorV.getLong(cursorV.getColumnIndex(VALUE_MID));
				String key = cursorV.getString(cursorV.getColumnIndex(VALUE_KEY));
				String value = cursorV.getString(cursorV.getColumnIndex(VALUE_VALUE));
				m.getMeasurementValues().add(new MeasurementValue(vid, vmid, key, value));
			}
			cursorV.close();
			measurements.add(m);			
		}
		c.close();
		Log.v(TAG, "Pulled " + measurements.size() + " gps measurements out of db");
		return measurements;
	}
	
	/**
	 * If every id was updated and deleteSyncedMeasurements is set, it then deletes all synced
	 * measurements and their values, not only these ids. Example: three ids of which one has no
	 * row update two rows, so it returns false and deletes nothing.
	 */
	public boolean updateSyncStatusOfMeasurement(long[] ids, boolean isServerSync, boolean deleteSyncedMeasurements) {
		boolean result = true;
		boolean success = updateSyncStatusOfMeasurement(ids, isServerSync);		
		if (success == false) {
			result = false;
		}
		else if (success && deleteSyncedMeasurements) {
			deleteAllMeasurements(true);
		}
		return result;
	}	
	
	/**
	 * Sets the flag on the listed rows and returns true only when the updated count equals
	 * ids.length. Duplicate ids count twice but match one row: ids {4, 4} give "id in (4,4)", one
	 * updated row against a length of 2, so false.
	 */
	public boolean updateSyncStatusOfMeasurement(long[] ids, boolean isServerSync) {
		boolean result = false;
		if (isOpen()) {		
			String updateString = "";
			for (int i = 0; i < ids.length; i++) {
				updateString += ids[i];
				if (i < ids.length - 1) {
					updateString += ",";
				}
			}			
			// The constant contains one ?, so replace swaps exactly that placeholder for the id
			// list.
			updateString = SYNC_STATUS_UPDATE_SELECT.replace("?", updateString);
			ContentValues v = new ContentValues();
			v.put(MeasurementDatabase.MEASUREMENT_IS_SERVER_SYNC, isServerSync);
			long numberOfUpdatedRows = db.update(MeasurementDatabase.MEASUREMENTS, v, updateString, null);
			Log.v(TAG, "Updated sync status of " + numberOfUpdatedRows + " measurements");		
			if (numberOfUpdatedRows == ids.length) {
				result = true;
			}
			return result;
		}
		return result;		
	}
	
	/**
	 * Sets the flag on every row; it returns true only when at least one row changed, so an empty
	 * table gives false.
	 */
	public boolean updateSyncStatusOfMeasurement(boolean isServerSync) {
		boolean result = false;
		if (isOpen()) {		
			ContentValues v = new ContentValues();
			v.put(MeasurementDatabase.MEASUREMENT_IS_SERVER_SYNC, isServerSync);
			if (db.update(MeasurementDatabase.MEASUREMENTS, v, null, null) > 0)
				result = true;
		}
		return result;
	}	

	/**
	 * The same two deletes as clearDatabase, but any exception is caught and logged instead of
	 * reaching the caller.
	 */
	public void deleteAllMeasurements() {
		if (isOpen()) {
			try {
				db.delete(MEASUREMENTS, null, null);
				db.delete(VALUES, null, null);
				Log.v(TAG, "Deleted all Measurements");
			}
			catch (Exception e) {
				Log.w(TAG, "Could not delete measurements", e);
			}
		}
	}	

	
	/**
	 * Values are deleted first because the subquery finds them by joining on measurement rows with
	 * the given flag; once those rows are gone, their values could no longer be matched. The
	 * measurement rows with that flag are deleted after.
	 */
	public void deleteAllMeasurements(boolean syncObj) {
		if (isOpen()) {
			db.execSQL("DELETE from " + VALUES + " where " + VALUES + "." + VALUE_ID + " in (SELECT " + VALUES + "." + VALUE_ID + " from " + VALUES + "," + MeasurementDatabase.MEASUREMENTS + " where " + VALUE_MID + "=" + MeasurementDatabase.MEASUREMENTS + "." + MeasurementDatabase.MEASUREMENT_ID + " and " + MeasurementDatabase.MEASUREMENT_IS_SERVER_SYNC + "=?)", new String[] {syncObj ? "1" : "0"});
			db.delete(MeasurementDatabase.MEASUREMENTS, MeasurementDatabase.MEASUREMENT_IS_SERVER_SYNC + "=?", new String[] { syncObj ? "1" : "0" } );			
			Log.v(TAG, "Deleted all " + (syncObj ? "synchronized" : "unsynchronized") + " Measurements");
		}
	}

	
	public void clearDatabase() {
		if (isOpen()) {
			db.delete(MEASUREMENTS, null, null);
			db.delete(VALUES, null, null);
			Log.w(TAG, "Deleted all rows of all tables");
		}
	}

	/**
	 * db is assigned by open in the constructor, so it is set on any constructed instance.
	 */
	public boolean isOpen() {
		return db.isOpen();
	}

	public boolean isInTransaction() {
		return db.inTransaction();
	}

	/**
	 * A true result means a transaction is open on the connection, and stopTransaction must follow
	 * on the same thread.
	 */
	public boolean startTransaction() {
		boolean result = false;
		if (isOpen()) {
			db.beginTransaction();
			result = true;
		}
		else {
			Log.w(TAG, "Could not start transaction");
		}
		return result;
	}

	/**
	 * Marks success before ending, so when the database is open, work done since startTransaction
	 * is always committed and never rolled back here.
	 */
	public boolean stopTransaction() {
		boolean result = false;
		if (isOpen()) {
			db.setTransactionSuccessful();
			db.endTransaction();
			result = true;
		}
		else {
			Log.w(TAG, "Could not stop transaction");
		}
		return result;
	}

	/**
	 * Closes both the connection and the helper; open(context) can reopen afterwards because it
	 * checks isOpen.
	 */
	public void close() {
		if (isOpen()) {
			Log.v(TAG, "Closing Database");
			db.close();
			helper.close();
		}
	}

	/**
	 * Returns the full file path of the database, not just its name.
	 */
	public String getDBName() {
		return db.getPath();
	}
	

}
