/*
 * Base observer that registers itself with its injected observable after construction and
 * unregisters before destruction, through the PostConstruct and PreDestroy lifecycle hooks.
 */
package at.velrelia.gitechsuite.datacollection.impl;

import at.velrelia.gitechsuite.IBaseObserver;
import at.velrelia.gitechsuite.datacollection.IBaseObservable;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;

/**
 * BaseObserver class This abstract class is the basic implementation of a
 * observer.
 *         
 */
public abstract class AbstractObserver implements IBaseObserver {
	protected static Logger log = Logger.getLogger(AbstractObserver.class);

	/**
	 * Must be set before setup runs; if it is still null then, registration is skipped and only an
	 * error is logged.
	 */
	protected IBaseObservable observable;

	public AbstractObserver() {
		super();
	}

	@PostConstruct
	protected void setup() {
		if (observable != null) {
			observable.addObserver(this);
		} else {
			log.error("could not init base observer, no observable set");
		}
	}

	@PreDestroy
	protected void teardown() {
		// Removal goes to the observable held at teardown time, so replacing it after setup leaves
		// this observer registered with the earlier one.
		if (observable != null) {
			observable.removeObserver(this);
		} else {
			log.error("could not tear down base observer, no observable set");
		}
	}

	/**
	 * @return the observable
	 */
	public IBaseObservable getObservable() {
		return this.observable;
	}

	/**
	 * @param observable
	 *            the observable to set
	 */
	public void setObservable(IBaseObservable observable) {
		this.observable = observable;
	}

}
