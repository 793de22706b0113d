package at.velrelia.lis.graph.segmentation;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.persistence.IGraphWriteDao;

/**
 * Builds the connections of a stored graph, reading its segments through the producer and writing
 * the connections through the dao.
 */
public interface IStandaloneWayConnectionBuilder<T extends IWaySegment> {

	/**
	 * @return number of connections created
	 */
	public int createConnections(String graphName);

	public IWaySegmentProducer<T> getProducer();

	public void setProducer(IWaySegmentProducer<T> producer);

	public IGraphWriteDao<T> getDao();

	public void setDao(IGraphWriteDao<T> dao);

}
