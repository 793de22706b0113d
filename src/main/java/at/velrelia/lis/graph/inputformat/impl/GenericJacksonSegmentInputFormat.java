/*
 * Streams a JSON array of way-segment objects with the Jackson token parser and turns each object
 * into a segment made by the model factory. deserialize hands off to parse, which walks the tokens
 * itself. Scalar fields go to assignValueToSegment and node connection arrays to
 * parseConnectionsNew. The geometry string goes through a WKT reader, and any other nested object
 * or array is skipped by the recursive eat methods. Subclasses reuse these helpers and may
 * override parse.
 */
package at.velrelia.lis.graph.inputformat.impl;

import at.velrelia.lis.graph.inputformat.ISegmentInputFormat;
import at.velrelia.lis.graph.inputformat.exception.WaySegmentDeserializationException;
import at.velrelia.lis.graph.model.IGraphModelFactory;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentConnection;
import at.velrelia.lis.graph.model.impl.WaySegmentConnection;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * generic jackson specialization to deserialize arrays of segments, with some
 * helper methods to skip unknown attributes in the json / geojson
 * 
 * @param <T>
 */
public abstract class GenericJacksonSegmentInputFormat<T extends IWaySegment>
										   implements ISegmentInputFormat<T> {

	protected static Logger log = Logger.getLogger(GenericJacksonSegmentInputFormat.class.getName());
	
	/**
	 * Must be set before parsing; each segment object gets a fresh instance from it, and a null
	 * factory fails on the first segment.
	 */
	protected IGraphModelFactory<T> modelFactory;

	
	/**
	 * Holds no resources of its own, so there is nothing to release.
	 */
	@Override
	public void close() throws IOException {
	}

	
	@Override
	public List<T> deserialize(InputStream inputStream) throws WaySegmentDeserializationException {
        try {
            return parse(inputStream);
        } catch (Exception e) {
            // Any exception is wrapped, including runtime ones such as a failed LineString cast;
            // the message is the cause's and may be null.
            throw new WaySegmentDeserializationException(e.getMessage(), e);
        }
        
	}

	protected List<T> parse(InputStream payload) throws IOException,
			ParseException {
		JsonFactory f = new JsonFactory();
		JsonParser jp = f.createJsonParser(payload);

		WKTReader reader = new WKTReader();

		List<T> segments = new ArrayList<T>();

		jp.nextToken(); // skip the opening token of the segment array
		// At end of input nextToken returns null and the parser closes itself, which ends the
		// loop; the outer END_ARRAY is simply passed over.
		while (!jp.isClosed()) {
			JsonToken token = jp.nextToken();

			// Otherwise the token is a segment's START_OBJECT; for example [{"id":7}] yields one
			// segment with id 7.
			if (token != null && token != JsonToken.END_ARRAY) {
				T segment = modelFactory.newWaySegment(); 
				// The handlers below consume nested closing tokens, so this stops only at the
				// segment's own END_OBJECT.
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {

						String name = jp.getCurrentName();
						printFieldNameAndMove2Value(jp);
						if (name.equals("startNodeConnections")) {
							// The node id read so far; set again below once the whole object is read.
							segment.setStartNodeCons(parseConnectionsNew(jp,
	                                segment.getStartNodeId()));
						} else if (name.equals("endNodeConnections")) {
							segment.setEndNodeCons(parseConnectionsNew(jp, segment.getEndNodeId()));
						} else if (name.equals("geometry")) {
							// The WKT must describe a line string; any other geometry type fails
							// the cast.
							segment.setGeometry((LineString) reader.read(jp.getText()));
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
				// startNodeId and endNodeId may come after the connections in the object
				setConnectionNodeIds(segment.getStartNodeCons(), segment.getStartNodeId());
				setConnectionNodeIds(segment.getEndNodeCons(), segment.getEndNodeId());
				segments.add(segment);
			}
		}
		log.info("got and parsed: " + segments.size() + " segments");
		return segments;
	}

	/**
	 * Skips to the matching END_ARRAY, recursing into nested containers so their closing tokens
	 * are not taken for this one's; recursion depth follows nesting depth.
	 */
	protected void eatArray(JsonParser jp) throws JsonParseException,
			IOException {

		JsonToken jt;
		while ((jt = jp.nextToken()) != JsonToken.END_ARRAY) {

			if (jt == JsonToken.FIELD_NAME) {
				eatField(jp);
			} else if (jt == JsonToken.START_OBJECT) {
				eatObject(jp);
			} else if (jt == JsonToken.START_ARRAY) {
				eatArray(jp);
			}
		}
	}

	/**
	 * Works like eatArray and returns with this object's END_OBJECT as the current token.
	 */
	protected void eatObject(JsonParser jp) throws JsonParseException,
			IOException {
		JsonToken jt;
		while ((jt = jp.nextToken()) != JsonToken.END_OBJECT) {
			if (jt == JsonToken.FIELD_NAME) {
				eatField(jp);
			} else if (jt == JsonToken.START_OBJECT) {
				eatObject(jp);
			} else if (jt == JsonToken.START_ARRAY) {
				eatArray(jp);
			}
		}
	}

	/**
	 * Expects a field name as the current token; moves to its value and skips it if it is a
	 * container.
	 */
	protected void eatField(JsonParser jp) throws JsonParseException,
			IOException {
		JsonToken jt;
		jt = jp.nextToken();

		if (jt == JsonToken.START_OBJECT) {
			eatObject(jp);
		} else if (jt == JsonToken.START_ARRAY) {
			eatArray(jp);
		}

	}

	/**
	 * maxSpeed, speed and time must fit into a short and length into an int, or the parser throws.
	 */
	protected void assignValueToSegment(T segment,
			JsonParser jp, String name) throws JsonParseException, IOException {
		// Names match exactly; unknown ones, and timestamp, type and properties, leave the segment
		// unchanged. A value that is not a JSON number throws for the numeric fields.
		if (name.equals("id")) {
			segment.setId(jp.getLongValue());
		} else if (name.equals("length")) {
			segment.setLength(jp.getIntValue());
		} else if (name.equals("maxSpeed")) {
			segment.setMaxSpeed(jp.getShortValue());
		} else if (name.equals("speed")) {
			segment.setSpeed(jp.getShortValue());
		} else if (name.equals("time")) {
			segment.setTime(jp.getShortValue());
		} else if (name.equals("wayId")) {
			segment.setWayId(jp.getLongValue());
		} else if (name.equals("startNodeId")) {
			segment.setStartNodeId(jp.getLongValue());
		} else if (name.equals("startNodeIndex")) {
			segment.setStartNodeIndex(jp.getIntValue());
		} else if (name.equals("endNodeId")) {
			segment.setEndNodeId(jp.getLongValue());
		} else if (name.equals("endNodeIndex")) {
			segment.setEndNodeIndex(jp.getIntValue());
		} else if (name.equals("streetType")) {
			segment.setStreetType(jp.getText());
		} else if (name.equals("walk")) {
			segment.setWalk(jp.getBooleanValue());
		} else if (name.equals("bike")) {
			segment.setBike(jp.getBooleanValue());
		} else if (name.equals("car")) {
			segment.setCar(jp.getBooleanValue());
		} else if (name.equals("oneway")) {
			segment.setOneway(jp.getBooleanValue());
		} else if (name.equals("oneway_reverse")) {
			segment.setOneway_reverse(jp.getBooleanValue());
		} else if (name.equals("name")) {
			segment.setName(jp.getText());
		} else if (name.equals("uri")) {
			segment.setUri(jp.getText());
		} else if (name.equals("timestamp")) {
			// eat that
		} else if (name.equals("type")) {
			// eat
		} else if (name.equals("properties")) {
			// eat
		}

	}

	/**
	 * The current token must be null, which gives null, or the START_ARRAY of connection objects,
	 * which gives a possibly empty list. It returns with the array's END_ARRAY as the current
	 * token.
	 */
	protected List<IWaySegmentConnection> parseConnectionsNew(JsonParser jp, long nodeId)
			throws JsonParseException, IOException {

		List<IWaySegmentConnection> result = null;

		// check if it IS a null node
		if (jp.getCurrentToken() == JsonToken.VALUE_NULL) {
			result = null;
		} else {
			result = new ArrayList<IWaySegmentConnection>();

			// This step lands on a connection's START_OBJECT; the next one moves to its first
			// field name.
			while (jp.nextToken() != JsonToken.END_ARRAY) {
				jp.nextToken();
				result.add(parseConnection(jp, nodeId));
			}
		}
		return result;
	}

	/**
	 * Null lists, which come from a JSON null, are left alone.
	 */
	protected void setConnectionNodeIds(List<IWaySegmentConnection> connections, long nodeId) {
		if (connections != null) {
			for (IWaySegmentConnection con : connections) {
				con.setNodeId(nodeId);
			}
		}
	}

	/**
	 * Like parseConnectionsNew without the null case, so the result is never null.
	 */
	protected List<IWaySegmentConnection> parseConnections(JsonParser jp, long nodeId)
			throws JsonParseException, IOException {

		List<IWaySegmentConnection> result = new ArrayList<IWaySegmentConnection>();

		while (jp.nextToken() != JsonToken.END_ARRAY) {
			jp.nextToken();
			result.add(parseConnection(jp, nodeId));
		}
		return result;
	}

	/**
	 * Reads fields by position, not by name. Starting on the first field name, it expects exactly
	 * four fields ordered segment id, walk, bike, car, and ends on the object's END_OBJECT. For
	 * example {"segmentId":5,"walk":true,"bike":false,"car":true} gives segment 5, valid for walk
	 * and car.
	 */
	protected IWaySegmentConnection parseConnection(JsonParser jp, long nodeId)
			throws JsonParseException, IOException {
		IWaySegmentConnection con = new WaySegmentConnection();
		printFieldNameAndMove2Value(jp);
		con.setSegmentId(jp.getLongValue());
		jp.nextToken();

		printFieldNameAndMove2Value(jp);
		con.setValidForWalk(jp.getBooleanValue());
		jp.nextToken();

		printFieldNameAndMove2Value(jp);
		con.setValidForBike(jp.getBooleanValue());
		jp.nextToken();

		printFieldNameAndMove2Value(jp);
		con.setValidForCar(jp.getBooleanValue());
		jp.nextToken();

		// Provisional; parse overwrites it once the segment's node ids are known.
		con.setNodeId(nodeId);

		return con;
	}

	/**
	 * Advances exactly one token, from a field name to its value; the logging does not move the
	 * parser.
	 */
	protected void printFieldNameAndMove2Value(JsonParser jp)
			throws JsonParseException, IOException {
		log.debug("fieldname: " + jp.getCurrentName());
		jp.nextToken();
		log.debug(" value " + jp.getText());
	}

	public IGraphModelFactory<T> getModelFactory() {
		return modelFactory;
	}

	public void setModelFactory(IGraphModelFactory<T> modelFactory) {
		this.modelFactory = modelFactory;
	}
}
