package at.velrelia.lis.graph.segmentation;

import at.velrelia.lis.graph.model.IGraphModelFactory;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.service.IGraphProcessingOptions;

import java.util.List;

/**
 * Sets the start and end node connections of segments.
 */
public interface IWayConnectionBuilder<T extends IWaySegment> {

	/**
	 * @return the given segments, their connection lists set
	 */
	public List<T> createConnections(List<T> segments, IGraphProcessingOptions<T> options);

	public IGraphModelFactory<T> getModelFactory();

	public void setModelFactory(IGraphModelFactory<T> modelFactory);

}
