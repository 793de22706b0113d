/*
 * Extends the container factory to create geometry models, each tagged with an origin URI, plus
 * types, property maps and copies of geometries.
 */
package at.velrelia.gitechsuite.model;

import java.util.List;
import java.util.Map;

public interface IGeoModelFactory extends IGeoDataContainerFactory {


	public IGeometry newGeometry(final String originUri);
	public ILineString newLineString(final String originUri);
	public IPoint newPoint(final String originUri);
	public IPolygon newPolygon(final String originUri);
	public Map<String, String> newProperties();
	public IType newType(final String typeIdentifier);
	public IType newType(final String typeIdentifier, final boolean saveToDB);
	public IType newType(final String typeIdentifier, final String name, final boolean saveToDB);
	/**
	 * The simple implementation copies by clone and returns null for a geometry that cannot be
	 * cloned.
	 */
	public IGeometry copy(IGeometry geometry);
	public List<? extends IGeometry> copy(List<? extends IGeometry> geometries);

}
