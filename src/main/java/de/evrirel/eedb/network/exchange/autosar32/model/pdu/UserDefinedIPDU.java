/*
 * Represents one direction of a CAN transport protocol connection as a user-defined I-PDU and
 * exports it as a USER-DEFINED-I-PDU element. The constructor derives source and target addresses
 * from the connection and the direction, builds the short name from them, and sets type, length
 * and message name. matches lets callers find the PDU for a given bus, channel type, address pair,
 * direction and addressing mode.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pdu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.PackagePDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.Collection;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.PDUSUBTYPESENUM;
import org.autosar.x322.USERDEFINEDIPDU;

public class UserDefinedIPDU extends AbstractDiagnosticPDU implements IAutosarTPConnection {

	private static final String Prefix = "CDD_";
	private BigInteger unusedbitpattern;
	private final Long srcAddress;
	private final Long trgAddress;
	private final boolean isFlowControlDirection;
	private final boolean isMulticast;
	private final String tpChannelType;

	public UserDefinedIPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, TPCANMConnection tpConn, Message reqMsg, Collection<ECU> ecus, boolean isFlowControlDir, Integer length) {
		super(model, p, bus, reqMsg,
				AutosarExportHelper.getUUIDsForTpElem(bus, tpConn.getConnection(), reqMsg, ecus).toArray(new IDBObject[0]));
		this.isFlowControlDirection = isFlowControlDir;
		this.isMulticast = tpConn.isMulticast();
		this.tpChannelType = getShortNameFromElement(tpConn.getTPChannelType());
		// Flow control runs opposite to the connection. With SA 5 and TA 7, the normal direction
		// gives source 5 and target 7, flow control gives source 7 and target 5, and a multicast
		// connection has no target.
		this.srcAddress = !isFlowControlDirection ? tpConn.getSA() : tpConn.getTA();
		this.trgAddress = isMulticast ? null : isFlowControlDirection ? tpConn.getSA() : tpConn.getTA();
		// Multicast PDUs are named Functional, all others Physical.
		setShortNameFromElement(Prefix, bus, tpConn.getTPChannelType(), srcAddress, trgAddress, isMulticast ? "Functional" : "Physical");
		setType(PDUSUBTYPESENUM.USER_DEFINED_I_PDU);
		setLength(length);
		unusedbitpattern = BigInteger.ZERO;
		// The message name is replaced by the connection PDU name built from bus, connection and
		// the derived addresses.
		msgName = getConnectionPduName(bus, tpConn, srcAddress, trgAddress);
	}

	/** {@inheritDoc} */

	@Override
	public boolean isMulticast() {
		return isMulticast;
	}

	/** {@inheritDoc} */

	@Override
	public boolean isFlowControlDirection() {
		return isFlowControlDirection;
	}

	/** {@inheritDoc} */

	@Override
	public Long getSrcAddress() {
		return srcAddress;
	}

	/** {@inheritDoc} */

	@Override
	public Long getTrgAddress() {
		return trgAddress;
	}

	/** {@inheritDoc} */

	@Override
	public String getTPChannelType() {
		return tpChannelType;
	}

	/** {@inheritDoc} */

	@Override
	public boolean matches(String bus, String tpChType, Long srcAdd, Long trgAdd, boolean isMC, boolean isFlowControlDir) {
		// Bus and channel type compare ignoring case; the addresses, direction and multicast flag
		// must all agree too.
		return StringUtilities.equalsIgnoreCase(getBusName(), bus) &&
				StringUtilities.equalsIgnoreCase(getTPChannelType(), tpChType) &&
				ObjectUtilities.areObjectsEqual(getSrcAddress(), srcAdd) &&
				ObjectUtilities.areObjectsEqual(getTrgAddress(), trgAdd) &&
				isFlowControlDirection() == isFlowControlDir &&
				isMulticast() == isMC;
	}

	/** {@inheritDoc} */

	@Override
	public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elements) {
		USERDEFINEDIPDU e = registerForUUID(_context, elements.addNewUSERDEFINEDIPDU());
		e.setSHORTNAME(getShortName());
		e.setCDDTYPE(tpChannelType);
		// The length is written without a null check and comes from the value given to the
		// constructor.
		e.setLENGTH(BigInteger.valueOf(getLength()));
		e.setUNUSEDBITPATTERN(unusedbitpattern);
	}

}
