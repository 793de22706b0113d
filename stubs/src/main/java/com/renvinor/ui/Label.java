// Stand-in for the map SDK (com.renvinor): the label an element shows when selected; the stand-in shows none.
package com.renvinor.ui;

public abstract class Label {
}
