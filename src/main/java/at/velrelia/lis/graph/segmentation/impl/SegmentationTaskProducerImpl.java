/*
 * Binds the generic task producer to plain way segments and segmentation tasks, adding nothing.
 */
package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.segmentation.model.ISegmentationTask;

public class SegmentationTaskProducerImpl extends GenericSegmentationTaskProducerImpl<IWaySegment,ISegmentationTask>{

}
