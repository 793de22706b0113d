package at.velrelia.gitechsuite.datasources.query;

import at.velrelia.gitechsuite.datasources.processors.IProcessor;
import at.velrelia.gitechsuite.model.IType;
import at.velrelia.gitechsuite.outputformats.SerializedGeodataFormats;

import com.vividsolutions.jts.geom.Envelope;

import java.util.List;
import java.util.Map;

/**
 * Describes a data request: types, bounds, output format and post-processors with their
 * parameters.
 */
public interface IQuery {

  public List<IType> getTypes();

  public void setTypes(List<IType> types);

  /**
   * main data bounds
   */
  public Envelope getBounds();

  public void setBounds(Envelope Bounds);

  /**
   * Parameters for data formatter
   */
  public Map<String, Object> getParams();

  public void setParams(Map<String, Object> params);

  /**
   * Output Format of dataBus data (filtered, converted, etc) after all other
   * parameters are processed
   */
  public SerializedGeodataFormats getOutputFormat();

  public void setOutputFormat(SerializedGeodataFormats format);

  /**
   * post-filters to be executed on retrieved data
   */
  public List<IProcessor> getPostProcessors();

  public void setPostProcessors(List<IProcessor> processors);

  /**
   * returns a map with parameters for processors contained in
   * getPostProcessors()
   */
  public Map<String,Map<String,Object>> getProcessorParams();

  /**
   * Outer keys are processor ids as returned by getId; each inner map holds the parameters for
   * that processor.
   */
  public void setProcessorParams(Map<String,Map<String,Object>> procParams);
}
