package at.velrelia.gitechsuite.outputformats;

import at.velrelia.gitechsuite.IConfigurableComponent;
import at.velrelia.gitechsuite.model.IGeoDataContainer;
import at.velrelia.gitechsuite.model.IGeometry;

import java.io.OutputStream;

/**
 * Turns a geodata container or a single geometry into the format named by getSerializesIn, either
 * as a String or written to a given stream.
 */
public interface IGeoDataOutputFormat extends IConfigurableComponent {

	/**
	 * Method to serialize a given container into an arbitrary format.        
	 * @param geoDataContainer    container to serialize
	 * @return Serialized data.
	 */
	public IGeoDataContainer serializeGivenContainer(IGeoDataContainer geoDataContainer);
	
	/**
	 * Convert geodata inside IGeoDataContainer to format and return output as
	 * String.
	 * @param geoDataContainer GeoDataContainer to be converted to String
	 *
	 * @return String with data in given format.
	 */
	public String createOutput(IGeoDataContainer geoDataContainer);
	
	/**
     * Convert geodata inside IGeoDataContainer to format and return output as
     * String.
     * @param geoDataContainer GeoDataContainer to be converted to String
     * @param pretty true for pretty print
     * @return String with data in given format.
     */
	public String createOutput(IGeoDataContainer geoDataContainer, 
	                           boolean pretty);
	
	/**
     * Convert geodata inside IGeometry to format and return output as
     * String.
     * @param geodata Geometry to be converted to String
     * @param pretty true for pretty print
     * @return String with data in given format.
     */
    public String createOutput(IGeometry geodata, boolean pretty);
	
	/**
	 * Convert geodata inside IGeoDataContainer to format and push output to
	 * given output stream.
	 * @param geoDataContainer GeoDataContainer to be converted
	 * @param outputStream     Output is pushed to this stream
	 */
	public void createOutput(IGeoDataContainer geoDataContainer, 
	                         OutputStream outputStream);
	
	/**
     * Convert geodata inside IGeoDataContainer to format and push output to
     * given output stream.
     * @param geoDataContainer GeoDataContainer to be converted
     * @param outputStream     Output is pushed to this stream
     * @param pretty           Make pretty prind
     */
	public void createOutput(IGeoDataContainer geoDataContainer, 
	                         OutputStream outputStream, 
	                         boolean pretty);
	
	/**
	 * Get the format geodata are serialized in.
	 * @return Format info
	 */
	public SerializedGeodataFormats getSerializesIn();
	
	/**
	 * Check if this transformer can handle given input format.
	 * @param inputFormat format to be inspected
	 * @return true if this transformer can handle input format
	 */
	public boolean canHandel(SerializedGeodataFormats inputFormat);
	
	/**
	 * Create format description.
	 * @return Format description
	 */
	public String describeFormat();
	
}
