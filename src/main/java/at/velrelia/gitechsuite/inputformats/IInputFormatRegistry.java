/*
 * Lookup contract for input formats by identifier. It returns either one best match, optionally
 * steered by properties, or the list registered for that identifier.
 */
package at.velrelia.gitechsuite.inputformats;

import java.util.List;
import java.util.Map;

public interface IInputFormatRegistry  {

	
	public IGeoDataInputFormat getBestInputFormat(String formatIdentifier, Map<String, String> properties);
	public List<IGeoDataInputFormat> getInputFormat(String formatIdentifier);

}
