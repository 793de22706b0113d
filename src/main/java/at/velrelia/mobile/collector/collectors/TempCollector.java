/*
 * Publishes battery temperature each time the system broadcasts a battery-state change, not on a
 * timer, which is why the base gets an interval of 0. startCollecting registers the receiver,
 * onReceive converts the reading to whole degrees, and publishMeasurement logs the value to
 * clients and stores it. The isCollecting flag keeps the receiver from being registered twice or
 * unregistered when it is not registered.
 */
package at.velrelia.mobile.collector.collectors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.R;
import at.velrelia.mobile.collector.data.MeasurementTemp;
import at.velrelia.mobile.collector.utils.CollectorConstants;

public class TempCollector extends Collector {

	public TempCollector(CollectorService collectorService) {
		super(collectorService, 0);
	}

	private BroadcastReceiver tempReceiver = new BroadcastReceiver() {

		// The extra is in tenths of a degree: 287 becomes 28.7, which the int cast truncates to
		// 28; a missing extra yields 0.
		@Override
		public void onReceive(Context context, Intent intent) {
			// battery temperature is reported in tenths of a degree
			publishMeasurement((int) (intent.getIntExtra("temperature", 0) / 10.0));
		}
	};

	@Override
	public void startCollecting() {
		if (!isCollecting()) {
			collectorService.registerReceiver(tempReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
			isCollecting = true;
		}
	}

	@Override
	public void stopCollecting() {
		if (isCollecting()) {
			collectorService.unregisterReceiver(tempReceiver);
			isCollecting = false;
		}
	}

	protected void publishMeasurement(int temp) {
		MeasurementTemp m = new MeasurementTemp();
		m.setMeasurementType(CollectorConstants.MeasurementType.TEMP);
		m.setTemp(temp);
		m.setTimestamp(System.currentTimeMillis());

		Bundle b = new Bundle();
		// No space separates the number from the resource text here.
		b.putString("log_string", m.getTemp()
				+ collectorService.getResources().getString(R.string.log_battery));
		Message msg= Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
		msg.setData(b);
		collectorService.sendMessageToClients(msg);

		collectorService.sendMeasurementToDB(m);

	}

}
