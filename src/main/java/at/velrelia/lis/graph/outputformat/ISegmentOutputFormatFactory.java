/*
 * Declares how to get a segment writer for an output stream, optionally with a flush batch size.
 */
package at.velrelia.lis.graph.outputformat;

import at.velrelia.lis.graph.model.IWaySegment;

import java.io.OutputStream;

public interface ISegmentOutputFormatFactory<T extends IWaySegment> {
	ISegmentOutputFormat<T> getOutputFormat(OutputStream out);

	ISegmentOutputFormat<T> getOutputFormat(OutputStream out, int flushSize);

}
