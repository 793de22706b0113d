/*
 * Checks that the map fragment shows only recent traffic messages and rebuilds its layers when its
 * view is recreated. A tile cache is set up first, and then the fragment is added to a plain
 * activity. Three parsed messages are passed to updateTrafficLayer, and the test asserts which ids
 * appear in trafficInfoMap. It then detaches and reattaches the fragment, adds the car's fix again
 * and counts the map view's layer classes.
 */
package at.velrelia.fcd_android_client.map;

import static at.velrelia.fcd.parser.JacksonTrafficParserTest.feature;
import static at.velrelia.fcd.parser.JacksonTrafficParserTest.parse;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.ViewGroup;

import at.velrelia.fcd.model.TrafficInfo;
import at.velrelia.fcd_android_client.R;
import at.velrelia.mobile.collector.data.MeasurementGPS;
import at.velrelia.mobile.editing.tiles.caching.TileCache;
import at.velrelia.mobile.editing.tiles.provider.sqlite.SQLITETileDatabase;

import com.renvinor.MapView;
import com.renvinor.layers.Layer;
import com.renvinor.vectorlayers.MarkerLayer;
import com.renvinor.vectorlayers.TextLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @Test
    public void showsAMarkerForEachMessageOfTheLastHalfHour() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The tile database class is set as a system property before
        // TileCache.getInstance(activity) creates the cache the fragment uses.
        System.setProperty("tilecache.database", SQLITETileDatabase.class.getName());
        TileCache.getInstance(activity);
        MapFragment fragment = MapFragment.newInstance();
        // commitNow attaches the fragment at once, so its view exists for the calls below.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        long now = System.currentTimeMillis();
        Map<Long, TrafficInfo> infos = new HashMap<Long, TrafficInfo>();
        // Removing the message field gives a third feature with no text.
        String withoutText = feature(6, 300, now, "A10").replace("\"message\":\"Stau auf der A10\",", "");
        // Message 4 is one minute old, message 5 is two half hours old (3,600,000 ms), and message
        // 6 has no text.
        for (TrafficInfo info : parse(feature(4, 600, now - 60000, "A1"), feature(5, 900, now - 2 * 1800000, "B155"), withoutText)) {
            infos.put(info.getId(), info);
        }
        fragment.updateTrafficLayer(infos);

        // Message 5, older than half an hour, is dropped, while message 6 without text is kept.
        assertEquals("[4, 6]", fragment.trafficInfoMap.keySet().toString());
        // Each marker keeps the TrafficInfo it shows as its userData.
        assertSame(infos.get(4L), fragment.trafficInfoMap.get(4L).userData);

        // a new view of the fragment shows the markers and the car again
        MeasurementGPS fix = new MeasurementGPS();
        fix.setLat(47.8);
        fix.setLon(13.04);
        fragment.addTrackPoint(fix, false, false);
        // Detaching and reattaching recreates the fragment's view, so the layers below belong to
        // the new map view.
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        // The fix is added again after the reattach, before the layers are counted.
        fragment.addTrackPoint(fix, false, false);
        List<Class<?>> layers = new ArrayList<Class<?>>();
        // The map view is the first child of the view with id mapLayout.
        for (Layer layer : ((MapView) ((ViewGroup) fragment.getView().findViewById(R.id.mapLayout)).getChildAt(0)).getLayers().getAllLayers()) {
            layers.add(layer.getClass());
        }
        // markers of the messages and of the car, the car's speed
        assertEquals(layers.toString(), 2, Collections.frequency(layers, MarkerLayer.class));
        assertTrue(layers.toString(), layers.contains(TextLayer.class));
        // The cache is destroyed at the end of the test.
        TileCache.getInstance().destroy();
    }
}
