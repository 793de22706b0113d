/*
 * Holds one int and round-trips it through the database string: getDBString writes its decimal
 * form and parse reads it back, so 21 is stored as "21".
 */
package at.velrelia.mobile.collector.data;

public class MeasurementTemp extends Measurement {
	
	private int temp; 

	public MeasurementTemp() {	
		
	}


	@Override
	public void parse(String dbString) {
		setTemp(Integer.valueOf(dbString));
	}


	@Override
	public String getDBString() {
		return String.valueOf(getTemp());
	}


	@Override
	public Object toProtoObject() {
		return null;
	}
	public void setTemp(int temp) {
		this.temp = temp;
	}


	public int getTemp() {
		return temp;
	}

}
