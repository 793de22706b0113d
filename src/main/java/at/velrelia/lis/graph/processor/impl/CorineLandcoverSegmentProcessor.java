/*
 * Sets segment speeds from polygon data. On the first parameterized call it downloads GeoJSON
 * polygons once, optionally CQL-filtered, parses them with the injected input format and indexes
 * them in a JTS Quadtree. For each segment it sums the lengths of the line's intersections with
 * those polygons to get an urban share. It then blends an urban and a non-urban base speed chosen
 * by street type. Callers run validateAndTypeParams first so the speed maps are typed, then the
 * parameterized process. The unparameterized process methods only log and return their input.
 */
package at.velrelia.lis.graph.processor.impl;

import at.velrelia.gitechsuite.datasources.processors.impl.StaticProcessorParameterHelper;
import at.velrelia.gitechsuite.inputformats.IGeoDataInputFormat;
import at.velrelia.gitechsuite.model.IGeoDataContainer;
import at.velrelia.gitechsuite.model.IGeometry;
import at.velrelia.lis.graph.model.IWaySegment;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.index.quadtree.Quadtree;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;

public class CorineLandcoverSegmentProcessor<T extends IWaySegment> extends
		AbstractParameterizedSegmentProcessor<T> {

	/**
	 * Key for the CQL filter. Only process reads it: it must be present there, and setup receives
	 * it on the first load.
	 */
	public final static String DATACQLPARAMS = "data_cql_filter";

	/**
	 * Keys for the per street type speed maps. Both are registered as required and turned from
	 * their string form into Map<String, Short> by validateAndTypeParams.
	 */
	public final static String NONURBANSPEEDMAP = "nonurbanspeedmap";
	public final static String URBANSPEEDMAP = "urbanspeedmap";
	private static final Logger log = Logger
			.getLogger(CorineLandcoverSegmentProcessor.class);

	@Resource(name = "jacksonGeoJsonInputFormat")
	// injected input format for parsing the land cover data
	protected IGeoDataInputFormat geoJsonFormat;

	/**
	 * Spatial index of the loaded polygons, keyed by their envelopes. It is null until setup runs
	 * and is replaced by a new tree at the start of each load.
	 */
	protected Quadtree index;

	/**
	 * Becomes true once the first setup has loaded the data; a failed load throws and leaves it
	 * false, so the next call loads again.
	 */
	protected boolean initialised = false;

	/**
	 * When true, setup sets the JVM-wide http proxy system properties before loading, which
	 * affects every other URL connection in the process.
	 */
	protected boolean useDefProxy = false;

	/**
	 * Multiplier on a segment's max speed, used only when its street type has no entry in the
	 * urban speed map. The default of 1 keeps the max speed.
	 */
	protected float urbanSpeedFactor = 1;

	protected float nonUrbanSpeedFactor = 1;

	/**
	 * Base feature query. loadAndCacheData may append a cql_filter to it.
	 */
	protected String dataUrl = "http://geodata.example:8080/geoserver/osm/ows?service=WFS&version=1.0.0&request=GetFeature&typeName=osm:EU_CORINE_Landcover&outputFormat=json&srsName=EPSG:4326";

	/**
	 * Must run before any speed computation because getData queries index. process calls it lazily
	 * while initialised is false.
	 */
	public void setup(final String dataCql) {
		if (useDefProxy) {
			System.setProperty("http.proxyHost", "proxy.example");
			System.setProperty("http.proxyPort", "3128");
		}
		loadAndCacheData(dataUrl, dataCql);
		initialised = true;
	}

	@Override
	public void defineParameters() {
		super.addRequiredParameter(NONURBANSPEEDMAP);
		super.addRequiredParameter(URBANSPEEDMAP);
	}

	@Override
	public Map<String, Object> validateAndTypeParams(
			final Map<String, Object> params) {
		Map<String, String> unTypeParams;
		Map<String, Short> typedSpeeds;

		final Object nonUrbanSpeeds = params.get(NONURBANSPEEDMAP);
		final Object urbanSpeeds = params.get(URBANSPEEDMAP);
		@SuppressWarnings("unused")
		final Object datacql = params.get(DATACQLPARAMS); // only used during
															// setup

		if (nonUrbanSpeeds != null && nonUrbanSpeeds instanceof String) {
			// Only String values are parsed, so values that are already typed pass through and a
			// second call changes nothing. The same params map is changed in place and returned.
			unTypeParams = StaticProcessorParameterHelper
					.parseParamMap((String) nonUrbanSpeeds);
			typedSpeeds = typeMap(unTypeParams);
			params.put(NONURBANSPEEDMAP, typedSpeeds);
		}

		if (urbanSpeeds != null && urbanSpeeds instanceof String) {
			unTypeParams = StaticProcessorParameterHelper
					.parseParamMap((String) urbanSpeeds);
			typedSpeeds = typeMap(unTypeParams);
			params.put(URBANSPEEDMAP, typedSpeeds);
		}

		return params;
	}

	/**
	 * Entries whose value does not parse as a short, such as "fast" or "40000" (outside
	 * -32768..32767), are logged and left out. Lookups for that street type later fall back to the
	 * max speed.
	 */
	protected Map<String, Short> typeMap(final Map<String, String> unTypeParams) {
		final Map<String, Short> typedMap = new HashMap<String, Short>();
		for (final String key : unTypeParams.keySet()) {
			try {
				typedMap.put(key, Short.parseShort(unTypeParams.get(key)));
			} catch (final NumberFormatException e) {
				log.warn("parameter " + key + " was not a number");
			}
		}
		return typedMap;
	}

	@Override
	public T process(final T segment, final Map<String, Object> params) {

		// If any of the three keys is missing, the segment is returned unchanged.
		if (params.get(NONURBANSPEEDMAP) == null
				|| params.get(URBANSPEEDMAP) == null
				|| params.get(DATACQLPARAMS) == null) {
			log.warn("not all parameters provided! original IGeodataContainer will be returned");
		} else {
			if (!initialised) {
				// The filter of the first call that loads decides which data is loaded; different
				// filters on later calls have no effect.
				setup((String) params.get(DATACQLPARAMS));
			}
			// The casts expect the typed maps from validateAndTypeParams; a raw String value here
			// fails with ClassCastException.
			computeSpeedAndTravelTime(segment,
					(Map<String, Short>) params.get(URBANSPEEDMAP),
					(Map<String, Short>) params.get(NONURBANSPEEDMAP),
					urbanSpeedFactor, nonUrbanSpeedFactor);
		}
		return segment;
	}

	@Override
	public IGeoDataContainer process(final IGeoDataContainer input,
			final Map<String, Object> params) {

		if (input != null && input.getIGeometryCollection() != null
				&& !input.getIGeometryCollection().isEmpty()) {
			// Way segments are changed in place and the same container is returned. Other
			// geometries and a null or empty input pass through.
			for (final IGeometry geom : input.getIGeometryCollection()) {
				if (geom instanceof IWaySegment) {
					process((T) geom, params);
				}
			}
		}
		return input;
	}

	@Override
	public T process(final T segment) {
		log.warn("no parameters provided! use the parametrized method, original IGeodataContainer will be returned");
		return segment;
	}

	@Override
	public IGeoDataContainer process(final IGeoDataContainer input) {
		log.warn("no parameters provided! use the parametrized method, original IGeodataContainer will be returned");
		return input;
	}

	/**
	 * 
	 * get all distinct corine landcover parts intersecting the line and
	 * compute the configured speed based on the percent of urban areas.
	 * 
	 * Attention rounding down issues ...
	 * 
	 * @param segment
	 * @param urbanSpeeds
	 * @param nonUrbanSpeeds
	 * @param urbanSpeedFactor
	 * @param nonUrbanSpeedFactor
	 */
	protected void computeSpeedAndTravelTime(final T segment,
			final Map<String, Short> urbanSpeeds,
			final Map<String, Short> nonUrbanSpeeds,
			final float urbanSpeedFactor, final float nonUrbanSpeedFactor) {
		// The line's full length is the denominator of the urban share.
		final LineString geom = segment.getLineString();

		// intersect landcover layer
		final List<IGeometry> corinePolys = getData(geom);

		final double segLength = geom.getLength();
		double inUrbanLength = 0L; // length in urban surrounding
		if (corinePolys != null && !corinePolys.isEmpty()) {
			for (final IGeometry currentPoly : corinePolys) {
				// intersect with street
				final Geometry intersection = currentPoly.getGeometry()
						.intersection(geom);
				// Every polygon hit by the line adds the length of its own intersection to the
				// sum.
				inUrbanLength += intersection.getLength();

			}
		}
		// Share in percent: for example, a line of length 200 with 50 inside polygons gives 25.0.
		// A zero-length line with no intersection gives NaN, which takes the blended branch below.
		final double percentUrban = (100d / segLength * inUrbanLength);

		log.debug("segment with id " + segment.getId() + " is to " + percentUrban
				+ " % in urban areas");

		// get both
		final Short urbanSpeed = getUrbanBaseSpeed(segment, urbanSpeeds,
				urbanSpeedFactor);
		// Both base speeds are resolved first. An exact 0 or 100 uses one of them unchanged, and
		// any other share blends them.
		final Short nonUrbanSpeed = getNonUrbanBaseSpeed(segment, nonUrbanSpeeds,
				nonUrbanSpeedFactor);

		// compute

		if (percentUrban == 0) {
			// completely outside urban areas
			segment.setSpeed(nonUrbanSpeed);
		} else if (percentUrban == 100) {
			// completely in urban areas
			segment.setSpeed(urbanSpeed);
		} else {
			// Linear blend by share, truncated toward zero by the short cast: urban 50, non-urban
			// 100 and 25 % give 50*0.25 + 100*0.75 = 87.5, stored as 87.
			final double speed = urbanSpeed * percentUrban / 100 + nonUrbanSpeed
					* (1d - (percentUrban / 100)); // hm with rounding down
													// problems?
			segment.setSpeed((short) speed);
		}
		segment.setTime((short) -1);
		segment.getTime();
		// Records when this speed was computed.
		segment.setTimestamp(new Date());
	}

	protected short getUrbanBaseSpeed(final T segment,
			final Map<String, Short> urbanSpeeds, final float urbanSpeedFactor) {
		// Looked up by street type. Without an entry, max speed times factor is truncated to a
		// short; for example 100 * 0.5 gives 50.
		Short urbanSpeed = urbanSpeeds.get(segment.getStreetType());
		if (urbanSpeed == null) {
			// fall back to the segment's max speed
			urbanSpeed = (short) (segment.getMaxSpeed() * urbanSpeedFactor);
		}
		// Unboxed into the primitive return type, unlike getNonUrbanBaseSpeed, which returns the
		// Short.
		return urbanSpeed;
	}

	protected Short getNonUrbanBaseSpeed(final T segment,
			final Map<String, Short> nonUrbanSpeeds,
			final float nonUrbanSpeedFactor) {
		// Same lookup and fallback as getUrbanBaseSpeed, using the non-urban map and factor.
		Short nonUrbanSpeed = nonUrbanSpeeds.get(segment.getStreetType());
		if (nonUrbanSpeed == null) {
			// fall back to the segment's max speed
			nonUrbanSpeed = (short) (segment.getMaxSpeed() * nonUrbanSpeedFactor);
		}
		return nonUrbanSpeed;
	}

	/**
	 * getting data from the quadtree and query the spatial index using the
	 * intersect routine.
	 * 
	 * @param geom
	 */
	@SuppressWarnings("unchecked")
	private List<IGeometry> getData(final LineString geom) {
		final StopWatch timer = new StopWatch();
		timer.start();
		final IntersectsItemVisitor visitor = new IntersectsItemVisitor(geom);
		// The Quadtree returns candidates by envelope, which may include polygons that do not
		// touch the line; the visitor keeps only real intersections.
		index.query(geom.getEnvelopeInternal(), visitor);
		timer.stop();

		final List<IGeometry> searchResult = visitor.getItems();
		log.debug("query found " + searchResult.size() + " in " + timer.getTime() + " ms");
		return searchResult;
	}

	/**
	 * loads data from the CORINE Landcover into the Quadtree as cache.
	 * 
	 * @param dataUrl
	 * @param dataCql
	 */
	protected void loadAndCacheData(final String dataUrl, final String dataCql) {
		// The tree is replaced before fetching, so a failed download or parse leaves an empty
		// index.
		index = new Quadtree();
		try {
			log.info("start loading land cover data from: " + dataUrl);
			String url = dataUrl;
			// The filter is appended only when it is non-empty; a null or empty filter loads the
			// whole layer.
			if (dataCql != null && !dataCql.isEmpty()) {
				url = dataUrl + "&cql_filter=" + dataCql;
			}
			final URL connection = new URL(url);
			final IGeoDataContainer result;
			// The stream is closed once parsing finishes, before the index is built from the
			// parsed result.
			try (final InputStream stream = connection.openStream()) {
				result = geoJsonFormat.parseInput(stream);
			}
			final Iterator<IGeometry> it = result.getIGeometryCollection()
					.iterator();
			log.info("finished loading and parsing land cover data. Start building index");
			while (it.hasNext()) {
				final IGeometry current = it.next();
				// Each polygon is keyed by its own envelope so that the envelope queries in
				// getData can find it.
				index.insert(current.getGeometry().getEnvelopeInternal(),
						current);
			}
			log.info("land cover data index build, data is ready for service...");
		} catch (final MalformedURLException e) {
			// Both failures become an unchecked IllegalStateException, so process propagates them
			// and initialised stays false.
			throw new IllegalStateException("error url malformed", e);
		} catch (final IOException e) {
			throw new IllegalStateException("error accessing url", e);
		}
	}

	/**
	 * A new URL takes effect only on the next load, which happens only while initialised is false.
	 */
	public void setDataUrl(final String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setUseDefProxy(final boolean useDefProxy) {
		this.useDefProxy = useDefProxy;
	}

	public boolean isUseDefProxy() {
		return useDefProxy;
	}

}
