/*
 * Builds GeoDataContainerImpl instances and hands each one the registry this factory holds, so
 * containers can parse serialized data later. The registry comes from Spring injection, the
 * constructor or the setter, and may stay null. A container keeps the registry it got at creation,
 * so setting a registry later does not reach containers created earlier.
 */
package at.velrelia.gitechsuite.model.impl;

import at.velrelia.gitechsuite.inputformats.IInputFormatRegistry;
import at.velrelia.gitechsuite.model.IGeoDataContainer;
import at.velrelia.gitechsuite.model.IGeoDataContainerFactory;
import at.velrelia.gitechsuite.model.IGeometry;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;

public class GeoDataContainerFactoryImpl implements IGeoDataContainerFactory {

    /**
     * This is optional: with no matching bean the field stays null, and containers cannot turn
     * serialized-only data into geometries.
     */
    @Autowired(required = false)
    protected IInputFormatRegistry inputFormatRegistry;

    public GeoDataContainerFactoryImpl() {
        super();
    }

    public GeoDataContainerFactoryImpl(IInputFormatRegistry inputFormatRegistry) {
        super();
        this.inputFormatRegistry = inputFormatRegistry;
    }

    @Override
    public IGeoDataContainer newContainer() {
        IGeoDataContainer newContainer = new GeoDataContainerImpl();
        newContainer.setInputFormatReg(inputFormatRegistry);
        return newContainer;
    }

    @Override
    public IGeoDataContainer newContainer(Collection<IGeometry> data) {
        // The given collection is kept, not copied, so later appends to the container add to the
        // caller's collection.
        IGeoDataContainer newContainer = new GeoDataContainerImpl(data);
        newContainer.setInputFormatReg(inputFormatRegistry);
        return newContainer;
    }

    @Override
    public IInputFormatRegistry getInputFormatRegistry() {
        return inputFormatRegistry;
    }

    
    @Override
    public void setInputFormatRegistry(IInputFormatRegistry inputFormatRegistry) {
        this.inputFormatRegistry = inputFormatRegistry;
    }

    
}
