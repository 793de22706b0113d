/*
 * Shows the map screen with an offline Mapsforge base map, two traffic-level overlays (a local
 * SpatiaLite table and a time-stamped WMS feed, only one visible at a time), delay markers, and
 * the user's car marker with a speed label. onCreateView builds the map once through initMap.
 * Later calls such as updateTrafficLayer, addTrackPoint and setMapCenter update layers on that
 * same MapView. Camera zoom, centre, rotation and tilt are written to SharedPreferences in onPause
 * and read back by initMap. onDestroyView drops the view and nulls the layer fields tied to it, so
 * the next initMap attaches fresh ones. The compass, follow, tilt and traffic toggles live as
 * booleans in the default preferences, and the menu handlers flip them.
 */
package at.velrelia.fcd_android_client.map;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import at.velrelia.fcd.SegmentsPostProcessor;
import at.velrelia.fcd.SpatialLiteDb;
import at.velrelia.fcd.SpatialiteLayer;
import at.velrelia.fcd.model.TrafficInfo;
import at.velrelia.fcd_android_client.FCDActivity;
import at.velrelia.fcd_android_client.FCDService;
import at.velrelia.fcd_android_client.R;
import at.velrelia.fcd_android_client.Settings;
import at.velrelia.fcd_android_client.TrafficDataInfo;
import at.velrelia.fcd_android_client.util.Utils;
import at.velrelia.geodata.Tile;
import at.velrelia.mobile.collector.data.MeasurementGPS;
import at.velrelia.mobile.editing.tiles.caching.TileCache;
import at.velrelia.mobile.editing.tiles.caching.TileCacheListener;
import at.velrelia.utils.FileUtils;

import com.renvinor.MapView;
import com.renvinor.components.Components;
import com.renvinor.components.Envelope;
import com.renvinor.components.MapPos;
import com.renvinor.components.MapTile;
import com.renvinor.components.TileBitmap;
import com.renvinor.datasources.raster.MapsforgeRasterDataSource;
import com.renvinor.datasources.raster.WMSRasterDataSource;
import com.renvinor.geometry.Geometry;
import com.renvinor.geometry.Line;
import com.renvinor.geometry.Marker;
import com.renvinor.geometry.Point;
import com.renvinor.geometry.Polygon;
import com.renvinor.geometry.Text;
import com.renvinor.geometry.VectorElement;
import com.renvinor.projections.EPSG3857;
import com.renvinor.projections.EPSG4326;
import com.renvinor.projections.Projection;
import com.renvinor.rasterlayers.RasterLayer;
import com.renvinor.style.LabelStyle;
import com.renvinor.style.LineStyle;
import com.renvinor.style.MarkerStyle;
import com.renvinor.style.PointStyle;
import com.renvinor.style.PolygonStyle;
import com.renvinor.style.StyleSet;
import com.renvinor.style.TextStyle;
import com.renvinor.ui.DefaultLabel;
import com.renvinor.ui.MapListener;
import com.renvinor.utils.UnscaledBitmapLoader;
import com.renvinor.vectordatasources.UnculledVectorDataSource;
import com.renvinor.vectorlayers.GeometryLayer;
import com.renvinor.vectorlayers.MarkerLayer;
import com.renvinor.vectorlayers.TextLayer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineString;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.mapsforge.android.maps.mapgenerator.JobTheme;
import org.mapsforge.map.reader.MapDatabase;
import org.mapsforge.map.reader.header.FileOpenResult;

/**
 * Each layer field stays null until its add or update method first builds it, and most of those
 * methods check for null before building. Callers that reach mapView directly need initMap to have
 * run first.
 */
public class MapFragment extends Fragment {

	/**
	 * Set by the SpatiaLite layer on every visibility pass as a lon/lat box, and null at zoom 8 or
	 * below.
	 */
	protected RectF currentBBOX;
	private GeometryLayer directionLayer;
	/**
	 * Bearing from the previous track point; addTrackPoint rotates only when the new bearing stays
	 * within 45 degrees of this.
	 */
	private float oldbearing;

	/**
	 * A FIFO list that evicts from the head once it grows past limit. With limit 3, adding a
	 * fourth value drops the oldest, so size never exceeds limit after an add.
	 */
	public class LimitedQueue<E> extends LinkedList<E> {

		private static final long serialVersionUID = -7487364229617221566L;
		private int limit;

		public LimitedQueue(int limit) {
			this.limit = limit;
		}

		@Override
		public boolean add(E o) {
			boolean added = super.add(o);
			// A loop rather than a single removal, so at most limit elements remain after each
			// add.
			while (added && size() > limit) {
				super.remove();
			}
			return added;
		}
	}

	/**
	 * Word-wrap threshold used by breakUp for traffic marker descriptions.
	 */
	public static final int BREAK_LENGTH = 40;

	private static final float FILTERING_FACTOR = 0.1f;

	private static final int FILTERING_MEAN = 5;

	private static final String MAP_CENTER_LAT = "map_center_lat";
	private static final String MAP_CENTER_LON = "map_center_lon";
	private static final float MAP_NO_TILT_ANGLE = 90;
	private static final String MAP_ROTATION = "map_rotation";
	private static final String MAP_TILT = "map_tilt";
	private static final float MAP_TILT_ANGLE = 45;
	private static final String MAP_ZOOM = "map_zoom";
	/**
	 * Speed threshold in km/h, matching the km/h value addTrackPoint computes; at or below it the
	 * heading is too noisy to rotate by.
	 */
	private static final int MIN_SPEED = 5;
	private static final String PREF_FILTER_POLYGON = "pref_show_direction_poly";
	private static final String PREF_RENDER_VERSION = "pref_render_version";
	private static final int SENSOR_DELAY = 2;
	protected static final String TAG = "MapFragment";

	public static MapFragment newInstance() {
		return new MapFragment();
	}

	/**
	 * Web Mercator, shared by the base map, the SpatiaLite layer, the user marker and the text
	 * layer; fromWgs84 takes longitude first.
	 */
	private static Projection projection = new EPSG3857();

	private LinearLayout mapLayout;

	private MapView mapView = null;
	private SpatialiteLayer losLayer;

	/**
	 * Wall-clock time of the last forced WMS refresh, used by checkForWMSUpdate to limit refreshes
	 * to one a minute.
	 */
	private long lastWMSUpdateTS = 0;

	private RasterLayer losWMSLayer;

	private ImageButton layerCheckButton;
	/**
	 * True shows the SpatiaLite level-of-service layer, false shows the WMS layer; the toggle
	 * button flips it.
	 */
	protected boolean fcdSelected = true;

	private MarkerStyle userMarkerStyleTopDefault;
	private MarkerStyle userMarkerStyleBackDefault;
	private MarkerLayer userPositionLayer;
	private MarkerLayer trafficLayer;
	private Marker userMarker;
	private MeasurementGPS lastKnownPosition = null;
	private SharedPreferences prefs;

