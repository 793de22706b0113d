/*
 * Turns throttled linear acceleration events into MeasurementLinAccel objects, logs the x, y and z
 * values to clients and then stores them through the service.
 */
package at.velrelia.mobile.collector.collectors;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;

import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.R;
import at.velrelia.mobile.collector.data.MeasurementLinAccel;
import at.velrelia.mobile.collector.utils.CollectorConstants;

public class LinAccelCollector extends AbstractInternalCollector implements SensorEventListener{

	public LinAccelCollector(CollectorService collectorService,
			int timeIntervalInMillis) {
		// Linear acceleration is the acceleration along each axis in m/s² with gravity removed,
		// unlike the plain accelerometer reading.
		super(collectorService, timeIntervalInMillis, Sensor.TYPE_LINEAR_ACCELERATION);

	}
	
	@Override
	protected void publishMeasurement(float[] sensorRead) {
		MeasurementLinAccel m = new MeasurementLinAccel();
		m.setMeasurementType(CollectorConstants.MeasurementType.LINACCEL);
		m.setAccelX(sensorRead[0]);
		m.setAccelY(sensorRead[1]);
		m.setAccelZ(sensorRead[2]);
		// The stored time is the wall clock when publishing, not the sensor event's timestamp.
		m.setTimestamp(System.currentTimeMillis());

		Bundle b = new Bundle();
		b.putString("log_string", "" + m.getAccelX() + ":"
				+ m.getAccelY() + ":" 
				+ m.getAccelZ() + " "
				+ collectorService.getResources().getString(R.string.log_accelLin));
		// MSG_PUBLISH_LOG_STRING carries the "x:y:z label" log text to clients before the measurement is
		// stored.
		Message msg = Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
		msg.setData(b);
		collectorService.sendMessageToClients(msg);

		collectorService.sendMeasurementToDB(m);
	}

}
