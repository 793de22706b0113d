package at.velrelia.gitechsuite.datasources.query;

/**
 * A query whose filter is given as a CQL string on top of the IQuery settings.
 */
public interface ICQLQuery extends IQuery {

  /**
   * returns the cql-String (e.g. "a = 'b' OR c < 'd'")
   */
  String getCQL();

  void setCQL(String cql);
}
