/*
 * Writes a database PDU into a FIBEX 3.1 ELEMENTS container as a PDU element. A PDU without a
 * message structure gets only version data, ID and PDU type, and a transport-protocol frame also
 * gets its byte length. For any other PDU, FibexPDUSegments splits the signal positions. An
 * unmultiplexed PDU receives its signal instances directly. A multiplexed PDU receives a
 * MULTIPLEXER with switch, dynamic part and optional static part, and each non-empty segment
 * becomes a further PDU element in the same lazily created PDUS container. Signal instances are
 * written by the replaceable SIGNALINSTANCETYPEExporter held in the instance field.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem;

import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FibexPDUSegments;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.inst.SIGNALINSTANCETYPEExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.ho.VersionExportHelper;

import fibex3.net.asam.xml.fbx.DYNAMICPART;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.GENERICPDUINSTANCETYPE;
import fibex3.net.asam.xml.fbx.MULTIPLEXERTYPE;
import fibex3.net.asam.xml.fbx.MUXPARTTYPE;
import fibex3.net.asam.xml.fbx.PDUTYPE;
import fibex3.net.asam.xml.fbx.PDUTYPE2;
import fibex3.net.asam.xml.fbx.SEGMENTPOSITIONS;
import fibex3.net.asam.xml.fbx.STATICPART;
import fibex3.net.asam.xml.fbx.SWITCH;
import fibex3.net.asam.xml.fbx.SWITCHEDPDUINSTANCES;

import java.math.BigInteger;
import java.util.Collection;

/**
 *  Exporter to export PDU-segments into Elements
 *
 */
public class PDUTYPEExporter {
	/**
	 * Adds a static PDU instance whose ID is the segment's instance id and whose PDU-REF points at
	 * the segment id, which fillPdu also uses as the ID of the separate segment PDU element.
	 */
	private static void
	addStaticPduInst(final STATICPART xoStatPart, final FibexPDUSegments.PDUSegment part) {
		final GENERICPDUINSTANCETYPE xo = xoStatPart.addNewSTATICPDUINSTANCE();
		xo.setID(part.getInstId());
		xo.addNewPDUREF().setIDREF (part.getId());
	}

	private static void
	addSwitchedPduInst(final DYNAMICPART dynamicPart, final FibexPDUSegments.PDUSegment part) {
		// Switched instances are appended to the one SWITCHED-PDU-INSTANCES container of the
		// dynamic part, which newPart creates on first use.
		final SWITCHEDPDUINSTANCES.SWITCHEDPDUINSTANCE xo = newPart (dynamicPart);
		xo.setID(part.getInstId());
		xo.addNewPDUREF().setIDREF (part.getId());
		// The switch code is built from the text of the mux switch value, so a value 3 becomes
		// BigInteger 3; text that is not a decimal integer makes the BigInteger constructor throw
		// NumberFormatException.
		xo.setSWITCHCODE(new BigInteger(part.getMuxSwitch().toString()));
	}

	/**
	 * Each call adds a new SEGMENT-POSITIONS container holding one position with the range's start
	 * bit and bit length; true for the byte-order flag means high-low (Motorola) order.
	 */
	private static void fillSegment(MUXPARTTYPE xoMuxPart, FibexPDUSegments.SegmentRange dynPartRange, boolean wordTypeMotorola) {
		final SEGMENTPOSITIONS.SEGMENTPOSITION xo = xoMuxPart.addNewSEGMENTPOSITIONS().addNewSEGMENTPOSITION();
		xo.setISHIGHLOWBYTEORDER(wordTypeMotorola);
		xo.setBITPOSITION(dynPartRange.getMinBit());
		xo.setBITLENGTH(dynPartRange.getBitLength());
	}

	private static void fillSwitch(SignalPosition muxSignalPosition, final SWITCH xo) {
		final Signal muxSig = muxSignalPosition.getSignal();
		VersionExportHelper.fillVersion(muxSig, xo);
		// Start bit and length come from the mux signal's position in the PDU, while version data
		// and byte order come from the mux signal itself.
		xo.setBITPOSITION(muxSignalPosition.getFirstBitPosition4NoKMatrixExp());
		xo.setBITLENGTH(muxSignalPosition.getLengthMux().intValue());
		xo.setISHIGHLOWBYTEORDER(muxSig.isWordTypeMotorola());
	}

