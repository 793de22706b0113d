/*
 * Reports proximity readings. The constructor passes the proximity sensor type to the shared
 * internal-collector base. publishMeasurement turns one reading into a measurement, sends a log
 * line to the service's clients and then stores the measurement through the service.
 */
package at.velrelia.mobile.collector.collectors;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;

import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.R;
import at.velrelia.mobile.collector.data.MeasurementProximity;
import at.velrelia.mobile.collector.utils.CollectorConstants;

public class ProximityCollector extends AbstractInternalCollector implements SensorEventListener {

	public ProximityCollector(CollectorService collectorService,
			int timeIntervalInMillis) {
		super(collectorService, timeIntervalInMillis, Sensor.TYPE_PROXIMITY);
	}

	@Override
	protected void publishMeasurement(float[] sensorRead) {
		MeasurementProximity m = new MeasurementProximity();
		m.setMeasurementType(CollectorConstants.MeasurementType.PROXIMITY);
		// Only values[0], the single distance reading of the proximity sensor, is stored.
		m.setProximity(sensorRead[0]);
		m.setTimestamp(System.currentTimeMillis());

		Bundle b = new Bundle();
		b.putString("log_string", m.getProximity() + " "
				+ collectorService.getResources().getString(R.string.log_proximity));
		Message msg= Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
		msg.setData(b);
		// The log line reaches clients before the measurement is handed to the database.
		collectorService.sendMessageToClients(msg);

		collectorService.sendMeasurementToDB(m);

	}

}
