/*
 * Contract for reading a stream into a list of way segments, which fails with a deserialization
 * exception; close releases whatever the format holds.
 */
package at.velrelia.lis.graph.inputformat;

import at.velrelia.lis.graph.inputformat.exception.WaySegmentDeserializationException;
import at.velrelia.lis.graph.model.IWaySegment;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface ISegmentInputFormat<T extends IWaySegment> {


    public List<T> deserialize(InputStream inputStream)  throws WaySegmentDeserializationException;
    
    public void close() throws IOException;
}
