package at.velrelia.fcd_android_client.map;

import static at.velrelia.fcd.parser.JacksonTrafficParserTest.feature;
import static at.velrelia.fcd.parser.JacksonTrafficParserTest.parse;
import static org.junit.Assert.*;

import android.app.Activity;

import at.velrelia.fcd.model.TrafficInfo;
import at.velrelia.mobile.editing.tiles.caching.TileCache;
import at.velrelia.mobile.editing.tiles.provider.sqlite.SQLITETileDatabase;

import java.util.HashMap;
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
        System.setProperty("tilecache.database", SQLITETileDatabase.class.getName());
        TileCache.getInstance(activity);
        MapFragment fragment = MapFragment.newInstance();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        long now = System.currentTimeMillis();
        Map<Long, TrafficInfo> infos = new HashMap<Long, TrafficInfo>();
        for (TrafficInfo info : parse(feature(4, 600, now - 60000, "A1"), feature(5, 900, now - 2 * 1800000, "B155"))) {
            infos.put(info.getId(), info);
        }
        fragment.updateTrafficLayer(infos);

        assertEquals("[4]", fragment.trafficInfoMap.keySet().toString());
        assertSame(infos.get(4L), fragment.trafficInfoMap.get(4L).userData);
        TileCache.getInstance().destroy();
    }
}
