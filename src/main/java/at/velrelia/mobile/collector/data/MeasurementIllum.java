/*
 * Illuminance reading stored as a single decimal string and sent as a Message with the timestamp
 * and the value under "illum".
 */
package at.velrelia.mobile.collector.data;

import android.os.Bundle;
import android.os.Message;

public class MeasurementIllum extends Measurement {

	private double illuminance;

	@Override
	public void parse(String dbString) {
		// Accepts anything Double.valueOf takes, such as "320.0" or "1.2E3", and throws
		// NumberFormatException otherwise.
		setIlluminance(Double.valueOf(dbString));
	}
	
	public double getIlluminance() {
		return illuminance;
	}

	public void setIlluminance(double illuminance) {
		this.illuminance = illuminance;
	}

	@Override
	public String getDBString() {
		return String.valueOf(getIlluminance());
	}
	
	@Override
	public Object toProtoObject() {
		return null;
	}

	@Override
	public Message getMessage() {
		Message msg = super.getMessage();
		Bundle data = new Bundle();
		data.putLong("timestamp", getTimestamp());
		data.putDouble("illum", getIlluminance());
		msg.setData(data);
		return msg;
	}
}
