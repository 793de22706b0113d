/*
 * Stores an ordered node list as one map object, with lazily built caches for its bounding box and
 * its geometry. Every node mutator in this class clears both caches, so the next getBBOX or
 * getPolyLine call rebuilds them from the nodes. Most methods are synchronized on the instance, so
 * the caches and the list change together. The geometry is a Polygon when the first and last nodes
 * share coordinates and an open Polyline otherwise. Parcel writing appends the node list after the
 * GeoObject fields.
 */
package at.velrelia.geodata;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import at.velrelia.geometry.Polygon;
import at.velrelia.geometry.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * The Way object contains a list of geo referenced positions marking the
 * location of an object on the earth's surface.
 * 
 * 
 */
public class Way extends GeoObject implements at.velrelia.geo.filtering.Way {

	/**
	 * Cached derived data for the node list; null means not yet computed.
	 */
	List<Node> nodes = new ArrayList<Node>();
	RectF bbox;
	
	Polyline polyLine = null;
	
	public synchronized double[][] getCoordinates(){
		// Each row is {lat, lon}, the reverse of the x = lon, y = lat order used for the polyline
		// points.
		double[][] coordinates = new double[this.nodes.size()][2];
		
		int i = 0;
		for (Node node : nodes){
			coordinates[i][0] = node.getLat();
			coordinates[i][1] = node.getLon();
			i++;
		}
		
		return coordinates;
	}
	/**
	 * @param node
	 *            Adds a new Node to the list of Nodes.
	 */
	public synchronized void addNode(Node node) {
		bbox = null;
		polyLine = null;
		nodes.add(node);
	}

	/**
	 * @param node
	 *            Inserts a new Node to the list of Nodes.
	 */
	public synchronized void insertNode(Node node, int index) {
		bbox = null;
		polyLine = null;
		nodes.add(index,node);
	}	
	
	public synchronized void removeNode(int index){
		bbox = null;
		polyLine = null;
		nodes.remove(index);
	}
	
	public synchronized  Polyline getPolyLine(){
		if (polyLine == null){
			// Closedness is checked only when the cache is empty, so the chosen kind stays fixed
			// until a node mutator clears the cache.
			if (isClosedWay()){
				polyLine = new Polygon();
			}else{
				polyLine = new Polyline();				
			}
			for (Node nd : nodes){
				polyLine.add(new PointF((float) nd.getLon(),(float) nd.getLat()));
			}
		}
		return polyLine;
	}
	
	public synchronized  Polygon getPolygon(){
		// Relies on getPolyLine having built a Polygon for a closed way; an open way yields null.
		return isClosedWay() ? (Polygon) getPolyLine(): null;
	}
	
	/**
	 * @return The List of Nodes this way consists of.
	 */
	public List<Node> getNodes() {
		// The live list is returned, so edits made through it do not clear the cached bbox or
		// polyline.
		return this.nodes;
	}

	/**
	 * @return The {@link Tile}s this way runs through.
	 */
	
	public synchronized List<Tile> getTiles() {
		RectF bbox = this.getBBOX();
		// The box's top/left corner becomes the latitude/longitude of the first tile, so tiles run
		// from the largest latitude and smallest longitude to the opposite corner.
		return Tile.getTilesForBBOX(bbox);
	}

	private synchronized RectF getBBOX() {
		double latitude, longitude;

		// The extremes start at infinities so the first node sets all four; with no nodes they
		// stay and become float infinities in the RectF.
		double top = Double.NEGATIVE_INFINITY;
		double bottom = Double.POSITIVE_INFINITY;
		double left = Double.POSITIVE_INFINITY;
		double right = Double.NEGATIVE_INFINITY;
		if(this.bbox == null){
			for (Node node : this.nodes) {
				latitude = node.getLat();
				longitude = node.getLon();
				if (longitude > right) {
					right = longitude;
				}
				if (longitude < left) {
					left = longitude;
				}
				if (latitude > top) {
					top = latitude;
				}
				if (latitude < bottom) {
					bottom = latitude;
				}
			}
			// top holds the largest latitude and bottom the smallest; for example, nodes at (48.1,
			// 16.3) and (48.2, 16.4) give left 16.3, top 48.2, right 16.4, bottom 48.1.
			this.bbox = new RectF((float) left, (float) top, (float) right,
					(float) bottom);			
		}
		return this.bbox;
	}

	public Way(DataState state) {
		super(state);
	}

	Way(Parcel source) {
		super(DataState.LOCAL);
		parse(source);
	}

	public Way() {
		this(DataState.LOCAL);
	}


	@Override
	public void setType(String type) {
		super.setType(type);
	}

	/**
	 * @return True if the way is a closed or circular way.
	 */
	public synchronized boolean isClosedWay() {
		boolean result = false;
		// A single node or an empty way is never closed. The comparison uses exact double
		// equality, so a last node that differs only by rounding leaves the way open.
		if (this.nodes.size() >= 2) {
			Node firstNode = this.nodes.get(0);
			Node lastNode = this.nodes.get(this.nodes.size() - 1);
			result = (firstNode.getLat() == lastNode.getLat() && firstNode
					.getLon() == lastNode.getLon());
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel dest, int flags) {
		this.serialize(dest);
	}



	@Override
	public synchronized void serialize(Parcel dest) {
		super.serialize(dest);
		// Each Node is written through the list as a Parcelable, after all GeoObject fields.
		dest.writeList(this.nodes);
	}

	@Override
	public synchronized void parse(Parcel source) {
		super.parse(source);
		// The list is cleared before reading so a reused Way drops its old nodes; the Node class
		// loader lets readList find Node's CREATOR.
		this.nodes.clear();
		source.readList(nodes, Node.class.getClassLoader());
	}

	@Override
	public synchronized GeoObject copy() {
		Parcel parcel = Parcel.obtain();
		this.writeToParcel(parcel, 0);
		// Rewinding to position 0 lets the new Way read from the start of what was just written.
		parcel.setDataPosition(0);
		Way copy = new Way(parcel);
		parcel.recycle();
		return copy;
	}
	
	public static Parcelable.Creator<Way> CREATOR = new Parcelable.Creator<Way>() {
		@Override
		public Way[] newArray(int size) {
			return new Way[size];
		}

		@Override
		public Way createFromParcel(Parcel source) {
			return new Way(source);
		}
	};	
}
