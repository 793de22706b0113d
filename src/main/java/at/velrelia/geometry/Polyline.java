/*
 * Ordered point list that can be cut by a straight segment. createCut finds where the segment
 * crosses each edge, including the edge from the last point back to the first. It sorts those
 * points along the cut line and keeps each point's edge index in the parallel list
 * indicesWithCuts. intersects, performCut and Polygon.getPolygons all read that shared state. The
 * Parcelable methods carry only the points.
 */
package at.velrelia.geometry;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class Polyline implements Iterable<PointF>, Parcelable {
	
	public static final Parcelable.Creator<Polyline> CREATOR = new Parcelable.Creator<Polyline>() {
        public Polyline[] newArray(int size)
        {
            return new Polyline[size];
        }

        @Override
        public Polyline createFromParcel(Parcel source)
        {
            Polyline line = new Polyline();
            line.read(source);
            return line;
        }
    };
	protected List<PointF> pointList = new ArrayList<PointF>();
	protected ArrayList<LineSegmentF> lineList = new ArrayList<LineSegmentF>();

	/**
	 * Parallel to cuttingPointList: entry n is the index of the edge, from that point to the next,
	 * on which cut n lies.
	 */
	protected List<Integer> indicesWithCuts = new ArrayList<Integer>();
	protected List<PointF> cuttingPointList = new ArrayList<PointF>();

	protected PointF start = null;
	protected PointF end = null;
	protected double k, d;

	public void createCut(PointF st, PointF en) {
		cuttingPointList.clear();
		this.start = st;
		this.end = en;
		// Orders the ends by x, and by y when the line is vertical, so start is the smaller end.
		if (start.x > end.x) {
			PointF swap = end;
			end = start;
			start = swap;
		} else if (start.x == end.x) {
			if (start.y > end.y) {
				PointF swap = end;
				end = start;
				start = swap;
			}
		}

		indicesWithCuts.clear();
		cuttingPointList.clear();
		float[] params = LineF.createLineFunction(start, end);
		k = params[0];
		d = params[1];
		for (int i = 0; i < pointList.size(); i++) {
			PointF s = pointList.get(i);
			PointF e;
			if (i < pointList.size() - 1)
				e = pointList.get(i + 1);
			else
				e = pointList.get(0);
			// Edge i runs from point i to point i+1, and the last edge wraps to point 0.
			PointF cut = cutWithLine(s, e);
			if (cut != null) {
				cuttingPointList.add(cut);
				indicesWithCuts.add(i);
			}
		}
		orderCutPoints();
	}

	/**
	 * Runs a full cut, so it replaces the stored cut points, indices, start and end.
	 */
	public boolean intersects(PointF start, PointF end) {
		createCut(start, end);
		return cuttingPointList.size() > 0;
	}

	/**
	 * Sorts by x, then y, and rebuilds the index list in the same order so each edge index stays
	 * paired with its cut.
	 */
	private void orderCutPoints() {
		List<PointF> newList = new ArrayList<PointF>();
		newList.addAll(cuttingPointList);
		List<Integer> newIndexList = new ArrayList<Integer>();
		Collections.sort(newList, pointComparator);
		for (PointF pt : newList) {
			int index = cuttingPointList.indexOf(pt);
			newIndexList.add(indicesWithCuts.get(index));
			// equal cut points on two edges each take their own index
			cuttingPointList.set(index, null);
		}
		cuttingPointList = newList;
		indicesWithCuts = newIndexList;

	}

	Comparator<PointF> pointComparator = new Comparator<PointF>() {

		@Override
		public int compare(PointF pt1, PointF pt2) {
			if (pt1.x < pt2.x)
				return -1;
			else if (pt1.x > pt2.x)
				return 1;
			else if (pt1.y > pt2.y)
				return 1;
			else if (pt1.y < pt2.y)
				return -1;
			return 0;
		}
	};

	/**
	 * Both lines are segments, so only crossings inside both the cut line and the edge count.
	 */
	private PointF cutWithLine(PointF s, PointF e) {
		LineF line1 = new LineF(start, end);
		LineF line2 = new LineF(s, e);
		line1.setSegment(true);
		line2.setSegment(true);
		return LineF.cut(line1, line2);
	}

	/**
	 * Needs a prior createCut. An end that passes checkPoint moves to the midpoint of the first
	 * two, or last two, cut points and the cut is redone, so its results replace the old ones.
	 */
	public void performCut() {
		if (cuttingPointList.size() > 1) {
			if (checkPoint(start))
				start = LineF.getMid(cuttingPointList.get(0),
						cuttingPointList.get(1));
			createCut(start, end);
			if (cuttingPointList.size() > 1) {
				if (checkPoint(end)) {
					int size = cuttingPointList.size();
					end = LineF.getMid(cuttingPointList.get(size - 1),
							cuttingPointList.get(size - 2));
				}
				createCut(start, end);
			}
		}
	}

	protected boolean checkPoint(PointF cut) {
		return true;
	}

	public List<PointF> getCuttingPoints() {
		return cuttingPointList;
	}

	public void drawShape(Canvas canvas, Paint p) {
		drawShape(canvas, p, false);
	}

	/**
	 * Draws an open path and, unless animateOut, a green dot of radius 3 per cut point; the green
	 * colour stays set on the caller's Paint.
	 */
	public void drawShape(Canvas canvas, Paint p, boolean animateOut) {
		Path path = new Path();
		if (!pointList.isEmpty())
			path.moveTo(pointList.get(0).x, pointList.get(0).y);
		for (int i = 1; i < pointList.size(); i++) {
			PointF s = pointList.get(i);
			path.lineTo(s.x, s.y);
		}
		canvas.drawPath(path, p);
		if (!animateOut) {
			for (PointF cut : cuttingPointList) {
				p.setColor(Color.GREEN);
				canvas.drawCircle(cut.x, cut.y, 3, p);
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getClass().getName()).append("[");
		for(PointF pt : this){
			buffer.append("[").append(pt.x).append("/").append(pt.y).append("]");
		}
		buffer.append("]");
		return buffer.toString();
	}

	public Polyline inverse() {
		Polyline sh = new Polyline();
		sh.pointList.addAll(pointList);
		Collections.reverse(sh.pointList);
		return sh;
	}
	
	public void setPointList(List<PointF> pointList) {
		this.pointList = pointList;
	}

	public Iterator<PointF> getPoints(){
		return iterator();
	}
	
	public Iterator<LineSegmentF> getLines(){
		return lineList.iterator();
	}

	/**
	 * Appends a segment from the new point back to the previous one; only this method fills
	 * lineList.
	 */
	public void add(PointF pointF) {
		pointList.add(pointF);
		int size = pointList.size();
		if(size>1){
			PointF start = pointList.get(size-1);
			PointF end = pointList.get(size-2);
			LineSegmentF line = new LineSegmentF(start, end);
			lineList.add(line);
		}
	}
	
	@Override
	public Iterator<PointF> iterator() {
		return pointList.iterator();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		write(dest);
	}

	public void reset() {
		cuttingPointList.clear();
		pointList.clear();
		lineList.clear();
		start=null;
		end=null;
	}

	protected void write(Parcel dest) {

		dest.writeInt(pointList.size());
		for (PointF point : pointList) {
			dest.writeFloat(point.x);
			dest.writeFloat(point.y);
		}
	}

	/**
	 * Reads the count and coordinate pairs in the order write produced them, after clearing the
	 * current points.
	 */
	protected void read(Parcel source)	{
		reset();
		final int count = source.readInt();
		for (int i = 0; i < count; i++) {
			final float x = source.readFloat();
			final float y = source.readFloat();
			pointList.add(new PointF(x, y));
		}

	}

	public int length() {
		return pointList.size();
	}

}
