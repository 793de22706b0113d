package at.velrelia.lis.tracks.persistence.entities;

/**
 * A recorded track made of points of type P.
 */
public interface IBaseTrack<P extends ITrackPoint> {

}
