/*
 * Precision-gas reading stored as the decimal string of one double. The inherited getMessage sends
 * just the type's message ID without a bundle.
 */
package at.velrelia.mobile.collector.data;

public class MeasurementPrecisionGas extends Measurement {

	private double gas;

	@Override
	public void parse(String dbString) {
		setGas(Double.valueOf(dbString));
	}

	@Override
	public String getDBString() {
		return String.valueOf(getGas());
	}

	@Override
	public Object toProtoObject() {
		return null;
	}

	public void setGas(double gas) {
		this.gas = gas;
	}

	public double getGas() {
		return gas;
	}
}
