/*
 * Writes the FRAME-TRIGGERING elements of one PDU triggering into a channel element. It adds one
 * main triggering that refers to the frame and holds the timings. For every multiplex group of the
 * frame it adds one more triggering that refers to that group's subframe.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;
import de.tellevo.util.PartitionMap;

import fibexplus.net.asam.xml.fbx.CHANNELTYPE;
import fibexplus.net.asam.xml.fbx.FRAMEREFDocument;
import fibexplus.net.asam.xml.fbx.FRAMETRIGGERINGTYPE;
import fibexplus.net.asam.xml.fbx.SUBFRAMEREFDocument;

public class FRAMETRIGGERINGTYPEExporter {

    private TIMINGSExporter timingsExporter = new TIMINGSExporter();

    public TIMINGSExporter getTimingsExporter()
    {
        return timingsExporter;
    }

    public void setTimingsExporter(TIMINGSExporter pTimingsExporter)
    {
        timingsExporter = pTimingsExporter;
    }

	public FRAMETRIGGERINGTYPE export(FIBEXPLUSExportContext _context, CHANNELTYPE pChannelType, FlexRayChannel pChannel, PDUTriggering pTriggering) {
		// The container is created on first use only, so repeated calls for the same channel
		// append to one FRAME-TRIGGERINGS.
		if (pChannelType.getFRAMETRIGGERINGS() == null) {
            pChannelType.addNewFRAMETRIGGERINGS();
        }
        FRAMETRIGGERINGTYPE frameTriggeringType = pChannelType.getFRAMETRIGGERINGS().addNewFRAMETRIGGERING();
        // The ID is derived by the context from channel and message, so the same message on
        // channels A and B gets different triggering IDs.
        frameTriggeringType.setID(_context.getFrameTriggeringId(pChannel, pTriggering.getMessage()));

        // Add FRAMEREF element
        FRAMEREFDocument.FRAMEREF frameRef = frameTriggeringType.addNewFRAMEREF();
        // Uses the same context method as FRAMETYPEExporter uses for the FRAME ID, so the
        // reference matches the exported frame.
        frameRef.setIDREF(_context.getFrameId(pTriggering.getMessage()));

        // Add SubFrameReference elements, if necessary
        MessageStructure frame = pTriggering.getMessage().getMessageStructure();
		// Messages without a message structure get only the main triggering.
		if (frame != null) {
			PartitionMap muxSignalPositionGroups = frame.getMUXSignalPositionGroups(_context.config);
			for (Object muxGroupObj : muxSignalPositionGroups.keySet()) {
				Integer muxGroup = (Integer) muxGroupObj;
				// The subframe triggerings are appended after the main triggering and receive no
				// TIMINGS. For groups 1 and 2 this gives three triggerings: main, group 1, group
				// 2.
				FRAMETRIGGERINGTYPE frameTriggeringTypeSubframe = pChannelType.getFRAMETRIGGERINGS().addNewFRAMETRIGGERING();
		        frameTriggeringTypeSubframe.setID(_context.getFrameTriggeringId(pChannel, pTriggering.getMessage(), muxGroup));

		        // Add SUBFRAMEREF element
		        SUBFRAMEREFDocument.SUBFRAMEREF subframeRef = frameTriggeringTypeSubframe.addNewSUBFRAMEREF();
		        // Uses the same context method and group as the SUBFRAME ID written by
		        // FRAMETYPEExporter, so the reference resolves.
		        subframeRef.setIDREF(_context.getSubFrameId(pTriggering.getMessage(), muxGroup));
	        }
		}

        // Add TIMINGS element
        FRAMETRIGGERINGTYPE.TIMINGS timings = frameTriggeringType.addNewTIMINGS();
        // The timings are attached to the main triggering only, after the subframe triggerings
        // have been added.
        getTimingsExporter().export(_context, timings, pChannel, pTriggering);
        return frameTriggeringType;
	}
}
