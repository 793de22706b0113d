/*
 * Contract for a configurable parser that turns serialized geodata, given as text, a stream or an
 * existing container, into a geometry container. describeFormat names the serialized format it
 * reads.
 */
package at.velrelia.gitechsuite.inputformats;

import at.velrelia.gitechsuite.IConfigurableComponent;
import at.velrelia.gitechsuite.model.IGeoDataContainer;
import at.velrelia.gitechsuite.outputformats.SerializedGeodataFormats;

import java.io.InputStream;

public interface IGeoDataInputFormat extends IConfigurableComponent {

	public static String ORIG_SOURCE_ID = "SOURCE_ID";

	public SerializedGeodataFormats describeFormat();

	public IGeoDataContainer parseInput(String input);
	/**
	 * The data container passes its serialized stream to this overload and closes the stream
	 * itself afterwards.
	 */
	public IGeoDataContainer parseInput(InputStream inputStream);
	public IGeoDataContainer parseInput(IGeoDataContainer simpleContainer);

}
