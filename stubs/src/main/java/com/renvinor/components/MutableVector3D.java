// Stand-in for the map SDK (com.renvinor): a 3D vector that is overwritten in place; it holds what a mutable point holds.
package com.renvinor.components;

public class MutableVector3D extends MutablePoint3D {
}
