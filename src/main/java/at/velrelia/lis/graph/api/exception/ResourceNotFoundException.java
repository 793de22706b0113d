/*
 * Checked exception that carries only a message and no wrapped cause.
 */
package at.velrelia.lis.graph.api.exception;

public class ResourceNotFoundException extends Exception {


	private static final long serialVersionUID = -2300563539855836370L;

	public ResourceNotFoundException(String msg){
		super(msg);
	}
}
