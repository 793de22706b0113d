/*
 * Declares the reusable part of a layer setup as getter and setter pairs. It has the same members
 * as IMapLayerConfiguration except the on-map and visibility flags and the option key constants.
 */
package at.velrelia.gitechsuite.model.mapconfig;

import java.util.Map;

/**
 * 
 * Interface to implement a mapLayerTemplate object.
 */
public interface IMapLayerTemplate {
	
	public String getLayerName();
	public void setLayerName(String layerName);
	
	public String getServiceUrl();
	public void setServiceUrl(String serviceUrl);
	
	public boolean getIsWebMap();
	public void setIsWebMap(boolean isWebMap);

	public boolean getIsOverlay();
	public void setIsOverlay(boolean isOverlay);
	
	public String getLayerType();
	public void setLayerType(String layerType);

	public long getId();
	public void setId(long id);

	public Map<String, String> getLayerOptions();
	public void setLayerOptions(Map<String, String> options);

}
