/*
 * An object filter that also sorts objects into layers and decides their display.
 */
package at.velrelia.geo.filtering;

import java.util.List;

public interface LayerFilter extends ObjectFilter {
    
    public enum Type {
        Node, Way, All
    }
    
    List<LayerDefinition> getLayers();
    LayerDefinition getlayer(GeoObject object);
    boolean showLayer(GeoObject object);
}
