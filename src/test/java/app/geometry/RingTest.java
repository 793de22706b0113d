/*
 * Checks Ring orientation on the unit square. The ring reports 1, and ensureOrientation(-1)
 * reverses it so that the last vertex comes first and it no longer equals a fresh ring. Asking for
 * 1 again restores equality, and a two-vertex open ring reports 0.
 */
package app.geometry;

import static org.junit.Assert.*;

import org.junit.Test;

public class RingTest {

    @Test
    public void orientationAndReverse() {
        Vertex[] square = { new Vertex(0, 0, 0), new Vertex(1, 0, 0), new Vertex(1, 1, 0), new Vertex(0, 1, 0) };
        Ring ring = new Ring(square, true);
        assertEquals(1, ring.orientation());
        ring.ensureOrientation(-1);
        assertEquals(-1, ring.orientation());
        assertEquals(square[3], ring.getVertex(0));
        assertNotEquals(new Ring(square, true), ring);
        ring.ensureOrientation(1);
        assertEquals(new Ring(square, true), ring);
        assertEquals(0, new Ring(new Vertex[] { new Vertex(0, 0, 0), new Vertex(1, 1, 0) }, false).orientation());
    }
}
