/*
 * Models one direction of a transport-protocol connection as an ECU port. The constructor takes
 * source and target addresses from the TPMConnection and swaps them for the flow-control
 * direction. It then builds the short name from those addresses and reuses that name as the UUID
 * discriminator and message name. matches() lets a caller find the port again by bus, channel
 * type, addresses, multicast flag and direction.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPESIMPLE;

public class EcuTpIPDUPort<T extends XmlObject> extends EcuIPDUPort<T> implements IAutosarTPConnection {

    private static final String DCM = "DCM_";
    private static final String CDD = "CDD_";

    private final boolean isFlowControlDirection;
    private final boolean isMulticast;
    private final Long srcAddress;
    private final Long trgAddress;
    private final String tpChannelType;
    private final boolean doIpContext;

    public EcuTpIPDUPort(AutosarExportModel41 model, AbstractCommunicationConnector connector, Bus bus, ECU ecu, TPMConnection tpConn, Message msg,
            Message respMsg, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir, boolean isFlowControlDir, boolean isDiagnose) {
        super(model, connector, bus, ecu, msg, dir);
        this.doIpContext = bus instanceof EthernetBus;
        this.isFlowControlDirection = isFlowControlDir;
        this.isMulticast = tpConn.isMulticast();
        this.tpChannelType = getShortNameFromElement(tpConn.getTPChannelType());
        // In the flow-control direction the roles swap, so the source is the connection's TA. For
        // example, with SA=0x10 and TA=0x20, a flow-control port gets source 0x20 and target 0x10.
        srcAddress = !this.isFlowControlDirection ? tpConn.getSA() : tpConn.getTA();
        // Multicast connections never get a target address, so trgAddress stays null for them.
        trgAddress = (this.isMulticast) ? null : Long.valueOf((this.isFlowControlDirection ? tpConn.getSA() : tpConn.getTA()));

        // The prefix is PP_DCM_ for diagnostic ports and PP_CDD_ otherwise. The tail is, for
        // example, "Physical_XIX_Tx" for a non-multicast outgoing port or "Functional_XIX_Rx" for
        // a multicast incoming one.
        setShortNameFromElement("PP_" + (isDiagnose ? DCM : CDD), bus, tpConn.getTPChannelType(), srcAddress, trgAddress,
                ((this.isMulticast) ? "Functional" : "Physical") + "_XIX" + (dir == COMMUNICATIONDIRECTIONTYPE.IN ? "_Rx" : "_Tx"));
        // These two calls read getShortName(), so they must run after setShortNameFromElement.
        setUuidDiscriminator(getShortName());
        setMsgName(getShortName());
    }

    @Override
    public boolean isMulticast() {
        return isMulticast;
    }

    @Override
    public boolean isFlowControlDirection() {
        return isFlowControlDirection;
    }

    @Override
    public Long getSrcAddress() {
        return srcAddress;
    }

    @Override
    public Long getTrgAddress() {
        return trgAddress;
    }

    @Override
    public String getTPChannelType() {
        return tpChannelType;
    }

    @Override
    public boolean matches(String bus, String tpChType, Long srcAdd, Long trgAdd, boolean isMC, boolean isFlowControlDir) {
        // Bus name and channel type are compared ignoring case. The target address is checked only
        // for non-multicast ports, so a multicast port accepts any trgAdd as long as isMC is also
        // true.
        return StringUtilities.equalsIgnoreCase(getBusName(), bus) && StringUtilities.equalsIgnoreCase(getTPChannelType(), tpChType)
                && ObjectUtilities.areObjectsEqual(getSrcAddress(), srcAdd)
                && (isMulticast() || (((!isMulticast()) && ObjectUtilities.areObjectsEqual(getTrgAddress(), trgAdd))))
                && isFlowControlDirection() == isFlowControlDir && isMulticast() == isMC;
    }

    @Override
    public boolean isInAutosarDoIpContext() {
        return doIpContext;
    }

    @Override
    public boolean isInAutosarTpContext() {
        // A TP port always reports the TP context and never the "also relevant for others"
        // context.
        return true;
    }

    @Override
    public boolean isInAutosarTpContextButAlsoRelevantForOthers() {
        return false;
    }

}
