package at.velrelia.gitechsuite.utils;

import at.velrelia.gitechsuite.model.IGeoModelFactory;
import at.velrelia.gitechsuite.model.IGeometry;
import at.velrelia.gitechsuite.model.ILineString;
import at.velrelia.gitechsuite.model.IPoint;
import at.velrelia.gitechsuite.model.IType;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class Utils {

    /**
     * The 'Z' pattern letter expects a numeric offset such as +0200, not a literal 'Z'.
     */
    private static DateFormat gpxDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    
    
    private static Logger log = Logger.getLogger(Utils.class);

    public static Date parseGPXTimeString(String text) {
        String s = text.trim();
        Calendar c;
        // A string longer than 19 characters containing 'Z' is read field by field in UTC.
        // Fractional seconds and anything after position 19 are ignored, so
        // "2010-05-01T12:00:00.5Z" gives 12:00:00.000 UTC.
        if (s.length() > 19 && s.indexOf('Z') != -1) {
            c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        } else if (s.length() > 19) {
            try {
                synchronized (gpxDf) {
                    return gpxDf.parse(s);
                }
            } catch (ParseException e) {
                throw new IllegalArgumentException(
                        "Utils.parseGPXTimeString() cannot parse string:" + s
                                + " " + e);
            }
        } else if (s.length() == 19) {
            // Exactly 19 characters carries no zone, so the fields are read in the JVM default
            // time zone.
            c = Calendar.getInstance();
        } else {
            throw new IllegalArgumentException(
                    "Utils.parseGPXTimeString() cannot parse string:" + s);
        }
        // Fixed positions assume yyyy-MM-ddTHH:mm:ss. Separators are not checked, and non-digits
        // throw NumberFormatException.
        int year = Integer.parseInt(s.substring(0, 4));
        int month = Integer.parseInt(s.substring(5, 7));
        int day = Integer.parseInt(s.substring(8, 10));
        int hour = Integer.parseInt(s.substring(11, 13));
        int min = Integer.parseInt(s.substring(14, 16));
        int sec = Integer.parseInt(s.substring(17, 19));
        c.set(Calendar.YEAR, year);
        // Calendar months are zero-based.
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, sec);
        // The Calendar starts at the current instant, so its milliseconds must be cleared.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static IPoint copyIPoint(IPoint source, IPoint target) {
        return copyIGeometry(source, target);
    }

    /**
     * Writes five fields of source onto target and returns target. Target is changed in place.
     */
    public static <T extends IGeometry> T copyIGeometry(T source, T target) {
        target.setGeometry(source.getGeometry());
        target.setProperties(source.getProperties());
        target.setUri(source.getUri());
        target.setTimestamp(source.getTimestamp());
        target.setType(source.getType());
        return target;
    }

    /**
     * Null-aware equality: two nulls are equal, and null never equals a non-null. IGeometry values
     * are compared by timestamp, uri, properties and geometry, but not by type. Dates are compared
     * by millisecond value.
     */
    public static boolean equals(Object o1, Object o2) {
        boolean equal = true;
        if (o1 == null || o2 == null) {
            if (o1 != null || o2 != null) {
                equal = false;
            }
        } else if (o1 instanceof IGeometry && o2 instanceof IGeometry) {
            IGeometry g1 = (IGeometry) o1;
            IGeometry g2 = (IGeometry) o2;
            equal = equal && equals(g1.getTimestamp(), g2.getTimestamp());
            equal = equal && equals(g1.getUri(), g2.getUri());
            equal = equal && equals(g1.getProperties(), g2.getProperties());
            equal = equal && equals(g1.getGeometry(), g2.getGeometry());
        } else if (o1 instanceof Geometry && o2 instanceof Geometry) {
            Geometry g1 = (Geometry) o1;
            Geometry g2 = (Geometry) o2;
            equal = GeoHelper.equals(g1, g2);
        } else if (o1 instanceof Date && o2 instanceof Date) {
            Date d1 = (Date) o1;
            Date d2 = (Date) o2;
            equal = d1.getTime() == d2.getTime();
        } else {
            equal = equalsNative(o1, o2);
        }
        return equal;
    }

    /**
     * Null equals only null. Otherwise the first object's equals decides.
     */
    public static boolean equalsNative(Object o1, Object o2) {
        boolean equal = true;
        if (o1 == null) {
            if (o2 != null)
                equal = false;
        } else {
            equal = o1.equals(o2);
        }
        return equal;
    }

    /**
     * Crop a given <code>{@link ILineString}</code> to the bounds of an <code>{@link Envelope}</code>. 
     * The function returns a list of ILineStrings since the original can be partitioned in multiple parts.
     * @param oldLineString the original lineString
     * @param bounds the envelope defining the bounds of the crop
     * @param objectFactory the object factory used to create the new lineString
     * @return a list with cropped lineStrings 
     */
    public static List<ILineString> crop(ILineString oldLineString, Envelope bounds,
			IGeoModelFactory objectFactory) {
		// Splits the line into runs of consecutive coordinates inside bounds. Runs of a single
		// point are dropped. For example in,in,out,in,out,in,in yields two parts of two points
		// each. If nothing qualifies, the list is empty.
		log.debug("crop");
		List<ILineString> newLineStrings = new ArrayList<ILineString>();
		Geometry geom = oldLineString.getGeometry();
		Coordinate[] oldCoords = geom.getCoordinates();
		int oldLength = oldCoords.length;
		ArrayList<Coordinate> coordList = new ArrayList<Coordinate>();
		for (int i = 0; i < oldLength; i++) {
			Coordinate c = oldCoords[i];
			if (bounds.contains(c)) {
				coordList.add(c);
			} else if (coordList.size() > 0) {
				if (coordList.size() > 1) {
					newLineStrings.add(createPartLineString(oldLineString,
							coordList, objectFactory));
				}
				coordList.clear();
			}
		}
		// Flushes the run still open at the end of the line.
		if (coordList.size() > 0) {
			if (coordList.size() > 1) {
				newLineStrings.add(createPartLineString(oldLineString,
						coordList, objectFactory));
			}
			coordList.clear();
		}
		return newLineStrings;
	}

	private static ILineString createPartLineString(
			ILineString originalString,
			ArrayList<Coordinate> coordList, IGeoModelFactory objectFactory) {
		ILineString partLineString = null;
		// Only reached with fewer than two points if called from elsewhere. In that case null is
		// returned.
		if (coordList.size() < 2) {
		    // a line string needs at least two points
			log.warn("Utils.crop() returning original geometry because crop returns only 1 point");
		}
		else {
			// Metadata is copied from the original, then only the geometry is replaced, keeping
			// the original SRID.
			partLineString = copyIGeometry(originalString, objectFactory.newLineString(null));
			Coordinate[] newCoords = coordList.toArray(new Coordinate[coordList.size()]);
			Geometry newGeom = GeoHelper.createLineString(newCoords, originalString.getGeometry().getSRID());
	        partLineString.setGeometry(newGeom);
	        if (log.isDebugEnabled())
	        	log.debug("partLineString size="+partLineString.getGeometry().getCoordinates().length);
	    }
		return partLineString;
	}
    
	/**
	 * Create a new geometry based on the original geometry. 
	 * This new geometry has reduced coordinates based on maximum angle, minimum and maximum distance.
	 * Minimum distance defines the minimum distance between coordinates in the geometry. All original coordinates between 2 coordinates with
	 * a distance smaller than minDistance are not considered. 
	 * Maximum distance defines the maximum distance between coordinates in the geometry. If a point of the original geometry has a distance
	 * further than maxDistance from the last point it is included in the new geometry.
	 * The maximum angle defines the course-difference of two subsequent segments. If this value is exceeded a vertex is created in the
	 * new geometry.
	 * 
	 * @param input initial geometry
	 * @param maxAngle maximum angle (see above), if this value is above 180, <code>maxAngle % 180</code> is used
	 * @param objectFactory not used, the geometry is cloned instead
	 * @param newType if not null, the type of the reduced geometry
	 * 
	 * @return <code>IGeometry</code> as a reduced copy of the original geometry
	 */

	public static IGeometry reduceCoordinates(IGeometry input, int maxAngle, float minDistance, float maxDistance,
			IGeoModelFactory objectFactory, IType newType) {
		
		

		
		// With fewer than two coordinates the input object itself is returned unchanged.
		if(input.getGeometry().getCoordinates().length < 2){

			log.warn("geometry has only one point - can not reduce coordinates!");

		}else{
		
			// Example: 190 becomes 10 and 360 becomes 0. Exactly 180 is kept.
			if (maxAngle > 180) 
				maxAngle = maxAngle % 180;
			Geometry geom = input.getGeometry();
			Coordinate[] oldCoords = geom.getCoordinates();
			int oldLength = oldCoords.length;
			IGeometry output;
	
			try {
				
				output = (IGeometry) input.clone();
			} catch (CloneNotSupportedException e) {
				// A clone failure returns null, not the input.
				log.error("Could not clone geometry " + input, e);
				return null;
			}
				
			// From here on, input refers to the clone, so the setGeometry and setType below never
			// touch the caller's object.
			input = copyIGeometry(input, output);
			ArrayList<Coordinate> newCoordList = new ArrayList<Coordinate>();
	
			for (int i = 0; i < oldCoords.length; i++) {
				Coordinate oldCoord = oldCoords[i];
				// The first two coordinates are always kept, because a reference course needs two
				// points.
				if (newCoordList.size() > 1) {
					Coordinate lastCoordinate = newCoordList.get(newCoordList.size() - 1);
					Coordinate preLastCoordinate = newCoordList.get(newCoordList.size() - 2);
					
					double lastAzimut= GeoHelper.courseBetween(preLastCoordinate, lastCoordinate);
					double distance = GeoHelper.distanceSphericalSimple(lastCoordinate, oldCoord);
					// Points closer than minDistance to the last kept point are skipped entirely.
					// Points farther than maxDistance are always kept.
					if (!(distance < minDistance)) {
						if (distance > maxDistance) {
							newCoordList.add(oldCoord);
						} else {
							// check azimuth > maxAngle
							double currentAzimut = GeoHelper.courseBetween(oldCoords[i - 1], oldCoord);
							// The previous original point is kept as the vertex where the course
							// turns. The turn is the smaller way round, so courses of 350 and 10
							// differ by 20.
							double turn = Math.abs(currentAzimut - lastAzimut);
							if (Math.min(turn, 360 - turn) > maxAngle) {
								newCoordList.add(oldCoords[i - 1]);
							}
						}
					}
				} else {
					// the first two points are needed for the azimuth
					newCoordList.add(oldCoord);
				}
	
			}
	
			// The last original point is always the end of the result.
			if (!newCoordList.get(newCoordList.size() - 1).equals(
					oldCoords[oldLength - 1])) {
				// add last point of the track
				newCoordList.add(oldCoords[oldLength - 1]);
			}
	
			Coordinate[] newCoords = newCoordList
					.toArray(new Coordinate[newCoordList.size()]);
			// The result is always a line string, whatever the input geometry type.
			Geometry newGeom = GeoHelper.createLineString(newCoords,
					geom.getSRID());
			log.debug("Utils.reduceCoordinates() oldCoord[].length=" + oldLength
					+ " newCoord.length=" + newCoordList.size());
	
			input.setGeometry(newGeom);
	
			// optionally change the type of the reduced geometry
			if (newType != null)
				input.setType(newType);
		}
		return input;
	}

    /**
     * Reduce the coordinates of a given geometry to a given maximum number of points.
     * It is in the responsibility of the caller to ensure validity of the geometry type! 
     * 
     * @param current IGeometry to reduce 
     * @param maxPoints maximum number of points
     * @param objectFactory object factory used to create a new object (in case the object has to be changed)
     * @return the same geometry if maxPoints is not exceeded or a new geometry with reduced coordinates
     */

    public static IGeometry reduceCoordinates(IGeometry current, int maxPoints,
            IGeoModelFactory objectFactory) {
        Geometry geom = current.getGeometry();
        Coordinate[] oldCoords = geom.getCoordinates();
        int oldLength = oldCoords.length;
        // Example: 10 coordinates with maxPoints 4 gives inc 2.5 and indices 0, 2, 5 and 7. The
        // last point 9 is then appended, so up to maxPoints + 1 points can result.
        if (oldLength > maxPoints) {
            // Only when reducing does a new object from the factory receive the copied fields.
            // Otherwise current is returned as is.
            current = copyIGeometry(current, objectFactory.newGeometry(null));

            double inc = (double) oldLength / maxPoints;
            ArrayList<Coordinate> coordList = new ArrayList<Coordinate>();
            for (int i = 0; i < maxPoints; i++) {
                coordList.add(oldCoords[(int) (i * inc)]);
            }
            if (!coordList.get(coordList.size() - 1).equals(
                    oldCoords[oldLength - 1])) {
                // add last point of the track
                coordList.add(oldCoords[oldLength - 1]);
            }
            Coordinate[] newCoords = coordList
                    .toArray(new Coordinate[coordList.size()]);
            Geometry newGeom = GeoHelper.createLineString(newCoords, geom.getSRID());
            log.debug("Utils.reduceCoordinates() oldCoord[].length=" + oldLength + " newCoord.length=" + coordList.size());
            current.setGeometry(newGeom);
        }
        return current;
    }

    /**
     * Reduce the number of geometries in a list.
     * 
     * @param oldList the original list
     * @param maxSize maximum number of geometries
     * @param objectFactory object factory used to create the copies
     * @param newType if not null, the type of the copies
     * @return the original list if maxSize is not exceeded or a new list of copies
     */
    public static List<IGeometry> reduceGeometries(List<IGeometry> oldList,
            int maxSize, IGeoModelFactory objectFactory, IType newType) {
        List<IGeometry> newList = new ArrayList<IGeometry>();
        int oldLength = oldList.size();
        // Example: 10 geometries with maxSize 4 picks indices 0, 2, 5 and 7. The last element is
        // not guaranteed.
        if (oldLength > maxSize) {
            double inc = (double) oldLength / maxSize;
            for (int i = 0; i < maxSize; i++) {
                int index = (int) (i * inc);
                IGeometry copy = objectFactory.newGeometry(null);
                Utils.copyIGeometry(oldList.get(index), copy);
                if (newType != null)
                    copy.setType(newType);
                newList.add(copy);
            }
        } else {
            // The caller's own list instance is returned, and newType is not applied to it.
            newList = oldList;
        }
        return newList;
    }
}
