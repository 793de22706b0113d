/*
 * Exposes a GET endpoint that runs chosen segment processors over the part of a graph inside a
 * bounding box and answers with a short text result. It parses the bbox with the inherited WKT
 * reader, packs bounds, graph name, looked up processors and their parsed parameters into an
 * options object, and hands it to the processing service. A GraphLockedException from the service
 * becomes a 409 response.
 */
package at.velrelia.lis.graph.api.controller;

import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.service.IGraphProcessingOptions;
import at.velrelia.lis.graph.service.IGraphProcessingService;
import at.velrelia.lis.graph.service.impl.GraphProcessingOptionsImpl;
import at.velrelia.lis.graph.service.lock.exception.GraphLockedException;

import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.WebRequest;

public abstract class GenericGraphProcessingApiController<T extends IWaySegment> extends AbstractGraphApiController<T> {
  
  private static Logger log = Logger.getLogger(GenericGraphProcessingApiController.class);
  
  
  /**
   * This field hides the inherited ctx of the same name; createProcessorParameters in the base
   * class reads the inherited one.
   */
  @Autowired
  protected ApplicationContext ctx;
  
  protected IGraphProcessingService<T> graphProcessingService;
  
  
  @Override
  @PostConstruct
  public void setup(){
    super.setup();
  }
  
  @RequestMapping(method = RequestMethod.GET, value = "/{graphname}/segmentation/process.do")
  public @ResponseBody String processSegments(@PathVariable("graphname") String graphName,
      @RequestParam(required = false, value = "bbox") String bbox,
      @RequestParam(required = true, value = "segmentprocessors") String[] processorNames) throws GraphLockedException{
    String wktBounds = bbox;
    // Without a bbox the whole longitude range from -180 to 180 and latitude range from -90 to 90
    // is used as bounds.
    if (wktBounds == null) {
      wktBounds = "POLYGON((-180 90, 180 90,180 -90, -180 -90, -180 90))";
    }
    Polygon bounds;
    try {
      bounds = (Polygon)wktReader.read(wktBounds);
    }
    catch (ParseException | ClassCastException e) {
      String error = "could not parse boundingbox wkt";
      log.warn(error);
      return error;
    }
    
    IGraphProcessingOptions<T> options = new GraphProcessingOptionsImpl<T>();     
    options.setBounds(bounds);
    options.setGraphName(graphName);
    options.setSegmentProcessors(graphProcessingService.lookupProcessors(processorNames));
    options.setProcessorParams(createProcessorParameters(processorNames));
    
    // Processing runs within the request, so done is returned only after the service call returns.
    graphProcessingService.processSegments(options);
    return "done";
  }
  
  /**
   * Sets status 409 and returns the body text graph.locked, labelled as JSON.
   */
  @ExceptionHandler(GraphLockedException.class)
  public @ResponseBody String handleUncaughtException(Exception ex, WebRequest request, HttpServletResponse response) throws IOException{
    response.setHeader("Content-Type", "application/json");
    response.setStatus(HttpServletResponse.SC_CONFLICT);
    return "graph.locked";
  }

  public IGraphProcessingService<T> getGraphProcessingService() {
    return graphProcessingService;
  }

  public void setGraphProcessingService(IGraphProcessingService<T> graphProcessingService) {
    this.graphProcessingService = graphProcessingService;
  }
}
