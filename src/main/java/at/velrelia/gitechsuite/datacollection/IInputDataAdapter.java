package at.velrelia.gitechsuite.datacollection;

import at.velrelia.gitechsuite.adapters.IAdapter;

/**
 * IInputDataAdapter interface.
 */
public interface IInputDataAdapter<T> extends IAdapter<T, Object> {

	/**
	 * Check whether this adapter can adapt the given data.
	 * 
	 * @param data
	 * @return
	 */
	public boolean canAdapt(Object data);
}
