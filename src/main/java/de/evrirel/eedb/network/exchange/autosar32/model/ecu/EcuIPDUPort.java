package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.tellevo.util.StringUtilities;

import org.autosar.x322.CANCOMMUNICATIONCONNECTOR;
import org.autosar.x322.COMMUNICATIONCONNECTOR;
import org.autosar.x322.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.x322.FLEXRAYCOMMUNICATIONCONNECTOR;
import org.autosar.x322.IPDUPORT;

/**
 *
 * Class representing a Autosar Port for a IPDU-Communication.
 *
 */
public class EcuIPDUPort extends AbstractEcuPort {

	/** RS_TX. */
	private static final String RS_TX = "Rs_Tx";

	/** RQ_RX. */
	private static final String RQ_RX = "Rq_Rx";

	/** RX. */
	protected static final String RX = "_Rx";

	/** TX. */
	protected static final String TX = "_Tx";

	/** PP. */
	protected static final String PP = "PP_";

	/** ecuName. */
	private final String ecuName;

	/**
	 * Initialize an EcuIPDUPort.
	 *
	 * @param model
	 * @param connector
	 * @param bus
	 * @param ecu
	 * @param msg
	 * @param dir
	 */
	public EcuIPDUPort(final AutosarExportModel32 model, final AbstractCommunicationConnector connector, final Bus bus,
			final ECU ecu, final Message msg, final COMMUNICATIONDIRECTIONTYPE.Enum dir) {
		super(model, connector, getShortNameFromElement(bus), getShortNameFromElement(msg), dir, ecu, bus, msg);
		ecuName = getShortNameFromElement(ecu);
		// Message-based ports are named PP_ plus the message plus _Rx or _Tx.
		setShortNameFromElement(PP, dir == COMMUNICATIONDIRECTIONTYPE.IN ? RX : TX, msg);
		setUuidDiscriminator(getShortName());
	}

	/**
	 * Initialize an EcuIPDUPort.
	 *
	 * @param model
	 * @param connector
	 * @param bus
	 * @param ecu
	 * @param tpConn
	 * @param dir
	 */
	public EcuIPDUPort(final AutosarExportModel32 model, final AbstractCommunicationConnector connector, final Bus bus,
			final ECU ecu, final TPFRMConnection tpConn, final COMMUNICATIONDIRECTIONTYPE.Enum dir) {
		// The TP connection name serves as message name; incoming ports are named as requests
		// (Rq_Rx) and outgoing ones as responses (Rs_Tx).
		super(model, connector, getShortNameFromElement(bus), tpConn.getName(), dir, ecu, bus);
		ecuName = getShortNameFromElement(ecu);
		setShortNameFromElement(PP, dir == COMMUNICATIONDIRECTIONTYPE.IN ? RQ_RX : RS_TX, tpConn);
		setUuidDiscriminator(getShortName());
	}

	/**
	 * Initialize an EcuIPDUPort.
	 *
	 * @param model
	 * @param connector
	 * @param bus
	 * @param ecu
	 * @param msgName
	 * @param dir
	 */
	public EcuIPDUPort(final AutosarExportModel32 model, final AbstractCommunicationConnector connector, final Bus bus,
			final ECU ecu, final String msgName, final COMMUNICATIONDIRECTIONTYPE.Enum dir) {
		super(model, connector, getShortNameFromElement(bus), msgName, dir, ecu, bus);
		ecuName = getShortNameFromElement(ecu);
		// The given name is used as is, not derived from a model element.
		setShortNameFromConstant(PP + msgName + (dir == COMMUNICATIONDIRECTIONTYPE.IN ? RX : TX));
		setUuidDiscriminator(getShortName());
	}

	/**
	 * Export this IPDUPort.
	 *
	 * @param _context
	 * @param ecuPorts
	 */
	public void export322(final AutosarExportContext32 _context, final CANCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
		// The three export overloads differ only in the connector type whose port list receives
		// the IPDU port.
		final IPDUPORT pduPort = registerForUUID(_context, ecuPorts.addNewIPDUPORT());
		pduPort.setSHORTNAME(getShortName());
		pduPort.setCOMMUNICATIONDIRECTION(dir);
	}

	/**
	 * Export this IPDUPort.
	 *
	 * @param _context
	 * @param ecuPorts
	 */
	public void export322(final AutosarExportContext32 _context, final FLEXRAYCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
		final IPDUPORT pduPort = registerForUUID(_context, ecuPorts.addNewIPDUPORT());
		pduPort.setSHORTNAME(getShortName());
		pduPort.setCOMMUNICATIONDIRECTION(dir);
	}

	/**
	 * Export this IPDUPort.
	 *
	 * @param _context
	 * @param ecuPorts
	 */
	public void export322(final AutosarExportContext32 _context, final COMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
		final IPDUPORT pduPort = registerForUUID(_context, ecuPorts.addNewIPDUPORT());
		pduPort.setSHORTNAME(getShortName());
		pduPort.setCOMMUNICATIONDIRECTION(dir);
	}

	/**
	 * Return the ecuName of the IPDUPort.
	 *
	 * @return the ecuName as String.
	 */
	public String getEcuName() {
		return ecuName;
	}

	/**
	 * Test if this EcuIPDUPort matches with logical information.
	 *
	 * @param bus
	 * @param ecu
	 * @param msg
	 * @return true if it's a match, otherwise false.
	 */
	public boolean matches(final String bus, final String ecu, final String msg) {
		// getEcuName() is dereferenced first, so a null ECU short name throws; message and bus
		// names compare case-insensitively.
		return getEcuName().equalsIgnoreCase(ecu)
				&& StringUtilities.equalsIgnoreCase(msgName, msg)
				&& StringUtilities.equalsIgnoreCase(busName, bus);
	}

}
