// Stand-in for the map SDK (com.renvinor): a growing list of ints.
package com.renvinor.utils;

import java.util.ArrayList;

public class IntArrayList extends ArrayList<Integer> {
    private static final long serialVersionUID = 1L;
}
