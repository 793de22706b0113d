/*
 * Holds mutable node and way lists plus a hasData flag; the getters hand out the live lists, and
 * clearData empties both without resetting the flag.
 */
package at.velrelia.mobile.editing.tiles.model;

import at.velrelia.geodata.Node;
import at.velrelia.geodata.Way;

import java.util.ArrayList;

public class GeoObjectContainer {
	ArrayList<Node> nodeList = new ArrayList<Node>();
	ArrayList<Way> wayList = new ArrayList<Way>();
	boolean hasData = false;
	
	public ArrayList<Node> getNodeList(){
		return nodeList;
	}
	
	public ArrayList<Way> getWayList(){
		return wayList;
	}
	
	public void setHasData(boolean hasData){
		this.hasData = hasData;
	}
	
	public boolean hasData(){
		return hasData;
	}
	
	public void clearData(){
		nodeList.clear();
		wayList.clear();
	}
}
