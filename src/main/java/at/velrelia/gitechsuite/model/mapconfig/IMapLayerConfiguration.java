/*
 * Declares a map layer's settings as getter and setter pairs: a name, a service URL, several
 * boolean flags, a layer type, a long id and a String-to-String options map. It also defines
 * String constants to use as option keys.
 */
package at.velrelia.gitechsuite.model.mapconfig;

import java.util.Map;

/**
 *
 * Interface to implement a mapLayerConfig object.
 * MapLayerConfiguration objects are stored in the Set of the MapConfiguration Object.
 */
public interface IMapLayerConfiguration {

	/**
	 * predefined options so they could be extendable
	 */
	public static final String FORMAT = "format";
	public static final String PROJECTION = "projection";
	/**
	 * TYPE holds the key "layers" and STYLE holds "STYLES", so a key's text differs from its
	 * constant's name; look keys up through the constants.
	 */
	public static final String TYPE = "layers";
	public static final String STYLE = "STYLES";
	public static final String CQL = "CQL_FILTER";
	public static final String MIN_RES = "minResLayer";
	public static final String MAX_RES = "maxResLayer";

	public String getLayerName();
	public void setLayerName(String layerName);

	public String getServiceUrl();
	public void setServiceUrl(String serviceUrl);

	public boolean getIsWebMap();
	public void setIsWebMap(boolean isWebMap);

	public boolean getIsOnMap();
	public void setIsOnMap(boolean isOnMap);

	public boolean getIsOverlay();
	public void setIsOverlay(boolean isOverlay);

	public boolean isVisible();
	public void setVisible(boolean isVisible);

	public String getLayerType();
	public void setLayerType(String layerType);

	public long getId();
	public void setId(long id);

	public Map<String, String> getLayerOptions();
	public void setLayerOptions(Map<String, String> layerOptions);

}
