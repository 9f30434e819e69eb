/*
 * Builds a FIBEX 3.1 SIGNAL element for a database signal inside the SIGNALS container, which is
 * created on first use. basic_export writes ID, short name, optional description and long name,
 * coding reference and default value, and marks message counters and CRC8 checksum signals. export
 * then adds an ECU sending behavior for clamp 15 off when SignalMatrixClamp15Path yields a value
 * for the signal from the clamp-15 map.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem;

import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixClamp15Path;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;

import fibex3.net.asam.xml.fbx.ECUSENDINGBEHAVIORS;
import fibex3.net.asam.xml.fbx.ECUSENDINGBEHAVIORTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.SIGNALTYPETYPE;
import fibex3.net.asam.xml.fbx.TYPETYPE;

import java.util.List;
import java.util.Map;

public class SIGNALTYPEExporter {

	public SIGNALTYPE
	export(final FIBEX31ExportContext _context, final ELEMENTS pElements
			, final Signal pSignal
			, final Map<Signal, List<SignalMatrixClamp15Path>> clamp15Map
			, final Map<Signal, MessageStructure> crc8ChecksumSignals) {

		// The basic export must run first because fillClamp15 appends to the element it returns.
		final SIGNALTYPE signalType = basic_export(_context, pElements, pSignal, clamp15Map, crc8ChecksumSignals);
		final AbstractTransfer.KLEMME15AUS boValClamp15Off = SignalMatrixClamp15Path.getClamp15Off(pSignal, clamp15Map);
		fillClamp15(signalType, boValClamp15Off);
		return signalType;
	}

	private void fillClamp15(SIGNALTYPE xo, AbstractTransfer.KLEMME15AUS boValClamp15Off) {
		// A null value means no clamp-15 information, so no ECU-SENDING-BEHAVIORS element is
		// written.
		if (boValClamp15Off != null) {
			final ECUSENDINGBEHAVIORS ecuSendingBehaviors = xo.addNewECUSENDINGBEHAVIORS();
			final String xoValClamp15off = cnvClamp15 (boValClamp15Off);
			final ECUSENDINGBEHAVIORTYPE ecuSendingBehavior = ecuSendingBehaviors.addNewECUSENDINGBEHAVIOR();
			// One behavior is written with system state CLAMP-15-OFF, and its text is the mapped
			// value, for example "LAST-VALUE".
			ecuSendingBehavior.setSYSTEMSTATE(ECUSENDINGBEHAVIORTYPE.SYSTEMSTATE.CLAMP_15_OFF);
			ecuSendingBehavior.setStringValue(xoValClamp15off);
		}
	}

	private String
	cnvClamp15(AbstractTransfer.KLEMME15AUS boValClamp15Off) {
        // The initial value covers any constant the switch does not list; LETZTER_WERT maps to
        // "LAST-VALUE" and INIT to "DEFAULT".
        String xoValClamp15off = "NOT-AVAILABLE";
		switch(boValClamp15Off) {
		case NICHT_BEREITGESTELLT: xoValClamp15off = "NOT-AVAILABLE"; break;
		case GUELTIGER_WERT:             xoValClamp15off = "VALID"; break;
		case LETZTER_WERT:               xoValClamp15off = "LAST-VALUE"; break;
		case INIT:                       xoValClamp15off = "DEFAULT"; break;
		case FEHLERWERT:                 xoValClamp15off = "ERROR"; break;
		}
		return xoValClamp15off;
	}

	/**
	 *  exportieren
	 *
	 * @param _context
	 * @param pElements   Fibex-Zielkontainer
	 * @param pSignal        aus DB zu exportierendes Signal
	 * @param crc8ChecksumSignals  MessageStructure fuer CRC8-Checksummen-Signale
     * @return SIGNALTYPE
	 */

	protected SIGNALTYPE
	basic_export(final FIBEX31ExportContext _context, final ELEMENTS pElements
				, final Signal pSignal
				, final Map<Signal, List<SignalMatrixClamp15Path>> clamp15Map
				, final Map<Signal, MessageStructure> crc8ChecksumSignals) {
		if (pElements.getSIGNALS() == null)   // SIGNALS-Container bei Bedarf anlegen
			pElements.addNewSIGNALS();
		final SIGNALTYPE signalType = pElements.getSIGNALS().addNewSIGNAL();

		signalType.setID (_context.getSignalId(pSignal));
		signalType.setSHORTNAME(FIBEXExportHelper.convertShortName (pSignal.getName()));
		// An empty description or name-and-number string writes no DESC or LONG-NAME element.
		if (pSignal.getDescription().length() > 0) {
			signalType.addNewDESC().setStringValue(pSignal.getDescription());
		}
		if (pSignal.getNameAndNumber().length() > 0){
			signalType.addNewLONGNAME().setStringValue(pSignal.getNameAndNumber());
		}

		final SIGNALTYPE.CODINGREF codingRef = SIGNALTYPE.CODINGREF.Factory.newInstance ();
		codingRef.setIDREF(_context.getCodingIdRef(pSignal));
		signalType.setCODINGREF(codingRef);

		// The default value is written only when the configuration yields an init value, and it is
		// written in its double form.
		if (pSignal.getInitValue(_context.config) != null) {
			signalType.addNewDEFAULTVALUE().setDoubleValue(pSignal.getInitValueAsDouble(_context.config));
		}

		// A signal that is both a message counter and in the CRC8 map gets two SIGNAL-TYPE
		// elements, ALIVE-COUNTER first and then CHECKSUM.
		if (pSignal.isMessageCounter()) {
			final SIGNALTYPETYPE signalTypeType = signalType.addNewSIGNALTYPE();
			signalTypeType.setTYPE(TYPETYPE.ALIVE_COUNTER);
		}

		final MessageStructure messageStructure = crc8ChecksumSignals.get(pSignal);
		if (messageStructure != null) {
			final SIGNALTYPETYPE signalTypeType = signalType.addNewSIGNALTYPE();
			signalTypeType.setTYPE(TYPETYPE.CHECKSUM);
			signalTypeType.setMETHOD("CRC8");
			// A null list writes no ATTRIBUTES, and an empty list writes an empty ATTRIBUTES
			// element.
			final List<Integer> vals = messageStructure.getPDUConstants(_context.config);
			if (vals != null) {
				final SIGNALTYPETYPE.ATTRIBUTES attrs = signalTypeType.addNewATTRIBUTES();
				for ( Integer i : vals ) {
					SIGNALTYPETYPE.ATTRIBUTES.ATTRIBUTE attr = attrs.addNewATTRIBUTE();
					// 0 becomes "0x0", 5 becomes "0x05" and 255 becomes "0xFF"; larger values
					// simply get more hex digits, for example 300 becomes "0x12C".
					attr.setStringValue(i == 0 ? "0x0" : String.format("0x%02X", i));
				}
			}
		}
		return signalType;
	}
}
