/*
 * Looks up query data sources as Spring beans in the application context on each call, keeping no
 * list of its own, and exposes itself over JMX. queryAllSources hands a query to the first source
 * whose evaluate accepts it. If none accepts it, it returns an empty container from the injected
 * factory.
 */
package at.velrelia.gitechsuite.datasources.impl;

import at.velrelia.gitechsuite.datasources.IQueryDataSource;
import at.velrelia.gitechsuite.datasources.IQueryDataSourceRegistry;
import at.velrelia.gitechsuite.datasources.query.IQuery;
import at.velrelia.gitechsuite.model.IGeoDataContainer;
import at.velrelia.gitechsuite.model.IGeoDataContainerFactory;
import at.velrelia.gitechsuite.model.IType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "GI-Tech-Suite:name=GeoDataSourceRegistry", description = "Registry for available Datasources",
currencyTimeLimit = 15, log = true, logFile = "jmx.log")
public class GeoDataSourceRegistryImpl implements IQueryDataSourceRegistry {
	private static Logger log = Logger.getLogger(GeoDataSourceRegistryImpl.class);

	@Autowired
	@Qualifier("geoDataContainerFactory")
	private IGeoDataContainerFactory containerFactory;
	
	@Autowired
	private ApplicationContext ctx;

	@PostConstruct
	@ManagedOperation
	public void init() {
		log.debug("setting up geo datasource registry");
	}

	@Override
	public List<IQueryDataSource> getAllRegisteredDataSources() {
		// Includes beans from parent contexts as well.
		Map<String, IQueryDataSource> datasources = BeanFactoryUtils.beansOfTypeIncludingAncestors(ctx, IQueryDataSource.class);
		List<IQueryDataSource> returnList = new ArrayList<IQueryDataSource>();
		Iterator<IQueryDataSource> it = datasources.values().iterator();
		while (it.hasNext())
			returnList.add(it.next());
		return returnList;
	}
	
	@Override
	@ManagedAttribute(description = "returns all registered DataSources")
	public List<IType> getAllRegisteredGeoDataTypes(){
		// Looks only in this context, not its ancestors, and appends each source's types without
		// removing duplicates; every source must have meta info set here.
		Map<String, IQueryDataSource> datasources = ctx.getBeansOfType(IQueryDataSource.class);
		List<IType> returnList = new ArrayList<IType>();
		Iterator<IQueryDataSource> it = datasources.values().iterator();
		while(it.hasNext())
			returnList.addAll(it.next().getMetaInfo().getPossibleTypes());
		return returnList ;
	}

	

	@Override
	public IGeoDataContainer queryAllSources(IQuery query) {
		Map<String, ? extends IQueryDataSource> datasources = BeanFactoryUtils.beansOfTypeIncludingAncestors(ctx, IQueryDataSource.class);
		Iterator<? extends IQueryDataSource> it = datasources.values().iterator();
		while(it.hasNext()){
			IQueryDataSource current = it.next();
			// The first accepting source in the map's iteration order wins; later sources are not
			// asked even if they could also serve the query.
			if(current.evaluate(query)){
				return current.query(query);
			}
		}
		log.warn("got a request for data but no data source could serve the request! " +
				"an empty GeoDataContainer is returned");
		return containerFactory.newContainer();
	}
	
	@Override
	public IQueryDataSource getDataSourceByName(String name){
		// Spring throws, rather than returning null, if no bean has this name or the bean is not a
		// query data source.
		return ctx.getBean(name, IQueryDataSource.class);
	}
}
