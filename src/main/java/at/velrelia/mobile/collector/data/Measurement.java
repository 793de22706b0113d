/*
 * Abstract base for one sensor reading. It holds the shared type, id, timestamp, sync flag and
 * attached value list, while each subclass keeps its own fields and supplies a string round trip
 * through getDBString and parse plus a protobuf conversion. getMessage turns a reading into an
 * Android Message whose what is the type's message ID. The type must be set before getMessage or
 * isHandledByCollector, since both dereference it.
 */
package at.velrelia.mobile.collector.data;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;

import at.velrelia.mobile.collector.utils.CollectorConstants;

import java.util.ArrayList;
import java.util.List;

public abstract class Measurement {
	
	private CollectorConstants.MeasurementType measurementType;
	private long id;
	private long timestamp;
	private boolean isServerSync;
	/**
	 * Starts empty rather than null. The setter stores the given list as is and the getter returns
	 * this same list, so callers that add to it change the measurement.
	 */
	private List<MeasurementValue> measurementValues = new ArrayList<MeasurementValue>();
	
	public Measurement() {}
	
	public void setMeasurementType(CollectorConstants.MeasurementType measurementType) {
		this.measurementType = measurementType;
	}	

	/**
	 * Matches the type's string constant (its toString()) exactly and case-sensitively. An unknown
	 * string leaves the type unchanged, and null throws.
	 */
	public void setMeasurementType(String measurementType) {
		for (CollectorConstants.MeasurementType type : CollectorConstants.MeasurementType.values()) {
			if (measurementType.equals(type.toString())) {
				this.measurementType = type;
			}
		}
	}

	public CollectorConstants.MeasurementType getMeasurementType() {
		return measurementType;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setServerSync(boolean isServerSync) {
		this.isServerSync = isServerSync;
	}

	public boolean isServerSync() {
		return isServerSync;
	}

	public void setMeasurementValues(List<MeasurementValue> measurementValues) {
		this.measurementValues = measurementValues;
	}

	public List<MeasurementValue> getMeasurementValues() {
		return measurementValues;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public long getId() {
		return id;
	}
	
	public Message getMessage() {
		// Message.obtain hands out a pooled Message with no target handler; the bundle below is
		// attached only for Parcelable subclasses.
		Message msg = Message.obtain(null, measurementType.getMsgID());
		if(this instanceof Parcelable) {
			Bundle data = new Bundle();
			data.putParcelable("measurement_value", (Parcelable) this);
			msg.setData(data);
		}
		return msg;
	}
	
	public boolean isHandledByCollector() {
		return measurementType.isHandledByCollector();
	}
	
	/**
	 * In every subclass shown, parse reads the same layout that getDBString writes.
	 */
	public abstract void parse(String value);
	public abstract String getDBString();
	public abstract Object toProtoObject();
}
