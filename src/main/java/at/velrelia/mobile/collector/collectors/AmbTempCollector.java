/*
 * Turns throttled ambient temperature events into MeasurementAmbTemp objects, sends each value
 * with its label to clients as a log line and then stores it through the service.
 */
package at.velrelia.mobile.collector.collectors;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;

import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.R;
import at.velrelia.mobile.collector.data.MeasurementAmbTemp;
import at.velrelia.mobile.collector.utils.CollectorConstants;

public class AmbTempCollector 
	extends AbstractInternalCollector 
	implements SensorEventListener{
	
	public AmbTempCollector(CollectorService collectorService,
			int timeIntervalInMillis) {
		super(collectorService, timeIntervalInMillis, Sensor.TYPE_AMBIENT_TEMPERATURE);
		// Zero lets the first event after start pass the base class's interval check.
		lastTimeStamp = 0;
	}

	public void publishMeasurement(float[] sensorRead) {
		MeasurementAmbTemp m = new MeasurementAmbTemp();
		m.setMeasurementType(CollectorConstants.MeasurementType.AMBTEMP);
		// The ambient temperature sensor reports a single value, in degrees Celsius, in the first
		// array slot.
		m.setTemp(sensorRead[0]);
		m.setTimestamp(System.currentTimeMillis());

		Bundle b = new Bundle();
		b.putString("log_string", "" + m.getTemp() + " "
				+ collectorService.getResources().getString(R.string.log_ambTemp));
		// MSG_PUBLISH_LOG_STRING carries the log text to clients; the measurement is stored afterwards.
		Message msg = Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
		msg.setData(b);
		collectorService.sendMessageToClients(msg);

		collectorService.sendMeasurementToDB(m);
	}	
}
