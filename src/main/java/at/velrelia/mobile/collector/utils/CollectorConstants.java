/*
 * Gathers the shared string keys and integer message codes that the settings, the message handlers
 * and the bundles attached to messages use, so every side agrees on the same values. Each setting
 * key is paired with a value constant; the values are mostly Strings, even for numbers such as
 * intervals. MeasurementType binds each measurement-type string to the code of its "measurement
 * added" database message and to a flag; every entry whose flag is false carries
 * MSG_DATABASE_NONE. Across the message-type and database-event groups every code is distinct, so
 * a new code must avoid all existing ones.
 */
package at.velrelia.mobile.collector.utils;

/**
 * Defines keys for different messages.<br>
 * Furthermore, this class defines specific data-keys which are used to include data into the bundle attached to a message. The data-keys are used to gain access to different data in the attached bundle.
 */
public class CollectorConstants {
	/*
	 * keys for settings
	 */
	// host
	public static final String KEY_PREF_HOST = "pref_host";
	/**
	 * Value paired with KEY_PREF_HOST; like the port below it is a String, so anything needing a
	 * number must parse it.
	 */
	public static final String KEY_PREF_HOST_SV = "data-collector.example";
	
	// port
	public static final String KEY_PREF_PORT = "pref_port";
	public static final String KEY_PREF_PORT_SV = "11111";
	
	// userID
	public static final String KEY_PREF_USERID = "pref_userid";
	public static final String KEY_PREF_USERID_SV = "test";
	
	// synchronization interval
	public static final String KEY_PREF_SYNC_INTERVAL = "pref_syncInterval";
	/**
	 * Kept as a String in milliseconds, so a reader must parse it before using it as a time span.
	 */
	public static final String KEY_PREF_SYNC_INTERVAL_SV = "60000";					// 60000ms = 60s = 1m
	
	// update interval GPS
	public static final String KEY_PREF_UPDATE_INTERVAL_GPS = "pref_updateIntervalGPS";
	public static final String KEY_PREF_UPDATE_INTERVAL_GPS_SV = "0";				// 0ms
	
	// update tolerance GPS
	public static final String KEY_PREF_UPDATE_TOLERANCE_GPS = "pref_updateToleranceGPS";
	public static final String KEY_PREF_UPDATE_TOLERANCE_GPS_SV = "0";				// 0m
	
	// update interval MFS
	public static final String KEY_PREF_UPDATE_INTERVAL_MFS = "pref_updateIntervalMFS";
	public static final String KEY_PREF_UPDATE_INTERVAL_MFS_SV = "5000";			// 5000ms
	
	// service running flag
	public static final String KEY_PREF_IS_SERVICE_RUNNING = "is_service_running";
	/**
	 * The only setting value here typed boolean rather than String.
	 */
	public static final boolean KEY_PREF_IS_SERVICE_RUNNING_SV = false;
	
