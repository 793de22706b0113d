/*
 * Gathers the settings that drive a graph build: which segments to take (area, access types,
 * highway tag filters), what to call the graph and whether an existing one may be replaced, and
 * which segment processors condition the segments. It also carries free-form string properties.
 */
package at.velrelia.lis.graph.service;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.SegmentAccessType;
import at.velrelia.lis.graph.processor.ISegmentProcessor;

import com.vividsolutions.jts.geom.Polygon;

import java.util.List;
import java.util.Map;

public interface IGraphProcessingOptions<T extends IWaySegment> {
	
	public List<SegmentAccessType> getAccessTypes();
	public void setAccessTypes(List<SegmentAccessType> accessTypes);
	
	public boolean isOverrideGraphIfExtists();
	public void setOverrideGraphIfExsists(boolean overrideGraphIfExsists);
	
	public void addHighwayTagFilter(String highwayTagFilter);
	public List<String> getHighwayTagFilters();
	public void setHighwayTagFilters(List<String> highwayTagFilters);
	
	public Polygon getBounds();
	public void setBounds(Polygon bounds);

	/**
	 * Outer keys map to inner maps of parameter names and values, which is the same shape that the
	 * convenience processSegments in IGraphProcessingService accepts.
	 */
	public Map<String, Map<String, Object>> getProcessorParams();
	public void setProcessorParams(Map<String, Map<String, Object>> processorParams);

	public String getGraphName();
	public void setGraphName(String graphName);

	public List<ISegmentProcessor<T>> getSegmentProcessors();
	/**
	 * This appends a single processor, while the setter replaces the whole list.
	 */
	public void addSegmentProcessor(ISegmentProcessor<T> segmentProcessor);
	public void setSegmentProcessors(List<ISegmentProcessor<T>> segmentProcessors);
	
	public String getProperty(String key);
	public void setProperty(String key, String value);
	


}
