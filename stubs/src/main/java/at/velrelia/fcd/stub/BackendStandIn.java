/*
 * Stand-in for the FCD app's servers, which can't be had here: the traffic backend (graph metadata,
 * segments database, map file, delay messages), the LOS service and the FCD collector (hosts in
 * fcd_android_client/Settings, all on port 443). One HTTPS server serves what a data folder named
 * as the graph holds (stubs/backend/salzburg: users, segments.sqlite, *.map, messages.json,
 * los.json); its certificate comes from the JVM's key store setting (javax.net.ssl.keyStore).
 */
package at.velrelia.fcd.stub;

import at.velrelia.fcd.proto.FcdMessage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class BackendStandIn {

	/** Time fields of the data files hold milliseconds relative to the request; they are served as now + value. */
	private static final List<String> TIMES = Arrays.asList("updated", "validFrom", "validTo");
	private static final ObjectMapper JSON = new ObjectMapper();

	private final File data;
	private final List<String> users;
	private final Map<Long, Geometry> segments = new HashMap<Long, Geometry>();
	private final byte[] metadata;
	/** Every upload received, decoded, in arrival order. */
	public final List<FcdMessage.FcdList> uploads = new CopyOnWriteArrayList<FcdMessage.FcdList>();
	private HttpsServer server;

	public BackendStandIn(File data) throws Exception {
		this.data = data;
		users = Files.readAllLines(new File(data, "users").toPath());
		File db = new File(data, "segments.sqlite");
		Envelope bounds = new Envelope();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
				ResultSet rs = c.createStatement().executeQuery("SELECT id, geometry FROM segments")) {
			while (rs.next()) {
				Geometry geometry = new WKTReader().read(rs.getString(2));
				segments.put(rs.getLong(1), geometry);
				bounds.expandToInclude(geometry.getEnvelopeInternal());
			}
		}
		// the area the app collects in: the segments' bounds and about 2 km around them
		bounds.expandBy(0.02);
		Map<String, Object> meta = new LinkedHashMap<String, Object>();
		meta.put("segmentsCreated", segments.size());
		meta.put("graphName", db.getParentFile().getAbsoluteFile().getName());
		meta.put("creationDate", db.lastModified());
		meta.put("coveredBounds", new GeometryFactory().toGeometry(bounds).toText());
		metadata = JSON.writeValueAsBytes(java.util.Collections.singletonMap("metadata", meta));
	}

	public BackendStandIn start(int port) throws Exception {
		server = HttpsServer.create(new InetSocketAddress(port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.setExecutor(Executors.newCachedThreadPool());
		route("/v1_0/graph/current/metadata/", true, ex -> send(ex, 200, metadata, "application/json"));
		route("/v1_0/graph/current/segments/fetchsegments.do", true,
				ex -> sendFile(ex, new File(data, "segments.sqlite"), "application/x-sqlite3-fcd-segments"));
		route("/downloads/smartphone-fcd/", false,
				ex -> sendFile(ex, new File(data, new File(ex.getRequestURI().getPath()).getName()), "application/octet-stream"));
		route("/v1_0/delaymsg/current", true, this::messages);
		route("/v1_0/los/current", true, this::los);
		route("/fcd-collector-smartphone-server/api/fcd/smartphone/locations", true, this::upload);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void route(String path, boolean auth, HttpHandler handler) {
		server.createContext(path, ex -> {
			try {
				String header = ex.getRequestHeaders().getFirst("Authorization");
				if (auth && (header == null || !header.startsWith("Basic ") || !users.contains(
						new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8)))) {
					ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"fcd\"");
					send(ex, 401, new byte[0], "text/plain");
				} else {
					handler.handle(ex);
				}
			} catch (Exception e) {
				send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
			} finally {
				ex.close();
			}
		});
	}

	/** Delay messages, those updated after querytimestamp when it is given. */
	private void messages(HttpExchange ex) throws IOException {
		long now = System.currentTimeMillis(), since = queryLong(ex, "querytimestamp");
		JsonNode doc = stamped("messages.json", now);
		for (Iterator<JsonNode> it = doc.get("features").iterator(); it.hasNext();) {
			if (it.next().get("properties").get("updated").asLong() <= since) {
				it.remove();
			}
		}
		send(ex, 200, JSON.writeValueAsBytes(doc), "application/json");
	}

	/** LOS values of the segments in bbox=minLon,minLat,maxLon,maxLat valid from after querytimestamp. */
	private void los(HttpExchange ex) throws IOException {
		long now = System.currentTimeMillis(), since = queryLong(ex, "querytimestamp");
		double[] b = Arrays.stream(query(ex).get("bbox").split(",")).mapToDouble(Double::parseDouble).toArray();
		Envelope bbox = new Envelope(b[0], b[2], b[1], b[3]);
		ObjectNode doc = JSON.createObjectNode();
		doc.put("timestamp", now);
		doc.put("complete", true);
		ArrayNode values = doc.putArray("values");
		for (JsonNode value : stamped("los.json", now).get("values")) {
			Geometry segment = segments.get(value.get("linkId").asLong());
			if (segment != null && segment.getEnvelopeInternal().intersects(bbox) && value.get("validFrom").asLong() > since) {
				values.add(value);
			}
		}
		send(ex, 200, JSON.writeValueAsBytes(doc), "application/json");
	}

	/** "pb", the length as a 4-byte big-endian int, then an FcdList. */
	private void upload(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex);
		if (body.length < 6 || body[0] != 'p' || body[1] != 'b' || ByteBuffer.wrap(body, 2, 4).getInt() != body.length - 6) {
			send(ex, 400, "bad frame".getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		FcdMessage.FcdList list = FcdMessage.FcdList.parseFrom(Arrays.copyOfRange(body, 6, body.length));
		uploads.add(list);
		System.out.println("backend stand-in: upload of " + list.getFcdElementCount() + " GPS fix(es) from user " + list.getUserid());
		send(ex, 200, new byte[0], "text/plain");
	}

	private static byte[] readAll(HttpExchange ex) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = ex.getRequestBody().read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private JsonNode stamped(String file, long now) throws IOException {
		JsonNode doc = JSON.readTree(new File(data, file));
		shift(doc, now);
		return doc;
	}

	private static void shift(JsonNode node, long now) {
		if (node.isObject()) {
			for (String name : TIMES) {
				if (node.has(name)) {
					((ObjectNode) node).put(name, now + node.get(name).asLong());
				}
			}
		}
		for (JsonNode child : node) {
			shift(child, now);
		}
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> params = new HashMap<String, String>();
		String query = ex.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
		}
		return params;
	}

	private static long queryLong(HttpExchange ex, String name) {
		String value = query(ex).get(name);
		return value == null ? 0 : Long.parseLong(value);
	}

	/** A file with Last-Modified and Content-Length; 304 when it is not newer than If-Modified-Since. */
	private static void sendFile(HttpExchange ex, File file, String type) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, new byte[0], "text/plain");
			return;
		}
		long modified = file.lastModified() / 1000 * 1000;
		ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(modified).atZone(ZoneOffset.UTC)));
		String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
		if (since != null && ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() >= modified) {
			ex.sendResponseHeaders(304, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, file.length());
		Files.copy(file.toPath(), ex.getResponseBody());
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** Runs the stand-in on port 443 with the data folder given (default stubs/backend/salzburg). */
	public static void main(String[] args) throws Exception {
		new BackendStandIn(new File(args.length > 0 ? args[0] : "stubs/backend/salzburg")).start(443);
	}
}
