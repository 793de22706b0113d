package at.velrelia.gitechsuite;

/**
 * Interface for all observers.
 *         Does not specify anything, so the implementers can define own callback methods.
 */
public interface IBaseObserver {

}
