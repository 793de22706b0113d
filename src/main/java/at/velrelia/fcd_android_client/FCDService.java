/*
 * Runs a background Android service that binds to a separate collector service, configures it
 * through Messenger messages, and uploads the GPS batches the collector hands back to a server
 * over HTTPS. Control enters through start intents or a bound activity and reaches
 * connectToService. Its connection callback then registers backMessenger, runs setupService and
 * drains messageQueue. Collector replies arrive in ServiceCommunicationHandler: GPS fixes feed
 * pointList and the area check, and protocol-buffer batches start a SubmitDataTask whose
 * completion tears everything down when shouldStopService is set. Once a minute a traffic download
 * uses pointList to derive heading and speed, builds an arc-shaped look-ahead sector and updates
 * the TrafficDataInfo singleton, the widget and the notification.
 */
package at.velrelia.fcd_android_client;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import at.velrelia.fcd.backend.BackenUtils;
import at.velrelia.fcd.backend.JacksonTrafficInfoEndpoint;
import at.velrelia.fcd.model.GraphMetadata;
import at.velrelia.fcd.model.TrafficInfo;
import at.velrelia.fcd_android_client.util.Utils;
import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.data.MeasurementGPS;
import at.velrelia.mobile.collector.database.MeasurementDatabase;
import at.velrelia.mobile.collector.utils.CollectorConstants;

import com.vividsolutions.jts.algorithm.Angle;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;
import com.vividsolutions.jts.util.GeometricShapeFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Can be driven by START_SERVICE/STOP_SERVICE intents or by a bound activity. Binding sets
 * callerConnected, which disables intent handling, the idle stop timer and collector-initiated
 * stops.
 */
public class FCDService extends Service {

	/**
	 * Which host should we connect to?
	 */
	private static final String host = "fcd-server.example";

	/**
	 * On which port?
	 */
	private static final int port = 22222;

	/**
	 * Interval in ms for uploading collected data.
	 */
	private static final int syncInterval = 30000;

	/**
	 * GPS update interval [ms]...0 means "as often as possible"
	 */
	private static final int updateIntervalGPS = 0;

	/**
	 * GPS update tolerance [m]...0 means "every change in position is recorded"
	 */
	private static final int updateToleranceGPS = 0;

	/**
	 * How long to wait until the service is stopped, if it does not get new
	 * position data
	 */
	private static final int STOP_SERVICE_TIMEOUT = 300000;

	/**
	 * Broadcast action telling the widget that traffic info was updated.
	 */
	private static final String TRAFFIC_INFO_UPDATE_BROADCAST = "at.velrelia.fcd.TRAFFIC_UPDATE";

	/**
	 * Actions that onStartCommand reacts to, and only while no activity is bound.
	 */
	public static final String START_SERVICE = "at.velrelia.fcd.START_SERVICE";
	public static final String STOP_SERVICE = "at.velrelia.fcd.STOP_SERVICE";

	private static final String TAG = FCDService.class.getSimpleName();
	/**
	 * Set by createSSLContext in onCreate; openConnection takes its socket factory for every
	 * upload connection.
	 */
	private SSLContext context;
	/**
	 * Default preferences, read on the traffic thread for pref_min_time and pref_play_info.
	 */
	private SharedPreferences prefs;

	/**
	 * Interacts with <code>CollectorService</code>
	 */
	private class CollectingServiceConnection implements ServiceConnection {

		/**
		 * Runs on the main thread once the bind from connectToService completes. It stores the
		 * Messenger, persists is_service_running as true, registers backMessenger with the
		 * collector and then configures and starts collection.
		 */
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Create Messenger Object for CollectorService....
			collectServiceMessenger = new Messenger(service);
			// disconnectFromService only talks to the collector while this is true.
			serviceBound = true;

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			prefs.edit().putBoolean("is_service_running", serviceBound)
					.commit();

			// MSG_UNREGISTER_CLIENT is sent before MSG_REGISTER_CLIENT, both with backMessenger as
			// replyTo. Queued messages are drained only after setup, so they reach the collector after
			// the setup messages.
			try {
				// unregister service at client to start clean.
				Message unregmsg = Message
						.obtain(null, CollectorConstants.MSG_UNREGISTER_CLIENT);
				unregmsg.replyTo = backMessenger;
				collectServiceMessenger.send(unregmsg);

				Message msg = Message
						.obtain(null, CollectorConstants.MSG_REGISTER_CLIENT);
				msg.replyTo = backMessenger;
				collectServiceMessenger.send(msg);

				// connectToService sets serviceNeedsSetup before each bind and nothing here clears
				// it, so every fresh connection sends the setup messages again and re-enters the
				// foreground.
				if (serviceNeedsSetup)
					setupService();
			} catch (RemoteException e) {
			}

			// send potential messages to CollectorService
			while (!messageQueue.isEmpty()) {
				sendMessageToService(messageQueue.poll());
			}

			// Set before the broadcast so a receiver that checks RUNNING sees the new state.
			RUNNING = true;
			sendBroadcastToWidget();

		}

