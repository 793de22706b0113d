/*
 * A LineF whose segment flag is forced on, so cut and distanceTo clip to its end points.
 */
package at.velrelia.geometry;

import android.graphics.PointF;

public class LineSegmentF extends LineF {

	public LineSegmentF(PointF start, PointF end) {
		super(start, end);
		setSegment(true);
	}

	@Override
	public final void setSegment(boolean isSegment) {
		super.setSegment(true);
	}
	
	
	
}
