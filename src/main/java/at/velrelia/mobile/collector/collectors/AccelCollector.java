/*
 * Turns throttled accelerometer events into MeasurementAccel objects. The x, y and z values are
 * copied into the measurement, sent to clients as an "x:y:z label" log line and then stored
 * through the service.
 */
package at.velrelia.mobile.collector.collectors;

import android.hardware.Sensor;
import android.os.Bundle;
import android.os.Message;

import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.R;
import at.velrelia.mobile.collector.data.MeasurementAccel;
import at.velrelia.mobile.collector.utils.CollectorConstants;

public class AccelCollector extends AbstractInternalCollector {


	public AccelCollector(CollectorService collectorService,
			int timeIntervalInMillis) {
		super(collectorService, timeIntervalInMillis, Sensor.TYPE_ACCELEROMETER);
		// Zero makes the first event after start pass the interval check in the base class.
		lastTimeStamp = 0;
	}
	
	
	protected void publishMeasurement(float[] sensorRead) {
		MeasurementAccel m = new MeasurementAccel();
		m.setMeasurementType(CollectorConstants.MeasurementType.ACCEL);
		m.setAccelX(sensorRead[0]);
		m.setAccelY(sensorRead[1]);
		m.setAccelZ(sensorRead[2]);
		// The stored time is the wall clock at publishing, not the sensor event's own timestamp.
		m.setTimestamp(System.currentTimeMillis());
		
		Bundle b = new Bundle();
		b.putString("log_string", "" + m.getAccelX() + ":"
				+ m.getAccelY() + ":" + m.getAccelZ() + " "
				+ collectorService.getResources().getString(R.string.log_accel));
		// MSG_PUBLISH_LOG_STRING carries the "x:y:z label" log text to clients, as in the other collectors;
		// storing follows.
		Message msg = Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
		msg.setData(b);
		collectorService.sendMessageToClients(msg);
		
		collectorService.sendMeasurementToDB(m);
	}	
	
}
