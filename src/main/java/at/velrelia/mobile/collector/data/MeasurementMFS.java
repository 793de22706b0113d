/*
 * Magnetic-field-strength reading held as one double, stored as its decimal string and sent as a
 * Message with the timestamp and the value under "mfs".
 */
package at.velrelia.mobile.collector.data;

import android.os.Bundle;
import android.os.Message;

public class MeasurementMFS extends Measurement {

	private double magneticFieldStrength;

	@Override
	public void parse(String dbString) {
		// The string must hold one number, e.g. "48.3"; a colon-separated vector would throw
		// NumberFormatException.
		setMagneticFieldStrength(Double.valueOf(dbString));
	}

	@Override
	public String getDBString() {
		return String.valueOf(getMagneticFieldStrength());
	}

	@Override
	public Object toProtoObject() {
		return null;
	}

	public void setMagneticFieldStrength(double mfs) {
		this.magneticFieldStrength = mfs;
	}

	public double getMagneticFieldStrength() {
		return magneticFieldStrength;
	}

	
	@Override
	public Message getMessage() {
		Message msg = super.getMessage();
		Bundle data = new Bundle();
		data.putLong("timestamp", getTimestamp());
		data.putDouble("mfs", getMagneticFieldStrength());
		msg.setData(data);
		return msg;
	}
}
