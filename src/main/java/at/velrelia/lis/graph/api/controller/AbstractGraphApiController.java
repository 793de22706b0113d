/*
 * Shared base for the graph web controllers. It holds the Spring application context, a streaming
 * graph service and an output format factory for subclasses, and builds a WKT reader once after
 * injection. It also turns request processor names into a map from processor id to optional typed
 * parameters, and writes plain error text to a response stream. The service and factory are set
 * through setters rather than autowired, so they must be wired before any request uses them.
 */
package at.velrelia.lis.graph.api.controller;

import at.velrelia.gitechsuite.datasources.processors.impl.StaticProcessorParameterHelper;
import at.velrelia.lis.graph.api.exception.ResourceNotFoundException;
import at.velrelia.lis.graph.model.IWaySegment;
import at.velrelia.lis.graph.outputformat.ISegmentOutputFormatFactory;
import at.velrelia.lis.graph.processor.IParameterizedSegmentProcessor;
import at.velrelia.lis.graph.processor.ISegmentProcessor;
import at.velrelia.lis.graph.service.IStreamingGraphService;

import com.vividsolutions.jts.io.WKTReader;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;

public class AbstractGraphApiController<T extends IWaySegment> {
  //used for multiple values
  protected static final String VALUESEPERATOR = ",";
  private static Logger log = Logger.getLogger(AbstractGraphApiController.class);
  @Autowired
  protected ApplicationContext ctx;

  protected IStreamingGraphService<T> graphService;

  protected ISegmentOutputFormatFactory<T> outputFormatFactory;

  protected WKTReader wktReader;

  @PostConstruct
  public void setup() {
    wktReader = new WKTReader();
  }
  
  
  /**
   * The empty body is enough: the annotations make any ResourceNotFoundException thrown by a
   * handler end as a 404 with the reason text.
   */
  @ExceptionHandler(ResourceNotFoundException.class)
  @ResponseStatus(value=HttpStatus.NOT_FOUND, reason="resource not found")
  public void handleResourceNotFoundException(ResourceNotFoundException ex, HttpServletRequest request){
    
  }
  
  
  /**
   * Logs the message as a warning and writes its bytes in the platform default charset; a failing
   * write is only logged, so the caller carries on as if it succeeded.
   */
  protected void writeErrorMsgToStream(String errorMsg, OutputStream stream){
    log.warn(errorMsg);
    try {
      IOUtils.write(errorMsg.getBytes(), stream);
    }
    catch (IOException e) {
      log.error("error writting to stream");
    }
  }
  
  /**
   * Each array entry may hold several comma separated processor specs, each naming a processor
   * bean, optionally with a sub query of parameters. The result maps each found processor's id to
   * its validated parameters, or to null when it has none; an unknown name is logged and skipped,
   * and a later spec with the same id replaces an earlier one.
   */
  protected Map<String, Map<String,Object>> createProcessorParameters(String[] processorNames) {
    Map<String, Map<String,Object>> returnMap = new HashMap<String, Map<String,Object>>();
    if (processorNames != null && processorNames.length > 0 ) {
      // Only the first entry is checked for emptiness; an empty first entry yields an empty map
      // even if later entries hold names.
      if (!processorNames[0].isEmpty()){
        for (String type : processorNames){
          String[] processorParamPairs = type.split(VALUESEPERATOR);
          for (String pair : processorParamPairs){
            String processorName = StaticProcessorParameterHelper.getProcessorName(pair);
            try{
              ISegmentProcessor<T> current = ctx.getBean(processorName, ISegmentProcessor.class);
              if (current != null) {
                // Parameters are kept only for parameterized processors whose spec carries a sub
                // query, and validation runs only when parsing returned a map.
                if (current instanceof IParameterizedSegmentProcessor && StaticProcessorParameterHelper.checkHasSubQuery(pair)) {
                  Map<String, Object> params = StaticProcessorParameterHelper.parseSubParams(pair);
                  if (params != null) {
                    params = ((IParameterizedSegmentProcessor)current).validateAndTypeParams(params);
                  }
                  returnMap.put(current.getId(), params);
                }
                else {
                  returnMap.put(current.getId(), null);
                }
              }
            }
            catch(NoSuchBeanDefinitionException e){
              //unknown processors are skipped
              log.info("processor " + processorName + " not found");
            }
          }
        }
      }
    }
    return returnMap;
  }

  public IStreamingGraphService<T> getGraphService() {
    return graphService;
  }

  public void setGraphService(IStreamingGraphService<T> graphService) {
    this.graphService = graphService;
  }

  public ISegmentOutputFormatFactory<T> getOutputFormatFactory() {
    return outputFormatFactory;
  }

  public void setOutputFormatFactory(ISegmentOutputFormatFactory<T> outputFormatFactory) {
    this.outputFormatFactory = outputFormatFactory;
  }
}
