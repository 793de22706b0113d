/*
 * Lookup contract for geometry input adapters by format identifier. It returns either one best
 * match, chosen with extra properties, or the list of candidates for that format.
 */
package at.velrelia.gitechsuite.inputformats;

import at.velrelia.gitechsuite.datacollection.IInputGeometryAdapter;

import java.util.List;
import java.util.Map;

public interface IInputDataAdapterRegistry  {

	
	public IInputGeometryAdapter getBestInputDataAdapter(String formatIdentifier, Map<String, String> properties);
	public List<IInputGeometryAdapter> getInputDataAdapter(String formatIdentifier);

}
