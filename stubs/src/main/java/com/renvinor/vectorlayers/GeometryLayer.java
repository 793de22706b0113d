// Stand-in for the map SDK (com.renvinor): a layer of points, lines and polygons.
package com.renvinor.vectorlayers;

import com.renvinor.geometry.Geometry;
import com.renvinor.projections.Projection;
import com.renvinor.vectordatasources.UnculledVectorDataSource;

public class GeometryLayer extends VectorLayer<Geometry> {
    public GeometryLayer(Projection projection) {
        super(projection);
    }

    public GeometryLayer(UnculledVectorDataSource<Geometry> dataSource) {
        super(dataSource);
    }
}
