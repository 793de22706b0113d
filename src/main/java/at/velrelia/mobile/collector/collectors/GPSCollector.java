/*
 * Records location fixes from the GPS provider, and optionally the network provider, and uses GPS
 * status and NMEA callbacks to attach satellite counts, dilution of precision and time to first
 * fix. startCollecting registers this object for location, status and NMEA events. onNmeaReceived
 * and onGpsStatusChanged update the tracking fields that onLocationChanged later copies into each
 * MeasurementGPS. isBetter compares each fix with the cached lastLocation: better fixes replace
 * the cache and are stored, while the others are still passed to the service by another call.
 * Status events also tell clients whether a recent fix exists.
 */
package at.velrelia.mobile.collector.collectors;

import android.app.PendingIntent;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.R;
import at.velrelia.mobile.collector.data.MeasurementGPS;
import at.velrelia.mobile.collector.data.MeasurementValue;
import at.velrelia.mobile.collector.utils.CollectorConstants;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class GPSCollector extends Collector implements LocationListener, GpsStatus.Listener, GpsStatus.NmeaListener{
	private static final String TAG = GPSCollector.class.getSimpleName();
	
	private static final long TWO_MINUTES = 1000 * 60 * 2;
	private static final long THIRTY_MINUTES = TWO_MINUTES * 15;
	/**
	 * Five minutes in milliseconds (300000); a non-GPS fix must be newer than the cached fix by
	 * more than this to count as better.
	 */
	private static final long TIME_DELTA = 1000 * 60 * 5;
	
	/**
	 * Fix-age limit of 5000 ms that onGpsStatusChanged uses when updateInterval is 0.
	 */
	private static int STANDARD_MAX_TIME_MILLIS = 1000 * 5;
	
	private LocationManager locationManager;
	private boolean shouldCollectBatteryStatus = false;
	private boolean shouldUseCellLocation = false;
	
	/////////// Tracking variables
	
	private Location lastLocation;
	
	/**
	 * Satellite counts from the last status event: all reported satellites and those used in the
	 * fix.
	 */
	private int visibleGPSSatellites;
	private int currentlyUsedGPSSatellites;
	
	/**
	 * HDOP and VDOP stay -1 until a GPGSA sentence with both values is parsed.
	 */
	private float currentHDOP; // from NMEA sentences
	private float currentVDOP;
	/**
	 * UTC time in milliseconds from the latest parsed GPRMC sentence; -1 until one arrives.
	 */
	private long currentTime;
	
	/**
	 * Set on the first-fix status event and copied into every stored measurement; 0 before that.
	 */
	private int timeToFirstFix;
	
	/**
	 * Minimum distance in meters between updates, passed to requestLocationUpdates.
	 */
	private int updateTolerance;
	
	//////////////
	
	public GPSCollector(CollectorService collectorService) {
		// An interval and tolerance of 0 ask for updates as often as the provider delivers them,
		// with no battery data and no network provider.
		this(collectorService, 0, 0, false, false);
	}
	
	public GPSCollector(CollectorService collectorService, int updateIntervalInMillis, int updateToleranceInMeter, 
			boolean shouldCollectBatteryStatus, boolean shouldUseCellLocation){
		super(collectorService, updateIntervalInMillis);
		this.currentlyUsedGPSSatellites = 0;
		this.currentHDOP = -1f;
		this.currentVDOP = -1f;
		this.currentTime = -1; 
		this.updateTolerance = updateToleranceInMeter;
		// The location manager is fetched once here, so proximity alerts can be added before
		// collecting starts.
		this.locationManager = (LocationManager) collectorService.getSystemService(Context.LOCATION_SERVICE);
		this.shouldCollectBatteryStatus = shouldCollectBatteryStatus;
		this.shouldUseCellLocation = shouldUseCellLocation;
	}
	
	/** Set the update tolerance, used as minimum distance between location updates. */
	public void setUpdateTolerance(int updateToleranceInMeter){
		this.updateTolerance = updateToleranceInMeter;
		// Unlike Collector.setUpdateInterval, this starts collecting even when the collector was
		// stopped.
		if(isCollecting()){
			stopCollecting();
		}
		startCollecting();
	}
	
	/**
	 * Sets both values at once, so only one stop and restart happens; like setUpdateTolerance, it
	 * also starts a stopped collector.
	 */
	public void setUpdateIntervalAndTolerance(int updateIntervalInMillis, int updateToleranceInMeter){
		this.updateInterval = updateIntervalInMillis;
		this.updateTolerance = updateToleranceInMeter;
		if(isCollecting()){
			stopCollecting();
		}
		startCollecting();		
	}
	
	/**
	 * Takes effect only on the next startCollecting, since provider requests that are already
	 * running are left as they are.
	 */
	public void setShouldUseCellLocation(boolean shouldUseCellLocation){
		this.shouldUseCellLocation = shouldUseCellLocation;
	}
	
	public void addProximityAlert(double lat, double lon, float radius, PendingIntent intent){
		// The alert is added only while the gps provider is enabled and is otherwise dropped
		// without notice; the expiration of -1 means it never expires.
		if (locationManager.isProviderEnabled("gps")){
			locationManager.addProximityAlert(lat, lon, radius, -1, intent);
		}
	}
	
	public void removeProximityAlert(PendingIntent intent){
		locationManager.removeProximityAlert(intent);
	}
	
	public void startCollecting() {
		if (!isCollecting()){
			//request updates if settings are valid
			if (updateInterval >= 0 && updateTolerance >= 0){
				if (shouldUseCellLocation){
					// Network fixes come at most every 15 s regardless of updateInterval, and both
					// providers feed the same onLocationChanged.
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000*15, updateTolerance, this);
				}
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateInterval, updateTolerance, this);
				// The status and NMEA listeners keep the satellite, DOP and time fields current
				// for later fixes.
				locationManager.addGpsStatusListener(this);
				locationManager.addNmeaListener(this);
				isCollecting = true;
			}
			sendLogMessage("GPS Collector requested location updates. Parameters: " + updateInterval 
					+ " ms updateInterval; " + updateTolerance + " m updateTolerance");
		}
		
		//log if the GPS provider is disabled
		
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			// This check runs on every call, including when already collecting, and only logs.
			Log.i(TAG, "GPS collector not active - waiting for user to activate GPS provider");
		}
		
		
	}
	
	public void stopCollecting() {
		if (isCollecting()){
			// removeUpdates drops both the GPS and the network requests, since both were
			// registered with this listener.
			locationManager.removeUpdates(this);
			locationManager.removeGpsStatusListener(this);
			locationManager.removeNmeaListener(this);
			isCollecting = false;
		}
	}
	
	
	// interface LocationListener methods

	// compare new location to current location
	public void onLocationChanged(Location location) {
		// The fix is compared against the cached fix before anything changes; the cache is
		// replaced only in the better branch.
		boolean isBetter = isBetter(location, lastLocation);
		
		// The new-location log line goes to clients for every fix, whether it is kept or not.
		sendLogMessage(collectorService.getResources().getString(R.string.log_new_location));
		
		if (isBetter){
			lastLocation = location; // location as cached location 
			MeasurementGPS m = new MeasurementGPS();
			m.setMeasurementType(CollectorConstants.MeasurementType.GPS);
			m.setServerSync(false);
			m.setTimestamp(location.getTime());
			// Two times are kept: the provider's fix time and the device clock when the fix was
			// handled.
			m.setSystemTimestamp(System.currentTimeMillis());
			lastLocation.setTime(m.getTimestamp()); 
			
			m.setLat(location.getLatitude());
			m.setLon(location.getLongitude());
			m.setAlt(location.getAltitude());
			m.setAccuracy(location.getAccuracy());
			m.setSource(location.getProvider());
			// Time to first fix is whatever the last first-fix status event reported, or 0 if
			// there was none yet.
			m.setTtff(timeToFirstFix);
			
			// DOP and satellite values only apply to GPS fixes
			if (LocationManager.GPS_PROVIDER.equals(location.getProvider())){
				m.setHDOP(currentHDOP);
				m.setVDOP(currentVDOP);
				m.setSatCount(currentlyUsedGPSSatellites);
				// The visible-satellite count rides along as a named MeasurementValue next to the
				// typed fields.
				m.getMeasurementValues().add(new MeasurementValue("visibleSats", String.valueOf(visibleGPSSatellites)));
			}
			
			if (shouldCollectBatteryStatus){
				// Battery status is read from the service at the moment the fix is handled.
				m.getMeasurementValues().add(new MeasurementValue("battery", 
						String.valueOf(collectorService.getCurrentBatteryStatus())));
			}
			
			collectorService.sendMeasurementToDB(m);
		}else{
			// A rejected fix still becomes a measurement, but without a system timestamp or time
			// to first fix.
			MeasurementGPS m = new MeasurementGPS();
			m.setMeasurementType(CollectorConstants.MeasurementType.GPS);
			m.setServerSync(false);
			m.setTimestamp(location.getTime());
			// lastLocation keeps its position and time, so later comparisons and the fix-age check
			// in onGpsStatusChanged measure from the cached fix.

			m.setLat(location.getLatitude());
			m.setLon(location.getLongitude());
			m.setAlt(location.getAltitude());
			m.setAccuracy(location.getAccuracy());
			m.setSource(location.getProvider());

			// DOP and satellite values only apply to GPS fixes
			if (LocationManager.GPS_PROVIDER.equals(location.getProvider())){
				m.setHDOP(currentHDOP);
				m.setVDOP(currentVDOP);
				m.setSatCount(currentlyUsedGPSSatellites);
				m.getMeasurementValues().add(new MeasurementValue("visibleSats", String.valueOf(visibleGPSSatellites)));
			}

			if (shouldCollectBatteryStatus){
				m.getMeasurementValues().add(new MeasurementValue("battery", 
						String.valueOf(collectorService.getCurrentBatteryStatus())));
			}
			
			// The measurement goes to sendMeasurement with false rather than to
			// sendMeasurementToDB.
			collectorService.sendMeasurement(m, false);
			Log.i(TAG, "New location is probably a cell-location, and we still have a better location using GPS");
		}
	}

	public void onProviderDisabled(String provider) {
		Log.i(TAG, "GPS provider has been disabled");
	}

	public void onProviderEnabled(String provider) {
		Log.i(TAG, "GPS provider has been enabled");
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	
	/**
	 * Returns true when there is no cached fix. Otherwise a fix with the same or an older time
	 * always loses. A GPS fix wins when it is newer at all, and any other provider only when it is
	 * more than TIME_DELTA newer. Example: with the cache at 0 ms, a network fix at 240000 loses,
	 * one at 360000 wins, and a GPS fix at 1000 wins.
	 */
	protected boolean isBetter(Location location, Location currentBestLocation) {
		boolean isBetter = true;
		if (currentBestLocation != null) {
			long timeDelta = location.getTime() - currentBestLocation.getTime();

			// newer GPS fixes are better, other providers only after TIME_DELTA
			if (timeDelta <= 0 || (!LocationManager.GPS_PROVIDER.equals(location.getProvider()) &&
					timeDelta <= TIME_DELTA)) {
				isBetter = false;
			}
		}
		return isBetter;
	}
	
	private boolean isSameProvider(String provider1, String provider2){
		if (provider1 == null){
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
	
	/**
	 * Wraps text under "log_string" in a MSG_PUBLISH_LOG_STRING message, the same form the sensor
	 * collectors use, and sends it to clients.
	 */
	private void sendLogMessage(String message){
		Bundle b = new Bundle();
		b.putString("log_string", message);
		Message msg = Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
		msg.setData(b);
		collectorService.sendMessageToClients(msg);
	}

	public void onGpsStatusChanged(int event) {
		boolean isGPSFix = false;
		
		// Example: an updateInterval of 0 gives 5000 ms and 3000 gives 6000 ms, so a fix counts as
		// current for two intervals.
		float maxTimeMillis = this.updateInterval == 0 ? STANDARD_MAX_TIME_MILLIS : updateInterval*2;
		switch (event) {
		// The first fix reads its time to first fix from a fresh GpsStatus.
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			//GPS has established the first fix since the last time GPS was enabled
			final GpsStatus status = locationManager.getGpsStatus(null);
			isGPSFix = true;
			timeToFirstFix = status.getTimeToFirstFix();
			Log.i(TAG, "Time to first fix: " + timeToFirstFix);
			break;
		// Started and stopped events leave isGPSFix false and so report MSG_GPS_UNAVAILABLE.
		case GpsStatus.GPS_EVENT_STARTED:
			//GPS has started
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			//GPS has stopped
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			// A fix counts as current when the cached fix's time is less than maxTimeMillis behind
			// the device clock; with no cached fix, GPS is reported unavailable.
			if (lastLocation != null){
				isGPSFix = (System.currentTimeMillis() - lastLocation.getTime()) < maxTimeMillis;
			}
			break;
		}
		
		// Every status event tells clients MSG_GPS_AVAILABLE (usable fix) or MSG_GPS_UNAVAILABLE
		// (no current fix).
		if (isGPSFix) { // GPS receivers current location is usable
			Message msg = Message.obtain(null, CollectorConstants.MSG_GPS_AVAILABLE);
			collectorService.sendMessageToClients(msg);
		} else { // GPS receiver no longer receiving valid position fixes
			Message msg = Message.obtain(null, CollectorConstants.MSG_GPS_UNAVAILABLE);
			collectorService.sendMessageToClients(msg);
		}
		
		// count visible satellites and those used in the fix
		final GpsStatus status = locationManager.getGpsStatus(null);
		
	    int satCount = 0, allSatCount = 0;
	    
		for (GpsSatellite satellite : status.getSatellites()) {
			allSatCount++;
			if (satellite.usedInFix()) {
				satCount++;
			}
		}
		currentlyUsedGPSSatellites = satCount;
		visibleGPSSatellites = allSatCount;

		// The log_satellite text is formatted with the visible count first, then the used count.
		sendLogMessage(collectorService.getResources().getString(R.string.log_satellite, 
				visibleGPSSatellites, currentlyUsedGPSSatellites));

	}

	public void onNmeaReceived(long timestamp, String nmea) {
		// A GPGSA sentence splits into 18 fields: id, mode, fix type, twelve satellite slots,
		// PDOP, HDOP, then VDOP with the checksum attached.
		if (nmea.contains("GPGSA")){ // GPS DOP and active satellites 
			String[] components = nmea.split(",");
			// the last entry carries the '*' checksum, which is cut off
			if (components.length == 18
					&& !components[16].equals("")
					&& !components[17].split("\\*")[0].equals("")) {

				currentHDOP = Float.valueOf(components[16]);
				currentVDOP = Float.valueOf(components[17].split("\\*")[0]);
			}
		}
		
		// GPRMC carries the UTC time in field 1 as hhmmss and the date in field 9 as ddmmyy;
		// sentences without both are ignored.
		if (nmea.contains("GPRMC")){ // timestamp
			String[] components = nmea.split(",");

			if (components.length == 13 && !components[1].equals("")
					&& !components[9].equals("")) {
				String time = components[1];
				String date = components[9];

				Calendar cal = GregorianCalendar.getInstance(TimeZone
						.getTimeZone("GMT"));
				// Clearing first zeroes the milliseconds and every field not set below.
				cal.clear();
				// Two-digit years are read as 20yy, and the month is lowered by one because
				// Calendar months start at 0.
				cal.set(Calendar.YEAR, Integer.valueOf(("20" + date.substring(4))));
				cal.set(Calendar.MONTH,
						(Integer.valueOf(date.substring(2, 4)) - 1));
				cal.set(Calendar.DAY_OF_MONTH, Integer.valueOf((date.substring(0, 2))));
				cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf((time.substring(0, 2))));
				cal.set(Calendar.MINUTE, Integer.valueOf((time.substring(2, 4))));
				// Example: the time 083015.00 gives hour 8, minute 30 and second 15; the fraction
				// after the seconds is dropped.
				cal.set(Calendar.SECOND, Integer.valueOf((time.substring(4, 6))));
				// The GMT calendar yields UTC epoch milliseconds.
				currentTime = cal.getTimeInMillis();
			}
		}
	}
	
}
