package at.velrelia.gitechsuite.datacollection;

import at.velrelia.gitechsuite.IBaseObserver;

/**
 * IMapObserver interface.
 */
public interface IMapObserver extends IBaseObserver {

	/**
	 * Callback method of the IMapObserver.
	 * 
	 * @param geometry
	 */
	void update(Object geometry);

}
