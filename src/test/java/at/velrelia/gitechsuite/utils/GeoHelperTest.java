package at.velrelia.gitechsuite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class GeoHelperTest {

	@Test
	public void reprojectsBetweenEpsgCodes() {
		Point wgs84 = GeoHelper.createPoint(13.04, 47.8, 0, 4326);
		Point gk = (Point) GeoHelper.transform(wgs84, 31258);
		// Austria GK M31: central meridian 13°20', false easting 450 km, false northing -5000 km
		assertEquals(428000, gk.getX(), 1000);
		assertEquals(296000, gk.getY(), 1000);
		Point back = (Point) GeoHelper.transform(gk, 4326);
		assertEquals(13.04, back.getX(), 3e-7);
		assertEquals(47.8, back.getY(), 3e-7);
		// spherical Mercator: x = a * longitude in radians
		assertEquals(6378137 * Math.toRadians(13.04), GeoHelper.transform(wgs84, 3857).getCoordinate().x, 0.01);
	}

	@Test
	public void measuresDegreesInMetresOnTheEllipsoid() throws Exception {
		// one degree of longitude on the equator is a * pi / 180, one of latitude 110574 m
		assertEquals(111319.49, GeoHelper.getMeterPerDegreeInX(0), 0.01);
		assertEquals(110574.39, GeoHelper.getMeterPerDegreeInY(), 0.1);
		assertEquals(74913, GeoHelper.getMeterPerDegreeInX(47.8), 1);
	}

	@Test
	public void parsesGpxTimesWithOffsetsInSeveralThreads() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
		for (int t = 0; t < 4; t++) {
			final int hour = 10 + t;
			results.add(pool.submit(new Callable<Boolean>() {
				public Boolean call() {
					// 2010-05-01T00:00:00Z is 1272672000000 ms; the offset +0200 takes two hours off
					long expected = 1272672000000L + (hour - 2) * 3600000L;
					for (int i = 0; i < 2000; i++) {
						if (Utils.parseGPXTimeString("2010-05-01T" + hour + ":00:00+0200").getTime() != expected) {
							return false;
						}
					}
					return true;
				}
			}));
		}
		for (Future<Boolean> result : results) {
			assertTrue(result.get());
		}
		pool.shutdown();
	}
}
