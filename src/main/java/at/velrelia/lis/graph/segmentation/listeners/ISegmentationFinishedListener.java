package at.velrelia.lis.graph.segmentation.listeners;

/**
 * Told once a segmentation run has saved all its segments.
 */
public interface ISegmentationFinishedListener {

	public void segmentationFinished();

}
