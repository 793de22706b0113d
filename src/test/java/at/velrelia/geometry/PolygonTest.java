/*
 * Checks Polygon area, containment and intersection on squares, and the longitude conversion in
 * PointUtils. createSquare takes a centre and half the side. A square centred at (5, 5) with
 * half-side 2 spans 3 to 7 on both axes, giving an area of 16.
 */
package at.velrelia.geometry;

import static org.junit.Assert.*;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolygonTest {

    @Test
    public void containsPointsAndPolygons() {
        Polygon square = Polygon.createSquare(new PointF(5, 5), 2);
        assertEquals(16, square.calcArea(), 1e-9);
        assertTrue(square.contains(new PointF(5, 5)));
        // x = 8 lies outside the span 3 to 7.
        assertFalse(square.contains(new PointF(8, 5)));
        assertTrue(square.contains(Polygon.createSquare(new PointF(5, 5), 1)));
        // Centred at (6, 5), the square reaches x = 8, beyond 7.
        assertFalse(square.contains(Polygon.createSquare(new PointF(6, 5), 2)));
        assertTrue(square.intersects(new PointF(0, 5), new PointF(10, 5)));
        // y = 0 stays below the square's lowest edge at 3.
        assertFalse(square.intersects(new PointF(0, 0), new PointF(10, 0)));
    }

    @Test
    public void drawsEmptyLine() {
        Polyline line = new Polyline();
        // Passes only if drawing a polyline without points throws nothing.
        line.drawShape(new Canvas(), new Paint());
    }

    @Test
    public void convertsMetresToLongitudeDegrees() {
        // at 60 degrees latitude a degree of longitude spans half the equator's 111319 m
        assertEquals(2.0, PointUtils.meterToLon(111319.49, 60), 1e-3);
    }
}
