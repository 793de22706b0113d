/*
 * Reports rotation-vector readings. The constructor passes the rotation vector sensor type to the
 * shared internal-collector base. publishMeasurement copies three vector components into a
 * measurement, sends a colon-joined log line to the service's clients and then stores the
 * measurement through the service.
 */
package at.velrelia.mobile.collector.collectors;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;

import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.R;
import at.velrelia.mobile.collector.data.MeasurementRotVector;
import at.velrelia.mobile.collector.utils.CollectorConstants;

public class RotVectorCollector extends AbstractInternalCollector implements SensorEventListener {

	public RotVectorCollector(CollectorService collectorService,
			int timeIntervalInMillis) {
		super(collectorService, timeIntervalInMillis, Sensor.TYPE_ROTATION_VECTOR);
	}
	
	@Override
	protected void publishMeasurement(float[] sensorRead) {
		MeasurementRotVector m = new MeasurementRotVector();
		m.setMeasurementType(CollectorConstants.MeasurementType.ROTVECTOR);
		// Only the first three components are kept; any further elements, such as the optional
		// scalar part, are ignored.
		m.setRotX(sensorRead[0]);
		m.setRotY(sensorRead[1]);
		m.setRotZ(sensorRead[2]);
		m.setTimestamp(System.currentTimeMillis());

		Bundle b = new Bundle();
		// Components are joined with colons, e.g. 0.1:0.2:0.3, then a space and the resource text.
		b.putString("log_string",
				m.getRotX() + ":" + m.getRotY() + ":" + m.getRotZ() + " "
						+ collectorService.getResources().getString(R.string.log_rot_vector));
		Message msg= Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
		msg.setData(b);
		collectorService.sendMessageToClients(msg);

		collectorService.sendMeasurementToDB(m);

	}

}
