/*
 * Checks that checkAndParseAccessTypes parses comma-separated names regardless of case and in
 * their given order ("car,BIKE" gives CAR, BIKE), returns every value for null, and throws
 * IllegalArgumentException for an unknown name.
 */
package at.velrelia.lis.graph.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SegmentAccessTypeTest {

	@Test
	public void parsesNamesAndGivesAllForNone() {
		assertEquals(Arrays.asList(SegmentAccessType.CAR, SegmentAccessType.BIKE), SegmentAccessType.checkAndParseAccessTypes("car,BIKE"));
		assertEquals(Arrays.asList(SegmentAccessType.values()), SegmentAccessType.checkAndParseAccessTypes(null));
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsUnknownName() {
		SegmentAccessType.checkAndParseAccessTypes("car,plane");
	}

}
