package at.velrelia.gitechsuite.datacollection;

import at.velrelia.gitechsuite.IBaseObserver;

/**
 * IProcessedDataObserver interface.
 */
public interface IProcessedDataObserver extends IBaseObserver {

	/**
	 * Callback method of ProcessedDataObserver.
	 * 
	 * @param object
	 */
	void update(Object object);

}
