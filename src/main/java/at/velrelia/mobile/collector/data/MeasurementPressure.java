/*
 * Atmospheric-pressure reading stored as a single decimal string and sent as a Message with the
 * timestamp and the value under "pressure".
 */
package at.velrelia.mobile.collector.data;

import android.os.Bundle;
import android.os.Message;

public class MeasurementPressure extends Measurement {
	
	private double atmosphericPressure;

	@Override
	public void parse(String dbString) {
		// Round-trips with getDBString, so "1013.25" parses back to 1013.25; a non-number throws
		// NumberFormatException.
		setAtmosphericPressure(Double.valueOf(dbString));
	}

	public double getAtmosphericPressure() {
		return atmosphericPressure;
	}

	public void setAtmosphericPressure(double atmosphericPressure) {
		this.atmosphericPressure = atmosphericPressure;
	}
	
	@Override
	public String getDBString() {
		return String.valueOf(getAtmosphericPressure());
	}
	
	@Override
	public Object toProtoObject() {
		return null;
	}
	
	@Override
	public Message getMessage() {
		Message msg = super.getMessage();
		// Any earlier bundle is replaced, so the timestamp and the value form the message's whole
		// data.
		Bundle data = new Bundle();
		data.putLong("timestamp", getTimestamp());
		data.putDouble("pressure", getAtmosphericPressure());
		msg.setData(data);
		return msg;
	}
}