	/*
	 * data-keys for the measurement-types
	 */
	public static final String MEASUREMENT_TYPE_GPS = "gps";
	public static final String MEASUREMENT_TYPE_WIFI = "wifi";
	public static final String MEASUREMENT_TYPE_TEMP = "temp";
	public static final String MEASUREMENT_TYPE_MFS = "mfs";
	public static final String MEASUREMENT_TYPE_ACCEL = "accel";
	public static final String MEASUREMENT_TYPE_AMBTEMP = "amb_temp";
	public static final String MEASUREMENT_TYPE_AMBTEMPSD = "amb_temp_sd";
	public static final String MEASUREMENT_TYPE_ILLUM = "illum";
	public static final String MEASUREMENT_TYPE_PRESSURE = "atm_pres";
	public static final String MEASUREMENT_TYPE_PRESSURESD = "pressure_sd";
	public static final String MEASUREMENT_TYPE_RELHUM = "rel_hum";
	public static final String MEASUREMENT_TYPE_RELHUMSD = "relhum_sd";
	public static final String MEASUREMENT_TYPE_PRECISIONGAS = "precision_gas";
	public static final String MEASUREMENT_TYPE_OXIDIZINGGAS = "oxidizing_gas";
	public static final String MEASUREMENT_TYPE_REDUCINGGAS = "reducing_gas";
	public static final String MEASUREMENT_TYPE_RGBC = "rgbc";
	public static final String MEASUREMENT_TYPE_LINACCEL = "lin_accel";
	public static final String MEASUREMENT_TYPE_GRAVITY = "gravity";
	public static final String MEASUREMENT_TYPE_GYRO = "gyro";
	public static final String MEASUREMENT_TYPE_ROTVECTOR = "rot_vector";
	public static final String MEASUREMENT_TYPE_PROXIMITY = "proximity";

	
	/**
	 * defines the MeasurementTypes and their respective message IDs
	 */
	public enum MeasurementType {
		/**
		 * The arguments are the type string, the database message code and whether the collector
		 * handles the type. The 14 entries with true come first; the 7 entries with false all use
		 * MSG_DATABASE_NONE. MSG_DATABASE_* is declared further down but can be used here because
		 * those fields are compile-time constants.
		 */
		GPS				(MEASUREMENT_TYPE_GPS, 			MSG_DATABASE_MEASUREMENT_ADDED_GPS, 		true),
		WIFI			(MEASUREMENT_TYPE_WIFI,			MSG_DATABASE_MEASUREMENT_ADDED_WIFI, 		true),
		TEMP			(MEASUREMENT_TYPE_TEMP,			MSG_DATABASE_MEASUREMENT_ADDED_TEMP, 		true),
		MFS				(MEASUREMENT_TYPE_MFS, 			MSG_DATABASE_MEASUREMENT_ADDED_MFS, 		true),
		ACCEL			(MEASUREMENT_TYPE_ACCEL,		MSG_DATABASE_MEASUREMENT_ADDED_ACCEL,		true),
		AMBTEMP			(MEASUREMENT_TYPE_AMBTEMP,		MSG_DATABASE_MEASUREMENT_ADDED_AMBTEMP,		true),
		ILLUM			(MEASUREMENT_TYPE_ILLUM,		MSG_DATABASE_MEASUREMENT_ADDED_ILLUM,		true),
		PRESSURE		(MEASUREMENT_TYPE_PRESSURE,		MSG_DATABASE_MEASUREMENT_ADDED_PRESSURE,	true),
		/**
		 * The enum constant is HUM, yet its string is MEASUREMENT_TYPE_RELHUM, so HUM.toString()
		 * gives "rel_hum".
		 */
		HUM				(MEASUREMENT_TYPE_RELHUM,		MSG_DATABASE_MEASUREMENT_ADDED_RELHUM,		true),
		LINACCEL		(MEASUREMENT_TYPE_LINACCEL,		MSG_DATABASE_MEASUREMENT_ADDED_LINACCEL,	true),
		GRAVITY			(MEASUREMENT_TYPE_GRAVITY,		MSG_DATABASE_MEASUREMENT_ADDED_GRAVITY,		true),
		GYRO			(MEASUREMENT_TYPE_GYRO, 		MSG_DATABASE_MEASUREMENT_ADDED_GYRO,		true),
		ROTVECTOR		(MEASUREMENT_TYPE_ROTVECTOR,	MSG_DATABASE_MEASUREMENT_ADDED_ROTVECTOR,	true),
		PROXIMITY		(MEASUREMENT_TYPE_PROXIMITY,	MSG_DATABASE_MEASUREMENT_ADDED_PROXIMITY,	true),
		AMBTEMPSD		(MEASUREMENT_TYPE_AMBTEMPSD,	MSG_DATABASE_NONE,							false),
		PRESSURESD		(MEASUREMENT_TYPE_PRESSURESD,	MSG_DATABASE_NONE,							false),
		RELHUMSD		(MEASUREMENT_TYPE_RELHUMSD,		MSG_DATABASE_NONE,							false),
		PRECISIONGAS	(MEASUREMENT_TYPE_PRECISIONGAS,	MSG_DATABASE_NONE,							false),
		OXIDIZINGGAS	(MEASUREMENT_TYPE_OXIDIZINGGAS,	MSG_DATABASE_NONE,							false),
		REDUCINGGAS		(MEASUREMENT_TYPE_REDUCINGGAS,	MSG_DATABASE_NONE,							false),
		RGBC			(MEASUREMENT_TYPE_RGBC,			MSG_DATABASE_NONE,							false);

		/**
		 * Returned by toString, so GPS.toString() is "gps" while GPS.name() is still "GPS"; code
		 * that switches between the two must pick one consistently.
		 */
		private final String name;
		private final int msgID;
		/**
		 * Filled from the constructor argument isHandledByCollector and returned by the getter of
		 * that name.
		 */
		private final boolean storeInDB;
		
		MeasurementType(String theName, int theMsgID, boolean isHandledByCollector) {
			name = theName;
			msgID = theMsgID;
			storeInDB = isHandledByCollector;
		}  
		public String toString() {
			return name;
		}
		/**
		 * Gives -1 (MSG_DATABASE_NONE) for AMBTEMPSD, PRESSURESD, RELHUMSD, PRECISIONGAS,
		 * OXIDIZINGGAS, REDUCINGGAS and RGBC, so callers must not treat that value as a real
		 * message code.
		 */
		public int getMsgID() {
			return msgID;
		}
		public boolean isHandledByCollector() {
			return storeInDB;
		}
	}
	
	/**
	 * define labels for getting values out of GPS-Values-bundle
	 */
	public enum GPSValueKey {
		/**
		 * toString gives the bundle key, e.g. LAT gives "lat"; SATCOUNT's key "satCount" is the
		 * only mixed-case one.
		 */
		LAT				("lat"),
		LON 			("lon"),
		ALT				("alt"),
		ACC				("acc"),
		HDOP			("hdop"),
		VDOP			("vdop"),
		SATCOUNT		("satCount");
		
		private final String name;
		GPSValueKey(String s) {
			name = s;
		}
		public String toString() {
			return name;
		}
	}
	
