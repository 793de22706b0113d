/*
 * Checks that the app widget first shows the hint to turn on data recording, and after a traffic
 * update shows the latest message. It also checks that tapping the widget opens the app at that
 * message's position. The message comes from the traffic parser test's feature builder, and the
 * shared TrafficDataInfo is cleared afterwards.
 */
package at.velrelia.fcd_android_client;

import static at.velrelia.fcd.parser.JacksonTrafficParserTest.feature;
import static at.velrelia.fcd.parser.JacksonTrafficParserTest.parse;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class FCDAppWidgetProviderTest {

    @Test
    public void drawsTheHintThenTheLatestMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // The shadow manager creates the widget from the layout and runs the provider for it, so
        // the hint is already drawn.
        int id = widgets.createWidget(FCDAppWidgetProvider.class, R.layout.widget);
        TextView info = (TextView) widgets.getViewFor(id).findViewById(R.id.info);
        assertEquals("Bitte aktivieren sie die Datenaufzeichnung, um Verkehrsinformationen zu erhalten.", info.getText().toString());

        // The latest info is held in the singleton TrafficDataInfo, which the provider reads when
        // it receives the update intent.
        TrafficDataInfo.getInstance().setLatestInfo(parse(feature(4, 600, 1000L, "A1")).get(0));
        try {
            // The update reaches the provider directly through onReceive with the TRAFFIC_UPDATE
            // action, with no broadcast sent.
            widgets.getAppWidgetProviderFor(id).onReceive(context, new Intent("at.velrelia.fcd.TRAFFIC_UPDATE"));
            info = (TextView) widgets.getViewFor(id).findViewById(R.id.info);
            assertEquals("Stau auf der A1", info.getText().toString());
            widgets.getViewFor(id).findViewById(R.id.show_app).performClick();
            // The started activity gets lon 13.05, the first coordinate of the feature's line.
            assertEquals(13.05, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDoubleExtra("lon", 0), 0);
        } finally {
            // The singleton outlives the test, so it is reset even when an assertion fails.
            TrafficDataInfo.getInstance().setLatestInfo(null);
        }
    }
}
