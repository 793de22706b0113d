/*
 * Creates the simple in-memory model objects. Each new geometry, line string, point or polygon
 * gets the given origin URI, types are built from an identifier and an optional name, and property
 * maps are fresh HashMaps. Copies rely on each geometry's clone; a failed clone is logged and
 * becomes null instead of an exception. Container creation and the registry come from the
 * inherited container factory.
 */
package at.velrelia.gitechsuite.model.impl;

import at.velrelia.gitechsuite.model.IGeoModelFactory;
import at.velrelia.gitechsuite.model.IGeometry;
import at.velrelia.gitechsuite.model.ILineString;
import at.velrelia.gitechsuite.model.IPoint;
import at.velrelia.gitechsuite.model.IPolygon;
import at.velrelia.gitechsuite.model.IType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SimpleGeoDataModelFactoryImpl extends GeoDataContainerFactoryImpl implements IGeoModelFactory {

    private static org.apache.log4j.Logger log = Logger.getLogger(SimpleGeoDataModelFactoryImpl.class);

    @Override
    public IGeometry newGeometry(final String originUri) {
        IGeometry geom = new SimpleGeometryImpl();
        geom.setUri(originUri);
        return geom;
    }

    @Override
    public ILineString newLineString(final String originUri) {
        ILineString lineString = new SimpleLineStringImpl();
        lineString.setUri(originUri);
        return lineString;
    }

    @Override
    public IPoint newPoint(final String originUri) {
        IPoint point = new SimplePointImpl();
        point.setUri(originUri);
        return point;
    }

    @Override
    public IPolygon newPolygon(final String originUri) {
        IPolygon poly = new SimplePolygonImpl();
        poly.setUri(originUri);
        return poly;

    }

    @Override
    public Map<String, String> newProperties() {
        return new HashMap<>();
    }

    @Override
    public IType newType(String typeIdentifier) {
        return new SimpleTypeImpl(typeIdentifier);
    }

    /**
     * saveToDB has no effect here, so the result equals newType(typeIdentifier).
     */
    @Override
    public IType newType(String typeIdentifier, boolean saveToDB) {
        return newType(typeIdentifier);
    }

    @Override
    public IType newType(String typeIdentifier, String name, boolean saveToDB) {
        // saveToDB is ignored here; the name is set after construction, so passing null leaves it
        // unset.
        IType type = newType(typeIdentifier);
        type.setName(name);
        return type;
    }

    /**
     * Whether the copy is shallow or deep depends on each geometry's clone. On
     * CloneNotSupportedException the error is logged and null is returned.
     */
    @Override
    public IGeometry copy(IGeometry geometry) {
        IGeometry newGeometry;
        try {
            newGeometry = (IGeometry) geometry.clone();
        } catch (CloneNotSupportedException e) {
            log.error("Could not copy geometry!", e);
            newGeometry = null;
        }
        return newGeometry;
    }

    /**
     * Keeps the input order and size. A geometry that cannot be cloned leaves a null at its
     * position, so a list of 3 with one failed clone returns 3 entries, one of them null.
     */
    @Override
    public List<? extends IGeometry> copy(List<? extends IGeometry> geometries) {
        List<IGeometry> newGeometries = new ArrayList<>();

        Iterator<? extends IGeometry> it = geometries.iterator();
        while (it.hasNext()) {
            IGeometry geometry = it.next();
            IGeometry copy = copy(geometry);
            newGeometries.add(copy);
        }
        return newGeometries;
    }

}
