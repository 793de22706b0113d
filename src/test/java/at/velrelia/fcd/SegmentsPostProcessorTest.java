/*
 * Checks how SegmentsPostProcessor turns a line's metadata map into styling. The colour depends on
 * los and scale, the lane number shifts the line sideways, the zoom sets width and bitmap, and the
 * offsets trim the line. Every case goes through process, which builds a 3000-unit eastward line
 * with the given key-value pairs and passes it to one shared processor built with a 1×1 direction
 * bitmap and a 2×2 plain one.
 */
package at.velrelia.fcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvinor.components.MapPos;
import com.renvinor.geometry.Line;
import com.renvinor.projections.EPSG3857;
import com.renvinor.style.LineStyle;
import com.renvinor.style.StyleSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SegmentsPostProcessorTest {
    private final Bitmap direction = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    private final Bitmap plain = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    private final SegmentsPostProcessor processor = new SegmentsPostProcessor(new EPSG3857(), direction, plain);

    /** A 3000 m line running east, with the given metadata. */
    private Line process(int zoom, String... keyValues) {
        Map<String, String> data = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        // The keyValues arguments are read in pairs, so an odd count would fail on keyValues[i +
        // 1]; the line starts with an empty StyleSet that the processor fills.
        Line line = new Line(Arrays.asList(new MapPos(0, 0), new MapPos(3000, 0)), null, new StyleSet<LineStyle>(), data);
        return (Line) processor.process(line, zoom);
    }

    private static int color(Line line) {
        return line.getStyleSet().getZoomStyle(16).color.colorInt;
    }

    @Test
    public void linesAreColouredByLosAndScale() {
        assertEquals(Color.rgb(0x33, 0xb1, 0x00), color(process(16, "los", "0", "scale", "0")));
        assertEquals(Color.rgb(0xff, 0xcc, 0x00), color(process(16, "los", "1")));
        assertEquals(Color.rgb(0x99, 0x00, 0x00), color(process(16, "los", "2", "scale", "0")));
        // With no los key, a scale key gives black. Los 7 gives gray with a scale key and white
        // without one, while los 1 gives yellow even with no scale.
        assertEquals(Color.BLACK, color(process(16, "scale", "0")));
        assertEquals(Color.GRAY, color(process(16, "los", "7", "scale", "0")));
        assertEquals(Color.WHITE, color(process(16, "los", "7")));
    }

    @Test
    public void lanesLieOnOppositeSidesWithZoomStyles() {
        // The expected lane shift at zoom 16 is 15 × (16.5/16)^6 = 15 × about 1.203, so about 18.0
        // units. Lane 1 moves to -offset and lane 2 to +offset.
        double offset = Math.pow(16.5 / 16, 6) * 15;
        List<MapPos> lane1 = process(16, "los", "2", "lane", "1").getVertexList();
        List<MapPos> lane2 = process(16, "los", "2", "lane", "2").getVertexList();
        assertEquals(0, lane1.get(0).x, 1e-6);
        assertEquals(-offset, lane1.get(0).y, 1e-6);
        // Lane 2 starts at x = 3000, so its vertices run from the far end of the line back to the
        // start.
        assertEquals(3000, lane2.get(0).x, 1e-6);
        assertEquals(offset, lane2.get(0).y, 1e-6);

        StyleSet<LineStyle> styles = process(16, "los", "2").getStyleSet();
        // Zoom 16 draws with the direction bitmap and zoom 15 with the plain one, while zoom 4 has
        // no style at all.
        assertSame(direction, styles.getZoomStyle(16).bitmap);
        assertSame(plain, styles.getZoomStyle(15).bitmap);
        assertNull(styles.getZoomStyle(4));
        // The width is 0.13 divided by a power of four whose base depends on the processing zoom.
        // At zoom 16 the base is 16.5/16, giving 0.13 / 1.131 ≈ 0.115. A line processed at zoom 8
        // uses the base 1.65, giving 0.13 / 7.41 ≈ 0.0175, even though both are read at zoom style
        // 16.
        assertEquals(0.13f / (float) Math.pow(16.5 / 16, 4), styles.getZoomStyle(16).width, 1e-6f);
        assertEquals(0.13f / (float) Math.pow(1.65, 4), process(8, "los", "2").getStyleSet().getZoomStyle(16).width, 1e-6f);
    }

    @Test
    public void trimmedLineStartsAtItsOffsetAndGetsNoDirectionMarker() {
        Line half = process(16, "los", "1", "start_offset", "0.5", "end_offset", "1");
        // A start_offset of 0.5 on the 3000-unit line moves the first vertex to x = 1500, and the
        // trimmed line gets the plain bitmap even at zoom 16.
        assertEquals(1500, half.getVertexList().get(0).x, 1e-6);
        assertSame(plain, half.getStyleSet().getZoomStyle(16).bitmap);

        Line bare = new Line(Arrays.asList(new MapPos(0, 0), new MapPos(1, 1)), null, new StyleSet<LineStyle>(), null);
        // A line whose metadata is null comes back as the very same object.
        assertSame(bare, processor.process(bare, 16));
    }
}
