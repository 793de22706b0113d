/*
 * Three-axis gravity reading that round-trips through an X:Y:Z colon string and is handed on as a
 * Message carrying its timestamp and the vector under "gravity".
 */
package at.velrelia.mobile.collector.data;

import android.os.Bundle;
import android.os.Message;

public class MeasurementGravity extends Measurement {

	private double gravityX;
	private double gravityY;
	private double gravityZ;

	@Override
	public void parse(String dbString) {
		// Needs at least three numeric parts; e.g. "0.1:9.7:0.3" sets X 0.1, Y 9.7 and Z 0.3,
		// while fewer parts throw ArrayIndexOutOfBoundsException.
		String[] values = dbString.split(":");
		setGravityX(Double.valueOf(values[0]));
		setGravityY(Double.valueOf(values[1]));
		setGravityZ(Double.valueOf(values[2]));
	}

	public double getGravityX() {
		return gravityX;
	}

	public void setGravityX(double gravityX) {
		this.gravityX = gravityX;
	}

	public double getGravityY() {
		return gravityY;
	}

	public void setGravityY(double gravityY) {
		this.gravityY = gravityY;
	}
	
	public double getGravityZ() {
		return gravityZ;
	}

	public void setGravityZ(double gravityZ) {
		this.gravityZ = gravityZ;
	}

	@Override
	public String getDBString() {
		return gravityX + ":" + gravityY + ":" + gravityZ;
	}

	@Override
	public Object toProtoObject() {
		return null;
	}

	@Override
	public Message getMessage() {
		Message msg = super.getMessage();
		// This bundle replaces any the base attached; since the class is not Parcelable, the base
		// attached none.
		Bundle data = new Bundle();
		data.putLong("timestamp", getTimestamp());
		data.putDoubleArray("gravity", new double[] { getGravityX(), getGravityY(), getGravityZ() });
		msg.setData(data);
		return msg;
	}
}
