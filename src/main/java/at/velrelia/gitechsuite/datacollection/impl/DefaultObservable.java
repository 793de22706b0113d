package at.velrelia.gitechsuite.datacollection.impl;

import at.velrelia.gitechsuite.IBaseObserver;
import at.velrelia.gitechsuite.datacollection.IProcessedDataObservable;
import at.velrelia.gitechsuite.datacollection.IProcessedDataObserver;

import java.util.ArrayList;

/**
 * Default observable that forwards objects to all registered
 * IProcessedDataObservers.
 */
public class DefaultObservable extends AbstractGITechSuiteBaseObservable implements IProcessedDataObservable {

	@Override
	public void notifyObservers(Object object) {
		log.debug("got location info to publish");
		// Only IProcessedDataObserver entries get the object, in registration order; other
		// registered observers are skipped. A copy is walked, so observers may be added or removed
		// meanwhile.
		for (IBaseObserver obs : new ArrayList<IBaseObserver>(observers)) {
			if (obs instanceof IProcessedDataObserver) {
				((IProcessedDataObserver) obs).update(object);
			}
		}
	}
}
