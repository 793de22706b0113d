/*
 * Reads OSM ways, node tags and way node order from PostGIS tables into segmentation tasks and
 * lookup maps. readWaysWithConnectionPoints works in two passes. It first collects every accepted
 * way and counts how often each node occurs across them. Only after the query ends does it mark
 * split nodes and queue the tasks, since a later way can make an earlier way's node shared. The
 * lookup methods query by id, and the named template expands each id set into an IN list.
 */
package at.velrelia.lis.graph.segmentation.dao.impl;

import at.velrelia.gitechsuite.utils.EPSGCodes;
import at.velrelia.gitechsuite.utils.GeoHelper;
import at.velrelia.lis.graph.model.SegmentAccessType;
import at.velrelia.lis.graph.segmentation.dao.ISegmentationConnectionPointDao;
import at.velrelia.lis.graph.segmentation.dao.ISegmentationNodeTagLoadDao;
import at.velrelia.lis.graph.segmentation.model.ISegmentationTask;
import at.velrelia.lis.graph.segmentation.model.impl.SegmentationTaskImpl;

import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * The OSM source of the segmentation, on the PostGIS tables of schema/osm.sql. Ways with a highway
 * tag that touch the bbox become tasks, nearest to the connection point first; a way is split at
 * its ends and at the nodes that it shares with the other ways read (or visits twice).
 */
public class JdbcOsmSegmentationDao<T extends ISegmentationTask> implements ISegmentationConnectionPointDao<T>, ISegmentationNodeTagLoadDao {

	/**
	 * Each way's line and node array are built from its nodes ordered by nr. keys and vals are
	 * both ordered by k, so equal indexes pair a key with its value. The two placeholders take the
	 * bbox WKT and the connection point WKT.
	 */
	private static final String WAYS = "SELECT w.id, ST_AsText(w.geom) AS geom, w.nodes,"
			+ " ARRAY(SELECT k FROM osm_way_tags t WHERE t.way_id = w.id ORDER BY k) AS keys,"
			+ " ARRAY(SELECT v FROM osm_way_tags t WHERE t.way_id = w.id ORDER BY k) AS vals"
			+ " FROM (SELECT wn.way_id AS id, ST_MakeLine(n.geom ORDER BY wn.nr) AS geom, array_agg(wn.node_id ORDER BY wn.nr) AS nodes"
			+ " FROM osm_way_nodes wn JOIN osm_nodes n ON n.id = wn.node_id GROUP BY wn.way_id) w"
			+ " WHERE ST_Intersects(w.geom, ST_GeomFromText(?, 4326)) AND EXISTS (SELECT 1 FROM osm_way_tags t WHERE t.way_id = w.id AND t.k = 'highway')"
			+ " ORDER BY ST_Distance(w.geom, ST_GeomFromText(?, 4326))";

	private JdbcTemplate jdbcTemplate;

