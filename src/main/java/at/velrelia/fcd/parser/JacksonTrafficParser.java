/*
 * Streams a GeoJSON-like traffic feed with Jackson's token parser and turns each feature object
 * into a TrafficInfo added to the caller's list. Parsing state lives in instance fields: flags for
 * being inside the features array, a properties object or a coordinates array, plus the last field
 * name and the TrafficInfo being built. Scalar values go to the setValue overloads by field name.
 * Coordinate pairs become a LineString and a start Point, and arrays inside properties are read by
 * parseSegments.
 */
package at.velrelia.fcd.parser;

import at.mirofen.traffic_server.api.los.model.ILosValueDTO;
import at.velrelia.fcd.model.TrafficInfo;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class JacksonTrafficParser {

	private static final String TAG = JacksonTrafficParser.class.getSimpleName();
	
	public static final String ID = "id";
	public static final String DELAY = "delay";
	public static final String UPDATED = "updated";
	public static final String MESSAGE = "message";
	public static final String LENGTH = "length";
	public static final String SEGMENTS = "segmentIds";
	public static final String GEOMETRY = "geometry";
	public static final String PROPERTIES = "properties";
	public static final String STREETNAME = "streetName";
	boolean isTrafficMessage = false;
	ILosValueDTO currentValue = null;
	/**
	 * The last field name seen stays set until the next FIELD_NAME token, so every value that
	 * follows is routed by it.
	 */
	String currentField = null;
	private boolean isInFeaturesArray = false;
	private boolean isInProperties;
	private long timeStamp;
	private boolean complete;
	LOSContainer container;
	private boolean isInCoordinatesArray = false;
	List<Coordinate> coordinateList;
	/**
	 * The feature being built; null between features.
	 */
	private TrafficInfo info = null;
	
	/**
	 * Returns true once the parser closes. Null tokens at the end of input are skipped, and any
	 * exception, including Jackson errors, is rethrown wrapped in LOSParseException.
	 */
	public boolean deserialize(InputStream stream, List<TrafficInfo> data) throws LOSParseException {
		JsonFactory f = new JsonFactory();
		
		try {
			JsonParser jp = f.createJsonParser(stream);
			while (!jp.isClosed()) {
				JsonToken token = jp.nextToken();
				if (token != null) {
					handleToken(jp, token, data);
				}
			}			

			return true;
		} catch (Exception e) {
			throw new LOSParseException(e);
		}		
	}

	private void handleToken(JsonParser jp, JsonToken token, Collection<TrafficInfo> resultCollection) throws JsonParseException, IOException {
		switch (token) {
		case START_OBJECT:
			// Inside the features array, an object starts a new TrafficInfo when none is open. A
			// nested object opens properties only when the preceding field was "properties";
			// others, such as a geometry object, change nothing.
			if (isInFeaturesArray) {
				if (info == null) {
					info = new TrafficInfo();					
				} else if (PROPERTIES.equals(currentField)) {
					isInProperties = true;
				}
			} 
			break;
		case END_OBJECT:
			if (info != null) {
				if (isInProperties) {
					isInProperties = false;
				} else {
					resultCollection.add(info);
					info = null;
				}
			}
			break;
		case START_ARRAY:
			// The first array seen counts as the features array, whatever its field name.
			if (!isInFeaturesArray) {
				isInFeaturesArray = true;
			} else if  (!isInProperties) {
				if (!isInCoordinatesArray) {
					isInCoordinatesArray = true;
					coordinateList = new ArrayList<Coordinate>();
				} else {
					// Each inner array is read as a [lon, lat] pair by pulling the two numbers
					// directly.
					jp.nextToken();
					// not name, but value!
					double lon = jp.getDoubleValue();
					jp.nextToken();
					// not name, but value!
					double lat = jp.getDoubleValue();
					Coordinate coor = new Coordinate(lon, lat);
					// Consumes the pair's closing bracket, so handleToken never sees it as an
					// END_ARRAY.
					token = jp.nextToken();
					coordinateList.add(coor);
				}
			} else {					
				// Any array inside properties is read as the segment list.
				parseSegments(jp);
			} 
			break;
		case END_ARRAY:
			if (isInCoordinatesArray) {
				isInCoordinatesArray = false;
				GeometryFactory fac = new GeometryFactory();
				LineString line = fac.createLineString(coordinateList.toArray(new Coordinate[0]));
				info.setLine(line);
				// The point is the first coordinate; an empty coordinate array makes get(0) throw,
				// which deserialize reports as LOSParseException.
				Point pt = fac.createPoint(coordinateList.get(0));
				info.setPoint(pt);
				coordinateList = null;
				// Reads and drops the token after the coordinates array, so it is never handled.
				token = jp.nextToken();
			} else if (isInFeaturesArray) {
				isInFeaturesArray = false;
			} 
			break;
		case FIELD_NAME:
			currentField = jp.getCurrentName();

			break;
		case VALUE_STRING:
			if (info != null) {
				setValue(info, currentField, jp.getText());
			}
					
			break;
		case VALUE_NUMBER_INT:
			if (info != null) {
				setValue(info, currentField, jp.getLongValue());
			}
			break;
		case VALUE_NUMBER_FLOAT:
			if (info != null) {
				setValue(info, currentField, jp.getFloatValue());
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Expects each element to be an object with exactly two fields and reads start, name, value,
	 * name, value and end in fixed steps. For [{"id":5,"dir":1}], only 5 is added. An empty array
	 * exits at once, and the array's closing bracket is consumed here rather than in handleToken.
	 */
	public void parseSegments(JsonParser jp) throws IOException, JsonParseException {
		JsonToken current = jp.nextToken();
		// loop until the end of the segments array
		while (current != JsonToken.END_ARRAY) {
			// first field: name, then value
			jp.nextToken();
			String fieldName = jp.getCurrentName();
			jp.nextToken(); // value

			if (ID.equals(fieldName)) {
				info.getSegmentIds().add(jp.getLongValue());
			}

			// second field: name, then value
			jp.nextToken();
			fieldName = jp.getCurrentName();
			jp.nextToken(); // value

			if (ID.equals(fieldName)) {
				info.getSegmentIds().add(jp.getLongValue());
			}

			jp.nextToken();

			current = jp.nextToken();
		}
	}

	private void setValue(TrafficInfo value, String currentField, long longValue) {
		if (DELAY.equals(currentField)) {
			// The delay arrives as a long and is narrowed to int.
			value.setDelay((int) longValue);
		} else if (ID.equals(currentField)) {
			value.setId(longValue);
		} else if (UPDATED.equals(currentField)) {
			value.setUpdated(longValue);
		} else if (LENGTH.equals(currentField)) {
			value.setLength(longValue);
		}
	}
	private void setValue(TrafficInfo value, String currentField, float floatValue) {
		// Among float values only length is kept; a fractional id or delay is ignored.
		if (LENGTH.equals(currentField)) {
			value.setLength(floatValue);
		} 
	}
	private void setValue(TrafficInfo value, String currentField, String strValue) {
		if (MESSAGE.equals(currentField)) {
			value.setMessage(strValue);
		} else if (STREETNAME.equals(currentField)) {
			value.setStreetName(strValue);
		}
	}
	
	
	
}
