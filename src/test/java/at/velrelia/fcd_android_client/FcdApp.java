package at.velrelia.fcd_android_client;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.velrelia.fcd.stub.BackendStandIn;
import at.velrelia.mobile.collector.CollectorService;

import com.renvinor.MapView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/**
 * The FCD app under Robolectric against the backend stand-in, joined as its manifest joins it:
 * FCDService and CollectorService are made here and bound to whoever binds them, FCDActivity is
 * created, and the looper and the background work run while a user answers the dialogs.
 */
class FcdApp {

	static final File DATA = new File("stubs/backend/salzburg");

	final Application app = RuntimeEnvironment.getApplication();
	final List<AlertDialog> dialogs = new ArrayList<AlertDialog>();
	/** The button a user presses in each dialog: one who agrees. */
	Function<AlertDialog, Integer> answer = dialog -> AlertDialog.BUTTON_POSITIVE;
	ServiceController<FCDService> service;
	ActivityController<FCDActivity> activity;
	private final List<TextToSpeech> engines = new ArrayList<TextToSpeech>();
	private TextToSpeech made;
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
	private final Set<ServiceController<?>> destroyed = new HashSet<ServiceController<?>>();

	static BackendStandIn backend(File data) throws Exception {
		return new BackendStandIn(data).start(443);
	}

	/** The device: its media player plays the tone for 200 ms, unbinding calls no onServiceDisconnected. */
	FcdApp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	FcdApp services() {
		service = bind(FCDService.class);
		bind(CollectorService.class);
		return this;
	}

	FcdApp start() {
		services();
		activity = Robolectric.buildActivity(FCDActivity.class).setup();
		return this;
	}

	<T extends android.app.Service> ServiceController<T> bind(Class<T> type) {
		ServiceController<T> controller = Robolectric.buildService(type).create();
		Intent intent = new Intent(app, type);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), controller.get().onBind(intent));
		services.add(controller);
		return controller;
	}

	/** Ends what start began; the app's process-wide state goes with it. */
	void close() throws InterruptedException {
		for (int i = 0; i < 5; i++) { // the work in flight ends
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		if (activity != null) {
			activity.pause().stop().destroy();
		}
		for (ServiceController<?> controller : services) {
			if (destroyed.add(controller)) {
				controller.destroy();
			}
		}
		FCDService.RUNNING = false;
		TrafficDataInfo.getInstance().setLatestInfo(null);
		TrafficDataInfo.getInstance().updateData(null);
	}

	/**
	 * Runs the main looper, advancing its clock by step each round, and lets the background work
	 * go on until done holds (false after 60 s; the collector hands its fixes over every 30 s);
	 * answers each new dialog and brings each new speech engine up.
	 */
	boolean run(BooleanSupplier done, Duration step) throws InterruptedException {
		for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(step);
			for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
				if (dialog instanceof AlertDialog && dialog.isShowing() && !dialogs.contains(dialog)) {
					dialogs.add((AlertDialog) dialog);
					((AlertDialog) dialog).getButton(answer.apply((AlertDialog) dialog)).performClick();
				}
			}
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			if (tts != null && !engines.contains(tts) && tts == made) { // made a round ago: its engine is up
				engines.add(tts);
				shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			}
			made = tts;
			for (ServiceController<?> controller : services) {
				if (shadowOf(controller.get()).isStoppedBySelf() && destroyed.add(controller)) {
					controller.destroy(); // the system ends a service that stopped itself
				}
			}
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	boolean run(BooleanSupplier done) throws InterruptedException {
		return run(done, Duration.ZERO);
	}

	/** A GPS fix as the device's receiver reports it. */
	void fix(double lat, double lon, long time) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(time);
		fix.setAccuracy(5);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Ten fixes a second apart eastwards on the Münchner Bundesstraße (segment 1), at about 80 km/h. */
	void driveEast() throws InterruptedException {
		long time = System.currentTimeMillis();
		for (int i = 0; i < 10; i++) {
			fix(47.8175 - i * 0.00009, 13.016 + i * 0.0003, time + i * 1000);
			run(() -> true, Duration.ofSeconds(1));
		}
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** What the app's last speech engine spoke. */
	String spoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return tts == null ? null : shadowOf(tts).getLastSpokenText();
	}

	/** The name of the icon the action bar shows. */
	String statusIcon() {
		Drawable icon = ReflectionHelpers.getField(ReflectionHelpers.getField(activity.get().getActionBar(), "mDecorToolbar"), "mIcon");
		return app.getResources().getResourceEntryName(shadowOf(icon).getCreatedFromResId());
	}

	MapView mapView() {
		return find(activity.get().getWindow().getDecorView(), MapView.class);
	}

	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String text(View view) {
		TextView text = find(view, TextView.class);
		return text == null ? "" : text.getText().toString();
	}
}
