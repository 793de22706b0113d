/*
 * Rotation-vector reading kept as three components, stored as a colon string in X:Y:Z order and
 * sent as a Message with the components under "rot".
 */
package at.velrelia.mobile.collector.data;

import android.os.Bundle;
import android.os.Message;

public class MeasurementRotVector extends Measurement {

	private double rotX;
	private double rotY;
	private double rotZ;

	@Override
	public void parse(String dbString) {
		// Only the first three parts are read; e.g. "0.1:0.2:0.3" sets rotX 0.1, rotY 0.2 and rotZ
		// 0.3, and fewer parts throw ArrayIndexOutOfBoundsException.
		String[] values = dbString.split(":");
		setRotX(Double.valueOf(values[0]));
		setRotY(Double.valueOf(values[1]));
		setRotZ(Double.valueOf(values[2]));
	}

	@Override
	public String getDBString() {
		return rotX + ":" + rotY + ":" + rotZ;
	}

	@Override
	public Object toProtoObject() {
		return null;
	}

	public double getRotX() {
		return rotX;
	}

	public void setRotX(double rotX) {
		this.rotX = rotX;
	}

	public double getRotY() {
		return rotY;
	}

	public void setRotY(double rotY) {
		this.rotY = rotY;
	}

	public double getRotZ() {
		return rotZ;
	}

	public void setRotZ(double rotZ) {
		this.rotZ = rotZ;
	}

	@Override
	public Message getMessage() {
		Message msg = super.getMessage();
		// Replaces the message data, so it holds just the timestamp and the three components.
		Bundle data = new Bundle();
		data.putLong("timestamp", getTimestamp());
		data.putDoubleArray("rot", new double[] { getRotX(), getRotY(), getRotZ() });
		msg.setData(data);
		return msg;
	}
}
