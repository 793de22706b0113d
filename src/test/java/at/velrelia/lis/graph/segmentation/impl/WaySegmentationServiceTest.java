/*
 * Spring tests that load OSM sample data before each test, build graphs from it through the plain
 * and the node-tag-aware segmentation services, and read the graphs back through the graph
 * services. create() turns a name, a WKT box and a comma-separated processor list into processing
 * options. The ids() helpers reduce segments or connections to sorted id sets, so comparisons
 * ignore order and duplicates. Graphs are created with override on, except where refusal is
 * tested, so the shared database can be reused across tests.
 */
package at.velrelia.lis.graph.segmentation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.velrelia.gitechsuite.utils.GeoHelper;
import at.velrelia.lis.graph.model.IGraphMetadata;
import at.velrelia.lis.graph.model.ITaggedWaySegment;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentConnection;
import at.velrelia.lis.graph.model.SegmentAccessType;
import at.velrelia.lis.graph.persistence.exception.GraphAlreadyExistException;
import at.velrelia.lis.graph.segmentation.IWaySegmentationService;
import at.velrelia.lis.graph.service.IGraphService;
import at.velrelia.lis.graph.service.impl.GraphProcessingOptionsImpl;

import com.vividsolutions.jts.geom.Polygon;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Graphs created from src/test/resources/osm-example.sql by the services of graph-context.xml,
 * read back through the graph services of the web service.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:graph-context.xml")
public class WaySegmentationServiceTest {

	private static final String BBOX = "POLYGON ((12.99 47.79, 13.02 47.79, 13.02 47.81, 12.99 47.81, 12.99 47.79))";

	@Resource
	private DataSource dataSource;

	@Resource
	private WaySegmentationServiceImpl waySegmentationService;

	@Resource
	private IWaySegmentationService<ITaggedWaySegment> nodeTagAwareWaySegmentationService;

	@Resource
	private IGraphService<IWaySegment> graphService;

	@Resource
	private IGraphService<ITaggedWaySegment> taggedGraphService;

	@Before
	public void loadOsmData() {
		// Runs the script before every test, so each test starts from the same source rows.
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
		populator.addScript(new ClassPathResource("osm-example.sql"));
		DatabasePopulatorUtils.execute(populator, dataSource);
	}

	/**
	 * The processor names go into the "segmentationProcessor" property unchanged, and null passes
	 * no processors. Bounds are read with SRID 4326.
	 */
	private static <T extends IWaySegment> IGraphMetadata create(IWaySegmentationService<T> service, String name, String bbox, String processors,
			boolean override) throws Exception {
		GraphProcessingOptionsImpl<T> options = new GraphProcessingOptionsImpl<T>();
		options.setGraphName(name);
		options.setBounds((Polygon) GeoHelper.readFromWKT(bbox, 4326));
		options.setOverrideGraphIfExsists(override);
		options.setProperty("segmentationProcessor", processors);
		return service.createSegments(options);
	}

	private static Set<Long> ids(Long... ids) {
		return new TreeSet<Long>(Arrays.asList(ids));
	}

	/**
	 * Any element that is not a segment is cast to a connection and counted by the segment it
	 * points to, so the list must hold only those two kinds.
	 */
	private static Set<Long> ids(List<?> segmentsOrConnections) {
		Set<Long> ids = new TreeSet<Long>();
		for (Object o : segmentsOrConnections) {
			ids.add(o instanceof IWaySegment ? ((IWaySegment) o).getId() : ((IWaySegmentConnection) o).getSegmentId());
		}
		return ids;
	}

