/*
 * Turns one OSM way's tags into the routing values its segments inherit. The constructor computes
 * every flag and number once; the getters then return the stored fields, or read name and highway
 * straight from the tag map. The split node lists start empty and are handed out as the live
 * lists, so whoever reads the way fills them in ascending order. The node ids and the tag cache
 * can be replaced later through setters.
 */
package at.velrelia.lis.graph.segmentation.model.impl;

import at.velrelia.lis.graph.cache.INodeTagCache;
import at.velrelia.lis.graph.segmentation.model.IWayNodeAndNodeTagCacheAwareSegmentationTask;
import at.velrelia.lis.graph.segmentation.model.IWayTagsAwareSegmentationTask;

import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A way to cut into segments, for all segmentation variants; its reader adds the split nodes. The
 * access flags and values come from its OSM way tags: highway (street type, road class, access,
 * default speed), oneway, junction, maxspeed, lanes and name. A default speed is also given as
 * generated tag "maxspeed".
 */
public class SegmentationTaskImpl implements IWayTagsAwareSegmentationTask, IWayNodeAndNodeTagCacheAwareSegmentationTask {

	/**
	 * Highway types by functional road class (the index); any other type has class 7.
	 */
	private static final List<String> ROAD_CLASSES = Arrays.asList("motorway", "trunk", "primary", "secondary", "tertiary", "unclassified", "residential", "service");

	/**
	 * Speed in km/h of each road class when the way has no maxspeed tag.
	 */
	private static final short[] DEFAULT_SPEEDS = { 130, 100, 100, 80, 70, 50, 50, 30 };

	private long wayId;
	private Geometry wayGeometry;
	private List<Long> nodeIds;
	/**
	 * The getter returns this list itself, so adding to the returned list changes this task.
	 */
	private List<Integer> splitNodeIndexes = new ArrayList<Integer>();
	private List<Long> splitNodesIds = new ArrayList<Long>();
	private Map<String, String> wayTags;
	/**
	 * Holds only values computed here rather than read from the way, which at present means at
	 * most the default "maxspeed".
	 */
	private Map<String, String> generatedWayTags = new HashMap<String, String>();
	private INodeTagCache cache;
	private boolean walk, bike, car, oneway, oneway_reverse, maxSpeedGenerated;
	private short frc, maxSpeed, lanes;

	public SegmentationTaskImpl(long wayId, Geometry wayGeometry, List<Long> nodeIds, Map<String, String> wayTags) {
		this.wayId = wayId;
		this.wayGeometry = wayGeometry;
		this.nodeIds = nodeIds;
		this.wayTags = wayTags;
		// A missing tag becomes the string "null", which matches no road class. Removing "_link"
		// gives a ramp the class of its road, e.g. "primary_link" becomes "primary", frc 2.
		String highway = String.valueOf(wayTags.get("highway")).replace("_link", "");
		frc = (short) (ROAD_CLASSES.contains(highway) ? ROAD_CLASSES.indexOf(highway) : 7);
		car = ROAD_CLASSES.contains(highway) || highway.equals("living_street") || highway.equals("road");
		// Classes 0 and 1 (motorway, trunk) are closed to walking and therefore to bikes. Every
		// other type, including unknown ones at class 7, is walkable.
		walk = frc > 1;
		bike = walk && !highway.equals("footway") && !highway.equals("steps");
		String onewayTag = String.valueOf(wayTags.get("oneway"));
		oneway_reverse = onewayTag.equals("-1");
		// "-1" sets both flags, meaning oneway against the node order. Motorways (frc 0) and
		// roundabouts count as oneway even without a oneway tag.
		oneway = oneway_reverse || Arrays.asList("yes", "true", "1").contains(onewayTag) || frc == 0 || "roundabout".equals(wayTags.get("junction"));
		// Only plain digits count, so "50 mph", "none" or a missing tag fall back to the class
		// default, e.g. "residential" without maxspeed gets 50. A digit string too large for a
		// short makes parseShort throw.
		maxSpeedGenerated = !String.valueOf(wayTags.get("maxspeed")).matches("\\d+");
		maxSpeed = maxSpeedGenerated ? DEFAULT_SPEEDS[frc] : Short.parseShort(wayTags.get("maxspeed"));
		if (maxSpeedGenerated) {
			generatedWayTags.put("maxspeed", String.valueOf(maxSpeed));
		}
		// Same digits-only rule as maxspeed; anything else, including a missing tag, gives one
		// lane.
		lanes = String.valueOf(wayTags.get("lanes")).matches("\\d+") ? Short.parseShort(wayTags.get("lanes")) : 1;
	}

	@Override
	public long getWayId() {
		return wayId;
	}

	@Override
	public Geometry getWayGeometry() {
		return wayGeometry;
	}

	@Override
	public List<Integer> getSplitNodeIndexes() {
		return splitNodeIndexes;
	}

	@Override
	public List<Long> getSplitNodesIds() {
		return splitNodesIds;
	}

	@Override
	public boolean isWalk() {
		return walk;
	}

	@Override
	public boolean isBike() {
		return bike;
	}

	@Override
	public boolean isCar() {
		return car;
	}

	@Override
	public boolean isOneway() {
		return oneway;
	}

	@Override
	public boolean isOneway_reverse() {
		return oneway_reverse;
	}

	@Override
	public boolean isMaxSpeedGenerated() {
		return maxSpeedGenerated;
	}

	@Override
	public short getFrc() {
		return frc;
	}

	@Override
	public short getMaxSpeed() {
		return maxSpeed;
	}

	@Override
	public short getLanes() {
		return lanes;
	}

	@Override
	public String getName() {
		return wayTags.get("name");
	}

	@Override
	public String getStreetType() {
		// Returns the raw tag, so a ramp keeps its "_link" suffix here although frc ignores it. It
		// is null when the way has no highway tag.
		return wayTags.get("highway");
	}

	@Override
	public Map<String, String> getWayTags() {
		return wayTags;
	}

	@Override
	public Map<String, String> getGeneratedWayTags() {
		return generatedWayTags;
	}

	@Override
	public List<Long> getNodeIds() {
		return nodeIds;
	}

	@Override
	public void setNodeIds(List<Long> nodeIds) {
		this.nodeIds = nodeIds;
	}

	@Override
	public INodeTagCache getCache() {
		return cache;
	}

	@Override
	public void setCache(INodeTagCache cache) {
		this.cache = cache;
	}

}
