/*
 * Robolectric tests of the data collector. A collector service is bound and driven through
 * Messenger messages, and it answers to a client handler on the main looper, which await() pumps
 * until the wanted reply arrives. The first test follows a simulated GPS fix from the location
 * manager into the measurement database and out again as an FcdList. The others check stored
 * measurement types, when a network fix is stored after a GPS fix, and whether the boot receiver
 * restarts the service.
 */
package at.velrelia.mobile.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;

import at.velrelia.fcd.proto.FcdMessage.FcdList;
import at.velrelia.mobile.collector.collectors.GPSCollector;
import at.velrelia.mobile.collector.data.MeasurementAccel;
import at.velrelia.mobile.collector.data.MeasurementGPS;
import at.velrelia.mobile.collector.database.MeasurementDatabase;
import at.velrelia.mobile.collector.utils.CollectorConstants;
import at.velrelia.mobile.collector.utils.CollectorConstants.MeasurementType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class CollectorServiceTest {

	/**
	 * Robolectric refuses GpsStatus listeners on every SDK above 30; Android refuses them only to
	 * apps that target one (this app targets 22).
	 */
	@Implements(LocationManager.class)
	public static class GpsStatusLocationManager extends ShadowLocationManager {
		/**
		 * Reporting success without keeping the listener lets the collector start, but no GPS
		 * status callback ever reaches it.
		 */
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Message.obtain(msg) copies each reply, because Android recycles a message once handleMessage
	 * returns.
	 */
	private final List<Message> received = new ArrayList<Message>();
	/**
	 * Bound to the main looper, so replies are only handled while await() idles it.
	 */
	private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			Message copy = Message.obtain(msg);
			received.add(copy);
		}
	});

	private void send(Messenger service, Message msg) throws Exception {
		// Each message carries the client messenger so the service can reply to it.
		msg.replyTo = client;
		service.send(msg);
	}

	/**
	 * Runs the main looper until a message with the given code (and data, for MSG_PROTOCOLBUFFERS)
	 * has arrived.
	 */
	private Message await(int what) throws Exception {
		// At most 200 rounds with 25 ms sleeps, about five seconds, before the test fails. The
		// sleep gives work on other threads time to post replies.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : received) {
				// Earlier replies stay in received, so an older message with the same code also
				// matches.
				if (m.what == what && (what != CollectorConstants.MSG_PROTOCOLBUFFERS || m.getData().getBoolean("has_data"))) {
					return m;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no message " + what);
	}

	@Test
	@Config(shadows = GpsStatusLocationManager.class)
	public void collectsGpsFixesAndPacksThemForUpload() throws Exception {
		ServiceController<CollectorService> controller = Robolectric.buildService(CollectorService.class).create();
		// onBind is called directly on the created service, without starting the service through
		// the application.
		Messenger service = new Messenger(controller.get().onBind(new Intent()));
		// the setup FCDService sends once bound
		send(service, Message.obtain(null, CollectorConstants.MSG_UNREGISTER_CLIENT));
		send(service, Message.obtain(null, CollectorConstants.MSG_REGISTER_CLIENT));
		Message user = Message.obtain(null, CollectorConstants.MSG_SET_USERID);
		Bundle b = new Bundle();
		b.putString("userID", "driver-7");
		user.setData(b);
		send(service, user);
		send(service, Message.obtain(null, CollectorConstants.MSG_SET_SYNC_INTERVAL, 300, -1));
		send(service, Message.obtain(null, CollectorConstants.MSG_ADD_GPSCOLLECTOR, 0, 0));
		send(service, Message.obtain(null, CollectorConstants.MSG_START_COLLECTING));
		await(CollectorConstants.MSG_PUBLISH_LOG_STRING); // the GPS collector's log message: it listens now

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(47.8095);
		fix.setLongitude(13.055);
		fix.setTime(System.currentTimeMillis());
		// The shadow passes the fix to the listeners registered with the location manager, here
		// the GPS collector.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		MeasurementGPS handedBack = await(CollectorConstants.MSG_DATABASE_MEASUREMENT_ADDED_GPS).getData().getParcelable("measurement_value");
		assertEquals(47.8095, handedBack.getLat(), 1e-9);
		// A single fix gives a speed of 0.
		assertEquals(0, handedBack.getSpeed(handedBack), 0);

		// await skips MSG_PROTOCOLBUFFERS replies whose has_data is false, so this is the first
		// packet that carries data.
		FcdList list = FcdList.parseFrom(await(CollectorConstants.MSG_PROTOCOLBUFFERS).getData().getByteArray("protocolbuffers"));
		assertEquals("driver-7", list.getUserid());
		assertEquals(1, list.getFcdElementCount());
		// Coordinates are stored as integers scaled by 10^7: 47.8095 becomes 478095000 and 13.055
		// becomes 130550000.
		assertEquals(478095000, list.getFcdElement(0).getLat());
		assertEquals(130550000, list.getFcdElement(0).getLon());
		assertEquals(fix.getTime(), list.getFcdElement(0).getTimestamp());
		controller.destroy();

		// handed over rows are marked synced and, as MSG_REGISTER_CLIENT asked, deleted
		MeasurementDatabase db = new MeasurementDatabase(app);
		assertEquals(0, db.getCountOfMeasurements(false));
		assertEquals(0, db.getCountOfMeasurements());
	}

	@Test
	public void storedMeasurementsComeBackWithTheirType() {
		MeasurementDatabase db = new MeasurementDatabase(app);
		MeasurementAccel accel = new MeasurementAccel();
		accel.setMeasurementType(MeasurementType.ACCEL);
		db.putMeasurement(accel);
		// getAllMeasurements with a class returns rows as that type, and the type read back equals
		// the one stored.
		MeasurementAccel read = db.getAllMeasurements(MeasurementAccel.class).get(0);
		assertEquals(MeasurementType.ACCEL, read.getMeasurementType());
		// The message attached to the measurement takes its code from the measurement type.
		assertEquals(CollectorConstants.MSG_DATABASE_MEASUREMENT_ADDED_ACCEL, read.getMessage().what);

		MeasurementAccel later = new MeasurementAccel();
		later.setMeasurementType(MeasurementType.ACCEL);
		// One second later than the first, so it is the newest row; getLatestMeasurements with 1
		// returns just that row.
		later.setTimestamp(accel.getTimestamp() + 1000);
		db.putMeasurement(later);
		assertEquals(later.getTimestamp(), db.getLatestMeasurements(MeasurementAccel.class, 1).get(0).getTimestamp());
	}

	@Test
	public void aNetworkFixReplacesTheLastGpsFixOnlyFiveMinutesLater() {
		CollectorService service = Robolectric.buildService(CollectorService.class).create().get();
		GPSCollector gps = new GPSCollector(service);
		long time = System.currentTimeMillis();
		gps.onLocationChanged(location(LocationManager.GPS_PROVIDER, time));
		// the GPS is lost, the network goes on
		gps.onLocationChanged(location(LocationManager.NETWORK_PROVIDER, time + 15000));
		// A network fix 15 s after the GPS fix is not stored, which leaves one row.
		assertEquals(1, new MeasurementDatabase(app).getCountOfMeasurements(false));
		// At 301 s, just past five minutes (300 s), the network fix is stored as a second row.
		gps.onLocationChanged(location(LocationManager.NETWORK_PROVIDER, time + 301000));
		assertEquals(2, new MeasurementDatabase(app).getCountOfMeasurements(false));
	}

	/**
	 * Every fix has the same position, so only the provider and the time differ between calls.
	 */
	private static Location location(String provider, long time) {
		Location fix = new Location(provider);
		fix.setLatitude(47.8095);
		fix.setLongitude(13.055);
		fix.setTime(time);
		return fix;
	}

	@Test
	public void bootStartsTheCollectorOnlyWhenItWasRunning() {
		BootUpReceiver receiver = new BootUpReceiver();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		receiver.onReceive(app, boot);
		// Without the stored flag, the boot broadcast starts no service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// commit() writes synchronously, so the preference is set before the second broadcast.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_service_running", true).commit();
		receiver.onReceive(app, boot);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(started);
		// The started intent names the collector service by its class name.
		assertEquals(CollectorService.class.getName(), started.getComponent().getClassName());
	}
}
