/*
 * Models a 2D line as y = k*x + d together with the two points it was built from, and answers
 * intersection, projection, normal and distance queries. Lines built from two points get k and d
 * from createLineFunction. Lines built from k and d get points at x=0 and x=10. Vertical lines
 * carry an infinite k, so the methods take their x from start instead. The isSegment flag makes
 * cut and distanceTo clip to the span of start and end.
 */
package at.velrelia.geometry;

import android.graphics.PointF;

public class LineF{
	protected float k,d;
	protected boolean isSegment = false;
	
	protected PointF start, end;
	
	
	/**
	 * Used by getNormal; for an infinite k the end point gets an infinite y, and start.x stays 0
	 * unless the caller moves it.
	 */
	protected LineF(float k, float d){
		this.k = k;
		this.d = d;
		createStartAndEnd();
	}
	
	private void createStartAndEnd() {
		start = new PointF(0,d);
		end = new PointF(10, k*10+d);
		
	}

	public LineF(PointF start, PointF end){
		this.start = start;
		this.end = end;
		createLineFunction();
	}
	
	public float getK() {
		return k;
	}

	public float getD() {
		return d;
	}
	
	
	public PointF cutWithLine(LineF line){
		return cut(this, line);
		
	}
		
	/**
	 * Solves k*x + d = k1*x + d1: (0,0)-(2,2) has k=1, d=0 and (0,2)-(2,0) has k=-1, d=2, so x =
	 * (0-2)/(-1-1) = 1 and y = 1.
	 */
	public static PointF cut(LineF line1, LineF line){
		double k1 = line.k;
		double d1 = line.d;
		double x = (line1.d-d1)/(k1-line1.k);
		double y = k1*x+d1;
		// The formula fails for an infinite slope, so x is taken from the vertical line's start
		// and y comes from the other line.
		if(k1 == Double.POSITIVE_INFINITY || k1 == Double.NEGATIVE_INFINITY){
			x = line.start.x;
			y = line1.k*x+line1.d;
		}
		if(line1.k == Double.POSITIVE_INFINITY || line1.k == Double.NEGATIVE_INFINITY){
			x = line1.start.x;
			y = k1*x+d1;
		}
		PointF f = null;
		// When both are segments the point must lie in the overlap of their bounding boxes;
		// parallel segments give an infinite or NaN x, which fails every comparison, so null is
		// returned.
		if(line1.isSegment && line.isSegment){
			double min_x = Math.max(line.start.x < line.end.x ? line.start.x : line.end.x, line1.start.x < line1.end.x ? line1.start.x : line1.end.x);
			double max_x = Math.min(line.start.x > line.end.x ? line.start.x : line.end.x, line1.start.x > line1.end.x ? line1.start.x : line1.end.x);
			double min_y = Math.max(line.start.y < line.end.y ? line.start.y : line.end.y, line1.start.y < line1.end.y ? line1.start.y : line1.end.y);
			double max_y = Math.min(line.start.y > line.end.y ? line.start.y : line.end.y, line1.start.y > line1.end.y ? line1.start.y : line1.end.y);
			if(x >= min_x && x <= max_x && y >=min_y && y <= max_y)
				f = new PointF((float)x, (float)y);
		} else{
			f = new PointF((float)x, (float)y);
		}
		return f;
	}
	
	
	
	private void createLineFunction() {
		float[] result = createLineFunction(this.start, this.end);
		this.k = result[0];
		this.d = result[1];
	}
	/**
	 * Returns {k, d}; equal x values give an infinite slope, or NaN if the points coincide.
	 */
	public static float[] createLineFunction(PointF start, PointF end){
		float x1 = start.x;
		float x2 = end.x;
		float y1 = start.y;
		float y2 = end.y;
		float[] result = new float[2];
		result[0] = (y2-y1) / (x2-x1);
		if(result[0] == Float.MAX_VALUE || result[0] == Float.MIN_VALUE)
			result[1] = 0;
		result[1] = y1 - result[0]*x1;
		return result;
	}
	
	public PointF getCenter() {
		return getMid(start, end);
	}

	public void setSegment(boolean b) {
		isSegment = b;
		
	}

	public boolean isSegment() {
		return isSegment;
	}

	public static PointF getMid(PointF start, PointF end) {
		float x = (start.x+end.x)/2;
		float y = (start.y+end.y)/2;
		return new PointF(x, y);
	}
	
	/**
	 * The slope becomes -1/k, so for k=2 and p=(4,1) the normal has k=-0.5 and d = 1 + 2 = 3;
	 * horizontal and vertical lines swap roles instead of dividing.
	 */
	public LineF getNormal(PointF p){
		float k,d;
		if(this.k == 0){
			k = Float.POSITIVE_INFINITY;
			d = 0;
		}
		else if(this.k == Float.POSITIVE_INFINITY || this.k == Float.NEGATIVE_INFINITY){
			k = 0;
			d = p.y;
		}
		else{
			k = -1/this.k;
			d = p.y-(p.x*k);
		}
		LineF normal = new LineF(k, d);
		// a vertical line takes its x from start, which the constructor puts at x=0
		if(this.k == 0)
			normal.start.x = p.x;
		return normal;
	}
	
	public PointF getProjection(PointF p) {
		// Oblique lines meet the normal through p, which is not a segment, so the foot is never
		// clipped here.
		return isHorizontal()?new PointF(p.x,d): isVertical()?new PointF(start.x,p.y): cut(this, getNormal(p));
	}

	private boolean isVertical() {
		return k == Float.POSITIVE_INFINITY || k == Float.NEGATIVE_INFINITY;
	}

	private boolean isHorizontal() {
		return k == 0;
	}
	
	/**
	 * For segments, a foot of the perpendicular outside the segment's range is replaced by the
	 * distance to the nearer end point.
	 */
	public float distanceTo(PointF p){
		float f;
		if(isHorizontal()){
			if(isSegment){
				double min_x = start.x < end.x ? start.x : end.x;
				double max_x = start.x > end.x ? start.x : end.x;
				f = p.x >= min_x && p.x <= max_x ? Math.abs(p.y - start.y): Math.min(distance(start, p), distance(end, p));
			} else{
				f = Math.abs(p.y-start.y);
			}
		}else if(isVertical()){
			if(isSegment){
				double min_y = start.y < end.y ? start.y : end.y;
				double max_y = start.y > end.y ? start.y : end.y;
				f = p.y >= min_y && p.y <= max_y ? Math.abs(p.x - start.x): Math.min(distance(start, p), distance(end, p));
			} else{
				f = Math.abs(p.x-start.x);
			}
		} else{
			PointF prj = getProjection(p);
			if(prj != null){
				if(isSegment){
					double min_x = start.x < end.x ? start.x : end.x;
					double max_x = start.x > end.x ? start.x : end.x;
					double min_y = start.y < end.y ? start.y : end.y;
					double max_y = start.y > end.y ? start.y : end.y;
					
					f = prj.x >= min_x && prj.x <= max_x && prj.y >= min_y && prj.y <= max_y ? distance(p,prj): Math.min(distance(start, p), distance(end, p));
				} else{
					f = distance(p,prj);
				}
			} else
				f = Math.min(distance(start, p), distance(end, p));
		}
		
		return f;
		
	}
	
	
	public static float distance(PointF p, PointF prj) {
		float dx = prj.x-p.x;
		float dy = prj.y-p.y;
		return (float) Math.sqrt(dx*dx+dy*dy);
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(start.x)).append("/").append(start.y).append(" --> ").append(end.x).append("/").append(end.y).toString();
	}
	

	
}
