/*
 * Builds one FRAME element for a PDU. The element gets the mapped short name, an optional long
 * name, an ID and a frame type. For frames that have a message structure it adds the signal
 * instances, the byte length and, when multiplex groups exist, one MULTIPLEXER for each group with
 * its switch, data and subframe.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;
import de.tellevo.util.PartitionMap;

import fibexplus.net.asam.xml.fbx.FIBEXDocument;
import fibexplus.net.asam.xml.fbx.FRAMETYPE;
import fibexplus.net.asam.xml.fbx.MULTIPLEXERSDocument;
import fibexplus.net.asam.xml.fbx.MULTIPLEXERTYPE;
import fibexplus.net.asam.xml.fbx.SUBFRAMETYPE;

import java.math.BigInteger;
import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class FRAMETYPEExporter {

	// Writes one signal instance for each signal position of the frame.
	private SIGNALINSTANCETYPEExporter signalInstanceTypeExporter = new SIGNALINSTANCETYPEExporter();

	public FRAMETYPE export(FIBEXPLUSExportContext _context, FIBEXDocument.FIBEX.ELEMENTS pElements, PDU pPDU, NameMapping _mappings) {
		// Created on first use, so every PDU of one document lands in the same FRAMES container.
		if (pElements.getFRAMES() == null) {
			pElements.addNewFRAMES();
		}
		FRAMETYPE frameType = pElements.getFRAMES().addNewFRAME();
		String pduName = pPDU.getName();
		String pduNewName = _mappings.getMessage(pPDU.getName());
		// A mapped name replaces the PDU name before short-name conversion; without a mapping the
		// PDU name is used.
		if (pduNewName != null) {
			pduName = pduNewName;
		}
		frameType.setSHORTNAME(FIBEXExportHelper.convertShortName(pduName));
		// LONG-NAME is omitted when the name-and-number text is empty.
		if (pPDU.getNameAndNumber(_context.config).length() > 0) {
			frameType.addNewLONGNAME().setStringValue(pPDU.getNameAndNumber(_context.config));
		}
		frameType.setID(_context.getFrameId(pPDU));
		// BAP frames are exported with frame type OTHER
		String type = pPDU.getFrameType() == PDU.FrameType.BAP ? PDU.FrameType.OTHER.name() : FIBEXExportHelper.getTLFrameType(pPDU);
		// The type string must name a FRAME-TYPE value of the schema; BAP PDUs become OTHER, and
		// all others take the helper's value.
		frameType.setFRAMETYPE(FRAMETYPE.FRAMETYPE2.Enum.forString(type));
		MessageStructure frame = pPDU.getMessageStructure();
		if (frame != null) {
			if (!pPDU.isXCP_OR_TPLFrame()) {
				// Copying into a TreeSet orders the signal instances by the natural order of
				// SignalPosition, whatever order the structure returns.
				for (SignalPosition signalPosition : new TreeSet<SignalPosition>(frame.getSignalPositions(_context.config))) {
					getSignalInstanceTypeExporter().export(_context, frameType, pPDU, signalPosition, _mappings);
				}
			}

			// Set for XCP and TPL frames too; getLength must not be null.
			frameType.setBYTELENGTH(frame.getLength().intValue());

			// Export MULTIPLEXERS
			PartitionMap muxSignalPositionGroups = frame.getMUXSignalPositionGroups(_context.config);
			if (!muxSignalPositionGroups.keySet().isEmpty()) {
				MULTIPLEXERSDocument.MULTIPLEXERS multiplexers = frameType.addNewMULTIPLEXERS();

				// Counts from 0 in the key order of the partition map, and SWITCH and DATA of one
				// group share the same number.
				int sequenceNumber = 0;
				for (Object muxGroupObj : muxSignalPositionGroups.keySet()) {
					Integer muxGroup = (Integer) muxGroupObj;
					// Sums the lengths of the group's positions and skips null lengths. Lengths 8,
					// 4 and null give 12, which both SWITCH and DATA receive.
					int bitLength = 0;
					Set signalPositions = muxSignalPositionGroups.getPartition(muxGroup);
					for (Object signalPositionObj : signalPositions) {
						SignalPosition signalPosition = (SignalPosition) signalPositionObj;
						if (signalPosition.getLength() != null) {
							bitLength += signalPosition.getLength().intValue();
						}
					}

					MULTIPLEXERTYPE multiplexerType = multiplexers.addNewMULTIPLEXER();
					MULTIPLEXERTYPE.SWITCH multiplexerSwitch = multiplexerType.addNewSWITCH();
					multiplexerSwitch.setID(_context.getMultiplexerSwitchId(pPDU, muxGroup));
					// Names are built from the group number, so group 3 gives muxSwitch_3,
					// muxData_3 and subFrame_3.
					multiplexerSwitch.setSHORTNAME("muxSwitch_" + muxGroup);
					multiplexerSwitch.addNewLONGNAME().setStringValue("muxSwitch_" + muxGroup);
					multiplexerSwitch.addNewDESC().setStringValue("muxSwitch_" + muxGroup);
					multiplexerSwitch.setBITLENGTH(bitLength);
					multiplexerSwitch.setSEQUENCENUMBER(sequenceNumber);

					MULTIPLEXERTYPE.DATA multiplexerData = multiplexerType.addNewDATA();
					multiplexerData.setID(_context.getMultiplexerDataId(pPDU, muxGroup));
					multiplexerData.setSHORTNAME("muxData_" + muxGroup);
					multiplexerData.setSHORTNAME("muxData_" + muxGroup);
					multiplexerData.addNewLONGNAME().setStringValue("muxData_" + muxGroup);
					multiplexerData.addNewDESC().setStringValue("muxData_" + muxGroup);
					multiplexerData.setBITLENGTH(bitLength);
					multiplexerData.setSEQUENCENUMBER(sequenceNumber);

					// A group without positions gets no SUBFRAMES, so no SUBFRAME exists for the
					// subframe reference written by FRAMETRIGGERINGTYPEExporter.
					if (!signalPositions.isEmpty()) {
						MULTIPLEXERTYPE.DATA.SUBFRAMES subframes = multiplexerData.addNewSUBFRAMES();
						SUBFRAMETYPE subframe = subframes.addNewSUBFRAME();
						// The switch code is the group number itself, so group 3 gives switch code
						// 3.
						subframe.setSWITCHCODE(new BigInteger(muxGroup.toString()));
						subframe.setID(_context.getSubFrameId(pPDU, muxGroup));
						subframe.setSHORTNAME("subFrame_" + muxGroup);
					}

					sequenceNumber++;
				}
			}
		}
		return frameType;
	}

	public SIGNALINSTANCETYPEExporter getSignalInstanceTypeExporter() {
		return signalInstanceTypeExporter;
	}

	public void setSignalInstanceTypeExporter(SIGNALINSTANCETYPEExporter pSignalInstanceTypeExporter) {
		signalInstanceTypeExporter = pSignalInstanceTypeExporter;
	}
}
