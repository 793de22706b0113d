package at.velrelia.fcd_android_client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import at.velrelia.fcd.model.GraphMetadata;
import at.velrelia.fcd.proto.FcdMessage.FcdList;
import at.velrelia.fcd.stub.BackendStandIn;
import at.velrelia.fcd_android_client.util.Utils;
import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.CollectorServiceTest;

import com.android.internal.view.menu.MenuBuilder;
import com.renvinor.geometry.Line;
import com.renvinor.geometry.VectorElement;
import com.renvinor.layers.Layer;
import com.renvinor.vectorlayers.VectorLayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.reader.MapDatabase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/** What the app does for its user, against the backend stand-in serving a copy of its data folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CollectorServiceTest.GpsStatusLocationManager.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's TLS, as the stand-in's
public class FcdAppTest {

	/**
	 * Temporary copy of FcdApp.DATA served by the backend; tests may change its files.
	 */
	private static File data;
	/**
	 * Shared by all tests and stopped once after the class; aWrongPasswordEndsOnTheSegmentsWarning
	 * replaces it with a new instance on the same data.
	 */
	private static BackendStandIn backend;
	private final FcdApp app = new FcdApp();

	@BeforeClass
	public static void startBackend() throws Exception {
		data = Files.createTempDirectory("salzburg").toFile();
		for (File file : FcdApp.DATA.listFiles()) {
			Files.copy(file.toPath(), new File(data, file.getName()).toPath());
		}
		backend = FcdApp.backend(data);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@After
	public void close() throws Exception {
		app.close();
	}

	private String title(int dialog) {
		// Titles are read by index into app.dialogs, in the order the dialogs were shown.
		return String.valueOf(shadowOf(app.dialogs.get(dialog)).getTitle());
	}

	/** Starts the app, agrees and waits until it collects. */
	private void started() throws Exception {
		assertTrue(app.start().run(() -> FCDService.RUNNING));
	}

	@Test
	public void startUpLoadsMapAndSegmentsThenCollectsAndFetchesANewerMapNextDay() throws Exception {
		started();
		// The map download alert is shown before the disclosure dialog.
		assertEquals(app.app.getString(R.string.download_map_alert), title(0));
		assertEquals(app.app.getString(R.string.disclosure), title(1));
		assertEquals(5, GraphMetadata.fromPrefs(app.prefs()).getNumSegments());
		assertEquals(5, app.activity.get().getDAO().getSegmentCount());
		assertTrue(new MapDatabase().openFile(Utils.getMapsforgeMapFile(app.app)).isSuccess());
		assertNotNull(app.mapView().getLayers().getBaseLayer());

		// the next day the map file is checked again: unchanged it stays, newer it is downloaded
		for (int day = 1; day <= 2; day++) {
			// A last-loaded time of 1 ms after the epoch makes the metadata look stale, so the
			// recreated activity checks the map file again.
			app.prefs().edit().putLong("pref_meta_last_loaded", 1).commit();
			if (day == 2) {
				// Only on day 2 is the served map file made a minute newer than now.
				new File(data, "salzburg.map").setLastModified(System.currentTimeMillis() + 60000);
			}
			app.activity.recreate();
			// Dialogs shown before the recreation are skipped by counting from this size.
			int before = app.dialogs.size();
			// A new disclosure dialog marks the end of the recreated activity's start-up checks.
			assertTrue(app.run(() -> app.dialogs.size() > before && title(app.dialogs.size() - 1).equals(app.app.getString(R.string.disclosure))));
			// On day 1 the first new dialog must not be the download alert; on day 2 it must be.
			assertEquals(day == 2, title(before).equals(app.app.getString(R.string.download_map_alert)));
		}
		assertTrue(app.prefs().getBoolean("mapfile_available", false));
	}

	@Test
	public void disagreeingEndsTheApp() throws Exception {
		// Answers negatively only on the disclosure dialog, and positively on every other dialog,
		// such as the map download alert.
		app.answer = d -> shadowOf(d).getTitle().equals(app.app.getString(R.string.disclosure)) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE;
		assertTrue(app.start().run(() -> app.activity.get().isFinishing()));
		assertFalse(FCDService.RUNNING);
		// The default true is passed, so this passes only if false is stored.
		assertFalse(app.prefs().getBoolean("should_autostart", true));
	}

	@Test
	public void mapMenuSwitchesCompassLocationTiltAndTraffic() throws Exception {
		started();
		// A MenuBuilder is filled through onCreatePanelMenu because the items are read from their
		// action views, not clicked as menu items.
		Menu menu = new MenuBuilder(app.activity.get()); // the action bar's menu
		app.activity.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// The four arrays are matched by index: key, menu item and expected toast.
		String[] keys = { "use_compass", "follow_location", "tilt_map", "pref_traffic" };
		int[] items = { R.id.menu_compass, R.id.menu_location, R.id.menu_tilt, R.id.menu_traffic };
		String[] toasts = { "Drehen der Karte deaktiviert", "Aktuelle Position deaktiviert", "3D-Ansicht deaktiviert", "Verzögerungsmeldungen deaktiviert" };
		for (int i = 0; i < keys.length; i++) {
			menu.findItem(items[i]).getActionView().performClick();
			// The pref is read with default true, so the assertion holds only if the click stored
			// false.
			assertFalse(keys[i], app.prefs().getBoolean(keys[i], true));
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(app.mapView().getConstraints().isRotatable());
		// With 3D view switched off, the map is expected at a tilt of 90.
		assertEquals(90, app.mapView().getTilt(), 0);
	}

	@Test
	public void losOfTheVisibleBoxIsStoredAndColoursTheLines() throws Exception {
		started();
		app.fix(47.8175, 13.016, System.currentTimeMillis()); // the map follows the car to segment 1
		// Waits up to ten seconds for a visible line with LOS "2".
		assertTrue(app.run(() -> los("2") != null, Duration.ofSeconds(10)));
		assertEquals(6, app.activity.get().getDAO().getLOSCount());
		// At the map's current zoom, LOS "2" is drawn dark red (0x990000) and LOS "0" green
		// (0x33b100).
		assertEquals(Color.rgb(0x99, 0x00, 0x00), los("2").getStyleSet().getZoomStyle((int) app.mapView().getZoom()).color.colorInt);
		assertEquals(Color.rgb(0x33, 0xb1, 0x00), los("0").getStyleSet().getZoomStyle((int) app.mapView().getZoom()).color.colorInt);
	}

	/** The visible line of the LOS layer with the given LOS. */
	private Line los(String value) {
		for (Layer layer : app.mapView().getLayers().getAllLayers()) {
			// Non-vector layers are skipped by giving them an empty list.
			for (VectorElement e : layer instanceof VectorLayer ? ((VectorLayer<?>) layer).getVisibleElements() : java.util.Collections.<VectorElement> emptyList()) {
				// Compares with equals, so the stored "los" value must be a String for a match;
				// the first match is cast to Line.
				if (e.userData instanceof Map && value.equals(((Map<?, ?>) e.userData).get("los"))) {
					return (Line) e;
				}
			}
		}
		return null;
	}

	@Test
	public void fixesAreUploadedUntilTheCarLeavesTheArea() throws Exception {
		started();
		app.driveEast();
		assertTrue(app.run(() -> !backend.uploads.isEmpty(), Duration.ofSeconds(10)));
		FcdList upload = backend.uploads.get(backend.uploads.size() - 1);
		// The asserted first coordinate is 47.8175 and 13.016 degrees times 10^7, that is
		// 478175000 and 130160000.
		assertEquals(10, upload.getFcdElementCount());
		assertEquals(478175000, upload.getFcdElement(0).getLat());
		assertEquals(130160000, upload.getFcdElement(0).getLon());
		assertFalse(upload.getUserid().isEmpty());

		app.fix(48.2, 16.37, System.currentTimeMillis());
		// The fix in Vienna lies outside the area, so collecting must stop within one second,
		// leaving the demo icon.
		assertTrue(app.run(() -> !FCDService.RUNNING, Duration.ofSeconds(1)));
		assertEquals("ic_demo", app.statusIcon());
	}

	@Test
	public void theMessageAheadIsSpokenAndCountedInTheNotification() throws Exception {
		// Set before start-up, so the app already has spoken messages on when it starts.
		app.prefs().edit().putBoolean("pref_play_info", true).commit();
		started();
		app.driveEast();
		assertTrue(app.run(() -> app.spoken() != null, Duration.ofSeconds(10)));
		// The spoken text must equal the message after Utils.convertMessageForTTS.
		assertEquals(Utils.convertMessageForTTS("Münchner Bundesstraße stadteinwärts: Stau, 10 Minuten Verzögerung"), app.spoken());
		// the third message delays by less than the minimum time (3 minutes)
		String text = shadowOf(app.app.getSystemService(android.app.NotificationManager.class)).getNotification(FCDService.SERVICE_ID)
				.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString();
		assertTrue(text, text.startsWith("Derzeit 2 Verkehrsmeldungen."));
	}

	@Test
	public void widgetStartsAndStopsCollecting() throws Exception {
		// The service is only created here; each clicked intent is delivered to it by hand below.
		ServiceController<FCDService> service = Robolectric.buildService(FCDService.class).create();
		// Binds CollectorService for the service to use.
		app.bind(CollectorService.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(app.app);
		int widget = shadowOf(manager).createWidget(FCDAppWidgetProvider.class, R.layout.widget);
		// The widget starts with the prompt to switch on collecting.
		assertEquals("Bitte aktivieren sie die Datenaufzeichnung, um Verkehrsinformationen zu erhalten.", widgetText(widget));
		for (String action : new String[] { FCDService.START_SERVICE, FCDService.STOP_SERVICE }) {
			// Clearing first makes getNextStartedService return the intent from this click only.
			shadowOf(app.app).clearStartedServices();
			// The first click must start the service and the second must stop it, so the same
			// button toggles.
			shadowOf(manager).getViewFor(widget).findViewById(R.id.enable_service).performClick();
			Intent intent = shadowOf(app.app).getNextStartedService();
			assertEquals(action, intent.getAction());
			service.withIntent(intent).startCommand(0, 1);
			// Waits until FCDService.RUNNING is true after START_SERVICE and false after
			// STOP_SERVICE.
			assertTrue(app.run(() -> FCDService.RUNNING == action.equals(FCDService.START_SERVICE)));
		}
		// After stopping, the widget shows the prompt again.
		assertEquals("Bitte aktivieren sie die Datenaufzeichnung, um Verkehrsinformationen zu erhalten.", widgetText(widget));
		service.destroy();
	}

	private String widgetText(int widget) {
		View view = shadowOf(AppWidgetManager.getInstance(app.app)).getViewFor(widget);
		return ((android.widget.TextView) view.findViewById(R.id.info)).getText().toString();
	}

	@Test
	public void settingsAndImpressumFromTheMenu() throws Exception {
		started();
		shadowOf(app.activity.get()).clickMenuItem(R.id.menu_settings);
		Intent settings = shadowOf(app.activity.get()).getNextStartedActivity();
		assertEquals(PrefActivity.class.getName(), settings.getComponent().getClassName());
		android.preference.PreferenceActivity screen = Robolectric.buildActivity(PrefActivity.class, settings).setup().get();
		// Position 1 of the settings list is the pref_play_info checkbox.
		screen.getListView().performItemClick(null, 1, 1);
		assertTrue(app.prefs().getBoolean("pref_play_info", false));

		shadowOf(app.activity.get()).clickMenuItem(R.id.menu_impressum);
		// The impressum item opens a dialog titled with the disclosure string.
		assertEquals(app.app.getString(R.string.disclosure), shadowOf(android.app.Dialog.class.cast(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())).getTitle());
	}

	@Test
	public void statusIconFollowsTheNetwork() throws Exception {
		started();
		// Waits up to ten seconds for the transmission icon before changing the network.
		assertTrue(app.run(() -> "ic_transmission".equals(app.statusIcon()), Duration.ofSeconds(10)));
		ConnectivityManager network = app.app.getSystemService(ConnectivityManager.class);
		// Kept so the same network can be restored afterwards.
		android.net.NetworkInfo active = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// A null active network alone changes nothing visible; the CONNECTIVITY_ACTION broadcast
		// makes the app re-read it.
		app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(app.run(() -> "ic_no_data".equals(app.statusIcon())));
		shadowOf(network).setActiveNetworkInfo(active);
		app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(app.run(() -> "ic_transmission".equals(app.statusIcon())));
	}

	@Test
	public void aWrongPasswordEndsOnTheSegmentsWarning() throws Exception {
		// The shared backend is stopped first, and a second one is started on a changed copy of
		// the data.
		backend.stop();
		File wrong = Files.createTempDirectory("salzburg").toFile();
		for (File file : data.listFiles()) {
			Files.copy(file.toPath(), new File(wrong, file.getName()).toPath());
		}
		// Rewrites the copy's users file, so the new backend refuses the app's credentials.
		Files.write(new File(wrong, "users").toPath(), "smartphone_api:another\n".getBytes("UTF-8"));
		BackendStandIn refusing = FcdApp.backend(wrong);
		try {
			assertTrue(app.start().run(() -> app.activity.get().isFinishing()));
			assertEquals(app.app.getString(R.string.segments_download_warning_title), title(app.dialogs.size() - 1));
			// No graph metadata may be stored after the refused download.
			assertNull(GraphMetadata.fromPrefs(app.prefs()));
		} finally {
			refusing.stop();
			// Restarts the shared backend on the original copy, so later tests and stopBackend
			// find a running one.
			backend = FcdApp.backend(data);
		}
	}
}
