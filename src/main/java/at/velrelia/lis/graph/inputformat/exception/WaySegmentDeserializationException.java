/*
 * Checked exception for a failed segment read, keeping the underlying cause and its message.
 */
package at.velrelia.lis.graph.inputformat.exception;

public class WaySegmentDeserializationException extends Exception {
	
	
	private static final long serialVersionUID = 1L;

	public WaySegmentDeserializationException(String message,Throwable e){
		 super(message,e);
	 }
	
}
