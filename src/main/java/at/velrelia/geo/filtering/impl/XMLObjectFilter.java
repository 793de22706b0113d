/*
 * Adds nothing to AbstractObjectFilter; all behaviour comes from the superclass.
 */
package at.velrelia.geo.filtering.impl;

import at.velrelia.geo.filtering.AbstractObjectFilter;

public class XMLObjectFilter extends AbstractObjectFilter {

}
