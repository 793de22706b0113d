/*
 * Holds one int, rssi, stored in the database as its decimal string by getDBString and restored by
 * parse, so -70 round-trips as "-70".
 */
package at.velrelia.mobile.collector.data;

public class MeasurementWifi extends Measurement {
	
	private int rssi;

	public MeasurementWifi() {	
		
	}


	@Override
	public void parse(String dbString) {
		rssi = Integer.valueOf(dbString);
	}

	
	@Override
	public String getDBString() {
		return String.valueOf(rssi);
	}

	
	@Override
	public Object toProtoObject() {
		return null;
	}
	
	
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}


	public int getRssi() {
		return rssi;
	}

}
