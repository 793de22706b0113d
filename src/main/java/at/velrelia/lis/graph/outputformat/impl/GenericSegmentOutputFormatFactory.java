/*
 * Abstract base for segment writer factories that redeclares both factory methods as abstract, so
 * each subclass must supply them; the Jackson factories extend it for plain and tagged segments.
 */
package at.velrelia.lis.graph.outputformat.impl;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.outputformat.ISegmentOutputFormat;
import at.velrelia.lis.graph.outputformat.ISegmentOutputFormatFactory;

import java.io.OutputStream;

public abstract class GenericSegmentOutputFormatFactory<T extends IWaySegment> implements ISegmentOutputFormatFactory<T> {

	@Override
	public abstract ISegmentOutputFormat<T> getOutputFormat(OutputStream out);

	@Override
	public abstract ISegmentOutputFormat<T> getOutputFormat(OutputStream out, int flushSize);

}
