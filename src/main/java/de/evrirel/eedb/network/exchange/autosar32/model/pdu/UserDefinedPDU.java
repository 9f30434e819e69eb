/*
 * Builds a user-defined PDU for a message, with a CDD_ prefixed short name and its signal
 * mappings. It exports it as a USER-DEFINED-PDU element carrying the short name and CDD type.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.PackagePDU;

import java.util.Collection;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.PDUSUBTYPESENUM;
import org.autosar.x322.USERDEFINEDPDU;

public class UserDefinedPDU extends AbstractSignalPDU {

	private static final String EID = "EID";
	private static final String BAP = "BAP";
	/**
	 * Either BAP or EID, chosen once in the constructor.
	 */
	String cddType;

	public UserDefinedPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg) {
		this(model, p, bus, msg, msg.getSignalPositions(model.getCfg()));
	}

	public UserDefinedPDU(AutosarExportModel32 model, PackagePDU p, Bus bus, Message msg, Collection<? extends SignalPosition> sigPos) {
		super(model, p, bus, msg, PDUSUBTYPESENUM.USER_DEFINED_PDU);
		setShortNameFromElement("CDD_", "", msg, bus);
		initSignalMappings(bus, msg, sigPos);
		// BAP messages get the CDD type BAP; all others get EID.
		cddType = msg.isTypeBAP() ? BAP : EID;
	}

	/** {@inheritDoc} */

	@Override
	public void export322(AutosarExportContext32 _context, ARPACKAGE.ELEMENTS elements) {
		USERDEFINEDPDU e = registerForUUID(_context, elements.addNewUSERDEFINEDPDU());
		e.setSHORTNAME(getShortName());
		e.setCDDTYPE(cddType);
	}

}
