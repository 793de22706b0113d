package at.velrelia.lis.graph.segmentation.impl;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentConnection;
import at.velrelia.lis.graph.model.impl.WaySegmentConnection;
import at.velrelia.lis.graph.service.IGraphProcessingOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Builds connections in two passes: registers every segment at both end nodes, then gives each
 * segment the other segments' links at its start and end node, filtered by one-way rules unless
 * ignoreOneWays is set.
 */
public class WayConnectionBuilderImplV2<T extends IWaySegment> extends WayConnectionBuilderImpl<T> {

    private static Logger log = Logger.getLogger(WayConnectionBuilderImplV2.class);

    /**
     * False by default, so one-way rules apply.
     */
    private boolean ignoreOneWays = false;

    @Override
    public List<T> createConnections(List<T> segments, IGraphProcessingOptions<T> options) {
        log.info("start building street connections for " + segments.size() + " segments");
        connections.clear();

        // map that allows to quickly access a segment by segment id
        Map<Long, T> segmentIndex = new HashMap<Long, T>();

        // This pass must finish first, because the second reads every link at a node and looks up
        // each linked segment in segmentIndex.
        for (T segment : segments) {
            // doCreateConnections creates the links in the local map of this, the connections map
            doCreateConnections(segment);
            // connections will be added to the segment after all connections are collected
            segmentIndex.put(segment.getId(), segment);
        }

        for (T segment : segments) {
            // now we have collected all links, so we can iterate through the link map and create
            // the connections for each node on the current segment (start and end)
            Set<IWaySegmentConnection> startNodeSet = connections.get(segment.getStartNodeId());
            // Pass one registered this segment at its start node, so the set holds at least its
            // own link.
            if (startNodeSet != null && !startNodeSet.isEmpty()) {

                List<IWaySegmentConnection> startNodeCons = new ArrayList<IWaySegmentConnection>();

                Iterator<IWaySegmentConnection> iterator = startNodeSet.iterator();
                while (iterator.hasNext()) {
                    IWaySegmentConnection con = iterator.next();
                    if (con.getSegmentId() == segment.getId()) {
                        // this link belongs to the segment currently processed, skip it
                        continue;
                    }

                    // The start-node rule depends only on this segment; the incoming rule depends
                    // on the linked one.
                    if (isConnectionAllowedOnStartNode(segment) && checkIncommingConAllowed(con, segmentIndex)) {
                        // if allowed
                        startNodeCons.add(con);
                    }
                }
                segment.setStartNodeCons(startNodeCons);

                // now do the same for the end node
                Set<IWaySegmentConnection> endNodeSet = connections.get(segment.getEndNodeId());
                // Also holds at least this segment's own link from pass one.
                if (endNodeSet != null) {

                    List<IWaySegmentConnection> endNodeCons = new ArrayList<IWaySegmentConnection>();

                    iterator = endNodeSet.iterator();
                    while (iterator.hasNext()) {
                        IWaySegmentConnection con = iterator.next();

                        if (con.getSegmentId() == segment.getId()) {
                            // this link belongs to the segment currently processed, skip it
                            continue;
                        }

                        if (isConnectionAllowedOnEndNode(segment) && checkIncommingConAllowed(con, segmentIndex)) {
                            // if allowed
                            endNodeCons.add(con);
                        }
                    }
                    segment.setEndNodeCons(endNodeCons);
                }
            }
        }
        return segments;
    }

    /**
     * A linked one-way segment may be entered only where its traffic starts: the start node for
     * oneway, the end node when oneway_reverse is also set.
     */
    private boolean checkIncommingConAllowed(IWaySegmentConnection con, Map<Long, T> segmentIndex) {
        // check what kind of street this is
        if (ignoreOneWays) {
            return true;
        } else {
            boolean allowed = true;
            T edgeForWaySegment = segmentIndex.get(con.getSegmentId());
            if (edgeForWaySegment != null) {

                if (edgeForWaySegment.isOneway() || edgeForWaySegment.isOneway_reverse()) {
                    // oneway or oneway reverse
                    if (edgeForWaySegment.getStartNodeId() == con.getNodeId()) {
                        // incomming link at startNode
                        if (edgeForWaySegment.isOneway() && !edgeForWaySegment.isOneway_reverse()) {
                            // incomming is ok, startNode to endNode allowed at oneway
                            allowed = true;
                        } else if (edgeForWaySegment.isOneway() && edgeForWaySegment.isOneway_reverse()) {
                            // incomming goes out of the street!!
                            allowed = false;
                        }

                    } else if (edgeForWaySegment.getEndNodeId() == con.getNodeId()) {
                        // incomming link at endNode
                        if (edgeForWaySegment.isOneway() && !edgeForWaySegment.isOneway_reverse()) {
                            // incomming goes out of the street!!
                            allowed = false;
                        } else if (edgeForWaySegment.isOneway() && edgeForWaySegment.isOneway_reverse()) {
                            // incomming is ok, endNode to startNode allowed at oneway reverse
                            allowed = true;
                        }
                    }

                }
            } else {
                // An unknown segment is logged and the link is still allowed.
                log.warn("segment was null, this should not happen");
            }
            return allowed;
        }
    }

    @Override
    protected void doCreateConnections(T current) {
        // Each segment is listed at both end nodes with its walk, bike and car flags.
        doCreateLink(current.getStartNodeId(), current.getId(), current.isWalk(), current.isBike(), current.isCar());
        doCreateLink(current.getEndNodeId(), current.getId(), current.isWalk(), current.isBike(), current.isCar());
    }

    @Override
    protected void doCreateLink(long nodeId, long segmentId, boolean validForWalk, boolean validForBike, boolean validForCar) {

        IWaySegmentConnection wrapper = new WaySegmentConnection(nodeId, segmentId, validForWalk, validForBike, validForCar);

        // One set per node id, created on the first link there.
        Set<IWaySegmentConnection> nodeConns = connections.get(nodeId);
        if (nodeConns == null) {
            nodeConns = new HashSet<IWaySegmentConnection>();
            connections.put(nodeId, nodeConns);
        }
        nodeConns.add(wrapper);
    }

    /**
     * Blocked only for oneway without oneway_reverse.
     */
    protected boolean isConnectionAllowedOnStartNode(T segment) {
        // link allowed on oneway
        if (ignoreOneWays || !segment.isOneway() || segment.isOneway_reverse()) {
            return true;
        }
        return false;
    }

    /**
     * Blocked only when oneway and oneway_reverse are both set.
     */
    protected boolean isConnectionAllowedOnEndNode(T segment) {
        // link allowed in oneway
        if (ignoreOneWays || !segment.isOneway() || !segment.isOneway_reverse()) {
            return true;
        }
        return false;
    }

    public void setIgnoreOneWays(boolean ignoreOneWays) {
        this.ignoreOneWays = ignoreOneWays;
    }

    public boolean isIgnoreOneWays() {
        return ignoreOneWays;
    }

}
