/*
 * Holds the list and timestamp given to the constructor and returns both by reference, so callers
 * share and can change the same list. Serialization writes the list, which therefore needs a
 * serializable runtime type.
 */
package at.mirofen.traffic_server.api.los.model.impl;

import at.mirofen.traffic_server.api.los.model.ILosValueDTO;
import at.mirofen.traffic_server.api.los.model.ILosValuesContainer;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class LosValuesContainerImpl implements ILosValuesContainer, Serializable {

	private static final long serialVersionUID = -1001904899662571738L;

	private List<ILosValueDTO> losValuesDTOList;
	private Date timestamp;
	
	public LosValuesContainerImpl(List<ILosValueDTO> losValuesDTOList, Date timestamp) {
		this.losValuesDTOList = losValuesDTOList;
		this.timestamp = timestamp;
	}

	@Override
	public List<ILosValueDTO> getLosValuesDTOList() {
		return losValuesDTOList;
	}

	@Override
	public Date getTimestamp() {
		return timestamp;
	}

}
