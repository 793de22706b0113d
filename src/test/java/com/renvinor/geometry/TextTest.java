/*
 * Checks that a Text keeps its string through changes and that its internal state follows its map
 * position and any explicit placement.
 */
package com.renvinor.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvinor.MapView;
import com.renvinor.components.Components;
import com.renvinor.components.MapPos;
import com.renvinor.projections.EPSG3857;
import com.renvinor.projections.EPSG4326;
import com.renvinor.style.TextStyle;
import com.renvinor.vectorlayers.TextLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
    @Test
    public void textKeepsItsTextAndPositionOnTheMap() {
        MapView view = new MapView(RuntimeEnvironment.getApplication());
        view.setComponents(new Components());
        view.setZoom(10);
        view.startMapping();
        view.layout(0, 0, 480, 800);
        TextLayer layer = new TextLayer(new EPSG4326());
        // An empty string still counts as a visible element once the layer is added to a view that
        // is already mapping.
        Text text = new Text(new MapPos(0.01, 0.02), null, TextStyle.builder().setSize(20).build(), null);
        text.setText("");
        layer.add(text);
        view.getLayers().addLayer(layer);
        assertEquals(Collections.singletonList(text), layer.getVisibleElements());

        text.setText("42 km/h");
        text.setMapPos(new MapPos(0.03, 0.04));
        Text.TextInternalState state = text.getInternalState();
        // The expected internal position is the EPSG:3857 form of the WGS84 point, although the
        // layer itself is EPSG:4326.
        MapPos internal = new EPSG3857().fromWgs84(0.03, 0.04);
        assertEquals("42 km/h", state.textInfo.text);
        assertTrue(state.visible);
        assertEquals(internal.x, state.pos.x, 1e-6);
        assertEquals(internal.y, state.pos.y, 1e-6);

        // An explicit placement replaces the internal position and rotation but leaves the text as
        // it was.
        text.updateInternalPlacement(new MapPos(1000, 2000), 30);
        state = text.getInternalState();
        assertEquals("42 km/h", text.getText());
        assertEquals(1000, state.pos.x, 1e-6);
        assertEquals(2000, state.pos.y, 1e-6);
        assertEquals(30, state.rotationAngle, 0);
    }
}
