/*
 * Represents one FlexRay frame triggering built from a PDU triggering of the network data, and
 * writes it as an AUTOSAR 3.2 FLEXRAY-FRAME-TRIGGERING. The constructor marks it as type FR and
 * names it with an FT_ prefix from the message. Then init collects the frame's signal triggerings,
 * absolutely scheduled timings and PDU triggerings. export322 writes the timings, then the frame
 * port references, the frame reference and the PDU triggering references. It looks the ports and
 * the frame up in the export model by bus name and message name.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.ecu.EcuFramePort;
import de.evrirel.eedb.network.exchange.autosar32.model.frame.Frame;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.autosar.x322.FLEXRAYFRAMETRIGGERING;
import org.autosar.x322.FLEXRAYPHYSICALCHANNEL;
import org.autosar.x322.FRAMEPORTSUBTYPESENUM;
import org.autosar.x322.FRAMESUBTYPESENUM;
import org.autosar.x322.IPDUTRIGGERINGSUBTYPESENUM;

public class FlexRayFrameASRTriggering extends AbstractFrameTriggering
{
    private static final String FT = "FT_";

    List<FlexRayAbsolutelyScheduledTiming> asrScheduledTimings = new ArrayList<FlexRayAbsolutelyScheduledTiming>();

    FlexRayFrameASRTriggering(AutosarExportModel32 model, AbstractPhysicalChannel channel, Bus bus, PDUTriggering pduTriggering)
    {
        super(model, channel, getShortNameFromElement(bus), getShortNameFromElement(pduTriggering.getMessage()), pduTriggering.getMessage(), pduTriggering, bus);
        // The FR type is what lets FRPhysicalChannel select this triggering and cast it to this
        // class.
        type = AbstractASRTriggering.TYPE.FR;
        setShortNameFromElement(FT, (String) null, pduTriggering.getMessage());
        init(model, channel, bus, pduTriggering);

    }

    private void init(AutosarExportModel32 model, AbstractPhysicalChannel channel, Bus bus, PDUTriggering pduTriggering)
    {
        // The superclass init runs first with the message structure, before the lists of this
        // class are filled.
        super.init(bus, pduTriggering.getMessage().getMessageStructure());

        // Sorting gives a stable output order; signals the model does not accept as valid for the
        // message structure are dropped.
        for (CANSignalTriggering st : CommonAutosarModel.sort(pduTriggering.getSignalTriggerings(model.getCfg())))
        {
            if (model.isValidSignal(st.getMessage().getMessageStructure(), st.getSignal()))
            {
                signalTriggerings.add(new SignalTriggering(model, channel, bus, this, st));
            }
        }

        // Each timing is wrapped in the order set by the sort and exported in that order.
        for (AbsolutelyScheduledTiming ast : CommonAutosarModel.sort(pduTriggering.getAbsolutelyScheduledTimings(model.getCfg())))
        {
            asrScheduledTimings.add(new FlexRayAbsolutelyScheduledTiming(model, this, bus, pduTriggering, ast));
        }

        addPDUTriggerings(bus, pduTriggering.getMessage());

    }

    public void export322(AutosarExportContext32 _context, FLEXRAYPHYSICALCHANNEL.FRAMETRIGGERINGSS frameTriggerings)
    {
        FLEXRAYFRAMETRIGGERING frFrameTRIGGERINGS = registerForUUID(_context, frameTriggerings.addNewFLEXRAYFRAMETRIGGERING());
        frFrameTRIGGERINGS.setSHORTNAME(getShortName());

        // The timings container is added only when there is at least one timing.
        if (!asrScheduledTimings.isEmpty())
        {
            FLEXRAYFRAMETRIGGERING.ABSOLUTELYSCHEDULEDTIMINGS asTimings = frFrameTRIGGERINGS.addNewABSOLUTELYSCHEDULEDTIMINGS();
            for (FlexRayAbsolutelyScheduledTiming ast : asrScheduledTimings)
            {
                ast.export322(asTimings);
            }
        }

        // FRAME-PORT-REFS is always added, and stays empty if no port is found.
        FLEXRAYFRAMETRIGGERING.FRAMEPORTREFS framePortRefs = frFrameTRIGGERINGS.addNewFRAMEPORTREFS();
        List<String> frameRefs = getModel().findFilteredElementRefsWithBusMsgName(_context, EcuFramePort.class, busName, msgName);
        // Port references are sorted so their order in the output does not depend on lookup order.
        Collections.sort(frameRefs);
        for (String portRef : frameRefs)
        {
            FLEXRAYFRAMETRIGGERING.FRAMEPORTREFS.FRAMEPORTREF framePortRef = framePortRefs.addNewFRAMEPORTREF();
            framePortRef.setDEST(FRAMEPORTSUBTYPESENUM.FRAME_PORT);
            setText(framePortRef, portRef);
        }

        FLEXRAYFRAMETRIGGERING.FRAMEREF frameRef = frFrameTRIGGERINGS.addNewFRAMEREF();
        // The frame is looked up with the same bus and message name as the ports, and referenced
        // by its path.
        Frame f = getModel().findElementWithBusMsgName(Frame.class, busName, msgName);
        frameRef.setDEST(FRAMESUBTYPESENUM.FRAME);
        setText(frameRef, f.getPath());

        FLEXRAYFRAMETRIGGERING.IPDUTRIGGERINGREFS pduTrigRefs = frFrameTRIGGERINGS.addNewIPDUTRIGGERINGREFS();
        // One reference is written for each PDU triggering in the inherited list, with no ECU
        // extract check here.
        for (PDUASRTriggering t : pduTriggerings)
        {
            FLEXRAYFRAMETRIGGERING.IPDUTRIGGERINGREFS.IPDUTRIGGERINGREF pduTRef = pduTrigRefs.addNewIPDUTRIGGERINGREF();
            pduTRef.setDEST(IPDUTRIGGERINGSUBTYPESENUM.I_PDU_TRIGGERING);
            setText(pduTRef, t.getPath());
        }
    }

}
