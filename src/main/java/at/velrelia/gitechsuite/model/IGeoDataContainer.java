/*
 * Holds geodata as a geometry collection, or as serialized text or a stream tagged with its
 * format, together with the data's sorting order. In the shown implementation, reading the
 * collection parses the serialized form through the attached registry. Changing the collection
 * discards both the serialization and the sorting order.
 */
package at.velrelia.gitechsuite.model;

import at.velrelia.gitechsuite.inputformats.IInputFormatRegistry;
import at.velrelia.gitechsuite.outputformats.SerializedGeodataFormats;
import at.velrelia.gitechsuite.sorting.GeodataSortingOrder;

import java.io.InputStream;
import java.util.Collection;

public interface IGeoDataContainer {

	public Collection<IGeometry> getIGeometryCollection();

	public void setIGeometryCollection( Collection<IGeometry> iGeometryCollection );

	public void append(final Collection<IGeometry> data);
	public void append(final IGeoDataContainer container2Append);

	public InputStream getSerializedDataAsStream();

	public void setSerializedDataAsStream(InputStream serializedData);

	public String getSerializedDataAsString();

        public void setSerializedDataAsString(String serializedData);

	public SerializedGeodataFormats getSerializedIn();

	public void setSerializedIn(SerializedGeodataFormats serializedIn);

	public GeodataSortingOrder getSortingOrder();

	public void setSortingOrder(GeodataSortingOrder sortingOrder);

	/**
	 * Without a registry, the shown implementation throws when asked for geometries that exist
	 * only in serialized form.
	 */
	public void setInputFormatReg(IInputFormatRegistry inputFormatReg);
	public IInputFormatRegistry getInputFormatReg();

}
