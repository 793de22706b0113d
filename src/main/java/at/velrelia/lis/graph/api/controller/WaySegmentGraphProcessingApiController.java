/*
 * Binds the segment processing endpoint to plain way segments under /graph, next to the read
 * controller; setup only delegates to the base setup.
 */
package at.velrelia.lis.graph.api.controller;

import at.velrelia.lis.graph.model.IWaySegment;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/graph")
public class WaySegmentGraphProcessingApiController extends GenericGraphProcessingApiController<IWaySegment>{

  @Override
  @PostConstruct
  public void setup() {
    super.setup();
  }
  
}
