/*
 * Contract for objects with an integer protocol id that can also be read and set as a hex string,
 * plus one shared comparator that orders such objects by that id.
 */
package de.evrirel.eedb.network.businessobjects;

import java.util.Comparator;

public interface ApplicationProtocolable {
	public ProtocolableComparator PROTOCOLABLE_COMPARATOR = new ProtocolableComparator();
	class ProtocolableComparator implements Comparator<ApplicationProtocolable> {
		@Override
		public int compare(ApplicationProtocolable o1, ApplicationProtocolable o2) {
			// A missing id counts as -1, so it sorts before every non-negative id; for example ids
			// null, 0x12 and 0x1 sort as null, 0x1, 0x12.
			int idThis = (o1.getProtocolId() != null) ? o1.getProtocolId() : -1;
			int idOther = (o2.getProtocolId() != null) ? o2.getProtocolId() : -1;
			return Integer.compare(idThis, idOther);
		}
	}
	
    /**
     * @return the protocolId
     */
    public abstract Integer getProtocolId();

    /**
     * @return the protocolIdAsHexString
     */
    public abstract String getProtocolIdAsHexString();

    /**
     * @param protocolId the protocolId to set
     */
    public abstract void setProtocolId(Integer protocolId);
    
    /**
     * @param protocolIdAsHexString the protocolIdAsHexString to set
     */
    void setProtocolIdAsHexString(String protocolIdAsHexString) throws NumberFormatException;
}
