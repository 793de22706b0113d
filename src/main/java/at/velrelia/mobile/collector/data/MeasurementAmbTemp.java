/*
 * Single ambient-temperature reading, stored as the plain decimal string of its value and sent as
 * a Message with the timestamp and the value under "ambTemp".
 */
package at.velrelia.mobile.collector.data;

import android.os.Bundle;
import android.os.Message;

public class MeasurementAmbTemp extends Measurement {

	private double temp;

	@Override
	public void parse(String dbString) {
		// The whole string must be one number; e.g. "21.5" sets 21.5, and anything else throws
		// NumberFormatException.
		setTemp(Double.valueOf(dbString));
	}

	@Override
	public String getDBString() {
		return String.valueOf(getTemp());
	}

	@Override
	public Object toProtoObject() {
		return null;
	}
	
	public void setTemp(double temp) {
		this.temp = temp;
	}
	
	public double getTemp() {
		return temp;
	}
	
	@Override
	public Message getMessage() {
		Message msg = super.getMessage();
		Bundle data = new Bundle();
		data.putLong("timestamp", getTimestamp());
		data.putDouble("ambTemp", getTemp());
		msg.setData(data);
		return msg;
	}
}
