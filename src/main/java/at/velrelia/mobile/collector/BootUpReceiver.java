/*
 * When a broadcast arrives, starts CollectorService if the is_service_running preference is true.
 * The preference defaults to false, so nothing starts if it was never set.
 */
package at.velrelia.mobile.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class BootUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean shouldStart = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_service_running", false);
		if (shouldStart) {
			Intent collectingService = new Intent(context, CollectorService.class);
			context.startService(collectingService);
		}
	}
}
