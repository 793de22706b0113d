/*
 * Android service that runs a set of sensor collectors and passes their measurements to bound
 * clients through Messenger messages. Clients send configuration messages to
 * ActivityCommunicationHandler, which runs on the thread that created the service; these add
 * collectors or set intervals, the user id and notification strings. MSG_START_COLLECTING then
 * posts to ServiceHandler, whose own HandlerThread runs collect(). collect() optionally puts the
 * service into the foreground, starts every listed collector and arms the upload timer.
 * sendMeasurement stores a measurement in MeasurementDatabase and forwards it to clients. The
 * timer, and MSG_PREPARE_SHUTDOWN when syncInterval is nonzero, read stored GPS measurements, send
 * them to clients as a serialized FcdList and mark them synced.
 */
package at.velrelia.mobile.collector;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import at.velrelia.fcd.proto.FcdMessage;
import at.velrelia.mobile.collector.collectors.AbstractInternalCollector;
import at.velrelia.mobile.collector.collectors.AccelCollector;
import at.velrelia.mobile.collector.collectors.AmbTempCollector;
import at.velrelia.mobile.collector.collectors.Collector;
import at.velrelia.mobile.collector.collectors.GPSCollector;
import at.velrelia.mobile.collector.collectors.GravityCollector;
import at.velrelia.mobile.collector.collectors.GyroCollector;
import at.velrelia.mobile.collector.collectors.IllumCollector;
import at.velrelia.mobile.collector.collectors.LinAccelCollector;
import at.velrelia.mobile.collector.collectors.MFSCollector;
import at.velrelia.mobile.collector.collectors.PressureCollector;
import at.velrelia.mobile.collector.collectors.ProximityCollector;
import at.velrelia.mobile.collector.collectors.RelHumCollector;
import at.velrelia.mobile.collector.collectors.RotVectorCollector;
import at.velrelia.mobile.collector.collectors.TempCollector;
import at.velrelia.mobile.collector.collectors.WifiCollector;
import at.velrelia.mobile.collector.data.Measurement;
import at.velrelia.mobile.collector.data.MeasurementGPS;
import at.velrelia.mobile.collector.database.MeasurementDatabase;
import at.velrelia.mobile.collector.utils.CollectorConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

public class CollectorService extends Service {
	
	/** Global values */
	public static final int SERVICE_ID = 0x11111111;
	/**
	 * Used as the Android log tag and as the prefix of the collecting thread's name.
	 */
	public static final String SERVICE_NAME = "SRFG Collecting Service";
	public static final Logger logger = Logger.getLogger("CollectorService");
	
	/**
	 * A Messenger for interaction with the calling activity
	 */
	private Messenger serviceMessenger;
	
	/**
	 * Created in onCreate and closed in onDestroy, or later by submitDataASync when a transaction
	 * is still open at destroy time.
	 */
	private MeasurementDatabase measurementDatabase;
	/**
	 * A CopyOnWriteArrayList, so the collecting thread can iterate it in startAllCollectors while
	 * the message handler adds to it. It holds at most one instance of each collector class,
	 * because each update method adds only when it finds none.
	 */
	private List<Collector> collectors;
	
	/** Collecting service thread and service handler to send collecting tasks */
	private HandlerThread thread;
	/**
	 * Every message sent to it runs collect(), whatever its what value. Timer uploads are posted
	 * here too, so they run on the same thread and never overlap collect().
	 */
	private ServiceHandler serviceHandler;
	private Looper serviceLooper;
	
	/** Battery readings */
	private int batteryPercent;
	/**
	 * Non-null exactly while registered, so starting and stopping never register or unregister the
	 * receiver twice.
	 */
	private BatteryBroadcastReceiver batInfoReceiver;
	
	/** Timer to periodically hand recorded values to the clients */
	private Timer uploadTimer;
	
	/** User id sent along with the synced data */
	private String trackId;
	
	/**
	 * Built in collect() and reused by updateNotification, which fills in its text and tap intent.
	 */
	private Notification notification;
	private NotificationManager notificationManager;
	private String activityClassName;
	private String appName;
	private String notificationMessage;
	
