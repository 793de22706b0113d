/*
 * Checks that KML and GPX formats are found by file extension and report their content types; the
 * lookup of "GPX" shows that case does not matter.
 */
package at.velrelia.gitechsuite.outputformats;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SerializedGeodataFormatsTest {

	@Test
	public void findsKmlAndGpxByExtension() {
		assertEquals(SerializedGeodataFormats.KML, SerializedGeodataFormats.fromExtension("kml"));
		assertEquals("application/vnd.google-earth.kml+xml", SerializedGeodataFormats.KML.getContentType());
		assertEquals(SerializedGeodataFormats.GPX, SerializedGeodataFormats.fromExtension("GPX"));
		assertEquals("application/gpx+xml", SerializedGeodataFormats.GPX.getContentType());
	}
}
