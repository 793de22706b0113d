/*
 * Reports atmospheric pressure. The constructor passes the pressure sensor type to the shared
 * internal-collector base. publishMeasurement wraps one reading in a measurement, sends a log line
 * to the service's clients and then stores the measurement through the service.
 */
package at.velrelia.mobile.collector.collectors;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;

import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.R;
import at.velrelia.mobile.collector.data.MeasurementPressure;
import at.velrelia.mobile.collector.utils.CollectorConstants;

public class PressureCollector extends AbstractInternalCollector implements SensorEventListener {

	public PressureCollector(CollectorService collectorService,
			int timeIntervalInMillis) {
		super(collectorService, timeIntervalInMillis, Sensor.TYPE_PRESSURE);
		// Resets the inherited timestamp to 0 after the superclass constructor has run.
		lastTimeStamp = 0;
	}

	@Override
	protected void publishMeasurement(float[] sensorRead) {
		MeasurementPressure m = new MeasurementPressure();
		m.setMeasurementType(CollectorConstants.MeasurementType.PRESSURE);
		// Only the first array element is read, since the pressure sensor reports a single value.
		m.setAtmosphericPressure(sensorRead[0]);
		m.setTimestamp(System.currentTimeMillis());

		Bundle b = new Bundle();
		b.putString("log_string", m.getAtmosphericPressure() + " "
				+ collectorService.getResources().getString(R.string.log_pressure));
		Message msg= Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
		msg.setData(b);
		// Clients get the log line before the measurement reaches the database.
		collectorService.sendMessageToClients(msg);

		collectorService.sendMeasurementToDB(m);

	}

}
