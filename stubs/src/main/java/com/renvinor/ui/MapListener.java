// Stand-in for the map SDK (com.renvinor): the callbacks a MapView fires on the user's actions.
package com.renvinor.ui;

import com.renvinor.geometry.VectorElement;

public interface MapListener {
    void onMapMoved();

    void onVectorElementClicked(VectorElement element, double x, double y, boolean longClick);

    void onMapClicked(double x, double y, boolean longClick);

    void onLabelClicked(VectorElement element, boolean longClick);
}
