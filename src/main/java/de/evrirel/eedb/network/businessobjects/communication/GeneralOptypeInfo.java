/*
 * Persisted info for a MOST function block's optype call, stored in the INFO table under its own
 * discriminator. It locates a parameter within the call: length and offset are converted from
 * bytes to bits, the start byte is one-based and the start bit is always 0. One sub-info is
 * created per call position.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "INFO")
@DiscriminatorValue("GeneralOptypeInfo")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class GeneralOptypeInfo extends AbstractOptypeInfo {
	/**
	 * No-argument constructor required by the persistence provider.
	 */
	@SuppressWarnings("unused")
	public GeneralOptypeInfo() {}

	public GeneralOptypeInfo(MOSTFBlock fblock, OptypeCall call) {
		super(fblock, call);
	}

	@Override
	public GeneralOptypeInfo copy() {
		// The copy shares the same function block and call references.
		return new GeneralOptypeInfo(getFBlock(), getOptypeCall());
	}

	@Override
	public Integer getLength(AbstractSubInfo pSubInfo) {
		GeneralOptypeSubInfo subInfo = (GeneralOptypeSubInfo)pSubInfo;
		if (subInfo != null && subInfo.getParameter() != null) {
			Integer length = subInfo.getParameter().getLength();
			return length != null ? 8 * length : null;
		}
		return null;
	}

	@Override
	public Integer getOffset(AbstractSubInfo pSubInfo) {
		// Byte offset to bits: offset 3 gives 24.
		Integer offset = getOptypeCallOffset(pSubInfo);
		return offset != null ? 8 * offset : null;
	}
	
	@Override
	public Integer getStartByte(AbstractSubInfo pSubInfo) {
		// Start bytes are one-based: offset 0 gives start byte 1, and offset 3 gives 4.
		Integer offset = getOptypeCallOffset(pSubInfo);
		return offset != null ? 1 + offset : null;
	}

	/**
	 * Shared by getOffset and getStartByte; returns null when there is no call or no sub-info.
	 */
	private Integer getOptypeCallOffset(AbstractSubInfo pSubInfo) {
		GeneralOptypeSubInfo subInfo = (GeneralOptypeSubInfo)pSubInfo;
		if (getOptypeCall() != null && subInfo != null) {
			return getOptypeCall().getOffset(subInfo.getOptypeCallPosition());
		} else {
			return null;
		}
	}

	@Override
	public Integer getStartBit(AbstractSubInfo pSubInfo) {
		// Parameters start on a byte boundary, so the start bit is 0 whenever an offset can be
		// computed at all.
		GeneralOptypeSubInfo subInfo = (GeneralOptypeSubInfo)pSubInfo;
		if (getOptypeCall() != null && subInfo != null) {
			return 0;
		} else {
			return null;
		}
	}
	
	@Override
	public List<GeneralOptypeSubInfo> createAllPossibleSubInfos(Configuration cfg) {
		List<GeneralOptypeSubInfo> res = new ArrayList<>();
		if( getOptypeCall() != null){
			for( OptypeCallPosition pos : getOptypeCall().getOptypeCallPositions()){
				res.add(new GeneralOptypeSubInfo(pos));
			}
		}
		return res;
	}
	
	@Override
	public boolean isAllowedToView(UserAsRole role, AbstractSubInfo subInfo) {
		//OptypeInfo is directly linked to the function. Its not necessary to check another property.
		return getFunction().isAllowedToView(role);
	}
}
