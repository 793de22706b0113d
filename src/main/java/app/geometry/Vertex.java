/*
 * Mutable point with public x, y and z; equality compares exact doubles and ignores z, so rings
 * match on x and y alone.
 */
package app.geometry;

public class Vertex {

    public double x;
    public double y;
    public double z;

    public Vertex(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // Only x and y take part in the comparison.
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof Vertex) {
            Vertex other = (Vertex) o;
            if (other.x == x && other.y == y) {
                result = true;
            }
        }
        return result;
    }

}
