/*
 * Fills a named graph through the tagged dao for the database tests. write() creates or replaces
 * the graph, then saves the segments, then their connections, then metadata covering BBOX with
 * every access type.
 */
package at.velrelia.lis.graph.persistence.impl.jdbc;

import at.velrelia.lis.graph.model.ITaggedWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentConnection;
import at.velrelia.lis.graph.model.SegmentAccessType;
import at.velrelia.lis.graph.model.impl.TaggedGraphModelFactoryImpl;
import at.velrelia.lis.graph.model.impl.WaySegmentConnection;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Writes a test graph through the tagged dao: segment 1 (walk, residential) lies in the urban
 * polygon of stubs/wfs/landcover.geojson and connects at its end to segment 2 (car, residential)
 * in the arable one; segment 3 lies far outside BBOX.
 */
public class GraphTestData {

	public static final String BBOX = "POLYGON ((13 47.8, 13.04 47.8, 13.04 47.82, 13 47.82, 13 47.8))";

	public static void write(JdbcWaySegmentRWDao<ITaggedWaySegment> dao, String graph) throws Exception {
		// true lets write() run before every test on the same name; with false an existing graph
		// is refused, as the dao test checks.
		dao.createGraph(graph, true);
		List<ITaggedWaySegment> segments = Arrays.asList(segment(1, "LINESTRING (13.005 47.81, 13.015 47.81)", true),
				segment(2, "LINESTRING (13.025 47.81, 13.035 47.81)", false), segment(3, "LINESTRING (14 48, 14.01 48)", false));
		// Added after segment() built the lists and before saving, so saveConnectionsOnSegments
		// finds it. 12 equals 1 * 10 + 2, the sixth value segment 1 is built with, and 2 is
		// segment 2's id.
		segments.get(0).getEndNodeCons().add(new WaySegmentConnection(12, 2, true, true, false));
		dao.saveSegments(segments, graph);
		dao.saveConnectionsOnSegments(segments, false, graph);
		// checkAndParseAccessTypes(null) yields every access type; the date is a fixed 1000 ms
		// after the epoch.
		dao.save(dao.newGraphMetadata(graph, new Date(1000), (Polygon) new WKTReader().read(BBOX),
				SegmentAccessType.checkAndParseAccessTypes(null)));
	}

	/**
	 * Derives its numbers from the id: for id 2 they are 102, 20 and 22. Walk and car are set
	 * opposite, so each segment has exactly one of the two.
	 */
	private static ITaggedWaySegment segment(long id, String wkt, boolean walk) throws Exception {
		ITaggedWaySegment s = new TaggedGraphModelFactoryImpl().newWaySegment(id, (LineString) new WKTReader().read(wkt), 100 + id,
				id * 10, 0, id * 10 + 2, 1);
		s.setStreetType("residential");
		s.setMaxSpeed((short) 40);
		s.setWalk(walk);
		s.setCar(!walk);
		s.setWayTags(Collections.singletonMap("highway", "residential"));
		s.setStartNodeCons(new ArrayList<IWaySegmentConnection>());
		s.setEndNodeCons(new ArrayList<IWaySegmentConnection>());
		return s;
	}

}
