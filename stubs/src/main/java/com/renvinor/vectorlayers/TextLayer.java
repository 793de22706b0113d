// Stand-in for the map SDK (com.renvinor): a layer of texts.
package com.renvinor.vectorlayers;

import com.renvinor.geometry.Text;
import com.renvinor.projections.Projection;

public class TextLayer extends VectorLayer<Text> {
    public TextLayer(Projection projection) {
        super(projection);
    }
}
