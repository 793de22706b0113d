/*
 * Stand-in for the WFS server (a GetFeature request with outputFormat=json) that the graph
 * service's land-cover processor, CorineLandcoverSegmentProcessor, loads its data from. It serves
 * the features of a GeoJSON file and keeps those that pass the cql_filter as far as simple
 * attribute comparisons go: "attribute op value" clauses joined by AND, op one of = <> != < <= > >=,
 * values compared as numbers when both are numbers, else as text. Other filters answer 400.
 * Start: java -cp target/classes:<jackson jars> stubs.wfs.WfsStandIn <port> <file.geojson>
 */
package stubs.wfs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class WfsStandIn {

	private static final Pattern COMPARISON = Pattern.compile("\\s*(\\w+)\\s*(<>|!=|<=|>=|=|<|>)\\s*('?)(.*?)\\3\\s*");

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
	}

	/**
	 * Serves the file on 127.0.0.1 at the port (0: a free one) under any path.
	 */
	public static HttpServer start(int port, final File data) throws IOException {
		final ObjectMapper mapper = new ObjectMapper();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			byte[] body;
			int status = 200;
			try {
				JsonNode collection = mapper.readTree(data);
				String filter = parameter(exchange.getRequestURI().getRawQuery(), "cql_filter");
				for (Iterator<JsonNode> features = collection.get("features").getElements(); features.hasNext();) {
					if (filter != null && !matches(features.next().get("properties"), filter)) {
						features.remove();
					}
				}
				body = mapper.writeValueAsBytes(collection);
			}
			catch (IllegalArgumentException e) {
				status = 400;
				body = e.getMessage().getBytes("UTF-8");
			}
			exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	private static String parameter(String query, String name) throws IOException {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.toLowerCase().startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	private static boolean matches(JsonNode properties, String filter) {
		for (String clause : filter.split("(?i)\\s+AND\\s+")) {
			Matcher m = COMPARISON.matcher(clause);
			if (!m.matches()) {
				throw new IllegalArgumentException("cql_filter not understood: " + clause);
			}
			JsonNode value = properties == null ? null : properties.get(m.group(1));
			if (value == null || value.isNull()) {
				return false;
			}
			int c;
			try {
				c = Double.compare(Double.parseDouble(value.asText()), Double.parseDouble(m.group(4)));
			}
			catch (NumberFormatException e) {
				c = value.asText().compareTo(m.group(4));
			}
			String op = m.group(2);
			if (!(op.equals("=") ? c == 0 : op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0
					: op.equals(">=") ? c >= 0 : c != 0)) {
				return false;
			}
		}
		return true;
	}

}
