package at.velrelia.gitechsuite.outputformats;

import java.util.List;

/**
 * Holds the output formats available to the suite and hands one out by name or as the default.
 */
public interface IOutputFormatRegistry {

	/**
	 * Retrieve default output transformer.
	 * @return Default output transformer.
	 */
    IGeoDataOutputFormat getDefaultOutputTransfomer();

    /**
     * Get all registered output transformers.
     * @return Registered output transformer.
     */
    List<IGeoDataOutputFormat> getAllRegisteredOutputFormats();

    /**
     * Get a output transformer with given name.
     * @param name Name of the wanted transformer.
     */
    IGeoDataOutputFormat getOutputFormatByName(String name);

    IGeoDataOutputFormat getOutputTransformer(String name);

}
