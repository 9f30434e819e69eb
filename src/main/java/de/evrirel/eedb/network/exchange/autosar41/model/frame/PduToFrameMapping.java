/*
 * Links a frame to the PDU it carries and exports that link as a PDU-TO-FRAME-MAPPING. The
 * frame-based constructors take the start position and PDU type from the frame and name the
 * mapping after the frame's message. The FlexRay constructors take them from one PDU instance,
 * convert its byte position to bits and record its update bit. At export the PDU is looked up in
 * the model by class, bus and name, and its type and path fill the PDU reference.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.frame;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.MultiplexedIPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.NPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.NmPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.SecuredIPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.SignalIPDU;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.UserDefinedPDU;

import org.autosar.schema.r40.PDUTOFRAMEMAPPING;

public class PduToFrameMapping extends AbstractModelElement<PDUTOFRAMEMAPPING> {

    /**
     * Owning frame; its bus name, message name and byte order are read again at export time.
     */
    protected final Frame frame;

    // For FlexRay
    protected String pduName;

    // For FlexRay
    private Integer updateBitPos;

    /**
     * Bit offset of the PDU inside the frame, written as START-POSITION.
     */
    private final Integer startPos;

    /**
     * PDU type code that getPDUClass turns into the model class used to find the PDU.
     */
    protected final int pduType;

    public PduToFrameMapping(Frame frame, IEcuFilter ecuFilter) {
        super(frame.getModel(), frame, frame.getBusFilter(), ecuFilter, frame.getCPUPortFilter(), (IDBObject[])null);
        this.frame = frame;
        this.pduType = frame.getpduType();
        this.startPos = frame.startPos;

        // The short name is the frame's PTF string followed by its message name, scoped to the
        // frame's bus.
        setShortNameFromElement(new StringBuilder(frame.getPTFString()).append(frame.getMsgName()).toString(), frame.getBusName(), null, null);
    }

    public PduToFrameMapping(Frame frame, Bus bus, Message m) {
        // For a secure message structure, the ECU filter is built from the passive ECUs of that
        // secure message on the bus; otherwise the frame's own ECU filter is reused.
        this(frame, (frame.getModel().isSecure(m.getMessageStructure())) ? FilterFactory.createEcuFilter(frame.getModel()
            .getPassiveEcusBySecureMsg(m, bus)) : frame.getEcuFilter());
    }

    public PduToFrameMapping(ASRFlexRayFrame frame, Bus bus, TransientFlexRayFrame.PDUInst pduInst, IEcuFilter ecuFilter) {
        super(frame.getModel(), frame, frame.getBusFilter(), ecuFilter, frame.getCPUPortFilter(), (IDBObject[])null);
        this.frame = frame;
        this.pduName = getShortNameFromElement(pduInst.getPdu());
        this.pduType = PackagePDU.getPDUType(getModel(), bus, pduInst.getPdu());
        // PDU position is given in bytes, start position in bits
        this.startPos = pduInst.getPduPosition() * 8;
        this.updateBitPos = pduInst.getUpdateBitPosition();

        setShortNameFromElement(new StringBuilder(frame.getPTFString()).append(pduName).toString(), frame.getBusName(), null, null);
    }

    public PduToFrameMapping(ASRFlexRayFrame frame, Bus bus, TransientFlexRayFrame.PDUInst pduInst) {
        // Makes the same secure or plain ECU filter choice as the message constructor, applied to
        // the PDU's structure.
        this(frame, bus, pduInst, (frame.getModel().isSecure(pduInst.getPdu().getMessageStructure())) ? FilterFactory
                .createEcuFilter(frame.getModel().getPassiveEcusBySecureMsg(pduInst.getPdu(), bus)) : frame
                        .getEcuFilter());
    }

    /**
     * Codes 2, 6, 8, 9, 10, 12 and 14 each map to a fixed PDU class; any other code falls back to
     * SignalIPDU, the same class as code 6.
     */
    protected Class<? extends AbstractPDU<?>> getPDUClass(int type) {
        switch (type) {
            case 2:
                return DcmPDU.class;
            case 6:
                return SignalIPDU.class;
            case 8:
                return MultiplexedIPDU.class;
            case 9:
                return NPDU.class;
            case 10:
                return NmPDU.class;
            case 12:
                return SecuredIPDU.class;
            case 14:
                return UserDefinedPDU.class;
            default:
                return SignalIPDU.class;
        }
    }

    protected AbstractPDU<?> getPdu() {
        // FlexRay frames search by the PDU name stored at construction, and all other frames by
        // the frame's message name, always on the frame's bus.
        return (getModel()).findElementWithActiveSecureBusMsgName(getPDUClass(pduType), frame.busName,
                (frame instanceof ASRFlexRayFrame) ? pduName : frame.msgName, false);
    }

    @Override
    protected void exportInternal(AutosarExportContext41 ctx, PDUTOFRAMEMAPPING e) {
        PDUTOFRAMEMAPPING m = registerForUUID(ctx, e);
        m.addNewSHORTNAME().setStringValue(getShortName());
        m.addNewSTARTPOSITION().setStringValue(String.valueOf(startPos));

        AbstractPDU<?> pdu = getPdu();

        // PACKING-BYTE-ORDER and UPDATE-INDICATION-BIT-POSITION are optional and written only when
        // set; updateBitPos is set only by the FlexRay constructor.
        if (frame.byteOrder != null) {
            m.addNewPACKINGBYTEORDER().setStringValue(String.valueOf(frame.byteOrder));
        }

        if (updateBitPos != null) {
            m.addNewUPDATEINDICATIONBITPOSITION().setStringValue(String.valueOf(updateBitPos));
        }

        PDUTOFRAMEMAPPING.PDUREF pduRef = m.addNewPDUREF();
        // The reference's DEST comes from the found PDU's own type and its text from that PDU's
        // path.
        pduRef.setDEST(pdu.getPduType());
        setText(pduRef, pdu.getPath());
    }
}
