package at.velrelia.gitechsuite.utils;

/**
 * EPSG codes used by the suite.
 */
public interface EPSGCodes {
	
    /**
     * EPSG Code for WGS 84 CRS.
     */
    public static final int WGS84 = 4326;

    /**
     * M28, official name "MGI / Balkans zone 5" for th BEV
     */
    public static final int BMN_M28_NEU = 31284;

    /**
     * M31, official name "MGI / Balkans zone 6" for th BEV (old orig)
     */
    public static final int BMN_M31_ALT = 31285;
    
    
    /**
     * M31, official name "MGI / Balkans zone 6" for th BEV (new)
     */
    public static final int BMN_M31_NEU = 31258;

    /**
     * M34, official name "MGI / Balkans zone 7" for th BEV (old orig)
     */
    public static final int BMN_M34_ALT = 31286;

    /**
     * MGI /Austria Lambert (old orig).
     */
    public static final int MGI_AUSTRIA_LAMBERT_ALT = 31287;

    /**
     * GIP1 EPSG Code
     */
    public static final int GIP1 = 31259;

    /**
     * EPSG Datum Code for MGI_Ferro_Austria datum (postgis)
     */
    public static final int EPSG_DATUM_CODE_MGI_FERRO_POSTGIS = 4805;
    
    /**
     * EPSG Datum Code for MGI datum (postgis)
     */
    public static final int EPSG_DATUM_CODE_MGI_POSTGIS = 4312;
    
    /**
     * Datum 6805 (MGI/Ferro Austria)
     */
    public static final int MGI_FERRO_AUSTRIA = 6805;
}
