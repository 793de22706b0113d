package at.velrelia.gitechsuite.datacollection;

import at.velrelia.gitechsuite.model.IGeometry;

import java.util.List;

/**
 * IMapObservable interface.
 */
public interface IMapObservable {

	/**
	 * Get all registered observers of this observable.
	 * 
	 * @return
	 */
	List<IMapObserver> getObservers();

	/**
	 * Set the observers of this observable.
	 * 
	 * @param observers
	 */
	void setObservers(List<IMapObserver> observers);

	/**
	 * Add an observer to the group.
	 * 
	 * @param observer
	 */
	void addObserver(IMapObserver observer);

	/**
	 * Remove an observer from the group.
	 * 
	 * @param observer
	 */
	void removeObserver(IMapObserver observer);

	/**
	 * Notify all observers.
	 * 
	 * @param geometry
	 */
	void notifyObservers(IGeometry geometry);

	/**
	 * Notify all registered observers, that the old display data is not valid
	 * any more and they should get new data.
	 */
	void notifyObservers();
}
