/*
 * Holds one geometry's data in plain fields. update compares through Utils.equals and copies
 * through Utils.copyIGeometry, and reports whether anything was taken over. clone replaces the
 * mutable fields with copies, so a clone can be changed without affecting the source.
 */
package at.velrelia.gitechsuite.model.impl;

import at.velrelia.gitechsuite.model.IGeometry;
import at.velrelia.gitechsuite.model.IType;
import at.velrelia.gitechsuite.utils.Utils;

import com.vividsolutions.jts.geom.Geometry;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plain in-memory geometry with id, uri, type, timestamp and case insensitive properties. Nothing
 * is loaded lazily.
 */
public class SimpleGeometryImpl implements IGeometry, Serializable, Cloneable {

	private static final long serialVersionUID = -2335162408453702637L;

	protected long id;
	protected String uri;
	protected IType type;
	protected Date timestamp;
	protected Geometry geometry;
	/**
	 * Keys compare ignoring case, so setProperty("Name", …) and getProperty("NAME") reach the same
	 * entry. A later put that differs only in case replaces the value but keeps the first key's
	 * spelling.
	 */
	protected TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	@Override
	public long getId() {
		return id;
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	@Override
	public String getUri() {
		return uri;
	}

	@Override
	public void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public IType getType() {
		return type;
	}

	@Override
	public void setType(IType type) {
		this.type = type;
	}

	/**
	 * Takes over geometry, properties, uri, timestamp and type of the given geometry unless they
	 * are already equal.
	 */
	@Override
	public boolean update(IGeometry geometry) {
		if (Utils.equals(this, geometry)) {
			// False tells the caller that nothing was changed.
			return false;
		}
		Utils.copyIGeometry(geometry, this);
		return true;
	}

	@Override
	public Date getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public Geometry getGeometry() {
		return geometry;
	}

	@Override
	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	@Override
	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	@Override
	public String getProperty(String key) {
		return properties.get(key);
	}

	@Override
	public void setProperties(Map<String, String> properties) {
		// Copies into the existing case-insensitive map instead of keeping the given map, so
		// lookups stay case insensitive. Null only clears. Two incoming keys that differ only in
		// case end up as one entry.
		this.properties.clear();
		if (properties != null) {
			this.properties.putAll(properties);
		}
	}

	@Override
	public Map<String, String> getProperties() {
		// Returns the live map, so changes made through it change this geometry.
		return properties;
	}

	@Override
	public void fetchLazyElements() {
	}

	/**
	 * Deep copy of geometry, timestamp and properties.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object clone() throws CloneNotSupportedException {
		SimpleGeometryImpl clone = (SimpleGeometryImpl) super.clone();
		// super.clone copies references only, so geometry, timestamp and properties are replaced
		// by copies. id, uri and type are shared with the original.
		clone.geometry = geometry != null ? (Geometry) geometry.clone() : null;
		clone.timestamp = timestamp != null ? (Date) timestamp.clone() : null;
		// TreeMap.clone keeps the case-insensitive comparator; its String keys and values need no
		// copying.
		clone.properties = (TreeMap<String, String>) properties.clone();
		return clone;
	}

	@Override
	public Object forceClone() throws CloneNotSupportedException {
		return clone();
	}

}
