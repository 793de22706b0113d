package at.velrelia.gitechsuite.model;

import com.vividsolutions.jts.geom.Geometry;

import java.util.Date;

/**
 * Subclasses narrow the JTS geometry type and cast in setGeometry, so passing the wrong JTS type
 * throws ClassCastException.
 */
public interface IGeometry extends IAttributedObject, IFetchLazy {

  public static final String TAG_NAME = "name";

  public long getId();

  public void setId(long id);

  public String getUri();

  public void setUri(String uri);

  public IType getType();

  public void setType(IType type);

  /**
   * @param geometry, from which the data should be used to update the object
   * @return true, if data was really updated
   */
  public boolean update(IGeometry geometry);

  public Date getTimestamp();

  public void setTimestamp(Date timestamp);

  public Geometry getGeometry();

  public void setGeometry(Geometry geometry);

}
