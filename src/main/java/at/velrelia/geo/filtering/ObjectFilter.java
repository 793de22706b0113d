package at.velrelia.geo.filtering;

import at.velrelia.geo.filtering.ValueEvaluator.EvaluationResult;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface defines the Methods that an ObjectFilter must implement.
 * 
 *
 */
public interface ObjectFilter {

	/**
	 * A class nested in an interface is implicitly public and static, so this helper needs no
	 * filter instance.
	 */
	public class Filter {
		/**
		 * This Method removes every GeoObject from the given List that is
		 * valid for the given filter.
		 * 
		 * <b>Warning: the data List that is passed into this Method is
		 * manipulated in place. Thus the outcome list may be smaller than the
		 * input list. If you want to retain the initial List please pass a copy
		 * of the List! The data List that is passed in is also the list that is
		 * returned, just without the removed GeoObjects!</b>
		 * 
		 * @param filter
		 * @param data
		 * @return
		 */
		public static List<? extends GeoObject> applyFilterToList(ObjectFilter filter, List<? extends GeoObject> data) {
			// The list must support remove(int). A fixed-size or unmodifiable list throws
			// UnsupportedOperationException on the first valid object, and a null list throws
			// NullPointerException.
			GeoObject obj;
			// Removing shifts later elements one place left, so the index only advances when
			// nothing was removed and size() is re-read on each pass. For example, with [a, b, c]
			// where a and b are valid: a is removed at 0, then b at 0, and c stays.
			for (int i = 0; i < data.size();) {
				obj = data.get(i);
				if (filter.isValid(obj)) {
					data.remove(i);
					// this code does not increase i so that the element
					// moved into this position is checked as well
				} else
					i++;
			}
			// This is the same list instance that was passed in, not a copy.
			return data;
		}
	}

	/**
	 * Test if a GeoObject is valid for this Filter, meaning if all keys defined
	 * are present and valid for this Filter.
	 * 
	 * @param obj
	 * @return
	 */
	public boolean isValid(GeoObject obj);

	/**
	 * Test, if a specific Key is valid for this filter. the key must be
	 * available in at least on of the definition Lists.
	 * 
	 * @param key
	 * @return
	 */
	public boolean isIdentifier(String key, GeoObject obj);

	public EvaluationResult getStatus(GeoObject obj, String key, String value);

	public String getIdentifier(GeoObject obj, String osmIdentifier);

	public EvaluationResult getCompleteStatus(GeoObject obj, String key, String value);

	/**
	 * This getter returns the Node and For this filter predefined definitions.
	 * to test if a GeoObject is valid use the isValid() Method.
	 * 
	 * @return
	 * @see ObjectFilter#isValid(GeoObject)
	 */
	public List<NodeDefinition> getNodeDefinitions();

	/**
	 * This getter returns all Way definitions for this filter. To test if a
	 * GeoObject is valid for this filter use the valid() method.
	 * 
	 * @return
	 * @see ObjectFilter#isValid(GeoObject)
	 */
	public List<WayDefinition> getWayDefinitions();

	/**
	 * This getter returns all Node identifiers for this filter. i.e. all keys
	 * that make Nodes of GeoObjects valid configurations of this filter.
	 * 
	 * @return
	 */
	public Set<String> getNodeIdentifiers();

	/**
	 * This getter return all ways identifiers for this filter. i.e. all keys
	 * that make Ways of GeoObjects valid configurations of this filter.
	 * 
	 * @return
	 */
	public Set<String> getWayIdentifiers();

	/**
	 * This Method allows use of Values for keys that are not defined in this
	 * filter.
	 * 
	 * @param valueKey
	 * @return
	 */
	public boolean allowsAdditional(GeoObject obj, String valueKey);

	public String getDefaultValue(GeoObject obj, String key);

	public List<String> getSuggestions(GeoObject obj, String key);

	public EditorInfo getInputType(GeoObject obj, String key);

	/**
	 * This getter returns the a map of all keys and errors that are contained
	 * within this filter if the GeoObject is invalid for this filter.
	 * 
	 * @param obj
	 * @return
	 * @see EvaluationResult
	 */
	public Map<String, EvaluationResult> getErrors(GeoObject obj);

	public void toggleEnabled();

	public void setEnabled(boolean enabled);

	public boolean isEnabled();

	public void setStrictMode(boolean strict);

	public boolean istStrictMode();

	public String getLabel(String key);
}