	private NamedParameterJdbcTemplate namedJdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
		namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void readWaysWithConnectionPoints(BlockingQueue<T> queue, Point connectionPoint, Polygon bbox, final List<SegmentAccessType> accessTypes, final String... loadTags) {
		final List<SegmentationTaskImpl> tasks = new ArrayList<SegmentationTaskImpl>();
		final Map<Long, Integer> nodeUses = new HashMap<Long, Integer>();
		jdbcTemplate.query(WAYS, new RowCallbackHandler() {
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				// Relies on the driver returning the bigint array as Long[].
				List<Long> nodeIds = Arrays.asList((Long[]) rs.getArray("nodes").getArray());
				String[] keys = (String[]) rs.getArray("keys").getArray();
				String[] values = (String[]) rs.getArray("vals").getArray();
				Map<String, String> tags = new HashMap<String, String>();
				for (int i = 0; i < keys.length; i++) {
					tags.put(keys[i], values[i]);
				}
				SegmentationTaskImpl task;
				try {
					task = new SegmentationTaskImpl(rs.getLong("id"), GeoHelper.readFromWKT(rs.getString("geom"), EPSGCodes.WGS84), nodeIds, tags);
				} catch (ParseException e) {
					throw new SQLException(e);
				}
				// A way is kept only if one of the requested types is allowed on it, so an empty
				// accessTypes list keeps no way.
				if ((accessTypes.contains(SegmentAccessType.WALK) && task.isWalk()) || (accessTypes.contains(SegmentAccessType.BIKE) && task.isBike())
						|| (accessTypes.contains(SegmentAccessType.CAR) && task.isCar())) {
					if (loadTags.length > 0) {
						// The access check above sees all tags, and only afterwards is the map cut
						// to loadTags. An empty loadTags keeps every tag.
						tags.keySet().retainAll(Arrays.asList(loadTags));
					}
					tasks.add(task);
					for (Long nodeId : nodeIds) {
						// Counts occurrences over all kept ways, e.g. a node in two ways, or twice
						// in one loop, reaches 2.
						nodeUses.put(nodeId, nodeUses.containsKey(nodeId) ? nodeUses.get(nodeId) + 1 : 1);
					}
				}
			}
		}, bbox.toText(), connectionPoint.toText());
		try {
			for (SegmentationTaskImpl task : tasks) {
				List<Long> nodeIds = task.getNodeIds();
				for (int i = 0; i < nodeIds.size(); i++) {
					// E.g. nodes [a, b, c, d] with b also in another way give split indexes 0, 1
					// and 3.
					if (i == 0 || i == nodeIds.size() - 1 || nodeUses.get(nodeIds.get(i)) > 1) {
						task.getSplitNodeIndexes().add(i);
						task.getSplitNodesIds().add(nodeIds.get(i));
					}
				}
				// Tasks go out in query order, nearest first, and put blocks while the queue is
				// full.
				queue.put((T) task);
			}
		} catch (InterruptedException e) {
			// The flag is restored and the method returns, leaving the remaining tasks unqueued.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public Map<Long, Map<String, String>> getNodeTagsForNodeIds(Set<Long> nodeIds) {
		final Map<Long, Map<String, String>> result = new HashMap<Long, Map<String, String>>();
		// An empty set skips the query, as IN () would not be valid SQL. Nodes without tags are
		// absent from the result.
		if (!nodeIds.isEmpty()) {
			namedJdbcTemplate.query("SELECT node_id, k, v FROM osm_node_tags WHERE node_id IN (:ids)", Collections.singletonMap("ids", nodeIds), new RowCallbackHandler() {
				@Override
				public void processRow(ResultSet rs) throws SQLException {
					if (!result.containsKey(rs.getLong(1))) {
						result.put(rs.getLong(1), new HashMap<String, String>());
					}
					result.get(rs.getLong(1)).put(rs.getString(2), rs.getString(3));
				}
			});
		}
		return result;
	}

	@Override
	public Map<Long, List<Long>> getNodesForWays(Set<Long> wayIds) {
		final Map<Long, List<Long>> result = new HashMap<Long, List<Long>>();
		if (!wayIds.isEmpty()) {
			// Ordering by way and nr keeps each list in the way's node order.
			namedJdbcTemplate.query("SELECT way_id, node_id FROM osm_way_nodes WHERE way_id IN (:ids) ORDER BY way_id, nr", Collections.singletonMap("ids", wayIds), new RowCallbackHandler() {
				@Override
				public void processRow(ResultSet rs) throws SQLException {
					if (!result.containsKey(rs.getLong(1))) {
						result.put(rs.getLong(1), new ArrayList<Long>());
					}
					result.get(rs.getLong(1)).add(rs.getLong(2));
				}
			});
		}
		return result;
	}

	@Override
	public Long getNodeIdForWay(Long wayId, int nrInWay) {
		// queryForObject fails when no node has that position in the way.
		return jdbcTemplate.queryForObject("SELECT node_id FROM osm_way_nodes WHERE way_id = ? AND nr = ?", Long.class, wayId, nrInWay);
	}

	@Override
	public int getNrInWayForNode(long groupInnerconnectionPoint, long wayId) {
		// min picks the first position when the way passes the node more than once.
		return jdbcTemplate.queryForObject("SELECT min(nr) FROM osm_way_nodes WHERE node_id = ? AND way_id = ?", Integer.class, groupInnerconnectionPoint, wayId);
	}

}
