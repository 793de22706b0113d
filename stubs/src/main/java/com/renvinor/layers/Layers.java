// Stand-in for the map SDK (com.renvinor): the base layer and the other layers of a map, in the order added.
package com.renvinor.layers;

import com.renvinor.components.Components;
import com.renvinor.rasterlayers.RasterLayer;
import com.renvinor.vectorlayers.VectorLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Layers {
    private final Components components;
    private final List<Layer> layers = new CopyOnWriteArrayList<Layer>();
    private volatile Layer baseLayer;

    public Layers(Components components) {
        this.components = components;
    }

    public Layer getBaseLayer() {
        return baseLayer;
    }

    /** Base layer first. */
    public List<Layer> getAllLayers() {
        List<Layer> all = new ArrayList<Layer>();
        if (baseLayer != null) {
            all.add(baseLayer);
        }
        all.addAll(layers);
        return all;
    }

    public void setBaseLayer(Layer layer) {
        if (baseLayer != null) {
            baseLayer.setComponents(null);
        }
        baseLayer = layer;
        attach(layer);
    }

    public void addLayer(Layer layer) {
        if (!layers.contains(layer)) {
            layers.add(layer);
            attach(layer);
        }
    }

    public void removeLayer(Layer layer) {
        if (layers.remove(layer)) {
            layer.setComponents(null);
        }
    }

    public List<RasterLayer> getRasterLayers() {
        List<RasterLayer> rasterLayers = new ArrayList<RasterLayer>();
        for (Layer layer : getAllLayers()) {
            if (layer instanceof RasterLayer) {
                rasterLayers.add((RasterLayer) layer);
            }
        }
        return rasterLayers;
    }

    private void attach(Layer layer) {
        layer.setComponents(components);
        if (layer instanceof VectorLayer) {
            ((VectorLayer<?>) layer).updateVisibleElements();
        }
    }
}
