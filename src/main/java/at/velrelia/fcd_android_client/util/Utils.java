/*
 * Static helpers that locate the map, render theme and database files in the app's external
 * directory, build a small fixed demo polygon, draw overlay icons or text onto copies of bitmaps,
 * and prepare text for speech output. The map file lookup also compares the file with a size
 * stored in the default shared preferences and deletes it when they differ.
 */
package at.velrelia.fcd_android_client.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.Log;

import at.velrelia.utils.FileUtils;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

import java.io.File;

public class Utils {

	private static final String MAPSFORGE_MAPFILE_FILENAME = "salzburg.map";
	private static final String DATABASE_FILENAME = "fcd.sqlite";
	private static final String MAPSFORGE_RENDERTHEME_FILENAME = "srfgrendertheme.xml";
	/**
	 * Preference key holding the expected byte size of the map file, read by getMapsforgeMapFile.
	 */
	public static final String MAPSFORGE_MAPFILE_SIZE = "mapfile_size";
	public static final String MAPFILE_AVAILABLE = "mapfile_available";
	
	public static File getMapsforgeRenderThemeFile(Context context) {
		return new File(FileUtils.getExternalDirectoryPath(context), MAPSFORGE_RENDERTHEME_FILENAME);
	}
	
	public static File getMapsforgeMapFile(Context context) {
		File f = new File(FileUtils.getExternalDirectoryPath(context), MAPSFORGE_MAPFILE_FILENAME);
		SharedPreferences sp = 
				PreferenceManager.getDefaultSharedPreferences(context);
		long expectedSize = sp.getLong(MAPSFORGE_MAPFILE_SIZE, -1);
		// With no stored size the default -1 never equals a file length, so any existing file is
		// deleted; a stored 1000 against an actual 900 bytes deletes it as well. The returned File
		// may then name a file that no longer exists, so callers need to check exists().
		if (f.exists() && f.length() != expectedSize) {
			Log.w(Utils.class.getSimpleName(), "Mapfile seems to be corrupt. Expected size: "+
					expectedSize+"b vs. actual size: "+f.length()+"b");
			f.delete();
			Log.w(Utils.class.getSimpleName(), "Corrupt mapfile deleted");
		}
		return f;
	}

	public static File getDatabaseFile(Context context) {
		return new File(FileUtils.getExternalDirectoryPath(context), DATABASE_FILENAME);
	}
	
	/**
	 * Bounds of the demo rectangle in degrees: x is longitude (west/east) and y is latitude
	 * (south/north).
	 */
	static double south = 47.8223;
	static double west = 13.039559;
	static double east = 13.042;
	static double north = 47.823471;

	public static Polygon getDemoPolygon() {
		// Five coordinates because a JTS ring must be closed, so the last point repeats the first.
		Coordinate[] coords = new Coordinate[5];
		coords[0] = new Coordinate(west,south);
		coords[1] = new Coordinate(west,north);
		coords[2] = new Coordinate(east,north);
		coords[3] = new Coordinate(east,south);
		coords[4] = new Coordinate(west,south);
		
		CoordinateArraySequence cas = new CoordinateArraySequence(coords);
		// SRID 4326 marks the coordinates as WGS84 longitude/latitude; the default PrecisionModel
		// keeps full double precision.
		GeometryFactory gf = new GeometryFactory( new PrecisionModel(), 4326);
		return gf.createPolygon(cas);
	}

	/**
	 * A null annotation returns the original bitmap object, not a copy; otherwise the base is
	 * copied and the annotation is scaled into the bottom-right third.
	 */
	public static Bitmap createAnnotatedBitmap(Bitmap bitmap, Bitmap annotation) {
		if (annotation == null) return bitmap;
		Bitmap res = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		Canvas canvas = new Canvas(res);
		canvas.drawBitmap(bitmap, 0f, 0f, new Paint());
		Rect src = null;
		// For a 90x90 base the target rect is (60,60)-(90,90); the integer division rounds the
		// corner down for sizes not divisible by 3.
		Rect dest = 
			new Rect(2*bitmap.getWidth()/3, 2*bitmap.getHeight()/3, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawBitmap(annotation, src, dest, new Paint());
		return res;
	}

	/**
	 * Unlike the two-argument overload, this one always draws into a new bitmap, even when every
	 * annotation is null.
	 */
	public static Bitmap createAnnotatedBitmap(Bitmap bitmap, Bitmap annotationLeft, Bitmap annotationRight, String annotationText) {
		Bitmap res = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
		Canvas canvas = new Canvas(res);
		Paint paint = new Paint();
		// The destination is the full canvas.
		RectF dest = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
		canvas.drawBitmap(bitmap, null, dest, paint);
		
		if (annotationLeft != null) {
			// Bottom-left third: for a 90x90 base the rect is (0,60)-(30,90), and annotationRight
			// below uses (60,60)-(90,90).
			RectF dest1 =
				new RectF(0f, 2f*bitmap.getHeight()/3f, bitmap.getWidth()/3f, bitmap.getHeight());
			canvas.drawBitmap(annotationLeft, null, dest1, paint);
		}

		if (annotationRight != null) {
			RectF dest2 =
				new RectF(2*bitmap.getWidth()/3f, 2f*bitmap.getHeight()/3f, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(annotationRight, null, dest2, paint);
		}
		
		if (annotationText != null) {
			paint.setTextSize(14f);
			Rect boundsText = new Rect();
			// Using the text's bound height as the baseline y puts the top of the text near the
			// top edge of the bitmap.
			paint.getTextBounds(annotationText, 0, annotationText.length(), boundsText);
			canvas.drawText(annotationText, 0f, boundsText.height(), paint);
		}
		
		return res;
	}

	public static Bitmap createAnnotatedBitmap(Bitmap base, String text,
			float scale) {
		if (text == null) return base;
		Bitmap res = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
		Canvas canvas = new Canvas(res);
		canvas.drawBitmap(base, 0f, 0f, new Paint());
		Paint paint = new Paint();
		// Text size is 12 times scale, e.g. scale 1.5 gives 18.
		paint.setTextSize(12*(scale));
		Rect textbounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), textbounds);
		paint.setTextAlign(Align.CENTER);
		// Align.CENTER centres the text on x; the baseline sits half the text height above the
		// bottom edge, e.g. height 100 and text height 12 give y 94.
		canvas.drawText(text, base.getWidth()/2, base.getHeight()-textbounds.height()/2, paint);
		return res;
	}

	public static String convertMessageForTTS(String message) {
		// replaceAll takes a regex, and the escaped hyphen matches a literal '-', so each one
		// becomes a space, e.g. "A-1" becomes "A 1".
		return message.replaceAll("\\-", " ");
	}
}
