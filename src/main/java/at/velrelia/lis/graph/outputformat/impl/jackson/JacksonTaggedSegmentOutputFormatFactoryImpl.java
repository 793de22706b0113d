/*
 * Creates a new JacksonTaggedSegmentOutputFormat per call: pretty-printed and unbuffered for a
 * bare stream, or buffered and compact when flushSize is given, which falls back to 100 if not
 * positive.
 */
package at.velrelia.lis.graph.outputformat.impl.jackson;

import at.velrelia.lis.graph.model.ITaggedWaySegment;
import at.velrelia.lis.graph.outputformat.ISegmentOutputFormat;
import at.velrelia.lis.graph.outputformat.impl.GenericSegmentOutputFormatFactory;

import java.io.OutputStream;

public class JacksonTaggedSegmentOutputFormatFactoryImpl extends GenericSegmentOutputFormatFactory<ITaggedWaySegment> {

	@Override
	public ISegmentOutputFormat<ITaggedWaySegment> getOutputFormat(OutputStream out) {
		return new JacksonTaggedSegmentOutputFormat(out);
	}

	@Override
	public ISegmentOutputFormat<ITaggedWaySegment> getOutputFormat(OutputStream out, int flushSize) {
		return new JacksonTaggedSegmentOutputFormat(out, flushSize);
	}

}
