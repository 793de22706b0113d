// Stand-in for the map SDK (com.renvinor): a layer of markers.
package com.renvinor.vectorlayers;

import com.renvinor.geometry.Marker;
import com.renvinor.projections.Projection;
import com.renvinor.vectordatasources.UnculledVectorDataSource;

public class MarkerLayer extends VectorLayer<Marker> {
    public MarkerLayer(Projection projection) {
        super(projection);
    }

    public MarkerLayer(UnculledVectorDataSource<Marker> dataSource) {
        super(dataSource);
    }
}
