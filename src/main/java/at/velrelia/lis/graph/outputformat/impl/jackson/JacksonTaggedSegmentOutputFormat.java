/*
 * Writes tagged way segments as JSON, adding up to five tag fields after the shared base fields
 * and connections of each segment object.
 */
package at.velrelia.lis.graph.outputformat.impl.jackson;

import at.velrelia.lis.graph.model.ITaggedWaySegment;

import java.io.IOException;
import java.io.OutputStream;

import org.codehaus.jackson.JsonGenerationException;

public class JacksonTaggedSegmentOutputFormat extends GenericJacksonSegmentOutputFormat<ITaggedWaySegment> {

	public JacksonTaggedSegmentOutputFormat(OutputStream out) {
		super(out);
	}

	public JacksonTaggedSegmentOutputFormat(OutputStream out, int flushBatchCount) {
		super(out, flushBatchCount);
	}

	@Override
	protected void doWriteSegmentValues(ITaggedWaySegment segment) throws JsonGenerationException, IOException {
		// Base fields come first, so the tag fields follow the connection arrays in each object.
		super.doWriteBaseSegmentValues(segment);
		doWriteSegmentTags(segment);

	}

	/**
	 * Each tag collection is written only when non-null, so an absent one leaves no key;
	 * writeObjectField serializes the value with the ObjectMapper codec that MappingJsonFactory
	 * gives the generator.
	 */
	protected void doWriteSegmentTags(ITaggedWaySegment segment) throws JsonGenerationException, IOException {
		if (segment.getSegmentTags() != null) {
			generator.writeObjectField("segmentTags", segment.getSegmentTags());
		}
		if (segment.getWayTags() != null) {
			generator.writeObjectField("wayTags", segment.getWayTags());
		}
		if (segment.getGeneratedWayTags() != null) {
			generator.writeObjectField("generatedWayTags", segment.getGeneratedWayTags());
		}
		if (segment.getStartNodeTags() != null) {
			generator.writeObjectField("startNodeTags", segment.getStartNodeTags());
		}
		if (segment.getEndNodeTags() != null) {
			generator.writeObjectField("endNodeTags", segment.getEndNodeTags());
		}
	}

}
