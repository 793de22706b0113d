/*
 * Serves the read side of a graph over HTTP GET: segments inside a WKT polygon, segments by id
 * list, the metadata of one graph and the list of all graphs. Segment requests stream straight
 * into the response output stream through the graph service and a format from the factory, so
 * errors are written as plain text into that same stream rather than as an error status. Metadata
 * requests return Jackson JSON views and throw ResourceNotFoundException, which the base class
 * maps to 404. Subclasses fix the segment type and the URL prefix.
 */
package at.velrelia.lis.graph.api.controller;

import at.velrelia.lis.graph.api.exception.ResourceNotFoundException;
import at.velrelia.lis.graph.model.IGraphMetadata;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.model.SegmentAccessType;
import at.velrelia.lis.graph.processor.ISegmentProcessor;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.json.MappingJacksonJsonView;

@Controller
public abstract class GenericGraphApiController<T extends IWaySegment> extends AbstractGraphApiController<T>{
  private static Logger log = Logger.getLogger(GenericGraphApiController.class);

  @Override
  @PostConstruct
  public void setup() {
    super.setup();
  }
  
  @RequestMapping(method = RequestMethod.GET, value = "/{graphName}/segments/fetchsegments.do")
  public void fetchSegments(@PathVariable("graphName") String graphName,
      @RequestParam(required = true, value = "bbox") String bbox,
      @RequestParam(defaultValue = "false", required = false, value = "geom") boolean includeGeometries,
      @RequestParam(defaultValue = "false", required = false, value = "connections") boolean includeConnection,
      @RequestParam(required = false, value = "accesstypes") String accessTypes,
      @RequestParam(required = false, value = "segmentprocessors") String[] processorNames,
      OutputStream stream,
      HttpServletResponse response) {
    log.info("got request to fetch segments of graph " + graphName + " in bbox " + bbox + " with geometries: "
        + includeGeometries + " and with connections: " + includeConnection + " and accessTypes: " + accessTypes);
    try {
      Geometry bounds = wktReader.read(bbox);

      // The content type is set only once the bbox parses, before the later checks, so error text
      // from those checks goes out labelled as JSON.
      String contentType = MediaType.APPLICATION_JSON.toString();
      response.setContentType(contentType);

      // A bad access type throws IllegalArgumentException, caught below; processors are looked up
      // before the polygon and graph checks, so this happens even for requests that then fail.
      List<SegmentAccessType> parsedAccessTypes = SegmentAccessType.checkAndParseAccessTypes(accessTypes);

      List<ISegmentProcessor<T>> segmentProcessors = graphService.lookupProcessors(processorNames);
      //check if bounds is a polygon
      if (bounds != null && bounds instanceof Polygon){
        //check if graph exists
        if (graphService.checkGraphExists(graphName)) {
          graphService.streamGraph((Polygon)bounds, graphName, includeConnection, includeGeometries, parsedAccessTypes, outputFormatFactory.getOutputFormat(stream), segmentProcessors);
        }
        else{
          //write error to stream
          writeErrorMsgToStream("graph " + graphName + " not found", stream);
        }
      }
      else{
        writeErrorMsgToStream("bbox not a present or not a polygon", stream);
      }
    }
    catch (ParseException e) {
      writeErrorMsgToStream("could not parse boundingbox wkt", stream);
    }
    catch (IllegalArgumentException e) {
      writeErrorMsgToStream("invalid access type found in requested access types " + accessTypes, stream);
    }
  }
  
  /**
   * Errors from the id list are written as plain text to the stream; unlike fetchSegments, the
   * graph name is not checked for existence here.
   */
  @RequestMapping(method = RequestMethod.GET, value = "/{graphName}/segments/getsegmentsbyids.do")
  public void fetchSegmentsById(@PathVariable("graphName") String graphName,
      @RequestParam(required = true, value = "ids") String ids,
      @RequestParam(defaultValue = "false", required = false, value = "geom") boolean includeGeometries,
      @RequestParam(defaultValue = "false", required = false, value = "connections") boolean includeConnection,
      OutputStream stream) {
    try{
      List<Long> idList = parseIdList(ids);
      graphService.streamSegmentsById(idList, graphName, includeConnection, includeGeometries, outputFormatFactory.getOutputFormat(stream));
    }
    catch(IllegalArgumentException e){
      writeErrorMsgToStream(e.getMessage(), stream);
    }
  }
  
  /**
   * Returns the graph metadata under the model key metadata, rendered as JSON.
   */
  @RequestMapping(method = RequestMethod.GET, value = "/{graphName}/")
  public ModelAndView getGraphMetaInfo(@PathVariable("graphName") String graphName, HttpServletRequest request) throws ResourceNotFoundException{
    IGraphMetadata meta = graphService.getGraphMetadata(graphName);
    if (meta == null){
      throw new ResourceNotFoundException("no metainfo for graph " + graphName + " found");
    }
    
    MappingJacksonJsonView view = new MappingJacksonJsonView();
  
    return new ModelAndView(view, "metadata", meta);
  }
  
  /**
   * Both the root path and listgraphs.do land here; a null or empty list becomes a 404 through the
   * base handler.
   */
  @RequestMapping(method = RequestMethod.GET, value = {"/", "listgraphs.do"})
  public ModelAndView getGraphs() throws ResourceNotFoundException{
    List<IGraphMetadata> metas = graphService.getGraphMetadatas();
    if (metas == null || metas.isEmpty()) {
      throw new ResourceNotFoundException("no graphs found");
    }

    MappingJacksonJsonView view = new MappingJacksonJsonView();

    return new ModelAndView(view, "metadatas", metas);
  }
  
  /**
   * Splits on commas and parses each token as a long, so "3,17" gives [3, 17] while "3,x" throws
   * with the message id x was not a number.
   */
  protected List<Long> parseIdList(String ids) throws IllegalArgumentException{
    String[] tokens = ids.split(",");
    List<Long> idList = new ArrayList<>();
    for(String token : tokens){
      try{
        idList.add(Long.parseLong(token));
      }
      catch(NumberFormatException e){
        throw new IllegalArgumentException("id " + token + " was not a number", e);
      }
    }
    // Input made only of commas splits into no tokens and ends here, while an empty string gives
    // one empty token and fails parsing above.
    if (idList.isEmpty()){
      throw new IllegalArgumentException("id list was empty");
    }
    return idList;
  }
}
