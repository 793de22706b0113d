/*
 * Unchecked exception carrying only a message, which IAdapter.adapt documents it may throw.
 */
package at.velrelia.gitechsuite.adapters;

/**
 * AdapterException exception.
 */
public class AdapterException extends RuntimeException {

	private static final long serialVersionUID = -7477671914261251647L;

	/**
	 * @param errorMessage
	 */
	public AdapterException(String errorMessage) {
		super(errorMessage);
	}

}
