/*
 * Runs the main screen of a traffic data client. checkState posts checkStateInMainThread, which
 * steps through loading metadata, the map file, the segment database and DAO setup; it shows the
 * splash fragment and download dialogs until the map fragment can be shown. Each async step
 * reports back through a callback such as onMetadataLoaded or onDAOInitialized, and that callback
 * calls checkState again. Once the user accepts the disclosure dialog, or autostart applies,
 * startCollecting binds the collecting service through Messengers, requests location updates and
 * starts a self-rescheduling loop that pulls LOS tiles from the TileCache every 10 seconds. Each
 * location fix is tested against the metadata area polygon, and a fix outside it switches to demo
 * mode. Network state, demo mode and server data freshness are combined into an OnlineStatus that
 * is shown as the action bar icon.
 */
package at.velrelia.fcd_android_client;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import at.velrelia.backend.tiles.FCDTileProvider;
import at.velrelia.fcd.SpatialLiteDb;
import at.velrelia.fcd.dao.SegmentsDAO;
import at.velrelia.fcd.model.GraphMetadata;
import at.velrelia.fcd.model.TrafficInfo;
import at.velrelia.fcd_android_client.map.MapFragment;
import at.velrelia.fcd_android_client.splash.SplashFragment;
import at.velrelia.fcd_android_client.util.Utils;
import at.velrelia.geodata.Tile;
import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.data.MeasurementGPS;
import at.velrelia.mobile.collector.utils.CollectorConstants;
import at.velrelia.mobile.editing.tiles.caching.TileCache;
import at.velrelia.mobile.editing.tiles.caching.TileCacheListener;
import at.velrelia.mobile.editing.tiles.provider.sqlite.SQLITETileDatabase;
import at.velrelia.utils.FileUtils;

import com.renvinor.MapView;
import com.renvinor.db.DBLayer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import jsqlite.Database;

import org.apache.log4j.Level;

public class FCDActivity extends Activity implements LocationListener, SharedPreferences.OnSharedPreferenceChangeListener {
	
	static {
		// Runs once when the class is loaded. It sends all log4j output to the console at DEBUG
		// level.
		org.apache.log4j.Logger rootLogger = org.apache.log4j.Logger.getRootLogger();
		org.apache.log4j.ConsoleAppender consoleAppender = new org.apache.log4j.ConsoleAppender();
		rootLogger.addAppender(consoleAppender);
		rootLogger.setLevel(Level.DEBUG);
	}
	
	/**
	 * Stays unused by the code shown in this class.
	 */
	private static final String METADATA = "Metadata";

	/**
	 * Both the splash fragment and the map fragment are added into the same container under this
	 * tag.
	 */
	private static final String MAP_FRAGMENT = "mapfragment";
	
	/**
	 * Request code for the TTS data check activity, matched again in onActivityResult.
	 */
	private static final int TTS_CHECK_CODE = 1122594;
	
	/**
	 * Preference key recording that a TTS engine passed the check. Once it is true, checkForTTS
	 * skips the check activity and calls initTTS directly. Failed checks and a failed engine init
	 * write false again.
	 */
	private static final String TTS_ENGINE_FOUND = "tts_engine_found";
	
	private static final String TAG = FCDActivity.class.getSimpleName();
	
	/**
	 * Posted by checkState on the main-looper handler. The state machine therefore always runs on
	 * the UI thread, and repeated requests collapse into one pending run.
	 */
	protected final class CheckStateRunnable implements Runnable {
		@Override
		public void run() {
			checkStateInMainThread();
		}
	}

	private static final long DIALOG_DISMISS_DELAY = 5 * 1000;

	private static final int GPS_GEOCODE_INTERVAL = 5;

	/**
	 * Gap between LOS tile refreshes. losLayerLoaderRunner reschedules itself with this delay of
	 * 10 000 ms.
	 */
	private static final long LOS_DOWNLOAD_DELAY = 10 * 1000;

	/**
	 * Notification id that onPause cancels.
	 */
	private static final int GPS_WARNING = 8482;

	/**
	 * jsqlite connection opened by createDAO on dbFile. SegmentsDAO instances share it, and
	 * onDestroy closes it. It stays null while no database file exists.
	 */
	private Database db;
	
	private TextToSpeech ttsEngine;

	private SegmentsDAO dao;

	private GraphMetadata meta;

	public static final String LATITUDE = "lat";

	public static final String LONGITUDE = "lon";
	
	/**
	 * Built in onCreate from two raw certificate resources and handed to FCDTileProvider in
	 * createDAO. It stays null if building the context throws.
	 */
	public SSLContext sslContext;

	private SSLContext context;

	private Handler handler;

	private BroadcastReceiver networkBroadcastReceiver;

	private Dialog gpsNotEnabledDialog;

	private AlertDialog invalidLocationDialog;

	/**
	 * Set when connectToService had to start the service itself. onServiceConnected then sends the
	 * start-collecting message, so a service that was already running is not set up again.
	 */
	private boolean serviceNeedsSetup;

	private ServiceCommunicationHandler serviceCommunicationHandler;

	/**
	 * Holds messages sent while fcdServiceMessenger is still null. onServiceConnected drains it
	 * once the binder arrives.
	 */
	private LinkedList<Message> messageQueue = new LinkedList<Message>();

	private Messenger fcdServiceMessenger;

	/**
	 * True from onServiceConnected until disconnectFromService or onServiceDisconnected. It gates
	 * LOS loading, and disconnectFromService does nothing while it is false.
	 */
	private boolean serviceBound;

	/**
	 * Set when the user accepts the map download. A later segment download then starts without
	 * asking a second time.
	 */
	private boolean downloadAllowed = false;

	private Messenger backMessenger;

	/**
	 * Set after the service was asked to prepare shutdown. It is cleared when the service answers
	 * with MSG_STOP_SERVICE.
	 */
	private boolean shouldStopService;

	/**
	 * Set in onBackPressed. onPause then asks the service to shut down instead of only
	 * unregistering. A service connection that completes after back was pressed stops the service
	 * again.
	 */
	private boolean userPressedBack = false;

	private FCDController controller;
	
	private SplashFragment splashFragment;

	private AlertDialog mapDownloadDialog;

	private AlertDialog mapSegmentDownloadDialog;

	/**
	 * Set when a fix with network lies outside the area, at which point collecting is stopped. The
	 * next in-area fix with network shows the disclosure dialog again and clears the flag.
	 */
	private boolean shouldTryToRestart = false;

	/**
	 * True when the last checked fix lay outside the metadata polygon. In this mode LOS loading
	 * runs without a bound service, and GPS measurements coming from the service are ignored.
	 */
	private boolean isDemoMode = false;

	/**
	 * Map file location. needsMapDownload checks both that the file exists and the
	 * mapfile_available preference.
	 */
	private File mapFile;

	private LocationManager locationManager;

	/**
	 * Starts true, so network checks made before the first fix treat the position as inside the
	 * area.
	 */
	private boolean withinSalzburg = true;

	private AlertDialog conditionsDialog;

	private AlertDialog disclosureDialog;

	private TileCache cache = null;

	/**
	 * Offset added to every splash progress value. Nothing in this class changes it from 0.
	 */
	private int initialDownloadProgress = 0;

	/**
	 * Set after segments are downloaded and cleared in onDAOInitialized. While it is set, the
	 * state machine does not show the map even when the database already looks valid.
	 */
	private boolean needDAOInit;

	/**
	 * Last network result passed to positionCheckResult. updateStatus reads it first.
	 */
	private boolean hasNetwork = true;

