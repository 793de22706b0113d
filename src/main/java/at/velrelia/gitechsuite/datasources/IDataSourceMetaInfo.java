/*
 * Describes a data source: the geodata types it can deliver, the area it covers as a JTS envelope,
 * and its native serialized formats, each with a getter and setter.
 */
package at.velrelia.gitechsuite.datasources;

import at.velrelia.gitechsuite.model.IType;
import at.velrelia.gitechsuite.outputformats.SerializedGeodataFormats;

import com.vividsolutions.jts.geom.Envelope;

import java.util.List;

/**
 * IDataSourceMetaInfo interface.
 */
public interface IDataSourceMetaInfo {

	public List<IType> getPossibleTypes();

	public Envelope getCoveringArea();

	public void setPossibleTypes(List<IType> types);

	public void setCoveringArea(Envelope env);

	public List<SerializedGeodataFormats> getNativeSerializedFormats();

	public void setNativeSerializedFormats(List<SerializedGeodataFormats> formats);
}
