package at.velrelia.gitechsuite.adapters;

/**
 * IAdapter interface.
 */
public interface IAdapter<A, O> {

	/**
	 * Adapt input data format to internal representation.
	 * 
	 * @param data
	 * @return
	 * @throws AdapterException
	 */
	A adapt(O data);

}
