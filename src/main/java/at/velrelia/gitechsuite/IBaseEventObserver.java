package at.velrelia.gitechsuite;

import java.util.EventObject;

/**
 * IBaseEventObserver interface.
 */
public interface IBaseEventObserver extends IBaseObserver {

	/**
	 * Callback method of the IBaseEventObserver.
	 * 
	 * @param eventObject
	 *            The relevant event object.
	 */
	void update(EventObject eventObject);
}
