/*
 * Operational data source that also holds a list of index attribute names that subclasses mark as
 * required; the getter returns that same list.
 */
package at.velrelia.gitechsuite.datasources.impl;

import at.velrelia.gitechsuite.datasources.ISolrOpDataSource;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSolrOpDataSource extends AbstractOperationalDataSource implements ISolrOpDataSource {
	protected List<String> requiredIndexAttributes = new ArrayList<String>();
	
	@Override
	public List<String> getRequiredIndexAttributs() {
		return requiredIndexAttributes;
	}

}
