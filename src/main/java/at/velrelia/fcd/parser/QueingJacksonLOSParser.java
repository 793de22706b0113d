/*
 * Streams a JSON document of LOS values through a Jackson token parser and turns each object found
 * inside an array into an ILosValueDTO, handing it to the caller's list or blocking queue. Both
 * deserialize methods pull tokens until the parser closes and route each one through handleToken,
 * which keeps its position in instance fields between tokens: the array flag, the in-object flag,
 * the value being filled and the last field name. Integer and boolean tokens seen outside a LOS
 * object set the timestamp and completeness flag that go into the returned LOSContainer.
 */
package at.velrelia.fcd.parser;

import at.mirofen.traffic_server.api.los.model.ILosValueDTO;
import at.mirofen.traffic_server.api.los.model.impl.LosValueDTOImpl;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class QueingJacksonLOSParser  
{

	private static final String TAG = QueingJacksonLOSParser.class.getSimpleName();
	
	
	public static final String VALID_FROM = "validFrom";
	
	public static final String VALID_TO = "validTo";
	
	public static final String LINK_ID = "linkId";
		
	public static final String START_OFFSET = "startOffset";
	
	public static final String END_OFFSET = "endOffset";
	
	public static final String DIRECTION = "direction";
	
	public static final String LOS = "los";
	
	public static final String TRAVEL_TIME = "traveltime";
	
	public static final String CURRENT_DATA = "currentData"; 
	
	/**
	 * Set by any true or false token outside a LOS object; the last one read wins.
	 */
	private boolean complete;
	/**
	 * Set by any integer token outside a LOS object, so a top-level integer such as a timestamp
	 * field is captured here; the last one read wins.
	 */
	private long timeStamp;
	
	
	boolean isInArray = false;
	boolean isInLos = false;
	ILosValueDTO currentValue = null;
	String currentField = null;
	LOSContainer container;



	/**
	 * Values reach the queue one by one while parsing runs, through a timed offer in handleToken,
	 * so a consumer can drain it concurrently.
	 */
	public synchronized LOSContainer deserialize(InputStream stream, BlockingQueue<ILosValueDTO> outputQueue) throws LOSParseException
	{
		JsonFactory f = new JsonFactory();
		try
		{
			
			JsonParser jp = f.createJsonParser(stream);
			// At end of input nextToken returns null and the parser reports itself closed, which
			// ends the loop.
			while (!jp.isClosed()) {
				JsonToken token = jp.nextToken();
				if(token != null)
				handleToken(jp, token, outputQueue);
			}
		} catch (Exception e)
		{

			// Every failure is wrapped, including the InterruptedIOException raised when a queue
			// offer is interrupted.
			throw new LOSParseException(e);

		}
		// Kept in a field as well, so getContainer returns the result of the latest completed
		// call.
		container = new LOSContainer(timeStamp, complete);
		return container;
	}

	/**
	 * Same token loop as the queue variant, but values are added to the list directly.
	 */
	public LOSContainer deserialize(InputStream stream,final List<ILosValueDTO> data) throws LOSParseException
	{

		JsonFactory f = new JsonFactory();
		try
		{
			JsonParser jp = f.createJsonParser(stream);
			while (!jp.isClosed())
			{

				JsonToken token = jp.nextToken();
				if(token != null)
				handleToken(jp, token, data);
			}
		} catch (Exception e)
		{

			throw new LOSParseException(e);

		}
		container = new LOSContainer(timeStamp, complete);
		return container;
	}

	/**
	 * The collection's runtime type decides how each finished value is delivered: a BlockingQueue
	 * gets a timed offer, anything else gets add.
	 */
	private void handleToken(JsonParser jp,JsonToken token,Collection<ILosValueDTO> resultCollection) throws JsonParseException, IOException
	{
		switch (token)
		{
			case START_ARRAY:
				isInArray = true;
				break;

			case END_ARRAY:
				isInArray = false;
				break;
			case START_OBJECT:
				// Objects inside the array are LOS values
				if (isInArray && !isInLos)
				{
					// Fields absent from the JSON keep the values passed here.
					currentValue = new LosValueDTOImpl(new Date(),new Date(),true,new Date(),true,0,0,0.0d,0.0f,1f);
					isInLos = true;
				}
				break;

			case END_OBJECT:
				if(isInLos) {
					isInLos = false;
					if(resultCollection instanceof BlockingQueue) {
						// Waits up to 10 seconds for space. If the queue is still full, offer
						// returns false and the value is dropped. An interrupt ends the parsing.
						try {
							((BlockingQueue)resultCollection).offer(currentValue,10,TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							throw new InterruptedIOException();
						}
					} else {
						resultCollection.add(currentValue);
					}
				}
				break;
			case FIELD_NAME:
				// The name stays set until the next FIELD_NAME, so the value token that follows is
				// matched against it.
				currentField = jp.getCurrentName();
				break;

			case VALUE_NUMBER_INT:
				if (isInLos)
				{
					// For example "linkId": 42 inside a LOS object reaches the long overload and
					// calls setGip_link_id(42).
					setValue(currentValue, currentField, jp.getLongValue());
				} else
				{
					timeStamp = jp.getLongValue();
				}
				break;
			case VALUE_NUMBER_FLOAT:
				if (isInLos)
				{
					// Offsets are set only from float tokens; an integer offset such as
					// "startOffset": 1 goes to the long overload, which has no case for it.
					setValue(currentValue, currentField, jp.getFloatValue());
				}
				
				break;
			case VALUE_TRUE:
			case VALUE_FALSE:
				if (isInLos)
				{
					setValue(currentValue, currentField, jp.getBooleanValue());
				}else
				{
					complete = jp.getBooleanValue();
				}

		}
	}

	/**
	 * Maps the boolean fields; any other field name is ignored.
	 */
	private void setValue(ILosValueDTO los, String currentField,boolean boolValue)
	{
		if (CURRENT_DATA.equals(currentField))
		{
			los.setCurrent_data(boolValue);
		} else if (DIRECTION.equals(currentField))
		{
			los.setLinkdirection_forward(boolValue);
		}  
	}

	/**
	 * Dates arrive as epoch milliseconds and are wrapped in Date; unmatched field names are
	 * ignored.
	 */
	private void setValue(ILosValueDTO los, String currentField, long longValue)
	{
		
		if (VALID_FROM.equals(currentField))
		{
			los.setValid_from(new Date(longValue));
		} else if (VALID_TO.equals(currentField))
		{
			los.setValid_to(new Date(longValue));
		} else if (LINK_ID.equals(currentField))
		{
			los.setGip_link_id(longValue);
		} else if (LOS.equals(currentField))
		{
			// The cast keeps only the low 32 bits of the long.
			los.setLosValue((int)longValue);
		} 
		
		
		
	}

	/**
	 * Maps float fields onto the segment range; unmatched names do nothing.
	 */
	private void setValue(ILosValueDTO los, String currentField,float floatValue)
	{
		
		if (START_OFFSET.equals(currentField))
		{
			
			los.setSegmentFrom(floatValue);
		} else if (END_OFFSET.equals(currentField))
		{
			
			los.setSegmentTo(floatValue);
		} else if (TRAVEL_TIME.equals(currentField))
		{
			// travel time is not stored
		} 
		
	}
	/**
	 * Null until a deserialize call finishes without an exception.
	 */
	public LOSContainer getContainer()
	{
		return container;
	}


}
