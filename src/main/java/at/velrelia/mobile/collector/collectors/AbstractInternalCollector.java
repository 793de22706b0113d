/*
 * Base for collectors that read one built-in Android sensor. startCollecting looks up the default
 * sensor of the configured type and registers this object as its listener. onSensorChanged drops
 * events that arrive within the update interval of the last published one and hands the rest to
 * publishMeasurement, which each subclass implements. The inherited isCollecting flag keeps start
 * and stop from registering or unregistering twice.
 */
package at.velrelia.mobile.collector.collectors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import at.velrelia.mobile.collector.CollectorService;

public abstract class AbstractInternalCollector 
		extends Collector
		implements SensorEventListener{

	private SensorManager sensorManager;
	private Sensor sensor;
	int sensorType;
	long lastTimeStamp;
	
	public AbstractInternalCollector(CollectorService collectorService,
			int updateIntervalInMillis, int sensorType) {
		super(collectorService, updateIntervalInMillis);
		this.sensorType = sensorType;
	}
	
	@Override
	public void startCollecting() {
		if (!isCollecting()){
			sensorManager = (SensorManager) collectorService.getSystemService(Context.SENSOR_SERVICE);
			sensor = sensorManager.getDefaultSensor(sensorType);
			// SENSOR_DELAY_GAME only sets the delivery rate; the collector's own interval is
			// applied in onSensorChanged.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);

			isCollecting = true;
		}
	}
	
	@Override
	public void stopCollecting() {
		if (isCollecting()) {
			
			sensorManager.unregisterListener(this, sensor);
			
			isCollecting = false;
		}
	}

	
	

	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		long currentTime = System.currentTimeMillis();
		
		// Example: with an interval of 1000 ms and the last publish at 5000, an event at 5800 is
		// dropped, while one at 6001 is published and becomes the new reference.
		if (sensorType == this.sensorType
				&& currentTime > (lastTimeStamp + updateInterval)) {
			
			float[] sensorRead = event.values;
			
			publishMeasurement(sensorRead);
			
			lastTimeStamp = currentTime;
		}
	}

	protected abstract void publishMeasurement(float[] sensorRead);

	
	//nothing here
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
