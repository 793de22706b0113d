package at.velrelia.mobile.editing;

import at.velrelia.geodata.Way;

/**
 * Tell whether Way comprises an area or not
 */
public interface AreaChecker {
    /**
     * Implementations decide from the Way alone whether it forms an area.
     */
    public boolean isArea(Way way);
}
