/*
 * Models the triggering of one FlexRay frame on a physical channel and exports it as a
 * FLEXRAY-FRAME-TRIGGERING element. The constructor records the short names of the frame's PDUs in
 * pduNames and creates one absolutely scheduled timing. updateTriggerings must run before export,
 * because the PDU-triggering references written at export come only from triggerings it has
 * linked. pduNames is the key shared by that linking, the frame-port lookup and isContainedPdu.
 * Export writes the children in a fixed order: short name, port refs, frame ref, PDU triggerings,
 * timings and two false flags.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuFramePort;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.frame.ASRFlexRayFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.schema.r40.FLEXRAYFRAMETRIGGERING;
import org.autosar.schema.r40.FLEXRAYPHYSICALCHANNEL;
import org.autosar.schema.r40.FRAMEPORTSUBTYPESENUM;
import org.autosar.schema.r40.FRAMESUBTYPESENUM;
import org.autosar.schema.r40.PDUTRIGGERINGREFCONDITIONAL;
import org.autosar.schema.r40.PDUTRIGGERINGSUBTYPESENUM;

public class FlexRayFrameASRTriggering extends AbstractFrameTriggering<FLEXRAYPHYSICALCHANNEL.FRAMETRIGGERINGS> {
    /**
     * Holds exactly one timing, added by init during construction.
     */
    private final List<FlexRayAbsolutelyScheduledTiming> asrAsts = new ArrayList<>();
    /**
     * Holds the frame id rather than the frame name; it is the last key in the lookup for the
     * exported frame.
     */
    private final String tFlexrayFrameName;
    /**
     * Because this is a set, PDUs that share a short name count only once, and its iteration order
     * is not fixed.
     */
    private Set<String> pduNames = new HashSet<>();

    public FlexRayFrameASRTriggering(AutosarExportModel41 model, AbstractPhysicalChannel<?> c, Bus bus,
            TransientFlexRayFrame tFrame, boolean isTp, List<IDBObject> uuids) {
        // The ECU filter is built from the ECUs that the model finds for the frame's PDUs on this
        // bus.
        super(model, c, getShortNameFromElement(bus), tFrame.getName(), isTp, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(model.getEcusByMsgs(tFrame.getPDUs(), bus)), uuids.toArray(new IDBObject[0]));
        // Marking the triggering as FR lets FlexRayPhysicalChannel select it through
        // getTriggerings(TYPE.FR) and cast it to this class.
        type = TYPE.FR;
        tFlexrayFrameName = tFrame.getFrameId();
        // Replaces the short name from the superclass with one based on the frame id, so a frame
        // id X1 gives FT_X1.
        setShortNameFromConstant("FT_" + tFrame.getFrameId());
        for (PDU pdu : tFrame.getPDUs()) {
            pduNames.add(getShortNameFromElement(pdu));
        }
        // Runs after pduNames is filled and passes this object as the parent from which the timing
        // derives its ECU filter.
        init(model, bus, tFrame, uuids);
        // Set last, so the discriminator uses the final FT_ short name.
        setUuidDiscriminator(getShortName());
    }

    private void init(AutosarExportModel41 model, Bus bus, TransientFlexRayFrame tFrame, List<IDBObject> uuids) {
        asrAsts.add(new FlexRayAbsolutelyScheduledTiming(model, this, bus, tFrame, uuids));
    }

    /**
     * Links every PDU triggering whose message name is one of this frame's PDU short names. The
     * contains check keeps repeated calls from adding a PDU triggering twice, and its signal
     * triggerings are appended only when the PDU triggering is newly linked.
     */
    public void updateTriggerings(List<PDUASRTriggering<?>> list) {
        for (PDUASRTriggering<?> pduTriggering : list) {
            if (pduNames.contains(pduTriggering.getMsgName()) && !getPduTriggerings().contains(pduTriggering)) {
                getPduTriggerings().add(pduTriggering);
                getSignalTriggerings().addAll(pduTriggering.getSignalTriggerings());
            }
        }
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context,
            FLEXRAYPHYSICALCHANNEL.FRAMETRIGGERINGS frameTRIGGERINGS) {
        // The children below are added in call order, and that order fixes their order in the XML
        // output.
        FLEXRAYFRAMETRIGGERING flexRayFrameTRIGGERING = registerForUUID(context,
                frameTRIGGERINGS.addNewFLEXRAYFRAMETRIGGERING());
        flexRayFrameTRIGGERING.addNewSHORTNAME().setStringValue(getShortName());
        exportElementFramePortRefs(context, flexRayFrameTRIGGERING.addNewFRAMEPORTREFS());
        exportElementFrameRef(flexRayFrameTRIGGERING.addNewFRAMEREF());
        exportElementPduTriggerings(context, flexRayFrameTRIGGERING.addNewPDUTRIGGERINGS());
        exportElementAsts(context, flexRayFrameTRIGGERING.addNewABSOLUTELYSCHEDULEDTIMINGS());
        flexRayFrameTRIGGERING.addNewALLOWDYNAMICLSDULENGTH().setStringValue(String.valueOf(FALSE));
        flexRayFrameTRIGGERING.addNewPAYLOADPREAMBLEINDICATOR().setStringValue(String.valueOf(FALSE));
    }

    private void exportElementFrameRef(FLEXRAYFRAMETRIGGERING.FRAMEREF frameRefElement) {
        // When no frame matches, only DEST is set and the reference is left without text.
        ASRFlexRayFrame f = getModel().findElementWithBusMsgFrameName(ASRFlexRayFrame.class, busName,
                msgName, tFlexrayFrameName);
        frameRefElement.setDEST(FRAMESUBTYPESENUM.FLEXRAY_FRAME);
        if (f != null) {
            setText(frameRefElement, f.getPath());
        }
    }

    private void exportElementFramePortRefs(AutosarExportContext41 context,
            FLEXRAYFRAMETRIGGERING.FRAMEPORTREFS framePortRefsElement) {
        List<String> portRefs = new ArrayList<>();
        for (String pduName : pduNames) {
            portRefs.addAll(getModel().findFilteredElementRefsWithBusMsgName(context,
                    EcuFramePort.class, busName, pduName));
        }
        // Sorting makes the port-reference order stable even though pduNames is a HashSet with no
        // fixed order.
        Collections.sort(portRefs);
        for (String portRef : portRefs) {
            FLEXRAYFRAMETRIGGERING.FRAMEPORTREFS.FRAMEPORTREF framePortRef = framePortRefsElement.addNewFRAMEPORTREF();
            framePortRef.setDEST(FRAMEPORTSUBTYPESENUM.FRAME_PORT);
            setText(framePortRef, portRef);
        }
    }

    private void exportElementPduTriggerings(AutosarExportContext41 context,
            FLEXRAYFRAMETRIGGERING.PDUTRIGGERINGS pduTriggeringsElement) {
        // Only PDU triggerings that are exportable in this context get a reference, and each one
        // gets its own conditional wrapper.
        for (PDUASRTriggering<?> t : pduTriggerings) {
            if (t.isExportable(context)) {
                PDUTRIGGERINGREFCONDITIONAL pduTRefCond = pduTriggeringsElement.addNewPDUTRIGGERINGREFCONDITIONAL();
                PDUTRIGGERINGREFCONDITIONAL.PDUTRIGGERINGREF pduTRef = pduTRefCond.addNewPDUTRIGGERINGREF();
                pduTRef.setDEST(PDUTRIGGERINGSUBTYPESENUM.PDU_TRIGGERING);
                setText(pduTRef, t.getPath());
            }
        }
    }

    private void exportElementAsts(AutosarExportContext41 context,
            FLEXRAYFRAMETRIGGERING.ABSOLUTELYSCHEDULEDTIMINGS astsElement) {
        for (FlexRayAbsolutelyScheduledTiming frAst : asrAsts) {
            frAst.export(context, astsElement);
        }
    }
    
    /**
     * The match is exact against the PDU short names collected in the constructor.
     */
    public boolean isContainedPdu(String pdu) {
		return pduNames.contains(pdu);
	}
}
