/*
 * Reads the same segment array as the generic reader and adds five tag maps per segment: segment,
 * way, generated way, start node and end node tags. It overrides parse, so the inherited
 * deserialize uses this loop. A mapping factory is used because reading a whole JSON object as a
 * Map needs the object codec it attaches to the parser. Tag fields are caught before the usual
 * move to the value; every other field takes the base class path.
 */
package at.velrelia.lis.graph.inputformat.impl;

import at.velrelia.lis.graph.model.ITaggedWaySegment;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.MappingJsonFactory;

public class JacksonTaggedSegmentInputFormat extends
		GenericJacksonSegmentInputFormat<ITaggedWaySegment> {

	@Override
	protected List<ITaggedWaySegment> parse(InputStream payload)
			throws IOException, ParseException {
		JsonFactory f = new MappingJsonFactory();
		JsonParser jp = f.createJsonParser(payload);

		WKTReader reader = new WKTReader();

		List<ITaggedWaySegment> segments = new ArrayList<ITaggedWaySegment>();

		jp.nextToken(); // skip the opening token of the segment array
		while (!jp.isClosed()) {
			JsonToken token = jp.nextToken();

			if (token != null && token != JsonToken.END_ARRAY) {
				ITaggedWaySegment segment = modelFactory.newWaySegment();
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {

						String name = jp.getCurrentName();
						// Tag handlers start on the field name itself, because parseTagMapNew
						// reads the name and advances on its own. They return with the map's
						// END_OBJECT current, so the loop's next step reaches the following field.
						if (name.equals("segmentTags")) {
							parseTagMapNew(jp, segment);
						} else if (name.equals("wayTags")) {
							parseTagMapNew(jp, segment);
						} else if (name.equals("generatedWayTags")) {
							parseTagMapNew(jp, segment);
						} else if (name.equals("startNodeTags")) {
							parseTagMapNew(jp, segment);
						} else if (name.equals("endNodeTags")) {
							parseTagMapNew(jp, segment);
						} else {
							printFieldNameAndMove2Value(jp);
							if (name.equals("startNodeConnections")) {
								segment.setStartNodeCons(parseConnectionsNew(jp,
										segment.getStartNodeId()));
							} else if (name.equals("endNodeConnections")) {
								segment.setEndNodeCons(parseConnectionsNew(jp,
										segment.getEndNodeId()));
							} else if (name.equals("geometry")) {
								segment.setGeometry((LineString) reader.read(jp
										.getText()));
							} else if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
								// skip structured values such as properties
								eatObject(jp);
							} else if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
								eatArray(jp);
							} else {
								assignValueToSegment(segment, jp, name);
							}
						}
					}
				}
				setConnectionNodeIds(segment.getStartNodeCons(), segment.getStartNodeId());
				setConnectionNodeIds(segment.getEndNodeCons(), segment.getEndNodeId());
				segments.add(segment);
			}
		}
		log.info("got and parsed: " + segments.size() + " segments");
		return segments;
	}

	/**
	 * Reads the whole value as an untyped map, so the String types are not checked against the
	 * JSON values. A JSON null becomes an empty map rather than null. A name outside the five
	 * handled ones reads the map and drops it.
	 */
	protected void parseTagMapNew(JsonParser jp, ITaggedWaySegment segment)
			throws JsonProcessingException, IOException {
		String name = jp.getCurrentName();
		jp.nextToken();
		Map<String, String> tagMap = jp.readValueAs(Map.class);

		if (tagMap == null) {
			tagMap = new HashMap<String, String>();
		}
		if ("segmentTags".equals(name)) {
			segment.setSegmentTags(tagMap);
		} else if ("wayTags".equals(name)) {
			segment.setWayTags(tagMap);
		} else if ("generatedWayTags".equals(name)) {
			segment.setGeneratedWayTags(tagMap);
		} else if ("startNodeTags".equals(name)) {
			segment.setStartNodeTags(tagMap);
		} else if ("endNodeTags".equals(name)) {
			segment.setEndNodeTags(tagMap);
		}
	}

	/**
	 * Same as parseTagMapNew, except that a null value stays null and one extra token is consumed
	 * at the end. This leaves the parser on the token after the map, so a caller's loop must not
	 * advance again before reading it.
	 */
	protected void parseTagMap(JsonParser jp, ITaggedWaySegment segment)
			throws JsonProcessingException, IOException {
		String name = jp.getCurrentName();
		jp.nextToken();
		Map<String, String> tagMap = jp.readValueAs(Map.class);

		if ("segmentTags".equals(name)) {
			segment.setSegmentTags(tagMap);
		} else if ("wayTags".equals(name)) {
			segment.setWayTags(tagMap);
		} else if ("generatedWayTags".equals(name)) {
			segment.setGeneratedWayTags(tagMap);
		} else if ("startNodeTags".equals(name)) {
			segment.setStartNodeTags(tagMap);
		} else if ("endNodeTags".equals(name)) {
			segment.setEndNodeTags(tagMap);
		}
		jp.nextToken();
	}

}
