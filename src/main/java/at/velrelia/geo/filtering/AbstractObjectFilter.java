/*
 * Checks map objects against definition lists. getErrors merges the per-key results of every
 * definition, and isValid reads that map with strict or normal success checks, depending on
 * strictMode. The per-key queries pick the node or way list from the object's runtime type and
 * scan it in list order, so the first definition that lists a key usually decides.
 * defaultInputType is static and is shared by every instance.
 */
package at.velrelia.geo.filtering;

import at.velrelia.geo.filtering.ValueEvaluator.EvaluationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Base for filters checking Node and Way objects against their definition lists; other GeoObject
 * types get null, false, an empty list or map, or the default input type.
 */
public abstract class AbstractObjectFilter implements ObjectFilter {
	/**
	 * Static, so setDefaultInputType changes it for every filter; it is returned when no
	 * definition lists a key, or for objects that are neither nodes nor ways.
	 */
	private static EditorInfo defaultInputType = EditorInfo.TEXT;

	/**
	 * Selects the check used by isValid: isStrictCheckSuccess when true, isSuccess otherwise;
	 * defaults to false.
	 */
	private boolean strictMode;
	
	public static void setDefaultInputType(EditorInfo defaultInputType) {
		AbstractObjectFilter.defaultInputType = defaultInputType;
	}

	public static EditorInfo getDefaultInputType() {
		return defaultInputType;
	}

	/**
	 * Both lists are returned directly by their getters, so changes made through them affect this
	 * filter; their order decides the first-match lookups below.
	 */
	protected final ArrayList<NodeDefinition> nodeDefinitions =
			new ArrayList<NodeDefinition>();
	
	protected final ArrayList<WayDefinition> wayDefinitions =
			new ArrayList<WayDefinition>();
	
	boolean enabled = true;
	
	@Override
	public boolean isValid(GeoObject geoObject) {
		Map<String, EvaluationResult> errors = getErrors(geoObject);
		boolean valid = true;
		// Stops at the first failing result; an empty map, as for objects that are neither nodes
		// nor ways, counts as valid.
		for (EvaluationResult e : errors.values()) {
			if (strictMode) {
				if (!e.isStrictCheckSuccess()) {
					valid = false;
					break;
				}
			}
			else {
				if (!e.isSuccess()) {
					valid = false;
					break;
				}
			}
		}
		return valid;
	}
	
	@Override
	public List<NodeDefinition> getNodeDefinitions() {
		return nodeDefinitions;
	}

	@Override
	public List<WayDefinition> getWayDefinitions() {
		return wayDefinitions;
	}
	
	@Override
	public Map<String, EvaluationResult> getErrors(GeoObject geoObject) {
		// Types other than Node and Way get an empty map.
		return geoObject instanceof Node ?
			getErrors((Node) geoObject) :
			geoObject instanceof Way ?
				getErrors((Way) geoObject) :
				new HashMap<String, EvaluationResult>();
	}
	
	@Override
	public boolean isIdentifier(String key, GeoObject geoObject) {
		return geoObject instanceof Node ?
			isIdentifier(key, geoObject, nodeDefinitions) :
			geoObject instanceof Way ?
				isIdentifier(key, geoObject, wayDefinitions) :
				false;
	}

