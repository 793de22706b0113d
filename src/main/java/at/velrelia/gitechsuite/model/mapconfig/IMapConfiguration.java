package at.velrelia.gitechsuite.model.mapconfig;

import java.util.Map;
import java.util.Set;

/**
 * Interface to implement a mapConfig object.
 * MapLayerConfiguration objects are stored inside a set.
 */
public interface IMapConfiguration {
	
	/**
	 * returns the db stuff
	 */
	public long getId();
	public void setId(long uid);
	
	/**
	 * The layers of this map; as a Set, it holds each layer at most once by equals.
	 */
	public Set<IMapLayerConfiguration> getMapLayers();
	public void setMapLayers(Set<IMapLayerConfiguration> mcls);
	
	public String getMapName();
	public void setMapName(String name);
	
	public String getMapDescription();
	public void setMapDescription(String description);
	
	public String getGmapKey();
	public void setGmapKey(String key);

	public boolean getUseVE();
	public void setUseVE(boolean ve);
	
	public boolean getUseGoogleMaps();
	public void setUseGoogleMaps(boolean gm);
	
	/**
	 * Key/value options for the whole map; per-layer options are kept in each layer's
	 * getLayerOptions.
	 */
	public Map<String, String> getMapOptions();
	public void setMapOptions(Map<String, String> options);

}
