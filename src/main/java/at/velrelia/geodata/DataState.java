package at.velrelia.geodata;

/**
 * To differentiate the state of objects, e.g. whether they have been
 * received from the server or created or modified locally.
 *
 */
public enum DataState {
	/**
	 * SERVER, LOCAL and MODIFY. GeoObject defaults to LOCAL, and GeoObject.equals compares this
	 * state.
	 */
	SERVER,LOCAL,MODIFY
}