	@Test
	public void createsSplitAndConnectedGraphWithMetadata() throws Exception {
		// Override lets the test run again over a graph left by an earlier run.
		IGraphMetadata created = create(waySegmentationService, "seg_plain", BBOX, "lengthSplit,loopSplit", true);
		assertEquals(13, created.getSegmentsCreated());
		assertEquals(36, created.getConnectionsCreated());
		IGraphMetadata saved = graphService.getGraphMetadata("seg_plain");
		assertEquals(13, saved.getSegmentsCreated());
		// The covered bounds come back as exactly the requested box text.
		assertEquals(BBOX, saved.getCoveredBounds().toText());
		assertEquals(SegmentAccessType.checkAndParseAccessTypes(null), saved.getSegmentAccessTypes());
		// ids: way, start and end node index; way 1 split at the length limit, the loop of way 12 in two
		assertEquals(ids(100000006L, 100060012L, 1000000001L, 1000010002L, 1100000001L, 1100010002L, 1200000001L, 1200010003L, 1200030005L,
				1300000001L, 1300010002L, 1400000001L, 1400010002L), ids(graphService.fetchGraph(saved.getCoveredBounds(), "seg_plain", false)));

		// The returned list is read in the requested order below. For example, 100060012 is way 1
		// from index 6 to 12, the part after the length split.
		List<IWaySegment> segments = graphService.fetchSegementsById(Arrays.asList(100060012L, 1100000001L, 1200010003L), "seg_plain", true, true);
		// one-way 11 (301 -> 113 -> 302) is left at its end only and entered at its start only
		assertEquals(ids(1100010002L), ids(segments.get(0).getEndNodeCons()));
		assertTrue(segments.get(1).getStartNodeCons().isEmpty());
		assertEquals(ids(100060012L, 1100010002L), ids(segments.get(1).getEndNodeCons()));
		// 448 is the length of that second part of way 1.
		assertEquals(448, segments.get(0).getLength());
		// Unlike the segment ids, the end node here is a plain node id, 403.
		assertEquals(403, segments.get(2).getEndNodeId());
	}

	@Test
	public void smallBatchesGiveTheSameGraph() throws Exception {
		// One segment per batch. The finally block sets 1000 back even when an assertion fails,
		// since the service bean is shared.
		waySegmentationService.setBatchSize(1);
		try {
			IGraphMetadata created = create(waySegmentationService, "seg_batches", BBOX, "lengthSplit,loopSplit", true);
			assertEquals(13, created.getSegmentsCreated());
			assertEquals(36, created.getConnectionsCreated());
		}
		finally {
			waySegmentationService.setBatchSize(1000);
		}
		// a later graph of the same service gets no connections to the segments of the earlier one
		IGraphMetadata way14 = create(waySegmentationService, "seg_way14",
				"POLYGON ((13.0055 47.8005, 13.0065 47.8005, 13.0065 47.8015, 13.0055 47.8015, 13.0055 47.8005))", null, true);
		// The small box takes in exactly one segment.
		assertEquals(1, way14.getSegmentsCreated());
		assertEquals(0, way14.getConnectionsCreated());
	}

	@Test
	public void taggedVariantKeepsWayAndNodeTags() throws Exception {
		// way 1 unsplit (index 0 to 12) and way 10's second segment (1 to 2) get distinct ids
		assertEquals(11, create(nodeTagAwareWaySegmentationService, "seg_tagged", BBOX, null, true).getSegmentsCreated());
		// Way tags come from the source way, the maxspeed tag is generated, and the end node's own
		// tags are kept.
		ITaggedWaySegment segment = taggedGraphService.fetchSegementById(1300000001L, "seg_tagged", true, true);
		assertEquals("Nordstrasse", segment.getWayTags().get("name"));
		assertEquals("50", segment.getGeneratedWayTags().get("maxspeed"));
		assertEquals("traffic_signals", segment.getEndNodeTags().get("highway"));
		assertEquals(ids(100000012L, 1000010002L), ids(taggedGraphService.fetchSegementsById(Arrays.asList(100000012L, 1000010002L), "seg_tagged", true, true)));
	}

	@Test(expected = GraphAlreadyExistException.class)
	public void existingGraphWithoutOverrideIsRefused() throws Exception {
		create(waySegmentationService, "seg_exists", BBOX, null, true);
		// Same name with override off: the graph created on the line before makes this call throw.
		create(waySegmentationService, "seg_exists", BBOX, null, false);
	}

}
