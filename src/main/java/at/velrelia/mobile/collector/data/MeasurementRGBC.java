/*
 * Colour-sensor reading with red, green, blue and clear channels plus illuminance and colour
 * temperature, stored as one six-part colon string. It has no getMessage override, so its Message
 * carries just the type's ID with no bundle, and toProtoObject returns null.
 */
package at.velrelia.mobile.collector.data;

/**
 * Measurement class for RGBC data. 
 *
 */
public class MeasurementRGBC extends Measurement {
	
	private double illuminance;
	private double redChannel;
	private double greenChannel;
	private double blueChannel;
	private double clearChannel;
	private double colorTemperature;
	
	@Override
	public void parse(String dbString) {
		// Reads the six parts in the order getDBString writes them: red, green, blue, clear,
		// illuminance, colour temperature. For example, "120.0:200.0:90.0:410.0:55.0:4800.0" sets
		// colour temperature to 4800.0. Fewer than six parts throw ArrayIndexOutOfBoundsException.
		String[] values = dbString.split(":");		
		setRedChannel(Double.valueOf(values[0]));
		setGreenChannel(Double.valueOf(values[1]));
		setBlueChannel(Double.valueOf(values[2]));
		setClearChannel(Double.valueOf(values[3]));
		setIlluminance(Double.valueOf(values[4]));
		setColorTemperature(Double.valueOf(values[5]));
	}
	
	@Override
	public String getDBString() {
		// Illuminance comes fifth here, not first as in the field order, so parse must stay in
		// step with this layout.
		return String.valueOf(getRedChannel() + ":" + getGreenChannel() + ":" + getBlueChannel() + ":" +getClearChannel() + ":" + getIlluminance() + ":" + getColorTemperature());
	}
	
	@Override
	public Object toProtoObject() {
		return null;
	}
	
	public void setIlluminance(double illuminance) {
		this.illuminance = illuminance;
	}
	
	public double getIlluminance() {
		return illuminance;
	}
	
	
	public double getRedChannel() {
		return redChannel;
	}

	public void setRedChannel(double redChannel) {
		this.redChannel = redChannel;
	}

	public double getGreenChannel() {
		return greenChannel;
	}

	public void setGreenChannel(double greenChannel) {
		this.greenChannel = greenChannel;
	}

	public double getBlueChannel() {
		return blueChannel;
	}

	public void setBlueChannel(double blueChannel) {
		this.blueChannel = blueChannel;
	}
	
	public double getClearChannel() {
		return clearChannel;
	}

	public void setClearChannel(double clearChannel) {
		this.clearChannel = clearChannel;
	}

	public double getColorTemperature() {
		return colorTemperature;
	}

	public void setColorTemperature(double colorTemperature) {
		this.colorTemperature = colorTemperature;
	}
}
