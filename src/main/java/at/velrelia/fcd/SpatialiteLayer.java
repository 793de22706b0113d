package at.velrelia.fcd;

import android.util.Log;

import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.geometry.Geometry;
import com.renvinor.geometry.Line;
import com.renvinor.projections.Projection;
import com.renvinor.style.LineStyle;
import com.renvinor.style.PointStyle;
import com.renvinor.style.PolygonStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.vectorlayers.GeometryLayer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A geometry layer on a table of a Spatialite database. Each update loads the rows whose geometry
 * meets the visible envelope and that pass the layer's filter and the zoom's filter, as Lines whose
 * userData maps the user columns to their values; the label provider labels them and the post
 * processor gives what is shown. The database holds WGS84; lines are built in the data projection.
 * The database's tables hold lines only, so the point and polygon styles are not used.
 */
public class SpatialiteLayer extends GeometryLayer {

	private static final String TAG = SpatialiteLayer.class.getSimpleName();

	private final Projection dataProjection;
	private final SpatialLiteDb db;
	private final String table;
	private final String geomColumn;
	private final String[] userColumns;
	private final String filter;
	private final int maxObjects;
	private final StyleSet<LineStyle> lineStyleSet;
	private final LayerLoadPostProcessor postProcessor;
	private ZoombasedDatabaseFilter zoomBasedFilter;
	private String idColumn;
	private LabelProvider labelProvider;

	public SpatialiteLayer(Projection projection, Projection dataProjection, SpatialLiteDb db, String table,
			String geomColumn, String[] userColumns, String filter, int maxObjects, StyleSet<PointStyle> pointStyleSet,
			StyleSet<LineStyle> lineStyleSet, StyleSet<PolygonStyle> polygonStyleSet,
			LayerLoadPostProcessor postProcessor) {
		super(projection);
		this.dataProjection = dataProjection;
		this.db = db;
		this.table = table;
		this.geomColumn = geomColumn;
		this.userColumns = userColumns;
		this.filter = filter;
		this.maxObjects = maxObjects;
		this.lineStyleSet = lineStyleSet;
		this.postProcessor = postProcessor;
	}

	public void setZoomBasedFilter(ZoombasedDatabaseFilter zoomBasedFilter) {
		this.zoomBasedFilter = zoomBasedFilter;
	}

	/** The rows are loaded in the order of this column. */
	public void setIDColumn(String idColumn) {
		this.idColumn = idColumn;
	}

	public void setLabelProvider(LabelProvider labelProvider) {
		this.labelProvider = labelProvider;
	}

	@Override
	public void calculateVisibleElements(Envelope envelope, int zoom) {
		MapPos min = projection.fromInternal(envelope.getMinX(), envelope.getMinY());
		MapPos max = projection.fromInternal(envelope.getMaxX(), envelope.getMaxY());
		min = projection.toWgs84(min.x, min.y);
		max = projection.toWgs84(max.x, max.y);
		String where = filter;
		if (zoomBasedFilter != null) {
			String zoomFilter = zoomBasedFilter.getFilterforZoom(zoom);
			where = where == null ? zoomFilter : "(" + where + ") AND (" + zoomFilter + ")";
		}
		List<Geometry> elements = new ArrayList<Geometry>();
		WKTReader reader = new WKTReader();
		for (String[] row : db.qryGeometries(table, geomColumn, userColumns, where, idColumn, min.x, min.y, max.x,
				max.y, maxObjects)) {
			Map<String, String> userData = new HashMap<String, String>();
			for (int i = 0; i < userColumns.length; i++) {
				userData.put(userColumns[i], row[i]);
			}
			LineString lineString;
			try {
				lineString = (LineString) reader.read(row[userColumns.length]);
			} catch (ParseException e) {
				Log.w(TAG, "Skipping geometry " + row[userColumns.length], e);
				continue;
			}
			List<MapPos> poses = new ArrayList<MapPos>();
			for (Coordinate c : lineString.getCoordinates()) {
				poses.add(dataProjection.fromWgs84(c.x, c.y));
			}
			Geometry line = new Line(poses, labelProvider != null ? labelProvider.getLabel(userData) : null,
					lineStyleSet, userData);
			if (postProcessor != null) {
				line = postProcessor.process(line, zoom);
			}
			if (line != null) {
				elements.add(line);
			}
		}
		setVisibleElements(elements, zoom);
	}
}
