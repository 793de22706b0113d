/*
 * Turns throttled light sensor events into MeasurementIllum objects, sends each reading with its
 * label to clients as a log line and then stores it through the service.
 */
package at.velrelia.mobile.collector.collectors;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Message;

import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.R;
import at.velrelia.mobile.collector.data.MeasurementIllum;
import at.velrelia.mobile.collector.utils.CollectorConstants;

public class IllumCollector 
	extends AbstractInternalCollector
	implements SensorEventListener{

	public IllumCollector(CollectorService collectorService,
			int timeIntervalInMillis) {
		// There is no lastTimeStamp reset here; the field starts at 0, so the first event passes
		// the interval check.
		super(collectorService, timeIntervalInMillis, Sensor.TYPE_LIGHT);
	}

	protected void publishMeasurement(float[] sensorRead) {
        MeasurementIllum m = new MeasurementIllum();
        m.setMeasurementType(CollectorConstants.MeasurementType.ILLUM);
        
        // The light sensor reports one value, illuminance in lux, in the first array slot.
        m.setIlluminance(sensorRead[0]);
        m.setTimestamp(System.currentTimeMillis());
        
        Bundle b = new Bundle();
        b.putString("log_string", "" + m.getIlluminance() + " "
				+ collectorService.getResources().getString(R.string.log_illum));
        // MSG_PUBLISH_LOG_STRING carries the log text to clients before the measurement is stored.
        Message msg = Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
        msg.setData(b);
        collectorService.sendMessageToClients(msg);
        
        collectorService.sendMeasurementToDB(m);
	}
}
