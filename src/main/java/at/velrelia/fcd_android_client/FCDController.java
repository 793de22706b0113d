/*
 * Runs the app's startup work as AsyncTasks: checking server metadata, downloading the map file,
 * downloading road segments through SegmentParser, and copying the database and creating the DAO.
 * Each task does its I/O in doInBackground and reports to FCDActivity through callbacks on the UI
 * thread, such as onMetadataLoaded, onMapLoadFinished and onMapSegmentsDownloaded. The activity
 * and SharedPreferences passed to the constructor are shared by all tasks, and results such as
 * mapfile_size, mapfile_available and the DB version are written to the preferences. Only one
 * segment download runs at a time, tracked by mapSegmentLoader. cancel() stops whichever segment
 * and map downloads it still holds.
 */
package at.velrelia.fcd_android_client;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import at.velrelia.fcd.backend.DBBackendService;
import at.velrelia.fcd.backend.IExtendedTrafficAPIGraphService;
import at.velrelia.fcd.model.GraphMetadata;
import at.velrelia.fcd.util.SegmentParser;
import at.velrelia.fcd_android_client.util.Utils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * controller class, to encapsulate the functional requirements of the startup phase of the FCD App
 */
public class FCDController {

	public static final String PREF_USE_COMPASS = "use_compass";
	public static final String PREF_FOLLOW_LOCATION = "follow_location";
	public static final String PREF_PLAY_INFO = "pref_play_info";
	public static final String PREF_PLAY_INFO_CLICKED = "pref_play_info_clicked";

	/**
	 * Thirty minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
	 */
	static final long TIME_DIFF_OLD_DATA = 1000* 60 * 30;
	/**
	 * Two minutes in milliseconds: 1000 * 60 * 2 = 120,000.
	 */
	private static final long TIME_DIFF_SLIGHTLY_OLD_DATA = 1000 * 60 * 2;

	private static final String TAG = FCDController.class.getSimpleName();

	private FCDActivity activity;
	private SharedPreferences prefs;

	private boolean isDownloading;

	/**
	 * Non-null while a segment download runs; onPostExecute and onCancelled clear it so
	 * loadSegments can start a new one.
	 */
	private MapSegmentLoader mapSegmentLoader;

	/**
	 * Each loadMapfile call replaces this reference, so cancel() reaches only the most recent
	 * download.
	 */
	private MapLoader mapLoader;

	public static final String PREF_SEGMENTS_UPDATED = "pref_last_checked";
	
	public static final String PREF_TILT_MAP = "tilt_map";

	public static final String PREF_DB_VERSION = "pref_db_version";
	public static final String PREF_META_LAST_LOADED = "pref_meta_last_loaded";
	public static final String PREF_TRAFFIC = "pref_traffic";
	public static final String PREF_SHOULD_AUTOSTART = "should_autostart";

	
	public void checkMetadata() {
		// A fresh Exception is logged so the stack trace records who asked for each metadata
		// check.
		Log.w(TAG, "", new Exception());
		new MetadataLoader().execute((Void) null);
	}

	public void loadMapfile() {
		isDownloading = true;
		mapLoader = new MapLoader();
		mapLoader.execute();
	}

	public void loadSegments() {
		if (mapSegmentLoader == null) {
			mapSegmentLoader = new MapSegmentLoader();
			mapSegmentLoader.execute((Void) null);
		}
	}

	public FCDController(FCDActivity activity, SharedPreferences prefs) {
		this.prefs = prefs;
		this.activity = activity;
	}

	/**
	 * Always READY, whatever tasks have run.
	 */
	public FCDState getCurrentState() {
		return FCDState.READY;
	}

	/**
	 * Always READY, like getCurrentState.
	 */
	public FCDState findNextState() {
		return FCDState.READY;
	}

	/**
	 * MapSegmentLoader's no-arg cancel() also stops the parser; the map download is cancelled with
	 * AsyncTask.cancel(true).
	 */
	public void cancel() {
		if (mapSegmentLoader != null)
			mapSegmentLoader.cancel();
		if (mapLoader != null)
			mapLoader.cancel(true);
	}

	public GraphMetadata getLocalMetadata() {
		return GraphMetadata.fromPrefs(prefs);
	}

	public void initDB() {
		new DAOInitializer().execute((Void) null);
	}

