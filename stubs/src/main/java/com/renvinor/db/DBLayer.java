// Stand-in for the map SDK's (com.renvinor) DBLayer: a geometry column of a Spatialite database.
package com.renvinor.db;

public class DBLayer {

	public final String table;
	public final String geomColumn;
	public final int srid;

	public DBLayer(String table, String geomColumn, int srid) {
		this.table = table;
		this.geomColumn = geomColumn;
		this.srid = srid;
	}
}
