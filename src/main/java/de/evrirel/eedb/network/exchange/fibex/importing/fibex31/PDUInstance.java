/*
 * Holds one placement of a PDU inside a FIBEX frame, as read by the importer: the referenced id,
 * short name, bit position, update bit position and the matched configuration PDU. Instances are
 * immutable.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.fibex31;

import de.evrirel.eedb.network.businessobjects.can.PDU;

public class PDUInstance
{
	private final String pduId;
	private final String pduName;
	
	private final int bitPosition;
	/**
	 * The importer treats a negative value as "no update bit".
	 */
	private final long pduUpdateBitPosition;
	
	/**
	 * Null when no configured PDU matched the short name and id.
	 */
	private final PDU pdu;
	/**
	 * @param pPduId
	 */
	public PDUInstance(String pPduId, String pPduName, int pBitPosition, long pPduUpdateBitPosition, PDU pPdu)
	{
		pduId = pPduId;
		pduName = pPduName;
		bitPosition = pBitPosition;
		pduUpdateBitPosition = pPduUpdateBitPosition;
		pdu = pPdu;
	}
	/**
	 * @return the pduId
	 */
	public String getPduId()
	{
		return pduId;
	}
	/**
	 * @return the bitPosition
	 */
	public int getBitPosition()
	{
		return bitPosition;
	}
	/**
	 * @return the pduUpdateBitPosition
	 */
	public long getPduUpdateBitPosition()
	{
		return pduUpdateBitPosition;
	}
	/**
	 * @return the pdu
	 */
	public PDU getPdu()
	{
		return pdu;
	}
	
	public String getPduName()
	{
		return pduName;
	}
}