	private static SWITCHEDPDUINSTANCES.SWITCHEDPDUINSTANCE newPart(final DYNAMICPART dynamicPart) {
		// Reusing an existing container keeps all switched instances of one dynamic part in a
		// single list instead of one container per instance.
		SWITCHEDPDUINSTANCES xp = dynamicPart.getSWITCHEDPDUINSTANCES();
		if (xp == null)
			xp = dynamicPart.addNewSWITCHEDPDUINSTANCES();
		return xp.addNewSWITCHEDPDUINSTANCE();
	}

	/**
	 * @param xpElem     Fibex-Zielkontainer
	 */
	private static PDUTYPE newPdu(ELEMENTS xpElem) {
		if (xpElem.getPDUS() == null)           // PDUS-Container bei Bedarf anlegen
			xpElem.addNewPDUS();
		return xpElem.getPDUS().addNewPDU();
	}

	/*
	 * Instance Variables
	 */

	private SIGNALINSTANCETYPEExporter signalInstanceTypeExporter = new SIGNALINSTANCETYPEExporter();

	/**
	 *      PDU zu einem PduSignalPdu exportieren
	 */

	public PDUTYPE export(final FIBEX31ExportContext _context, final ELEMENTS xpElem, final PDU pPDU) {
		final PDUTYPE mainPdu = newPdu(xpElem);
		VersionExportHelper.fillVersion(pPDU, mainPdu);
		mainPdu.setID(_context.getPDUId(pPDU));
		// The frame-type string from FIBEXExportHelper is mapped onto the schema's PDU-TYPE
		// enumeration.
		mainPdu.setPDUTYPE(PDUTYPE2.Enum.forString (FIBEXExportHelper.getTLFrameType (pPDU)));
		if (pPDU.getMessageStructure() == null)
			return mainPdu;                     // fuer PDU ohne Struktur wird nichts weiter exportiert

		// A PDU without a length is written with a byte length of 0.
		mainPdu.setBYTELENGTH(pPDU.getLength() != null ? pPDU.getLength().intValue() : 0L);
		if (pPDU.isXCP_OR_TPLFrame())
			return mainPdu;                     // TransportProtokolle nicht weiter exportieren

		// FibexPDUSegments decides whether the PDU is multiplexed and groups its signal positions
		// into segments.
		final FibexPDUSegments wrap = FibexPDUSegments.create (_context, pPDU);
		if (!wrap.isMuxed()) {                          // Signale in das eine noetige Segment teilen
			// Unmultiplexed: all signal instances go straight into the main PDU element.
			getSignalInstanceTypeExporter().export(_context, mainPdu, wrap.getSigPosSegments());
		} else {                                                // Segente der PDU erzeugen und Muxer einfuegen
			// Multiplexed: the main PDU only holds the multiplexer, and the segment PDUs are added
			// as siblings in xpElem.
			exportMultiplexed (_context, xpElem, mainPdu.addNewMULTIPLEXER(), wrap);
		}
		return mainPdu;
	}

