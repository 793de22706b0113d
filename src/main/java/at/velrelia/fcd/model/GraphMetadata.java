/*
 * Holds metadata about a road graph (segment count, area polygon, name, timestamp and a map file
 * timestamp string) and moves it through Android Parcels and SharedPreferences. In both places the
 * polygon is stored as WKT text and parsed back with WKTReader. checkMapUpdate compares this
 * instance's map file timestamp with an older instance and stores the result in a flag. That flag
 * is neither parceled nor written to preferences, so it starts false on every restored copy.
 */
package at.velrelia.fcd.model;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

public class GraphMetadata implements Parcelable {
	
	int numSegments;
	Polygon areaPolygon;
	long ts;
	String name;
	String mapFileTS;
	private boolean needsMapfileUpdate;
	
	public GraphMetadata(int numSegments, Polygon areaPolygon, String name, long ts) {
		super();
		this.numSegments = numSegments;
		this.areaPolygon = areaPolygon;
		this.name = name;
		this.ts = ts;
	}
	
	public GraphMetadata(int numSegments, Polygon areaPolygon, String name, long ts, String mapFileTS) {
		this(numSegments, areaPolygon, name, ts);
		this.mapFileTS = mapFileTS;
		needsMapfileUpdate = false;

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. If the WKT text cannot be
	 * parsed, the stack trace is printed and areaPolygon stays null.
	 */
	public GraphMetadata(Parcel in) {
		numSegments = in.readInt();
		name = in.readString();
		mapFileTS = in.readString();
		try {
			areaPolygon = (Polygon) new WKTReader().read(in.readString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		ts = in.readLong();
	}

	public int getNumSegments() {
		return numSegments;
	}

	public void setNumSegments(int numSegments) {
		this.numSegments = numSegments;
	}

	public Polygon getAreaPolygon() {
		return areaPolygon;
	}

	public void setAreaPolygon(Polygon areaPolygon) {
		this.areaPolygon = areaPolygon;
	}

	public long getTimestamp() {
		return ts;
	}

	public void setTimeStamp(long ts) {
		this.ts = ts;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the mapFileTS
	 */
	public String getMapFileTS() {
		return mapFileTS;
	}

	/**
	 * @param mapFileTS the mapFileTS to set
	 */
	public void setMapFileTS(String mapFileTS) {
		this.mapFileTS = mapFileTS;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// same order as read in GraphMetadata(Parcel)
		dest.writeInt(numSegments);
		dest.writeString(name);
		dest.writeString(mapFileTS);
		dest.writeString(new WKTWriter().write(areaPolygon));
		dest.writeLong(ts);
	}

	public static final Parcelable.Creator<GraphMetadata> CREATOR = new Parcelable.Creator<GraphMetadata>() {

		@Override
		public GraphMetadata createFromParcel(Parcel source) {
			return new GraphMetadata(source);
		}

		@Override
		public GraphMetadata[] newArray(int size) {
			return new GraphMetadata[size];
		}
	};

	public void writeToPrefs(SharedPreferences prefs) {
		// commit writes synchronously. The "metadata" flag marks that a full set of keys was
		// written and is what hasMetadata and fromPrefs check first.
		prefs.edit()
			.putInt("segments", numSegments)
			.putString("name", name)
			.putLong("ts", ts)
			.putString("mapfileTS", mapFileTS)
			.putString("polygon", new WKTWriter().write(areaPolygon))
			.putBoolean("metadata", true)
			.commit();
		
	}
	
	public boolean needsMapUpdate() {
		return needsMapfileUpdate;
	}
	
	public void setNeedsMapfileUpdate(boolean needsUpdate) {
		needsMapfileUpdate = needsUpdate;
	}
	
	public boolean checkMapUpdate(GraphMetadata old) {
		// True when the old copy has no map file timestamp or a different one. For example, old
		// "A" and new "A" gives false, while old null, or old "A" and new null, gives true.
		needsMapfileUpdate = old.mapFileTS == null || !old.mapFileTS.equals(mapFileTS); 

		return needsMapfileUpdate;
	}

	public static boolean hasMetadata(SharedPreferences prefs) {
		return prefs.getBoolean("metadata", false);
	}
	
	/**
	 * Returns null when the flag is absent or the stored polygon text fails to parse. Missing
	 * numeric keys read as 0 and missing strings as null.
	 */
	public static GraphMetadata fromPrefs(SharedPreferences prefs) {
		if (!hasMetadata(prefs)) {
			return null;
		}
		int numSegments = prefs.getInt("segments", 0);
		String name = prefs.getString("name", null);
		long ts = prefs.getLong("ts", 0);
		String mapfileTS = prefs.getString("mapfileTS", null);
		Polygon areaPolygon;
		try {
			areaPolygon = (Polygon) new WKTReader().read(prefs.getString("polygon", null));
			return new GraphMetadata(numSegments, areaPolygon, name, ts, mapfileTS);
		} catch (ParseException e) {
			return null;
		}
	}
}
