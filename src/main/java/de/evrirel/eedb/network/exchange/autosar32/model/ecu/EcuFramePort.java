package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;

import org.autosar.x322.CANCOMMUNICATIONCONNECTOR;
import org.autosar.x322.COMMUNICATIONCONNECTOR;
import org.autosar.x322.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.x322.FLEXRAYCOMMUNICATIONCONNECTOR;
import org.autosar.x322.FRAMEPORT;

/**
 *
 * Class representing a Autosar Port for a FrameCommunication.
 *
 */
public class EcuFramePort extends AbstractEcuPort {

	/** FP. */
	private static final String FP = "FP_";

	/** TX. */
	private static final String TX = "_Tx";

	/** RX. */
	private static final String RX = "_Rx";

	/**
	 * Create a new EcuFrame Port
	 *
	 * @param model
	 * @param connector
	 * @param bus
	 * @param ecu
	 * @param msg
	 * @param dir
	 */
	public EcuFramePort(final AutosarExportModel32 model, final AbstractCommunicationConnector connector, final Bus bus,
			final ECU ecu, final Message msg, final COMMUNICATIONDIRECTIONTYPE.Enum dir) {
		// Bus and message short names become the port's bus and message names used for later
		// matching; the port name is FP_ plus the frame plus _Rx or _Tx.
		super(model, connector, getShortNameFromElement(bus), getShortNameFromElement(msg), dir, ecu, bus, msg);
		setShortNameFromElement(FP, dir == COMMUNICATIONDIRECTIONTYPE.IN ? RX : TX, msg);
		setUuidDiscriminator(getShortName());
	}

	/**
	 * Create a new EcuFrame Port
	 *
	 * @param model
	 * @param connector
	 * @param bus
	 * @param ecu
	 * @param linDiagFrame
	 * @param dir
	 */
	public EcuFramePort(final AutosarExportModel32 model, final AbstractCommunicationConnector connector, final Bus bus,
			final ECU ecu, final LINDiagnosticFrame linDiagFrame, final COMMUNICATIONDIRECTIONTYPE.Enum dir) {
		// LIN diagnostic frames have no Message object, so the base constructor is given no
		// message.
		super(model, connector, getShortNameFromElement(bus), getShortNameFromElement(linDiagFrame), dir, ecu, bus);
		setShortNameFromElement(FP, dir == COMMUNICATIONDIRECTIONTYPE.IN ? RX : TX, linDiagFrame);
		// Ports are told apart for UUID purposes by short name, so two ports of the same frame and
		// direction share a discriminator.
		setUuidDiscriminator(getShortName());
	}

	/**
	 * Export this FramePort.
	 *
	 * @param _context
	 * @param ecuPorts
	 */
	public void export322(final AutosarExportContext32 _context, final CANCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
		// The three export overloads differ only in the connector type whose port list receives
		// the frame port.
		final FRAMEPORT port = registerForUUID(_context, ecuPorts.addNewFRAMEPORT());
		port.setSHORTNAME(getShortName());
		port.setCOMMUNICATIONDIRECTION(dir);
	}

	/**
	 * Export this FramePort.
	 *
	 * @param _context
	 * @param ecuPorts
	 */
	public void export322(final AutosarExportContext32 _context, final FLEXRAYCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
		final FRAMEPORT port = registerForUUID(_context, ecuPorts.addNewFRAMEPORT());
		port.setSHORTNAME(getShortName());
		port.setCOMMUNICATIONDIRECTION(dir);
	}

	/**
	 * Export this FramePort.
	 *
	 * @param _context
	 * @param ecuPorts
	 */
	public void export322(final AutosarExportContext32 _context, final COMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
		final FRAMEPORT port = registerForUUID(_context, ecuPorts.addNewFRAMEPORT());
		port.setSHORTNAME(getShortName());
		port.setCOMMUNICATIONDIRECTION(dir);
	}
}
