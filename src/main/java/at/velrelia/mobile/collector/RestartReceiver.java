/*
 * Restarts the collecting service on any broadcast it receives, stopping CollectorService and then
 * starting it again with the same explicit intent.
 */
package at.velrelia.mobile.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RestartReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	Log.d("SRFG Collecting Service", "Stopping/starting collecting service");
        Intent collectorServiceIntent = new Intent(context, CollectorService.class);
        context.stopService(collectorServiceIntent);
        context.startService(collectorServiceIntent);
    }
}