	private boolean hasActiveConnection = true;
	
	/**
	 * Set by checkData when the DAO reports no LOS values. updateStatus reads it.
	 */
	public boolean serverNotAvailable = false;

	/**
	 * Set by checkData when the tile database has no local change, or none within
	 * FCDController.TIME_DIFF_OLD_DATA.
	 */
	public boolean serverDeliveredNoData = false;

	private OnlineStatus currentStatus;


	/**
	 * Stores the measurement and forwards it to the map fragment if one is attached.
	 * ServiceCommunicationHandler calls it for each GPS measurement from the service.
	 */
	public void setLastKnownPosition(MeasurementGPS m) {
		lastKnownPosition = m;
		if ( mapFragment != null) {
			mapFragment.setLastKnownPosition( m );
		}
	}


	/**
	 * Runs on the handler. When the service is bound or demo mode is on, and a map fragment
	 * exists, it asks the cache for every tile of the current bounding box in tile mode, or asks
	 * the fragment to check for an update in WMS mode. It reschedules itself in every case, so the
	 * chain keeps running until stopLOSDownload removes it in onPause.
	 */
	private Runnable losLayerLoaderRunner = new Runnable() {

		@Override
		public void run() {
			if (( serviceBound || isDemoMode) && mapFragment != null) {
				if ( !mapFragment.isWMSMode()) {
					if ( mapFragment.getCurrentBBOX() != null ) {
						// Tiles are cut at the zoom level set to 10 in onCreate.
						List<Tile> tiles = Tile.getTilesForBBOX( mapFragment.getCurrentBBOX());
						// A box of 49 tiles is requested in full, while a box of 50 or more
						// requests nothing this round and waits for the next run.
						if ( 50 > tiles.size()) {
							Log.i(TAG, "Requesting  " + tiles.size() + " tiles");
							for( Tile t : tiles) {
								cache.getTile(t);
							}
						}
					} 
					else {
						Log.i(TAG, "FCD layer active, but currently no bbox available");
					}
				} else {
					mapFragment.checkForWMSUpdate();
				}
			} else {
				Log.i(TAG, "Do not load LOS values for now: serviceBound=[" + serviceBound + "], demoMode=[" + isDemoMode + "]");
			}
			// requestDelayedLosDownload first removes any pending run, so only one loader run is
			// ever queued.
			requestDelayedLosDownload();
		}
	};

	private MapFragment mapFragment;

	private File dbFile;

	private int downloadTryCount;
	
	private SharedPreferences prefs;

	private boolean needUpdate = false;

	/**
	 * shouldUpdateTraffic turns true once more than 60 000 ms have passed since lastTrafficUpdate.
	 */
	private static final long TRAFFIC_UPDATE_DELAY = 1000 * 60; // 1 minute

	/**
	 * Starts at 0, which makes the first shouldUpdateTraffic call return true.
	 */
	private long lastTrafficUpdate = 0;
	
	/**
	 * Non-null once a bind has been attempted. connectToService skips binding while it is set, and
	 * disconnect and stop clear it again.
	 */
	private FCDServiceConnection fcdServiceConnection;
	
	/**
	 * Static, so the count of GPS measurements received from the service is shared by all
	 * instances of the activity.
	 */
	private static int GPS_COUNT = 0;
	
	private MeasurementGPS lastKnownPosition;

	/**
	 * Maximum age of cached tiles, 30 000 ms, passed to the cache in onCreate.
	 */
	private static final long TIMEOUT = 30000;

	/**
	 * Set on the first onMetadataLoaded, even after a failed load. The state machine then stops
	 * requesting metadata again within this instance.
	 */
	private boolean wasMetadataChecked;

	/**
	 * Re-evaluates data freshness and the status icon each time a tile is ready. onDestroy removes
	 * it from the cache.
	 */
	private TileCacheListener tileCacheListener = new TileCacheListener() {

		@Override
		public void onDataReady(Tile tile) {
			checkData();
		}
	};
	
	private CheckStateRunnable checkStateRunnable = new CheckStateRunnable();

	private void storeMetadata(GraphMetadata meta) {
		// Writes the metadata into the shared preferences, where controller.getLocalMetadata and
		// GraphMetadata.hasMetadata can find it later.
		meta.writeToPrefs(prefs);
	}
	
