package at.velrelia.lis.graph.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The modes a segment can be used with, matching the walk, bike and car flags of segments and
 * connections.
 */
public enum SegmentAccessType {
	WALK, BIKE, CAR;

	/**
	 * Parses a comma separated list of access type names, case insensitive (e.g. "car,bike"). A
	 * null or empty string gives all access types.
	 * 
	 * @throws IllegalArgumentException for an unknown name
	 */
	public static List<SegmentAccessType> checkAndParseAccessTypes(String accessTypes) {
		if (accessTypes == null || accessTypes.trim().isEmpty()) {
			return new ArrayList<SegmentAccessType>(Arrays.asList(values()));
		}
		List<SegmentAccessType> result = new ArrayList<SegmentAccessType>();
		for (String name : accessTypes.split(",")) {
			result.add(valueOf(name.trim().toUpperCase()));
		}
		return result;
	}
}
