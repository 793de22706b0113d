/*
 * Turns throttled gravity sensor events into MeasurementGravity objects holding the x, y and z
 * components, sends them to clients as a log line and then stores them through the service.
 */
package at.velrelia.mobile.collector.collectors;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;

import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.R;
import at.velrelia.mobile.collector.data.MeasurementGravity;
import at.velrelia.mobile.collector.utils.CollectorConstants;

public class GravityCollector
	extends AbstractInternalCollector
	implements SensorEventListener{

	public GravityCollector(CollectorService collectorService,
			int timeIntervalInMillis) {
		// lastTimeStamp is not reset here; its field default of 0 lets the first event pass the
		// interval check.
		super(collectorService, timeIntervalInMillis, Sensor.TYPE_GRAVITY);
	}

	protected void publishMeasurement(float[] sensorRead) {
        MeasurementGravity m = new MeasurementGravity();
        m.setMeasurementType(CollectorConstants.MeasurementType.GRAVITY);
        m.setGravityX(sensorRead[0]);
        m.setGravityY(sensorRead[1]);
        m.setGravityZ(sensorRead[2]);
        // The timestamp is taken when publishing, not from the sensor event.
        m.setTimestamp(System.currentTimeMillis());
        
        Bundle b = new Bundle();
        b.putString("log_string", "" + m.getGravityX() 
        		+ ":" + m.getGravityY() + ":" 
        		+ m.getGravityZ() + " " 
        		+ collectorService.getResources().getString(R.string.log_gravity));
        // MSG_PUBLISH_LOG_STRING carries the "x:y:z label" log text; the measurement is stored only after
        // clients are sent it.
        Message msg = Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
        msg.setData(b);
        collectorService.sendMessageToClients(msg);
        
        collectorService.sendMeasurementToDB(m);
	}
}