	private ArrayList<MarkerStyle> userMarkerStylesTop;
	private ArrayList<MarkerStyle> userMarkerStylesBack;

	private MeasurementGPS previousTrackPoint;

	private TextLayer velocityTextLayer;
	private Text velocityMarker;

	private Bitmap bitmap;

	private UnculledVectorDataSource<Marker> trafficSource;
	/**
	 * Traffic id to the marker currently in trafficSource. Each marker's userData holds the
	 * TrafficInfo it was built from, and updates compare against that.
	 */
	HashMap<Long, Marker> trafficInfoMap = new HashMap<Long, Marker>();
	private StyleSet<PolygonStyle> styles;
	private UnculledVectorDataSource<Geometry> directionSource;
	private PointStyle pointStyle;
	private boolean showDirectionPolygon = false;
	private StyleSet<MarkerStyle> styleSet;
	private GeometryLayer additionalTrafficInfoLayer;
	private UnculledVectorDataSource<Geometry> additionalTrafficInfoLayerSource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the application context so the preferences outlive this fragment's activity.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

		// Only the direction-polygon preference is watched; a change to it reruns
		// addUserPositionLayer to show or hide the direction layer.
		prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if (PREF_FILTER_POLYGON.equals(key)) {
					addUserPositionLayer();
				}
			}
		});
		// Needed so onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_map, container, false);

		mapLayout = (LinearLayout) fragmentView.findViewById(R.id.mapLayout);
		
		layerCheckButton = (ImageButton) fragmentView.findViewById(R.id.toggleButtonFCD);

		// The layer toggle button is only offered when the environment enables the WMS source.
		if (Settings.getEnvironment(getActivity()).isShowVAO()) {
			layerCheckButton.setVisibility(View.VISIBLE);
		} else {
			layerCheckButton.setVisibility(View.GONE);
		}

		layerCheckButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the overlay and swaps the button icon, then updateDataLayer applies
				// visibility to both overlay layers.
				fcdSelected = !fcdSelected;
				layerCheckButton.setImageResource(fcdSelected ? R.drawable.ic_launcher : R.drawable.vao);
				updateDataLayer();

			}
		});

		// initMap has to run before the traffic and data updates, because updateDataLayer adds the
		// traffic layer to mapView.
		initMap();
		updateTrafficLayer(TrafficDataInfo.getInstance().getTrafficData());
		updateDataLayer();

		return fragmentView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.map, menu);

		// Custom action views do not route clicks to onOptionsItemSelected by themselves, so each
		// listener forwards the click by hand. adjustMenuItem then draws the icon for the stored
		// state.
		final MenuItem compassItem = menu.findItem(R.id.menu_compass);
		compassItem.setActionView(R.layout.actionview_compass);
		compassItem.getActionView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onOptionsItemSelected(compassItem);
			}
		});
		adjustMenuItem(compassItem, prefs.getBoolean("use_compass", true), R.drawable.ic_compass,
				R.drawable.ic_compass_neg);

		final MenuItem locationItem = menu.findItem(R.id.menu_location);
		locationItem.setActionView(R.layout.actionview_location);
		locationItem.getActionView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onOptionsItemSelected(locationItem);
			}
		});
		adjustMenuItem(locationItem, prefs.getBoolean("follow_location", true), R.drawable.ic_pos,
				R.drawable.ic_pos_neg);

		final MenuItem tiltItem = menu.findItem(R.id.menu_tilt);
		tiltItem.setActionView(R.layout.actionview_tilt);
		tiltItem.getActionView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onOptionsItemSelected(tiltItem);
			}
		});
		adjustMenuItem(tiltItem, prefs.getBoolean("tilt_map", true), R.drawable.ic_3d, R.drawable.ic_2d);

		final MenuItem trafficItem = menu.findItem(R.id.menu_traffic);
		trafficItem.setActionView(R.layout.actionview_traffic);
		trafficItem.getActionView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onOptionsItemSelected(trafficItem);
			}
		});
		adjustMenuItem(trafficItem, prefs.getBoolean("pref_traffic", true), R.drawable.ic_time,
				R.drawable.ic_time_neg);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Both flags are read before any toggle, so !useCompass and !followLocation are the new
		// values below.
		boolean followLocation = prefs.getBoolean("follow_location", true);
		boolean useCompass = prefs.getBoolean("use_compass", true);

		switch (item.getItemId()) {
			// Compass off resets the map to north-up and locks rotation; compass on allows
			// rotation again.
			case R.id.menu_compass:
				adjustMenuItem(item, !useCompass, R.drawable.ic_compass, R.drawable.ic_compass_neg);
				prefs.edit().putBoolean("use_compass", !useCompass).commit();
				if (!prefs.getBoolean("use_compass", true)) {
					resetMapRotation();
					setMapRotationAllowed(false);
				} else {
					setMapRotationAllowed(true);
				}
				if (followLocation && lastKnownPosition != null) {
					// Recentres on the last fix, passing the new compass state as the offset flag,
					// so the position sits below screen centre when rotation is on.
					setMapCenter(lastKnownPosition.getLat(), lastKnownPosition.getLon(), !useCompass);
				}

				setUserMarkerStyle(!followLocation || useCompass);
				// With follow on and compass newly on, the map takes over the marker's heading.
				// Otherwise the marker keeps the map's rotation and the map turns north-up.
				changeOrientation(followLocation && !useCompass);
				showInfoToast("use_compass", !useCompass);
				handled = true;
				break;
			case R.id.menu_location:
				adjustMenuItem(item, !followLocation, R.drawable.ic_pos, R.drawable.ic_pos_neg);
				prefs.edit().putBoolean("follow_location", !followLocation).commit();

				if (prefs.getBoolean("follow_location", true) && lastKnownPosition != null) {
					setMapCenter(lastKnownPosition.getLat(), lastKnownPosition.getLon(), useCompass);
				}
				setUserMarkerStyle(followLocation || !useCompass);
				showInfoToast("follow_location", !followLocation);
				handled = true;
				break;
			case R.id.menu_tilt:
				// Tilt 45 gives the 3D view and 90 looks straight down.
				boolean tiltMap = prefs.getBoolean("tilt_map", true);
				adjustMenuItem(item, !tiltMap, R.drawable.ic_3d, R.drawable.ic_2d);
				prefs.edit().putBoolean("tilt_map", !tiltMap).commit();

				if (prefs.getBoolean("tilt_map", true)) {
					setTilt(MAP_TILT_ANGLE);
				} else {
					setTilt(MAP_NO_TILT_ANGLE);
				}
				showInfoToast("tilt_map", !tiltMap);
				handled = true;
				break;
			case R.id.menu_traffic:
				boolean traffic = prefs.getBoolean("pref_traffic", true);
				adjustMenuItem(item, !traffic, R.drawable.ic_time, R.drawable.ic_time_neg);
				prefs.edit().putBoolean("pref_traffic", !traffic).commit();

				// Also clears any highlighted traffic line, through showTrafficLayer.
				showTrafficLayer(!traffic);
				showInfoToast("pref_traffic", !traffic);
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * Maps one of the four preference keys and its new state to a short German toast; any other
	 * key shows nothing.
	 */
	private void showInfoToast(String what, boolean onOrOff) {
		String text = null;
		if (what.equals("follow_location")) {
			if (onOrOff) {
				text = "Aktuelle Position aktiviert";
			} else {
				text = "Aktuelle Position deaktiviert";
			}
		} else if (what.equals("use_compass")) {
			if (onOrOff) {
				text = "Drehen der Karte aktiviert";
			} else {
				text = "Drehen der Karte deaktiviert";
			}
		} else if (what.equals("tilt_map")) {
			if (onOrOff) {
				text = "3D-Ansicht aktiviert";
			} else {
				text = "3D-Ansicht deaktiviert";
			}
		} else if (what.equals("pref_traffic")) {
			if (onOrOff) {
				text = "Verzögerungsmeldungen aktiviert";
			} else {
				text = "Verzögerungsmeldungen deaktiviert";
			}
		}
		if (text != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only the image inside the action view changes; the item's own icon is not touched.
	 */
	public void adjustMenuItem(MenuItem item, boolean active, int active_icon, int inactive_icon) {
		int icon = active ? active_icon : inactive_icon;
		((ImageView) item.getActionView().findViewById(R.id.actionview_fg)).setImageResource(icon);
	}

	/**
	 * Applies fcdSelected to both overlays and creates the traffic marker layer once, the first
	 * time a traffic source exists. After that, the layer only changes visibility.
	 */
	public void updateDataLayer() {

		if (losLayer != null) {
			losLayer.setVisible(fcdSelected);
		}
		if (losWMSLayer != null) {
			losWMSLayer.setVisible(!fcdSelected);
		}
		// Needs mapView to exist when the layer is first created here.
		if (trafficLayer == null && trafficSource != null) {
			trafficLayer = new MarkerLayer(trafficSource);
			mapView.getLayers().addLayer(trafficLayer);
			showTrafficLayer(prefs.getBoolean("pref_traffic", true));
		}
	}

	@Override
	public void onDestroyView() {
		// The map is torn down before the superclass so the MapView is detached while its layout
		// is still present.
		removeMap();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stores the camera so initMap can restore it after the fragment is rebuilt.
		if (mapView != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat(MAP_ZOOM, mapView.getZoom());
			editor.putFloat(MAP_CENTER_LON, (float) getMapCenterLon());
			editor.putFloat(MAP_CENTER_LAT, (float) getMapCenterLat());
			editor.putFloat(MAP_ROTATION, mapView.getRotation());
			editor.putFloat(MAP_TILT, mapView.getTilt());
			editor.commit();
		}

		mapView.stopMapping();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds and resets the base layer on every resume, so a map file that was replaced or
		// deleted meanwhile is picked up again.
		addBaseLayer();
		mapView.startMapping();

	}

	private void initMap() {

		// Runs only when no MapView exists, which is on first creation or after removeMap nulled
		// it.
		if (mapView == null) {

			File renderThemeFile = Utils.getMapsforgeRenderThemeFile(getActivity().getApplicationContext());
			// The render theme resource is copied to a file on every map creation; copy failures
			// are only logged.
			InputStream is = getResources().openRawResource(R.raw.srfgrendertheme);
			try {
				FileUtils.copyFile(is, renderThemeFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			mapView = new MapView(getActivity());

			mapLayout.addView(mapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			mapView.setComponents(new Components());

			addBaseLayer();

			mapView.getOptions().setPreloading(true);
			mapView.getOptions().setSeamlessHorizontalPan(false);
			mapView.getOptions().setTileFading(true);
			mapView.getOptions().setKineticPanning(false);
			mapView.getOptions().setDoubleClickZoomIn(true);
			mapView.getOptions().setDualClickZoomOut(true);
			try {

				mapView.getOptions().setSkyDrawMode(2);
				mapView.getOptions().setSkyOffset(4.86f);
				mapView.getOptions().setSkyBitmap(
						UnscaledBitmapLoader.decodeResource(getResources(), R.drawable.sky_small));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mapView.getOptions().setBackgroundPlaneDrawMode(2);
			mapView.getOptions().setBackgroundPlaneBitmap(
					UnscaledBitmapLoader.decodeResource(getResources(), R.drawable.background_plane));
			mapView.getOptions().setClearColor(Color.WHITE);
			mapView.getOptions().setTextureMemoryCacheSize(8 * 1024 * 1024);
			mapView.getOptions().setCompressedMemoryCacheSize(3 * 1024 * 1024);
			mapView.getOptions().setPersistentCachePath(
					new File(getActivity().getExternalFilesDir("fcd"), "fcd_cache.sqlite").getPath());
			mapView.getOptions().setPersistentCacheSize(100 * 1024 * 1024);

			mapView.startMapping();

			// Falls back from the saved camera to the "lat"/"lon" preferences and then to fixed
			// coordinates. Zoom defaults to 17 and tilt to 45.
			float mapZoom = prefs.getFloat(MAP_ZOOM, 17);
			float lat = prefs.getFloat(MAP_CENTER_LAT, prefs.getFloat("lat", (float) (47.800670)));
			float lon = prefs.getFloat(MAP_CENTER_LON, prefs.getFloat("lon", (float) (13.043370)));
			float rotation = prefs.getFloat(MAP_ROTATION, 0);
			float tilt = prefs.getFloat(MAP_TILT, MAP_TILT_ANGLE);

			// The stored values are WGS84 degrees and are projected to Mercator before being set
			// as the focus point.
			mapView.setFocusPoint(projection.fromWgs84(lon, lat));

			mapView.setRotation(rotation);
			mapView.setZoom(mapZoom);
			mapView.setTilt(tilt);

			// Rotation lock follows the stored compass preference, matching what the compass menu
			// toggle does.
			if (prefs.getBoolean("use_compass", true)) {
				setMapRotationAllowed(true);
			} else {
				resetMapRotation();
				setMapRotationAllowed(false);
			}

			// Clicking a traffic marker or highlight line (userData is a TrafficInfo) speaks its
			// message, and QUEUE_FLUSH cuts off earlier speech. Clicking anything else, or empty
			// map, clears the highlight line and stops speech.
			mapView.getOptions().setMapListener(new MapListener() {

				@Override
				public void onMapMoved() {
				}

				@Override
				public void onVectorElementClicked(VectorElement element, double x, double y, boolean longClick) {

					if (element.userData instanceof TrafficInfo) {
						TrafficInfo info = (TrafficInfo) element.userData;
						String message = info.getMessage();

						TextToSpeech engine = ((FCDActivity) getActivity()).getTtsEngine();
						if (engine != null) {
							engine.speak(Utils.convertMessageForTTS(message), TextToSpeech.QUEUE_FLUSH, null);

						}

						Log.i(TAG, "TAG Clicked");

					} else {
						disableAdditionalTrafficInfo();
					}

				}

				@Override
				public void onMapClicked(double x, double y, boolean longClick) {
					Log.i(TAG, "Map Clicked");

					disableAdditionalTrafficInfo();
				}

				@Override
				public void onLabelClicked(VectorElement element, boolean longClick) {
				}
			});

			// Any tile arriving in the shared tile cache triggers a redraw, as long as a MapView
			// is still attached.
			TileCache.getInstance().addListener(new TileCacheListener() {

				@Override
				public void onDataReady(Tile tile) {

					if (mapView != null) {
						mapView.postInvalidate();
					}
				}
			});

			// Both overlays are added here, and updateDataLayer then shows only the one
			// fcdSelected picks.
			addLOSLayer();
			addLOSWMSLayer();

			updateDataLayer();

		}

	}

	/**
	 * Empties the highlight line layer, keeping the layer itself, and stops any speech in
	 * progress.
	 */
	protected void disableAdditionalTrafficInfo() {

		if (additionalTrafficInfoLayerSource != null) {
			additionalTrafficInfoLayerSource.clear();
		}

		TextToSpeech engine = ((FCDActivity) getActivity()).getTtsEngine();
		if (engine != null) {
			engine.stop();
		}

	}

	/**
	 * The layer is created lazily the first time and reused. Clearing it first leaves at most one
	 * highlighted route on screen.
	 */
	protected void enableAdditionalTrafficInfo(TrafficInfo info) {

		if (additionalTrafficInfoLayerSource == null) {
			additionalTrafficInfoLayerSource = new UnculledVectorDataSource<Geometry>(new EPSG4326());
			additionalTrafficInfoLayer = new GeometryLayer(additionalTrafficInfoLayerSource);
			mapView.getLayers().addLayer(additionalTrafficInfoLayer);
		}
		// Any previous highlight is removed so only the new route shows.
		additionalTrafficInfoLayerSource.clear();

		LineString lineString = info.getLine();
		// The line uses EPSG4326, so the JTS x/y values must be longitude/latitude. The
		// TrafficInfo is stored as userData, so clicking the line speaks the message as well.
		Line line = new Line(getMapPoses(lineString), null, getLineStyle(info), info);

		additionalTrafficInfoLayerSource.add(line);

	}

	/**
	 * Copies JTS x/y straight into MapPos with no projection; the caller's data source decides the
	 * coordinate system.
	 */
	private List<MapPos> getMapPoses(LineString lineString) {

		ArrayList<MapPos> result = new ArrayList<MapPos>();
		for (Coordinate coord : lineString.getCoordinates()) {
			result.add(new MapPos(coord.x, coord.y));
		}

		return result;
	}

	private StyleSet<LineStyle> getLineStyle(TrafficInfo info) {

		// Width and point size scale with screen density, for example 0.2 on a density-2 display.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float size = 0.1f * metrics.density;

		PointStyle pointStyle = ((PointStyle.Builder) PointStyle.builder().setColor(Color.rgb(153, 0, 0))).setSize(size)
				.build();

		LineStyle lineStyle = (LineStyle) ((LineStyle.Builder) LineStyle.builder().setColor(Color.rgb(153, 0, 0)))
				.setWidth(size).setPointStyle(pointStyle).build();

		return new StyleSet<LineStyle>(lineStyle);

	}

	/**
	 * A missing map file shows a toast and sets mapfile_available to false. A file that fails to
	 * open is deleted, and no base layer is set in either case.
	 */
	private void addBaseLayer() {

		File mapFile = Utils.getMapsforgeMapFile(getActivity());
		if (mapFile.exists()) {

			JobTheme renderTheme = FCDRenderTheme.FCD;

			MapDatabase mapDatabase = new MapDatabase();
			// Opening the file here validates it before the raster source reads it.
			FileOpenResult fo = mapDatabase.openFile(mapFile);

			if (!fo.isSuccess()) {
				// Delete the broken map file
				mapFile.delete();
				Log.w(TAG, "Problem with mapfile, deleting it");
			} else {
				int version = FCDRenderTheme.VERSION;
				// A render theme version different from the stored one wipes the tile cache,
				// because cached tiles were drawn with the old theme.
				int oldVersion = prefs.getInt(PREF_RENDER_VERSION, 0);
				if (version != oldVersion) {
					prefs.edit().putInt(PREF_RENDER_VERSION, version).commit();
					deleteMapCache();
				}

				// Renders Mapsforge tiles for zoom 0 to 20 with the FCD theme, cached both in
				// memory and on disk.
				MapsforgeRasterDataSource dataSource = new MapsforgeRasterDataSource(projection, (byte) 0, (byte) 20,
						mapFile.getAbsolutePath(), renderTheme);
				RasterLayer baseMapLayer = new RasterLayer(dataSource, 1044);
				baseMapLayer.setPersistentCaching(true);
				baseMapLayer.setMemoryCaching(true);
				mapView.getLayers().setBaseLayer(baseMapLayer);
			}

		} else {
			Toast.makeText(getActivity(), R.string.mapsforge_filenotfound, Toast.LENGTH_LONG).show();
			prefs.edit().putBoolean("mapfile_available", false).commit();
		}

	}

	/**
	 * Mapping is stopped while the directory is deleted and restarted afterwards. The whole
	 * external "fcd" directory is removed, persistent tile cache included, and then created again
	 * empty.
	 */
	private void deleteMapCache() {
		mapView.stopMapping();
		File externalFilesDir = getActivity().getExternalFilesDir("fcd");
		FileUtils.deleteDirectory(externalFilesDir);
		externalFilesDir.mkdirs();
		mapView.startMapping();
	}

	/**
	 * Builds the car marker and the speed text layer once, starting from the passive provider's
	 * last fix or fixed coordinates. It then adds, hides or shows the direction layer.
	 */
	public void addUserPositionLayer() {
		if (userPositionLayer == null) {

			userPositionLayer = new MarkerLayer(projection);

			// user top
			userMarkerStylesTop = initMarkerStyles(0.0f, -1.0f, 2, R.drawable.icon_fcd_car_oben,
					R.drawable.icon_fcd_car_oben_1, R.drawable.icon_fcd_car_oben_2, R.drawable.icon_fcd_car_oben_3);
			userMarkerStyleTopDefault = userMarkerStylesTop.get(0);

			// user back
			userMarkerStylesBack = initMarkerStyles(0.0f, -1.0f, 0, R.drawable.fcd_auto_hinten_ohne,
					R.drawable.fcd_auto_hinten_1, R.drawable.fcd_auto_hinten_2, R.drawable.fcd_auto_hinten_3);

			userMarkerStyleBackDefault = userMarkerStylesBack.get(0);

			LocationManager locationManager = (LocationManager) getActivity().getSystemService(
					Context.LOCATION_SERVICE);

			// The passive provider returns a cached fix without starting a location request, and
			// may return null.
			Location loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

			MapPos markerLocation;
			if (loc != null) {
				markerLocation = projection.fromWgs84(loc.getLongitude(), loc.getLatitude());
			} else {
				markerLocation = projection.fromWgs84(13.043370, 47.800671);
			}

			// Starts with the first top-view style; both marker and text begin at the same
			// position and addTrackPoint moves them together.
			userMarker = new Marker(markerLocation, new DefaultLabel(""), userMarkerStyleTopDefault, null);
			userPositionLayer.add(userMarker);
			mapView.getLayers().addLayer(userPositionLayer);

			velocityTextLayer = new TextLayer(projection);

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Red text, 25 scaled by density (50 at density 2), anchored left and at the top edge
			// of its point.
			TextStyle textStyle = ((TextStyle.Builder) ((TextStyle.Builder) ((TextStyle.Builder) TextStyle.builder()
					.setColor(Color.rgb(231, 42, 55))).setSize((int) (25 * metrics.density)).setAnchorX(0f))
					.setAnchorY(1f)).build();

			velocityMarker = new Text(markerLocation, null, textStyle, null);
			velocityMarker.setText("");
			velocityTextLayer.add(velocityMarker);
			mapView.getLayers().addLayer(velocityTextLayer);
		}
		prefs.getBoolean(PREF_FILTER_POLYGON, false);
		boolean showDirectionPolygon = false;
		if (directionLayer == null) {
			if (showDirectionPolygon) {
				Log.i(TAG, "Adding Direction layer");

				directionSource = new UnculledVectorDataSource<Geometry>(new EPSG4326());
				directionLayer = new GeometryLayer(directionSource);

				directionLayer.setVisible(true);
				mapView.getLayers().addLayer(directionLayer);
			}

		} else {
			directionLayer.setVisible(showDirectionPolygon);
		}

	}

	/**
	 * All polygons share one lazily built style, a faint fill with a dark outline. Coordinates are
	 * copied from JTS x/y unprojected.
	 */
	private Polygon fromJTS(com.vividsolutions.jts.geom.Polygon polygon) {

		List<MapPos> mapPoses = new ArrayList<MapPos>();

		if (styles == null) {
			LineStyle lineStyle = ((LineStyle.Builder) LineStyle.builder().setColor(Color.argb(210, 0, 0, 0))).build();
			PolygonStyle style = ((PolygonStyle.Builder) PolygonStyle.builder().setColor(Color.argb(10, 0, 0, 0)))
					.setLineStyle(lineStyle).build();
			styles = new StyleSet<PolygonStyle>(style);

		}
		for (Coordinate coord : polygon.getCoordinates()) {
			MapPos pos = new MapPos(coord.x, coord.y);
			mapPoses.add(pos);
		}

		return new Polygon(mapPoses, null, styles, null);
	}

	/**
	 * One builder is reused, and only its bitmap changes per id, so the list holds one style per
	 * id in the given order, all with the same anchor, orientation, colour and size.
	 */
	public ArrayList<MarkerStyle> initMarkerStyles(float anchorX, float anchorY, int orientation, int... ids) {

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Bitmap pointMarker;

		// Size is half the screen density, for example 1.0 at density 2.
		MarkerStyle.Builder<?> builder = ((MarkerStyle.Builder) ((MarkerStyle.Builder) ((MarkerStyle.Builder) ((MarkerStyle.Builder) MarkerStyle
				.builder().setAnchorX(anchorX)).setAnchorY(anchorY)).setOrientation(orientation))
				.setColor(Color.WHITE)).setSize(0.5f * metrics.density);

		ArrayList<MarkerStyle> styleList = new ArrayList<MarkerStyle>();
		for (int id : ids) {

			pointMarker = UnscaledBitmapLoader.decodeResource(getResources(), id);

			MarkerStyle markerStyle = builder.setBitmap(pointMarker).build();
			styleList.add(markerStyle);
		}
		return styleList;

	}

	/**
	 * Only the layer fields are nulled; userMarker keeps its last object until
	 * addUserPositionLayer builds a new one.
	 */
	public void removeUserPositionLayer() {
		if (userPositionLayer != null) {
			mapView.getLayers().removeLayer(userPositionLayer);
			userPositionLayer = null;
		}

		if (velocityTextLayer != null) {
			mapView.getLayers().removeLayer(velocityTextLayer);
			velocityTextLayer = null;
		}

	}

	public void stopMarkerAnimation() {

	}
	
	public void startMarkerAnimation() {

	}

	
	/**
	 * Builds the WMS overlay once. Requests name the projection EPSG:900913 and cover zoom 8 to 18
	 * in 256-pixel PNG tiles.
	 */
	public void addLOSWMSLayer() {
		if (losWMSLayer == null) {

			String url = "http://map.beta.verkehrsauskunft.at/vao-rendermediator/api/wms?transparent=true&time=%TIME%&";
			String layers = "gip_los_timed_900913";
			// Same Web Mercator math under a different CRS name in the WMS requests.
			WMSRasterDataSource losWMSSource = new WMSRasterDataSource(new EPSG3857() {
				@Override
				public String name() {
					return "EPSG:900913";
				}
			}, 8, 18, url, "", layers, "image/png") {
				@Override
				public TileBitmap loadTile(MapTile tile) {
					long start = System.currentTimeMillis();
					TileBitmap result = super.loadTile(tile);
					Log.i(TAG, "Loading tile took: " + (System.currentTimeMillis() - start));
					return result;
				};

				@Override
				protected String buildTileURL(MapTile tile) {
					// Each tile URL gets the current time, formatted and URL-encoded in place of
					// %TIME%, so every request asks for data at the moment it is made.
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
					String time = null;
					try {
						time = URLEncoder.encode(format.format(new Date()), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String url = super.buildTileURL(tile).replace("%TIME%", time);
					Log.v(TAG, "WMS Request: " + url);
					return url;
				}
			};
			losWMSSource.setTileSize(256);

			losWMSLayer = new RasterLayer(losWMSSource, 19087890);
			losWMSLayer.setVisible(true);
			mapView.getLayers().addLayer(losWMSLayer);
		}
	}

	

	/**
	 * The layer is built once, and its query keeps only rows whose expiration is after the time of
	 * construction. After the SpatiaLite layer is built, it is placed on the current map.
	 */
	public synchronized void addLOSLayer() {

		if (losLayer == null) {
			long startTS = System.currentTimeMillis();

			StyleSet<PointStyle> pointStyleSet = new StyleSet<PointStyle>();
			PointStyle pointStyle;

			Bitmap pointMarker = UnscaledBitmapLoader.decodeResource(getResources(), R.drawable.olmarker);
			pointStyle = PointStyle.builder().setBitmap(pointMarker) // Bitmap for marker image
					.setSize(0.05f) // size of the point
					.setColor(Color.BLACK) // color of the point
					.setPickingSize(0.2f) // size of the point for clicking
					.build();
			pointStyleSet.setZoomStyle(8, pointStyle);

			StyleSet<LineStyle> lineStyleSet = new StyleSet<LineStyle>();
			LineStyle lineStyle;

			lineStyle = LineStyle.builder().setWidth(0.05f) // width of the line
					.setColor(Color.BLACK) // color of the line
					.build();
			lineStyleSet.setZoomStyle(8, lineStyle);

			PolygonStyle polygonStyle = (PolygonStyle) ((PolygonStyle.Builder) PolygonStyle.builder().setColor(
					Integer.MIN_VALUE)).setLineStyle(
					LineStyle.builder().setWidth(0.05f).setColor(Color.BLACK).build()).build();
			StyleSet<PolygonStyle> polygonStyleSet = new StyleSet<PolygonStyle>(null);
			polygonStyleSet.setZoomStyle(8, polygonStyle);

			File dbFile = Utils.getDatabaseFile(getActivity().getApplicationContext());

			String[] userdata = new String[] { "id", "max_speed", "name", "oneway", "lane", "los", "scale", "type",
					"oneway_reverse", "start_offset", "end_offset" };

			Bitmap directionmarker = UnscaledBitmapLoader.decodeResource(getResources(), R.drawable.directionmarker2);
			Bitmap plainmarker = UnscaledBitmapLoader.decodeResource(getResources(), R.drawable.plainmarker);

			SegmentsPostProcessor segmentsPostProcessor = new SegmentsPostProcessor(projection, directionmarker,
					plainmarker);

			// Reads geometries from the los_values table with its listed attribute columns. A
			// post-processor supplies direction and plain markers as well as labels.
			losLayer = new SpatialiteLayer(projection, projection, new SpatialLiteDb(dbFile.getAbsolutePath()),
					"los_values", "geoms", userdata, "los not null and expiration > " + System.currentTimeMillis(),
					2500, pointStyleSet, lineStyleSet, polygonStyleSet, segmentsPostProcessor) {
				@Override
				public void calculateVisibleElements(Envelope bounds, int zoom) {
					long start = System.currentTimeMillis();
					super.calculateVisibleElements(bounds, zoom);
					Log.i(TAG, "Loading data took: " + (System.currentTimeMillis() - start));
					// Only above zoom 8 is the view box converted corner by corner from internal
					// to Mercator to WGS84 degrees.
					if (zoom > 8) {
						// Calculate bbox
						MapPos bottomLeft = projection.fromInternal(bounds.getMinX(), bounds.getMinY());
						MapPos topRight = projection.fromInternal(bounds.getMaxX(), bounds.getMaxY());

						// Transform
						bottomLeft = projection.toWgs84(bottomLeft.x, bottomLeft.y);
						topRight = projection.toWgs84(topRight.x, topRight.y);

						// RectF takes left, top, right, bottom, which here is min lon, max lat,
						// max lon, min lat.
						currentBBOX = new RectF((float) bottomLeft.x, (float) topRight.y, (float) topRight.x,
								(float) bottomLeft.y);
					} else {
						currentBBOX = null;
					}
				}
			};
			losLayer.setZoomBasedFilter(new FCDZoombasedFilter());
			losLayer.setIDColumn("id");
			losLayer.setLabelProvider(segmentsPostProcessor);
			losLayer.setVisible(false);
			Log.i(TAG, "Adding Overlay finished in " + (System.currentTimeMillis() - startTS) + " ms");
		}

		// Removing first keeps only one copy when the layer survives from an earlier MapView or
		// was already added.
		mapView.getLayers().removeLayer(losLayer);
		mapView.getLayers().addLayer(losLayer);

	}

	/**
	 * Nulling the field lets the next addLOSLayer build a new layer with a fresh expiration
	 * filter.
	 */
	public void removeLOSLayer() {

		if (losLayer != null) {

			mapView.getLayers().removeLayer(losLayer);
			losLayer = null;
		} else {
			Log.w(MapFragment.class.getSimpleName(), "Tried to remove LOS Layer, which is null");
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	/**
	 * Prefers the live focus point in WGS84; without a MapView it returns the saved centre, or 0,0
	 * when nothing is stored.
	 */
	private MapPos getMapCenter() {
		return (mapView != null && mapView.getFocusPoint() != null) ? projection.toWgs84(mapView.getFocusPoint().x,
				mapView.getFocusPoint().y) : new MapPos(prefs.getFloat(MAP_CENTER_LON, 0),
				prefs.getFloat(MAP_CENTER_LAT, 0));
	}

	/**
	 * After this, initMap can run again and attach new layers. losLayer and trafficSource are
	 * kept, and the next map receives them again.
	 */
	private void removeMap() {
		Log.i(TAG, "Removing map");
		if (mapView != null) {
			// The listener is cleared before mapping stops so no callbacks reach this fragment
			// during teardown.
			mapView.getOptions().setMapListener(null);
			mapView.stopMapping();
			mapLayout.removeView(mapView);
			// Layers that belong to this view are built anew for the next one.
			removeUserPositionLayer();
			trafficLayer = null;
			losWMSLayer = null;
			additionalTrafficInfoLayerSource = null;
			mapView = null;
		}

	}

	public void resetMapRotation() {
		mapView.setRotation(0f);

	}

	/**
	 * Moves the car marker and speed label to the new fix. From the last two fixes it computes
	 * speed and heading, rotating the map (withAnimation), the marker only (rotate), or neither. A
	 * null point is ignored and does not replace previousTrackPoint.
	 */
	public void addTrackPoint(final MeasurementGPS trackPoint, boolean withAnimation, boolean rotate) {

		if (trackPoint != null) {

			MapPos trackPointPos = new MapPos(projection.fromWgs84(trackPoint.getLon(), trackPoint.getLat()));

			// Rebuilds the marker layer after removeUserPositionLayer or a view rebuild.
			if (userPositionLayer == null) {
				addUserPositionLayer();
			}
			if (userPositionLayer != null) {

				userMarker.setMapPos(trackPointPos);

				if (previousTrackPoint != null) {
					Location pLoc = new Location("FCD Location");
					pLoc.setLatitude(previousTrackPoint.getLat());
					pLoc.setLongitude(previousTrackPoint.getLon());
					Location cLoc = new Location("FCD Location");
					cLoc.setLatitude(trackPoint.getLat());
					cLoc.setLongitude(trackPoint.getLon());
					// Distance in km over time in hours gives km/h; 100 m in 6000 ms is 0.1 /
					// 0.001667 = 60. Equal timestamps make timeInH zero, and the int cast then
					// gives 0 for NaN or Integer.MAX_VALUE for infinity.
					long timeInMS = trackPoint.getTimestamp() - previousTrackPoint.getTimestamp();
					float timeInH = (float) ((timeInMS / 1000.0) / 3600.0);
					float distanceInKM = pLoc.distanceTo(cLoc) / 1000;
					int speed = (int) (distanceInKM / timeInH);

					velocityMarker.setMapPos(trackPointPos);
					velocityMarker.setText(new StringBuilder(String.valueOf(speed)).append(" ")
							.append(getResources().getString(R.string.km_h)).toString());
					velocityTextLayer.updateVisibleElements();

					// bearingTo gives degrees east of north in (-180, 180]. It is turned into a
					// counter-clockwise angle in [0, 360): east (90) becomes 270 and west (-90)
					// becomes 90.
					float b = pLoc.bearingTo(cLoc);
					float bearing;
					if (b <= 0.0) {
						bearing = b * -1;
					} else {
						bearing = 360 - b;
					}
					// Turns are applied only above MIN_SPEED and when the heading moved less than
					// 45 degrees from the last one, which filters out jitter.
					if (speed > MIN_SPEED && diff(bearing, oldbearing) < 45) {

						if (withAnimation) {
							userMarker.setRotation(bearing);
							mapView.setRotation(bearing);
						} else if (rotate) {
							// otherwise only rotate the user marker
							userMarker.setRotation(bearing);
						}
					}

					// Saved even when no rotation was applied, so the next comparison is always
					// against the latest raw bearing.
					oldbearing = bearing;
					// With both flags off the marker is reset to upright.
					if (!rotate && !withAnimation) {
						userMarker.setRotation(0f);
					}
				}

				// The direction overlay is redrawn from the polygon and the two measurement points
				// held in TrafficDataInfo, when present.
				if (directionLayer != null) {

					com.vividsolutions.jts.geom.Polygon polygon = TrafficDataInfo.getInstance().getPolygon();
					if (polygon != null) {

						Log.i(TAG, "Updating direction layer");
						com.renvinor.geometry.Polygon toDraw = fromJTS(polygon);
						directionSource.clear();
						directionSource.add(toDraw);
					}
					FCDService.PointMetrics pt = TrafficDataInfo.getInstance().getMetrics();

					if (pt != null) {

						MeasurementGPS pt1 = pt.from;
						MeasurementGPS pt2 = pt.to;

						if (pointStyle == null) {
							pointStyle = ((PointStyle.Builder) PointStyle.builder().setColor(Color.GREEN)).setSize(0.2f)
									.build();
						}
						// Points go into an EPSG4326 source, so longitude is x and latitude is y.
						Point ptToDraw1 = new Point(new MapPos(pt1.getLon(), pt1.getLat()), null, pointStyle, null);
						directionSource.add(ptToDraw1);
						Point ptToDraw2 = new Point(new MapPos(pt2.getLon(), pt2.getLat()), null, pointStyle, null);
						directionSource.add(ptToDraw2);

					}
				}
			}

			previousTrackPoint = trackPoint;
		}

	}

	/**
	 * Smallest angle between two bearings, in [0, 180]. For 350 and 10 the raw difference is 340,
	 * which becomes 20.
	 */
	private float diff(float bearing, float oldbearing) {

		float diff = bearing - oldbearing;
		if (diff < 0) {
			diff *= -1;
		}
		// use the smaller angle, e.g. 90 instead of 270
		if (diff > 180) {
			diff = 360 - diff;
		}

		return diff;
	}

	/**
	 * true moves the marker's heading onto the map, keeping both aligned. false gives the map's
	 * rotation to the marker and turns the map back to north-up.
	 */
	public void changeOrientation(boolean map) {

		if (map) {
			if (userMarker != null) {
				float rotation = userMarker.getRotation();

				mapView.setRotation(rotation);
				userMarker.setRotation(rotation);
			}
		} else {
			float rotation = mapView.getRotation();
			if (userMarker != null) {
				userMarker.setRotation(rotation);

			}
			mapView.setRotation(0f);

		}
	}

	public double getMapCenterLat() {
		return getMapCenter().y;
	}

	public double getMapCenterLon() {
		return getMapCenter().x;
	}

	public void setMapCenter(double lat, double lon) {
		setMapCenter(lat, lon, true);
	}

	public void setTilt(float tilt) {
		mapView.setTilt(tilt);
	}

	/**
	 * The arithmetic mean of the queued values; an empty queue gives 0/0, which is NaN.
	 */
	private double getMeanValue(LimitedQueue<Double> queue) {

		double sum = 0;

		for (Double d : queue) {
			sum += d;
		}
		return sum / queue.size();
	}

	public void updateLOSLayer() {

		if (losLayer != null) {
			losLayer.updateVisibleElements();
		}
	}

	/**
	 * With followLocation the target is placed at 3/7 of the screen height rather than the centre,
	 * so more map shows ahead of the car. Without it the target becomes the focus point directly.
	 */
	public void setMapCenter(double lat, double lon, boolean followLocation) {

		if (mapView != null) {

			if (followLocation) {
				// The world point under the screen spot where the target should appear; a
				// 700-pixel-high view gives y 300.
				MapPos offsetPos = mapView.screenToWorld(mapView.getWidth() / 2, (mapView.getHeight() / 7) * 3);
				MapPos currPos = mapView.getFocusPoint();

				MapPos newPos = projection.fromWgs84(lon, lat);

				// The offset between focus point and that screen spot is subtracted, so the new
				// target lands on the spot at the current zoom and rotation.
				double deltaX = currPos.x - offsetPos.x;
				double deltaY = currPos.y - offsetPos.y;

				mapView.setFocusPoint(new MapPos(newPos.x - deltaX, newPos.y - deltaY));

			} else {
				MapPos newPos = projection.fromWgs84(lon, lat);
				mapView.setFocusPoint(newPos);
			}
		}
	}

	/**
	 * Null when the last SpatiaLite pass was at zoom 8 or below.
	 */
	public RectF getCurrentBBOX() {

		return currentBBOX;
	}

	public boolean isWMSMode() {
		return losWMSLayer != null && losWMSLayer.isVisible();
	}

	/**
	 * Forces the WMS tiles to reload at most once per 60 seconds, however often it is called.
	 */
	public void checkForWMSUpdate() {

		long now = System.currentTimeMillis();
		if (losWMSLayer != null && now - lastWMSUpdateTS > 60000) {
			Log.i(TAG, "Updating WMS Layer");
			losWMSLayer.updateVisibleTiles();
			lastWMSUpdateTS = now;

		}

	}

	/**
	 * The map must not be null, since its size is logged first. The marker source is created on
	 * first use and then the markers are synced.
	 */
	public void updateTrafficLayer(Map<Long, TrafficInfo> trafficInfoMap) {
		Log.i(TAG, "Updating Traffic Layer with " + trafficInfoMap.size() + " entries");

		if (trafficSource == null) {
			trafficSource = new UnculledVectorDataSource<Marker>(new EPSG4326());
		}
		updateTrafficLayerWithData(trafficInfoMap);
	}

	/**
	 * Adds markers for new ids and rebuilds those whose updated time is newer. It then removes
	 * markers older than 30 minutes and, when a map was passed, ids absent from it. Finally it
	 * ensures the traffic layer exists.
	 */
	private void updateTrafficLayerWithData(Map<Long, TrafficInfo> newTrafficInfoMap) {

		int cnt = 0;
		int upd = 0;
		if (newTrafficInfoMap != null) {
			for (Long id : newTrafficInfoMap.keySet()) {
				TrafficInfo info = newTrafficInfoMap.get(id);
				// For a new id the marker is built, and the id is recorded so later calls treat it
				// as an update.
				if (!trafficInfoMap.containsKey(id)) {
					Marker pt = getMarker(newTrafficInfoMap, id, info);

					trafficSource.add(pt);
					cnt++;
					trafficInfoMap.put(id, pt);
				} else {
					Marker pt = trafficInfoMap.get(id);
					TrafficInfo oldInfo = (TrafficInfo) pt.userData;
					// Equal or older timestamps leave the existing marker in place.
					if (info.getUpdated() > oldInfo.getUpdated()) {
						trafficSource.remove(pt);
						pt = getMarker(newTrafficInfoMap, id, info);

						trafficSource.add(pt);
						upd++;
						trafficInfoMap.put(id, pt);
					}
				}
			}
		}

		Log.i(TAG, "Added [" + cnt + "], updated [" + upd + "] trafficInfos");
		// collect ids first, the map must not change while iterating over it
		HashSet<Long> idsToRemove = new HashSet<Long>();
		for (Long id : trafficInfoMap.keySet()) {
			TrafficInfo info = (TrafficInfo) trafficInfoMap.get(id).userData;
			// 1800000 ms is 30 minutes, counted from the TrafficInfo's updated time against now.
			if (info.getUpdated() < System.currentTimeMillis() - 1800000L) {
				idsToRemove.add(id);
			}
			// With a null map only the age check removes markers.
			if (newTrafficInfoMap != null) {
				if (!newTrafficInfoMap.containsKey(id)) {
					idsToRemove.add(id);
				}
			}
		}
		for (Long id : idsToRemove) {
			Marker geom = trafficInfoMap.remove(id);
			trafficSource.remove(geom);
		}
		Log.i(TAG, "Removed [" + idsToRemove.size() + "] trafficInfos");

		updateDataLayer();
	}

	/**
	 * Looks the marker up by the TrafficInfo's id, so the id must match the key used when the
	 * marker was added.
	 */
	public void highlightTrafficMarker(TrafficInfo ti) {
		if (trafficInfoMap != null && ti != null) {
			Marker tiMarker = trafficInfoMap.get(ti.getId());
			if (tiMarker != null) {
				mapView.selectVectorElement(tiMarker);
			}
		}
	}

	/**
	 * The map parameter shadows the field; the marker's userData is the TrafficInfo from the
	 * passed map. Title and description sizes come from integer resources scaled by density.
	 */
	public Marker getMarker(Map<Long, TrafficInfo> trafficInfoMap, Long id, TrafficInfo info) {

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float titleSize = metrics.density * getResources().getInteger(R.integer.title_size_traffic);
		float textSize = metrics.density * getResources().getInteger(R.integer.text_size_traffic);

		LabelStyle style = LabelStyle.builder()
				.setTitleFont(Typeface.DEFAULT, titleSize)
				.setDescriptionFont(Typeface.DEFAULT, textSize).build();
		String message = info.getMessage();
		String streetName = info.getStreetName();
		// A message starting with "street - " has that prefix stripped, because the street already
		// appears as the label title; "Main - Stau" becomes "Stau".
		if (message != null && streetName != null && message.startsWith(streetName + " - ")) {
			message = message.substring(streetName.length() + 3);
		}

		DefaultLabel label = new DefaultLabel(streetName, breakUp(message), style);
		StyleSet<MarkerStyle> pointStyle = getStyle(info);
		// The point's x/y go in unprojected, so the EPSG4326 traffic source must receive
		// longitude/latitude.
		return new Marker(new MapPos(info.getPoint().getX(), info.getPoint().getY()), label, pointStyle,
				trafficInfoMap.get(id));
	}

	/**
	 * Wraps at word boundaries. A line is cut only after a word pushes it past BREAK_LENGTH, so
	 * lines may run longer than 40 characters, and the last line keeps a trailing space. A null
	 * message gives an empty text.
	 */
	private String breakUp(String message) {
		StringBuffer result = new StringBuffer();

		StringBuffer line = new StringBuffer();

		StringTokenizer tokenizer = new StringTokenizer(message == null ? "" : message, " ");
		while (tokenizer.hasMoreTokens()) {
			line.append(tokenizer.nextToken());

			// A 30-letter word then a 15-letter word gives 46 characters including the space, so
			// the line is emitted and a new one begins.
			if (line.length() > BREAK_LENGTH) {
				result.append(line.toString()).append("\n");
				line = new StringBuffer();
			} else {
				line.append(" ");
			}
		}
		result.append(line.toString());

		return result.toString();

	}

	/**
	 * The bitmap is decoded once and reused. Each call builds a new style whose size grows with
	 * delay and whose bitmap carries the delay in minutes.
	 */
	private StyleSet<MarkerStyle> getStyle(TrafficInfo info) {

		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_map);
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float factor;

		// Delay maps to a factor from 1 at 300 and below to 1.5 at 1200 and above, linear in
		// between; 750 gives 1.25.
		if (info.getDelay() < 300) {
			factor = 1;
		} else if (info.getDelay() > 1200) {
			factor = 1.5f;
		} else {
			factor = 1 + (0.5f) * ((info.getDelay() - 300) / 900f);
		}

		// The 1.5 multiplier applies to every delay, so the final factor is in [1.5, 2.25]; 750
		// gives 1.875 and a size of density/4 × 1.875.
		factor *= 1.5f;

		MarkerStyle style = ((MarkerStyle.Builder) ((MarkerStyle.Builder) ((MarkerStyle.Builder) MarkerStyle.builder()
				.setAnchorX(0)).setAnchorY(1)).setOrientation(0))
				.setSize(((metrics.density / 4f)) * factor)
				.setBitmap(Utils.createAnnotatedBitmap(bitmap, Math.round((info.getDelay() / 60f)) + "min", metrics.density))
				.build();

		StyleSet<MarkerStyle> styleSet = new StyleSet<MarkerStyle>();
		styleSet.setZoomStyle(0, style);
		return styleSet;

	}

	/**
	 * Hiding or showing the traffic markers also clears any highlighted traffic line.
	 */
	public void showTrafficLayer(boolean visible) {
		if (trafficLayer != null) {
			trafficLayer.setVisible(visible);
		}
		if (additionalTrafficInfoLayer != null && additionalTrafficInfoLayerSource != null) {
			additionalTrafficInfoLayerSource.clear();
		}
	}

	public void setUserMarkerStyle(boolean fromTop) {
		
		
	}

	
	/**
	 * Sets the rotation constraint used for user gestures; programmatic setRotation calls are made
	 * separately.
	 */
	public void setMapRotationAllowed(boolean allowed) {
		mapView.getConstraints().setRotatable(allowed);
		
	}

	/**
	 * The latest fix the menu handlers use to recentre when follow or compass is toggled.
	 */
	public void setLastKnownPosition(MeasurementGPS m) {
		this.lastKnownPosition = m;
	}

}
