package at.velrelia.lis.tracks.persistence.entities;

/**
 * One recorded point of a track.
 */
public interface ITrackPoint {

}
