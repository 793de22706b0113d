/*
 * A tagged map object: its key set and the value stored for each key.
 */
package at.velrelia.geo.filtering;

import java.util.Set;

public interface GeoObject {
    Set<String> getKeys();

    String getProperty(String string);
}
