/*
 * Writes plain way segments as JSON with only the shared base fields and connection arrays for
 * each segment; both constructors pass their stream and batch size straight to the base writer.
 */
package at.velrelia.lis.graph.outputformat.impl.jackson;

import at.velrelia.lis.graph.model.IWaySegment;

import java.io.IOException;
import java.io.OutputStream;

import org.codehaus.jackson.JsonGenerationException;

public class JacksonSegmentOutputFormat extends GenericJacksonSegmentOutputFormat<IWaySegment> {

	public JacksonSegmentOutputFormat(OutputStream out) {
		super(out);
	}
	
	public JacksonSegmentOutputFormat(OutputStream out, int flushBatchCount) {
		super(out, flushBatchCount);
	}
	
	@Override
	protected void doWriteSegmentValues(IWaySegment segment) throws JsonGenerationException, IOException {

		super.doWriteBaseSegmentValues(segment);

	}
	
}
