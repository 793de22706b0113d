/*
 * Bundles a tile with sets of node and way ids, a GeoObjectContainer and a loaded flag. The id
 * sets are final and returned live, so callers fill them in place; the flag stays false until
 * setLoaded changes it.
 */
package at.velrelia.mobile.editing.tiles.model;

import at.velrelia.geodata.Tile;

import java.util.HashSet;
import java.util.Set;

public class TileData {

	private final HashSet<Long> nodeList = new HashSet<Long>();
	private final HashSet<Long> wayList = new HashSet<Long>();
	private Tile tile;
	GeoObjectContainer container = new GeoObjectContainer();
	boolean isLoaded = false;

	public TileData(Tile tile) {
		this.tile = tile;
	}
	
	public Tile getTile() {
		return tile;
	}

	public Set<Long> getNodeList() {
		return nodeList;
	}

	public Set<Long> getWayList() {
		return wayList;
	}

	public boolean isLoaded() {
		return isLoaded;
	}
	
	public void setLoaded(boolean status) {
		this.isLoaded = status;
	}

	public GeoObjectContainer getContainer(){
		return container;
	}

}
