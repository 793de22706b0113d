package at.velrelia.lis.graph.segmentation;

import at.velrelia.gitechsuite.utils.EPSGCodes;
import at.velrelia.gitechsuite.utils.GeoHelper;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.SegmentAccessType;
import at.velrelia.lis.graph.service.impl.GraphProcessingOptionsImpl;

import com.vividsolutions.jts.geom.Polygon;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Creates a graph from the OSM tables with the segmentation service of graph-context.xml and
 * prints the metadata it saved as JSON. Arguments: graph name, bbox as WKT polygon (EPSG:4326),
 * then optionally access types ("car,bike,walk", all when empty), override an existing graph
 * (true/false), segmentation processors ("lengthSplit,loopSplit") and the service's bean name
 * (waySegmentationService, taggedWaySegmentationService or nodeTagAwareWaySegmentationService).
 */
public class CreateGraph {

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("graph-context.xml");
		try {
			GraphProcessingOptionsImpl<IWaySegment> options = new GraphProcessingOptionsImpl<IWaySegment>();
			options.setGraphName(args[0]);
			options.setBounds((Polygon) GeoHelper.readFromWKT(args[1], EPSGCodes.WGS84));
			options.setAccessTypes(SegmentAccessType.checkAndParseAccessTypes(args.length > 2 ? args[2] : null));
			options.setOverrideGraphIfExsists(args.length > 3 && Boolean.parseBoolean(args[3]));
			if (args.length > 4 && !args[4].isEmpty()) {
				options.setProperty("segmentationProcessor", args[4]);
			}
			IWaySegmentationService<IWaySegment> service = context.getBean(args.length > 5 ? args[5] : "waySegmentationService", IWaySegmentationService.class);
			System.out.println(new ObjectMapper().writeValueAsString(service.createSegments(options)));
		}
		finally {
			context.close();
		}
	}

}
