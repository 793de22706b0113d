package at.velrelia.gitechsuite.datacollection.impl;

import at.velrelia.gitechsuite.IBaseObserver;
import at.velrelia.gitechsuite.datacollection.IBaseObservable;
import at.velrelia.gitechsuite.impl.AbstractGITechSuiteComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base implementation for all observables.
 */
public abstract class AbstractGITechSuiteBaseObservable extends AbstractGITechSuiteComponent implements IBaseObservable {

	protected static Logger log = Logger.getLogger(AbstractGITechSuiteBaseObservable.class);

	/**
	 * List of all observers.
	 */
	protected List<IBaseObserver> observers = Collections.synchronizedList(new ArrayList<IBaseObserver>());

	public AbstractGITechSuiteBaseObservable() {
	}

	/**
	 * Add an observer to the register.
	 * 
	 * @param observer
	 *            the observer to add
	 */
	@Override
	public void addObserver(IBaseObserver observer) {

		// The contains check keeps each observer, compared by equals, registered at most once, so
		// it gets each event once.
		if (!observers.contains(observer)) {
			observers.add(observer);
			log.info("observer " + observer + " added to listeners");
		} else {
			log.info("observer " + observer + " already registered");
		}
	}

	/**
	 * Get a list of all registered observers.
	 * 
	 * @return list of all registered observers
	 */
	@Override
	public List<IBaseObserver> getObservers() {
		// This is the live list itself, so callers that change it change the registration
		// directly.
		return this.observers;
	}

	/**
	 * Remove a registered observer from register.
	 * 
	 * @param observer
	 *            The observer to remove
	 */
	@Override
	public void removeObserver(IBaseObserver observer) {
		if (observers.contains(observer)) {
			observers.remove(observer);
			log.info("observer " + observer + " removed from listeners");
		} else {
			log.info("observer " + observer + " was not registered");
		}
	}

	/**
	 * Set a list of observers at the observable.
	 * 
	 * @param observers
	 *            A list of observers
	 */
	@Override
	public void setObservers(List<IBaseObserver> observers) {
		// The given list is stored as it is, without the synchronized wrapper or the duplicate
		// check that addObserver applies.
		this.observers = observers;
	}
}
