/*
 * Checks that the JSON backends read segments and metadata in the form the graph web service
 * writes them. A local HttpServer serves both from one handler, which picks the body by whether
 * the path ends in fetchsegments.do. The segment body is written by the graph output format from
 * the segments JacksonSegmentFormatTest builds, and the metadata map is serialised with Jackson's
 * ObjectMapper. The first authorised segment download is cut off halfway, so the proxy's first
 * getGraph must yield an empty list and the second must yield both segments.
 */
package at.velrelia.fcd.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.velrelia.fcd.model.GraphMetadata;
import at.velrelia.lis.graph.inputformat.impl.JacksonSegmentFormatTest;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.impl.GraphMetadataImpl;
import at.velrelia.lis.graph.model.impl.GraphModelFactoryImpl;
import at.velrelia.lis.graph.outputformat.impl.jackson.JacksonSegmentOutputFormatFactoryImpl;

import com.sun.net.httpserver.HttpServer;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON backends read segments and metadata as the graph web service writes them. */
@RunWith(RobolectricTestRunner.class)
public class JacksonBackendServiceTest {

	@Test
	public void readTheGraphServicesSegmentsAndMetadata() throws Exception {
		List<IWaySegment> segments = JacksonSegmentFormatTest.segments(new GraphModelFactoryImpl());
		byte[] json = JacksonSegmentFormatTest.write(new JacksonSegmentOutputFormatFactoryImpl(), segments).getBytes("UTF-8");
		Polygon bounds = (Polygon) new WKTReader().read("POLYGON ((13 47.7, 13.1 47.7, 13.1 47.9, 13 47.9, 13 47.7))");
		// The metadata says two segments were created, for the area "salzburg" with timestamp 1000
		// ms; both backends must read back these same values.
		GraphMetadataImpl graph = new GraphMetadataImpl("salzburg", new Date(1000), bounds, null);
		graph.setSegmentsCreated(2);
		// as the service's MappingJacksonJsonView renders it
		byte[] meta = new ObjectMapper().writeValueAsBytes(Collections.singletonMap("metadata", graph));

		// Port 0 lets the system pick a free port, and the base URL is built from the port
		// actually bound.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		AtomicInteger segmentRequests = new AtomicInteger();
		server.createContext("/graph/salzburg/", ex -> {
			boolean segmentsRequest = ex.getRequestURI().getPath().endsWith("fetchsegments.do");
			byte[] body = segmentsRequest ? json : meta;
			// A request counts as authorised only if its Authorization header equals this exact
			// Basic value, which the clients produce from the user and password passed below.
			boolean auth = "Basic dXNlcjpzZWNyZXQ=".equals(ex.getRequestHeaders().getFirst("Authorization"));
			// Only the first authorised segments request is cut off, because the counter reaches 1
			// only once; metadata requests and unauthorised calls never touch the counter.
			boolean cut = auth && segmentsRequest && segmentRequests.incrementAndGet() == 1;
			// In HttpServer a length of 0 announces a chunked body and -1 announces none. A cut
			// reply therefore streams without a declared length, and an unauthorised 401 carries
			// no body.
			ex.sendResponseHeaders(auth ? 200 : 401, cut ? 0 : auth ? body.length : -1);
			// The handler sends half the bytes and then throws, so the client sees the stream end
			// early instead of reading a complete JSON document.
			if (cut) { // the first segment download breaks off halfway
				ex.getResponseBody().write(body, 0, body.length / 2);
				ex.getResponseBody().flush();
				throw new IOException("connection lost");
			}
			ex.getResponseBody().write(auth ? body : new byte[0]);
			ex.close();
		});
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort() + "/graph/salzburg/";
		try {
			JacksonBackendService service = new JacksonBackendService(base + "segments/fetchsegments.do", base, "user", "secret", null);
			IExtendedTrafficAPIGraphService proxy = (IExtendedTrafficAPIGraphService) service.getGraphProxy();
			// The broken first download yields an empty list rather than an exception; the second
			// call gets the whole body.
			assertTrue(proxy.getGraph(false).isEmpty());
			List<IWaySegment> read = proxy.getGraph(false);
			assertEquals(2, read.size());
			assertEquals("Linzer Gasse", read.get(0).getName());
			assertEquals(segments.get(1).getGeometry(), read.get(1).getGeometry());

			// Both backend classes are built without a segments URL and must read the same
			// metadata document.
			for (BackendService backend : new BackendService[] { new JacksonBackendService(null, base, "user", "secret", null),
					new JacksonBackendService1(null, base, "user", "secret", null) }) {
				GraphMetadata metadata = ((IExtendedTrafficAPIGraphService) backend.getGraphProxy()).getMetadata();
				assertEquals(2, metadata.getNumSegments());
				assertEquals("salzburg", metadata.getName());
				assertEquals(1000, metadata.getTimestamp());
				assertEquals(bounds, metadata.getAreaPolygon());
			}
		} finally {
			server.stop(0);
		}
	}
}
