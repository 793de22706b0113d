/*
 * Turns throttled gyroscope events into MeasurementGyro objects with the rotation rate around each
 * axis, logs them to clients and then stores them through the service.
 */
package at.velrelia.mobile.collector.collectors;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;

import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.R;
import at.velrelia.mobile.collector.data.MeasurementGyro;
import at.velrelia.mobile.collector.utils.CollectorConstants;

public class GyroCollector extends AbstractInternalCollector implements SensorEventListener{
	
	public GyroCollector(CollectorService collectorService,
			int timeIntervalInMillis) {
		// Gyroscope values are angular speeds in radians per second around the x, y and z axes.
		super(collectorService, timeIntervalInMillis, Sensor.TYPE_GYROSCOPE);
	}

	protected void publishMeasurement(float[] sensorRead) {
        MeasurementGyro m = new MeasurementGyro();
        m.setMeasurementType(CollectorConstants.MeasurementType.GYRO);
        m.setRotX(sensorRead[0]);
        m.setRotY(sensorRead[1]);
        m.setRotZ(sensorRead[2]);
        // The wall-clock time at publishing is stored, not the event's own timestamp.
        m.setTimestamp(System.currentTimeMillis());
        
        Bundle b = new Bundle();
        b.putString("log_string", "" + m.getRotX() + ":"
				+ m.getRotY() + ":" + m.getRotZ() + " "
				+ collectorService.getResources().getString(R.string.log_gyro));
        // MSG_PUBLISH_LOG_STRING carries the "x:y:z label" log text to clients before the measurement is
        // stored.
        Message msg = Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
        msg.setData(b);
        collectorService.sendMessageToClients(msg);
        
        collectorService.sendMeasurementToDB(m);
	}
}
