/*
 * Keeps every home-screen instance of the traffic widget in sync with the latest traffic report
 * and the recording service's state. On any broadcast, onReceive looks up all widget ids of this
 * provider and runs onUpdate, which rebuilds each widget's views from scratch. Each widget gets a
 * text line, a tap target that opens FCDActivity centred on the reported point, and a play/pause
 * button that sends a start or stop action to FCDService. The state is read from the shared
 * singletons TrafficDataInfo and FCDService.RUNNING, so callers must update those before
 * broadcasting.
 */
package at.velrelia.fcd_android_client;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import at.velrelia.fcd.model.TrafficInfo;

public class FCDAppWidgetProvider extends AppWidgetProvider {

	private static final String TAG = FCDAppWidgetProvider.class.getSimpleName();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;

		for (int i = 0; i < N; ++i) {
			int appWidgetId = appWidgetIds[i];
			// A fresh RemoteViews is built per widget, so every field has to be set again below;
			// nothing carries over from the previous update.
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget);

			// Default text, kept only when a running service has no report yet.
			String updateinfo = "Derzeit keine Verkehrsmeldungen";
			
			boolean isServiceActive = isFCDserviceRunning(context);

			Intent intent = new Intent(context, FCDActivity.class);
			// A stored report takes precedence; the prompt to enable recording is only shown when
			// there is no report and the service is stopped.
			if (TrafficDataInfo.getInstance() != null && TrafficDataInfo.getInstance().getLatestInfo() != null) {
				TrafficInfo trafficinfo = TrafficDataInfo.getInstance().getLatestInfo();
				updateinfo = trafficinfo.getMessage();
				// Point x is passed as longitude and y as latitude.
				intent.putExtra("lon", trafficinfo.getPoint().getX());
				intent.putExtra("lat", trafficinfo.getPoint().getY());
			} else if (!isServiceActive){
				updateinfo = "Bitte aktivieren sie die Datenaufzeichnung, um Verkehrsinformationen zu erhalten.";
			}
			
			
			
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all widgets,
			// replacing its lon/lat extras with the latest values.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			
			views.setTextViewText(R.id.info, updateinfo);
			// assign listener
			views.setOnClickPendingIntent(R.id.show_app, pendingIntent);
			
			
			int bitmapID;
			// Play icon while stopped and pause icon while running, matching the action the button
			// sends below.
			if (!isServiceActive) {
				bitmapID = android.R.drawable.ic_media_play;
			} else {
				bitmapID = android.R.drawable.ic_media_pause;
			}
			views.setImageViewResource(R.id.enable_service,bitmapID );
			Intent serviceIntent = new Intent(context, FCDService.class);
			if (isServiceActive) {
				// The two actions make the intents differ, so start and stop get separate
				// PendingIntents even with request code 0 and no flags.
				serviceIntent.setAction("at.velrelia.fcd.STOP_SERVICE");
			} else {
				serviceIntent.setAction("at.velrelia.fcd.START_SERVICE");
			}
			
			pendingIntent=PendingIntent.getService(context, 0, serviceIntent, 0);

			views.setOnClickPendingIntent(R.id.enable_service, pendingIntent);
			
			// Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	private boolean isFCDserviceRunning(Context context) {
		return FCDService.RUNNING;
	}


	@Override
	public void onReceive(Context context, Intent intent){
		// Every broadcast, whatever its action, is handled the same way: all widget instances are
		// refreshed.
		Log.i(TAG, "Got Broadcast");  
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        ComponentName thisWidget = new ComponentName(context.getApplicationContext(), FCDAppWidgetProvider.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // With no widget placed there is nothing to update, so only a log line is written.
        if (appWidgetIds != null && appWidgetIds.length > 0) {  
            onUpdate(context, appWidgetManager, appWidgetIds);  
        } else {
        	Log.i(TAG, "no current widget");
        }
   }  

}
