package at.velrelia.lis.graph.segmentation.dao;

import at.velrelia.lis.graph.model.SegmentAccessType;
import at.velrelia.lis.graph.segmentation.model.ISegmentationTask;

import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * Load Dao for {@link ISegmentationTask}.
 */
public interface ISegmentationConnectionPointDao<T extends ISegmentationTask> {

	/**
	 * Expects an empty task queue, the bbox to restrict the area where ways
	 * should be loaded, and an optional List of tags which should be loaded
	 * for the relevant ways.
	 * 
	 * @param queue empty queue to where tasks will be added.
	 * @param bbox restrict ways to area (ways that touches the bbox)
	 * @param loadTags tags which should be loaded for the relevant ways
	 */
	public void readWaysWithConnectionPoints(BlockingQueue<T> queue, Point connectionPoint, Polygon bbox, List<SegmentAccessType> accessTypes, String... loadTags);
}
