/*
 * Mutable holder for a data query's settings: bounds, requested types, output format, general
 * parameters, post-processors and per-processor parameters. The collection fields start as empty
 * mutable instances, while bounds, format and types start null. Every getter returns the stored
 * object itself, so callers can fill the collections in place.
 */
package at.velrelia.gitechsuite.datasources.query.impl;

import at.velrelia.gitechsuite.datasources.processors.IProcessor;
import at.velrelia.gitechsuite.datasources.query.IQuery;
import at.velrelia.gitechsuite.model.IType;
import at.velrelia.gitechsuite.outputformats.SerializedGeodataFormats;

import com.vividsolutions.jts.geom.Envelope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryImpl implements IQuery {
  private Envelope bounds;
  private SerializedGeodataFormats outputFormat;
  private List<IType> types;

  private List<IProcessor> postProcessors = new ArrayList<IProcessor>();
  private Map<String, Object> params = new HashMap<String, Object>();
  /**
   * Maps a processor id to that processor's parameter map, the shape that the parameterized
   * executeProcessors in ProcessorUtilsImpl reads by getId().
   */
  private Map<String, Map<String, Object>> processorParams = new HashMap<String, Map<String, Object>>();

  @Override
  public Envelope getBounds() {
    return bounds;
  }

  @Override
  public void setBounds(Envelope bounds) {
    this.bounds = bounds;

  }

  @Override
  public SerializedGeodataFormats getOutputFormat() {
    return outputFormat;
  }

  @Override
  public void setOutputFormat(SerializedGeodataFormats format) {
    outputFormat = format;
  }

  @Override
  public Map<String, Object> getParams() {
    return params;
  }

  @Override
  public void setParams(Map<String, Object> params) {
    this.params = params;

  }

  @Override
  public List<IProcessor> getPostProcessors() {
    return postProcessors;
  }

  @Override
  public void setPostProcessors(List<IProcessor> postProcessors) {
    // The setters store the given reference without copying it, so the caller's later changes show
    // up in the query; passing null replaces the empty default.
    this.postProcessors = postProcessors;

  }

  @Override
  public List<IType> getTypes() {
    return types;
  }

  @Override
  public void setTypes(List<IType> types) {
    this.types = types;
  }

  @Override
  public Map<String, Map<String, Object>> getProcessorParams() {
    return processorParams;
  }

  @Override
  public void setProcessorParams(
      Map<String, Map<String, Object>> processorParams) {
    this.processorParams = processorParams;
  }
}
