package at.velrelia.gitechsuite.datacollection;

/**
 * IProcessedDataObservable interface.
 */
public interface IProcessedDataObservable {

	/**
	 * Notify all observers with object.
	 * 
	 * @param object
	 */
	void notifyObservers(Object object);
}
