/*
 * Stores an ordered vertex array and a closed flag, and works on x and y only. orientation sums
 * shoelace terms over every edge, including the wrap from the last vertex to the first, whatever
 * the flag says. ensureOrientation reverses the order only when that sign is nonzero and differs
 * from the one asked for. equals compares the flag, the length, then each vertex in turn.
 */
package app.geometry;

public class Ring
{
    private Vertex[] vertices;
    private boolean closed;

    public Ring(int count)
    {
        // Slots start null and must be filled through getVertices before orientation or equals
        // runs.
        this.vertices = new Vertex[count];
        closed = false;
    }

    public Ring(Vertex[] vertices, boolean closed)
    {
        this.vertices = vertices.clone();
        this.closed = closed;
    }

    public int getVertexCount()
    {
        return vertices.length;
    }

    public boolean isClosed()
    {
        return closed;
    }

    public void setClosed(boolean closed)
    {
        this.closed = closed;
    }

    public Vertex getVertex(int index)
    {
        return vertices[index];
    }

    public Vertex[] getVertices()
    {
        // Returns the live array, so writes change this ring; reverse swaps in a new array,
        // leaving arrays handed out earlier in the old order.
        return vertices;
    }

    public void reverse()
    {
        final Vertex[] reversed = new Vertex[vertices.length];
        for (int i = 0; i < reversed.length; i++) {
            reversed[i] = vertices[reversed.length - i - 1];
        }
        vertices = reversed;
    }

    // Sign of the shoelace sum: 1, -1, or 0 for a degenerate ring.
    public int orientation()
    {
        double sum = 0.0;
        for (int i = 0; i < vertices.length; i++) {
            // For the square (0,0),(1,0),(1,1),(0,1) the terms are 0+1+1+0 = 2, giving 1; an empty
            // ring skips the loop and returns 0.
            final int next = (i + 1) % vertices.length;
            sum += vertices[i].x * vertices[next].y - vertices[i].y * vertices[next].x;
        }
        int result = 0;
        if (sum > 0.0) {
            result = 1;
        } else if (sum < 0.0) {
            result = -1;
        }
        return result;
    }

    public void ensureOrientation(int wanted)
    {
        int o = orientation();
        if (o != 0 && o != wanted) {
            reverse();
        }
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o != null && o instanceof Ring) {
            Ring other = (Ring) o;
            if (other.closed == closed && other.vertices.length == vertices.length) {
                for (int i = 0; i < vertices.length; i++) {
                    if (!other.vertices[i].equals(vertices[i])) {
                        return result;
                    }
                }
                result = true;
            }
        }
        return result;
    }
}
