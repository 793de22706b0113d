/*
 * Turns each loaded line geometry into a styled, sideways-shifted copy driven by its metadata
 * strings, and builds map labels from the same metadata. process parses lane, los, scale, street
 * type and start/end offsets. It optionally reverses the vertices and cuts a sub-range. It then
 * shifts the line sideways by a zoom-dependent distance through JTS and wraps the result in a new
 * Line. Line styles come from getLineStyle and are kept in the nested styleMap cache, so segments
 * with the same length class, los, scale, zoom and type share one StyleSet instance.
 */
package at.velrelia.fcd;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import at.velrelia.fcd.util.LengthSubstring;

import com.renvinor.components.MapPos;
import com.renvinor.geometry.Geometry;
import com.renvinor.geometry.Line;
import com.renvinor.projections.Projection;
import com.renvinor.style.LabelStyle;
import com.renvinor.style.LineStyle;
import com.renvinor.style.PointStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.ui.DefaultLabel;
import com.renvinor.ui.Label;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.CoordinateSequence;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;
import com.vividsolutions.jts.operation.buffer.BufferParameters;
import com.vividsolutions.jts.operation.buffer.OffsetCurveBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SegmentsPostProcessor implements LayerLoadPostProcessor, LabelProvider {

    /**
     * Metadata keys read by process; values are parsed as decimal strings, so an unparsable value
     * throws NumberFormatException out of process.
     */
    private static final String END_OFFSET = "end_offset";
    private static final String START_OFFSET = "start_offset";

    private static final String LOS = "los";

    private static final String ONEWAY = "oneway";

    private static final String LANE = "lane";

    private static final String SCALE = "scale";
    private static final String TYPE = "type";

    private static final String ONEWAY_REVERSE = "oneway_reverse";

    private static final String TAG = "SegmentsPostProcessor";
 
    private static final int RED = Color.rgb(0x99, 0x00, 0x00);
    private static final int YELLOW = Color.rgb(0xff, 0xcc, 0x00);
    private static final int GREEN = Color.rgb(0x33, 0xb1, 0x00);
    
    /**
     * Compared with the JTS length of the line in the units of its vertex coordinates; longer
     * lines get the direction-marker style and the LONG cache class.
     */
    private static final int MIN_LENGTH = 2500;
    
    private Projection proj;
    
    private GeometryFactory geometryFactory;
    
    private Bitmap directionMarker;
    private Bitmap plainMarker;
    /**
     * Keys for the top level of styleMap: 0 for lines longer than MIN_LENGTH, 1 otherwise.
     */
    private static int LONG = 0;
    private static int SHORT = 1;
    // style cache keyed by length class, los, scale, zoom and street type
    private HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, StyleSet<LineStyle>>>>>> styleMap = new HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, StyleSet<LineStyle>>>>>>();

    public SegmentsPostProcessor(Projection proj, Bitmap directionMarker, Bitmap plainMarker) {
		super();
		this.proj = proj;
		this.directionMarker = directionMarker;
		this.plainMarker = plainMarker;
		this.geometryFactory = new GeometryFactory();
	}
		
	@Override
	public Geometry process( Geometry g, int zoom) {
		// Geometries without metadata are returned untouched; any geometry with metadata must be a
		// Line or the cast below throws ClassCastException.
		if (g.userData != null) {
			Map<String, String>data = (Map<String, String>) g.userData;
			
			int dir;
			String dirStrg = data.get(LANE);
			// Missing values fall back to lane 1 (keep vertex order), los -1, scale 1, start 0,
			// end 1 and type 0; start 0 with end 1 means the whole line.
			if (dirStrg != null) {				
				dir = Integer.parseInt(dirStrg);
			} else {
				dir = 1;
			}
			String onewayStrg = data.get(ONEWAY);
			if (onewayStrg != null) {				
				Integer.parseInt(onewayStrg);
			} 
			int los;
			String losStrg = data.get(LOS);
			if (losStrg != null) {
				los = Integer.parseInt(losStrg);
			} else {
				los = -1;
			}
			
			int scale;
			String scaleString = data.get(SCALE);
			if (scaleString != null) {
				scale = Integer.parseInt(scaleString);
			} else {
				scale = 1;
			}
			int type;
			String typeString = data.get(TYPE);
			String st_off =  data.get(START_OFFSET);
			String end_off =  data.get(END_OFFSET);
			
			double stOff;
			if (st_off != null ) {
				stOff = Double.parseDouble(st_off);
			} else {
				stOff = 0d;
			}
			double endOff;
			if (end_off != null ) {
				endOff = Double.parseDouble(end_off);
			} else {
				endOff = 1d;
			}
			
			if (typeString != null) {
				type = Integer.parseInt(typeString);
			} else {
				type =0;
			}
			Line line = (Line)g;
			LineString lineString = getGeometry(line);
			boolean hasOffset =  !(stOff == 0d && endOff == 1d);
			// Any lane value other than 1, for example 2 or 0, reverses the vertex order before
			// the sub-range is cut, so the cut applies to the reversed line.
			if (dir!= 1) {
				lineString = (LineString) lineString.reverse();
			}
			
			lineString = getLine(lineString, stOff, endOff);
			if (lineString != null ) {
				float offset = calculateOffset(zoom);
				// The negative sign selects which side of the line the single-sided offset curve
				// is built on.
				offset = offset*-1;
				
				LineString offsetLine = calculateOffset(lineString, offset);
				// If no offset curve of at least two points can be built, g stays the original,
				// unshifted and unstyled geometry.
				if (offsetLine != null) {
					g = getLine(offsetLine, line, los, scale, zoom, type, dir, hasOffset);
				}
			}
			
		}
		return g;
	}
	
	private LineString getLine(LineString line, double stOff, double endOff) {
		LineString result = line;
		// Only a real sub-range is cut; an inverted or empty range such as start 0.7 and end 0.3
		// is logged, and the full line is kept.
		if (!(stOff == 0d && endOff == 1d)) {
			if (endOff > stOff) {				
				LengthSubstring subString = new LengthSubstring(line);			
				result = subString.getSubstring(stOff, endOff);
			} else if (endOff <= stOff) {
				Log.i(TAG, "Got a LOS value where start-Offset < end-Offset: ["+stOff+"/"+endOff+"]");
			}
		}
		
		return result;
		
	}
	
	private Geometry getLine(LineString offsetLine, Line origLine, int los, int scale, int zoom, int type, int dir, boolean hasOffset) {
		// The new Line takes the shifted vertices but keeps the label and userData of the
		// original, so getLabel still sees the same metadata.
		List<MapPos> poses = getMapPoses(offsetLine, dir);
		StyleSet<LineStyle> lineStyleSet = getLineStyle(offsetLine, los, scale, zoom, type, hasOffset);
		return new Line(poses,origLine.getLabel(), lineStyleSet, origLine.userData);
	}
	
	
	
	protected StyleSet<LineStyle>  getLineStyle(LineString line, int los, int scale, int zoom, int type, boolean hasOffset) {
		// Looks in the cache first; on a miss a new set is built, stored under the same length
		// class, los, scale, zoom and type, and returned, so later segments with those values
		// receive the same StyleSet instance.
		StyleSet<LineStyle> lineStyleSet = getLinestyleSet(line.getLength(), los, scale, zoom, type, hasOffset);
		if (lineStyleSet == null) {
			PointStyle style = PointStyle.builder().setColor(getColor(los, scale, hasOffset)).setSize(calculateWidth(zoom, type)).build();
			LineStyle lineStyle;
			lineStyleSet = new StyleSet<LineStyle>();
			// Long lines also get a style registered at zoom 16 that uses directionMarker; every
			// set gets the plainMarker style at zoom 5, with the same width and colour.
			if (line.getLength() > MIN_LENGTH ) {

				
				lineStyle = LineStyle.builder().setWidth(calculateWidth(zoom, type)).setColor(getColor(los, scale, hasOffset)).setBitmap(directionMarker).setPointStyle(style).setLineJoinMode(2).build();
				lineStyleSet.setZoomStyle(16, lineStyle);
			} 
			lineStyle = LineStyle.builder().setWidth(calculateWidth(zoom, type)).setColor(getColor(los, scale, hasOffset)).setBitmap(plainMarker).setPointStyle(style).setLineJoinMode(2).build();
			lineStyleSet.setZoomStyle(5, lineStyle);
			storeLinestyleSet(line.getLength(), los, scale, zoom, type, lineStyleSet);
		} 
		return lineStyleSet;
	}

	/**
	 * Creates each missing level of the nested map on the way down, then puts the set under type,
	 * replacing any set already stored there.
	 */
	private void storeLinestyleSet(double length, int los, int scale, int zoom, int type, StyleSet<LineStyle> lineStyleSet) {
		int lengthClass;
		if (length > MIN_LENGTH ) {
			lengthClass = LONG;
		} else {
			lengthClass = SHORT;
		}
		HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, StyleSet<LineStyle>>>>> lengthStyleMap = styleMap.get(lengthClass);
		if (lengthStyleMap == null) {
			lengthStyleMap = new HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, StyleSet<LineStyle>>>>>();
			styleMap.put(lengthClass, lengthStyleMap);
		}
		HashMap<Integer, HashMap<Integer, HashMap<Integer, StyleSet<LineStyle>>>> losStyleMap = lengthStyleMap.get(los);
		if (losStyleMap == null) {
			losStyleMap = new HashMap<Integer, HashMap<Integer, HashMap<Integer, StyleSet<LineStyle>>>>();
			lengthStyleMap.put(los, losStyleMap);
		}
		HashMap<Integer, HashMap<Integer, StyleSet<LineStyle>>> scaleStyleMap = losStyleMap.get(scale);
		if (scaleStyleMap == null) {
			scaleStyleMap = new HashMap<Integer, HashMap<Integer,StyleSet<LineStyle>>>();
			losStyleMap.put(scale, scaleStyleMap);
		}
		HashMap<Integer, StyleSet<LineStyle>> zoomStyleMap = scaleStyleMap.get(zoom);
		if (zoomStyleMap == null) {
			zoomStyleMap = new HashMap<Integer, StyleSet<LineStyle>>();
			scaleStyleMap.put(zoom, zoomStyleMap);
		}
		zoomStyleMap.put(type, lineStyleSet);
		
	}

	/**
	 * Walks the same levels as storeLinestyleSet and returns null as soon as a level is missing;
	 * both methods must derive the length class the same way or lookups would miss.
	 */
	private StyleSet<LineStyle> getLinestyleSet(double length, int los, int scale, int zoom, int type, boolean hasOffset) {
		StyleSet<LineStyle> set = null;
		int lengthClass;
		if (length > MIN_LENGTH ) {
			lengthClass = LONG;
		} else {
			lengthClass = SHORT;
		}
		HashMap<Integer, HashMap<Integer, HashMap<Integer, HashMap<Integer, StyleSet<LineStyle>>>>> lengthStyleMap = styleMap.get(lengthClass);
		if (lengthStyleMap != null) {
			HashMap<Integer, HashMap<Integer, HashMap<Integer, StyleSet<LineStyle>>>> losStyleMap = lengthStyleMap.get(los);
			if (losStyleMap != null) {
				HashMap<Integer, HashMap<Integer, StyleSet<LineStyle>>> scaleStyleMap = losStyleMap.get(scale);
				if (scaleStyleMap != null) {
					HashMap<Integer, StyleSet<LineStyle>> zoomStyleMap = scaleStyleMap.get(zoom);
					if (zoomStyleMap != null) {
						set = zoomStyleMap.get(type);
					}
				}
				
			}	
			
		}
		return set;
	}

	/**
	 * Returns a new empty set on each call; no method in this class calls it.
	 */
	protected StyleSet<LineStyle> getLinestyleSet() {
		return new StyleSet<LineStyle>();
	}
	
	/**
	 * The colour depends only on scale and los. Scale 0 maps los 0/1/2 to green/yellow/red, -1 to
	 * black and anything else to gray. Scale 1 uses the same three colours but white for any other
	 * los, including the default -1. Any other scale gives black.
	 */
	private int getColor(int los, int scale, boolean hasOffset) {
		int color;
		color = Color.BLACK;
		if (scale == 0) {
			switch (los) {
				case 1: color= YELLOW; break;
				case 2: color = RED;break;
				case 0: color = GREEN;break;
				case -1: color= Color.BLACK;break;
				default: color= Color.GRAY;	break;
			}
		} else if (scale == 1) {
			switch (los) {
				case 1: color= YELLOW; break;
				case 2: color = RED;break;
				case 0: color = GREEN; break;
				default: color= Color.WHITE; break;
			}
		}
		return color;
	}
	



	/**
	 * Copies only x and y of each coordinate, in sequence order.
	 */
	private List<MapPos> getMapPoses(LineString geometry, int dir) {
		ArrayList<MapPos> pts = new ArrayList<MapPos>();
		CoordinateSequence sq = geometry.getCoordinateSequence();
		
		for (int i = 0; i <sq.size();i++) {
			MapPos pos = new MapPos(sq.getX(i), sq.getY(i));
				pts.add(pos);

		}
		return pts;
	}

	/**
	 * Converts the Line's vertex list into a JTS LineString, one Coordinate per MapPos in the same
	 * order.
	 */
	private LineString getGeometry(Line line) {
		List<MapPos> posList = line.getVertexList();
		Coordinate[] coords = getCoords(posList);
		CoordinateArraySequence points = new CoordinateArraySequence(coords);
		return new LineString(points, new GeometryFactory());
	}



	private Coordinate[] getCoords(List<MapPos> posList) {
		Coordinate[]coords = new Coordinate[posList.size()];
		Coordinate coord;
		int i = 0;
		for (MapPos pos : posList) {
			coord = new Coordinate(pos.x,pos.y);
			coords[i] = coord;
			i++;
		}
		return coords;
	}
	
	
	/**
	 * Builds a single-sided offset curve at the given distance; returns null when line is null or
	 * the builder yields no curve.
	 */
	public LineString calculateOffset(LineString line, double offset) {
		OffsetCurveBuilder offsetCurveBuilder;
        Coordinate[] curve;
        LineString buildCurve = null;
        if (line != null) {
			  BufferParameters params = new BufferParameters();
			  params.setSingleSided(true);
	          offsetCurveBuilder = 
	                  new OffsetCurveBuilder(
	                      line.getPrecisionModel(), params);
	          curve = offsetCurveBuilder.getOffsetCurve(
	              line.getCoordinates(), offset);
	          
	          boolean doBuild = curve != null;
	          // A LineString needs at least two points, so shorter curves give null instead of
	          // reaching createLineString.
	          doBuild = doBuild && curve.length >=2;
	          
	          if (doBuild) {
	        	  buildCurve = geometryFactory.createLineString(curve);
	        	  
	          }
		} else {
			Log.i("fcd","could not build curves, result List was null");
		}
	          
       return buildCurve;
	}
	
	/**
	 * The offset is 15 at zoom 16.5 and grows with the sixth power of 16.5/zoom as the map zooms
	 * out: zoom 15 gives 15 * 1.1^6 ≈ 26.6, and zoom 12 gives about 101.4.
	 */
	private float calculateOffset(float zoom) {
		float maxOffset = 15f;
		float maxZoom = 16.5f;
		return (float) Math.pow(maxZoom/zoom, 6)* maxOffset;
	}
	
	/**
	 * The width equals the type's base width at zoom 16.5 and shrinks with the fourth power of
	 * 16.5/zoom below that. Zooms under 10 are clamped to 10, so a type-0 street never gets
	 * narrower than 0.13 / 1.65^4 ≈ 0.0175.
	 */
	private float calculateWidth(float zoom, int streetType) {
		float maxZoom = 16.5f;
		float baseWidth = getBaseWidth(streetType);
		zoom = (zoom < 10f) ? 10f: zoom;
		return baseWidth / (float) Math.pow(maxZoom/zoom,4);
	}

	/**
	 * Lower type numbers get wider lines: 0 gives 0.13, 1 and any negative value give 0.10, 2–3
	 * give 0.08, 4–5 give 0.07, and 6 and above give 0.05.
	 */
	private float getBaseWidth(int streetType) {
		float baseWidth;
		if (streetType == 0) {
			baseWidth = 0.13f;
		} else {
			if (streetType <= 1) {
				baseWidth = 0.10f;
			} else if (streetType <= 3) {
				baseWidth = 0.08f;
			} else if (streetType <=5) {
				baseWidth = 0.07f;
			} else {
				baseWidth = 0.05f;
			}
		}
		return baseWidth;
	}
	
	/**
	 * The title comes from the "name" entry, which is null if absent, and the description is
	 * always empty. The style is rebuilt on every call, with a bold size-22 title font and a
	 * left-aligned normal size-16 description font.
	 */
	@Override
	public Label getLabel(Map<String, String> data) {
		
		String title = data.get("name");
		String info = "";
		return new DefaultLabel(title, info, LabelStyle.builder().setDescriptionAlign(Paint.Align.LEFT)
				.setEdgePadding(16).setLinePadding(16).setDescriptionFont(Typeface.create("Arial", Typeface.NORMAL), 16).setTitleFont(Typeface.create("Arial", Typeface.BOLD), 22).build());
	}

}
