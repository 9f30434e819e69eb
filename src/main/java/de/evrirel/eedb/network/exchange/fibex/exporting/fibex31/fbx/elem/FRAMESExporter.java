/*
 * Writes one FIBEX FRAME for each exportable FlexRay frame across all channels, with its PDU
 * instances, and works out the frame byte length from the highest bit used. Channels and frames
 * are copied into TreeSets so they are handled in their natural order. A PDU instance counter runs
 * across every frame and channel, so instance IDs stay unique within the FRAMES element. The frame
 * type is set only when every XCP PDU in the frame maps to one transport-layer frame type.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem;

import de.evrirel.eedb.network.businessobjects.can.MinimalUniqueFrameMap;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;

import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.FRAMETYPE;
import fibex3.net.asam.xml.fbx.FRAMETYPE2;
import fibex3.net.asam.xml.fbx.PDUINSTANCES;
import fibex3.net.asam.xml.fbx.PDUINSTANCETYPE;
import fibex3.net.asam.xml.fbx.PDUREFDocument;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FRAMESExporter {

	public ELEMENTS.FRAMES export(FIBEX31ExportContext _context, ELEMENTS elements,
						 Map<FlexRayChannel, MinimalUniqueFrameMap> frameMaps) {
		
		int pduInstanceNum = 0;
		Set<FlexRayChannel> frChannels = new TreeSet<FlexRayChannel>(frameMaps.keySet());
		for(FlexRayChannel channel : frChannels) {
			// The same frame object may sit in the maps of several channels; here it is written
			// once for each channel map that holds it.
			Set<TransientFlexRayFrame> tFrames = new TreeSet<TransientFlexRayFrame>(frameMaps.get(channel).getFrames());
			for(TransientFlexRayFrame tframe : tFrames) {
				if(tframe.isExportable()) {
					TreeSet<TransientFlexRayFrame.PDUInst> frameAsts = new TreeSet<TransientFlexRayFrame.PDUInst>(tframe.getTimings());
					// FRAMES is created only when an exportable frame exists, so the method
					// returns null if no frame is exported.
					if(elements.getFRAMES() == null) {
						elements.addNewFRAMES();
					}
					
					ELEMENTS.FRAMES frames = elements.getFRAMES();
					FRAMETYPE frame = frames.addNewFRAME();
					setFrameType(frame, frameAsts);
					frame.setID(tframe.getFrameId());
					frame.setSHORTNAME(tframe.getFrameId());
					
					PDUINSTANCES pduInstances = frame.addNewPDUINSTANCES();
					
					// lastBit holds the highest bit used by any PDU body or update bit; it starts
					// at -1 so an empty frame ends with byte length 0.
					long lastBit = -1;
					
					for(TransientFlexRayFrame.PDUInst pduInst : frameAsts) {
						PDUINSTANCETYPE pduInstance = pduInstances.addNewPDUINSTANCE();
						PDUREFDocument.PDUREF pduRef = pduInstance.addNewPDUREF();
						pduRef.setIDREF(_context.getPDUId(pduInst.getPdu()));
						if(pduInst.getUpdateBitPosition() != null) {
							pduInstance.setPDUUPDATEBITPOSITION(pduInst.getUpdateBitPosition().intValue());
						}
						
						int bitPosition = pduInst.getPduPosition() * 8;
						// Example: a PDU at byte position 2 with length 4 gives bitPosition 16 and
						// lastPduBit 16 + 32 - 1 = 47.
						int lastPduBit = bitPosition + 8 * pduInst.getPdu().getLength().intValue() -1;
						
						if(pduInst.getUpdateBitPosition() != null && pduInst.getUpdateBitPosition().intValue() > lastBit) {
							lastBit = pduInst.getUpdateBitPosition().intValue();
						}

						// create pdu instance id
						pduInstance.setID(FIBEXExportHelper.getPDUInstanceId(pduInstanceNum));
						
						if (bitPosition >= 0) {
							pduInstance.setBITPOSITION(bitPosition);
						}
						
						Iterator<? extends SignalPosition> iterator = pduInst.getPdu().getSignalPositions(_context.config).iterator();
						while (iterator.hasNext()) {
							SignalPosition signalPosition = iterator.next();
							// Each signal overwrites the byte order flag, so the value from the
							// last signal position is the one kept, and the flag is not set for a
							// PDU without signals.
							pduInstance.setISHIGHLOWBYTEORDER(signalPosition.getSignal().isWordTypeMotorola());
						}

						if(lastPduBit > lastBit) {
							lastBit = lastPduBit;
						}
						
						pduInstanceNum++;
					}
					
					// byte length is rounded up to an even number of bytes
					long length = 0;
					if(lastBit != -1) {
						// Example: lastBit 47 gives 47 / 8 + 1 = 6 bytes, which stays 6; lastBit
						// 39 gives 5, which is rounded up to 6.
						length = lastBit / 8 + 1;
						if (length % 2 != 0) {
							length = length + 1;
						}
					}
					
					frame.setBYTELENGTH(length);
				}
			}
		}
		
		return elements.getFRAMES();
	}
	
	/**
	 * Returns the shared transport-layer frame type of the XCP PDUs, or null if any PDU has no
	 * frame type, if there are no XCP PDUs, or if they map to more than one type; PDUs that are
	 * not XCP are ignored.
	 */
	public static String getUniqueXCPFrameType(TreeSet<TransientFlexRayFrame.PDUInst> frameAsts) {
		HashSet<String> pduFrameTypes = new HashSet<String>();
		for(TransientFlexRayFrame.PDUInst pduInst : frameAsts) {
			PDU.FrameType frameType = pduInst.getPdu().getFrameType();
			
			// Unknown frame type
			if(frameType == null) {
				return null;
			} 
			
			if(frameType == PDU.FrameType.XCP_PRE_CONFIGURED || frameType == PDU.FrameType.XCP_RUNTIME_CONFIGURED) {
				pduFrameTypes.add(FIBEXExportHelper.getTLFrameType(pduInst.getPdu()));
			}
		}
		
		if(pduFrameTypes.size() == 1) {
			return pduFrameTypes.iterator().next();
		} else {
			return null;
		}
	}

	private void setFrameType(FRAMETYPE frame, TreeSet<TransientFlexRayFrame.PDUInst> frameAsts) {
		
		String frameType = getUniqueXCPFrameType(frameAsts);
		
		if(frameType != null) {
			// A null result leaves FRAMETYPE unset rather than writing a default.
			frame.setFRAMETYPE(FRAMETYPE2.Enum.forString(frameType));
		}
		
	}
}
