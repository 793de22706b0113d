/*
 * Runs a list of processors as a chain over a geo data container, in list order, and returns the
 * last output. Each processor receives the previous one's output. Both overloads return the input
 * unchanged, with a warning, when the input is null, its geometry collection is null or empty, or
 * no processors are given. The second overload also hands each parameterized processor its own
 * parameter map, looked up by processor id.
 */
package at.velrelia.gitechsuite.datasources.processors.impl;

import at.velrelia.gitechsuite.datasources.processors.IParameterizedProcessor;
import at.velrelia.gitechsuite.datasources.processors.IProcessor;
import at.velrelia.gitechsuite.datasources.processors.IProcessorUtils;
import at.velrelia.gitechsuite.model.IGeoDataContainer;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProcessorUtilsImpl implements IProcessorUtils {
  protected static Logger log = Logger.getLogger(ProcessorUtilsImpl.class);

  @Override
  public IGeoDataContainer executeProcessors(IGeoDataContainer input,
      List<IProcessor> processors) {
    // Input that is null or has a null or empty geometry collection skips processing entirely, so
    // no processor is called with empty input through this method.
    if (input == null || input.getIGeometryCollection() == null
        || input.getIGeometryCollection().isEmpty()) {
      log
          .warn("filtering aborted, input was null or empty, returning original collection");
      return input;
    } else if (processors == null || processors.isEmpty()) {
      log
          .warn("filtering aborted, filterlist was null or empty, returning original collection");
      return input;
    } else {
      // set input as initial value
      IGeoDataContainer filteredValues = input;
      // run all filters
      for (IProcessor processor : processors) {
        // Each result replaces filteredValues, so with processors A then B the result is
        // B.process(A.process(input)).
        filteredValues = processor.process(filteredValues);
      }
      // return processed data
      return filteredValues;
    }
  }

  @Override
  public IGeoDataContainer executeProcessors(IGeoDataContainer input,
      List<IProcessor> processors, Map<String, Map<String, Object>> procParams) {
    if (input == null || input.getIGeometryCollection() == null
        || input.getIGeometryCollection().isEmpty()) {
      log
          .warn("filtering aborted, input was null or empty, returning original collection");
      return input;
    } else if (processors == null || processors.isEmpty()) {
      log
          .warn("filtering aborted, filterlist was null or empty, returning original collection");
      return input;
    } else {
      // set input as initial value
      IGeoDataContainer filteredValues = input;
      // run all filters
      for (IProcessor processor : processors) {
        // Only processors implementing IParameterizedProcessor are offered parameters; procParams
        // is keyed by getId(), so a processor with id "buffer" reads procParams.get("buffer").
        if (processor instanceof IParameterizedProcessor) {
          // get parameters for processor
          Map<String, Object> params = procParams.get(processor.getId());
          // A parameterized processor with no entry in procParams falls back to the parameterless
          // process call rather than receiving an empty map.
          if (params != null) {
            filteredValues = ((IParameterizedProcessor) processor).process(
                filteredValues, params);
            continue;
          } else {
            // no parameters given, run parameterized processor without them
            filteredValues = processor.process(filteredValues);
          }
        } else {
          // run non-parameterized processor
          filteredValues = processor.process(filteredValues);
        }
      }
      // return processed data
      return filteredValues;
    }
  }

}
