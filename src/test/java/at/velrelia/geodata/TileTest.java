/*
 * Checks tile ids and bounds at zoom 10 for a box around Salzburg. At zoom 10 there are 1024
 * columns: longitude 12.95 gives column floor(192.95 / 360 * 1024) = 548, and 13.15 gives 549.
 * Each id is column, dot, row.
 */
package at.velrelia.geodata;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TileTest {

	@Test
	public void tilesForBBoxAtZoom10CoverSalzburg() {
		// The zoom level is static, shared state, so it is set to 17 again in finally, even when
		// an assertion fails.
		Settings.setTILE_ZOOM_LEVEL((byte) 10);
		try {
			// left, top, right, bottom = west, north, east, south
			List<String> ids = new ArrayList<String>();
			for (Tile tile : Tile.getTilesForBBOX(new RectF(12.95f, 47.85f, 13.15f, 47.75f))) {
				ids.add(tile.getTileID());
			}
			assertEquals("[548.356, 548.357, 549.356, 549.357]", ids.toString());
			RectF box = new Tile(549, 356).getBBox();
			// Column 549 spans 549 / 1024 * 360 - 180 = 13.0078125 to 550 / 1024 * 360 - 180 =
			// 13.359375.
			assertEquals(13.0078125, box.left, 1e-5);
			assertEquals(13.359375, box.right, 1e-5);
			assertEquals(47.989922, box.top, 1e-5);
			assertEquals(47.754097, box.bottom, 1e-5);
		} finally {
			Settings.setTILE_ZOOM_LEVEL((byte) 17);
		}
	}
}
