/*
 * Holds the settings of one processing run: they are filled by setters and read by the processing
 * service. Its lists and maps start empty and mutable. The add methods append to whatever list is
 * current, so after a setter they write into the caller's list.
 */
package at.velrelia.lis.graph.service.impl;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.SegmentAccessType;
import at.velrelia.lis.graph.processor.ISegmentProcessor;
import at.velrelia.lis.graph.service.IGraphProcessingOptions;

import com.vividsolutions.jts.geom.Polygon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts with all access types, no filters, processors or parameters, and no override of an
 * existing graph.
 */
public class GraphProcessingOptionsImpl<T extends IWaySegment> implements IGraphProcessingOptions<T> {

	private List<SegmentAccessType> accessTypes = SegmentAccessType.checkAndParseAccessTypes(null);
	private boolean overrideGraphIfExists = false;
	private List<String> highwayTagFilters = new ArrayList<String>();
	/**
	 * Null until set; processSegments fetches only the segments within these bounds.
	 */
	private Polygon bounds;
	/**
	 * Keyed by processor id; a processor with no entry runs without parameters.
	 */
	private Map<String, Map<String, Object>> processorParams = new HashMap<String, Map<String, Object>>();
	private String graphName;
	/**
	 * Run in list order, each over all segments before the next one starts.
	 */
	private List<ISegmentProcessor<T>> segmentProcessors = new ArrayList<ISegmentProcessor<T>>();
	/**
	 * Free string settings. getProperty gives null for a key never set, and setting a key again
	 * replaces its value.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	@Override
	public List<SegmentAccessType> getAccessTypes() {
		return accessTypes;
	}

	@Override
	public void setAccessTypes(List<SegmentAccessType> accessTypes) {
		this.accessTypes = accessTypes;
	}

	@Override
	public boolean isOverrideGraphIfExtists() {
		return overrideGraphIfExists;
	}

	@Override
	public void setOverrideGraphIfExsists(boolean overrideGraphIfExsists) {
		this.overrideGraphIfExists = overrideGraphIfExsists;
	}

	@Override
	public void addHighwayTagFilter(String highwayTagFilter) {
		// Fails if the current list has a fixed size, such as one set from Arrays.asList.
		highwayTagFilters.add(highwayTagFilter);
	}

	@Override
	public List<String> getHighwayTagFilters() {
		return highwayTagFilters;
	}

	@Override
	public void setHighwayTagFilters(List<String> highwayTagFilters) {
		this.highwayTagFilters = highwayTagFilters;
	}

	@Override
	public Polygon getBounds() {
		return bounds;
	}

	@Override
	public void setBounds(Polygon bounds) {
		this.bounds = bounds;
	}

	@Override
	public Map<String, Map<String, Object>> getProcessorParams() {
		return processorParams;
	}

	@Override
	public void setProcessorParams(Map<String, Map<String, Object>> processorParams) {
		// Replaces the map rather than merging into it; a null map makes every processor run
		// without parameters.
		this.processorParams = processorParams;
	}

	@Override
	public String getGraphName() {
		return graphName;
	}

	@Override
	public void setGraphName(String graphName) {
		this.graphName = graphName;
	}

	@Override
	public List<ISegmentProcessor<T>> getSegmentProcessors() {
		return segmentProcessors;
	}

	@Override
	public void addSegmentProcessor(ISegmentProcessor<T> segmentProcessor) {
		segmentProcessors.add(segmentProcessor);
	}

	@Override
	public void setSegmentProcessors(List<ISegmentProcessor<T>> segmentProcessors) {
		this.segmentProcessors = segmentProcessors;
	}

	@Override
	public String getProperty(String key) {
		return properties.get(key);
	}

	@Override
	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

}