	/**
	 * Set only by MSG_SERVICE_STRINGS and never cleared, so once it is set every later collect()
	 * puts the service into the foreground.
	 */
	private boolean shouldBeForeground = false;
	/**
	 * Upload period in milliseconds, as passed to Timer; 0 means no periodic upload.
	 */
	private Integer syncInterval = 0;
	/**
	 * Set when onDestroy finds an open transaction; submitDataASync then closes the database after
	 * marking measurements synced.
	 */
	private boolean shouldCloseDB = false;
	private boolean shouldCollectBattery = false;
	/**
	 * Passed to updateSyncStatusOfMeasurement. MSG_REGISTER_CLIENT overwrites it, so the most
	 * recent registration decides for all clients.
	 */
	private boolean deleteMessages = true;

	/**
	 * Filled by MSG_REGISTER_CLIENT and emptied by MSG_UNREGISTER_CLIENT. A client is also dropped
	 * when sending to it throws RemoteException.
	 */
	ArrayList<Messenger> clientList = new ArrayList<Messenger>();
	
	@Override
	public void onCreate() {
		Log.d(SERVICE_NAME, "Creating collecting service");
		// The handler is created without a looper, so it uses the looper of the thread running
		// onCreate; client messages are handled there, not on the collecting thread started next.
		measurementDatabase = new MeasurementDatabase(getApplicationContext());
		serviceMessenger = new Messenger(new ActivityCommunicationHandler());
		thread = new HandlerThread(SERVICE_NAME + " Thread", Process.THREAD_PRIORITY_FOREGROUND);
		thread.start();
		// getLooper blocks until the started thread has prepared its looper, so the handler can be
		// bound to it right away.
		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(serviceLooper);
		collectors = new CopyOnWriteArrayList<Collector>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The service is not recreated after the system kills it. Collecting starts only through
		// MSG_START_COLLECTING.
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return serviceMessenger.getBinder();
	}
	
	@Override
	public void onDestroy() {
		Log.d(SERVICE_NAME, "Destroying collecting service");
		// Stops the collectors and cancels the timer before the thread quits, so the timer posts
		// no further uploads to that looper.
		stopCollecting();
		thread.quit();
		// The database is not closed during a transaction; shouldCloseDB lets submitDataASync
		// close it afterwards.
		if(measurementDatabase.isInTransaction()) {
			shouldCloseDB = true;
		} 
		else {
			measurementDatabase.close();
		}
		super.onDestroy();
	}
	
	public synchronized void startCollecting() {
		// The message carries no data. ServiceHandler ignores its contents and only calls
		// collect() on the collecting thread.
		Message msg = serviceHandler.obtainMessage();
		serviceHandler.sendMessage(msg);
	}
	
	public synchronized void stopCollecting() {
		// Runs on the caller's thread: it unregisters the battery receiver, stops each collector
		// and cancels the upload timer.
		stopAllCollectors();
		cancelUploadTimer();
	}
	
	public void collect() {
		// Applies only if MSG_SERVICE_STRINGS arrived before collecting started.
		if (shouldBeForeground) {
			logger.info("Putting Service into foreground");
			Log.d(SERVICE_NAME, "Putting Service into foreground");
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// A when value of 0 is passed. updateNotification then sets the title to appName and
			// the text to notificationMessage, and posts it.
			notification = new Notification(R.drawable.ic_launcher, getString(R.string.service_notification_collecting_started), 0l);
			updateNotification(notificationMessage, true);
			// The first notify above went out without these flags; startForeground then posts the
			// same object with them set.
			notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_FOREGROUND_SERVICE;
			startForeground(SERVICE_ID, notification);
			// Wakes any threads waiting on this service's monitor once startForeground has
			// returned.
			synchronized (this) {
				notifyAll();
			}
		}
		// Runs after the foreground step, so when foreground mode is on the collectors start only
		// after the notification is up.
		startAllCollectors();
		setupUploadTimer();
	}
	
	/**
	 * Points the notification's tap action at the client activity named in MSG_SERVICE_STRINGS. It
	 * falls back to this service class when that activity class cannot be loaded. With show false
	 * the object is only updated, not posted.
	 */
	private synchronized void updateNotification(String message, boolean show) {
		Intent intent;
		try {
			intent = new Intent(getApplicationContext(), Class.forName(activityClassName));
		} 
		catch (ClassNotFoundException e) {
			e.printStackTrace();
			intent = new Intent(getApplicationContext(), CollectorService.class);
		}
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// on each call.
		PendingIntent activityIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(getApplicationContext(), appName, message, activityIntent);
		if (show) {
			notificationManager.notify(SERVICE_ID, notification);
		}
	}
	
