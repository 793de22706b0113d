/*
 * Streams way segments as one JSON array, one object per segment, through a Jackson generator
 * built on the given stream. Each serialize call opens the array on first use, lets the subclass
 * fill the object through doWriteSegmentValues, and flushes every flushBatchCount segments; close
 * ends the array and flushes. Subclasses build on doWriteBaseSegmentValues, which writes the
 * shared segment fields and the start and end node connection arrays. Calls must come as serialize
 * zero or more times, then close once, because the started flag and the generator's open array are
 * shared between them.
 */
package at.velrelia.lis.graph.outputformat.impl.jackson;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentConnection;
import at.velrelia.lis.graph.outputformat.ISegmentOutputFormat;
import at.velrelia.lis.graph.outputformat.exception.WaySegmentSerializationException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.MappingJsonFactory;

public abstract class GenericJacksonSegmentOutputFormat<T extends IWaySegment> implements ISegmentOutputFormat<T> {

	protected static Logger log = Logger.getLogger(GenericJacksonSegmentOutputFormat.class);

	/**
	 * Count of segments written so far; serialize uses it to decide when to flush.
	 */
	protected int processed = 0;
	/**
	 * The default of 100 applies with the one-argument constructor and whenever a count of 0 or
	 * less is passed.
	 */
	protected int flushBatchCount = 100;

	/**
	 * Set once the JSON array is opened, so serialize and close open it exactly once between them.
	 */
	protected boolean started = false;
	protected JsonGenerator generator = null;

	/**
	 * Writes straight to the given stream with pretty printing and the default flush batch of 100.
	 */
	public GenericJacksonSegmentOutputFormat(OutputStream out) {
		MappingJsonFactory fact = new MappingJsonFactory();
		try {
			generator = fact.createJsonGenerator(out, JsonEncoding.UTF8);
			generator.useDefaultPrettyPrinter();
		}
		catch (IOException e) {
			log.error("error creating jackson json factory", e);
		}
	}
	
	/**
	 * Wraps the stream in a BufferedOutputStream and, unlike the other constructor, sets no pretty
	 * printer, so output is compact; a batch count of 0 or less keeps 100 and logs a warning.
	 */
	public GenericJacksonSegmentOutputFormat(OutputStream out, int flushBatchCount) {
		MappingJsonFactory fact = new MappingJsonFactory();
		try {
			generator = fact.createJsonGenerator(new BufferedOutputStream(out), JsonEncoding.UTF8);
			if (flushBatchCount > 0) {
				this.flushBatchCount = flushBatchCount;
			}
			else {
				log.warn("flushBatchCount ignored, can not be negative or 0");
			}
		}
		catch (IOException e) {
			log.error("error creating jackson json factory", e);
		}
	}

	@Override
	public void serialize(T segment) throws WaySegmentSerializationException {
		try {
			// The array opens lazily; a writer that never receives a segment opens it in close.
			if (!started) {
				generator.writeStartArray();
				started = true;
			}

			generator.writeStartObject();
			doWriteSegmentValues(segment);
			generator.writeEndObject();

			processed++;

			// With a batch of 100, flushes happen after the 100th, 200th and later segments;
			// between flushes, buffered data waits in the stream until close flushes it.
			if (processed % flushBatchCount == 0) {
				generator.flush();
			}
		}
		catch (IOException e) {
			// Jackson IO failures surface as the checked serialization exception, keeping the
			// message and cause.
			throw new WaySegmentSerializationException(e.getMessage(), e);
		}

	}

	/**
	 * Writes the shared fields in a fixed order. Geometry appears as WKT text only when present;
	 * every other number, string and boolean field is always written.
	 */
	protected void doWriteBaseSegmentValues(T segment) throws JsonGenerationException, IOException {
		generator.writeNumberField("id", segment.getId());
		if (segment.getGeometry() != null) {
			generator.writeStringField("geometry", segment.getGeometry().toText());
		}
		generator.writeNumberField("length", segment.getLength());
		generator.writeNumberField("maxSpeed", segment.getMaxSpeed());
		generator.writeNumberField("speed", segment.getSpeed());
		generator.writeNumberField("time", segment.getTime());
		generator.writeNumberField("wayId", segment.getWayId());
		generator.writeNumberField("startNodeId", segment.getStartNodeId());
		generator.writeNumberField("startNodeIndex", segment.getStartNodeIndex());
		generator.writeNumberField("endNodeId", segment.getEndNodeId());
		generator.writeNumberField("endNodeIndex", segment.getEndNodeIndex());

		generator.writeStringField("streetType", segment.getStreetType());
		generator.writeStringField("name", segment.getName());

		generator.writeBooleanField("walk", segment.isWalk());
		generator.writeBooleanField("bike", segment.isBike());
		generator.writeBooleanField("car", segment.isCar());

		generator.writeBooleanField("oneway", segment.isOneway());
		generator.writeBooleanField("oneway_reverse", segment.isOneway_reverse());

		// Connection arrays are written only if at least one list is non-null; with both null,
		// neither startNodeConnections nor endNodeConnections appears in the object.
		if (segment.getStartNodeCons() != null || segment.getEndNodeCons() != null) {
			generator.writeArrayFieldStart("startNodeConnections");

			Iterator<IWaySegmentConnection> i;
			IWaySegmentConnection c = null;
			// either connection list may be missing; write it as an empty array
			if (segment.getStartNodeCons() != null) {
				i = segment.getStartNodeCons().iterator();
				while (i.hasNext()) {
					c = i.next();
					writeConnectionEntry(generator, c);
				}
			}

			generator.writeEndArray();

			generator.writeArrayFieldStart("endNodeConnections");
			c = null;
			if (segment.getEndNodeCons() != null) {
				i = segment.getEndNodeCons().iterator();
				while (i.hasNext()) {
					c = i.next();
					writeConnectionEntry(generator, c);
				}
			}

			generator.writeEndArray();
		}

	}

	/**
	 * Write all attributes of a segment connection
	 * 
	 * @param generator
	 * @param c
	 * @throws JsonGenerationException
	 * @throws IOException
	 */
	protected void writeConnectionEntry(JsonGenerator generator, IWaySegmentConnection c) throws JsonGenerationException, IOException {
		// Writes the target segment id and the three mode flags only; the connection's node id and
		// tags are not written.
		generator.writeStartObject();
		generator.writeNumberField("segmentId", c.getSegmentId());
		generator.writeBooleanField("validforwalk", c.isValidForWalk());
		generator.writeBooleanField("validforbike", c.isValidForBike());
		generator.writeBooleanField("validforcar", c.isValidForCar());

		generator.writeEndObject();
	}

	@Override
	public void close() throws IOException {
		// Pairs with the lazy start: with no segments written the array is opened here, so the
		// output is [].
		if (!started) {
			generator.writeStartArray();
		}
		// Closes the single top-level array, and the flush pushes the closing bracket through any
		// buffered stream; neither the generator nor the stream is closed here.
		generator.writeEndArray();
		
		generator.flush();

	}

	/**
	 * Called between the start and end of each segment object, so implementations write only
	 * fields into that open object.
	 */
	protected abstract void doWriteSegmentValues(T segment) throws JsonGenerationException, IOException;

}
