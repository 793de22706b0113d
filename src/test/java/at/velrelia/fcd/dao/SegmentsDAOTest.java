package at.velrelia.fcd.dao;

import static org.junit.Assert.*;

import at.mirofen.traffic_server.api.los.model.ILosValueDTO;
import at.velrelia.fcd.SpatialLiteDb;
import at.velrelia.fcd.parser.QueingJacksonLOSParser;
import at.velrelia.fcd_android_client.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

    private static List<ILosValueDTO> parse(int los) throws Exception {
        String json = "{\"timestamp\":1000,\"complete\":true,\"values\":[{\"linkId\":7,\"direction\":true,\"los\":" + los
                + ",\"startOffset\":0.0,\"endOffset\":1.0,\"validFrom\":1000,\"validTo\":4102444800000}]}";
        List<ILosValueDTO> values = new ArrayList<ILosValueDTO>();
        new QueingJacksonLOSParser().deserialize(new ByteArrayInputStream(json.getBytes("UTF-8")), values);
        return values;
    }

    @Test
    public void storedLosValuesShowInTheViewWithTheSegmentsGeometry() throws Exception {
        String path = new File(tmp.getRoot(), "segments.db").getPath();
        Database db = new Database();
        db.open(path, 6);
        SegmentsDAO dao = new SegmentsDAO(db);
        dao.init(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.schema));
        db.exec("INSERT INTO segments (id, name, max_speed, type, geometry, oneway, oneway_reverse) VALUES (7, 'Alpenstraße', 50, 3, 'LINESTRING(13.05 47.79, 13.06 47.78)', 0, 0)", null);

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
        assertEquals("[7 1 2 4102444800000 LINESTRING(13.05 47.79, 13.06 47.78)]", rows.toString());
        assertEquals(1, dao.getSegmentCount());
        assertEquals(1000, dao.getLastTimestamp());
        db.close();

        SpatialLiteDb spatialite = new SpatialLiteDb(path);
        assertTrue(spatialite.qrySpatialLayerMetadata().containsKey("los_values.geoms"));
        spatialite.close();
    }
}