	/**
	 * onPreExecute closes the database on the UI thread before the background step copies the DB
	 * file over it. It then records DB version 1 and recreates the DAO.
	 */
	public class DAOInitializer extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.i(TAG, "Initializing DAO");
			activity.copyDB();
			prefs.edit().putInt(PREF_DB_VERSION, 1).commit();
			activity.createDAO(true);
			return null;
		}

		@Override
		protected void onPreExecute() {
			activity.closeDB();
		}

		@Override
		protected void onPostExecute(final Boolean data) {
			Log.i(TAG, "Finished Checking Server metadata " + data);
			activity.onDAOInitialized();

		}
	}

	public class MapLoader extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Content length reported by the server, or -1 when it is unknown; also stored as
		 * mapfile_size.
		 */
		protected int fileSize = 0;

		@Override
		protected Boolean doInBackground(Void... params) {
			// connecting to url
			try {
				URL url = new URL(Settings.getEnvironment(activity)
						.getMapURL());
				URLConnection con = url.openConnection();
				con.setConnectTimeout(6000);
				con.connect();

				// this will be useful so that you can show a tipical 0-100%
				// progress bar
				fileSize = con.getContentLength();
				prefs.edit().putLong("mapfile_size", fileSize).commit();

				// download the file
				InputStream input = new BufferedInputStream(
						con.getInputStream());
				OutputStream output = new FileOutputStream(
						Utils.getMapsforgeMapFile(activity
								.getApplicationContext()));

				// The file is copied in 16 KiB chunks.
				byte data[] = new byte[16384];
				long total = 0;
				int count;
				do {
					count = input.read(data);
					// read returns -1 at end of stream; checking isCancelled between chunks lets
					// cancel(true) end the copy early.
					if (count == -1 || isCancelled()) {
						break;
					}

					total += count;
					// publishing the progress....
					int progress = (int) total / 1024;
					publishProgress(progress);

					output.write(data, 0, count);
				} while (!isCancelled());

				// Streams are flushed and closed only on success; any exception goes straight to
				// the catch and returns false.
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// The maximum uses the same KiB unit; an unknown length of -1 gives -1 / 1024 = 0.
			activity.updateProgress(FCDState.DOWNLOAD_MAP, progress[0], fileSize
					/ 1024);
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "Start downloading Map");
			activity.mapDownloadStarted();
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			Log.i(TAG, "Finished downloading Map");
			// mapfile_available records the result, so a failed download marks the map as
			// unavailable.
			prefs.edit().putBoolean("mapfile_available", result).commit();
			activity.onMapLoadFinished(result);
		}

		/**
		 * Runs instead of onPostExecute after cancellation, so mapfile_available is not written;
		 * the partial map file is deleted.
		 */
		protected void onCancelled(Boolean result) {
			Log.i(TAG, "Map download cancelled");
			Utils.getMapsforgeMapFile(activity.getApplicationContext())
					.delete();
		}
	}

	/**
	 * Also acts as the parser's status callback, passing each segment count to the UI as progress.
	 */
	public class MapSegmentLoader extends AsyncTask<Void, Integer, Boolean>
			implements SegmentParser.SegmentStatusCallback {

		private int initialDownloadProgress;
		private SegmentParser parser;

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.i(TAG, "Start downloading Segments");

			try {
				// mapfileTS is null when no map timestamp has been stored.
				String mapfileTS = prefs.getString("mapfileTS", null);
				parser = new SegmentParser(activity.getDAO(), Settings.getEnvironment(activity).getMetadataURL(), Settings.getEnvironment(activity).getDataURL(), Settings.getEnvironment(activity).getMapURL(), Settings.getEnvironment(activity).getUserNameDownload(), Settings.getEnvironment(activity).getPassword(), mapfileTS, FCDActivity.getTempFile(activity));
				// Skips parsing if the task was cancelled while the parser was being built.
				if (!isCancelled()){
					parser.parseSegments(this);
				}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Stops the parser first, then cancels the task with interruption.
		 */
		public void cancel() {
			if (parser != null)
				parser.cancel();
			super.cancel(true);
		}

		protected void onProgressUpdate(Integer... values) {
			int current = values[0];
			activity.updateProgress(FCDState.DOWNLOAD_SEGMENTS, current);
		};

		@Override
		protected void onPostExecute(final Boolean result) {
			mapSegmentLoader = null;
			if (result) {
				Log.i(TAG, "Finished downloading Segments");
				activity.onMapSegmentsDownloaded();
			} else {
				Log.i(TAG, "Error downloading Segments");
				// Passes true to the activity's failure callback.
				activity.onMapSegmentsDownloadFailed(true);
			}
		}

		@Override
		protected void onPreExecute() {
			activity.onMapSegmentDownloadStarted();
		}

		protected void onCancelled(Boolean result) {
			Log.i(TAG, "Segment download cancelled");
			mapSegmentLoader = null;
		};

		@Override
		public void onSegmentsDownloaded(int count) {
			publishProgress(count);
		}
	}


	
	/**
	 * Fetches the server's graph metadata through the backend's graph proxy, or yields null if any
	 * exception occurs.
	 */
	public class MetadataLoader extends
			AsyncTask<Void, Void, GraphMetadata> {

		@Override
		protected GraphMetadata doInBackground(Void... params) {
			Log.i(TAG, "Checking Server metadata");
			try {
				String mapfileTS = prefs.getString("mapfileTS", null);
				DBBackendService backendService = new DBBackendService(Settings.getEnvironment(activity).getDataURL(),Settings.getEnvironment(activity).getMetadataURL(), Settings.getEnvironment(activity).getMapURL(), Settings.getEnvironment(activity).getUserNameDownload(), Settings.getEnvironment(activity).getPassword(), null, mapfileTS, FCDActivity.getTempFile(activity));
				IExtendedTrafficAPIGraphService proxy = (IExtendedTrafficAPIGraphService) backendService.getGraphProxy();
				if (proxy instanceof IExtendedTrafficAPIGraphService) {
					return proxy.getMetadata();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(final GraphMetadata data) {
			Log.i(TAG, "Finished Checking Server metadata " + data);
			// The activity receives null when the check failed.
			activity.onMetadataLoaded(data);
		}
	}

}
