/*
 * Holds one connection record: a node id, a segment id, validity flags for walk, bike and car, and
 * a string-to-string tag map. Values come from the full constructor or the setters. The JSON
 * writers read only the segment id and the three flags from it. Equality compares the ids and
 * flags but not the tags, while hashCode draws only on the two ids, so objects that are equal
 * always share the same hash inputs.
 */
package at.velrelia.lis.graph.model.impl;

import at.velrelia.lis.graph.model.IWaySegmentConnection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class WaySegmentConnection implements IWaySegmentConnection, Serializable {

    private static final long serialVersionUID = 7379221442265380572L;

    /**
     * Starts as an empty HashMap; setTags stores the given reference as is, so the map can become
     * null or one the caller still changes.
     */
    protected Map<String, String> tags = new HashMap<String, String>();

    protected long nodeId;
    protected long segmentId;

    protected boolean validForWalk;
    protected boolean validForBike;
    protected boolean validForCar;

    /**
     * Leaves both ids at 0, all three flags false and the tag map empty until setters are called.
     */
    public WaySegmentConnection() {
    }

    /**
     * Sets every field but the tags, which keep the empty map from the field initializer.
     */
    public WaySegmentConnection(long nodeId,
                                long segmentId,
                                boolean validForWalk,
                                boolean validForBike,
                                boolean validForCar) {
        this.nodeId = nodeId;
        this.segmentId = segmentId;
        this.validForWalk = validForWalk;
        this.validForBike = validForBike;
        this.validForCar = validForCar;
    }

    @Override
    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public long getNodeId() {
        return nodeId;
    }

    @Override
    public long getSegmentId() {
        return segmentId;
    }

    @Override
    public void setSegmentId(long segmentId) {
        this.segmentId = segmentId;
    }

    @Override
    public boolean isValidForWalk() {
        return validForWalk;
    }

    @Override
    public void setValidForWalk(boolean validForWalk) {
        this.validForWalk = validForWalk;
    }

    @Override
    public boolean isValidForBike() {
        return validForBike;
    }

    @Override
    public void setValidForBike(boolean validForBike) {
        this.validForBike = validForBike;
    }

    @Override
    public boolean isValidForCar() {
        return validForCar;
    }

    @Override
    public void setValidForCar(boolean validForCar) {
        this.validForCar = validForCar;
    }

    @Override
    public Map<String, String> getTags() {
        // Returns the live map, so changes made by the caller alter this connection's tags.
        return tags;
    }

    @Override
    public void setTags(Map<String, String> tags) {
        this.tags = tags;
    }

    @Override
    public String toString() {
        // The tags are left out of this text.
        return "Connection: nodeId=" + getNodeId() + " segmentId=" + getSegmentId() + " validForWalk=" + isValidForWalk() + " validForBike=" + isValidForBike() + " validForCar=" + isValidForCar();
    }

    @Override
    public int hashCode() {
        // Only nodeId and segmentId are appended; the flags that equals also compares are left
        // out, which still gives equal objects the same hash inputs.
        HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.append(this.getNodeId());
        hcb.append(this.getSegmentId());
        return hcb.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof rejects null and accepts subclasses. Tags take no part here, so two
        // connections with the same ids and flags but different tags are equal.
        if (obj instanceof WaySegmentConnection) {
            WaySegmentConnection other = (WaySegmentConnection) obj;
            return other.getNodeId() == this.getNodeId() && other.getSegmentId() == this.getSegmentId() && other.isValidForBike() == this.isValidForBike() && other.isValidForWalk() == this.isValidForWalk() && other.isValidForCar() == this.isValidForCar();
        }
        else {
            return false;
        }
    }

}
