/*
 * Relative-humidity reading stored as one decimal string and sent as a Message carrying the
 * timestamp and the value under "humidity".
 */
package at.velrelia.mobile.collector.data;

import android.os.Bundle;
import android.os.Message;

public class MeasurementRelHum extends Measurement {

	private double humidity;
	
	@Override
	public void parse(String dbString) {
		// A single number such as "47.5" is expected; anything else throws NumberFormatException.
		setHumidity(Double.valueOf(dbString));
	}

	public double getHumidity() {
		return humidity;
	}

	public void setHumidity(double humidity) {
		this.humidity = humidity;
	}
	
	@Override
	public String getDBString() {
		return String.valueOf(getHumidity());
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
		data.putDouble("humidity", getHumidity());
		msg.setData(data);
		return msg;
	}
}
