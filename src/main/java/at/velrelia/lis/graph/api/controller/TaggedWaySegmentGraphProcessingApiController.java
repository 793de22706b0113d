/*
 * Binds the segment processing endpoint to tagged way segments under /taggedgraph, sharing the
 * prefix with the read controller; setup only delegates to the base setup.
 */
package at.velrelia.lis.graph.api.controller;

import at.velrelia.lis.graph.model.ITaggedWaySegment;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/taggedgraph")
public class TaggedWaySegmentGraphProcessingApiController extends GenericGraphProcessingApiController<ITaggedWaySegment>{

  @Override
  @PostConstruct
  public void setup() {
    super.setup();
  }
}
