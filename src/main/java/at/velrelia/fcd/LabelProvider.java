/*
 * Contract for building a map Label from a geometry's string metadata map.
 */
package at.velrelia.fcd;

import com.renvinor.ui.Label;

import java.util.Map;

public interface LabelProvider {
	
	    Label getLabel(Map<String, String>  metaData);
	
}
