/*
 * Checked IOException subtype for traffic feed parse failures; the parser wraps every exception it
 * catches using the Throwable constructor, keeping it as the cause.
 */
package at.velrelia.fcd.parser;

import java.io.IOException;

public class LOSParseException extends IOException {

	private static final long serialVersionUID = -4257272434912311885L;

	public LOSParseException() {
		super();
	}

	public LOSParseException(String detailMessage) {
		super(detailMessage);
	}

	public LOSParseException(Throwable throwable) {
		super(throwable);
	}

	public LOSParseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
