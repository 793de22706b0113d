/*
 * Spring tests on one graph that is rewritten before each test. They page a bounding-box fetch one
 * segment at a time, search for the nearest segments with and without a distance limit, and check
 * that a failing processor leaves the graph lockable again. The dao and services are shared beans
 * from graph-context.xml, so any setting a test changes carries into later tests unless it is set
 * back.
 */
package at.velrelia.lis.graph.persistence.impl.jdbc;

import static at.velrelia.lis.graph.persistence.impl.jdbc.GraphTestData.BBOX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import at.velrelia.lis.graph.model.ITaggedWaySegment;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentContainer;
import at.velrelia.lis.graph.persistence.exception.GraphAlreadyExistException;
import at.velrelia.lis.graph.processor.impl.FixedSpeedSegmentProcessor;
import at.velrelia.lis.graph.service.impl.GraphProcessingOptionsImpl;
import at.velrelia.lis.graph.service.impl.StreamingGraphServiceImpl;
import at.velrelia.lis.graph.service.lock.IGraphLockManager;

import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The dao's spatial queries and the service rules the endpoints rest on, on graph-context.xml.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:graph-context.xml")
public class JdbcWaySegmentRWDaoTest {

	/**
	 * Also part of the expected error text "no segment of graph daotest".
	 */
	private static final String GRAPH = "daotest";

	@Resource
	private JdbcWaySegmentRWDao<ITaggedWaySegment> jdbcTaggedWaySegmentRWDao;
	@Resource
	private StreamingGraphServiceImpl<IWaySegment> graphService;
	@Resource
	private IGraphLockManager graphLockManager;

	@Before
	public void setUp() throws Exception {
		GraphTestData.write(jdbcTaggedWaySegmentRWDao, GRAPH);
	}

	@Test
	public void readsByBboxInPagesAndNearestWithinMetres() throws Exception {
		// With one segment per page, each fetch passes the previous container to continue after
		// it: segment 1, then segment 2, then an empty page. Segment 3 lies outside the box and
		// never appears.
		jdbcTaggedWaySegmentRWDao.setPageSize(1);
		Polygon bbox = (Polygon) new WKTReader().read(BBOX);
		IWaySegmentContainer<ITaggedWaySegment> page = jdbcTaggedWaySegmentRWDao.fetchStreetSegments(null, bbox, GRAPH, false, true, null, false);
		assertEquals(1, page.getSegments().get(0).getId());
		page = jdbcTaggedWaySegmentRWDao.fetchStreetSegments(page, bbox, GRAPH, false, true, null, false);
		assertEquals(2, page.getSegments().get(0).getId());
		assertEquals(0, jdbcTaggedWaySegmentRWDao.fetchStreetSegments(page, bbox, GRAPH, false, true, null, false).getSegments().size());
		// fetchGraph still returns both segments while the page size is 1.
		assertEquals(2, graphService.fetchGraph(bbox, GRAPH, false).size());
		// Set back because the dao bean is shared with the other tests.
		jdbcTaggedWaySegmentRWDao.setPageSize(1000);

		// 47.8109 is about 100 m north of segment 1 and 1 km from segment 2
		Point point = (Point) new WKTReader().read("POINT (13.01 47.8109)");
		assertEquals(1, jdbcTaggedWaySegmentRWDao.findNearestSegment(GRAPH, point).getId());
		// 90 m is less than the roughly 100 m to segment 1, so the limited search finds nothing
		// and returns null.
		assertNull(jdbcTaggedWaySegmentRWDao.findNearestSegment(GRAPH, point, 90, true));
		// 1500 m reaches both segments, and they come back nearest first.
		List<ITaggedWaySegment> near = jdbcTaggedWaySegmentRWDao.findNearestSegments(GRAPH, point, 1500);
		assertEquals(Arrays.asList(1L, 2L), Arrays.asList(near.get(0).getId(), near.get(1).getId()));
		// The service takes latitude before longitude, then an SRID, here 4326; 110 m is enough to
		// reach segment 1.
		assertEquals(1, graphService.getNeareastSegment(GRAPH, 47.8109, 13.01, 4326, 110, true).getId());
		try {
			// Where the dao gives null, the service throws instead, with a message naming the
			// graph and the distance.
			graphService.getNeareastSegment(GRAPH, 47.8109, 13.01, 4326, 90, true);
			fail("no segment within 90 m");
		}
		catch (RuntimeException e) {
			assertEquals("no segment of graph daotest within 90.0 m", e.getMessage());
		}
	}

	@Test(expected = GraphAlreadyExistException.class)
	public void createGraphKeepsExistingGraph() throws Exception {
		// Passing false keeps the graph setUp wrote and refuses to create it again.
		jdbcTaggedWaySegmentRWDao.createGraph(GRAPH, false);
	}

	@Test
	public void processingReleasesLockWhenProcessorFails() throws Exception {
		GraphProcessingOptionsImpl<IWaySegment> options = new GraphProcessingOptionsImpl<IWaySegment>();
		options.setGraphName(GRAPH);
		options.setBounds((Polygon) new WKTReader().read(BBOX));
		options.addSegmentProcessor(new FixedSpeedSegmentProcessor<IWaySegment>() {
			@Override
			public IWaySegment process(IWaySegment segment) {
				throw new IllegalStateException("processor failed");
			}
		});
		try {
			graphService.processSegments(options);
			fail("processor failed");
		}
		catch (IllegalStateException e) {
			// Acquiring the lock only succeeds if processSegments released it despite the
			// exception; the lock is then released again for later tests.
			graphLockManager.releaseLock(graphLockManager.aquireLock(GRAPH));
		}
	}

}
