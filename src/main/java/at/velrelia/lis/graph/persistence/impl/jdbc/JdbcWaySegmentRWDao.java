/*
 * Maps way segments, their connections and graph metadata to SQL through one JdbcTemplate. Every
 * write turns segments into Object[] rows whose order follows columns() and attributes(). Every
 * read goes through readSegments, which maps rows with segment() and then, if asked, fills the
 * connection lists with a second query keyed by the segment ids. The data source and model factory
 * must be set before setup runs and before any read or write, since setModelFactory decides
 * whether the tag columns take part.
 */
package at.velrelia.lis.graph.persistence.impl.jdbc;

import at.velrelia.gitechsuite.utils.EPSGCodes;
import at.velrelia.lis.graph.model.IGraphMetadata;
import at.velrelia.lis.graph.model.IGraphModelFactory;
import at.velrelia.lis.graph.model.ITaggedWaySegment;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentConnection;
import at.velrelia.lis.graph.model.IWaySegmentContainer;
import at.velrelia.lis.graph.model.SegmentAccessType;
import at.velrelia.lis.graph.model.impl.GraphMetadataImpl;
import at.velrelia.lis.graph.model.impl.WaySegmentConnection;
import at.velrelia.lis.graph.model.impl.WaySegmentContainerImpl;
import at.velrelia.lis.graph.persistence.IGraphMetadataDao;
import at.velrelia.lis.graph.persistence.IGraphReadDao;
import at.velrelia.lis.graph.persistence.IGraphWriteDao;
import at.velrelia.lis.graph.persistence.exception.GraphAlreadyExistException;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.PrecisionModel;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Reads and writes graphs in PostgreSQL with PostGIS. Each graph has its own segment and
 * connection tables (schema/graph.sql, named after the graph, so names are limited to letters,
 * digits and underscores); the metadata of all graphs is in graph_metadata
 * (schema/graph-metadata.sql). Geometries are EPSG:4326, distances in metres. Tag maps are stored
 * as hstore for ITaggedWaySegment segments.
 */
public class JdbcWaySegmentRWDao<T extends IWaySegment> implements IGraphReadDao<T>, IGraphWriteDao<T>, IGraphMetadataDao {

	/**
	 * Table names are built by string concatenation, so table() and checkIfGraphExists accept only
	 * names of one or more word characters, e.g. vienna_2 but not vienna-2.
	 */
	private static final Pattern GRAPH_NAME = Pattern.compile("\\w+");
	/**
	 * WKT read back from the database is parsed with this factory, so the resulting geometries
	 * carry the WGS84 SRID.
	 */
	private static final GeometryFactory GEOMETRIES = new GeometryFactory(new PrecisionModel(), EPSGCodes.WGS84);
	/** the segment columns besides id, geom, speed, time and the tags */
	private static final String[] ATTRIBUTES = { "length", "max_speed", "frc", "lanes", "way_id", "start_node_id", "end_node_id",
			"start_node_index", "end_node_index", "street_type", "name", "walk", "bike", "car", "oneway", "oneway_reverse",
			"max_speed_generated" };
	/**
	 * Tag columns follow the attribute columns in columns(). Their order must match the tag maps
	 * appended in attributes() and read in segment().
	 */
	private static final String[] TAGS = { "segment_tags", "way_tags", "generated_way_tags", "start_node_tags", "end_node_tags" };
	/**
	 * The geography casts give the distance in metres rather than degrees. The fragment holds one
	 * placeholder for a point WKT, so each use needs its own argument.
	 */
	private static final String NEAREST = "ST_Distance(geom::geography, ST_GeomFromText(?, 4326)::geography)";

	private JdbcTemplate jdbc;
	private IGraphModelFactory<T> modelFactory;
	/** whether the segments are ITaggedWaySegment, whose tags are written too */
	private boolean tagged;
	/** segments per page of fetchStreetSegments */
	private int pageSize = 1000;

	@PostConstruct
	public void setup() throws IOException {
		runScript("graph-metadata.sql", "");
	}

	private void runScript(String name, String graphName) throws IOException {
		String script = IOUtils.toString(getClass().getResourceAsStream("/schema/" + name), "UTF-8");
		// Comments are stripped to the line end before splitting, so the script must use ';' only
		// between statements and '--' only for comments. Every GRAPH becomes the graph name, e.g.
		// GRAPH_segments becomes vienna_segments.
		for (String statement : script.replaceAll("--.*", "").replace("GRAPH", graphName).split(";")) {
			if (!statement.trim().isEmpty()) {
				jdbc.execute(statement);
			}
		}
	}

