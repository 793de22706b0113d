package at.velrelia.geodata;

/**
 * Enum for telling the type of an geo object.
 *
 */
public enum GeoObjectGeometryType {
	
	POINT(0),LINE(1),POLYGON(2);
	
	private int id;
	
	private GeoObjectGeometryType(int id){
		this.id = id;
	}
	
	/**
	 * Returns the explicit id, not the ordinal, so reordering the constants keeps the ids.
	 */
	public int getId(){
		return id;
	}

}