		/**
		 * Called by the system when the collector goes away without an unbind. Clearing the
		 * Messenger sends later sendMessageToService calls to messageQueue. With serviceBound
		 * false, disconnectFromService only resets the connection field.
		 */
		@Override
		public void onServiceDisconnected(ComponentName className) {
			Message msg = Message.obtain(null,
					CollectorConstants.MSG_UNREGISTER_CLIENT);
			try {
				collectServiceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "disconnected from Collector Service");
			collectServiceMessenger = null;
			serviceBound = false;
		}
	}

	/**
	 * Handler to communicate with {@link CollectorService}
	 */
	public final class ServiceCommunicationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// peekData returns null when no Bundle was attached, unlike getData, so the later
			// cases check it before use.
			Bundle peekedData = msg.peekData();
			switch (msg.what) {
			case CollectorConstants.MSG_DATABASE_MEASUREMENT_ADDED_GPS:
				// A new Message is needed because the incoming one is still in use during dispatch
				// and is recycled afterwards, so it cannot be sent on. Only its Bundle is passed
				// along.
				Message addMsg = Message.obtain();
				addMsg.what = msg.what;
				addMsg.setData(msg.getData());
				// Extract the measurement from msg, for location update....
				Bundle bundle = msg.getData();
				if (bundle != null) {
					MeasurementGPS m = bundle
							.getParcelable("measurement_value");
					// checkGPS may stop collection if this fix lies outside the configured area;
					// the fix is still forwarded to the activity afterwards.
					checkGPS(m);
				}
				sendMessageToRegisteredClient(addMsg);
				break;
			case CollectorConstants.MSG_PUBLISH_LOG_STRING:
				if (peekedData != null
						&& peekedData.getString("log_string") != null) {
					peekedData.getString("log_string");
				}
				break;
			// The collector asks to shut down; this is honoured only when no activity is bound.
			case CollectorConstants.MSG_STOP_SERVICE:
				if (!callerConnected)
					FCDService.this.stopSelf();
				break;
			// An upload batch. Without a Bundle, data stays empty and hasData stays true, so a
			// body holding only the six header bytes is posted.
			case CollectorConstants.MSG_PROTOCOLBUFFERS:
				byte[] data = new byte[0];
				boolean hasData = true;
				if (peekedData != null) {
					data = peekedData
							.getByteArray("protocolbuffers");
					hasData = peekedData.getBoolean("has_data");
				}
				sendData(data, hasData);
				// Each non-empty batch restarts the idle timer, so without a bound activity the
				// service stops STOP_SERVICE_TIMEOUT after the last such batch.
				if (hasData) {
					enqueueStopServiceMessage();
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Handles messages from a bound activity through the Messenger returned by onBind. REGISTER
	 * stores the reply Messenger that later receives forwarded GPS fixes and the final
	 * MSG_STOP_SERVICE.
	 */
	private final class ActivityCommunicationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CollectorConstants.MSG_REGISTER_CLIENT:
				registeredClient = msg.replyTo;
				break;
			case CollectorConstants.MSG_UNREGISTER_CLIENT:
				// Losing the client arms the idle timer, so a service left alone winds down.
				registeredClient = null;
				enqueueStopServiceMessage();
				break;
			case CollectorConstants.MSG_START_COLLECTING:
				FCDService.this.start();
				break;
			case CollectorConstants.MSG_STOP_SERVICE:
				FCDService.this.stop();
				break;
			// Only sends the shutdown request; the actual teardown follows in
			// SubmitDataTask.onPostExecute.
			case CollectorConstants.MSG_PREPARE_SHUTDOWN:
				disconnectFromService(true);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Flag indicating whether we are connected to {@link CollectorService}
	 */
	private boolean serviceBound;

	/**
	 * Service needs setup if we want to stop it and start it again....
	 * */
	private boolean serviceNeedsSetup;

	/**
	 * Messenger to the {@link CollectorService} - we can send messages to it!
	 */
	private Messenger collectServiceMessenger;

	/**
	 * Connection to the collecting {@link Service}
	 */
	private CollectingServiceConnection collectServiceConnection;

	/**
	 * The Messenger, to which the <code>CollectorService</code> should send
	 * messages.
	 */
	private final Messenger backMessenger;

	/**
	 * Messages passed to
	 * {@link FCDService#sendMessageToService(android.os.Message)} before the
	 * {@link Messenger} to the <code>CollectorService</code> is available are
	 * queued here and sent once the connection is set up.
	 */
	private LinkedList<Message> messageQueue = new LinkedList<Message>();

	/**
	 * True from a completed collector connection until stop or stopService clears it; being
	 * static, it outlives this instance.
	 */
	public static boolean RUNNING;

	/**
	 * ID of the notification we use, if the service is in foreground.
	 */
	public static final int SERVICE_ID = 0x12345678;
	/**
	 * Rebuilt by each updateNotification call. setupService adds its flags after that rebuild, so
	 * the flags sit on the object passed to startForeground.
	 */
	private Notification notification;
	/**
	 * Null until setupService runs, and updateNotification posts nothing while it is null.
	 */
	private NotificationManager notificationManager;
	
	/**
	 * True from onBind or onRebind until onUnbind.
	 */
	private boolean callerConnected = false;

	/**
	 * Object containing collected data.
	 */
	private MeasurementDatabase database;

	/**
	 * ID for the userID Setting in {@link CollectorService}
	 * */
	private String trackID;

	/**
	 * Set when a prepare-shutdown request is sent to the collector. It is read and cleared on an
	 * upload thread in onPostExecute.
	 */
	private boolean shouldStopService;

	private Messenger registeredClient;

	/**
	 * stopServiceHandler drives the idle stop timer, while dataDownloadRunnable and
	 * dataUpdateServiceHandler form the one-minute traffic polling loop. All three handlers run on
	 * the main Looper.
	 */
	private Handler stopServiceHandler;
	private Runnable dataDownloadRunnable;
	private Handler dataUpdateServiceHandler;

	/**
	 * backMessenger is final, so it is built at construction, before onCreate or any bind.
	 */
	public FCDService() {
		this.backMessenger = new Messenger(new ServiceCommunicationHandler());
	}

	/**
	 * Each bind marks an activity as connected and hands out a Messenger on activityHandler, which
	 * onCreate has already created.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		callerConnected = true;
		return new Messenger(activityHandler).getBinder();
	}

	/**
	 * Returning true makes the system call onRebind rather than onBind when a client binds again,
	 * which is why onRebind also sets callerConnected.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		callerConnected = false;
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		callerConnected = true;
		
		super.onRebind(intent);
	}

	/**
	 * Each creation draws a new random trackID, so every service lifetime reports under a fresh
	 * user ID. A collector that survived an earlier run is reconnected at once. The bundled
	 * certificate is loaded into the TLS context, and the first traffic poll is posted
	 * immediately.
	 */
	@Override
	public void onCreate() {
		Log.d(TAG, "Creating FCD service");
		trackID = UUID.randomUUID().toString();
		activityHandler = new ActivityCommunicationHandler();
		stopServiceHandler = new Handler();
		dataUpdateServiceHandler = new Handler();
		if (isServiceRunning()) {
			connectToService();
		}

		// Failures are only printed, and context then keeps its previous value.
		try {
			createSSLContext(new int[] { R.raw.its_austriawest },
					getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Reposts itself after every run, so polling repeats every 60000 ms until onDestroy
		// removes it. The download itself runs on a new thread, so a slow server does not delay
		// the next tick.
		dataDownloadRunnable = new Runnable() {
			@Override
			public void run() {
				FCDService.this.updateTrafficData();
				dataUpdateServiceHandler.postDelayed(dataDownloadRunnable,
						60000L);
			}
		};
		dataUpdateServiceHandler.post(dataDownloadRunnable);

	}
	
	@Override
	public void onDestroy() {
		// Removes both pending runnables so neither fires on a destroyed service.
		stopServiceHandler.removeCallbacks(stopServiceRunnable);
		dataUpdateServiceHandler.removeCallbacks(dataDownloadRunnable);
		super.onDestroy();
	}
	
	private Handler activityHandler;

	/**
	 * Removing first keeps at most one stop pending; every call restarts the full 300000 ms
	 * countdown.
	 */
	private void enqueueStopServiceMessage() {
		stopServiceHandler.removeCallbacks(stopServiceRunnable);
		stopServiceHandler.postDelayed(stopServiceRunnable, STOP_SERVICE_TIMEOUT);
	}
	
	private final Runnable stopServiceRunnable = new Runnable() {
		@Override
		public void run() {
			// If an activity is bound when the timer fires, nothing happens and the timer is not
			// re-armed.
			if (!callerConnected) {
				Log.i(TAG, "After " + STOP_SERVICE_TIMEOUT
						+ "ms no GPS update, stop the service");
				stop();
				FCDService.this.stopSelf();
			}
		}
	};

	/**
	 * Intents are ignored while an activity is bound, because the activity drives start and stop
	 * through messages. START_STICKY lets the system restart the service with a null intent, which
	 * matches neither action.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!callerConnected) {
			if (intent != null && intent.getAction() != null
					&& intent.getAction().equals(STOP_SERVICE)) {
				stop();
			} else if (intent != null && intent.getAction() != null
					&& intent.getAction().equals(START_SERVICE)) {
				start();
			}
		}
		return START_STICKY;
	}

	/**
	 * Does nothing while a connection object exists, because connectToService returns early then.
	 */
	protected void start() {
		connectToService();
	}

	/**
	 * Clears the shown traffic info and the TTS engine, then asks the collector to prepare
	 * shutdown. Unbinding and stopSelf come later, when onPostExecute sees shouldStopService. If
	 * the collector is not bound, only the connection field is reset.
	 */
	protected void stop() {
		TrafficDataInfo.getInstance().setLatestInfo(null);
		RUNNING = false;
		sendBroadcastToWidget();
		if (ttsEngine != null) {
			ttsEngine.shutdown();
			ttsEngine = null;
		}
		disconnectFromService(true);		
	}

	private MediaPlayer mediaPlayer;

	/**
	 * Notifies the user about the current state of the service
	 * 
	 * @param message
	 *            the text shown in the notification
	 * @param show
	 *            whether the notification is posted right away
	 */
	private synchronized void updateNotification(String message, boolean show) {
		
		// The PendingIntent opens FCDActivity the way the launcher does. FLAG_UPDATE_CURRENT keeps
		// one PendingIntent for request code 0 and refreshes it.
		Intent launchIntent = new Intent(getApplicationContext(),
				FCDActivity.class);
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pending = PendingIntent.getActivity(
				getApplicationContext(), 0, launchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification = new NotificationCompat.Builder(this)
				.setContentIntent(pending)
				.setWhen(0)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(false)
				.setContentTitle(getText(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentText(message).build();

		// With show false, or before setupService, the notification is only built and kept in the
		// field.
		if (show && notificationManager != null) {
			notificationManager.notify(SERVICE_ID, notification);
		}
	}

	/**
	 * Helper function checking whether the {@link CollectorService} is running
	 * in the current application.
	 */
	private boolean isServiceRunning() {
		// Only a CollectorService whose process name equals the package name counts, which means
		// one running in the app's default process.
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		boolean running = false;
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (CollectorService.class.getName().equals(
					service.service.getClassName())) {
				if (service.process.equals(getApplicationContext()
						.getPackageName())) {
					running = true;
					break;
				}
			}
		}
		return running;
	}

	/**
	 * Helper function, caring for the necessary service connection between
	 * this service and the {@link CollectorService}.
	 * 
	 * @return Whether the bind to the {@link CollectorService} was started;
	 *         false if a connection already exists.
	 */
	private boolean connectToService() {
		// collectServiceConnection acts as the guard: while it is non-null, further calls do
		// nothing, even before the bind completes. startService before binding keeps the collector
		// alive after this service unbinds, since a service that is only bound with
		// BIND_AUTO_CREATE ends with its last binding.
		boolean success = false;
		if (collectServiceConnection == null) {
			collectServiceConnection = new CollectingServiceConnection();
			Intent intent = new Intent(FCDService.this, CollectorService.class);

			if (!isServiceRunning()) {
				// tries to start the CollectorService, if it is not already
				// running.
				startService(intent);
			} 
			serviceNeedsSetup = true;
			success = getApplicationContext().bindService(intent,
					collectServiceConnection, Context.BIND_AUTO_CREATE);
			// A new database handle is opened per connection. onPostExecute uses it to delete or
			// re-mark measurements, and stopService clears it.
			database = new MeasurementDatabase(getApplicationContext());
		}
		return success;
	}

	/**
	 * Helper function for disconnecting from the {@link Service}, which is
	 * collecting data, probably running in the background.
	 */
	private void disconnectFromService(boolean stopService) {
		// With stopService true, it only sends MSG_PREPARE_SHUTDOWN and sets shouldStopService;
		// the unbind happens in stopService once the next upload finishes. With false, it
		// unregisters and unbinds immediately.
		if (serviceBound && collectServiceConnection != null) {
			try {
				if (stopService) {
					Message msgSubmit = Message
							.obtain(null, CollectorConstants.MSG_PREPARE_SHUTDOWN);
					msgSubmit.replyTo = backMessenger;
					collectServiceMessenger.send(msgSubmit);
					shouldStopService = true;
					Log.i(TAG,
							"disconnectFromService: prepare shutdown message sent");

				} else {
					// Cleared first, so a repeated call takes the outer else branch.
					serviceBound = false;
					Message msgUnregister = Message
							.obtain(null, CollectorConstants.MSG_UNREGISTER_CLIENT);
					msgUnregister.replyTo = backMessenger;
					collectServiceMessenger.send(msgUnregister);
					try {
						getApplicationContext().unbindService(
								collectServiceConnection);
					} catch (Exception e) {
						Log.w(TAG,
								"Could not unbind service - was it already stopped by the application?",
								e);
					}

					collectServiceConnection = null;
					collectServiceMessenger = null;
					Log.i(TAG, "disconnectFromService: client unregistered");

				}

			} catch (RemoteException e) {
				// If we get here, the remote service has crashed before we
				// could remove the registered client.
				e.printStackTrace();
			}
		} else
			collectServiceConnection = null;
	}

	/**
	 * Called from onServiceConnected before the queue is drained. Because collectServiceMessenger
	 * is already set, the four configuration messages go straight out in a fixed order: user ID,
	 * sync interval, GPS collector, start.
	 */
	private void setupService() {
		// Making the Service run in the foreground.
		String notificationMessage = getString(R.string.notification_message_active);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon_fcd_car,
				notificationMessage, 0);
		// updateNotification replaces the field with a builder-made notification carrying the
		// launch intent; the flags below apply to that replacement.
		updateNotification(notificationMessage, false);
		notification.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR
				| Notification.FLAG_FOREGROUND_SERVICE;

		// saves the app from being shutdown / killed
		startForeground(SERVICE_ID, notification);

		setUserID();

		setSyncInterval();

		setGPSCollector();

		sendStartCollectingMessage();
	}

	/**
	 * ID of the current user
	 */
	private void setUserID() {
		Bundle bundle = new Bundle();
		// trackID is the random UUID drawn in onCreate.
		bundle.putString("userID", trackID);
		Message msgSubmit = Message.obtain(null, CollectorConstants.MSG_SET_USERID);
		msgSubmit.setData(bundle);
		msgSubmit.replyTo = backMessenger;
		sendMessageToService(msgSubmit);
	}

	private void setSyncInterval() {
		// arg1 carries the 30000 ms upload interval; arg2 is -1.
		Message msgSubmit = Message.obtain(null, CollectorConstants.MSG_SET_SYNC_INTERVAL,
				syncInterval, -1);
		msgSubmit.replyTo = backMessenger;
		sendMessageToService(msgSubmit);
	}

	private void setGPSCollector() {
		// arg1 is the GPS interval in ms and arg2 the tolerance in metres, both 0.
		Message msgSubmit = Message.obtain(null,
				CollectorConstants.MSG_ADD_GPSCOLLECTOR, updateIntervalGPS,
				updateToleranceGPS);
		msgSubmit.replyTo = backMessenger;
		sendMessageToService(msgSubmit);
	}

	private void sendStartCollectingMessage() {
		Message msgSubmit = Message.obtain(null, CollectorConstants.MSG_START_COLLECTING);
		msgSubmit.replyTo = backMessenger;
		sendMessageToService(msgSubmit);
	}

	/**
	 * Sends at once when connected, and otherwise queues for onServiceConnected to drain in FIFO
	 * order. A RemoteException only prints, and the message is not resent.
	 */
	private void sendMessageToService(Message msg) {
		if (collectServiceMessenger != null) {
			try {
				collectServiceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			messageQueue.offer(msg);
		}
	}

	/**
	 * Helper function stopping the logging process
	 */
	private void stopService() {
		// Runs on an upload thread, called from onPostExecute. It unregisters, unbinds and stops
		// the collector, persists the current serviceBound as is_service_running and finally
		// deletes every stored measurement.
		try {
			Log.w(TAG, "Trying to stop CollectorService. Messenger = "
					+ collectServiceMessenger);
			// The running flag and shown traffic info are reset before the collector calls, so the
			// widget update happens even if those calls throw.
			RUNNING = false;
			TrafficDataInfo.getInstance().setLatestInfo(null);
			sendBroadcastToWidget();
			Message msgUnregister = Message
					.obtain(null, CollectorConstants.MSG_UNREGISTER_CLIENT);
			msgUnregister.replyTo = backMessenger;
			if (collectServiceMessenger != null) {
				collectServiceMessenger.send(msgUnregister);
				try {
					getApplicationContext().unbindService(
							collectServiceConnection);
				} catch (Exception e) {
					Log.w(TAG,
							"Could not stop service - was it stopped already by the activity?",
							e);
				}

				// Stop the CollectorService and store the connection state.
				Intent intent = new Intent(FCDService.this,
						CollectorService.class);
				stopService(intent);
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				prefs.edit().putBoolean("is_service_running", serviceBound)
						.commit();

				collectServiceConnection = null;
				collectServiceMessenger = null;
			}
		} catch (Exception e) {
			Log.i(TAG,
					"Could not stop service - was it stopped already by the activity?",
					e);
		}

		// Sits outside the try, so the measurements are deleted even when the collector was
		// already gone.
		if (database != null) {
			database.deleteAllMeasurements();
			database = null;
		}
	}

	/**
	 * Send the data in 'data' to the server.
	 * 
	 * @param data
	 *            the collected data
	 * @param hasData
	 *            whether there is data to upload
	 */
	private void sendData(byte[] data, boolean hasData) {
		// Each batch gets its own SubmitDataTask thread, so the handler returns at once.
		new SubmitDataTask(hasData, data).start();
	}

	/**
	 * Helper function for sending messages to the registered client
	 * 
	 * @param message
	 *            The {@link Message} which is sent to the client.
	 */
	private void sendMessageToRegisteredClient(Message message) {
		if (registeredClient != null)
			try {
				registeredClient.send(message);
			} catch (RemoteException e) {
			}
	}

	/**
	 * Shaped like an AsyncTask but a plain Thread: onPostExecute is called directly on this worker
	 * thread, not on the main thread.
	 */
	protected class SubmitDataTask extends Thread {

		boolean hasData = false;
		byte[] data;

		public SubmitDataTask(boolean hasData, byte[] data) {
			this.hasData = hasData;
			this.data = data;
		}

		@Override
		public void run() {

			boolean result = false;
			Log.d(TAG, "Starting task to submit data. Length: " + data.length);
			if (hasData) {

				byte[] dataToSend;
				// Frame layout: the two bytes of "pb", a 4-byte big-endian length from ByteBuffer,
				// then the payload. A 300-byte batch becomes 2 + 4 + 300 = 306 bytes.
				byte[] magicNumber = "pb".getBytes();
				byte[] dataLength = ByteBuffer.allocate(4)
						.putInt(data.length).array();
				ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

				try {
					dataStream.write(magicNumber);
					dataStream.write(dataLength);
					dataStream.write(data);
					dataToSend = dataStream.toByteArray();
				} catch (IOException e1) {
					Log.i(TAG, "Error creating content");
					onPostExecute(false);
					return;
				}

				try {
					HttpsURLConnection connection = openConnection();
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type",
							"application/octet-stream");
					// The upload user name and password from Settings are joined with a colon and
					// Base64-encoded for HTTP Basic authentication.
					String _basicAuth = "Basic "
							+ BackenUtils.base64(Settings
									.getEnvironment(FCDService.this)
									.getUserNameUpload()
									+ ":"
									+ Settings.getEnvironment(
											FCDService.this).getPassword());
					connection.setRequestProperty("Authorization", _basicAuth);
					connection.setRequestProperty("Content-Length", ""
							+ Integer.toString(dataToSend.length));

					connection.setDoOutput(true);

					OutputStream os = connection.getOutputStream();
					os.write(dataToSend);
					os.close();
					// getResponseCode completes the exchange. Only 200 counts as success, so any
					// other code, including other 2xx codes, is treated as a failure.
					int resultCode = connection.getResponseCode();
					Log.i(TAG, "Result for sending data: " + resultCode);
					connection.disconnect();
					if (resultCode == HttpURLConnection.HTTP_OK) {
						result = true;
					} else {
						result = false;
					}
				} catch (UnknownHostException e) {
					// UnknownHostException is a subclass of IOException, so it must be caught
					// first. Both paths report failure and return.
					Log.e(TAG, "UnknownHostException caught", e);
					onPostExecute(false);
					return;
				} catch (IOException e) {
					Log.e(TAG, "IOException caught", e);
					onPostExecute(false);
					return;
				}
			} else {
				// With nothing to upload the task counts as successful, so stored measurements are
				// still deleted.
				result = true;
			}
			onPostExecute(result);
		}

		/**
		 * Success calls deleteAllMeasurements(true), and failure calls
		 * updateSyncStatusOfMeasurement(false) instead. The database handle can be null after
		 * stopService.
		 */
		protected void onPostExecute(Boolean result) {
			Log.i(TAG, "SubmitDataTask finished with success: " + result
					+ ". Stopping service: " + shouldStopService);

			if (result) {
				Log.i(TAG, "Data successfully sent");
				if (database != null) {
					database.deleteAllMeasurements(true);
				}
			} else {
				if (database != null) {
					database.updateSyncStatusOfMeasurement(false);
				}

				Log.w(TAG, "Data could not be sent");
			}

			// shouldStopService is only set by disconnectFromService(true). The collector is torn
			// down here, after an upload finishes, not when that flag is set, and the flag is
			// cleared for a later start.
			if (shouldStopService) {
				shouldStopService = false;
				stopService();

				// A bound activity is sent MSG_STOP_SERVICE first; both branches end in stopSelf.
				if (callerConnected) {
					Message newMsg = Message.obtain();
					newMsg.what = CollectorConstants.MSG_STOP_SERVICE;
					sendMessageToRegisteredClient(newMsg);
					FCDService.this.stopSelf();
				} else {
					FCDService.this.stopSelf();
				}
			}
		}
	}

	/**
	 * Builds an in-memory keystore that holds only the given raw certificate resources, each under
	 * the alias ca_ plus its resource id. A TLS context is made whose trust managers accept
	 * servers chaining to those certificates, and it is stored in the field as well as returned.
	 */
	public SSLContext createSSLContext(int[] certIds, Context ctx)
			throws IOException, GeneralSecurityException {
		// Load CAs from an InputStream
		// (could be from a resource or ByteArrayInputStream or ...)
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		String keyStoreType = KeyStore.getDefaultType();
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		// load(null, null) initialises an empty keystore, which must happen before entries are
		// added.
		keyStore.load(null, null);
		for (int certId : certIds) {
			InputStream caInput = new BufferedInputStream(ctx.getResources()
					.openRawResource(certId));
			Certificate ca;
			try {
				ca = cf.generateCertificate(caInput);
			} finally {
				try {
					caInput.close();
				} catch (IOException e) {
					Log.i(TAG, "Could not cert resource");
				}
			}
			keyStore.setCertificateEntry("ca_" + certId, ca);
		}

		// Create a TrustManager that trusts the CAs in our KeyStore
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(tmfAlgorithm);
		tmf.init(keyStore);

		// Create an SSLContext that uses our TrustManager
		context = SSLContext.getInstance("TLS");
		context.init(null, tmf.getTrustManagers(), null);
		return context;
	}

	/**
	 * Called on the main thread for every GPS fix. Without GraphMetadata in preferences the fix is
	 * not even added to pointList. Fixes are prepended, so index 0 is the newest, and the list is
	 * capped at 100 by dropping the oldest. A fix outside the area polygon stops collection, and
	 * any exception is only logged.
	 */
	public synchronized void checkGPS(MeasurementGPS m) {
		GraphMetadata meta = GraphMetadata.fromPrefs(PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext()));
		if (meta != null) {
			try {
				
				Coordinate coord = new Coordinate(m.getLon(), m.getLat());
				pointList.add(0, m);
				if (pointList.size() > 100) {
					pointList.remove(pointList.size() - 1);
				}
				CoordinateArraySequence coords = new CoordinateArraySequence(
						new Coordinate[] { coord });
				// SRID 4326 marks longitude/latitude coordinates; x is longitude and y latitude,
				// matching Coordinate(lon, lat).
				GeometryFactory fac = new GeometryFactory(new PrecisionModel(),
						4326);
				Point p = new Point(coords, fac);
				if (!p.within(meta.getAreaPolygon())) {
					disconnectFromService(true);
					stop();
				}
			} catch (Exception e) {
				Log.w(TAG, "Could not stop service", e);
			}
		}
	}

	/**
	 * Shared by checkGPS on the main thread and updateTrafficData on traffic threads; both are
	 * synchronized on this service.
	 */
	List<MeasurementGPS> pointList = new ArrayList<MeasurementGPS>();

	private void createDummySSLContext() throws Exception {
		
		context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain,
					String authType) {
			}
			public void checkServerTrusted(X509Certificate[] chain,
					String authType) {
			}
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context
				.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
	}

	/**
	 * Opens a new connection to the upload URL from Settings and applies the socket factory from
	 * context. The URL must be https, or the cast throws.
	 */
	private HttpsURLConnection openConnection() throws IOException {
		URL url;
		url = new URL(Settings.getEnvironment(FCDService.this).getUploadURL());
		HttpsURLConnection urlConnection;
		urlConnection = (HttpsURLConnection) url.openConnection();
		urlConnection.setSSLSocketFactory(context.getSocketFactory());
		return urlConnection;
	}

	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		stop();
		stopSelf();
	}
	
	/**
	 * Downloads all reports on a fresh thread and keeps those whose delay exceeds the user's
	 * minimum times 60 minus 30, keyed by id. An unparsable pref_min_time is reset to 3, and
	 * values of 120 or more are divided by 60 and saved, so 180 becomes 3. With 5 the threshold is
	 * 5 * 60 - 30 = 270, so a delay of 300 passes and 250 does not.
	 */
	protected void updateTrafficData() {
		Thread trafficUpdateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				JacksonTrafficInfoEndpoint trafficInfoEndpoint = new JacksonTrafficInfoEndpoint(
						Settings.getEnvironment(FCDService.this)
								.getTrafficEndpoint(), Settings
								.getEnvironment(FCDService.this)
								.getUserNameDownload(), Settings
								.getEnvironment(FCDService.this).getPassword());
				long target = System.currentTimeMillis();
				HashMap<Long, TrafficInfo> trafficInfoMap = new HashMap<Long, TrafficInfo>();
				try {
					List<TrafficInfo> infos = trafficInfoEndpoint.loadTrafficData(0);
					int minTime = 3;
					try {
						minTime = Integer.parseInt(prefs.getString(
								"pref_min_time", "3"));
					} catch (Exception e) {
						prefs.edit().putString("pref_min_time", "3").commit();
					}
					if (minTime >= 120) {
						minTime /= 60;
						prefs.edit().putString("pref_min_time", "" + minTime)
								.commit();
					}
					for (TrafficInfo info : infos) {
						if (info.getDelay() > (minTime * 60 - 30)) {
							trafficInfoMap.put(info.getId(), info);
						}
					}
					// Any exception, including a failed download, leads to
					// updateTrafficData(null), which only logs.
					updateTrafficData(trafficInfoMap);
				} catch (Exception e) {
					Log.w(TAG, "Could not load traffic data", e);
					updateTrafficData(null);
				}
			}
		});
		trafficUpdateThread.start();
	}

	/**
	 * Stores the reports; then, if any fix exists, it derives heading and speed, builds a
	 * look-ahead sector in front of the car and picks the nearest report. It optionally speaks
	 * that report and refreshes the widget and the notification.
	 */
	protected synchronized void updateTrafficData(
			HashMap<Long, TrafficInfo> trafficInfoMap) {
		if (trafficInfoMap != null) {
			Log.i(TAG, "Updating Traffic info with [" + trafficInfoMap.size()
					+ "] entries");
			int cnt = 0;
			boolean hasChanges = false;

			TrafficDataInfo.getInstance().updateData(trafficInfoMap);
			// With no recorded fix nothing below runs, so the widget and notification are not
			// refreshed.
			if (pointList.size() > 0) {
				MeasurementGPS latest = pointList.get(0);
				Coordinate current = new Coordinate(latest.getLon(), latest.getLat());
				// Given a read-only view, getPointToCompare cannot change the list that is trimmed
				// below.
				MeasurementGPS toCompare = getPointToCompare(Collections.unmodifiableList(pointList));
				boolean delete = true;
				// Trims from the oldest end; the first removal always happens. It stops once the
				// reference fix itself is removed or fewer than 10 fixes remain. With 30 fixes and
				// the reference at index 20, indices 0 to 19 stay; with the reference at index 5,
				// trimming stops at 9 fixes.
				while (delete) {
					delete = !pointList.remove(pointList.size() - 1).equals(toCompare)
							&& pointList.size() >= 10;
				}
				// speed is in m/s, and times 3.6 gives km/h. Below 10 km/h the heading of the last
				// reading above 10 km/h is kept instead.
				PointMetrics metrics = getMetrics(latest, toCompare);
				if (metrics.speed * 3.6 < 10 && oldMetrics != null) {
					metrics.angle = oldMetrics.angle;
				}

				GeometricShapeFactory fac = new GeometricShapeFactory();
				fac.setCentre(current);

				fac.setSize(getSize(metrics));
				double arc = getArc(metrics);

				// The start angle is half the opening before the heading, so the sector is centred
				// on the direction of travel. At 90 km/h the arc is π/2 and spans heading − π/4 to
				// heading + π/4.
				Polygon poly = fac.createArcPolygon(-arc / 2 + metrics.angle,
						arc);
				TrafficDataInfo.getInstance().setArcPolygon(poly);
				metrics.poly = poly;

				TrafficInfo info = TrafficDataInfo.getInstance().getNearest(
						metrics);
				// setLatestInfo reports whether the chosen report changed, so a report is
				// announced only when it becomes the latest.
				boolean isNew = TrafficDataInfo.getInstance().setLatestInfo(
						info);

				if (isNew && info != null) {
					boolean playInfo = prefs.getBoolean("pref_play_info",
							false);
					if (playInfo) {
						playTrafficInfo(info);
					}
				}

				// Only readings above 10 km/h become the heading fallback.
				if (metrics.speed * 3.6 > 10) {
					oldMetrics = metrics;
				}

				sendBroadcastToWidget();
				cnt = TrafficDataInfo.getInstance().getCount();
				hasChanges = TrafficDataInfo.getInstance().hasChanges();
				if (hasChanges) {
					// The notification is updated on the main Looper because this method runs on a
					// traffic thread. It changes only when the count is above zero, so dropping to
					// zero leaves the previous text.
					Handler h = new Handler(getMainLooper());
					StringBuilder notificationMessage = new StringBuilder();
					final int messageCount = cnt;
					h.post(new Runnable() {
						@Override
						public void run() {
							String msg = getString(R.string.notification_message_active);
							if (messageCount > 0) {
								// Prefixes the active message with the report count, using the
								// singular noun for exactly one report.
								msg = notificationMessage.append("Derzeit ")
										.append(messageCount)
										.append(messageCount == 1 ? " Verkehrsmeldung"
												: " Verkehrsmeldungen")
										.append(".\n").append(msg).toString();
								updateNotification(msg, true);
							}
						}
					});
				}
			}
		} else {
			Log.i(TAG, "Currently no traffic data available");
		}
	}

	/**
	 * Full opening angle in radians: 2π/3 up to 80 km/h, π/2 above 80 and π/3 above 110. For
	 * example, 25 m/s is 90 km/h, which gives π/2.
	 */
	public double getArc(PointMetrics metrics) {
		double arc = 2 * (Math.PI / 3);
		double speed = metrics.speed * 3.6;
		if (speed > 110) {
			arc = 2 * (Math.PI / 6);
		} else if (speed > 80) {
			arc = 2 * (Math.PI / 4);
		}
		return arc;
	}

	/**
	 * Sector radius in coordinate degrees: 0.05 at or below 10 km/h, 0.08 above 10, 0.16 above 80
	 * and 0.2 above 110.
	 */
	private double getSize(PointMetrics metrics) {
		double speed = metrics.speed * 3.6;
		return speed > 110 ? 0.2 : speed > 80 ? 0.16 : speed > 10 ? 0.08
				: 0.05;
	}

	/**
	 * Output of getMetrics. from is the reference fix and to the newest fix. angle is in radians
	 * and distance in degrees. distanceM is in metres and speed in m/s. updateTrafficData fills in
	 * poly later.
	 */
	public class PointMetrics {
		public MeasurementGPS from;
		public MeasurementGPS to;
		public double angle;
		public double speed;
		public Polygon poly;
		public double distance;
		public double distanceM;
	}

	/**
	 * Last metrics whose speed was above 10 km/h; null until the first such reading.
	 */
	private PointMetrics oldMetrics;

	private String format(MeasurementGPS latest) {
		return new StringBuilder(String.valueOf(latest.getLat())).append("/")
				.append(latest.getLon()).toString();
	}

	/**
	 * Angle.angle gives the direction from the reference fix to the newest one, in radians
	 * counter-clockwise from east, within (-π, π]. Speed is set only when the fixes are more than
	 * 10 m apart and time has advanced. For example, 50 m over 4000 ms gives 12.5 m/s, which is 45
	 * km/h; otherwise speed is 0.
	 */
	private PointMetrics getMetrics(MeasurementGPS latest,
			MeasurementGPS toCompare) {
		Coordinate coord1 = new Coordinate(latest.getLon(), latest.getLat());
		Coordinate coord2 = new Coordinate(toCompare.getLon(),
				toCompare.getLat());
		double angle = Angle.angle(coord2, coord1);
		Location oldLoc = new Location("temp");
		oldLoc.setLatitude(toCompare.getLat());
		oldLoc.setLongitude(toCompare.getLon());
		Location newLoc = new Location("temp");
		newLoc.setLatitude(latest.getLat());
		newLoc.setLongitude(latest.getLon());
		double distance = coord1.distance(coord2);
		PointMetrics result = new PointMetrics();
		result.from = toCompare;
		result.to = latest;
		result.angle = angle;
		result.distance = distance;
		result.distanceM = oldLoc.distanceTo(newLoc);
		long timeSpaninMS = latest.getTimestamp() - toCompare.getTimestamp();
		result.speed = result.distanceM > 10 && timeSpaninMS > 0 ? result.distanceM
				/ (timeSpaninMS / 1000F) : 0d;
		return result;
	}

	/**
	 * Walks from newest to oldest and returns the first fix farther than
	 * TrafficDataInfo.MIN_DISTANCE from the newest, measured in planar degrees. If none qualifies
	 * it returns the oldest fix, and with a single fix it returns the newest itself, which yields
	 * zero speed.
	 */
	private MeasurementGPS getPointToCompare(List<MeasurementGPS> pointList) {
		MeasurementGPS endPoint = pointList.get(0);
		MeasurementGPS toCompare = endPoint;
		GeometryFactory fac = new GeometryFactory();
		Point pt = fac.createPoint(new Coordinate(endPoint.getLon(), endPoint
				.getLat()));
		for (int i = 1; i < pointList.size(); i++) {
			toCompare = pointList.get(i);
			Point ptComp = fac.createPoint(new Coordinate(toCompare.getLon(),
					toCompare.getLat()));
			if (ptComp.distance(pt) > TrafficDataInfo.MIN_DISTANCE) {
				break;
			}
		}
		return toCompare;
	}

	private TextToSpeech ttsEngine;

	/**
	 * Creates the TTS engine lazily, and the first report is played from onInit once that
	 * succeeds. A failed init shuts the engine down, so the next report retries; stop() also shuts
	 * it down.
	 */
	private void playTrafficInfo(final TrafficInfo info) {
		if (ttsEngine == null) {
			ttsEngine = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					if (status == TextToSpeech.SUCCESS) {
						ttsEngine.setLanguage(Locale.GERMAN);
						playTrafficInfoWithTone(info);
					} else {
						ttsEngine.shutdown();
						ttsEngine = null;
					}
				}
			});
		} else {
			playTrafficInfoWithTone(info);
		}
	}

	/**
	 * Plays the notification tone first. When the tone completes, the player is released and the
	 * spoken message follows 100 ms later on the main Looper, with QUEUE_FLUSH dropping anything
	 * still queued.
	 */
	public void playTrafficInfoWithTone(final TrafficInfo info) {
		mediaPlayer = MediaPlayer.create(this, R.raw.notification);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				mediaPlayer = null;
				Handler h = new Handler(getMainLooper());
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.i(TAG, "playing message for trafficInfo");
						ttsEngine.speak(
								Utils.convertMessageForTTS(info.getMessage()),
								TextToSpeech.QUEUE_FLUSH, null);
					}
				}, 100L);
			}
		});
		mediaPlayer.start();
	}

	private void sendBroadcastToWidget() {
		Log.i(TAG, "Sending widget broadcast");
		// The broadcast carries only the action, with no extras.
		sendBroadcast(new Intent(TRAFFIC_INFO_UPDATE_BROADCAST));
	}

}
