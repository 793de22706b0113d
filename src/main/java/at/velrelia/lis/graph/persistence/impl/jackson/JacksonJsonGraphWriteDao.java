/*
 * Graph writing here is minimal. Graph creation and segment saving only log. Saving the
 * connections held by segments logs and reports the size of the list as its count. The other write
 * operations throw NotImplementedException. A segment output format factory can be set and read
 * through the accessors.
 */
package at.velrelia.lis.graph.persistence.impl.jackson;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.IWaySegmentConnection;
import at.velrelia.lis.graph.outputformat.ISegmentOutputFormatFactory;
import at.velrelia.lis.graph.persistence.IGraphWriteDao;
import at.velrelia.lis.graph.persistence.exception.GraphAlreadyExistException;

import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Logger;

public class JacksonJsonGraphWriteDao<T extends IWaySegment> implements
		IGraphWriteDao<T> {

	private static Logger log = Logger.getLogger(JacksonJsonGraphWriteDao.class);

	private ISegmentOutputFormatFactory<T> factory;

	@Override
	public void createGraph(final String graphName, boolean dropFirst)
			throws GraphAlreadyExistException {

		// Only logs: dropFirst has no effect and no GraphAlreadyExistException is thrown from
		// here.
		log.info("not implemented, just logging... CREATING GRAPH: " + graphName);

	}

	@Override
	public void saveSegments(final List<T> segments, final String graphName) {

		// A null segment list fails here with a NullPointerException from size().
		log.info("saving: " + segments.size() + " segments");

		if (factory != null) {

			// writing through the output format factory is not implemented

		}

	}

	@Override
	public long saveConnections(final List<IWaySegmentConnection> connections,
			final String graphName) {

		// Callers of this deprecated path get an unchecked exception whose message names the
		// concrete class, as do the two update methods below.
		throw new NotImplementedException("saveConnections not implemented in "
				+ this.getClass());
	}

	@Override
	public long updateSegmentSpeedAndTime(final List<T> segments,
			final String graphName) {

		throw new NotImplementedException(
				"updateSegmentSpeedAndTime not implemented in "
						+ this.getClass());
	}

	@Override
	public long updateSegmentAttribtues(final List<T> segments,
			final String graphName) {

		throw new NotImplementedException(
				"updateSegmentAttribtues not implemented in " + this.getClass());
	}

	@Override
	public long saveConnectionsOnSegments(final List<T> segments,
			boolean removeConnectionsFirst, final String graphName) {

		// The segments are only counted and logged here.
		log.info("saving: " + segments.size() + " segments");

		// The result is just the number of segments passed in, whatever removeConnectionsFirst and
		// graphName are; for example three segments give 3.
		return segments.size();

	}

	public void setFactory(ISegmentOutputFormatFactory<T> factory) {
		this.factory = factory;
	}

	public ISegmentOutputFormatFactory<T> getFactory() {
		return factory;
	}

}
