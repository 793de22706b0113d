/*
 * Builds per-node connection records for way segments. doCreateConnections decides from a
 * segment's oneway flags which of its end nodes get a link. doCreateLink then records a connection
 * carrying the node id, segment id and walk, bike and car flags in the connections map, keyed by
 * that node id. The map is shared state: every call adds to it until a subclass reads or clears
 * it.
 */
package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentConnection;
import at.velrelia.lis.graph.model.impl.WaySegmentConnection;
import at.velrelia.lis.graph.persistence.IGraphWriteDao;
import at.velrelia.lis.graph.segmentation.IStandaloneWayConnectionBuilder;
import at.velrelia.lis.graph.segmentation.IWayConnectionBuilder;
import at.velrelia.lis.graph.segmentation.IWaySegmentProducer;
import at.velrelia.lis.graph.service.IGraphProcessingOptions;

import gnu.trove.TLongObjectHashMap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Logger;

/**
 * Generic for WaySegments that are creating a connection reading the
 * native GraphNode setting in the WaySegment
 * 
 *
 * @param <T>
 */
public abstract class GenericWayConnectionBuilder<T extends IWaySegment> extends AbstractConnectionBuilder<T> implements IWayConnectionBuilder<T>, IStandaloneWayConnectionBuilder<T> {

	
	private static Logger log = Logger.getLogger(GenericWayConnectionBuilder.class); 
	
	
	@Override
	public int createConnections(String graphName) {
		throw new NotImplementedException("Please implement this method!");
	}

	@Override
	public List<T> createConnections(List<T> segments, IGraphProcessingOptions<T> options) {
		throw new NotImplementedException("Please implement this method!");
	}

	protected void doCreateConnections(T current){

		// Start and end are chosen by the oneway flags. A two-way segment links both nodes. A
		// oneway with reverse false links only its start node, and a oneway with reverse true
		// links only its end node.
		if (!current.isOneway() || ( current.isOneway() && !current.isOneway_reverse()))
			doCreateLink(current.getStartNodeId(), current.getId(), current.isWalk(), current.isBike(), current.isCar());

		if (!current.isOneway() || ( current.isOneway() &&  current.isOneway_reverse()))
			doCreateLink(current.getEndNodeId(), current.getId(), current.isWalk(), current.isBike(), current.isCar());



	}
	protected void doCreateLink(long nodeId, long segmentId, boolean validForWalk, boolean validForBike, boolean validForCar) {

		IWaySegmentConnection wrapper = new WaySegmentConnection(nodeId, segmentId, validForWalk, validForBike, validForCar);
		// A node's set is created the first time its id is seen, so all connections recorded at
		// one node collect in the same set.
		Set<IWaySegmentConnection> nodeConns = connections.get(nodeId);
		//get the list
		if (nodeConns == null) {
			nodeConns = new HashSet<>();
			connections.put(nodeId, nodeConns);
		}
		nodeConns.add(wrapper);
	}
	
	
	
	@Override
	public IWaySegmentProducer<T> getProducer() {
		return producer;
	}

	@Override
	public void setProducer(IWaySegmentProducer<T> producer) {
		this.producer = producer;
	}
	
	@Override
	public IGraphWriteDao<T> getDao() {
		return null;
	}
	@Override
	public void setDao(IGraphWriteDao<T> dao) {
		
	}
	
	
	/**
	 * Maps node id to the connections at that node. Filled by doCreateLink; V2 clears it for each
	 * batch.
	 */
	protected TLongObjectHashMap<Set<IWaySegmentConnection>> connections = new TLongObjectHashMap<Set<IWaySegmentConnection>>();
	
	/**
	 * Held here only for getProducer and setProducer.
	 */
	protected IWaySegmentProducer<T> producer;


}
