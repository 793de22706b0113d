package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.lis.graph.model.IGraphModelFactory;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.segmentation.IWayConnectionBuilder;

/**
 * Holds the model factory for subclasses. The field stays null until setModelFactory is called, so
 * it must be set before building connections.
 */
public abstract class AbstractConnectionBuilder<T extends IWaySegment> implements IWayConnectionBuilder<T> {

	/**
	 * Model factory used to create connecions, endnodes and waysegments.
	 */
	protected IGraphModelFactory<T> modelFactory;
	
	/**
	 * Model factory used to create connecions, endnodes and waysegments.
	 */
	@Override
	public IGraphModelFactory<T> getModelFactory() {
		return modelFactory;
	}

	/**
	 * Model factory used to create connecions, endnodes and waysegments.
	 */
	@Override
	public void setModelFactory(IGraphModelFactory<T> modelFactory) {
		this.modelFactory = modelFactory;
	}
	
}
