/*
 * Extends the base query checks with named query parameters. Subclasses fill the possible and
 * required name lists. evaluate accepts a query only if the base checks pass and every required
 * name maps to a non-null value in the query's parameter map.
 */
package at.velrelia.gitechsuite.datasources.impl;

import at.velrelia.gitechsuite.datasources.IOperationalDataSource;
import at.velrelia.gitechsuite.datasources.query.IQuery;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractOperationalDataSource extends AbstractQueryGeoDataSource implements IOperationalDataSource{
	protected List<String> possibleParams = new ArrayList<String>();
	protected List<String> requiredParams = new ArrayList<String>();

	
	@Override
	public List<String> getPossibleParams() {
		return possibleParams;
	}

	@Override
	public List<String> getRequiredParams() {
		return requiredParams;
	}
	
	@Override
	public boolean evaluate(IQuery query){
		boolean valid = true;
		boolean errorFound=false;
		if(!super.evaluate(query)){
			errorFound = true;
		}
		if(query.getParams()==null){
			errorFound = true;
		}
		else
			for(String requiredParam: requiredParams){
				// A name mapped to null counts as missing, just like an absent key.
				if(query.getParams().get(requiredParam)==null)
					errorFound = true;
			}
		return errorFound?false:valid;
	}
	
}
