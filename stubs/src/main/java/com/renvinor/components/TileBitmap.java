// Stand-in for the map SDK (com.renvinor): a loaded raster tile; the stand-in loads none, so none is made.
package com.renvinor.components;

public class TileBitmap {
}
