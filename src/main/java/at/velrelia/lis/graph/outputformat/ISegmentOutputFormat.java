package at.velrelia.lis.graph.outputformat;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.outputformat.exception.WaySegmentSerializationException;

import java.io.IOException;

/**
 * Writes segments one call at a time; close finishes the output.
 */
public interface ISegmentOutputFormat<T extends IWaySegment> {
	/**
	 * Write a generic <code>WaySegment</code> object to the stream
	 * 
	 * @param segment
	 * @throws WaySegmentSerializationException 
	 */
	void serialize(T segment) throws WaySegmentSerializationException;

	void close() throws IOException;

}
