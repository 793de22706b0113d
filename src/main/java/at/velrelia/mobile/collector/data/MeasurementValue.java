/*
 * A key/value string pair attached to a measurement, where id is its own row id and mId the id of
 * the measurement row it belongs to, as MeasurementDatabase writes and reads them; toProtoObject
 * copies only key and value into a protobuf ElementValue.
 */
package at.velrelia.mobile.collector.data;

import at.velrelia.fcd.proto.FcdMessage;

public class MeasurementValue {

	private long id;
	private long mId;
	private String key;
	private String value;

	public MeasurementValue(long aId, long aMId, String aKey, String aValue) {
		id = aId;
		mId = aMId;
		key = aKey;
		value = aValue;
	}

	/**
	 * Both ids stay 0 until the pair is read back from the database; putMeasurement ignores them
	 * and uses the new measurement row id as mid.
	 */
	public MeasurementValue(String aKey, String aValue) {
		this(0, 0, aKey, aValue);
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setmId(long mId) {
		this.mId = mId;
	}

	public long getmId() {
		return mId;
	}

	/**
	 * Generated protobuf setters reject null, so key and value must both be set before this is
	 * called.
	 */
	public FcdMessage.FcdList.FcdElement.ElementValue toProtoObject() {
		FcdMessage.FcdList.FcdElement.ElementValue.Builder valueBuilder = FcdMessage.FcdList.FcdElement.ElementValue.newBuilder();
		valueBuilder.setKey(getKey());
		valueBuilder.setValue(getValue());
		return valueBuilder.build();
	}

}
