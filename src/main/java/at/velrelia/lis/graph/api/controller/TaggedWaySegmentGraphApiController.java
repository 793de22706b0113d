/*
 * Binds the graph read endpoints to tagged way segments under the /taggedgraph prefix; setup only
 * delegates, so the WKT reader is built after injection.
 */
package at.velrelia.lis.graph.api.controller;

import at.velrelia.lis.graph.model.ITaggedWaySegment;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/taggedgraph")
public class TaggedWaySegmentGraphApiController extends GenericGraphApiController<ITaggedWaySegment>{

  @Override
  @PostConstruct
  public void setup() {
    super.setup();
  }
}
