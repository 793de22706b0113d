/*
 * Checks that JacksonTrafficParser turns a GeoJSON FeatureCollection into one TrafficInfo per
 * feature, in input order. feature and parse are public and static so that other tests can build
 * the same input.
 */
package at.velrelia.fcd.parser;

import static org.junit.Assert.*;

import at.velrelia.fcd.model.TrafficInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JacksonTrafficParserTest {

    /**
     * Each feature carries a fixed length of 1250.5, a three-point line, and segmentIds given as
     * objects whose keys come in either order, so the parser must find id by name.
     */
    public static String feature(long id, int delay, long updated, String street) {
        return "{\"type\":\"Feature\",\"properties\":{\"id\":" + id + ",\"delay\":" + delay + ",\"updated\":" + updated
                + ",\"message\":\"Stau auf der " + street + "\",\"streetName\":\"" + street + "\",\"length\":1250.5,"
                + "\"segmentIds\":[{\"id\":11,\"x\":0},{\"x\":1,\"id\":12}]},"
                + "\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[13.05,47.79],[13.06,47.78],[13.07,47.77]]}}";
    }

    public static List<TrafficInfo> parse(String... features) throws Exception {
        String json = "{\"type\":\"FeatureCollection\",\"features\":[" + String.join(",", features) + "]}";
        List<TrafficInfo> infos = new ArrayList<TrafficInfo>();
        new JacksonTrafficParser().deserialize(new ByteArrayInputStream(json.getBytes("UTF-8")), infos);
        return infos;
    }

    @Test
    public void readsEachDelayMessage() throws Exception {
        List<TrafficInfo> infos = parse(feature(4, 600, 1000L, "A1"), feature(5, 300, 2000L, "B155"));

        assertEquals(2, infos.size());
        TrafficInfo info = infos.get(0);
        assertEquals(4, info.getId());
        assertEquals(600, info.getDelay());
        assertEquals(1000L, info.getUpdated());
        assertEquals("Stau auf der A1", info.getMessage());
        assertEquals("A1", info.getStreetName());
        assertEquals(1250.5f, info.getLength(), 0f);
        // Only the id of each segmentIds object is kept, in the order given: 11, then 12.
        assertEquals("[11, 12]", info.getSegmentIds().toString());
        assertEquals(3, info.getLine().getNumPoints());
        // The point is the line's first coordinate, with longitude as x and latitude as y.
        assertEquals(13.05, info.getPoint().getX(), 0);
        assertEquals(47.79, info.getPoint().getY(), 0);
        assertEquals("B155", infos.get(1).getStreetName());
        assertEquals(5, infos.get(1).getId());
    }
}
