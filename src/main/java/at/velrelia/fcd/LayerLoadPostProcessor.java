/*
 * Contract for turning a loaded geometry into the geometry to draw at a zoom level.
 */
package at.velrelia.fcd;

import com.renvinor.geometry.Geometry;

public interface LayerLoadPostProcessor {
	Geometry process(Geometry g, int zoom);

}