	private void stopAllCollectors() {
		// Unregister only while registered; unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		if (batInfoReceiver != null) {
			unregisterReceiver(batInfoReceiver);
			batInfoReceiver = null;
		}
		for (Collector collector : collectors) {
			collector.stopCollecting();
		}
	}
	
	private void startAllCollectors() {
		if (batInfoReceiver == null) {
			batInfoReceiver = new BatteryBroadcastReceiver();
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the last battery
			// intent right after registering and batteryPercent is filled without waiting for a
			// change.
			registerReceiver(batInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
		// Only collectors in the list at this moment are started. This class does not start one
		// added later by a MSG_ADD message until collect() runs again.
		for (Collector collector : collectors) {
			collector.startCollecting();
		}
	}
	
	/**
	 * Adds a GPSCollector on the first call. Later calls only change interval and tolerance on the
	 * existing one, and the cell-location flag is then ignored.
	 */
	private void updateGPSCollector(int interval, int tolerance, boolean shouldUseCellLocation) {
		boolean hasGPSCollector = false;
		for (Collector collector : collectors) {
			if (collector instanceof GPSCollector) {
				hasGPSCollector = true;
			}
		}
		if (!hasGPSCollector) {
			// shouldCollectBattery is read only here. MSG_ADD_BATTERYCOLLECTOR has no effect on a GPS
			// collector that already exists.
			GPSCollector gpsCollector = new GPSCollector(this, interval, tolerance, shouldCollectBattery, shouldUseCellLocation);
			collectors.add(gpsCollector);
		} else {
			for (Collector collector : collectors) {
				if (collector instanceof GPSCollector) {
					((GPSCollector) collector).setUpdateIntervalAndTolerance(interval, tolerance);
				}
			}
		}
	}
	
	/**
	 * WifiCollector takes no settings, so only the first request adds one and repeated requests do
	 * nothing.
	 */
	private void updateWifiCollector() {
		boolean hasWifiCollector = false;
		for (Collector collector : collectors) {
			if (collector instanceof WifiCollector) {
				hasWifiCollector = true;
			}
		}
		if (!hasWifiCollector) {
			WifiCollector wifiCollector = new WifiCollector(this);
			collectors.add(wifiCollector);
		}
	}
	
	/**
	 * TempCollector takes no settings; only the first request adds one.
	 */
	private void updateTempCollector() {
		boolean hasTempCollector = false;
		for (Collector collector : collectors) {
			if (collector instanceof TempCollector) {
				hasTempCollector = true;
			}
		}
		if (!hasTempCollector) {
			TempCollector tempCollector = new TempCollector(this);
			collectors.add(tempCollector);
		}
	}
	
	/**
	 * Same add-or-update pattern as the sensor methods below. The first call creates the collector
	 * with the interval; later calls change the interval on the existing instance.
	 */
	private void updateMfsCollector(int interval) {
		boolean hasMFSCollector = false;
		for (Collector collector : collectors) {
			if (collector instanceof MFSCollector) {
				hasMFSCollector = true;
			}
		}
		if (!hasMFSCollector) {
			MFSCollector mfsCollector = new MFSCollector(this, interval);
			collectors.add(mfsCollector);
		} else {
			for (Collector collector : collectors) {
				if (collector instanceof MFSCollector) {
					((MFSCollector) collector).setUpdateInterval(interval);
				}
			}
		}
	}
	
	private void updateAccelCollector(int interval) {
		boolean hasAccelCollector = false;
		for (Collector collector : collectors) {
			if (collector instanceof AccelCollector) {
				hasAccelCollector = true;
			}
		}
		if (!hasAccelCollector) {
			// Typed as AbstractInternalCollector, the same type the update branch below casts to
			// for setUpdateInterval.
			AbstractInternalCollector accelCollector = new AccelCollector(this, interval);
			collectors.add(accelCollector);
		} else {
			for (Collector collector : collectors) {
				if (collector instanceof AccelCollector) {
					((AbstractInternalCollector) collector).setUpdateInterval(interval);
				}
			}
		}
	}
	
	private void updateAmbTempCollector(int interval) {
		boolean hasAmbTempCollector = false;
		for (Collector collector : collectors) {
			if (collector instanceof AmbTempCollector) {
				hasAmbTempCollector = true;
			}
		}
		if (!hasAmbTempCollector) {
			AmbTempCollector ambTempCollector = new AmbTempCollector(this, interval);
			collectors.add(ambTempCollector);
		} else {
			for (Collector collector : collectors) {
				if (collector instanceof AmbTempCollector) {
					((AmbTempCollector) collector).setUpdateInterval(interval);
				}
			}
		}
	}
	
	private void updateIllumCollector(int interval) {
		boolean hasIllumCollector = false;
		for (Collector collector : collectors) {
			if (collector instanceof IllumCollector) {
				hasIllumCollector = true;
			}
		}
		if (!hasIllumCollector) {
			IllumCollector illumCollector = new IllumCollector(this, interval);
			collectors.add(illumCollector);
		} else {
			for (Collector collector : collectors) {
				if (collector instanceof IllumCollector) {
					((IllumCollector) collector).setUpdateInterval(interval);
				}
			}
		}
	}
	
	private void updateLinAccelCollector(int interval) {
		boolean hasLinAccelCollector = false;
		for (Collector collector : collectors) {
			if (collector instanceof LinAccelCollector) {
				hasLinAccelCollector = true;
			}
		}
		if (!hasLinAccelCollector) {
			LinAccelCollector linAccelCollector = new LinAccelCollector(this, interval);
			collectors.add(linAccelCollector);
		} else {
			for (Collector collector : collectors) {
				if (collector instanceof LinAccelCollector) {
					((LinAccelCollector) collector).setUpdateInterval(interval);
				}
			}
		}
	}
	
	private void updatePressureCollector(int interval) {
		boolean hasPressureCollector = false;
		for (Collector collector : collectors) {
			if (collector instanceof PressureCollector) {
				hasPressureCollector = true;
			}
		}
		if (!hasPressureCollector) {
			PressureCollector pressureCollector = new PressureCollector(this, interval);
			collectors.add(pressureCollector);
		} else {
			for (Collector collector : collectors) {
				if (collector instanceof PressureCollector) {
					((PressureCollector) collector).setUpdateInterval(interval);
				}
			}
		}
	}
	
	private void updateRelHumCollector(int interval) {
		boolean hasRelHumCollector = false;
		for (Collector collector : collectors) {
			if (collector instanceof RelHumCollector) {
				hasRelHumCollector = true;
			}
		}
		if (!hasRelHumCollector) {
			RelHumCollector relHumCollector = new RelHumCollector(this, interval);
			collectors.add(relHumCollector);
		} else {
			for (Collector collector : collectors) {
				if (collector instanceof RelHumCollector) {
					((RelHumCollector) collector).setUpdateInterval(interval);
				}
			}
		}
	}
	
	private void updateGravityCollector(int interval) {
		boolean hasGravityCollector = false;
		for (Collector collector : collectors) {
			if (collector instanceof GravityCollector) {
				hasGravityCollector = true;
			}
		}
		if (!hasGravityCollector) {
			GravityCollector gravityCollector = new GravityCollector(this, interval);
			collectors.add(gravityCollector);
		} else {
			for (Collector collector : collectors) {
				if (collector instanceof GravityCollector) {
					((GravityCollector) collector).setUpdateInterval(interval);
				}
			}
		}
	}
	
	private void updateGyroCollector(int interval) {
		boolean hasGyroCollector = false;
		for (Collector collector : collectors) {
			if (collector instanceof GyroCollector) {
				hasGyroCollector = true;
			}
		}
		if (!hasGyroCollector) {
			GyroCollector gyroCollector = new GyroCollector(this, interval);
			collectors.add(gyroCollector);
		} else {
			for (Collector collector : collectors) {
				if (collector instanceof GyroCollector) {
					((GyroCollector) collector).setUpdateInterval(interval);
				}
			}
		}
	}
	
	private void updateRotVectorCollector(int interval) {
		boolean hasRotVectorCollector = false;
		for (Collector collector : collectors) {
			if (collector instanceof RotVectorCollector) {
				hasRotVectorCollector = true;
			}
		}
		if (!hasRotVectorCollector) {
			RotVectorCollector rotVectorCollector = new RotVectorCollector(this, interval);
			collectors.add(rotVectorCollector);
		} else {
			for (Collector collector : collectors) {
				if (collector instanceof RotVectorCollector) {
					((RotVectorCollector) collector).setUpdateInterval(interval);
				}
			}
		}
	}
	
	private void updateProximityCollector(int interval) {
		boolean hasProximityCollector = false;
		for (Collector collector : collectors) {
			if (collector instanceof ProximityCollector) {
				hasProximityCollector = true;
			}
		}
		if (!hasProximityCollector) {
			ProximityCollector proximityCollector = new ProximityCollector(this, interval);
			collectors.add(proximityCollector);
		} else {
			for (Collector collector : collectors) {
				if (collector instanceof ProximityCollector) {
					((ProximityCollector) collector).setUpdateInterval(interval);
				}
			}
		}
	}
	
	/** Extern methods to interact with the service */
	
	public int getCurrentBatteryStatus() {
		// Raw EXTRA_LEVEL from the last battery broadcast, not divided by EXTRA_SCALE. It is 0
		// before any broadcast and -1 when the extra was missing.
		return batteryPercent;
	}
	
	/**
	 * Affects every GPSCollector. It does nothing until MSG_ADD_GPSCOLLECTOR has added one.
	 */
	public void addProximityAlert(Bundle b) {
		for (Collector collector : collectors) {
			if (collector instanceof GPSCollector) {
				((GPSCollector) collector).addProximityAlert(
						b.getDouble("proximity_lat"), 
						b.getDouble("proximity_lon"), 
						b.getFloat("proximity_radius"), 
						b.getParcelable("proximity_intent"));
			}
		}
	}
	
	/**
	 * Removes, from each GPSCollector, the alert whose PendingIntent matches proximity_intent in
	 * b; b must not be null.
	 */
	public void removeProximityAlert(Bundle b) {
		for (Collector collector : collectors) {
			if (collector instanceof GPSCollector) {
				((GPSCollector) collector).removeProximityAlert(b.getParcelable("proximity_intent"));
			}
		}
	}

	/**
	 * Synchronized with the register and unregister cases, which lock the same service object, so
	 * the list does not change during the loop.
	 */
	public synchronized void sendMessageToClients(Message msg) {
		// Walks backwards so that removing a failed client does not shift clients not yet visited.
		// For example, with 3 clients a failure at index 1 removes it and index 0 is still sent
		// next.
		for (int i = clientList.size() - 1; i >= 0; i--) {
			try {
				clientList.get(i).send(msg);
			} catch (RemoteException e) {
				clientList.remove(i);
			}
		}
	}
	
	public void sendMeasurementToDB(Measurement m) {
		sendMeasurement(m, true);
	}
	
	public void sendMeasurement(Measurement m, boolean storeDB) {
		// Measurements whose isHandledByCollector is false are dropped: they are neither stored
		// nor sent.
		if (m.isHandledByCollector()) {
			// With storeDB false the measurement reaches clients but is never stored, so
			// submitDataASync never uploads it.
			if (storeDB) {
				measurementDatabase.putMeasurement(m);
			}
			sendMessageToClients(m.getMessage());
		}
	}

	/**
	 * Runs collect() on the collecting thread for every message it receives.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			collect();
		}
	}
	
	private class BatteryBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Delivered on the main thread, since registerReceiver is given no handler. Stores -1
			// when the intent lacks EXTRA_LEVEL.
			batteryPercent = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		}
	};
	
	/**
	 * Dispatches client messages by what. Because it uses the looper of the thread that ran
	 * onCreate, collector updates here run on a different thread from collect().
	 */
	private final class ActivityCommunicationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The user id, service strings, proximity alert and battery cases read b, so those
			// messages must carry a data bundle. peekData does not create one.
			Bundle b = msg.peekData();
			switch(msg.what) {
			case CollectorConstants.MSG_REGISTER_CLIENT:
				// register client, arg1 == 1 keeps sent messages in the database
				synchronized (CollectorService.this) {
					// A Messenger registered twice is added twice and gets each message twice; one
					// MSG_UNREGISTER_CLIENT removes only one copy.
					clientList.add(msg.replyTo);
				}
				deleteMessages = msg.arg1 == 1 ? false : true;
				break;
			case CollectorConstants.MSG_UNREGISTER_CLIENT:
				synchronized (CollectorService.this) {
					clientList.remove(msg.replyTo);
				}
				break;
			case CollectorConstants.MSG_DELETE_DB:
				measurementDatabase.clearDatabase();
				break;
			case CollectorConstants.MSG_PREPARE_SHUTDOWN:
				stopCollecting();
				// Stops collectors and the timer, uploads once, then clients receive
				// MSG_STOP_SERVICE.
				submitDataASync(true);
				break;
			case CollectorConstants.MSG_SET_USERID:
				trackId = b.getString("userID");
				break;
			case CollectorConstants.MSG_SET_SYNC_INTERVAL:
				// arg1 is the period in milliseconds. For example, 60000 schedules the first
				// upload 60 s from now and then one every 60 s. A value of 0 or less leaves no
				// timer, and the timer restarts even before collecting has begun.
				syncInterval = msg.arg1;
				setupUploadTimer();
				break;
			case CollectorConstants.MSG_ADD_GPSCOLLECTOR:
				// getData creates an empty bundle when none was set, so a missing
				// gps_use_cell_location key yields false.
				Bundle data = msg.getData();
				boolean useCell = false;
				if (data != null) {
					useCell = data.getBoolean("gps_use_cell_location", false);
				}
				// arg1 is passed as the interval and arg2 as the tolerance.
				updateGPSCollector(msg.arg1, msg.arg2, useCell);
				break;
			case CollectorConstants.MSG_START_COLLECTING:
				startCollecting();
				break;
			case CollectorConstants.MSG_SERVICE_STRINGS:
				// Takes effect only at the next collect(); sending this after collecting started
				// does not move a running service into the foreground.
				activityClassName = b.getString("activity_class_name");
				appName = b.getString("app_name");
				notificationMessage = b.getString("notification_message");
				shouldBeForeground = true;
				break;
			case CollectorConstants.MSG_ADD_WIFICOLLECTOR:
				updateWifiCollector();
				break;
			case CollectorConstants.MSG_ADD_TEMPCOLLECTOR:
				updateTempCollector();
				break;
			case CollectorConstants.MSG_ADD_MFSCOLLECTOR:
				// Each sensor case needs msg.obj to be an Integer interval: a null obj fails on
				// unboxing and any other type fails on the cast.
				updateMfsCollector((Integer) msg.obj);
				break;
			case CollectorConstants.MSG_ADD_ACCELCOLLECTOR:
				updateAccelCollector((Integer) msg.obj);
				break;
			case CollectorConstants.MSG_ADD_AMBTEMPCOLLECTOR:
				updateAmbTempCollector((Integer) msg.obj);
				break;
			case CollectorConstants.MSG_ADD_ILLUMCOLLECTOR:
				updateIllumCollector((Integer) msg.obj);
				break;
			case CollectorConstants.MSG_ADD_LINACCELCOLLECTOR:
				updateLinAccelCollector((Integer) msg.obj);
				break;
			case CollectorConstants.MSG_ADD_PRESSURECOLLECTOR:
				updatePressureCollector((Integer) msg.obj);
				break;
			case CollectorConstants.MSG_ADD_RELHUMCOLLECTOR:
				updateRelHumCollector((Integer) msg.obj);
				break;
			case CollectorConstants.MSG_ADD_ROTVECTORCOLLECTOR:
				updateRotVectorCollector((Integer) msg.obj);
				break;
			case CollectorConstants.MSG_ADD_GRAVITYCOLLECTOR:
				updateGravityCollector((Integer) msg.obj);
				break;
			case CollectorConstants.MSG_ADD_GYROCOLLECTOR:
				updateGyroCollector((Integer) msg.obj);
				break;
			case CollectorConstants.MSG_ADD_PROXIMITYCOLLECTOR:
				updateProximityCollector((Integer) msg.obj);
				break;
			case CollectorConstants.MSG_ADD_PROXIMITY_ALERT:
				addProximityAlert(b);
				break;
			case CollectorConstants.MSG_REMOVE_PROXIMITY_ALERT:
				removeProximityAlert(b);
				break;
			case CollectorConstants.MSG_ADD_BATTERYCOLLECTOR:
				// Must arrive before MSG_ADD_GPSCOLLECTOR to matter, because only a newly created
				// GPSCollector reads this flag.
				shouldCollectBattery = b.getBoolean("add_batterycollector", false);
				break;
			default:
				// Unknown what values go to Handler's default handling, which does nothing.
				super.handleMessage(msg);
			}
		}
	}
	
	private void setupUploadTimer() {
		// Cancelling first keeps at most one timer alive when the interval changes or collect()
		// runs again.
		cancelUploadTimer();
		if (syncInterval > 0) {
			uploadTimer = new Timer();
			// The Timer thread only posts to serviceHandler, so each upload runs on the collecting
			// thread. After a delay, fixed-rate scheduling posts the missed runs back to back.
			uploadTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					serviceHandler.post(new Runnable() {
						@Override
						public void run() {
							// Catching here keeps an exception from one upload from escaping the
							// collecting thread's message loop.
							try {
								submitDataASync(false);
							} catch(Exception e) {
								Log.e(SERVICE_NAME, "Upload failed", e);
							}
						}
					});
				}
			}, syncInterval, syncInterval);
		}
	}
	
	private void cancelUploadTimer() {
		if (uploadTimer != null) {
			// cancel stops future runs, but a runnable already posted to serviceHandler can still
			// run once.
			uploadTimer.cancel();
			uploadTimer = null;
		}
	}
	
	/**
	 * Sends stored GPS measurements to clients as one serialized FcdList, then marks them synced.
	 * With shouldStop true it also sends a final MSG_STOP_SERVICE.
	 */
	private void submitDataASync(boolean shouldStop) {
		// Any nonzero interval uploads, including a negative one. Only 0 skips straight to
		// MSG_STOP_SERVICE.
		if (syncInterval != 0) {
			ArrayList<MeasurementGPS> syncObjects = measurementDatabase.getAllMeasurements(MeasurementGPS.class, false);
			// Ids come from exactly the rows read here, so measurements stored during the upload
			// are not marked synced by this call.
			long[] ids = new long[syncObjects.size()];
			for (int i = 0; i < syncObjects.size(); i++) {
				ids[i] = syncObjects.get(i).getId();
			}
			FcdMessage.FcdList.Builder fcdListBuilder = FcdMessage.FcdList.newBuilder();
			// Without MSG_SET_USERID, the list is built with no user id.
			if (trackId != null) {
				fcdListBuilder.setUserid(trackId);
			}
			for(MeasurementGPS m: syncObjects) {
				fcdListBuilder.addFcdElement(m.toProtoObject());
			}
			FcdMessage.FcdList list = fcdListBuilder.build();
			byte[] data = list.toByteArray();
			// For example, 12 measurements serialized to 2048 bytes log as 12, then the
			// log_compressed string, then 2.0 kb (2048 bytes).
			String logString = syncObjects.size() + " " + getResources().getString(R.string.log_compressed) + " " + (data.length / 1024.0f) + " kb (" + data.length + " bytes)";
			Log.i(SERVICE_NAME, logString);
			Bundle b = new Bundle();
			b.putString("log_string", logString);
			// MSG_PUBLISH_LOG_STRING carries a human-readable summary, MSG_PROTOCOLBUFFERS the
			// serialized list.
			Message msg = Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
			msg.setData(b);
			sendMessageToClients(msg);
			Bundle pbBundle = new Bundle();
			pbBundle.putByteArray("protocolbuffers", data);
			// The byte array is sent even when the list is empty; has_data false tells clients
			// there were no measurements.
			pbBundle.putBoolean("has_data", (syncObjects.size() > 0) ? true : false);
			Message pbMsg = Message.obtain(null, CollectorConstants.MSG_PROTOCOLBUFFERS);
			pbMsg.setData(pbBundle);
			sendMessageToClients(pbMsg);
			// Runs after both messages are sent, whether or not any client is registered.
			// deleteMessages decides whether the synced rows stay in the database.
			measurementDatabase.updateSyncStatusOfMeasurement(ids, true, deleteMessages);
			if (shouldCloseDB) {
				measurementDatabase.close();
			}
			if (shouldStop) {
				Message stopMsg = Message.obtain(null, CollectorConstants.MSG_STOP_SERVICE);
				sendMessageToClients(stopMsg);
			}
		} else {
			Message msg = Message.obtain(null, CollectorConstants.MSG_STOP_SERVICE);
			sendMessageToClients(msg);
		}
	}
}
