/*
 * Query that carries a CQL filter string alongside the bounds, types, format and processors it
 * inherits from QueryImpl.
 */
package at.velrelia.gitechsuite.datasources.query.impl;

import at.velrelia.gitechsuite.datasources.query.ICQLQuery;

public class CQLQueryImpl extends QueryImpl implements ICQLQuery {
  private String cql;

  @Override
  public String getCQL() {
    return cql;
  }

  @Override
  public void setCQL(String cql) {
    this.cql = cql;
  }
}
