package at.velrelia.gitechsuite.datacollection;

import at.velrelia.gitechsuite.model.IGeometry;

/**
 * IInputGeometryAdapter interface.
 */
public interface IInputGeometryAdapter extends IInputDataAdapter<IGeometry> {
}
