/*
 * Round-trip tests for the JSON segment formats: segments() builds two segments through a model
 * factory, write() serializes a list into a UTF-8 string, and each test reads that string back
 * through the matching input format and serializes the result again, expecting the same text. The
 * input formats get the same factory that built the originals, so the segments read back are of
 * the same model type. The plain test also feeds the queuing input format, which puts segments
 * into a caller-supplied queue instead of returning a list. The tagged test sets tags on the first
 * segment only.
 */
package at.velrelia.lis.graph.inputformat.impl;

import static org.junit.Assert.assertEquals;

import at.velrelia.lis.graph.model.IGraphModelFactory;
import at.velrelia.lis.graph.model.ITaggedWaySegment;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentConnection;
import at.velrelia.lis.graph.model.impl.GraphModelFactoryImpl;
import at.velrelia.lis.graph.model.impl.TaggedGraphModelFactoryImpl;
import at.velrelia.lis.graph.model.impl.WaySegmentConnection;
import at.velrelia.lis.graph.outputformat.ISegmentOutputFormat;
import at.velrelia.lis.graph.outputformat.ISegmentOutputFormatFactory;
import at.velrelia.lis.graph.outputformat.impl.jackson.JacksonSegmentOutputFormatFactoryImpl;
import at.velrelia.lis.graph.outputformat.impl.jackson.JacksonTaggedSegmentOutputFormatFactoryImpl;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.WKTReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

/**
 * Segments written by the JSON output formats read back through the input formats and write out
 * the same JSON again.
 */
public class JacksonSegmentFormatTest {

	@Test
	public void plainSegmentsReadBackEqual() throws Exception {
		GraphModelFactoryImpl factory = new GraphModelFactoryImpl();
		List<IWaySegment> segments = segments(factory);
		String json = write(new JacksonSegmentOutputFormatFactoryImpl(), segments);

		JacksonSegmentInputFormat input = new JacksonSegmentInputFormat();
		input.setModelFactory(factory);
		// Encoded as UTF-8, the charset write() decodes with, so the bytes read are the ones the
		// output format produced.
		List<IWaySegment> read = input.deserialize(new ByteArrayInputStream(json.getBytes("UTF-8")));
		// Comparing the rewritten JSON with the first one checks every serialized field and the
		// segment order at once.
		assertEquals(json, write(new JacksonSegmentOutputFormatFactoryImpl(), read));
		// connections take the node id of the segment end they belong to
		assertEquals(segments.get(0).getStartNodeCons(), read.get(0).getStartNodeCons());
		assertEquals(segments.get(1).getGeometry(), read.get(1).getGeometry());

		JacksonQueingSegmentInputFormat queuing = new JacksonQueingSegmentInputFormat();
		queuing.setModelFactory(factory);
		LinkedBlockingQueue<IWaySegment> queue = new LinkedBlockingQueue<IWaySegment>();
		queuing.deserialize(new ByteArrayInputStream(json.getBytes("UTF-8")), queue);
		// Copying the queue keeps its FIFO order, so the JSON only matches if the queuing format
		// enqueues segments in the order they appear in the input.
		assertEquals(json, write(new JacksonSegmentOutputFormatFactoryImpl(), new ArrayList<IWaySegment>(queue)));
	}

	@Test
	public void taggedSegmentsReadBackEqual() throws Exception {
		TaggedGraphModelFactoryImpl factory = new TaggedGraphModelFactoryImpl();
		List<ITaggedWaySegment> segments = segments(factory);
		ITaggedWaySegment tagged = segments.get(0);
		// Only segment a gets tags; b keeps whatever the tagged factory gives it, so the JSON
		// covers a tagged and an untagged segment.
		tagged.setSegmentTags(Collections.singletonMap("lit", "yes"));
		tagged.setWayTags(Collections.singletonMap("highway", "primary"));
		tagged.setGeneratedWayTags(Collections.singletonMap("maxspeed", "50"));
		tagged.setStartNodeTags(Collections.singletonMap("highway", "traffic_signals"));
		// An empty map is set rather than leaving the setter uncalled, so an empty tag set must
		// survive the round trip too.
		tagged.setEndNodeTags(Collections.<String, String>emptyMap());
		String json = write(new JacksonTaggedSegmentOutputFormatFactoryImpl(), segments);

		JacksonTaggedSegmentInputFormat input = new JacksonTaggedSegmentInputFormat();
		input.setModelFactory(factory);
		List<ITaggedWaySegment> read = input.deserialize(new ByteArrayInputStream(json.getBytes("UTF-8")));
		assertEquals(json, write(new JacksonTaggedSegmentOutputFormatFactoryImpl(), read));
		assertEquals(tagged.getStartNodeTags(), read.get(0).getStartNodeTags());
	}

	/**
	 * Segment a has most attributes and one start connection set, while b has only a few flags and
	 * no connection lists, so both dense and sparse segments are written. The method is generic
	 * over the factory so the plain and tagged tests share the same data.
	 */
	public static <T extends IWaySegment> List<T> segments(IGraphModelFactory<T> factory) throws Exception {
		WKTReader wkt = new WKTReader();
		T a = factory.newWaySegment(1, (LineString) wkt.read("LINESTRING (13.04 47.8, 13.045 47.805, 13.05 47.81)"), 100, 10, 0, 11, 2);
		a.setLength(1330);
		a.setMaxSpeed((short) 50);
		a.setSpeed((short) 37);
		a.setTime((short) 130);
		a.setStreetType("primary");
		a.setName("Linzer Gasse");
		a.setCar(true);
		a.setOneway(true);
		// The connection names 10 and 2: 10 is also the sixth value b is built with, and 2 is b's
		// id.
		a.setStartNodeCons(new ArrayList<IWaySegmentConnection>(Arrays.asList(new WaySegmentConnection(10, 2, true, false, true))));
		// An empty list here, while b's lists are never set, so both cases are serialized.
		a.setEndNodeCons(new ArrayList<IWaySegmentConnection>());
		T b = factory.newWaySegment(2, (LineString) wkt.read("LINESTRING (13.03 47.8, 13.04 47.8)"), 101, 12, 0, 10, 1);
		b.setStreetType("footway");
		b.setName("Steg");
		b.setWalk(true);
		b.setBike(true);
		return Arrays.asList(a, b);
	}

	/**
	 * close() is called before the buffer is read, so anything the format writes only on closing
	 * is part of the returned string; segments are written in list order.
	 */
	public static <T extends IWaySegment> String write(ISegmentOutputFormatFactory<T> factory, List<T> segments) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ISegmentOutputFormat<T> format = factory.getOutputFormat(out);
		for (T segment : segments) {
			format.serialize(segment);
		}
		format.close();
		return out.toString("UTF-8");
	}

}
