/*
 * Adds nothing to AbstractLayerFilter; all behaviour comes from the superclass.
 */
package at.velrelia.geo.filtering.impl;

import at.velrelia.geo.filtering.AbstractLayerFilter;

public class XMLLayerFilter extends AbstractLayerFilter {

}
