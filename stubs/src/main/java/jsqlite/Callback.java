// Stand-in for jsqlite (Spatialite's Java binding, not served): the row callback of Database.exec.
package jsqlite;

public interface Callback {

	void columns(String[] names);

	void types(String[] types);

	/** Gets one row as text (SQL NULL as null); returning true stops the query. */
	boolean newrow(String[] values);
}
