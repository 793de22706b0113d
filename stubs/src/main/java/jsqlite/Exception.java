// Stand-in for jsqlite (Spatialite's Java binding, not served): its checked exception.
package jsqlite;

public class Exception extends java.lang.Exception {

	public Exception(String message) {
		super(message);
	}
}
