/*
 * Appends one FlexRay frame triggering to a FIBEX channel element. The entry references the frame
 * by its id and takes its ID from the export context, keyed by channel, slot, base cycle and cycle
 * repetition. It also records an absolutely scheduled timing with those three schedule values.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.inst;

import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;

import fibex3.net.asam.xml.fbx.ABSOLUTELYSCHEDULEDTIMINGTYPE;
import fibex3.net.asam.xml.fbx.CHANNELTYPE;
import fibex3.net.asam.xml.fbx.FRAMEREFDocument;
import fibex3.net.asam.xml.fbx.FRAMETIMINGS;
import fibex3.net.asam.xml.fbx.FRAMETRIGGERINGTYPE;
import fibex3.net.asam.xml.fbx.flexray.CYCLEREPETITIONTYPE;
import fibex3.net.asam.xml.fbx.flexray.SLOTIDTYPE;

import java.math.BigInteger;

public class FrameTRIGGERINGTYPEExporter {

    public void export (final FIBEX31ExportContext _context, final CHANNELTYPE channelType, final FlexRayChannel pChannel,
            final TransientFlexRayFrame frame) {

        // The container is created only on the first call for this channel, so triggerings for
        // later frames are appended beside earlier ones instead of replacing them.
        if (channelType.getFRAMETRIGGERINGS() == null) {
            channelType.addNewFRAMETRIGGERINGS();
        }
        
        CHANNELTYPE.FRAMETRIGGERINGS frameTriggerings = channelType.getFRAMETRIGGERINGS();
        FRAMETRIGGERINGTYPE frameTriggering = frameTriggerings.addNewFRAMETRIGGERING();

        // Elements
        
        FRAMEREFDocument.FRAMEREF frameRef = frameTriggering.addNewFRAMEREF();
        frameRef.setIDREF(frame.getFrameId());
        
        // Attributes
        
        frameTriggering.setID(_context.getFrameTriggeringId(pChannel, frame.getSlotId(), frame.getBaseCycle(), frame.getCycleRepetition()));
        
        // The record part
        FRAMETIMINGS frameTimings = frameTriggering.addNewTIMINGS();
        ABSOLUTELYSCHEDULEDTIMINGTYPE absoluteTiming = frameTimings.addNewABSOLUTELYSCHEDULEDTIMING();
         
        // Fill it with content
        absoluteTiming.setBASECYCLE((short)frame.getBaseCycle());
        SLOTIDTYPE slotIdType = SLOTIDTYPE.Factory.newInstance();
        slotIdType.setBigIntegerValue(BigInteger.valueOf(frame.getSlotId()));
        absoluteTiming.xsetSLOTID(slotIdType);
        CYCLEREPETITIONTYPE cycleRepetitionType = CYCLEREPETITIONTYPE.Factory.newInstance();
        cycleRepetitionType.setShortValue((short) frame.getCycleRepetition());
        absoluteTiming.xsetCYCLEREPETITION(cycleRepetitionType);
    }
}
