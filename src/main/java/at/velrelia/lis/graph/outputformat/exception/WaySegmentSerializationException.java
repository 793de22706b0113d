/*
 * Checked exception wrapping the cause of a failed segment write, plus a message.
 */
package at.velrelia.lis.graph.outputformat.exception;

public class WaySegmentSerializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public WaySegmentSerializationException(String message, Throwable e) {
		super(message, e);
	}

}
