package at.velrelia.lis.anonymizer.service;

/**
 * Service that anonymizes tracks of type T.
 */
public interface ITrackAnonymizerService<T> {

}