	public void updateTrafficData( final Map<Long, TrafficInfo> trafficInfoMap) {
		
		// The traffic listener callback can come from any thread, so the map update is posted to
		// the UI thread. The map is passed on as it was received.
		FCDActivity.this.runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				if ( mapFragment != null) {
					mapFragment.updateTrafficLayer(trafficInfoMap);
				}
			}
		});
		
	}

	/**
	 * If close throws, the exception is swallowed and db keeps its reference.
	 */
	public void closeDB() {
		if (db != null) {
			try {
				db.close();
				db = null; 
			} catch (jsqlite.Exception e) {
			}
		}
	}

	public void initDB() {
		controller.initDB();
	}

	/**
	 * Replaces the segment database with the downloaded temp file when one exists. The delete
	 * result is only logged, and the copy runs either way. The temp file is deleted afterwards, so
	 * isDownloadedDBAvailable turns false.
	 */
	public void copyDB() {
		File tempFile = getTempFile(this);
		if (tempFile.exists()) {
			Log.i(TAG,"Deleting all database: " + dbFile.delete());
			FileUtils.copyFile( tempFile, dbFile);
			tempFile.delete();
		} 
	}

	public static File getTempFile(Context context) {
		// Download target for segment data. Its presence as a regular file is what
		// isDownloadedDBAvailable tests.
		return new File( FileUtils.getExternalDirectoryPath(context), "temp.db");
	}

	protected boolean shouldUpdateTraffic() {
		return lastTrafficUpdate < System.currentTimeMillis() - TRAFFIC_UPDATE_DELAY;
	}

	/**
	 * Does nothing until a DAO exists. serverNotAvailable follows dao.hasLOS.
	 * serverDeliveredNoData is true when the cache database's last change is 0 or older than
	 * FCDController.TIME_DIFF_OLD_DATA. The status refresh is posted so the action bar is only
	 * changed on the UI thread.
	 */
	protected void checkData() {
		if ( dao != null ) {
			long lastChange = cache.getDatabase().getLastLocalChangeTimestamp();
			serverNotAvailable = !dao.hasLOS();
			if ( lastChange == 0 || lastChange < (System.currentTimeMillis() - FCDController.TIME_DIFF_OLD_DATA)) {
				Log.w(TAG, "No current data: DB ["+lastChange+"], Current ["+System.currentTimeMillis()+"]");
				serverDeliveredNoData = true;
			} else {
				serverDeliveredNoData = false;
			}
			
			runOnUiThread( new Runnable() {
				@Override
				public void run() {
					updateStatus();
				}
			});
		}
	}

	/**
	 * Uses a local DAO on db that hides the field. A segment count that differs from the metadata
	 * forces an update: for example, 1200 rows against 1250 expected returns true. With old
	 * metadata, a newer timestamp or a stored schema version below 1 also forces one. Without old
	 * metadata, only the counts are compared.
	 */
	private boolean checkUpdate(GraphMetadata meta, GraphMetadata oldMetadata) {
		SegmentsDAO dao = new SegmentsDAO(db);
		int segmentsInDB = dao.getSegmentCount();
		boolean needUpdate = segmentsInDB != meta.getNumSegments();
		// Defaults to 0 when the key is absent. Whenever old metadata exists, this default by
		// itself makes needUpdate true.
		int oldVersion = prefs.getInt("pref_db_version", 0); 
		Log.i(TAG, 
			"Segments available ["+segmentsInDB+"] -> Segments expected [" + meta.getNumSegments() + "], " +
			"Current db version ["+oldVersion+"], expected [1]");
		
		if (oldMetadata != null) {
			needUpdate = needUpdate || meta.getTimestamp() > oldMetadata.getTimestamp(); 
			needUpdate = needUpdate || 1 > oldVersion; 
			Log.i(TAG, "Old Metadata available, needsupdate=" + needUpdate + 
					": new ts [" + meta.getTimestamp() + "] -> old ts [" + oldMetadata.getTimestamp() +"]");
		} else {
			Log.i( TAG, "Old metadata is null, needsupdate=" + needUpdate);
		}
		return needUpdate;
	}

	/**
	 * Needs both a spatial layer named los_values.geoms and at least one segment row. The layer
	 * metadata is read through a separate SpatialLiteDb connection that is closed before the
	 * count. When db is null the result is false, even if the file is complete.
	 */
	private boolean isDBCorrectlyInitialized() {
		boolean isLayerCorrectlyInitialized = false; 
		if(dbFile != null && dbFile.isFile() && dbFile.exists()) {
			SpatialLiteDb slDB = new SpatialLiteDb(dbFile.getAbsolutePath());
			Map<String, DBLayer> map = slDB.qrySpatialLayerMetadata();
			isLayerCorrectlyInitialized = (map.size() > 0 && map.containsKey("los_values.geoms")); 
			slDB.close();
			boolean areSegmentsAvailable = false;
			if ( db != null ) {
				SegmentsDAO dao = new SegmentsDAO( db);
				int segmentsInDB = dao.getSegmentCount();
				areSegmentsAvailable = segmentsInDB > 0;
			};
			Log.i(TAG, "isDBCorrectlyInitialized: [" + areSegmentsAvailable + "][" + isLayerCorrectlyInitialized + "]");
			return isLayerCorrectlyInitialized && areSegmentsAvailable;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Counts segment download attempts. showSegmentDownloadDialog caps it, and
		// onMapSegmentDownloadStarted raises it.
		downloadTryCount = 0;
		
		// update tile settings
		at.velrelia.geodata.Settings.setTILE_ZOOM_LEVEL((byte)10);
		
		try {
			// Must run before createDAO, which passes sslContext to the tile provider. If it
			// throws, the provider gets null.
			sslContext = this.createSSLContext(new int[]{R.raw.intermediate, R.raw.its_austriawest }, getApplicationContext());
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// Set before the cache singleton is obtained on the next line.
		System.setProperty( "tilecache.database", SQLITETileDatabase.class.getName()); 
		cache = TileCache.getInstance(this);
		cache.setMaxValidTime( TIMEOUT );
		cache.addListener(tileCacheListener );
		
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(true);
		// Keeps the screen on while this activity's window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_fcd);
		
		// Registering the license only decides whether the watermark is set. A rejected license is
		// logged and nothing else changes.
		if (MapView.registerLicense("XTUN3Q0ZPinoBKIH8OeglEnGeDEF1nNF5WbW4PGPvYzlFsMZpZUPJWGSaMFYnZZA7bDAPBynhFCKUXvYsVSA4CWrGgTTjf4VqJF5olNY0NHKvx8DiVb1fV1GuOU4bjw8aIS8gjZiabvAXd3B5SGOcJQTcLVV8f3KuaFt=", getApplicationContext())) {
			Log.i(TAG, "renvinor license ok");
			// show watermark logo
			MapView.setWatermark(
				BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.logo_empty),
				-1.0f,
				-1.0f,
				0.75f
			);
		} else {
			Log.w(TAG, "renvinor license not accepted");
		}
		
		// Re-evaluates the connection and the status icon on every connectivity broadcast.
		// onDestroy unregisters it.
		networkBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateNetworkStatus();
				
			}
		};
		registerReceiver(networkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		serviceCommunicationHandler = new ServiceCommunicationHandler(this);
		// Set as replyTo on every message to the service, so replies arrive at
		// ServiceCommunicationHandler on the main looper.
		backMessenger = new Messenger( serviceCommunicationHandler);
		
		
		 locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		dbFile = Utils.getDatabaseFile(getApplicationContext());
		
		// Opens an existing database without running the schema. When no file exists it does
		// nothing, leaving dao null and setting no tile provider.
		createDAO(false);
		

		// Second listener, kept next to tileCacheListener, that redraws the LOS layer of the map
		// fragment for each ready tile.
		cache.addListener(
			new TileCacheListener() {

				@Override
				public void onDataReady( Tile tile) {
					if ( mapFragment != null) {
						mapFragment.updateLOSLayer();
					}
				}
			});
		cache.enableDownloader();
		cache.restart();
				
		// prefs must be set before checkIntent and the later state checks, which all read it.
		prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext());
		
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		controller = new FCDController(this, prefs);
		
		mapFile = Utils.getMapsforgeMapFile(getApplicationContext());
		
		// Sets the initial status icon from the current connection, using the default in-area
		// flag.
		updateNetworkStatus();
		
		checkIntent(getIntent());
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		TrafficDataInfo.getInstance().setListener(new TrafficDataInfo.TrafficDataListener() {
			@Override
			public void onDataChanged(final Map<Long, TrafficInfo> trafficData) {
				updateTrafficData(trafficData);
			}

			@Override
			public void onNearestChanged(final TrafficInfo nearest) {
				FCDActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (mapFragment != null) {
							mapFragment.highlightTrafficMarker(nearest);
						}
					}
				});
			}
		});
		
		// Created in onStart, which runs before onResume and before every later handler use: LOS
		// scheduling, state checks and the removals in onPause.
		handler = new Handler( getMainLooper());
		// The state machine runs again on each start, for example after returning from the
		// settings screen.
		checkState();
	}


	@Override
	protected void onStop() {
		TrafficDataInfo.getInstance().setListener(null);
		super.onStop();
	}
	
	
	/**
	 * If the preference says an engine was found, initTTS runs directly. Otherwise the system TTS
	 * data check is launched, and its answer arrives in onActivityResult. When no activity can
	 * handle the check, it is only logged and TTS stays off.
	 */
	public void checkForTTS() {
		boolean ttsEngineFound = prefs.getBoolean( TTS_ENGINE_FOUND, false);
		if (!ttsEngineFound) {
			// Check for TTS engine
			Intent checkIntent = new Intent();
	        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
	        try {
	        	startActivityForResult(checkIntent, TTS_CHECK_CODE);
	        } catch (ActivityNotFoundException e) {
	        	Log.i(TAG, "No TTS engine found");
	        }
		} else {
			initTTS();
		}
		
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		checkIntent(intent);
	}

	/**
	 * Acts only when a longitude extra is present. A NaN longitude removes the stored pair.
	 * Otherwise both values are stored as floats, and latitude is stored even if it is NaN.
	 */
	private void checkIntent(Intent intent) {
		if ( intent.hasExtra( LONGITUDE)) {
			double lon = intent.getDoubleExtra(LONGITUDE, Double.NaN);
			double lat = intent.getDoubleExtra(LATITUDE, Double.NaN);
			if ( !Double.isNaN(lon)) {
				prefs.edit()
					.putFloat( LONGITUDE, (float) lon)
					.putFloat( LATITUDE, (float) lat)
					.commit();
			} else {
				prefs.edit()
					.remove( LONGITUDE)
					.remove( LATITUDE)
					.commit();
			}
		}
	}

	/**
	 * Runs the schema script from the raw resource on the current DAO. Any exception is logged as
	 * an already initialized database.
	 */
	public void initDAO() {
		if ( dao != null) {
			try {
				dao.init( getResources().openRawResource( R.raw.schema));
			} catch (Exception e ) {
				Log.i(TAG,"Could not initialize DAO, it probably is already initialized");
			}
		}
	}

	/**
	 * Replaces db whenever the file exists. If opening fails, dao keeps its previous value. The
	 * cache is stopped, given a new FCDTileProvider built from the current DAO, SSL context and
	 * environment credentials, and started again, so every call rebuilds the provider.
	 */
	public void createDAO(boolean init) {
		if (dbFile.exists()) {
			Log.i(TAG, "init db");
			db = new Database();
			try {
				db.open(dbFile.getAbsolutePath(), 2);
				// Per SQLite, temp_store 2 keeps temporary tables and indices in memory.
				db.exec("PRAGMA temp_store = 2;", null);
				dao = new SegmentsDAO(db);
				
			} catch (jsqlite.Exception e) {
				Log.w(TAG, "Could not open db, should be recovered later", e);
			}

						
			if (init) {
				initDAO();
			}

			cache.stop();
			cache.setProvider( 
					new FCDTileProvider(
							dao, 
							sslContext, 
							Settings.getEnvironment(this).getUserNameDownload(), 
							Settings.getEnvironment(this).getPassword() ));
			cache.enableDownloader();
			cache.start();
		}
	}

	protected boolean hasActiveConnection() {
		boolean hasInternet = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Counts a connecting network as active. Any exception, or a missing manager or
			// network, gives false.
			hasInternet = (cm != null && cm.getActiveNetworkInfo() != null) ?
					cm.getActiveNetworkInfo().isConnectedOrConnecting() :
					false;
		} catch ( Exception e) {
		}
		return hasInternet;
	}
	
	/**
	 * True only when the active network is Wi-Fi and fully connected. Every other case, exceptions
	 * included, gives false.
	 */
	protected boolean hasActiveWLANConnection() {
		boolean hasInternet = true;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if ( cm == null || cm.getActiveNetworkInfo() == null ) {
				return false;
			}
			
			if ( cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI && cm.getActiveNetworkInfo().isConnected() ) {
				return hasInternet;
			} else {
				return false;
			}
		} catch ( Exception e) {
			hasInternet = false;
		}
		return hasInternet;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a pause caused by back asks the service to shut down. Other pauses just unregister,
		// so collecting continues in the service.
		stopCollecting( userPressedBack );
		// Location updates are removed on every pause. startCollecting requests them again.
		removeLocationUpdates();
		NotificationManager notMan = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE);
		notMan.cancel(GPS_WARNING );
		// Stops the LOS loop. onResume restarts it immediately.
		stopLOSDownload();
		
	}
	
	private void stopLOSDownload() {
		handler.removeCallbacks(losLayerLoaderRunner);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posts the loader without delay, and the loader then schedules itself every 10 seconds.
		startLOSDownload();
	}
	
	public void checkState() {
		// Removing before posting keeps at most one pending state check. The check runs later even
		// when called on the main thread.
		handler.removeCallbacks(checkStateRunnable);
		handler.post(checkStateRunnable );
	}

	/**
	 * Decision order: metadata must have been loaded today (or tried once in this instance), then
	 * a map file must be present and flagged complete, then the segment database is checked. Each async step (onMetadataLoaded,
	 * onMapLoadFinished, onMapSegmentsDownloaded, onDAOInitialized) ends in checkState, so this
	 * runs again after every step.
	 */
	public void checkStateInMainThread() {
		Log.i(TAG, "Checking State");
	
		// Metadata is requested only when it was not loaded today and not yet tried in this
		// instance. A failed load therefore does not loop.
		if(!isLocalMetadataUpToDate() && !wasMetadataChecked) {
			Log.i(TAG,"Loading Metadata");
			showSplashFragment();
			controller.checkMetadata();
		} else if (isMapfileAvailable() && !needsMapDownload()) {
			// No usable database and no downloaded temp file, or a detected update, leads to the
			// segment download.
			if ((!isLocalDBAvailable() && ! isDownloadedDBAvailable()) || needUpdate) {
				showSplashFragment();
				Log.i(TAG,"Segments check");
				showSegmentDownloadDialog();
			} else if(isDBCorrectlyInitialized() && ! needDAOInit) {
				Log.i(TAG, "Show map");
				showMapFragment();
				showDisclosureDialog();
			} else if ( isDownloadedDBAvailable()) {
				showSplashFragment();
				Log.i(TAG,"Updating Database");
				initDB();
			} else {
				showSplashFragment();
				Log.i(TAG,"Segments check");
				showSegmentDownloadDialog();
			}
		} else {
			showSplashFragment();
			Log.i(TAG,"Map download");
			showMapDownloadDialog();
		}
	}

	private boolean isDownloadedDBAvailable() {
		// True while a downloaded temp database waits to be installed.
		return getTempFile(this).isFile();
	}

	private boolean isLocalDBAvailable() {
		return dbFile != null && dbFile.exists() && dbFile.isFile();
	}

	private void deleteDBFile() {
		if ( dbFile != null && dbFile.exists() && dbFile.isFile()) {
			dbFile.delete();
		} 
	}

	private boolean segmentsCheckedToday() {
		// True when the last segment check falls on today's date.
		long ts = prefs.getLong("pref_last_checked", 0);
		return checkTimestamp(ts);
	}

	/**
	 * A timestamp of 0 counts as never checked. Otherwise the calendar day is compared in the
	 * default time zone, so a timestamp at 23:59 yesterday gives false at 00:01 today.
	 */
	public boolean checkTimestamp( long ts) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ts);
		Calendar today = Calendar.getInstance();
		return ts != 0 && isSameDay( cal, today );
	}
	/**
	 * Compares era, year and day of year. The time of day is ignored.
	 */
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null ) {
			throw new IllegalArgumentException("The dates must not be null");
		}
	    return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
	            cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
	            cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	private boolean isLocalMetadataUpToDate() {
		// Written in onMetadataLoaded only after a successful load, so a failed load is retried in
		// the next instance of the activity.
		long ts = prefs.getLong("pref_meta_last_loaded", 0);
		return checkTimestamp( ts );
	}

	private void startLOSDownload() {
		requestLosDownload();
	}
	public void requestDelayedLosDownload() {
		// Removing first keeps a single pending loader run, whichever method scheduled it.
		handler.removeCallbacks(losLayerLoaderRunner);
		handler.postDelayed(losLayerLoaderRunner, LOS_DOWNLOAD_DELAY );
	}

	public void requestLosDownload() {
		handler.removeCallbacks(losLayerLoaderRunner);
		handler.post(losLayerLoaderRunner );
	}
	
	public boolean needsMapDownload() {
		// A file that is present still counts as missing when the flag is false. onMetadataLoaded
		// clears the flag when the metadata asks for a map update.
		return !mapFile.exists() || !prefs.getBoolean("mapfile_available", false);
	}

	public boolean isMapfileAvailable() {
		return mapFile.exists();
	}

	@Override
	public void onBackPressed() {
		// The flag is set before super.onBackPressed finishes the activity, so the onPause that
		// follows sees it and shuts the service down.
		userPressedBack = true;
		controller.cancel();
		if ( !isDemoMode ) {
			setProgressBarIndeterminateVisibility(true);
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Releases the database, drops the handler's activity reference so late service replies
		// are ignored, unregisters the network receiver, shuts down TTS, then stops and destroys
		// the tile cache singleton.
		super.onDestroy();
		mapFragment = null;
		if ( db != null) {
			try {
				db.close();
			} catch (jsqlite.Exception e) {
				e.printStackTrace();
			}
			db = null;
			dao = null;
		}

		serviceCommunicationHandler.close();

		serviceCommunicationHandler = null;
		backMessenger = null;
		unregisterReceiver(networkBroadcastReceiver);
		
		if ( this.ttsEngine != null) {
			this.ttsEngine.shutdown();
		}

		cache.removeListener( tileCacheListener );
		cache.stop();
		TileCache.getInstance().destroy();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean eventStatus = true;
		Log.v(TAG, "option item selected: " + item.getTitle());
		// Returns false for unknown items so the framework can handle them. The imprint entry
		// always builds a fresh disclosure dialog.
		switch (item.getItemId()) {
		case R.id.menu_impressum:
			createDisclosureDialog();
			break;
		case R.id.menu_settings:
			Intent prefIntent = new Intent(this, PrefActivity.class);
			startActivity(prefIntent);
			break;

		default:
			eventStatus = false;
		}

		return eventStatus;
	}

	/**
	 * Builds an empty key store of the default type and adds each raw certificate resource under
	 * the alias ca_ plus its resource id. The TLS context then trusts only those certificates, and
	 * it has no client keys. Parse and keystore errors propagate to the caller, while a failure
	 * closing a stream is only logged.
	 */
	public SSLContext createSSLContext( int[] certRes, Context appContext ) throws java.io.IOException, GeneralSecurityException {          
	    // Load CAs from an InputStream
	    CertificateFactory cf = CertificateFactory.getInstance("X.509");
	    
	    String keyStoreType = KeyStore.getDefaultType();
	    KeyStore keyStore = KeyStore.getInstance(keyStoreType);
	    keyStore.load(null, null);
	    
	    for ( int cert : certRes ) {
	    	// Load the CA from a raw resource
		    InputStream caInput = new BufferedInputStream( appContext.getResources().openRawResource( cert ));
		    Certificate ca;
		    try {
		        ca = cf.generateCertificate(caInput);
		        Log.i(TAG, "ca=" + ((X509Certificate) ca).getSubjectDN());
		    } finally {
		        try {
					caInput.close();
				} catch (IOException e) {
					Log.i(TAG, "Could not cert resource");
				}
		    }
		    // The resource id makes each alias unique, so a later certificate never overwrites an
		    // earlier one.
		    keyStore.setCertificateEntry("ca_"+cert, ca);
	    }

	    // Create a TrustManager that trusts the CAs in our KeyStore
	    String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
	    TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
	    tmf.init(keyStore);

	    // Create a SSLContext which uses our TrustManager
	    SSLContext context = SSLContext.getInstance("TLS");
	    context.init( null, tmf.getTrustManagers(), null );
	    
	    return context;
	}
	
	private void showSplashFragment() {
		// The splash state hides the action bar. The fragment is added once per activity instance.
		getActionBar().hide();
		if ( splashFragment == null ) {
			splashFragment = new SplashFragment();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add( R.id.mapfragment, splashFragment, MAP_FRAGMENT);
			transaction.commit();
		}
	}
	
	private void showMapFragment() {
		// Shows the action bar again for the map. The map fragment goes into the same container as
		// the splash fragment, under the same tag.
		getActionBar().show();
		if ( mapFragment == null ) {
			mapFragment = MapFragment.newInstance();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.mapfragment, mapFragment, MAP_FRAGMENT);
			transaction.commit();
		}
	}

	
	/**
	 * Built once and shown again on later calls. Exit leaves only when no map file exists;
	 * otherwise it reruns the state machine, which may offer the dialog again. OK records consent
	 * and starts the download.
	 */
	private void showMapDownloadDialog() {
		if ( mapDownloadDialog == null ) {
			AlertDialog.Builder builder = new AlertDialog.Builder( this);
			builder.setTitle( R.string.download_map_alert);
			builder.setMessage( R.string.download_map_alert_message);
			builder.setCancelable(false);
			builder.setNegativeButton( R.string.exit, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					if (!isMapfileAvailable()) {
						onBackPressed();
					} else {
						checkState();
					}
				}
				
			});
			builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadAllowed = true;
					dialog.dismiss();
					controller.loadMapfile();
				}
				
			});
			mapDownloadDialog = builder.create();
		} 
		mapDownloadDialog.show();
	}
	
	/**
	 * Gives up once downloadTryCount exceeds 3, which onMapSegmentDownloadStarted raises. For
	 * example, after the fourth started download the count is 4, and the next call fails with a
	 * warning. After the map download was accepted, segments load without another prompt.
	 */
	private void showSegmentDownloadDialog() {
		if ( downloadTryCount <= 3 ) {
			if ( !downloadAllowed) {
				if ( mapSegmentDownloadDialog == null ) {
					AlertDialog.Builder builder = new AlertDialog.Builder( this);
					builder.setTitle( R.string.download_map_alert);
					builder.setMessage( R.string.download_map_data_alert_message);
					builder.setCancelable(false);
					builder.setNegativeButton( R.string.exit, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining counts as a failed download without warning. An already
							// valid database is still used; otherwise the activity backs out.
							onMapSegmentsDownloadFailed( false );
						}
						
					});
					builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							controller.loadSegments();
						}
						
					});
					mapSegmentDownloadDialog = builder.create();
				} 
				mapSegmentDownloadDialog.show();
			} else {
				controller.loadSegments();
			}
		} else {
			onMapSegmentsDownloadFailed( true );
		}
	}

	/**
	 * Binds the service first, so messages can queue. It then starts location updates, shows the
	 * GPS prompt if needed and restarts the LOS loop. TTS is checked unless the announcements
	 * preference is off; it defaults to on.
	 */
	private void startCollecting() {
		connectToService();
		requestLocationUpdates();
		checkGPSProviderEnabled();
		startLOSDownload();
				
		if ( this.prefs.getBoolean("pref_play_info_clicked", true)) {
			checkForTTS();
		}
	}
	
	private void stopCollecting( boolean stopService ) {
		// Only disconnects from the service. onPause removes location updates separately.
		disconnectFromService(stopService);
	}
	

	/**
	 * Checks whether the position lies within the metadata area and updates the map.
	 *
	 * @param lat
	 * @param lon
	 * @param ts timestamp
	 */
	private void checkIfInBoundary( double lat, double lon, long ts) {
		// Reads the metadata afresh for each fix. Without metadata the fix is ignored and the mode
		// flags keep their values.
		meta = controller.getLocalMetadata();
		if (meta != null) {
			// JTS coordinates are x then y, so longitude comes first. SRID 4326 marks plain WGS84
			// degrees.
			Coordinate coord = new Coordinate( lon, lat);
			CoordinateArraySequence coords = new CoordinateArraySequence( 
					new com.vividsolutions.jts.geom.Coordinate[]{coord});
			GeometryFactory fac = new GeometryFactory( new PrecisionModel(), 4326);
			Point p = new Point( coords, fac);
			withinSalzburg = p.within(meta.getAreaPolygon());
			// Any fix outside the polygon switches to demo mode, and the next fix inside it
			// switches back.
			isDemoMode = !withinSalzburg;
			positionCheckResult( withinSalzburg, hasActiveConnection() );
			boolean useCompass =  prefs.getBoolean( "use_compass", true);
			boolean followLocation = prefs.getBoolean( "follow_location", true);
			MeasurementGPS pos = new MeasurementGPS();
			if (mapFragment != null) {
				if ( !withinSalzburg ) {
					// Outside the area the marker is put at a fixed coordinate, with no timestamp
					// and without following or rotating the map.
					pos.setLat( 47.800671);
					pos.setLon( 13.04337);
					mapFragment.addTrackPoint( pos, false, false);
				}
				else {
					pos.setLat(lat);
					pos.setLon(lon);
					pos.setTimestamp(ts);
					// The map follows the heading only when both compass and follow are on. With
					// compass off, the third flag is true instead.
					mapFragment.addTrackPoint( pos, useCompass && followLocation, !useCompass);
					mapFragment.startMarkerAnimation();
					if (followLocation) {
						mapFragment.setMapCenter(lat, lon, useCompass);
					}
				}
			}
		}
	}

	/**
	 * In area with network: records network, shows the disclosure dialog again if collecting was
	 * stopped earlier, and animates the marker. No network: only records it, and collecting is
	 * untouched. Network but outside the area: flags a restart and stops collecting with service
	 * shutdown. Every case ends in a status refresh.
	 */
	private void positionCheckResult(boolean isInSalzburg, boolean hasNetwork) {
		if ( isInSalzburg && hasNetwork ) {
			this.hasNetwork = true;
			if ( shouldTryToRestart  ) {
				showDisclosureDialog();
				shouldTryToRestart = false;
			}
			if (mapFragment != null) {
				mapFragment.startMarkerAnimation();
			}
		} else {
			if ( !hasNetwork ) {
				this.hasNetwork = false;
			} else {
				shouldTryToRestart = true;
				this.hasNetwork = true;
				stopCollecting( true);
			}
			if (mapFragment != null) {
				mapFragment.stopMarkerAnimation();
			}
		}
		updateStatus();
	}
	
	public void updateStatus() {
		// Order sets priority: offline beats demo, demo beats missing data, and missing data beats
		// an unavailable server. Demo mode with stale data therefore shows the demo icon.
		if (!hasNetwork) {
			setCurrentStatus(OnlineStatus.offline);
		} else if (isDemoMode) {
			setCurrentStatus(OnlineStatus.demoMode);
		} else if (serverDeliveredNoData) {
			setCurrentStatus(OnlineStatus.serverDeliveredNoData);
		} else if (serverNotAvailable) {
			setCurrentStatus(OnlineStatus.serverNotAvailable);
		} else {
			setCurrentStatus(OnlineStatus.online);
		}
	}

	public void setCurrentStatus(OnlineStatus currentStatus) {
		getActionBar().setDisplayShowTitleEnabled(false);
		
		// The icon changes only when the status changes, while the title is hidden on every call.
		// Both server problem states share one icon.
		if (this.currentStatus != currentStatus) {
			
			this.currentStatus = currentStatus;
			switch (this.currentStatus) {
			case online: {
				getActionBar().setIcon(R.drawable.ic_transmission);
				getActionBar().setDisplayShowTitleEnabled(false);
				break;
			}
			case demoMode: {
				getActionBar().setIcon(R.drawable.ic_demo);
				break;
			}
			case serverDeliveredNoData:
			case serverNotAvailable: {
				getActionBar().setIcon(R.drawable.ic_no_transmission);
				break;
			}
			case offline: {
				getActionBar().setIcon(R.drawable.ic_no_data);
				getActionBar().setDisplayShowTitleEnabled(false);
				break;
			}

			default:
				break;
			}
		}
		
	}

	private void requestLocationUpdates() {
	    // request updates from the network provider
	    String provider = LocationManager.NETWORK_PROVIDER;
	    // Network fixes are requested every 5 s or 10 m, and GPS fixes every 1 s at any distance.
	    // onLocationChanged ignores network fixes outside demo mode.
	    locationManager.requestLocationUpdates(provider, 5000, 10, this);
	    // request updates from the GPS provider
	    provider = LocationManager.GPS_PROVIDER;
	    locationManager.requestLocationUpdates(provider, 1000, 0, this);
	}

	
	/**
	 * Builds the prompt once and reuses it. Activate opens the location settings, and Exit backs
	 * out of the activity. The prompt is hidden again once GPS is enabled. Both branches return
	 * false.
	 */
	public boolean checkGPSProviderEnabled() {
	    // If GPS is disabled, ask the user to enable it in the settings
	    if( !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){     
	    	if ( gpsNotEnabledDialog == null) {
	    		AlertDialog.Builder builder = new AlertDialog.Builder( this);
	    		builder.setCancelable(false);
	    		builder.setTitle(R.string.gps_needed_header);
	    		builder.setMessage(R.string.gps_needed_text);
	    		builder.setPositiveButton( R.string.gps_button_activate, new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				Intent gpsSettingsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    				startActivity( gpsSettingsIntent );
	    			}
	    		});
	    		builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				});
	    		gpsNotEnabledDialog = builder.create();
	    	}
	    	gpsNotEnabledDialog.show();
	    } else {
	    	if ( gpsNotEnabledDialog != null ) {
	    		gpsNotEnabledDialog.hide();
	    	}
	    }
		return false;
	}
	
	private void removeLocationUpdates() {
		locationManager.removeUpdates(this);
	}
	
	private void showDisclosureDialog() {
		// Starts collecting directly when autostart is enabled or the service already runs in this
		// app's process. Otherwise a new disclosure dialog appears unless one is already showing,
		// and a showing dialog is left alone.
		boolean shouldAutostart = false;
		
		boolean isServiceRunning = isServiceRunning( FCDService.class.getName(), true );
		shouldAutostart = prefs.getBoolean("should_autostart", false) || isServiceRunning;
		
		if ( ( disclosureDialog == null || !disclosureDialog.isShowing() ) && ! shouldAutostart) {
			createDisclosureDialog();
		}
		else {
			if ( shouldAutostart ) {
				startCollecting();
			}
		}
		
		
	}

	/**
	 * Builds a new dialog on each call. The checkbox writes the autostart preference at once,
	 * Agree writes it again and starts collecting, and Disagree clears it and backs out.
	 */
	private void createDisclosureDialog() {
		
		boolean shouldAutostart = prefs.getBoolean("should_autostart", false);
		
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setCancelable(false);
		builder.setTitle(R.string.disclosure );
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_disclosure, null );
		final CheckBox autoStartCheckBox = (CheckBox) dialogView.findViewById(R.id.checkbox_autostart);
		autoStartCheckBox.setChecked( shouldAutostart );
		
		Button viewConditionsButton = (Button) dialogView.findViewById(R.id.button_conditions);
		viewConditionsButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showConditionsDialog();
			}
		});
		builder.setView(dialogView);
		builder.setNegativeButton( R.string.disagree, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean("should_autostart",false).commit();
				onBackPressed();
			}
		});
		builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean("should_autostart", autoStartCheckBox.isChecked()).commit();
				startCollecting();
			}
		});
		
		autoStartCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						prefs.edit().putBoolean("should_autostart", isChecked)
								.commit();
					}
				});
		disclosureDialog = builder.create();
		disclosureDialog.show();
	}

	private void showConditionsDialog() {
		// Skips building a second dialog while one is showing. Both OK and cancel return to the
		// disclosure flow, which opens a new disclosure dialog only if none is showing.
		if ( conditionsDialog == null || !conditionsDialog.isShowing() ) {
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setTitle( R.string.menu_conditionsofparticipation );
			builder.setMessage( R.string.conditionsofparticipation);
			builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showDisclosureDialog();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					showDisclosureDialog();
				}
			});
			conditionsDialog = builder.create();
			conditionsDialog.show();
		}
	}
	
	/**
	 * The first service whose class name matches decides the result. With checkIfSameProcess it
	 * also needs the service's process name to equal the package name, so an instance in another
	 * process reports false.
	 */
	private boolean isServiceRunning(String serviceClassName, boolean checkIfSameProcess) {
        ActivityManager manager = (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClassName.equals(service.service.getClassName())) {
            	isRunning = true;
            	if ( checkIfSameProcess) {
            		if ( isRunning && service.process.equals(getApplicationContext().getPackageName())) {
            			isRunning = true;
            		}
            		else {
            			isRunning = false;
            		}
            	}
            	break;
            }
        }
        return isRunning;
    }
	
	/**
	 * Acts only when no connection exists, and returns false otherwise. Starting the service
	 * before binding keeps it alive after unbinding, per Android's started-service rules. Binding
	 * goes through the application context with BIND_AUTO_CREATE.
	 */
	private boolean connectToService() {
		boolean success = false;
		if ( fcdServiceConnection == null ) {
			fcdServiceConnection = new FCDServiceConnection();
			
			Intent intent = new Intent(this, FCDService.class);
			
			if ( !isServiceRunning( FCDService.class.getName(), true ) ) {
				this.startService(intent);
				serviceNeedsSetup = true;
			}
			success  = getApplicationContext().bindService(intent, fcdServiceConnection, Context.BIND_AUTO_CREATE);
		}
		return success;
	}
	
	private void disconnectFromService(boolean stopService) {
		// Does nothing unless bound. The flag is cleared before messaging, so a failed send still
		// counts as unbound, and the catch clears the references as the normal path does.
		if ( serviceBound ) {
			if ( fcdServiceConnection != null ) {
				if ( mapFragment != null ) {
					mapFragment.stopMarkerAnimation();
				}
				try {
					serviceBound = false;
					// shouldStopService is cleared again when the handler receives
					// MSG_STOP_SERVICE.
					if (stopService) {
						// Shutdown asks the service to prepare, and its MSG_STOP_SERVICE reply
						// clears shouldStopService again.
						Message msgSubmit = Message.obtain(null, CollectorConstants.MSG_PREPARE_SHUTDOWN);
						msgSubmit.replyTo = backMessenger;
						fcdServiceMessenger.send(msgSubmit);
						getApplicationContext().unbindService( fcdServiceConnection );
						shouldStopService = true;
					} else {						
						Message msgUnregister = Message.obtain(null, CollectorConstants.MSG_UNREGISTER_CLIENT);
						msgUnregister.replyTo = backMessenger;
						fcdServiceMessenger.send(msgUnregister);
						getApplicationContext().unbindService( fcdServiceConnection );
					}
					fcdServiceConnection = null;
					fcdServiceMessenger = null;
				} catch ( Exception e ) {
					fcdServiceConnection = null;
					fcdServiceMessenger = null;
					e.printStackTrace();
				}
			}
		}
	}
	
	private void setupService() {
		sendStartCollectingMessage();
	}

	private void sendStartCollectingMessage() {
		// Sent through sendMessageToService, so it waits in the queue when the binder has not
		// arrived yet.
		Message msgSubmit = Message.obtain(null, CollectorConstants.MSG_START_COLLECTING );
		msgSubmit.replyTo = backMessenger;
		sendMessageToService( msgSubmit );
	}

	private void sendMessageToService(Message msg) {
		// A RemoteException is printed and the message is dropped. Only a missing messenger queues
		// it.
		if ( fcdServiceMessenger != null) {
			try {
				fcdServiceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			// not connected yet, sent once the service is bound
			messageQueue.offer( msg);
		}
	}

	/**
	 * Unregisters, unbinds, stops both services and records serviceBound as the is_service_running
	 * preference. A RemoteException from the first send skips all later steps and leaves the
	 * references set.
	 */
	private void stopService() {
		try {
			Message msgUnregister = Message.obtain(null, CollectorConstants.MSG_UNREGISTER_CLIENT);
			msgUnregister.replyTo = backMessenger;
			fcdServiceMessenger.send(msgUnregister);
			
			if ( fcdServiceConnection != null) {
				getApplicationContext().unbindService(fcdServiceConnection);
			}
			Intent intent = new Intent(this, FCDService.class);
			stopService(intent);
			Intent collectorIntent = new Intent(this, CollectorService.class);
			stopService(collectorIntent);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext());
			prefs.edit().putBoolean( "is_service_running", serviceBound ).commit();
			
			fcdServiceConnection = null;
			fcdServiceMessenger = null;
		} catch (RemoteException e) {
		}
		
	}
	
	/**
	 * Static, so it holds the activity only through the context field, which close clears in
	 * onDestroy; later messages then do nothing. Created in onCreate on the main thread, so it
	 * handles replies on the main looper.
	 */
	public static final class ServiceCommunicationHandler extends Handler {
		FCDActivity context = null;
		
		public ServiceCommunicationHandler( FCDActivity context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CollectorConstants.MSG_STOP_SERVICE:
				Log.i(TAG,"Service notified us that is has been stopped");
				if (context != null) {
					context.shouldStopService = false;
				}
				break;
				
			case CollectorConstants.MSG_DATABASE_MEASUREMENT_ADDED_GPS:
				// Demo mode ignores measurements, so the marker stays where checkIfInBoundary put
				// it.
				if (context != null && !context.isDemoMode) {
					Bundle data = msg.getData();
					MeasurementGPS m = data.getParcelable( "measurement_value");
					if ( m != null ) {
						context.setLastKnownPosition( m );
						GPS_COUNT++;
					} 
				}
				break;

			default:
				super.handleMessage(msg);
			}
		}

		public void close() {
			context = null;
		}
	}

	/**
	 * Android delivers these callbacks on the main thread, the same thread that reads
	 * fcdServiceMessenger and the queue.
	 */
	private class FCDServiceConnection implements ServiceConnection {
		
		/**
		 * The unregister message is sent before MSG_REGISTER_CLIENT, and the start message follows
		 * only after those two.
		 */
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			fcdServiceMessenger = new Messenger(service);
			// Set before any sending, and the same value is mirrored to the is_service_running
			// preference.
			serviceBound = true;
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getApplicationContext());
			prefs.edit().putBoolean( "is_service_running", serviceBound ).commit();
			
			try {
				Message unregmsg = Message.obtain(null, CollectorConstants.MSG_UNREGISTER_CLIENT);
				unregmsg.replyTo = backMessenger;
				fcdServiceMessenger.send(unregmsg);
				
				// Back pressed during binding stops the service right away instead of registering.
				if ( !userPressedBack) {
					Message msg = Message.obtain(null, CollectorConstants.MSG_REGISTER_CLIENT);
					msg.replyTo = backMessenger;
					fcdServiceMessenger.send(msg);
					if ( serviceNeedsSetup) {
						setupService();
					}
				} else {
					Log.i(TAG, "Seems that the user pressed back while we connected to the service, so stop the service again");
					stopService();
				}
			} catch (RemoteException e) {
			}
			// Flushes messages that were queued before the binder existed, in their original
			// order.
			while( !messageQueue.isEmpty()) {
				sendMessageToService( messageQueue.poll() );
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Message msg = Message.obtain(null, CollectorConstants.MSG_UNREGISTER_CLIENT);
			try {
				fcdServiceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			fcdServiceMessenger = null;
			serviceBound = false;
		}
	}



	

	@Override
	public void onLocationChanged(Location location) {
		// In demo mode any provider's fix is checked, so a network fix can end demo mode.
		// Otherwise only GPS fixes are checked.
		if ( isDemoMode ) {
			checkIfInBoundary(location.getLatitude(), location.getLongitude(), location.getTime() );
		}
		else {
			if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
				checkIfInBoundary(location.getLatitude(), location.getLongitude(), location.getTime());
			}
		}

	}

	@Override
	public void onProviderDisabled(String provider) {
		if ( provider.equals( LocationManager.GPS_PROVIDER )) {
			Log.i(TAG, "Location updates disabled");
		}
		// Both provider callbacks rerun the GPS check, which shows or hides the prompt.
		checkGPSProviderEnabled();
	}

	@Override
	public void onProviderEnabled(String provider) {
		if ( provider.equals( LocationManager.GPS_PROVIDER )) {
			Log.i(TAG, "Location updates enabled");
		}
		checkGPSProviderEnabled();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	public void updateNetworkStatus() {
		// Uses the last known area flag, so a connectivity change alone can stop or resume
		// collecting.
		hasActiveConnection = hasActiveConnection();
		Log.i(TAG, "Network status changed - " + (hasActiveConnection ? "with" : "no") + " active connection");
		positionCheckResult( withinSalzburg, hasActiveConnection);
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A passing check creates the engine, and initTTS records the success. Any other
            // result stores false, so the check runs again next time.
            if (requestCode == TTS_CHECK_CODE) {
                    if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                           //the user has the necessary data - create the TTS
                           initTTS();
                    } 
                    else {
                                    prefs.edit().putBoolean(TTS_ENGINE_FOUND, false).commit();
                    }
            }
    }

	public void initTTS() {
		// Marks the engine as found before it reports back. onInit clears the flag and drops the
		// engine when initialization fails. The engine is created only once and uses German when
		// it succeeds.
		prefs.edit().putBoolean(TTS_ENGINE_FOUND, true).commit();
		if ( this.ttsEngine == null ) {
			this.ttsEngine = new TextToSpeech(FCDActivity.this, new TextToSpeech.OnInitListener() {
				
				@Override
				public void onInit(int status) {
					if ( status == TextToSpeech.SUCCESS) {
						ttsEngine.setLanguage( Locale.GERMAN);
					} 
					else {
						FCDActivity.this.prefs.edit().putBoolean(TTS_ENGINE_FOUND, false).commit();
						if ( ttsEngine != null) {
							ttsEngine.shutdown();
							ttsEngine = null;
						}
					}
				}
			});
		}
	}
	
	public TextToSpeech getTtsEngine() {
		return ttsEngine;
	}

	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key) {
		// Turning announcements on runs the TTS check. Turning them off shuts down and drops the
		// engine.
		if ( "pref_play_info_clicked".equals( key )) {
			boolean newStatus = sharedPreferences.getBoolean( key, false );
			if ( newStatus) {
				checkForTTS();
			} else if ( ttsEngine != null ) {
				ttsEngine.shutdown();
				ttsEngine = null;
			}
		}
		
	}

	public SegmentsDAO getDAO() {
		return dao;
	}
	

	public void updateProgress( FCDState state, int current, int max) {
		// Expects the splash fragment to exist. Progress values are offset by
		// initialDownloadProgress.
		splashFragment.setProgress(initialDownloadProgress + current);
		splashFragment.setMax(max);
	}
	
	public void updateProgress( FCDState state, int current) {
		splashFragment.setProgress(initialDownloadProgress + current);
	}

	
	public void onMapSegmentDownloadStarted() {
		// Counts every download start toward the cap of showSegmentDownloadDialog.
		downloadTryCount++;
		if (splashFragment != null) {
			splashFragment.setMessage(getString(R.string.download_segments));
			splashFragment.setProgressIndeterminate(true);
			splashFragment.setProgressVisible(true);
		}
	}

	public void onMapSegmentsDownloaded() {
		// Marks segments as checked today, clears the update request and asks for DAO setup. The
		// next state check then finds the temp file and installs it. Cached tiles are cleared.
		prefs.edit().putLong( "pref_last_checked", System.currentTimeMillis() ).commit();
		needUpdate = false;
		needDAOInit = true;
		setProgressBarIndeterminateVisibility( false );
		cache.clear();
		checkState();
	}
	
	public void onMapSegmentsDownloadFailed(boolean showWarning) {
		// A usable existing database lets the app continue with it and marks segments as checked.
		// Otherwise a warning finishes the activity, or without a warning it backs out.
		if ( isDBCorrectlyInitialized()) {
			prefs.edit().putLong( "pref_last_checked", System.currentTimeMillis() ).commit();
			needUpdate = false;
			checkState();
		} 
		else {
			if (showWarning) {
				AlertDialog.Builder b = new AlertDialog.Builder( this );
				b.setTitle(R.string.segments_download_warning_title);
				b.setMessage(R.string.segments_download_warning_text);
				b.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				b.create().show();
				
			} else {
				onBackPressed();
			}
		}
	}
	
	public void mapDownloadStarted() {
		// Map download progress is determinate, unlike the indeterminate segment progress.
		if (splashFragment != null) {
			splashFragment.setMessage(getResources().getString( R.string.download_map));
			splashFragment.setProgressIndeterminate( false );
			splashFragment.setProgressVisible( true );
		}
	}
	public void onMapLoadFinished( boolean result ) {
		// Success reruns the state machine. Failure shows a warning whose OK finishes the
		// activity.
		if ( result ) {
			checkState();
		}
		else
		{
			AlertDialog.Builder b = new AlertDialog.Builder( this );
			b.setTitle(R.string.map_download_warning_title);
			b.setMessage(R.string.map_download_warning_text);
			b.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			b.create().show();

		}
	}
	
	

	public void onMetadataLoaded(GraphMetadata result) {
		// Old metadata is read before new metadata is stored, so checkUpdate can compare
		// timestamps. A null result falls back to stored metadata and does not renew the load
		// timestamp. If the new metadata asks for a map update, clearing mapfile_available sends
		// the state machine to the map download.
		wasMetadataChecked = true;
		GraphMetadata oldMetadata = controller.getLocalMetadata();
		if ( result != null) {
			meta = result;
			storeMetadata(meta);
			// A newer map file on the server is downloaded as a missing one is.
			if (meta.needsMapUpdate()) {
				prefs.edit().putBoolean("mapfile_available", false).commit();
			}
			prefs.edit().putLong( "pref_meta_last_loaded", System.currentTimeMillis()).commit();
		} else if (GraphMetadata.hasMetadata(prefs)) {
			GraphMetadata local = controller.getLocalMetadata();
			if (local != null) {
				meta = local;
			}
		}
		
		// The update check needs an open database. Without one, the missing file leads to the
		// segment download anyway.
		if ( meta != null && db != null) {
			needUpdate = checkUpdate(meta, oldMetadata);
			if ( !needUpdate) {
				prefs.edit().putLong( "pref_last_checked", System.currentTimeMillis() ).commit();
			} 
		}
		checkState();
	}

	public void onDAOInitialized() {
		// A database still invalid after setup is deleted, so the next state check offers the
		// segment download again. The map's LOS layer is rebuilt on the new data.
		needDAOInit = false;
		if ( ! isDBCorrectlyInitialized()) {
			deleteDBFile();
		}
		if (mapFragment != null) {
			mapFragment.removeLOSLayer();
			mapFragment.addLOSLayer();
		}
		
		checkState();
	}


}
