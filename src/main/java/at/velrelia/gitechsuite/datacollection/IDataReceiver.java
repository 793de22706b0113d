package at.velrelia.gitechsuite.datacollection;

/**
 * IDataReceiver interface.
 */
public interface IDataReceiver {

	/**
	 * Adapt serialized input geodata.
	 * 
	 * @param data
	 */
	void adapte(Object data);

	/**
	 * Get the matching adapter for the input geodata.
	 * 
	 * @param data
	 * @return
	 */
	IInputGeometryAdapter getAdapter(Object data);

}
