/*
 * Tracks Wi-Fi signal strength and tells the user when Wi-Fi is switched on or off.
 * startCollecting caches the Wi-Fi manager and registers one receiver for RSSI changes and one for
 * connectivity changes. It then shows a toast for the current state and, if Wi-Fi is on, publishes
 * the current RSSI at once. The RSSI receiver publishes every new value. The connectivity receiver
 * only compares the cached enabled flag with the manager's state and shows a toast when they
 * differ.
 */
package at.velrelia.mobile.collector.collectors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import at.velrelia.mobile.collector.CollectorService;
import at.velrelia.mobile.collector.R;
import at.velrelia.mobile.collector.data.MeasurementWifi;
import at.velrelia.mobile.collector.utils.CollectorConstants;

public class WifiCollector extends Collector {
	
	private WifiManager wifiManager;
	/**
	 * Last enabled state shown to the user; a toast appears only when the manager reports
	 * something different.
	 */
	private boolean isWifiEnabled;
	
	public WifiCollector(CollectorService collectorService) {
		super(collectorService, 0);
	}
	
	private BroadcastReceiver rssiChangeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the RSSI extra is published as 0.
			publishMeasurement(intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0));
		}
	};
	
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				// For example, a cached false and a manager now reporting true show the enabled
				// toast; a further broadcast with Wi-Fi still on finds the values equal and shows
				// nothing.
				if(isWifiEnabled != wifiManager.isWifiEnabled()) {	// to avoid initial message
					isWifiEnabled = wifiManager.isWifiEnabled();
					showWifiToast(isWifiEnabled);
				}
			}
		}
	};

	@Override
	public void startCollecting() {
		if (!isCollecting()) {
			// Set before the receivers are registered, because the connectivity receiver calls
			// into it.
			wifiManager = (WifiManager) collectorService.getSystemService(Context.WIFI_SERVICE);
			collectorService.registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			collectorService.registerReceiver(rssiChangeReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
			isWifiEnabled = wifiManager.isWifiEnabled();
			showWifiToast(isWifiEnabled);
			if(wifiManager.isWifiEnabled()) {
				// With Wi-Fi off, no initial RSSI is published; only later broadcasts produce
				// measurements.
				publishMeasurement(wifiManager.getConnectionInfo().getRssi());
			}
			isCollecting = true;
		}
	}
	
	@Override
	public void stopCollecting() {
		// Guarding on the flag avoids unregistering receivers that were never registered, which
		// would throw.
		if(isCollecting) {
			collectorService.unregisterReceiver(wifiReceiver);
			collectorService.unregisterReceiver(rssiChangeReceiver);
			isCollecting = false;
		}
	}
	
	private void showWifiToast(boolean isEnabled) {
		if(isEnabled) {
			Toast t = Toast.makeText(collectorService.getApplicationContext(), R.string.wifi_enabled, Toast.LENGTH_LONG);
			t.show();
		}
		else {
			Toast t = Toast.makeText(collectorService.getApplicationContext(), R.string.wifi_disabled, Toast.LENGTH_LONG);
			t.show();
		}
	}
	
	private void publishMeasurement(int rssi) {
		MeasurementWifi m = new MeasurementWifi();
		m.setMeasurementType(CollectorConstants.MeasurementType.WIFI);
		m.setRssi(rssi);
		m.setTimestamp(System.currentTimeMillis());
		
		Bundle b = new Bundle();
		b.putString("log_string", m.getRssi() + " RSSI");
		Message msg= Message.obtain(null, CollectorConstants.MSG_PUBLISH_LOG_STRING);
		msg.setData(b);
		collectorService.sendMessageToClients(msg);

		collectorService.sendMeasurementToDB(m);

	}

}
