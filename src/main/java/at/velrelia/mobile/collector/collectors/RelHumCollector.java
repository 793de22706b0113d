/*
 * Reports relative humidity. The constructor passes the humidity sensor type to the shared
 * internal-collector base. publishMeasurement turns one reading into a measurement, logs it to the
 * service's clients and then stores the measurement through the service.
 */
package at.velrelia.mobile.collector.collectors;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;

import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.R;
import at.velrelia.mobile.collector.data.MeasurementRelHum;
import at.velrelia.mobile.collector.utils.CollectorConstants;

public class RelHumCollector extends AbstractInternalCollector implements SensorEventListener {

	public RelHumCollector(CollectorService collectorService,
			int timeIntervalInMillis) {
		super(collectorService, timeIntervalInMillis, Sensor.TYPE_RELATIVE_HUMIDITY);
	}

	@Override
	protected void publishMeasurement(float[] sensorRead) {
		MeasurementRelHum m = new MeasurementRelHum();
		m.setMeasurementType(CollectorConstants.MeasurementType.HUM);
		// The humidity sensor delivers one value, a percentage, in values[0]; no other elements
		// are read.
		m.setHumidity(sensorRead[0]);
		m.setTimestamp(System.currentTimeMillis());
		
		Bundle b = new Bundle();
		b.putString("log_string", m.getHumidity() + " "
				+ collectorService.getResources().getString(R.string.log_relHum));
		Message msg= Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
		msg.setData(b);
		// Clients receive the log line before the measurement is stored.
		collectorService.sendMessageToClients(msg);
		
		collectorService.sendMeasurementToDB(m);
		
	}

}