	/**
	 * The quoted name of a table of the graph.
	 */
	private static String table(String graphName, String kind) {
		// The name is checked before any SQL is built, so a null or malformed name fails here and
		// never reaches the database.
		if (graphName == null || !GRAPH_NAME.matcher(graphName).matches()) {
			throw new IllegalArgumentException("invalid graph name " + graphName);
		}
		// E.g. graph vienna and kind segments give "vienna_segments" with the quotes, which keeps
		// the letter case of the name in PostgreSQL.
		return "\"" + graphName + "_" + kind + "\"";
	}

	@Override
	public void createGraph(String myGraph, boolean dropFirst) throws GraphAlreadyExistException {
		if (checkIfGraphExists(myGraph)) {
			if (!dropFirst) {
				throw new GraphAlreadyExistException("graph " + myGraph + " already exists");
			}
			jdbc.execute("DROP TABLE " + table(myGraph, "segments") + ", " + table(myGraph, "connections"));
		}
		// This runs whether or not the tables existed, so metadata of an earlier graph with this
		// name is cleared before graph.sql creates the new tables.
		jdbc.update("DELETE FROM graph_metadata WHERE graph_name = ?", myGraph);
		try {
			runScript("graph.sql", myGraph);
		}
		catch (IOException e) {
			throw new IllegalStateException("schema not readable", e);
		}
	}

	@Override
	public boolean checkIfGraphExists(String myGraph) {
		// A null or invalid name gives false instead of an exception, because the name test
		// short-circuits before table() is called. to_regclass yields NULL for a missing table, so
		// the query then returns false.
		return myGraph != null && GRAPH_NAME.matcher(myGraph).matches()
				&& jdbc.queryForObject("SELECT to_regclass(?) IS NOT NULL", Boolean.class, table(myGraph, "segments"));
	}

