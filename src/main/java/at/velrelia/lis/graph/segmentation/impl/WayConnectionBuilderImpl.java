/*
 * Takes every connection-building behaviour unchanged from the generic builder.
 */
package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.lis.graph.model.IWaySegment;

public class WayConnectionBuilderImpl<T extends IWaySegment> extends GenericWayConnectionBuilder<T> {

}
