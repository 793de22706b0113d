/*
 * Stand-in for GeoTools' org.opengis.referencing.FactoryException (GeoTools is not served; geoapi
 * 3 keeps this exception in org.opengis.util, which it extends).
 */
package org.opengis.referencing;

public class FactoryException extends org.opengis.util.FactoryException {

	private static final long serialVersionUID = 2937915417155325231L;

	public FactoryException(String message, Throwable cause) {
		super(message, cause);
	}

}
