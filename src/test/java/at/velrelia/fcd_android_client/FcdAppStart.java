/*
 * Runs one scripted session of the app under Robolectric and prints what each screen shows instead
 * of asserting anything. start() starts a BackendStandIn on FcdApp.DATA and starts the app until
 * FCDService.RUNNING. It then ticks a setting and feeds fixes, waiting on the backend's uploads,
 * and calls screens() after each stage. screens() prints new dialogs, the status icon, every map
 * layer's visible elements, notifications, the widget, spoken text and the latest toast. The
 * backend is stopped in a finally block, so a failing step still stops it.
 */
package at.velrelia.fcd_android_client;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.ListView;

import at.velrelia.fcd.model.TrafficInfo;
import at.velrelia.fcd.stub.BackendStandIn;
import at.velrelia.mobile.collector.CollectorServiceTest;

import com.renvinor.geometry.Text;
import com.renvinor.geometry.VectorElement;
import com.renvinor.layers.Layer;
import com.renvinor.vectorlayers.VectorLayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start of the FCD app (see the README): runs it in Robolectric against the backend stand-in as a
 * user who agrees would, switches on spoken messages, drives along the Münchner Bundesstraße and
 * out of the area, and prints what the screens show. No test (no Test in its name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CollectorServiceTest.GpsStatusLocationManager.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JVM's TLS, as the stand-in's
public class FcdAppStart {

	private final FcdApp app = new FcdApp();
	/**
	 * Index of the first entry of app.dialogs not yet printed; screens() advances it, so the count
	 * carries over between calls.
	 */
	private int dialogsShown;
	/**
	 * Id of the widget created after start-up; screens() looks up the widget's view by this id.
	 */
	private int widget;

	@Test
	public void start() throws Exception {
		// Replaces stderr for the rest of the JVM run, so only the stdout report is left to read.
		System.setErr(new PrintStream(new ByteArrayOutputStream())); // Robolectric's notes on each broadcast
		BackendStandIn backend = FcdApp.backend(FcdApp.DATA);
		try {
			System.out.println("== start-up: metadata, map file, segments, database, consent");
			app.start().run(() -> FCDService.RUNNING);
			// Created only after start-up, so the first screens() call already has a widget view
			// to print.
			widget = shadowOf(AppWidgetManager.getInstance(app.app)).createWidget(FCDAppWidgetProvider.class, R.layout.widget);
			screens();

			System.out.println("== menu: settings, \"Meldungen vorlesen\" ticked");
			shadowOf(app.activity.get()).clickMenuItem(R.id.menu_settings);
			ListView settings = Robolectric.buildActivity(PrefActivity.class).setup().get().getListView();
			// Clicks the item at position 1, which settingsAndImpressumFromTheMenu in FcdAppTest
			// shows sets pref_play_info; the print after the loop confirms it.
			settings.performItemClick(null, 1, 1);
			for (int i = 0; i < settings.getAdapter().getCount(); i++) {
				System.out.println("setting: " + settings.getAdapter().getItem(i));
			}
			System.out.println("pref_play_info: " + app.prefs().getBoolean("pref_play_info", false));

			System.out.println("== driving east on the Münchner Bundesstraße");
			app.driveEast();
			// Waits up to ten seconds for both an upload and spoken text, so the following
			// screens() call has both to show.
			app.run(() -> !backend.uploads.isEmpty() && app.spoken() != null, Duration.ofSeconds(10));
			screens();

			System.out.println("== driving on in Vienna, out of the area");
			app.fix(48.2, 16.37, System.currentTimeMillis());
			// The fix at 48.2, 16.37 should cause a second upload within one second; the wait's
			// result is not checked, so the report is printed either way.
			app.run(() -> backend.uploads.size() == 2, Duration.ofSeconds(1));
			screens();
			app.close();
		} finally {
			backend.stop();
		}
	}

	private void screens() {
		// Starts at dialogsShown rather than 0, so a dialog printed by an earlier call is not
		// printed again.
		for (; dialogsShown < app.dialogs.size(); dialogsShown++) {
			AlertDialog d = app.dialogs.get(dialogsShown);
			CharSequence message = shadowOf(d).getMessage();
			// When the dialog has no message, the text of its custom view is printed instead; the
			// bracket holds the label of the button that app.answer picks for this dialog.
			System.out.println("dialog: " + shadowOf(d).getTitle() + ": " + (message == null || message.length() == 0
					? FcdApp.text(shadowOf(d).getView()) : message) + " [" + d.getButton(app.answer.apply(d)).getText() + "]");
		}
		System.out.println("status icon: " + app.statusIcon() + (FCDService.RUNNING ? ", collecting" : ", not collecting"));
		for (Layer layer : app.mapView().getLayers().getAllLayers()) {
			StringBuilder shown = new StringBuilder();
			// Layers that are not VectorLayers get an empty list, so they print as a single line
			// with no elements.
			for (VectorElement e : layer instanceof VectorLayer ? ((VectorLayer<?>) layer).getVisibleElements() : java.util.Collections.<VectorElement> emptyList()) {
				// Each element is described by its userData: a TrafficInfo by its message, a Map
				// by its name, lane and LOS, otherwise a Text by its text, and anything else by
				// its class name.
				shown.append("\n    ").append(e.userData instanceof TrafficInfo ? ((TrafficInfo) e.userData).getMessage()
						: e.userData instanceof Map ? ((Map<?, ?>) e.userData).get("name") + ", lane " + ((Map<?, ?>) e.userData).get("lane")
								+ ", LOS " + ((Map<?, ?>) e.userData).get("los") : e instanceof Text ? ((Text) e).getText() : e.getClass().getSimpleName());
			}
			// An anonymous layer class has no simple name, so its superclass is printed instead.
			Class<?> type = layer.getClass().isAnonymousClass() ? layer.getClass().getSuperclass() : layer.getClass();
			System.out.println("map layer: " + type.getSimpleName() + (layer.isVisible() ? "" : " (hidden)") + shown);
		}
		for (Notification n : shadowOf((NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			// String.valueOf prints "null" for a notification without text; newlines are replaced
			// so each notification stays on one line.
			System.out.println("notification: " + String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).replace('\n', ' '));
		}
		System.out.println("widget: " + FcdApp.text(shadowOf(AppWidgetManager.getInstance(app.app)).getViewFor(widget)));
		if (app.spoken() != null) {
			System.out.println("spoken: " + app.spoken());
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			// The latest toast is printed on every call, so the same toast can appear in several
			// reports.
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
