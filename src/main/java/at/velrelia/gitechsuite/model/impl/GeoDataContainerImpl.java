package at.velrelia.gitechsuite.model.impl;

import at.velrelia.gitechsuite.adapters.AdapterException;
import at.velrelia.gitechsuite.inputformats.IGeoDataInputFormat;
import at.velrelia.gitechsuite.inputformats.IInputFormatRegistry;
import at.velrelia.gitechsuite.model.IGeoDataContainer;
import at.velrelia.gitechsuite.model.IGeometry;
import at.velrelia.gitechsuite.outputformats.SerializedGeodataFormats;
import at.velrelia.gitechsuite.sorting.GeodataSortingOrder;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Collection;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class GeoDataContainerImpl implements IGeoDataContainer {

    private static org.apache.log4j.Logger log = Logger.getLogger(GeoDataContainerImpl.class);

    protected IInputFormatRegistry inputFormatReg;
    /**
     * null means not yet built; getIGeometryCollection may then fill it from the serialization.
     */
    protected Collection<IGeometry> iGeometryCollection = null;
    protected GeodataSortingOrder sortingOrder = null;
    protected SerializedGeodataFormats serializedIn = null;
    protected String serializedString = null;
    protected InputStream serializedStream = null;

    public GeoDataContainerImpl() {
    }

    public GeoDataContainerImpl(Collection<IGeometry> iGeometryCollection) {
        this.iGeometryCollection = iGeometryCollection;
    }

    /**
     * When this method is called it will try to provide a collection of
     * objects.
     *
     * If this object has a specified serialization it will try to instantiate
     * the objects out of the serialization first and store the objects for
     * further usage.
     *
     * TODO: implement that it is possible to specify a specific kind of
     * serialization when calling this method to only have the data stored in
     * the object
     *
     * @return the objectCollection
     */
    @Override
    public Collection<IGeometry> getIGeometryCollection() throws AdapterException {

        // Stays null when there is no collection, no serializedIn, or no readable serialized data.
        Collection<IGeometry> collection = null;

        if (this.iGeometryCollection != null) {
            collection = this.iGeometryCollection;
        } else if (serializedIn != null) {
            InputStream stream = getSerializedDataAsStream();
            if (stream != null) {
                // try to initiate one adapter by using the serializedInField, if there is one defined
                
                if (this.inputFormatReg == null) {
                    throw new AdapterException("no input format factory found, cant deserialize the give stream in data container");
                } else {

                    // Lookup uses only the enum constant name, with no properties to refine the
                    // choice.
                    IGeoDataInputFormat format = this.inputFormatReg.getBestInputFormat(this.serializedIn.name(), null);
                    try {
                        IGeoDataContainer container = format.parseInput(stream);
                        // This runs objectModelChanged, so deserializing also drops the sorting
                        // order.
                        setIGeometryCollection(container.getIGeometryCollection());
                    } finally {
                        IOUtils.closeQuietly(stream);
                        this.serializedStream = null;
                    }
                    this.serializedString = null;
                    this.serializedIn = null;
                    // Returns the collection just set. If the parser gave null, this stops here
                    // because serializedIn is now null.
                    collection = getIGeometryCollection();
                }
            }

        }

        return collection;
    }

    /**
     * @param iGeometryCollection the objectCollection to set
     */
    @Override
    public void setIGeometryCollection(Collection<IGeometry> iGeometryCollection) {
        this.iGeometryCollection = iGeometryCollection;
        // Any new collection invalidates the serialized form and sorting order, even if it holds
        // the same geometries.
        objectModelChanged();
    }

    /**
     * appends the collection to the container.
     *
     * If there is no collection set it will set the collection as collection
     * for the container otherwise it will clear any previously set
     * serialization and append the collection
     *
     * @param iGeometryCollection the collection to append to the container
     */
    @Override
    public void append(final Collection<IGeometry> iGeometryCollection) {
        // null or empty input changes nothing, so the serialization and sorting order survive.
        if (iGeometryCollection != null && !iGeometryCollection.isEmpty()) {
            if (this.iGeometryCollection == null) {
                // The caller's collection is adopted, not copied; later appends add to it.
                this.iGeometryCollection = iGeometryCollection;
            } else {
                // addAll needs a modifiable collection; an unmodifiable one throws
                // UnsupportedOperationException.
                this.iGeometryCollection.addAll(iGeometryCollection);
            }
            objectModelChanged();
        }
    }

    /**
     * appends the geometries of the given container to this container.
     *
     * @param container2Append the container whose geometries are appended
     */
    @Override
    public void append(final IGeoDataContainer container2Append) {
        // May trigger deserialization of the other container; a null container throws
        // NullPointerException.
        append(container2Append.getIGeometryCollection());
    }

    /**
     * @return the serialized data as stream
     */
    @Override
    public InputStream getSerializedDataAsStream() {
        // When only a string is held, each call builds a fresh stream using the platform default
        // charset. A held stream is returned as is and can be read only once.
        return this.serializedStream == null && this.serializedString != null ? IOUtils.toInputStream(this.serializedString) : this.serializedStream;
    }

    /**
     * @param serializedData the serializedData to set
     */
    @Override
    public void setSerializedDataAsStream(InputStream serializedData) {
        // Any held string is kept, and getSerializedDataAsString keeps returning that string.
        this.serializedStream = serializedData;
    }

    @Override
    public String getSerializedDataAsString() {
        // Reading a held stream consumes and closes it, then caches the text so later calls return
        // the same string.
        if (this.serializedString == null && this.serializedStream != null) {
            StringWriter writer = new StringWriter();
            try {
            IOUtils.copy(serializedStream, writer);
            this.serializedString = writer.toString();
            } catch (IOException e) {
                log.warn("something went wrong during coping containers serialized stream to a string",e);
            } finally {
                IOUtils.closeQuietly(serializedStream);
                serializedStream = null;
            }
            // After an IOException the partial text is dropped and null is returned.
        }
        return serializedString;

    }

    @Override
    public void setSerializedDataAsString(String serializedData) {
        // A held stream is kept, and getSerializedDataAsStream still prefers it over this string.
        this.serializedString = serializedData;
    }

    /**
     *
     * @return the serializedIn
     */
    @Override
    public SerializedGeodataFormats getSerializedIn() {
        return this.serializedIn;
    }

    /**
     * @param serializedIn the serializedIn to set
     */
    @Override
    public void setSerializedIn(SerializedGeodataFormats serializedIn) {
        this.serializedIn = serializedIn;
    }

    /**
     *
     * @return the used sorting order
     */
    @Override
    public GeodataSortingOrder getSortingOrder() {
        return sortingOrder;
    }

    /**
     * set the sorting order that the input data is in
     *
     * @param sortingOrder the sortingOrder to set
     */
    @Override
    public void setSortingOrder(GeodataSortingOrder sortingOrder) {
        this.sortingOrder = sortingOrder;
    }

    /**
     * Resets every serialized or derived field, closing the stream before dropping it.
     */
    private void objectModelChanged() {
        this.serializedIn = null;
        this.sortingOrder = null;
        this.serializedString = null;
        IOUtils.closeQuietly(this.serializedStream);
        this.serializedStream = null;
    }

    @Override
    protected void finalize() {
        // Closes a still-held stream when the container is collected.
        objectModelChanged();
    }

    @Override
    public void setInputFormatReg(IInputFormatRegistry inputFormatReg) {
        this.inputFormatReg = inputFormatReg;
    }

    @Override
    public IInputFormatRegistry getInputFormatReg() {
        return inputFormatReg;
    }

}