	/*
	 * message-types
	 */
	public static final int MSG_REGISTER_CLIENT = 0;
	public static final int MSG_UNREGISTER_CLIENT = 1;
	public static final int MSG_DELETE_DB = 2;
	public static final int MSG_PUBLISH_LOG_STRING = 3;
	public static final int MSG_PREPARE_SHUTDOWN = 4;
	public static final int MSG_STOP_SERVICE = 5;
	public static final int MSG_SET_USERID = 6;
	public static final int MSG_SET_SYNC_INTERVAL = 7;
	public static final int MSG_ADD_GPSCOLLECTOR = 8;
	public static final int MSG_START_COLLECTING = 9;
	public static final int MSG_SERVICE_STRINGS = 10;
	/**
	 * From here each add-collector code N pairs with a database event N+1 (WIFI 12 and 13, up to
	 * PROXIMITY 42 and 43), but GPS is the exception: add is 8 and its event is 11.
	 */
	public static final int MSG_ADD_WIFICOLLECTOR = 12;
	public static final int MSG_ADD_TEMPCOLLECTOR = 14;
	public static final int MSG_ADD_MFSCOLLECTOR = 16;
	public static final int MSG_GPS_AVAILABLE = 18;
	public static final int MSG_GPS_UNAVAILABLE = 19;
	public static final int MSG_ADD_PROXIMITY_ALERT = 20;
	public static final int MSG_REMOVE_PROXIMITY_ALERT = 21;
	/**
	 * Battery has an add code and the bundle key ADD_BATTERYCOLLECTOR, but no MeasurementType
	 * entry and no database event.
	 */
	public static final int MSG_ADD_BATTERYCOLLECTOR = 22;
	public static final int MSG_PROTOCOLBUFFERS = 23;
	public static final int MSG_ADD_ACCELCOLLECTOR = 24;
	public static final int MSG_ADD_AMBTEMPCOLLECTOR = 26;
	public static final int MSG_ADD_ILLUMCOLLECTOR = 28;
	public static final int MSG_ADD_PRESSURECOLLECTOR = 30;
	public static final int MSG_ADD_RELHUMCOLLECTOR = 32;
	public static final int MSG_ADD_LINACCELCOLLECTOR = 34;
	public static final int MSG_ADD_GYROCOLLECTOR = 36;
	public static final int MSG_ADD_ROTVECTORCOLLECTOR = 38;
    public static final int MSG_ADD_GRAVITYCOLLECTOR = 40;
    public static final int MSG_ADD_PROXIMITYCOLLECTOR = 42;
	
	// messages for database events
	public static final int MSG_DATABASE_NONE = -1;
	public static final int MSG_DATABASE_MEASUREMENT_ADDED_GPS = 11;
	public static final int MSG_DATABASE_MEASUREMENT_ADDED_WIFI = 13;
	public static final int MSG_DATABASE_MEASUREMENT_ADDED_TEMP = 15;
	public static final int MSG_DATABASE_MEASUREMENT_ADDED_MFS = 17;
	public static final int MSG_DATABASE_MEASUREMENT_ADDED_ACCEL = 25;
	public static final int MSG_DATABASE_MEASUREMENT_ADDED_AMBTEMP = 27;
	public static final int MSG_DATABASE_MEASUREMENT_ADDED_ILLUM = 29;
	public static final int MSG_DATABASE_MEASUREMENT_ADDED_PRESSURE = 31;
	public static final int MSG_DATABASE_MEASUREMENT_ADDED_RELHUM = 33;
	public static final int MSG_DATABASE_MEASUREMENT_ADDED_LINACCEL = 35;
	public static final int MSG_DATABASE_MEASUREMENT_ADDED_GYRO = 37;
	public static final int MSG_DATABASE_MEASUREMENT_ADDED_ROTVECTOR = 39;
	public static final int MSG_DATABASE_MEASUREMENT_ADDED_GRAVITY = 41;
	public static final int MSG_DATABASE_MEASUREMENT_ADDED_PROXIMITY = 43;

	/*
	 * data keys for extracting data from a messages' attached bundle
	 */
	public static final String APP_NAME = "app_name";
	public static final String KEY_USE_CELL = "gps_use_cell_location";
	public static final String USERID = "userID";
	public static final String LOG_STRING = "log_string";
	public static final String MEASUREMENT = "measurement_value";
	public static final String HOST = "host";
	public static final String PROXIMITY_INTENT = "proximity_intent";
	public static final String PROXIMITY_LAT = "proximity_lat";
	public static final String PROXIMITY_LON = "proximity_lon";
	public static final String PROXIMITY_RADIUS = "proximity_radius";
	public static final String NOTIFICATION_MESSAGE = "notification_message";
	public static final String HAS_DATA = "has_data";
	public static final String ACTIVITY_CLASS_NAME = "activity_class_name";
	public static final String ADD_BATTERYCOLLECTOR = "add_batterycollector";
	public static final String PROTOCOLBUFFERS = "protocolbuffers";
	
}