	/**
	 *  Export a muxed pdu
	 */
	public void exportMultiplexed (final FIBEX31ExportContext _context, final ELEMENTS xpElem
									, final MULTIPLEXERTYPE xoMux
									, final FibexPDUSegments wrap) {

		// Builds the switch first, then the dynamic part with one switched instance per non-empty
		// switch value, then the static part if it has content.
		final SWITCH xoSwitch = xoMux.addNewSWITCH();
		xoSwitch.setID(wrap.idSwitch());
		fillSwitch(wrap.getMuxPosition(), xoSwitch);
		// Segmente der im Switch verwendeten DynPart erzeugen soweit es welche gibt
		final DYNAMICPART xoMuxPart = xoMux.addNewDYNAMICPART();
		xoMuxPart.setID(wrap.idDynPart());
		xoMuxPart.setSHORTNAME(wrap.getName() + "_dynPart");
		xoMuxPart.setSHORTNAME(wrap.getName() + "_dynamic");
		// Stays true when every switch value yields an empty segment; otherwise it holds the byte
		// order of the last non-empty segment, which the dynamic part's segment position uses.
		boolean bMotorola = true;
		final FibexPDUSegments.PDUPartDyn dyn = wrap.createPartDynamic();
		final Collection<Integer> switchList = wrap.getSwitchList();
		// For a switch list of {1, 2}, two segments are built; an empty one gets neither a
		// switched instance nor its own PDU element.
		for (Integer iMux : switchList) {
			final FibexPDUSegments.PDUSegment muxedPart = dyn.createPartForMux(iMux);
			// Checked only when assertions are enabled: every muxed segment range must start at
			// bit 0.
			assert noOffset (muxedPart.getRange());

			// leere Segmente werden uebersprungen
			if (muxedPart.isEmpty())
				continue;

			bMotorola = muxedPart.isWordTypeMotorola();
			addSwitchedPduInst(xoMuxPart, muxedPart);
			fillPdu(_context, newPdu(xpElem), muxedPart);
		}
		// Written once after the loop, so the dynamic part has a single segment position covering
		// the whole dynamic range, however many switch values were non-empty.
		fillSegment(xoMuxPart, dyn.getRange(), bMotorola);

		// Segment der in der PDU verwendeten StaticPart erzeugen soweit es welche gibt
		final FibexPDUSegments.PDUPartStatic staticPart = wrap.createPartStatic();
		// A PDU whose signals all lie in the dynamic part gets no STATIC-PART element and no
		// static segment PDU.
		if (!staticPart.isEmpty()) {
			final STATICPART xoStatPart = xoMux.addNewSTATICPART();
			xoStatPart.setID(staticPart.getMain().idStatPart());
			xoStatPart.setSHORTNAME(staticPart.getName() + "Part");
			xoStatPart.setSHORTNAME(staticPart.getName());
			addStaticPduInst (xoStatPart, staticPart);
			fillPdu(_context, newPdu(xpElem), staticPart);
			fillSegment(xoStatPart, staticPart.getRange(), staticPart.isWordTypeMotorola());
		}
	}

	/**
	 * True only when the range starts at bit 0; a range starting at bit 8 returns false.
	 */
	protected static boolean
	noOffset (FibexPDUSegments.SegmentRange muxedRange) {
		return muxedRange.getMinBit().intValue() == 0;
	}

	/**
	 * pdu in segment umfuellen
	 * @param _context
	 * @param xoPdu zu fuellendes Fibex-Segment
	 * @param part  nur zur Bestimmung der Id, Name...
	 */
	protected void
	fillPdu(FIBEX31ExportContext _context, final PDUTYPE xoPdu, FibexPDUSegments.PDUSegment part) {
		// The segment id set here is the same value a switched or static instance references
		// through its PDU-REF.
		xoPdu.setID(part.getId());
		xoPdu.setSHORTNAME(part.getName());
		final PDU pdu = part.getPdu();
		// Long name and description come from the underlying PDU, so all segments of one PDU carry
		// the same texts.
		VersionExportHelper.fillLongNameDesc(pdu, xoPdu);
		xoPdu.setPDUTYPE(PDUTYPE2.Enum.forString (FIBEXExportHelper.getTLFrameType (pdu)));
		// The byte length is the segment's full byte length, not the length of the whole PDU.
		xoPdu.setBYTELENGTH(part.getFullByteLength().intValue());
		getSignalInstanceTypeExporter().export(_context, xoPdu, part.getSigPosSegments());
	}

	// Accessing
	public SIGNALINSTANCETYPEExporter getSignalInstanceTypeExporter() {return signalInstanceTypeExporter;}
	/**
	 * Replacing the delegate changes how both export and fillPdu write signal instances.
	 */
	public void setSignalInstanceTypeExporter(SIGNALINSTANCETYPEExporter pSignalInstanceTypeExporter) {signalInstanceTypeExporter = pSignalInstanceTypeExporter;}
}
