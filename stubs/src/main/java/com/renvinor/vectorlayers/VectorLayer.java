// Stand-in for the map SDK (com.renvinor): a layer of vector elements; culling picks those in the view and gives them their state and zoom style.
package com.renvinor.vectorlayers;

import com.renvinor.MapView;
import com.renvinor.components.Components;
import com.renvinor.components.CullState;
import com.renvinor.components.Envelope;
import com.renvinor.geometry.VectorElement;
import com.renvinor.layers.Layer;
import com.renvinor.projections.Projection;
import com.renvinor.vectordatasources.UnculledVectorDataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VectorLayer<T extends VectorElement> extends Layer {
    protected final UnculledVectorDataSource<T> dataSource;
    private volatile List<T> visibleElements = Collections.emptyList();

    public VectorLayer(Projection projection) {
        this(new UnculledVectorDataSource<T>(projection));
    }

    public VectorLayer(UnculledVectorDataSource<T> dataSource) {
        super(dataSource.getProjection());
        this.dataSource = dataSource;
    }

    public void add(T element) {
        dataSource.add(element);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        updateVisibleElements();
    }

    /** Culls against the map's current view; a hidden layer or one on no map keeps what it has. */
    public void updateVisibleElements() {
        Components components = getComponents();
        MapView mapView = components != null ? components.mapView : null;
        if (mapView != null && isVisible()) {
            calculateVisibleElements(mapView.getCullState());
        }
    }

    public void calculateVisibleElements(CullState cullState) {
        calculateVisibleElements(cullState.envelope, (int) cullState.camera.zoom);
    }

    /** The data source's elements whose envelope meets the view's (internal coordinates). */
    public void calculateVisibleElements(Envelope envelope, int zoom) {
        List<T> elements = new ArrayList<T>();
        for (T element : dataSource.getAll()) {
            element.attachToLayer(this);
            if (envelope.intersects(element.getInternalEnvelope())) {
                elements.add(element);
            }
        }
        setVisibleElements(elements, zoom);
    }

    /** Attaches the elements and computes their state and style for the zoom. */
    protected void setVisibleElements(List<T> elements, int zoom) {
        for (T element : elements) {
            element.attachToLayer(this);
            element.calculateInternalState();
            element.setActiveStyle(zoom);
        }
        visibleElements = elements;
    }

    public List<T> getVisibleElements() {
        return visibleElements;
    }
}
