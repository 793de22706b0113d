/*
 * Binds the graph read endpoints to plain way segments under the /graph prefix; setup only
 * delegates, so the WKT reader gets built.
 */
package at.velrelia.lis.graph.api.controller;

import at.velrelia.lis.graph.model.IWaySegment;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/graph")
public class WaySegmentGraphApiController extends GenericGraphApiController<IWaySegment>{

  @Override
  @PostConstruct
  public void setup() {
    super.setup();
  }

}
