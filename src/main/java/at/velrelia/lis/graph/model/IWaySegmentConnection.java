package at.velrelia.lis.graph.model;

import java.util.Map;

/**
 * Link from a graph node to a segment that may be entered there, with the modes allowed on it.
 */
public interface IWaySegmentConnection {

	public long getNodeId();
	public void setNodeId(long nodeId);

	public long getSegmentId();
	public void setSegmentId(long segmentId);

	public boolean isValidForWalk();
	public void setValidForWalk(boolean validForWalk);

	public boolean isValidForBike();
	public void setValidForBike(boolean validForBike);

	public boolean isValidForCar();
	public void setValidForCar(boolean validForCar);

	public Map<String, String> getTags();
	public void setTags(Map<String, String> tags);

}
