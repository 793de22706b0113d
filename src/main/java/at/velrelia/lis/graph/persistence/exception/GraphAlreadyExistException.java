package at.velrelia.lis.graph.persistence.exception;

/**
 * Checked exception thrown when a graph is to be created under a name that is already taken.
 */
public class GraphAlreadyExistException extends Exception {

	private static final long serialVersionUID = -4410318702645517420L;

	public GraphAlreadyExistException(String message) {
		super(message);
	}

}
