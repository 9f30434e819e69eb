/*
 * Adds the secured (E2E) variant of a PDU-to-frame mapping, for CAN messages and for FlexRay PDU
 * instances. Its ECU filter is narrowed to the ECUs that the model reports as active for the
 * secure message on the bus. Its short name combines the frame's PTF prefix, the message or PDU
 * name, and a bus-name suffix ending in _E2E.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.frame;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarActiveSecure;

public class ActiveSecurePduToFrameMapping extends PduToFrameMapping implements IAutosarActiveSecure
{
    public ActiveSecurePduToFrameMapping(final Frame frame, final Bus bus, final Message msg)
    {
        super(frame, FilterFactory.createEcuFilter(frame.getModel().getActiveEcusBySecureMsg(msg, bus)));
        init(frame, frame.getMsgName());
    }

    public ActiveSecurePduToFrameMapping(final ASRFlexRayFrame frame, final Bus bus, final TransientFlexRayFrame.PDUInst pduInst)
    {
        super(frame, bus, pduInst,
                FilterFactory.createEcuFilter(frame.getModel().getActiveEcusBySecureMsg(pduInst.getPdu(), bus)));
        init(frame, getShortNameFromElement(pduInst.getPdu()));
    }

    private void init(final Frame frame, final String msgName)
    {
        StringBuilder suffix = new StringBuilder(frame.getBusName());
        // For example, prefix PTF_, message M and bus B give the parts PTF_M and B_E2E.
        setShortNameFromElement(new StringBuilder(frame.getPTFString()).append(msgName).toString(), suffix.append("_E2E").toString(), null, null);
    }

    @Override
    protected AbstractPDU<?> getPdu()
    {
        // The PDU is looked up among active-secure elements. FlexRay frames carry several PDUs, so
        // they use this mapping's own PDU name; other frames use the frame's message name.
        return (getModel()).findElementWithActiveSecureBusMsgName(getPDUClass(this.pduType), this.frame.busName,
                this.frame instanceof ASRFlexRayFrame ? this.pduName : this.frame.msgName, true);
    }

    @Override
    public boolean isActiveSecure()
    {
        return true;
    }
}
