/*
 * Used as a JTS Quadtree query callback, it collects the indexed geometries whose shape truly
 * intersects the given line, dropping envelope-only matches.
 */
package at.velrelia.lis.graph.processor.impl;

import at.velrelia.gitechsuite.model.IGeometry;

import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.index.ItemVisitor;

import java.util.ArrayList;

/**
 * jts Quadtree visitor collecting the geometries which intersect the line
 */
public class IntersectsItemVisitor implements ItemVisitor {

	private ArrayList<IGeometry> items = new ArrayList<IGeometry>();
	private LineString line;

	public IntersectsItemVisitor(LineString line) {
		this.line = line;
	}

	@Override
	public void visitItem(Object item) {
		// Items that are not IGeometry are skipped.
		if (item instanceof IGeometry) {
			IGeometry poly = (IGeometry) item;
			if (line.intersects(poly.getGeometry())) {
				items.add(poly);
			}
		}
	}

	/**
	 * Returns the live list, which keeps growing if the visitor is reused for another query.
	 */
	public ArrayList<IGeometry> getItems() {
		return items;
	}
}
