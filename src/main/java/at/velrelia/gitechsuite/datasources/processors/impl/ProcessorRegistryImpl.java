/*
 * Finds processors as beans in the injected Spring ApplicationContext, either one by bean name or
 * every bean of type IProcessor, including beans from parent contexts.
 */
package at.velrelia.gitechsuite.datasources.processors.impl;

import at.velrelia.gitechsuite.datasources.processors.IProcessor;
import at.velrelia.gitechsuite.datasources.processors.IProcessorRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

public class ProcessorRegistryImpl implements IProcessorRegistry {
  @Autowired
  ApplicationContext ctx;

  @Override
  public IProcessor getProcessor(String processorName) {
    // Spring throws if no bean has this name or if the bean is not an IProcessor.
    return ctx.getBean(processorName, IProcessor.class);
  }

  @Override
  public List<IProcessor> getAllProcessors() {
    Map<String, IProcessor> processors = BeanFactoryUtils.beansOfTypeIncludingAncestors(ctx,
        IProcessor.class);
    // Stays null only if the bean map is null; an empty map yields an empty list, and otherwise
    // the list holds the map's values in the map's order.
    List<IProcessor> list = null;
    if (processors != null) {
      list = new ArrayList<IProcessor>();
      for (IProcessor processor : processors.values()) {
        list.add(processor);
      }
    }
    return list;
  }

}
