package at.velrelia.geodata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Node resembles a single point in an maybe geo referenced and/or multi
 * dimensional space. A Node is an independent object or a corner point in a
 * polygon or way.
 * 
 */
public class Node extends GeoObject implements at.velrelia.geo.filtering.Node {

	private double lat;
	private double lon;

	public static Parcelable.Creator<Node> CREATOR = new Parcelable.Creator<Node>() {
		@Override
		public Node[] newArray(int size) {
			return new Node[size];
		}

		@Override
		public Node createFromParcel(Parcel source) {
			return new Node(source);
		}
	};

	/**
	 * Creates a Node with the given latitude and longitude.The state attribute
	 * is set to <code>LOCAL</code>. As no name is set, the name property
	 * remains empty.
	 * 
	 * @param lat
	 * @param lon
	 */
	public Node(double lat, double lon) {
		// Latitude and longitude are swapped here because the four-argument constructor takes
		// longitude first.
		this(null, lon, lat, DataState.LOCAL);
	}

	/**
	 * Creates a Node with provided latitude, longitude, and the given
	 * state attribute.
	 * 
	 * @param lat
	 *            Double latitude value
	 * @param lon
	 *            Double longitude value
	 * @param state
	 *            DataState for marking changes in the object
	 */
	public Node(double lat, double lon, DataState state) {
		this(null, lon, lat, state);
	}


	/**
	 * Creates a Node with provided name, longitude, and latitude. The name
	 * property is set to <code>name</code>, if != null .The state is set to
	 * <code>LOCAL</code>.
	 * 
	 * @param name
	 * @param lon
	 * @param lat
	 */
	public Node(String name,double lon, double lat){
		this(name,lon,lat,DataState.LOCAL);		
	}

	/**
	 * Creates a Node with provided name, longitude, latitude, and the given
	 * state attribute. The name property is set to <code>text</code>, if !=
	 * null.
	 * 
	 * @param text
	 *            Specific Name of this Node
	 * @param lon
	 *            Double longitude value
	 * @param lat
	 *            Double latitude value
	 * @param state
	 *            DataState for marking changes in the object
	 */
	public Node(String text, double lon, double lat, DataState state) {
		super(state);
		if (text != null) {
			// Giving a name sets it through setProperty, which marks the new node as changed.
			this.setProperty("name", text);
		}
		this.lon = lon;
		this.lat = lat;
	}

	/**
	 * Creates a Node from the given parcel.
	 * 
	 * @param in
	 */
	Node(Parcel in) {
		// LOCAL is only a placeholder; parse overwrites it with the state stored in the parcel.
		super(DataState.LOCAL);
		parse(in);
	}

	/**
	 * @param lat
	 *            Set the latitude of this node.
	 */
	public void setLat(double lat) {
		// Coordinate setters leave hasChanges untouched.
		this.lat = lat;
	}

	/**
	 * @param lon
	 *            Set the longitude of this node.
	 */
	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * @return The latitude of this node.
	 */
	public double getLat() {
		return this.lat;
	}


	/**
	 * @return The Longitude of this node.
	 */
	public double getLon() {
		return this.lon;
	}

	/**
	 * @return The Tile for this node's location.
	 */
	public Tile getTile() {
		// The tile depends on the current Settings zoom level.
		return Tile.getTileForLocation(this.lat, this.lon);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		this.serialize(out);
	}

	@Override
	public void parse(Parcel in) {
		super.parse(in);
		// Coordinates come after the GeoObject fields, mirroring serialize. Keep both orders in
		// step.
		this.lat = in.readDouble();
		this.lon = in.readDouble();

	}

	@Override
	public void serialize(Parcel out) {
		super.serialize(out);
		out.writeDouble(lat);
		out.writeDouble(lon);
	}

	@Override
	public GeoObject copy() {
		// Deep copy by a parcel round trip. The position must be reset to 0 before reading back.
		Parcel parcel = Parcel.obtain();
		this.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Node copy = new Node(parcel);
		parcel.recycle();
		return copy;
	}
}
