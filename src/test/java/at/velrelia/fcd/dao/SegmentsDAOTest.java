/*
 * Runs SegmentsDAO against real SQLite files in a temporary folder, then reads them back through
 * the Spatialite layer the map uses. The first test builds the schema from the app's raw resource,
 * adds segment 7, and stores two level-of-service readings for it. It then checks the raw
 * los_values row and that the layer shows the segment, coloured for los 2, only inside an envelope
 * around it. The second test checks that init goes on past a failing statement and that
 * storeSegment refuses a segment it already holds.
 */
package at.velrelia.fcd.dao;

import static org.junit.Assert.*;

import at.mirofen.traffic_server.api.los.model.ILosValueDTO;
import android.graphics.Color;

import at.velrelia.fcd.SegmentsPostProcessor;
import at.velrelia.fcd.SpatialLiteDb;
import at.velrelia.fcd.SpatialiteLayer;
import at.velrelia.fcd.parser.QueingJacksonLOSParser;
import at.velrelia.fcd_android_client.R;
import at.velrelia.fcd_android_client.map.FCDZoombasedFilter;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.impl.GraphModelFactoryImpl;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.geometry.Line;
import com.renvinor.projections.EPSG3857;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.WKTReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jsqlite.Callback;
import jsqlite.Database;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SegmentsDAOTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds one level-of-service reading for link 7, forward, covering the whole link and valid
     * until 4102444800000, and parses it with the same parser the app uses.
     */
    private static List<ILosValueDTO> parse(int los) throws Exception {
        String json = "{\"timestamp\":1000,\"complete\":true,\"values\":[{\"linkId\":7,\"direction\":true,\"los\":" + los
                + ",\"startOffset\":0.0,\"endOffset\":1.0,\"validFrom\":1000,\"validTo\":4102444800000}]}";
        List<ILosValueDTO> values = new ArrayList<ILosValueDTO>();
        new QueingJacksonLOSParser().deserialize(new ByteArrayInputStream(json.getBytes("UTF-8")), values);
        return values;
    }

    @Test
    public void storedLosValuesShowInTheViewAndTheLosLayer() throws Exception {
        String path = new File(tmp.getRoot(), "segments.db").getPath();
        Database db = new Database();
        db.open(path, 6);
        SegmentsDAO dao = new SegmentsDAO(db);
        // init runs the schema script from the raw resource against the open database; segment 7
        // must then be inserted by hand because storeLOS takes its geometry from it.
        dao.init(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.schema));
        db.exec("INSERT INTO segments (id, name, max_speed, type, geometry, oneway, oneway_reverse) VALUES (7, 'Alpenstraße', 50, 3, 'LINESTRING(13.05 47.79, 13.06 47.78)', 0, 0)", null);

        // Both stores succeed, yet only one row remains afterwards: the second reading, with los
        // 2, takes the place of the first.
        assertTrue(dao.storeLOS(parse(1)));
        assertTrue(dao.storeLOS(parse(2)));

        final List<String> rows = new ArrayList<String>();
        db.exec("SELECT segment_id, lane, los, expiration, AsText(geoms) FROM los_values", new Callback() {
            public void columns(String[] names) {}
            public void types(String[] types) {}
            public boolean newrow(String[] row) {
                rows.add(String.join(" ", row));
                return false;
            }
        });
        // The single row shows lane 1 for the forward direction, los 2 from the second store, the
        // reading's validTo as expiration, and the geometry copied from segment 7.
        assertEquals("[7 1 2 4102444800000 LINESTRING(13.05 47.79, 13.06 47.78)]", rows.toString());
        assertEquals(1, dao.getSegmentCount());
        // The last timestamp is the 1000 from the parsed JSON, and the count is the one segment
        // inserted.
        assertEquals(1000, dao.getLastTimestamp());
        db.close();

        // The jsqlite handle is closed first, so the Spatialite connection opens the file on its
        // own.
        SpatialLiteDb spatialite = new SpatialLiteDb(path);
        assertTrue(spatialite.qrySpatialLayerMetadata().containsKey("los_values.geoms"));
        EPSG3857 projection = new EPSG3857();
        SegmentsPostProcessor processor = new SegmentsPostProcessor(projection, null, null);
        SpatialiteLayer layer = new SpatialiteLayer(projection, projection, spatialite, "los_values", "geoms",
                new String[] { "id", "los", "lane", "scale", "name" }, "los not null", 2500, null, null, null, processor);
        layer.setZoomBasedFilter(new FCDZoombasedFilter());
        // This box from 13.0 to 13.1 east and 47.7 to 47.9 north contains segment 7's line, so
        // exactly one element is visible.
        layer.calculateVisibleElements(envelope(projection, 13.0, 47.7, 13.1, 47.9), 15);
        Line line = (Line) layer.getVisibleElements().get(0);
        assertEquals(1, layer.getVisibleElements().size());
        assertEquals("Alpenstraße", ((Map<?, ?>) line.userData).get("name"));
        // Los 2 gives the same dark red as in SegmentsPostProcessorTest, now read from the stored
        // row.
        assertEquals(Color.rgb(0x99, 0x00, 0x00), line.getStyleSet().getZoomStyle(15).color.colorInt);
        // The same box moved one degree east no longer contains the line, so nothing is visible.
        layer.calculateVisibleElements(envelope(projection, 14.0, 47.7, 14.1, 47.9), 15);
        assertTrue(layer.getVisibleElements().isEmpty());
        spatialite.close();
    }

    @Test
    public void initGoesOnAfterAFailingLineAndStoredSegmentsAreFound() throws Exception {
        String path = new File(tmp.getRoot(), "temp.db").getPath();
        Database db = new Database();
        db.open(path, 6);
        String segmentsTable = "CREATE TABLE segments (id INTEGER PRIMARY KEY, name TEXT, max_speed INTEGER, type INTEGER, geometry TEXT, oneway INTEGER, oneway_reverse INTEGER)";
        db.exec(segmentsTable, null);
        SegmentsDAO dao = new SegmentsDAO(db);
        // the first line fails: the table is there already
        dao.init(new SequenceInputStream(new ByteArrayInputStream((segmentsTable + "\n").getBytes("UTF-8")),
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.schema)));

        LineString geometry = (LineString) new WKTReader().read("LINESTRING (13.05 47.79, 13.06 47.78)");
        IWaySegment segment = new GraphModelFactoryImpl().newWaySegment(1100000001L, geometry, 11, 1, 0, 2, 1);
        segment.setName("Alpenstraße");
        // contains is false before the store and true after. A second storeSegment of the same
        // segment returns false instead of adding another row.
        assertFalse(dao.contains(segment));
        assertTrue(dao.storeSegment(segment));
        assertTrue(dao.contains(segment));
        assertFalse(dao.storeSegment(segment));
        db.close();
        SpatialLiteDb spatialite = new SpatialLiteDb(path);
        assertTrue(spatialite.qrySpatialLayerMetadata().containsKey("los_values.geoms"));
        spatialite.close();
    }

    /**
     * Converts the WGS84 corners into the projection's internal coordinates. Envelope takes its
     * values in the order minX, maxX, minY, maxY, not corner by corner.
     */
    private static Envelope envelope(EPSG3857 projection, double minLon, double minLat, double maxLon, double maxLat) {
        MapPos min = projection.toInternal(projection.fromWgs84(minLon, minLat));
        MapPos max = projection.toInternal(projection.fromWgs84(maxLon, maxLat));
        return new Envelope(min.x, max.x, min.y, max.y);
    }
}
