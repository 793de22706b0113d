/*
 * Proximity reading stored as one decimal string and sent as a Message whose bundle holds the
 * timestamp and the value under the key "proxmity", spelled as written here.
 */
package at.velrelia.mobile.collector.data;

import android.os.Bundle;
import android.os.Message;

public class MeasurementProximity extends Measurement {
	
	private double proximity;

	@Override
	public void parse(String dbString) {
		// Exactly one number is expected, such as "5.0"; other text throws NumberFormatException.
		setProximity(Double.valueOf(dbString));
	}

	public double getProximity() {
		return proximity;
	}

	public void setProximity(double proximity) {
		this.proximity = proximity;
	}
	
	@Override
	public String getDBString() {
		return String.valueOf(getProximity());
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
		data.putDouble("proxmity", getProximity());
		msg.setData(data);
		return msg;
	}
}
