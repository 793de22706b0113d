/*
 * Plain holder for a data source's covering area, servable types and native output formats. The
 * constructors and setters keep the passed references, so a caller that changes a returned list or
 * envelope changes this object.
 */
package at.velrelia.gitechsuite.datasources.impl;

import at.velrelia.gitechsuite.datasources.IDataSourceMetaInfo;
import at.velrelia.gitechsuite.model.IType;
import at.velrelia.gitechsuite.outputformats.SerializedGeodataFormats;

import com.vividsolutions.jts.geom.Envelope;

import java.util.List;

public class DataSourceMetaInfoImpl implements IDataSourceMetaInfo {
	
	private Envelope coveringArea;
	private List<IType> possibleTypes;
	/**
	 * When null, only queries without an output format pass the base data source's format check.
	 */
	private List<SerializedGeodataFormats> nativeSerializedFormats;
	
	/**
	 * Leaves all three fields null. Set them before a query is checked, because the base data
	 * source reads the area and the types without null checks.
	 */
	public DataSourceMetaInfoImpl(){
		
	}
	
	public DataSourceMetaInfoImpl(Envelope coveringArea,List<IType> possibleTypes,
			List<SerializedGeodataFormats> nativeSerializedFormats){
		this.coveringArea = coveringArea;
		this.possibleTypes = possibleTypes;
		this.nativeSerializedFormats = nativeSerializedFormats;
	}
	
	@Override
	public Envelope getCoveringArea() {
		return coveringArea;
	}

	@Override
	public List<SerializedGeodataFormats> getNativeSerializedFormats() {
		return nativeSerializedFormats;
	}

	@Override
	public List<IType> getPossibleTypes() {
		return possibleTypes;
	}

	@Override
	public void setCoveringArea(Envelope coveringArea) {
		this.coveringArea = coveringArea;
	}

	@Override
	public void setNativeSerializedFormats(List<SerializedGeodataFormats> nativeSerializedFormats) {
		this.nativeSerializedFormats = nativeSerializedFormats;
	}

	@Override
	public void setPossibleTypes(List<IType> possibleTypes) {
		this.possibleTypes = possibleTypes;
	}

}
