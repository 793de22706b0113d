// Stand-in for the map SDK (com.renvinor): a style's colour as an ARGB int, compared by value.
package com.renvinor.style;

public final class Color {
    public final int colorInt;

    public Color(int colorInt) {
        this.colorInt = colorInt;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).colorInt == colorInt;
    }

    @Override
    public int hashCode() {
        return colorInt;
    }
}
