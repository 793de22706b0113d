/*
 * Creates a new JacksonSegmentOutputFormat per call: the stream-only method gives pretty-printed
 * output with the default flush batch, and the other gives buffered, compact output with the given
 * flushSize.
 */
package at.velrelia.lis.graph.outputformat.impl.jackson;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.outputformat.ISegmentOutputFormat;
import at.velrelia.lis.graph.outputformat.impl.GenericSegmentOutputFormatFactory;

import java.io.OutputStream;

public class JacksonSegmentOutputFormatFactoryImpl extends GenericSegmentOutputFormatFactory<IWaySegment> {

	@Override
	public ISegmentOutputFormat<IWaySegment> getOutputFormat(OutputStream out) {
		return new JacksonSegmentOutputFormat(out);
	}

	@Override
	public ISegmentOutputFormat<IWaySegment> getOutputFormat(OutputStream out, int flushSize) {
		return new JacksonSegmentOutputFormat(out, flushSize);
	}

}
