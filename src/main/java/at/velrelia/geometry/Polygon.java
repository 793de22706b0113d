/*
 * Closed polygon over the inherited point list, where the last point connects back to the first.
 * It adds even-odd containment, shoelace area, a closed drawing path and splitting along a cut.
 * getPolygons relies on the cut points and their edge indices that createCut leaves behind, sorted
 * along the cut line.
 */
package at.velrelia.geometry;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends Polyline implements Parcelable {

	
	
	/**
	 * Each cut point seeds one candidate piece; seeds whose piece would lie outside come back null
	 * and are dropped.
	 */
	public ArrayList<Polygon> getPolygons() {

		ArrayList<Polygon> result = new ArrayList<Polygon>();
		if (indicesWithCuts.size() == 0) {
			result.add(this);
		} else {
			for(int i = 0; i < indicesWithCuts.size(); i++){
				Polygon newShape = createShape(i);
				if(newShape != null)
					result.add(newShape);
			}
		}
		return result;

	}

	/**
	 * Walks forward from the seed's edge, wrapping at the end of the list, adding vertices while
	 * addPoints is set. Reaching a cut that is not next to the seed in sorted order flips
	 * addPoints, which skips the vertices on the far side until the walk crosses back. For a
	 * convex shape cut once, the cuts have sorted indices 0 and 1: seed 0 walks to the edge of cut
	 * 1, the chord's midpoint lies inside, and the half closes there.
	 */
	private Polygon createShape(int cuttingIndex1) {
		List<PointF> points = new ArrayList<PointF>();
		PointF pt = cuttingPointList.get(cuttingIndex1);
		int index = indicesWithCuts.get(cuttingIndex1);
		points.add(pt);
		int i = index;
		boolean addPoints = true;
		boolean finished = false;
		do{
			i++;
			if(i== pointList.size())
				i=0;
			if(addPoints)
				points.add(pointList.get(i));
			if(indicesWithCuts.contains(i)){
				int cutIndex =indicesWithCuts.indexOf(i);
				if(Math.abs(cuttingIndex1-cutIndex) > 1){
					
					PointF cut = cuttingPointList.get(cutIndex);
					if(cut != pt){
						points.add(cut);
						if(addPoints)
							addPoints = false;
						else
							addPoints = true;
					} else
						finished = true;
				}
				else{
					PointF cut = cuttingPointList.get(cutIndex);
					PointF midLine = LineF.getMid(cut, pt);
					// The chord between neighbouring cuts must run through the interior, otherwise
					// this seed yields no piece.
					if(contains(midLine)){
						points.add(cut);
						finished = true;
					} else
						return null;
				}
			}
		}while(i != index && !finished);
		Polygon polygon = new Polygon();
		polygon.pointList.addAll(points);

		return polygon;
	}

	public void drawShape(Canvas canvas, Paint p) {
		drawShape(canvas, p, false);
	}
	

	/**
	 * Requires at least one point, since the first point is read without a check.
	 */
	public void drawShape(Canvas canvas, Paint p, boolean animateOut) {
		Path path = new Path();
		path.moveTo(pointList.get(0).x, pointList.get(0).y);
		for (int i = 1; i < pointList.size(); i++) {
			PointF s = pointList.get(i);
			path.lineTo(s.x, s.y);
		}
		path.lineTo(pointList.get(0).x, pointList.get(0).y);
		canvas.drawPath(path, p);
		if (!animateOut) {
			for (PointF cut : cuttingPointList) {
				p.setColor(Color.GREEN);
				canvas.drawCircle(cut.x, cut.y, 3, p);
			}
			
		}
	}
	
	/**
	 * Shoelace formula: createSquare(new PointF(0,0), 1) gives four terms of -2, so |-8/2| = 4.
	 */
	public double calcArea(){
		double area = 0;
		for(int i = 0; i < pointList.size(); i++){
			PointF pt1 = pointList.get(i);
			PointF pt2;
			if(i<pointList.size()-1)
				pt2 = pointList.get(i+1);
			else
				pt2 = pointList.get(0);
			double sum = (double)pt1.x*pt2.y-(double)pt2.x*pt1.y;
			area += sum;
		}
		
		return Math.abs(area/2d);
		
	}

	public boolean contains(PointF pt) {
		boolean isIn = false;
		for (int i = 0, j = pointList.size() - 1; i < pointList.size(); j = i++) {
			// An edge counts when pt.y lies in its half-open y range and pt is left of the edge at
			// that height; horizontal edges fail the range test, so their zero divisor is never
			// reached.
			if ((((pointList.get(i).y <= pt.y) && (pt.y < pointList.get(j).y))
					|| ((pointList.get(j).y <= pt.y) && (pt.y < pointList.get(i).y)))
						&& (pt.x < (pointList.get(j).x - pointList.get(i).x) * (pt.y - pointList.get(i).y)
								/ (pointList.get(j).y - pointList.get(i).y) + pointList.get(i).x)) {
				if(isIn)
					isIn=false;
				else
					isIn=true;
			}
				
		}
		return isIn;
	}
	
	/**
	 * Needs every vertex of pg2 inside and no segment between consecutive vertices crossing an
	 * edge; intersects overwrites this polygon's cut state as it runs.
	 */
	public boolean contains(Polygon pg2){
		boolean result = true;
		PointF start = null;
		for(PointF pt: pg2){
			if(!contains(pt) || (start != null && intersects(start,pt))){
				result = false;
				break;
			} else
				start = pt;
		}
		
		return result;
		
	}

	/**
	 * size is half the side length, and points go straight into pointList, so lineList stays
	 * empty.
	 */
	public static Polygon createSquare(PointF center, float size) {
		Polygon square = new Polygon();
		PointF pt = new PointF(center.x - size, center.y - size);
		square.pointList.add(pt);
		PointF pt2 = new PointF(center.x - size, center.y + size);
		square.pointList.add(pt2);
		PointF pt3 = new PointF(center.x + size, center.y + size);
		square.pointList.add(pt3);
		PointF pt4 = new PointF(center.x + size, center.y - size);
		square.pointList.add(pt4);

		return square;
	}
	
	public static final Parcelable.Creator<Polygon> CREATOR = new Parcelable.Creator<Polygon>() {
        public Polygon[] newArray(int size)
        {
            return new Polygon[size];
        }

        @Override
        public Polygon createFromParcel(Parcel source)
        {
            Polygon line = new Polygon();
            line.read(source);
            return line;
        }
    };

	public static Polygon fromRect(Rect rect) {
		Polygon p = new Polygon();
		PointF pt =  new PointF(rect.left, rect.top);
		p.add(pt);
		PointF pt2 =  new PointF(rect.right, rect.top);
		p.add(pt2);
		PointF pt3 =  new PointF(rect.right, rect.bottom);
		p.add(pt3);
		PointF pt4 =  new PointF(rect.left, rect.bottom);
		p.add(pt4);
		return p;
	}

	@Override
	protected boolean checkPoint(PointF cut) {
		 return contains(cut);
	}
	

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Polygon [");
		for(PointF pt: this){
			sb.append("["+pt.x+"/"+pt.y+"]");
		}
		sb.append("]");
		return sb.toString();
	}


}