	@Override
	public void saveSegments(List<T> segments, String graphName) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (T s : segments) {
			// Each row starts with id, geometry WKT, speed and time, then the 17 attribute values
			// and, for tagged segments, the 5 tag maps. That matches the 4 + 17 or 4 + 22
			// placeholders; connections are not written here.
			rows.add(ArrayUtils.addAll(new Object[] { s.getId(), wkt(s.getGeometry()), s.getSpeed(), s.getTime() }, attributes(s)));
		}
		jdbc.batchUpdate("INSERT INTO " + table(graphName, "segments") + " (id, geom, speed, time, " + StringUtils.join(columns(), ", ")
				+ ") VALUES (?, ST_GeomFromText(?, 4326), ?, ?" + StringUtils.repeat(", ?", columns().length) + ")", rows);
	}

	@Override
	public long updateSegmentAttribtues(List<T> segments, String graphName) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (T s : segments) {
			// The id goes last because it binds the WHERE placeholder. Speed and time are left
			// untouched by this update.
			rows.add(ArrayUtils.add(ArrayUtils.addAll(new Object[] { wkt(s.getGeometry()) }, attributes(s)), s.getId()));
		}
		// The result is the sum of the driver's per-row update counts, so an id without a row adds
		// 0.
		return sum(jdbc.batchUpdate("UPDATE " + table(graphName, "segments") + " SET (geom, " + StringUtils.join(columns(), ", ")
				+ ") = (ST_GeomFromText(?, 4326)" + StringUtils.repeat(", ?", columns().length) + ") WHERE id = ?", rows));
	}

	@Override
	public long updateSegmentSpeedAndTime(List<T> segments, String graphName) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (T s : segments) {
			rows.add(new Object[] { s.getSpeed(), s.getTime(), s.getId() });
		}
		return sum(jdbc.batchUpdate("UPDATE " + table(graphName, "segments") + " SET speed = ?, time = ? WHERE id = ?", rows));
	}

	private String[] columns() {
		// The tagged case builds a new 22-column array on each call.
		return tagged ? (String[]) ArrayUtils.addAll(ATTRIBUTES, TAGS) : ATTRIBUTES;
	}

	private Object[] attributes(T s) {
		Object[] attributes = { s.getLength(), s.getMaxSpeed(), s.getFrc(), s.getLanes(), s.getWayId(), s.getStartNodeId(),
				s.getEndNodeId(), s.getStartNodeIndex(), s.getEndNodeIndex(), s.getStreetType(), s.getName(), s.isWalk(), s.isBike(),
				s.isCar(), s.isOneway(), s.isOneway_reverse(), s.isMaxSpeedGenerated() };
		if (!tagged) {
			return attributes;
		}
		ITaggedWaySegment t = (ITaggedWaySegment) s;
		return ArrayUtils.addAll(attributes, new Object[] { t.getSegmentTags(), t.getWayTags(), t.getGeneratedWayTags(),
				t.getStartNodeTags(), t.getEndNodeTags() });
	}

	private static long sum(int[] counts) {
		long sum = 0;
		for (int count : counts) {
			sum += count;
		}
		return sum;
	}

	/**
	 * A connection alone does not name the segment it leaves, so it has no row here: use
	 * saveConnectionsOnSegments.
	 */
	@Override
	@Deprecated
	public long saveConnections(List<IWaySegmentConnection> connections, String graphName) {
		throw new NotImplementedException("saveConnections not implemented in " + this.getClass());
	}

	@Override
	public long saveConnectionsOnSegments(List<T> segments, boolean removeConnectionsFirst, String graphName) {
		// ids feeds the optional DELETE and rows feeds the INSERT. A segment without connections
		// still has its old rows deleted.
		List<Object[]> ids = new ArrayList<Object[]>();
		List<Object[]> rows = new ArrayList<Object[]>();
		for (T s : segments) {
			ids.add(new Object[] { s.getId() });
			addConnections(rows, s.getId(), true, s.getStartNodeCons());
			addConnections(rows, s.getId(), false, s.getEndNodeCons());
		}
		String table = table(graphName, "connections");
		if (removeConnectionsFirst) {
			jdbc.batchUpdate("DELETE FROM " + table + " WHERE segment_id = ?", ids);
		}
		jdbc.batchUpdate("INSERT INTO " + table + " (segment_id, at_start, node_id, connected_segment_id, walk, bike, car, tags)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", rows);
		// Returns the number of rows sent, counted in Java, not a count reported by the database.
		return rows.size();
	}

	private static void addConnections(List<Object[]> rows, long segmentId, boolean atStart, List<IWaySegmentConnection> cons) {
		// A null list adds nothing. at_start tells start from end connections apart within the one
		// table.
		if (cons != null) {
			for (IWaySegmentConnection c : cons) {
				rows.add(new Object[] { segmentId, atStart, c.getNodeId(), c.getSegmentId(), c.isValidForWalk(), c.isValidForBike(),
						c.isValidForCar(), c.getTags() });
			}
		}
	}

	/**
	 * Pages of the segments intersecting boundingPoly, ordered by id, with their connections.
	 * labelMode and forTest are not used.
	 */
	@Override
	public IWaySegmentContainer<T> fetchStreetSegments(IWaySegmentContainer<T> next, Polygon boundingPoly, String myGraph,
			boolean labelMode, boolean withGeoms, List<SegmentAccessType> networkTypeFilter, boolean forTest) {
		// The next page starts after the previous one, e.g. offset 2000 with 1000 segments gives
		// 3000; a null next starts at 0.
		int offset = next == null ? 0 : next.getOffset() + next.getSegments().size();
		String accessFilter = "";
		if (networkTypeFilter != null && !networkTypeFilter.isEmpty()) {
			// the access types name the walk, bike and car columns
			accessFilter = " AND (" + StringUtils.join(networkTypeFilter, " OR ").toLowerCase() + ")";
		}
		List<T> page = readSegments(myGraph, " WHERE ST_Intersects(geom, ST_GeomFromText(?, 4326))" + accessFilter
				+ " ORDER BY id LIMIT ? OFFSET ?", true, boundingPoly.toText(), pageSize, offset);
		if (!withGeoms) {
			for (T s : page) {
				s.setGeometry(null);
			}
		}
		// A full page reports a next one. E.g. with pageSize 1000 and exactly 1000 matches, the
		// following call returns an empty page with hasNext false.
		return new WaySegmentContainerImpl<T>(page, offset, page.size() == pageSize);
	}

	/**
	 * All segments of the graph, without connections, in the order of their ids.
	 */
	@Override
	public void readStreetSegments(final BlockingQueue<T> segmentWriteQueue, String myGraph) {
		// Rows go to the queue one at a time as the result set is read, so put holds up the query
		// while the consumer lags. The connection lists stay null.
		jdbc.query("SELECT *, ST_AsText(geom) AS wkt FROM " + table(myGraph, "segments") + " ORDER BY id", new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				try {
					segmentWriteQueue.put(segment(rs));
				}
				catch (InterruptedException e) {
					// The interrupt flag is restored, and the exception ends the query, so the
					// queue holds only the segments put before it.
					Thread.currentThread().interrupt();
					throw new IllegalStateException("reading segments interrupted", e);
				}
			}
		});
	}

	@Override
	public T getSegmentById(String mainGraph, long segmentId, boolean fetchWithConnections,
			boolean fetchConnectedSegmentsWithConnections) {
		return first(readSegments(mainGraph, " WHERE id = ?", fetchWithConnections, segmentId));
	}

	/**
	 * The segments found, in the order of their ids; connected segments are not added.
	 */
	@Override
	public List<T> getSegmentsById(String mainGraph, List<Long> segmentIds, boolean fetchWithConnections,
			boolean fetchConnectedSegmentsWithConnections) {
		// The cast passes the Long array as one argument for ANY(?) instead of spreading it as
		// varargs. A duplicated id still returns one segment.
		return readSegments(mainGraph, " WHERE id = ANY(?) ORDER BY id", fetchWithConnections, (Object) segmentIds.toArray(new Long[0]));
	}

	@Override
	public T findNearestSegment(String myGraph, Point point) {
		// There is no distance limit: the whole table is ordered by distance, and the single
		// nearest segment comes with its connections.
		return first(readSegments(myGraph, " ORDER BY " + NEAREST + " LIMIT 1", true, point.toText()));
	}

	@Override
	public T findNearestSegment(String myGraph, Point geom, double maxDist, boolean withGeoms) {
		T segment = first(findNearestSegments(myGraph, geom, maxDist));
		if (segment != null && !withGeoms) {
			segment.setGeometry(null);
		}
		return segment;
	}

	/**
	 * The segments within maxDist metres of geom, nearest first.
	 */
	@Override
	public List<T> findNearestSegments(String myGraph, Point geom, double maxDist) {
		// geom's WKT is passed twice, once for NEAREST in WHERE and once for NEAREST in ORDER BY,
		// with maxDist between them.
		return readSegments(myGraph, " WHERE " + NEAREST + " <= ? ORDER BY " + NEAREST, true, geom.toText(), maxDist, geom.toText());
	}

	private static <E> E first(List<E> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	private List<T> readSegments(String graphName, String clause, boolean withConnections, Object... args) {
		// The LinkedHashMap keeps the SQL order for the result and lets each connection row find
		// its segment by id.
		final Map<Long, T> segments = new LinkedHashMap<Long, T>();
		jdbc.query("SELECT *, ST_AsText(geom) AS wkt FROM " + table(graphName, "segments") + clause, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				T segment = segment(rs);
				segments.put(segment.getId(), segment);
			}
		}, args);
		// Skipping the second query when nothing was found avoids querying with an empty id array.
		if (withConnections && !segments.isEmpty()) {
			for (T segment : segments.values()) {
				// Fresh lists replace any set by the factory, so a segment without connection rows
				// ends with empty lists, not null.
				segment.setStartNodeCons(new ArrayList<IWaySegmentConnection>());
				segment.setEndNodeCons(new ArrayList<IWaySegmentConnection>());
			}
			jdbc.query("SELECT * FROM " + table(graphName, "connections") + " WHERE segment_id = ANY(?)", new RowCallbackHandler() {
				@Override
				public void processRow(ResultSet rs) throws SQLException {
					// The query selects only ids that are keys of the map, so this lookup finds a
					// segment.
					T segment = segments.get(rs.getLong("segment_id"));
					IWaySegmentConnection c = new WaySegmentConnection(rs.getLong("node_id"), rs.getLong("connected_segment_id"),
							rs.getBoolean("walk"), rs.getBoolean("bike"), rs.getBoolean("car"));
					if (rs.getObject("tags") != null) {
						c.setTags(tags(rs, "tags"));
					}
					(rs.getBoolean("at_start") ? segment.getStartNodeCons() : segment.getEndNodeCons()).add(c);
				}
			}, (Object) segments.keySet().toArray(new Long[0]));
		}
		return new ArrayList<T>(segments.values());
	}

	private T segment(ResultSet rs) throws SQLException {
		// Column names must match graph.sql, and wkt is the alias from the SELECT. SQL NULL in a
		// numeric or boolean column reads as 0 or false through the JDBC getters.
		T s = modelFactory.newWaySegment();
		s.setId(rs.getLong("id"));
		s.setGeometry(geometry(rs.getString("wkt")));
		s.setLength(rs.getInt("length"));
		s.setMaxSpeed(rs.getShort("max_speed"));
		s.setSpeed(rs.getShort("speed"));
		s.setTime(rs.getShort("time"));
		s.setFrc(rs.getShort("frc"));
		s.setLanes(rs.getShort("lanes"));
		s.setWayId(rs.getLong("way_id"));
		s.setStartNodeId(rs.getLong("start_node_id"));
		s.setEndNodeId(rs.getLong("end_node_id"));
		s.setStartNodeIndex(rs.getInt("start_node_index"));
		s.setEndNodeIndex(rs.getInt("end_node_index"));
		s.setStreetType(rs.getString("street_type"));
		s.setName(rs.getString("name"));
		s.setWalk(rs.getBoolean("walk"));
		s.setBike(rs.getBoolean("bike"));
		s.setCar(rs.getBoolean("car"));
		s.setOneway(rs.getBoolean("oneway"));
		s.setOneway_reverse(rs.getBoolean("oneway_reverse"));
		s.setMaxSpeedGenerated(rs.getBoolean("max_speed_generated"));
		if (tagged) {
			ITaggedWaySegment t = (ITaggedWaySegment) s;
			t.setSegmentTags(tags(rs, "segment_tags"));
			t.setWayTags(tags(rs, "way_tags"));
			t.setGeneratedWayTags(tags(rs, "generated_way_tags"));
			t.setStartNodeTags(tags(rs, "start_node_tags"));
			t.setEndNodeTags(tags(rs, "end_node_tags"));
		}
		return s;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> tags(ResultSet rs, String column) throws SQLException {
		// Relies on the driver returning hstore values as a Map; a NULL column gives null.
		return (Map<String, String>) rs.getObject(column);
	}

	private static String wkt(Geometry geometry) {
		return geometry == null ? null : geometry.toText();
	}

	private static Geometry geometry(String wkt) {
		try {
			return wkt == null ? null : new WKTReader(GEOMETRIES).read(wkt);
		}
		catch (ParseException e) {
			// The parse error is wrapped unchecked so that row callbacks, which may throw only
			// SQLException, can pass it on.
			throw new IllegalStateException("PostGIS gave unreadable WKT " + wkt, e);
		}
	}

	@Override
	public IGraphMetadata newGraphMetadata(String graphName, Date creationDate, Polygon coveredBounds,
			List<SegmentAccessType> segmentAccessTypes) {
		return new GraphMetadataImpl(graphName, creationDate, coveredBounds, segmentAccessTypes);
	}

	@Override
	public void save(IGraphMetadata m) {
		// Values bind positionally in the table's column order: name, creation date, bounds, the
		// two counts, then the access types as a comma-separated string. Each call adds a row;
		// createGraph removes the older rows of a name.
		jdbc.update("INSERT INTO graph_metadata VALUES (?, ?, ST_GeomFromText(?, 4326), ?, ?, ?)", m.getGraphName(),
				m.getCreationDate() == null ? null : new Timestamp(m.getCreationDate().getTime()), wkt(m.getCoveredBounds()),
				m.getSegmentsCreated(), m.getConnectionsCreated(),
				m.getSegmentAccessTypes() == null ? null : StringUtils.join(m.getSegmentAccessTypes(), ","));
	}

	@Override
	public List<IGraphMetadata> getAllGeneratedGraphs() {
		// Ordering by name, then date, lists each graph's saved metadata oldest first.
		return readMetadata(" ORDER BY graph_name, creation_date");
	}

	/**
	 * The metadata saved last for the graph named networkType.
	 */
	@Override
	public IGraphMetadata getLastSegmentation(String networkType) {
		// Null when no row has that name.
		return first(readMetadata(" WHERE graph_name = ? ORDER BY creation_date DESC LIMIT 1", networkType));
	}

	private List<IGraphMetadata> readMetadata(String clause, Object... args) {
		final List<IGraphMetadata> metadata = new ArrayList<IGraphMetadata>();
		jdbc.query("SELECT *, ST_AsText(covered_bounds) AS wkt FROM graph_metadata" + clause, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				IGraphMetadata m = newGraphMetadata(rs.getString("graph_name"), rs.getTimestamp("creation_date"),
						(Polygon) geometry(rs.getString("wkt")), SegmentAccessType.checkAndParseAccessTypes(rs.getString("access_types")));
				m.setSegmentsCreated(rs.getInt("segments_created"));
				m.setConnectionsCreated(rs.getInt("connections_created"));
				metadata.add(m);
			}
		}, args);
		return metadata;
	}

	public void setDataSource(DataSource dataSource) {
		this.jdbc = new JdbcTemplate(dataSource);
	}

	public void setModelFactory(IGraphModelFactory<T> modelFactory) {
		this.modelFactory = modelFactory;
		// One sample segment is created just to decide tagged, which columns(), attributes() and
		// segment() then follow.
		this.tagged = modelFactory.newWaySegment() instanceof ITaggedWaySegment;
	}

	public void setPageSize(int pageSize) {
		// pageSize both limits a page and decides hasNext in fetchStreetSegments.
		this.pageSize = pageSize;
	}

}
