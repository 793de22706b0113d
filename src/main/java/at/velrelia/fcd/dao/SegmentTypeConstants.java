/*
 * Maps named road, path, rail and transport segment categories to integer codes and back. Lookup
 * by code uses a SparseArray filled once in the static initializer from values(). Lookup by
 * constant name falls back to the code of SONSTIGE_STRASSEN, which is 8, when the name is not a
 * constant.
 */
package at.velrelia.fcd.dao;

import android.util.SparseArray;

public enum SegmentTypeConstants {
	
	MOTORWAY_FREEWAY_OR_OTHER_MAJOR_MOTORWAY(0),
	MAJOR_ROAD_LESS_IMORTANT_THAN_MOTORWAY(1),
	OTHER_MAJOR_ROAD(2),
	SECONDARY_ROAD(3),
	LOCAL_CONNECTING_ROAD(4),
	LOCAL_ROAD_OF_HIGH_IMPORTANCE(5),
	LOCAL_ROAD(6),
	LOCAL_ROAD_OF_MINOR_IMPORTANCE(7),
	SONSTIGE_STRASSEN(8),
	RAD_FUSSWEG(10),
	WIRTSCHAFTSWEG(11),
	FERNVERKEHRSGLEIS(20),
	STRASSENBAHNGLEIS(24),
	U_BAHN_GLEIS(25),
	FAEHRE(31),
	TREPPE(45),
	ROLLTREPPE(46),	
	AUFZUG(47),
	RAMPE(48),
	FUSSWEG_OHNE_ANZEIGE(101),
	FUSSWEGPASSAGE(102),
	SEILBAHN_UND_SONSTIGE(103),
	SONDERELEMENT(104),
	ALMAUFSCHLIESSUNGSWEG(105),
	FORSTAUFSCHLIESSUNGSWEG(106),
	HOFZUFAHRTEN(107),
	GUETERWEG(108);

	/**
	 * Keyed by each constant's code; since the codes are distinct, each key holds exactly one
	 * constant.
	 */
	private static final SparseArray<SegmentTypeConstants> reversed = new SparseArray<SegmentTypeConstants>();
	static {
		SegmentTypeConstants[] types = values();
		for (SegmentTypeConstants sgt : types) {
			reversed.put(sgt.getType(), sgt);
		}
	}
	
	private int type;
	
	private SegmentTypeConstants(int type) {
	    this.type = type;
	}

    public int getType() {
        return type;
    }

	/**
	 * Returns null for a code without a constant, e.g. 9, which falls in the gap between 8 and 10.
	 */
	public static SegmentTypeConstants getSegmentTypeConstant(int i) {
		return reversed.get(i);
	}
	
	public static int getType(String value) {
		try {
			SegmentTypeConstants sgt = SegmentTypeConstants.valueOf(value);
			return sgt.getType();
		} catch (Exception e) {
			return SONSTIGE_STRASSEN.getType();
		}
	    
	}

}
