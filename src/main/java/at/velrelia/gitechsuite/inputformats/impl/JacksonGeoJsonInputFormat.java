/*
 * Turns GeoJSON into a container of IGeometry objects. All three parseInput variants end in the
 * stream one, which reads the whole tree with the shared ObjectMapper and hands it to parse. parse
 * walks the features and builds each JTS geometry through geometry, polygon, coordinates and
 * coordinate, going from nested arrays down to single positions. It copies non-null properties as
 * text. A JSON read failure or an unsupported geometry type ends in an AdapterException.
 */
package at.velrelia.gitechsuite.inputformats.impl;

import at.velrelia.gitechsuite.adapters.AdapterException;
import at.velrelia.gitechsuite.impl.AbstractGITechSuiteFormat;
import at.velrelia.gitechsuite.inputformats.IGeoDataInputFormat;
import at.velrelia.gitechsuite.model.IGeoDataContainer;
import at.velrelia.gitechsuite.model.IGeoModelFactory;
import at.velrelia.gitechsuite.model.IGeometry;
import at.velrelia.gitechsuite.model.impl.SimpleGeoDataModelFactoryImpl;
import at.velrelia.gitechsuite.outputformats.SerializedGeodataFormats;
import at.velrelia.gitechsuite.utils.EPSGCodes;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Reads GeoJSON in EPSG:4326 (a FeatureCollection, e.g. a WFS answer with outputFormat=json, or a
 * single Feature) with Jackson into a container of geometries: the feature id becomes the uri,
 * the properties become string properties. Point, LineString, Polygon and MultiPolygon are read.
 */
public class JacksonGeoJsonInputFormat extends AbstractGITechSuiteFormat implements IGeoDataInputFormat {

	/**
	 * One mapper and two factories per instance, reused for every parse. The GeometryFactory gives
	 * each geometry it creates the SRID EPSGCodes.WGS84 and the default floating precision.
	 */
	private final ObjectMapper mapper = new ObjectMapper();
	private final GeometryFactory geometryFactory = new GeometryFactory(new PrecisionModel(), EPSGCodes.WGS84);
	private final IGeoModelFactory modelFactory = new SimpleGeoDataModelFactoryImpl();

	@Override
	public SerializedGeodataFormats describeFormat() {
		return SerializedGeodataFormats.JSON;
	}

	@Override
	public IGeoDataContainer parseInput(String input) {
		// Explicit UTF-8, so non-ASCII text in properties is not changed by the platform's default
		// charset.
		return parseInput(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
	}

	@Override
	public IGeoDataContainer parseInput(InputStream inputStream) {
		try {
			return parse(mapper.readTree(inputStream));
		}
		catch (IOException e) {
			// Both malformed JSON and a failing stream end here.
			throw new AdapterException("no GeoJSON: " + e.getMessage());
		}
	}

	@Override
	public IGeoDataContainer parseInput(IGeoDataContainer simpleContainer) {
		return parseInput(simpleContainer.getSerializedDataAsString());
	}

	private IGeoDataContainer parse(JsonNode root) {
		List<IGeometry> geometries = new ArrayList<IGeometry>();
		// A root with "features" is read as a FeatureCollection, and any other root as a single
		// Feature. An empty features array gives an empty container.
		Iterator<JsonNode> features = root.has("features") ? root.get("features").getElements() : Collections.singleton(root).iterator();
		while (features.hasNext()) {
			JsonNode feature = features.next();
			// The text of the feature id is passed to newGeometry, e.g. a numeric id 7 gives "7".
			// A feature without an id passes null.
			IGeometry geometry = modelFactory.newGeometry(feature.has("id") ? feature.get("id").asText() : null);
			geometry.setGeometry(geometry(feature.get("geometry")));
			if (feature.has("properties")) {
				Iterator<Map.Entry<String, JsonNode>> properties = feature.get("properties").getFields();
				while (properties.hasNext()) {
					Map.Entry<String, JsonNode> property = properties.next();
					// JSON nulls are skipped, so getProperty later returns null for them instead
					// of the text "null" that asText would give.
					if (!property.getValue().isNull()) {
						geometry.setProperty(property.getKey(), property.getValue().asText());
					}
				}
			}
			geometries.add(geometry);
		}
		return modelFactory.newContainer(geometries);
	}

	private Geometry geometry(JsonNode geometry) {
		// A type that is not a JSON string gives null here, matches no branch and ends in the
		// AdapterException below.
		String type = geometry.get("type").getTextValue();
		JsonNode c = geometry.get("coordinates");
		if ("Point".equals(type)) {
			return geometryFactory.createPoint(coordinate(c));
		}
		if ("LineString".equals(type)) {
			return geometryFactory.createLineString(coordinates(c));
		}
		if ("Polygon".equals(type)) {
			return polygon(c);
		}
		if ("MultiPolygon".equals(type)) {
			// Each member of the MultiPolygon array is the ring list of one polygon and is read by
			// polygon().
			Polygon[] polygons = new Polygon[c.size()];
			for (int i = 0; i < polygons.length; i++) {
				polygons[i] = polygon(c.get(i));
			}
			return geometryFactory.createMultiPolygon(polygons);
		}
		throw new AdapterException("GeoJSON geometry type " + type + " not read");
	}

	private Polygon polygon(JsonNode rings) {
		// The first ring is the shell and every later ring is a hole, so there are rings.size() -
		// 1 holes. For example, three rings give the shell from index 0 and holes from indexes 1
		// and 2.
		LinearRing[] holes = new LinearRing[rings.size() - 1];
		for (int i = 0; i < holes.length; i++) {
			holes[i] = geometryFactory.createLinearRing(coordinates(rings.get(i + 1)));
		}
		// JTS rejects a ring whose first and last positions differ; GeoJSON requires them to be
		// equal.
		return geometryFactory.createPolygon(geometryFactory.createLinearRing(coordinates(rings.get(0))), holes);
	}

	private static Coordinate[] coordinates(JsonNode positions) {
		Coordinate[] coordinates = new Coordinate[positions.size()];
		for (int i = 0; i < coordinates.length; i++) {
			coordinates[i] = coordinate(positions.get(i));
		}
		return coordinates;
	}

	private static Coordinate coordinate(JsonNode position) {
		// Only the first two values are read, x as longitude and y as latitude in GeoJSON order. A
		// third value such as an altitude is dropped.
		return new Coordinate(position.get(0).asDouble(), position.get(1).asDouble());
	}

}
