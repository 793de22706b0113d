package at.velrelia.gitechsuite.datacollection;

import at.velrelia.gitechsuite.IBaseObserver;

import java.util.List;

/**
 * IBaseObservable interface Base interface for all observables.
 *         
 */
public interface IBaseObservable {

	/**
	 * Add an observer to the register.
	 * 
	 * @param observer
	 */
	void addObserver(IBaseObserver observer);

	/**
	 * Get a list of all registered observers.
	 * 
	 * @return
	 */
	List<IBaseObserver> getObservers();

	/**
	 * Remove a registered observer from register.
	 * 
	 * @param observer
	 */
	void removeObserver(IBaseObserver observer);

	/**
	 * Set a list of observers at the observable.
	 * 
	 * @param observers
	 */
	void setObservers(List<IBaseObserver> observers);
}
