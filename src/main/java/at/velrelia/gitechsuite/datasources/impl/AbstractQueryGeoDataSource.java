/*
 * Base for data sources that decide from their meta info whether they can answer a query. evaluate
 * requires every requested type to be listed, the query bounds to lie inside the covering area,
 * and the output format to be native or unset. setup must run before queries: it fills default
 * meta info when none was configured and decides whether the covering area is restricted. expandBB
 * then grows a restricted area as geometries are saved, and doPostProcess chains the query's
 * processors over a result.
 */
package at.velrelia.gitechsuite.datasources.impl;

import at.velrelia.gitechsuite.datasources.IDataSourceMetaInfo;
import at.velrelia.gitechsuite.datasources.IQueryDataSource;
import at.velrelia.gitechsuite.datasources.processors.IParameterizedProcessor;
import at.velrelia.gitechsuite.datasources.processors.IProcessor;
import at.velrelia.gitechsuite.datasources.query.IQuery;
import at.velrelia.gitechsuite.impl.AbstractGITechSuiteComponent;
import at.velrelia.gitechsuite.model.IGeoDataContainer;
import at.velrelia.gitechsuite.model.IGeometry;
import at.velrelia.gitechsuite.model.IType;
import at.velrelia.gitechsuite.outputformats.SerializedGeodataFormats;

import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractQueryGeoDataSource extends
		AbstractGITechSuiteComponent implements IQueryDataSource {
	/**
	 * Covers the whole longitude and latitude range; a covering area equal to it means the source
	 * is unrestricted.
	 */
	protected static final Envelope WORLDBB = new Envelope(-180, 180, -90, 90);
	private static Logger log = Logger
			.getLogger(AbstractQueryGeoDataSource.class);
	protected IDataSourceMetaInfo metaInfo;
	protected boolean useRestrictedBB = false;
	protected boolean expandBBOnSave = true;
	protected boolean registerNewTypes = true;

	protected void setup() {
		if (metaInfo == null) {
			log.info("not meta info configuration provided, setting up defaults for datasource "
					+ id);
			metaInfo = new DataSourceMetaInfoImpl(WORLDBB, new ArrayList<IType>(),
					new ArrayList<SerializedGeodataFormats>());
			useRestrictedBB = false;
			// The defaults already cover the world, so nothing needs growing; with both flags off,
			// expandBB does nothing.
			expandBBOnSave = false;
		} else {
			// check if only restricted area is servable
			if (!WORLDBB.equals(metaInfo.getCoveringArea()))
				useRestrictedBB = true;
		}
	}

	protected void expandBB(Collection<IGeometry> geometries) {

		if (useRestrictedBB && expandBBOnSave)
			for (IGeometry current : geometries) {
				expandBB(current);
			}
	}

	protected void expandBB(IGeometry geometry) {
		if (useRestrictedBB && expandBBOnSave)
			metaInfo.getCoveringArea().expandToInclude(
					geometry.getGeometry().getEnvelopeInternal());
	}

	@Override
	public boolean evaluate(IQuery query) {
		boolean result = false;
		if (metaInfo == null)
			log.error("datasource was not initalised with meta info, cant serve any requests!");
		else if (checkType(query.getTypes()) && checkBounds(query.getBounds())
				&& checkOutputFormats(query.getOutputFormat()))
			result = true;
		return result;
	}

	@Override
	public IDataSourceMetaInfo getMetaInfo() {
		return metaInfo;
	}

	@Override
	public void setMetaInfo(IDataSourceMetaInfo metaInfo) {
		this.metaInfo = metaInfo;
	}

	@Override
	public boolean servesType(IType type) {
		return metaInfo.getPossibleTypes().contains(type);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public void setBeanName(String name) {
		// Writes the same field as setId, so whichever of the two is called last sets the id.
		this.id = name;
	}

	protected boolean checkType(List<IType> types) {
		return metaInfo.getPossibleTypes().containsAll(types);
	}

	protected boolean checkBounds(Envelope bounds) {
		return metaInfo.getCoveringArea().contains(bounds);
	}

	protected boolean checkOutputFormats(
			SerializedGeodataFormats outputFormat) {
		// With no native format list, only a query without a format passes. With a list, a null
		// format or a listed one passes. Example: the defaults from setup give an empty list, so
		// null passes and any given format fails.
		return metaInfo.getNativeSerializedFormats() == null ? outputFormat == null
				: (outputFormat == null || metaInfo.getNativeSerializedFormats()
						.contains(outputFormat));
	}

	protected IGeoDataContainer doPostProcess(IQuery query, IGeoDataContainer data) {
		if (query.getPostProcessors() != null) {
			// Processors run in list order, each one getting the previous result. A parameterized
			// processor gets the map stored under its own id in getProcessorParams; without such
			// an entry it falls back to the plain process call.
			for (IProcessor processor : query.getPostProcessors())
				if (processor instanceof IParameterizedProcessor
						&& processorHasParams(query, processor.getId())) {
					Map<String, Object> parameters = query
							.getProcessorParams().get(processor.getId());
					data = ((IParameterizedProcessor) processor).process(data, parameters);
				} else
					data = processor.process(data);
		}
		return data;
	}

	private boolean processorHasParams(IQuery query, String id) {
		return query.getProcessorParams() != null
				&& query.getProcessorParams().get(id) != null;
	}

	public void setExpandBBOnSave(boolean expandBBOnSave) {
		this.expandBBOnSave = expandBBOnSave;
	}

	public boolean isExpandBBOnSave() {
		return expandBBOnSave;
	}

	public void setRegisterNewTypes(boolean registerNewTypes) {
		this.registerNewTypes = registerNewTypes;
	}

	public boolean isRegisterNewTypes() {
		return registerNewTypes;
	}
}
