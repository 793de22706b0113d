package at.velrelia.gitechsuite.outputformats;

import java.util.ArrayList;
import java.util.List;

/**
 * This enumeration describes the format in which a geodata container can be
 * serialized to.
 *
 */

public enum SerializedGeodataFormats {
    GML("Geography Markup Language", "text/xml", "gml", "xml"),
    XML("Generic XML", "text/xml", "xml"),
    JSON("Geo-JSON", "application/json", "json"),
    WKT("Well known Text", "text/plain", "wkt"),
    KML("Keyhole Markup Language (Google)", "application/vnd.google-earth.kml+xml", "kml", "xml"),
    GPX("GPS Exchange Format", "application/gpx+xml", "gpx", "xml"),
    NMEA("National Marine Electronics Association", "text/plain", "nmea"),
    OSM("OSM World File", "text/xml", "osm"),
	OSM_CHANGE("OSM Change File", "text/xml", "osm_change"),
	SQLITE("SQLITE Database File", "application/x-sqlite3", "sqlite"),
	CSV("Generic comma-separated values", "text/csv", "csv", "txt"),
	ZIPEDSHAPEFILE("Zip containing all required files of Shape File (shp, dbf, prj, ...)", "application/zip", "zip");

    private String description;
    private String contentType;
    private List<String> extensions;

    /**
     * The first extension becomes index 0 of the list, which getPreferredExtension and
     * fromExtension treat as preferred; further ones follow in the order given.
     */
    private SerializedGeodataFormats(String description,
                                     String contentType,
                                     String preferredExtension,
                                     String ... extensions) {
        this.description = description;
        this.contentType = contentType;
        this.extensions = new ArrayList<String>();
        this.extensions.add(preferredExtension);
        for (String extension : extensions) {
            this.extensions.add(extension);
        }
    }

    /**
     * Get possible extensions for this format.
     * @return copy of the extension list, preferred extension first
     */
    public List<String> getExtensions() {
        // A new list is returned each time, so callers cannot change the list held by the
        // constant.
        return new ArrayList<String>(this.extensions);
    }

    /**
     * Get the preferred file extension.
     * @return preferred extension
     */
    public String getPreferredExtension() {
        // Index 0 always exists because the constructor always adds the preferred extension.
        return this.extensions.get(0);
    }

    /**
     * Get the description.
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get the contentType.
     * @return content type
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Try to convert the given String into a format description.
     * Return null if no match is found.
     * @param name constant name of the format
     * @return matching format or null
     */
    public static SerializedGeodataFormats fromString(String name) {
        SerializedGeodataFormats formats = null;
        if (name != null) {
            try{
                // valueOf matches constant names exactly and case-sensitively, so "JSON" works but
                // "json" or "Geo-JSON" does not; an unknown name throws IllegalArgumentException,
                // which is swallowed here so null is returned.
                formats = SerializedGeodataFormats.valueOf(name);
            }
            catch(IllegalArgumentException ex){

            }
        }
        return formats;
    }

    /**
     * Try to find a matching format for a given extension.
     * A format with the extension as preferred one wins over other matches.
     * @param ext file extension
     * @return matching format or null
     */
    public static SerializedGeodataFormats fromExtension(String ext) {
        SerializedGeodataFormats preferred = null;
        SerializedGeodataFormats alternate = null;
        // A later match overwrites an earlier one in the same group, so declaration order decides
        // between formats that share an extension.
        for (SerializedGeodataFormats format : SerializedGeodataFormats.values()) {
            // ext must not be null; it is lower-cased before matching, so "CSV" finds CSV.
            if (format.extensions.contains(ext.toLowerCase())) {
                if (format.extensions.indexOf(ext.toLowerCase()) == 0) {
                    preferred = format;
                }
                else {
                    alternate = format;
                }
            }
        }
        // An alternate match is used only when no format lists ext first, e.g. "txt" yields CSV.
        if (preferred == null) {
            preferred = alternate;
        }
        return preferred;
    }

}
