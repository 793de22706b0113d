/*
 * Variant of the segment input format that pushes each decoded segment into a blocking queue
 * instead of returning a list, so a consumer can work while reading goes on.
 */
package at.velrelia.lis.graph.inputformat;

import at.velrelia.lis.graph.inputformat.exception.WaySegmentDeserializationException;
import at.velrelia.lis.graph.model.IWaySegment;

import java.io.InputStream;
import java.util.concurrent.BlockingQueue;

public interface IQueingSegmentInputFormat<T extends IWaySegment>
		extends ISegmentInputFormat<T> {

	public void deserialize(InputStream inputStream, BlockingQueue<T> outputQueue) throws WaySegmentDeserializationException ;

}
