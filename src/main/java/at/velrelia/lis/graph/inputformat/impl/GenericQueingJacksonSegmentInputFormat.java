/*
 * Reads the same JSON segment array as the list-based base class, but hands each finished segment
 * to a blocking queue as soon as its object closes. A consumer thread can therefore start before
 * the stream is fully read. Field handling reuses the inherited helpers token for token. No end
 * marker is queued, so completion shows only when this method returns or throws. Segments already
 * queued stay there after a failure.
 */
package at.velrelia.lis.graph.inputformat.impl;

import at.velrelia.lis.graph.inputformat.IQueingSegmentInputFormat;
import at.velrelia.lis.graph.inputformat.exception.WaySegmentDeserializationException;
import at.velrelia.lis.graph.model.IWaySegment;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.WKTReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public abstract class GenericQueingJacksonSegmentInputFormat<T extends IWaySegment>
										   extends GenericJacksonSegmentInputFormat<T> 
										   implements IQueingSegmentInputFormat<T> {

	@Override
	public void deserialize(InputStream payload, BlockingQueue<T> segmentQueue)  throws WaySegmentDeserializationException{
        // A fresh parser is used per call; the model factory must already be set.
        try {
            
            JsonFactory f = new JsonFactory();
            JsonParser jp = f.createJsonParser(payload);
                  
            WKTReader reader = new WKTReader();
              
            List<T> segments = new ArrayList<T>();
              
            jp.nextToken(); // skip the opening token of the segment array
            while(!jp.isClosed()){
                JsonToken token = jp.nextToken();
                  
                if(token != null && token != JsonToken.END_ARRAY){
                    T segment = modelFactory.newWaySegment();
                    // Reset for every segment, so each one is offered until the queue accepts it.
                    boolean enqueued = false;
                    while(jp.nextToken() != JsonToken.END_OBJECT ){
                        if( jp.getCurrentToken() == JsonToken.FIELD_NAME ){
                             
                            String name = jp.getCurrentName();
                            printFieldNameAndMove2Value(jp);
                            if(name.equals("startNodeConnections")){
                                segment.setStartNodeCons(parseConnectionsNew(jp, segment.getStartNodeId()));
                            }else if(name.equals("endNodeConnections")){
                                segment.setEndNodeCons(parseConnectionsNew(jp, segment.getEndNodeId()));
                            }else if(name.equals("geometry")){
                                segment.setGeometry((LineString) reader.read(jp.getText())  );
                            }else if( jp.getCurrentToken() == JsonToken.START_OBJECT ){
                                // skip structured values such as properties
                                eatObject(jp);
                            }else if( jp.getCurrentToken() == JsonToken.START_ARRAY ){
                                eatArray(jp);
                            }else{
                                assignValueToSegment(segment, jp, name);
                            }
                        }
                    }
                    setConnectionNodeIds(segment.getStartNodeCons(), segment.getStartNodeId());
                    setConnectionNodeIds(segment.getEndNodeCons(), segment.getEndNodeId());
                    
                    // retry until the queue accepts the segment
                    while(!enqueued){
                        // Waits up to 2.5 seconds per attempt and repeats without limit, so
                        // reading blocks for as long as the queue stays full. An interrupt raises
                        // InterruptedException, which the catch below wraps.
                        enqueued = segmentQueue.offer(segment, 2500,TimeUnit.MILLISECONDS);
                    }
                }
            }
            
        } catch (Exception e) {
            // Also wraps runtime failures such as a failed geometry cast, keeping the cause.
            throw new WaySegmentDeserializationException(e.getMessage(), e);
        } 
    
	}

}
