/*
 * Three-axis linear-acceleration reading with the same X:Y:Z string layout as MeasurementAccel,
 * but sent under a different bundle key, "linAccel".
 */
package at.velrelia.mobile.collector.data;

import android.os.Bundle;
import android.os.Message;

public class MeasurementLinAccel extends Measurement {

	private double accelX;
	private double accelY;
	private double accelZ;

	@Override
	public void parse(String dbString) {
		// Splitting "0.0:-1.2:0.4" yields three parts, assigned to X, Y and Z in that order; a
		// string with fewer colons throws ArrayIndexOutOfBoundsException.
		String[] values = dbString.split(":");
		setAccelX(Double.valueOf(values[0]));
		setAccelY(Double.valueOf(values[1]));
		setAccelZ(Double.valueOf(values[2]));
	}

	public double getAccelX() {
		return accelX;
	}

	public void setAccelX(double accelX) {
		this.accelX = accelX;
	}

	public double getAccelY() {
		return accelY;
	}

	public void setAccelY(double accelY) {
		this.accelY = accelY;
	}

	public double getAccelZ() {
		return accelZ;
	}

	public void setAccelZ(double accelZ) {
		this.accelZ = accelZ;
	}

	@Override
	public String getDBString() {
		return accelX + ":" + accelY + ":" + accelZ;
	}

	@Override
	public Object toProtoObject() {
		return null;
	}

	@Override
	public Message getMessage() {
		Message msg = super.getMessage();
		// Replaces the base bundle, which is attached only for Parcelable measurements and so is
		// never set for this class.
		Bundle data = new Bundle();
		data.putLong("timestamp", getTimestamp());
		data.putDoubleArray("linAccel", new double[] { getAccelX(), getAccelY(), getAccelZ() });
		msg.setData(data);
		return msg;
	}
}
