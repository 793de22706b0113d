// Stand-in for the map SDK (com.renvinor): the elements of a vector layer, all handed to it whatever the view.
package com.renvinor.vectordatasources;

import com.renvinor.geometry.VectorElement;
import com.renvinor.projections.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the elements in a list guarded by the object's lock; remove and clear pass null to
 * attachToLayer, and getAll returns a copy.
 */
public class UnculledVectorDataSource<T extends VectorElement> {
    private final Projection projection;
    private final List<T> elements = new ArrayList<T>();

    public UnculledVectorDataSource(Projection projection) {
        this.projection = projection;
    }

    public Projection getProjection() {
        return projection;
    }

    public synchronized void add(T element) {
        elements.add(element);
    }

    public synchronized void remove(T element) {
        if (elements.remove(element)) {
            element.attachToLayer(null);
        }
    }

    public synchronized void clear() {
        for (T element : elements) {
            element.attachToLayer(null);
        }
        elements.clear();
    }

    public synchronized List<T> getAll() {
        return new ArrayList<T>(elements);
    }
}
