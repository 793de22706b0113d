package at.velrelia.lis.graph.api.controller;

import static at.velrelia.lis.graph.persistence.impl.jdbc.GraphTestData.BBOX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import at.velrelia.gitechsuite.datasources.processors.impl.StaticProcessorParameterHelper;
import at.velrelia.lis.graph.model.ITaggedWaySegment;
import at.velrelia.lis.graph.persistence.impl.jdbc.GraphTestData;
import at.velrelia.lis.graph.persistence.impl.jdbc.JdbcWaySegmentRWDao;
import at.velrelia.lis.graph.processor.impl.CorineLandcoverSegmentProcessor;
import at.velrelia.lis.graph.service.lock.IGraphLock;
import at.velrelia.lis.graph.service.lock.IGraphLockManager;

import java.io.File;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.util.NestedServletException;

import stubs.wfs.WfsStandIn;

/**
 * The endpoints under /graph and /taggedgraph through the web configuration of the service, on a
 * graph written through the dao.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({ @ContextConfiguration("classpath:graph-context.xml"),
		@ContextConfiguration("file:src/main/webapp/WEB-INF/graph-servlet.xml") })
public class GraphApiTest {

	// Name of the graph that setUp writes and every test requests.
	private static final String GRAPH = "apitest";

	static {
		try {
			// the land-cover processor loads from the WFS stand-in
			int port = WfsStandIn.start(0, new File("stubs/wfs/landcover.geojson")).getAddress().getPort();
			System.setProperty("landcover.dataUrl", "http://127.0.0.1:" + port + "/geoserver/osm/ows?service=WFS&outputFormat=json");
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Resource
	private WebApplicationContext wac;
	@Resource
	private JdbcWaySegmentRWDao<ITaggedWaySegment> jdbcTaggedWaySegmentRWDao;
	@Resource
	private IGraphLockManager graphLockManager;
	@Resource
	private DataSource dataSource;
	@Resource
	private CorineLandcoverSegmentProcessor<ITaggedWaySegment> corine;

	private MockMvc mvc;

	@Before
	public void setUp() throws Exception {
		// Built anew before each test on the shared web application context.
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
		GraphTestData.write(jdbcTaggedWaySegmentRWDao, GRAPH);
	}

	private JsonNode json(MockHttpServletRequestBuilder request) throws Exception {
		// Expects status 200; any other status fails here before parsing.
		return new ObjectMapper().readTree(mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
	}

	private String text(MockHttpServletRequestBuilder request) throws Exception {
		// Status is not checked, so error responses can be compared by their body text.
		return mvc.perform(request).andReturn().getResponse().getContentAsString();
	}

	@Test
	public void listsGraphsAndMetadata() throws Exception {
		// Removes other graphs' metadata so the list holds exactly this graph.
		new JdbcTemplate(dataSource).update("DELETE FROM graph_metadata WHERE graph_name <> ?", GRAPH);
		JsonNode list = json(get("/graph/listgraphs.do")).get("metadatas");
		assertEquals(1, list.size());
		assertEquals(GRAPH, list.get(0).get("graphName").asText());

		JsonNode metadata = json(get("/graph/" + GRAPH + "/")).get("metadata");
		assertEquals(BBOX, metadata.get("coveredBounds").asText());
		assertEquals(1000, metadata.get("creationDate").asLong());
		// An unknown graph name gives 404.
		mvc.perform(get("/graph/unknown/")).andExpect(status().isNotFound());

		new JdbcTemplate(dataSource).update("DELETE FROM graph_metadata");
		// With no metadata left, /graph/ itself gives 404.
		mvc.perform(get("/graph/")).andExpect(status().isNotFound());
	}

	@Test
	public void fetchesSegmentsInBbox() throws Exception {
		String fetch = "/graph/" + GRAPH + "/segments/fetchsegments.do";
		// geom and connections add the geometry and end-node connections to each segment; without
		// the tagged path, wayTags are left out.
		JsonNode segments = json(get(fetch).param("bbox", BBOX).param("geom", "true").param("connections", "true"));
		assertEquals(2, segments.size());
		assertEquals("LINESTRING (13.005 47.81, 13.015 47.81)", segments.get(0).get("geometry").asText());
		assertEquals(2, segments.get(0).get("endNodeConnections").get(0).get("segmentId").asInt());
		assertFalse(segments.get(0).has("wayTags"));

		// processors named in the request change the written segments only
		segments = json(get(fetch).param("bbox", BBOX).param("accesstypes", "car").param("segmentprocessors", "fixedSpeed,unknown"));
		// The car access type leaves segment 2 only; the unknown processor name does not fail the
		// request.
		assertEquals(1, segments.size());
		assertEquals(2, segments.get(0).get("id").asInt());
		assertEquals(50, segments.get(0).get("speed").asInt());
		// The stored segment keeps speed 0 while the response shows 50.
		assertEquals(0, jdbcTaggedWaySegmentRWDao.getSegmentById(GRAPH, 2, false, false).getSpeed());
		assertFalse(segments.get(0).has("geometry") || segments.get(0).has("endNodeConnections"));
		// A box with no segments returns an empty JSON array, formatted as "[ ]".
		assertEquals("[ ]", text(get(fetch).param("bbox", "POLYGON ((0 0, 1 0, 1 1, 0 0))")));

		// Malformed WKT and a non-polygon give different messages.
		assertEquals("could not parse boundingbox wkt", text(get(fetch).param("bbox", "POLYGON ((0 0")));
		assertEquals("bbox not a present or not a polygon", text(get(fetch).param("bbox", "POINT (0 0)")));
		assertEquals("invalid access type found in requested access types ship", text(get(fetch).param("bbox", BBOX).param("accesstypes", "ship")));
		assertEquals("graph unknown not found", text(get("/graph/unknown/segments/fetchsegments.do").param("bbox", BBOX)));

		// The /taggedgraph path adds each segment's way tags.
		segments = json(get("/taggedgraph/" + GRAPH + "/segments/fetchsegments.do").param("bbox", BBOX));
		assertEquals("residential", segments.get(1).get("wayTags").get("highway").asText());
	}

	@Test
	public void fetchesSegmentsByIds() throws Exception {
		String byIds = "/graph/" + GRAPH + "/segments/getsegmentsbyids.do";
		// The ids are requested as 3,1, but segment 1 comes first in the response.
		JsonNode segments = json(get(byIds).param("ids", "3,1").param("geom", "true"));
		assertEquals(2, segments.size());
		assertEquals(1, segments.get(0).get("id").asInt());
		assertEquals("LINESTRING (14 48, 14.01 48)", segments.get(1).get("geometry").asText());
		// A non-numeric id is reported by its text.
		assertEquals("id x was not a number", text(get(byIds).param("ids", "1,x")));
	}

	@Test
	public void processesStoredSegments() throws Exception {
		String process = "/graph/" + GRAPH + "/segmentation/process.do";
		// On this endpoint a POINT box is reported as unparsable, whereas fetchsegments reports it
		// as not a polygon.
		mvc.perform(get(process).param("bbox", "POINT (0 0)").param("segmentprocessors", "fixedSpeed")).andExpect(content().string("could not parse boundingbox wkt"));
		// Without a box, fixedSpeed is applied to the stored segments and the response is "done".
		mvc.perform(get(process).param("segmentprocessors", "fixedSpeed")).andExpect(content().string("done"));
		ITaggedWaySegment walkway = jdbcTaggedWaySegmentRWDao.getSegmentById(GRAPH, 1, true, false);
		assertEquals(50, walkway.getSpeed());
		assertEquals(50, walkway.getMaxSpeed());
		assertTrue(walkway.isCar() && walkway.getEndNodeCons().get(0).isValidForCar());
		assertEquals("residential", walkway.getWayTags().get("highway"));

		// a filter the WFS refuses fails the request, and the next request loads the land cover
		String corineSpeeds = "corine[urbanspeedmap=residential=>30;nonurbanspeedmap=residential=>70;data_cql_filter=";
		try {
			// "~" in the CQL filter makes the WFS request fail, and the error reaches the test as
			// a NestedServletException.
			mvc.perform(get(process).param("bbox", BBOX).param("segmentprocessors", corineSpeeds + "code~111]"));
			fail("the refused land-cover request should fail");
		}
		catch (NestedServletException expected) {
		}
		// the land-cover filter keeps the urban polygon only, so segment 2 counts as non-urban
		mvc.perform(get(process).param("bbox", BBOX).param("segmentprocessors", corineSpeeds + "code=111]"))
				.andExpect(content().string("done"));
		// Segments 1 and 2 get the urban and non-urban speeds for residential, while segment 3
		// keeps the 50 from the earlier fixedSpeed run.
		assertEquals(30, jdbcTaggedWaySegmentRWDao.getSegmentById(GRAPH, 1, false, false).getSpeed());
		assertEquals(70, jdbcTaggedWaySegmentRWDao.getSegmentById(GRAPH, 2, false, false).getSpeed());
		assertEquals(50, jdbcTaggedWaySegmentRWDao.getSegmentById(GRAPH, 3, false, false).getSpeed());
		ITaggedWaySegment segment = jdbcTaggedWaySegmentRWDao.getSegmentById(GRAPH, 2, false, false);
		// process returns the same segment object it was given.
		assertSame(segment, corine.process(segment, corine.validateAndTypeParams(StaticProcessorParameterHelper.parseSubParams(corineSpeeds + "code=111]"))));

		// While this test holds the lock, processing through /taggedgraph gives 409 with the body
		// "graph.locked".
		IGraphLock lock = graphLockManager.aquireLock(GRAPH);
		try {
			mvc.perform(get("/taggedgraph/" + GRAPH + "/segmentation/process.do").param("segmentprocessors", "fixedSpeed"))
					.andExpect(status().isConflict()).andExpect(content().string("graph.locked"));
		}
		finally {
			// Released in finally, so a failed assertion does not leave the graph locked for later
			// tests.
			graphLockManager.releaseLock(lock);
		}
	}

}
