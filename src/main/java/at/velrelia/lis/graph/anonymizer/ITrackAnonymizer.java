/*
 * Declares a track anonymizer that turns one track into a list of tracks of the same type,
 * configured by a number of possible segments for anonymity and a stop window in minutes.
 */
package at.velrelia.lis.graph.anonymizer;

import at.velrelia.lis.anonymizer.service.ITrackAnonymizerService;
import at.velrelia.lis.tracks.persistence.entities.IBaseTrack;
import at.velrelia.lis.tracks.persistence.entities.ITrackPoint;

import java.util.List;

public interface ITrackAnonymizer<T extends IBaseTrack<? extends ITrackPoint>> extends ITrackAnonymizerService<T>{
  
  List<T> anonymizeTrack(T toAnonymize);
  
  List<T> anonymizeTrack(T toAnonymize, int nrOfPossibleSegmentsForAnonymity);
  
  int getNrOfPossibleSegmentsForAnonymity();
  
  int getStopWindowInMinutes();
  
  void setNrOfPossibleSegmentsForAnonymity(int nrOfPossibleSegments);
  
  void setStopWindowInMinutes(int stopWindowInMinutes);

}
