/*
 * Decides visibility from an ordered list of layer definitions: an object is shown when an active
 * layer contains it, and isValid is the inverse of that. getIdentifier names the first layer that
 * contains the object, active or not. The key and value checking methods return empty or neutral
 * results, while getCompleteStatus and getInputType throw a RuntimeException.
 */
package at.velrelia.geo.filtering;

import at.velrelia.geo.filtering.ValueEvaluator.EvaluationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AbstractLayerFilter implements LayerFilter {
	/**
	 * Returned directly by getLayers, so changes made through that list affect this filter; the
	 * list order decides which layer getlayer returns.
	 */
	protected final ArrayList<LayerDefinition> layers = 
			new ArrayList<LayerDefinition>();

	/**
	 * Only stored and toggled here; showLayer does not read it.
	 */
	private boolean enabled = true;

	@Override
	public boolean showLayer(GeoObject geoObject) {
		boolean res = false;
		// Layers are checked in order, and the first active layer containing the object returns
		// true; with no layers, or none active, the result is false.
		for (LayerDefinition l : layers) {
			if (l.isInLayer(geoObject) && l.active) {
				return true;
			}
		}
		return res;
	}

	@Override
	public boolean isValid(GeoObject geoObject) {
		// An object counts as valid only when no active layer shows it.
		return !showLayer(geoObject);
	}

	@Override
	public boolean isIdentifier(String key, GeoObject geoObject) {
		return false;
	}

	@Override
	public Map<String, EvaluationResult> getErrors(GeoObject geoObject) {
		return new HashMap<String, ValueEvaluator.EvaluationResult>();
	}

	@Override
	public EvaluationResult getStatus(GeoObject geoObject, String key,
			String value) {
		return ValueEvaluator.EvaluationResult.NOT_CHECKED;
	}

	@Override
	public List<String> getSuggestions(GeoObject geoObject, String key) {
		return new ArrayList<String>();
	}

	@Override
	public ArrayList<LayerDefinition> getLayers() {
		return layers;
	}

	@Override
	public LayerDefinition getlayer(GeoObject geoObject) 
	{
		// Ignores the active flag, unlike showLayer, so an object in an inactive layer still gets
		// that layer; null when no layer contains it.
		for (LayerDefinition l : layers) {
			if (l.isInLayer(geoObject)) {
				return l;
			}
		}
		return null;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void toggleEnabled() {
		enabled = !enabled;
	}

	@Override
	public String getIdentifier(GeoObject geoObject, String key) {
		LayerDefinition def = getlayer(geoObject);
		return def != null ? def.getName() : null;
	}

	@Override
	public EvaluationResult getCompleteStatus(GeoObject geoObject,
			String key, String value) {
		throw new RuntimeException("getCompleteStatus is not supported by a LayerFilter");
	}

	@Override
	public EditorInfo getInputType(GeoObject geoObject, String key) {
		throw new RuntimeException("getInputType is not supported by a LayerFilter");
	}

	@Override
	public List<NodeDefinition> getNodeDefinitions() {
		return null;
	}

	@Override
	public List<WayDefinition> getWayDefinitions() {
		return null;
	}

	@Override
	public String getDefaultValue(GeoObject geoObject, String key) {
		return null;
	}

	@Override
	public boolean allowsAdditional(GeoObject object, String key) {
		return false;
	}

	@Override
	public void setStrictMode(boolean strictMode) {
	}

	@Override
	public boolean istStrictMode() {
		return false;
	}

	@Override
	public Set<String> getNodeIdentifiers() {
		return new HashSet<String>();
	}

	@Override
	public Set<String> getWayIdentifiers() {
		return new HashSet<String>();
	}

	@Override
	public String getLabel(String key) {
		return null;
	}

}