	private boolean isIdentifier(
			String key,
			GeoObject geoObject,
			ArrayList<? extends ObjectDefinition<?>> definitions) {
		for (ObjectDefinition<?> definition : definitions) {
			// True only if some definition uses this key as its own key and is marked as an
			// identifier, and the object actually has a value for the key.
			if (definition.getKey().equals(key) &&
					geoObject.getProperty(key) != null &&
					definition.isIdentifier()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Chosen when the argument's static type is Node or Way; the GeoObject overload reaches them
	 * by its runtime instanceof checks.
	 */
	public Map<String, EvaluationResult> getErrors(Node node) {
		return getErrors(node, nodeDefinitions);
	}
	
	public Map<String, EvaluationResult> getErrors(Way way) {
		return getErrors(way, wayDefinitions);
	}
	
	private Map<String, EvaluationResult> getErrors(
			GeoObject object, 
			List<? extends ObjectDefinition> definition) {
		Map<String, EvaluationResult> result = new HashMap<String, EvaluationResult>();
		for (int i = 0; i < definition.size(); i++) {
			Map<String, EvaluationResult> errors = definition.get(i).matches(object);
			// Example: definition 0 reports key x as a failure and definition 2 reports x as a
			// strict success, so the map ends up with definition 2's result; when both fail,
			// definition 0's result stays.
			for (String key : errors.keySet()) {
				// a strict success from any definition wins over earlier results
				if (!result.containsKey(key) ||
						(!result.get(key).isStrictCheckSuccess() && errors.get(key).isStrictCheckSuccess())) {
					result.put(key, errors.get(key));
				}
			}
		}
		return result;
	}

	@Override
	public EvaluationResult getStatus(GeoObject geoObject, String key, String value) {
		// Returns null for other object types, whereas getErrors returns an empty map for them.
		return geoObject instanceof Node ?
				getStatus(geoObject, nodeDefinitions, key, value) :
					geoObject instanceof Way ?
							getStatus(geoObject, wayDefinitions, key, value) :
								null;
	}

	@Override
	public EvaluationResult getCompleteStatus(GeoObject geoObject, String key,
			String value) {
		return geoObject instanceof Node ?
				getCompleteStatus(geoObject, nodeDefinitions, key, value) :
					geoObject instanceof Way ?
							getCompleteStatus(geoObject, wayDefinitions, key, value) :
								null;
	}

	private EvaluationResult getCompleteStatus(
			GeoObject geoObject,
			ArrayList<? extends ObjectDefinition<?>> defs,
			String key,
			String value) {
		// Uses matchesOptional rather than matches; returns the first non-OK result in list order,
		// and OK when the list is empty or every definition passes.
		for (ObjectDefinition<?> def : defs) {
			EvaluationResult res = def.matchesOptional(geoObject, key, value);
			if (res != EvaluationResult.OK) {
				return res;
			}
		}
		return EvaluationResult.OK;
	}

	private EvaluationResult getStatus(
			GeoObject geoObject,
			ArrayList<? extends ObjectDefinition<?>> defs,
			String key, 
			String value) {
		// Definitions are not narrowed with isA here; the first non-OK answer in list order is
		// returned, or OK if there is none.
		for (ObjectDefinition<?> def : defs) {
			EvaluationResult res = def.matches(geoObject, key, value);
			if (res != EvaluationResult.OK) {
				return res;
			}
		}
		return EvaluationResult.OK;
	}

	@Override
	public List<String> getSuggestions(GeoObject geoObject, String key) {
		return geoObject instanceof Node ?
				getSuggestions(geoObject, nodeDefinitions, key) :
					geoObject instanceof Way ?
							getSuggestions(geoObject, wayDefinitions, key) :
								new ArrayList<String>();
	}

	private List<String> getSuggestions(
			GeoObject geoObject,
			ArrayList<? extends ObjectDefinition<?>> defs,
			String key) {
		// A set, so a value offered by several definitions appears once; the returned list has no
		// defined order.
		HashSet<String> result = new HashSet<String>();
		for (ObjectDefinition<?> def : defs) {
			if (def.isA(geoObject) && def.getImpliedValues().containsKey(key)) {
				result.add(def.getImpliedValues().get(key));
			}
		}
		// When the object already has keys, suggestions come from definitions it matches through
		// isA; with no keys, definitions whose own key equals the requested key are used instead,
		// e.g. a fresh object asking for k gets the suggestions of the definition keyed k.
		if (geoObject.getKeys().size() > 0)
		{
			for (ObjectDefinition<?> def : defs) {
				if (def.isA(geoObject)) {
					// The mandatory entry takes precedence; the optional entry is read only when
					// the key is not mandatory for that definition.
					if (def.getMandatoryKeys().containsKey(key)) {
						result.addAll(def.getMandatoryKeys().get(key).getSuggestedValues());
					}
					else if (def.getOptionalKeys().containsKey(key)) {
						result.addAll(def.getOptionalKeys().get(key).getSuggestedValues());
					}
				}
			}
		}
		else
		{
			for (ObjectDefinition<?> def : defs) {
				if (def.key.equals(key)) {
					if (def.getMandatoryKeys().containsKey(key)) {
						result.addAll(def.getMandatoryKeys().get(key).getSuggestedValues());
					}
					else if (def.getOptionalKeys().containsKey(key)) {
						result.addAll(def.getOptionalKeys().get(key).getSuggestedValues());
					}
				}
			}
		}
		return new ArrayList<String>(result);
	}

	@Override
	public String getLabel(String key) {
		return null;
	}

	@Override
	public boolean allowsAdditional(GeoObject object, String key) {
		return object instanceof Node ?
				allowsAdditional(object, nodeDefinitions, key) :
					object instanceof Way ?
							allowsAdditional(object, wayDefinitions, key) :
							false;
	}
	
	private boolean allowsAdditional(
			GeoObject object,
			ArrayList<? extends ObjectDefinition<?>> defs,
			String key) {
		// The first definition the object matches that lists the key decides, checking mandatory
		// before optional within it; false when none lists it.
		for (ObjectDefinition<?> def : defs) {
			if (def.isA(object) && def.getMandatoryKeys().containsKey(key)) {
				return def.getMandatoryKeys().get(key).isAllowsOwnDefinition();
			}
			else if (def.isA(object) && def.getOptionalKeys().containsKey(key)) {
				return def.getOptionalKeys().get(key).isAllowsOwnDefinition();
			}
		}
		return false;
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
	
	public String getIdentifier(GeoObject geoObject
			, ArrayList<? extends ObjectDefinition<?>> defs, String key) {
		// The result depends only on list order and key, without isA: the first definition listing
		// the key, mandatory before optional, supplies the name; null when none lists it.
		for (ObjectDefinition<?> def : defs) {
			if (def.getMandatoryKeys().containsKey(key)) {
				return def.getMandatoryKeys().get(key).getName();
			}
			else if (def.getOptionalKeys().containsKey(key)) {
				return def.getOptionalKeys().get(key).getName();
			}
		}
		return null;
	}
	
	@Override
	public String getIdentifier(GeoObject geoObject, String key) {
		return geoObject instanceof Node ?
				getIdentifier(geoObject, nodeDefinitions, key) :
					geoObject instanceof Way ?
							getIdentifier(geoObject, wayDefinitions, key) :
								null;
	}
	
	@Override
	public EditorInfo getInputType(GeoObject geoObject, String key) {
		// Objects that are neither nodes nor ways get defaultInputType rather than null.
		return geoObject instanceof Node ?
				getInputType(geoObject, nodeDefinitions, key) :
					geoObject instanceof Way ?
							getInputType(geoObject, wayDefinitions, key) :
								defaultInputType;
	}

	public EditorInfo getInputType(GeoObject geoObject
			, ArrayList<? extends  ObjectDefinition<?>> defs, String key) {
		// The first definition listing the key decides, mandatory before optional; falls back to
		// the static defaultInputType when none lists it.
		for (ObjectDefinition<?> def : defs) {
			if (def.getMandatoryKeys().containsKey(key)) {
				return def.getMandatoryKeys().get(key).getInputType();
			}
			else if (def.getOptionalKeys().containsKey(key)) {
				return def.getOptionalKeys().get(key).getInputType();
			}
		}
		return defaultInputType;
	}

	@Override
	public String getDefaultValue(GeoObject geoObject, String key) {
		return geoObject instanceof Node ?
				getDefaultValue(geoObject, nodeDefinitions, key) :
					geoObject instanceof Way ?
							getDefaultValue(geoObject, wayDefinitions, key) :
								null;
	}

	private String getDefaultValue(GeoObject geoObject,
			ArrayList<? extends  ObjectDefinition<?>> defs, String key) {
		// Same first-match rule as getInputType; null when no definition lists the key.
		for (ObjectDefinition<?> def : defs) {
			if (def.getMandatoryKeys().containsKey(key)) {
				return def.getMandatoryKeys().get(key).getDefault();
			}
			else if (def.getOptionalKeys().containsKey(key)) {
				return def.getOptionalKeys().get(key).getDefault();
			}
		}
		return null;
	}

	@Override
	public void setStrictMode(boolean strictMode) {
		this.strictMode = strictMode;
	}

	@Override
	public boolean istStrictMode() {
		return strictMode;
	}
	
	@Override
	public Set<String> getNodeIdentifiers() {
		return getObjectIdentifiers(nodeDefinitions);
	}

	public Set<String> getObjectIdentifiers(ArrayList<? extends ObjectDefinition<?>> definitions) {
		// The TreeSet returns identifier keys without duplicates in natural String order, e.g.
		// keys b, a, b give [a, b].
		SortedSet<String> identifiers = new TreeSet<String>();
		for (ObjectDefinition<?> nd : definitions) {
			if (nd.isIdentifier()) {
				identifiers.add(nd.key);
			}
		}
		return identifiers;
	}

	@Override
	public Set<String> getWayIdentifiers() {
		return getObjectIdentifiers(wayDefinitions);
	}
}
