package at.velrelia.lis.graph.persistence;

import at.velrelia.lis.graph.model.IWaySegment;

import java.util.List;

/**
 * write data access which is composed of several {@link IGraphWriteDao}
 * instances.
 */
public interface ICompositeGraphWriteDao<T extends IWaySegment> extends
		IGraphWriteDao<T> {

	/**
	 * The write daos this composite is built from.
	 */
	public List<IGraphWriteDao<T>> getGraphWriteDaos();

	public void setGraphWriteDaos(List<IGraphWriteDao<T>> graphWriteDaos);

}
