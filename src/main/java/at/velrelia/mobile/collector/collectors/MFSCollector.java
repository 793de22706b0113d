/*
 * Turns magnetometer events into throttled field-strength measurements. startCollecting registers
 * this object as a listener for the default magnetic sensor. onSensorChanged drops events that
 * arrive too soon and reduces each accepted reading to one magnitude. publishMeasurement sends a
 * log line to the service's clients and then stores the measurement. The isCollecting flag guards
 * start and stop, so the listener is registered at most once and unregistered only when
 * registered.
 */
package at.velrelia.mobile.collector.collectors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;

import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.R;
import at.velrelia.mobile.collector.data.MeasurementMFS;
import at.velrelia.mobile.collector.utils.CollectorConstants;

public class MFSCollector extends Collector implements SensorEventListener {

	private SensorManager sensorManager;
	private Sensor magneticSensor;
	/**
	 * Time of the last published reading; starting at 0 lets the first event always pass the
	 * interval check.
	 */
	private long lastTimeStamp = 0;
	private double magneticFieldStrength;

	public MFSCollector(CollectorService collectorService,
			int timeIntervalInMillis) {
		super(collectorService, timeIntervalInMillis);
	}

	@Override
	public void startCollecting() {
		if (!isCollecting()) {
			sensorManager = (SensorManager) collectorService
					.getSystemService(Context.SENSOR_SERVICE);
			magneticSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			sensorManager.registerListener(this, magneticSensor,
					SensorManager.SENSOR_DELAY_GAME);
			isCollecting = true;
		}
	}

	@Override
	public void stopCollecting() {
		if (isCollecting()) {
			sensorManager.unregisterListener(this, magneticSensor);
			isCollecting = false;
		}
	}

	private void publishMeasurement(double mfs) {
		MeasurementMFS m = new MeasurementMFS();
		m.setMeasurementType(CollectorConstants.MeasurementType.MFS);
		m.setMagneticFieldStrength(mfs);
		m.setTimestamp(System.currentTimeMillis());

		Bundle b = new Bundle();
		b.putString("log_string", m.getMagneticFieldStrength() + " "
				+ collectorService.getResources().getString(R.string.log_mfs));
		Message msg= Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
		msg.setData(b);
		collectorService.sendMessageToClients(msg);

		collectorService.sendMeasurementToDB(m);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		long currentTime = System.currentTimeMillis();

		if (sensorType == Sensor.TYPE_MAGNETIC_FIELD
				&& currentTime > (lastTimeStamp + updateInterval)) {
			// For example, values (3, 4, 12) give sqrt(9 + 16 + 144) = 13.
			float[] sensorRead = event.values;
			// magnitude of the field vector
			magneticFieldStrength = Math.sqrt(sensorRead[0] * sensorRead[0]
					+ sensorRead[1] * sensorRead[1] + sensorRead[2]
					* sensorRead[2]);
			publishMeasurement(magneticFieldStrength);
			// The clock is read again after publishing, so time spent in publishMeasurement counts
			// toward the next interval.
			lastTimeStamp = System.currentTimeMillis();
		}
	}

}
