/*
 * Location fix with coordinates, altitude, accuracy, satellite and dilution data. It can be stored
 * as a colon string, passed as a Parcelable and built into an FcdElement protobuf. Because it is
 * Parcelable, the base getMessage puts the fix itself in the bundle, and that parcel carries only
 * latitude, longitude and the two timestamps. getDistance and getSpeed compare fixes by latitude
 * and longitude alone.
 */
package at.velrelia.mobile.collector.data;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import at.velrelia.fcd.proto.FcdMessage.FcdList.FcdElement;

public class MeasurementGPS extends Measurement implements Parcelable {

	private double lat;
	private double lon;
	private double alt;
	private float accuracy;
	private int ttff;
	private int satCount;
	private float hdop;
	private float vdop;
	private long systemTimestamp;
	/**
	 * Like ttff, this field is not carried by the string, the parcel or the protobuf.
	 */
	private String source;

	public static final Parcelable.Creator<MeasurementGPS> CREATOR = new Parcelable.Creator<MeasurementGPS>() {

		// Reads fields in the exact order writeToParcel writes them. Altitude, accuracy, satellite
		// count, DOP values, ttff, source and attached values are not in the parcel, so they come
		// back as defaults.
		public MeasurementGPS createFromParcel(Parcel in) {
			MeasurementGPS mgps = new MeasurementGPS();
			mgps.setLat(in.readDouble());
			mgps.setLon(in.readDouble());
			mgps.setTimestamp(in.readLong());
			mgps.setSystemTimestamp(in.readLong());
			return mgps;
		}

		public MeasurementGPS[] newArray(int size) {
			return new MeasurementGPS[size];
		}
	};

	@Override
	public void parse(String gpsString) {
		// Expects eight parts in the order getDBString writes them: lat, lon, alt, accuracy,
		// satCount, hdop, vdop, systemTimestamp. The base timestamp is not part of the string.
		// satCount and systemTimestamp must be integers, so "3.0" in either place throws
		// NumberFormatException.
		String[] values = gpsString.split(":");
		lat = Double.valueOf(values[0]);
		lon = Double.valueOf(values[1]);
		alt = Double.valueOf(values[2]);
		accuracy = Float.valueOf(values[3]);
		satCount = Integer.valueOf(values[4]);
		hdop = Float.valueOf(values[5]);
		vdop = Float.valueOf(values[6]);
		systemTimestamp = Long.valueOf(values[7]);
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLat() {
		return lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLon() {
		return lon;
	}

	public void setAlt(double alt) {
		this.alt = alt;
	}

	public double getAlt() {
		return alt;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setSatCount(int satCount) {
		this.satCount = satCount;
	}

	public int getSatCount() {
		return satCount;
	}

	public void setHDOP(float hdop) {
		this.hdop = hdop;
	}

	public float getHDOP() {
		return hdop;
	}

	public void setVDOP(float vdop) {
		this.vdop = vdop;
	}

	public float getVDOP() {
		return vdop;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public String getSource() {
		return source;
	}

	@Override
	public String getDBString() {
		return lat + ":" + lon + ":" + alt + ":" + accuracy + ":" + satCount + ":" + hdop + ":" + vdop + ":" + systemTimestamp;
	}

	@Override
	public FcdElement toProtoObject() {
		FcdElement.Builder elementBuilder = FcdElement.newBuilder();
		elementBuilder.setTimestamp(getTimestamp());
		elementBuilder.setType(FcdElement.ElementType.valueOf("GPS"));
		// Scales degrees to integer units of 1e-7 degree, truncating toward zero; e.g. 12.5
		// becomes 125000000. At most 180 degrees gives 1800000000, which still fits an int.
		elementBuilder.setLat((int) (this.getLat() * 10000000));
		elementBuilder.setLon((int) (this.getLon() * 10000000));
		// The int cast drops fractions from altitude and accuracy; e.g. 312.9 becomes 312.
		elementBuilder.setAlt((int) (this.getAlt()));
		elementBuilder.setAccuracy((int) this.getAccuracy());
		elementBuilder.setSatCount(this.getSatCount());
		elementBuilder.setHdop(this.getHDOP());
		elementBuilder.setVdop(this.getVDOP());

		// Each attached value adds its own protobuf form, in list order.
		for (MeasurementValue v : this.getMeasurementValues()) {
			elementBuilder.addValue(v.toProtoObject());
		}

		return elementBuilder.build();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeLong(getTimestamp());
		dest.writeLong(systemTimestamp);
	}

	/**
	 * Builds two throwaway Locations from latitude and longitude only and returns distanceTo's
	 * result in meters; a null target gives 0.
	 */
	public float getDistance(MeasurementGPS toPoint) {
		float dist = 0;
		if (toPoint != null) {
			Location loc1 = new Location("");
			Location loc2 = new Location("");
			loc1.setLongitude(lon);
			loc1.setLatitude(lat);
			loc2.setLongitude(toPoint.lon);
			loc2.setLatitude(toPoint.lat);
			dist = loc1.distanceTo(loc2);
		}
		return dist;
	}

	public float getSpeed(MeasurementGPS toPoint) {
		float speed = 0;
		// Two fixes of the same time give no speed, 0.
		if (toPoint != null && toPoint.getTimestamp() != this.getTimestamp()) {
			float dist = getDistance(toPoint); // return value is in meters
			// The factor 1000 turns a millisecond gap into seconds. For example, 100 m between
			// fixes 20000 apart gives 100*1000/20000 = 5. The absolute value makes the order of
			// the two fixes irrelevant.
			speed = dist * 1000 / (Math.abs(toPoint.getTimestamp() - this.getTimestamp())); // in m/s
		}
		return speed;
	}

	public int getTtff() {
		return ttff;
	}

	public void setTtff(int ttff) {
		this.ttff = ttff;
	}
	
	public long getSystemTimestamp() {
		return systemTimestamp;
	}
	
	public void setSystemTimestamp(long systemTimestamp) {
		this.systemTimestamp = systemTimestamp;
	}
}
