/*
 * Builds the AUTOSAR SOCKET-ADDRESS export element for one Ethernet channel from a group of frame
 * instances that share an IP address, port and direction. The constructor derives the short name
 * from the first frame instance, snapshots per-frame and per-PDU attributes from the configuration
 * into FrameAttributes and PduAttributes, and then creates the ApplicationEndpoint with this
 * object. At export time, connectors on the same bus are filtered by matching their Tx or Rx PDU
 * names against those snapshots. The result is written as a single CONNECTOR-REF, as admin data,
 * or as MULTICAST-CONNECTOR-REFS, depending on whether the address is a source, a unicast target
 * or a multicast target.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.EthernetPhysicalChannel;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EthernetCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarElement;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusName;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.ObjectUtilities;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.autosar.schema.r40.APPLICATIONENDPOINT;
import org.autosar.schema.r40.ETHERNETCOMMUNICATIONCONNECTORSUBTYPESENUM;
import org.autosar.schema.r40.REFERRABLESUBTYPESENUM;
import org.autosar.schema.r40.SOADCONFIG;
import org.autosar.schema.r40.SOCKETADDRESS;

/**
 * Defines the AR SocketAddresss element This is a gateway to the ApplicationEndpoint and all the export methods.
 */
public class SocketAddress extends AbstractModelElement<SOADCONFIG.SOCKETADDRESSS> implements IAutosarBusName {

    /**
     * Name prefixes chosen by isSourceSP: source addresses get the Tx prefix and all others get
     * the Rx prefix.
     */
    private static final String SA_Rx = "SA_Rx_";
    private static final String SA_Tx = "SA_Tx_";

    /**
     * Written into the short name in place of the port when servicePort is null.
     */
    public static final String DYNAMIC = "dynamic";

    private final String busName;

    /**
     * May be null, which yields the DYNAMIC name part instead of a port number.
     */
    private final Integer servicePort;
    private final String ipAddress;
    private final ApplicationEndpoint apEndPoint;
    /**
     * Together with isUnicast, this flag selects how connectors are matched and referenced on
     * export; only a non-source, non-unicast address is treated as a multicast target.
     */
    private final boolean isSourceSP;
    private final boolean isUnicast;

    public static final String UNIQUE_FRAME_ERROR = "autosar.exception.frame.notunique";

    /**
     * Snapshot of one frame instance taken at construction: name, unicast flag, buffer and timeout
     * values read from the configuration, plus its valid PDUs.
     */
    public class FrameAttributes {
        private String frameName;
        private boolean isUnic; // DE: unicast
        private Integer maxSendBuffer;
        private BigDecimal frameTimeout;
        private final List<PduAttributes> framePdus = new ArrayList<PduAttributes>();

        public FrameAttributes(EthernetBus ethernetBus, EthernetFrameInstance t) {
            this.frameName = CommonAutosarElement.getShortNameFromElement(t.getFrame());
            // Read per frame instance, so it can differ from the enclosing socket address's
            // isUnicast, which comes from the first instance only; getMulticastFrames filters on
            // this per-frame value.
            this.isUnic = t.isUnicastIpAddressType(getModel().getCfg());
            this.maxSendBuffer = t.getMaxSendBuffer(getModel().getCfg());
            this.frameTimeout = t.getFrameTimeout(getModel().getCfg());

            // Only PDUs the model accepts as valid for this bus and frame are kept, and they are
            // sorted so lookups and exports see a stable order.
            for (EthernetPDU p : CommonAutosarModel.sort(getModel().getValidPdus(ethernetBus, t.getFrame()))) {
                this.framePdus.add(new PduAttributes(p, ethernetBus, t));
            }
        }

        public final String getFrameName() {
            return this.frameName;
        }

        public final Integer getMaxSendBuffer() {
            return this.maxSendBuffer;
        }

        public final BigDecimal getFrameTimeout() {
            return this.frameTimeout;
        }

        public boolean isUnicast() {
            return this.isUnic;
        }

        /**
         * Linear search by PDU short name, used by isValidConnector to match connector PDU names
         * against this frame.
         */
        public boolean containsPdu(String pduName) {
            for (PduAttributes p : this.framePdus) {
                if (p.getName().equals(pduName)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Returns the first PDU with that short name, or null when the frame carries none.
         */
        public PduAttributes getPdu(String pduName) {
            for (PduAttributes p : this.framePdus) {
                if (p.getName().equals(pduName)) {
                    return p;
                }
            }

            return null;
        }       
    }

    /**
     * Snapshot of one PDU within a frame instance: its name and identifier, plus timeout and
     * trigger settings from its message triggering on this bus.
     */
    public class PduAttributes {
        // Attribute of EthernetPDU
        private final String name;
        private final BigInteger id;

        // Attributes of MessageTriggering
        private BigDecimal timeout;
        private boolean trigger;

        PduAttributes(EthernetPDU pdu, EthernetBus ethernetBus, EthernetFrameInstance i) {
            this.name = CommonAutosarElement.getShortNameFromElement(pdu);
            this.id = pdu.getIdentifierAsBigInt();

            Configuration cfg = getModel().getCfg();

            // When the PDU has no triggering for this bus and instance, timeout stays null and
            // trigger stays false.
            EthernetTriggering t = pdu.getMessageTriggering(cfg, ethernetBus, i);
            if (t != null) {
                this.timeout = t.getTimeout(cfg);
                this.trigger = t.isTrigger(cfg);
            }
        }

        public String getName() {
            return this.name;
        }

        public BigInteger getEthId() {
            return this.id;
        }

        public BigDecimal getTimeout() {
            return this.timeout;
        }

        public boolean isTrigger() {
            return this.trigger;
        }
    }

    /** List of FrameAttributes */
    private List<FrameAttributes> frames = new ArrayList<FrameAttributes>();

    /**
     * Admin data key used instead of a CONNECTOR-REF when a source or unicast address matches
     * several connectors.
     */
    private static final String GID = "CONNECTOR-REF";

    public SocketAddress(AutosarExportModel41 model, EthernetPhysicalChannel c, EthernetBus ethernetBus, List<EthernetFrameInstance> ethFrameInstances,
            final EthernetFrameInstance firstEthFrameInstance, String ipAd, Integer servicePort, final NetworkEndpoint nepReference, boolean isSourceSP,
            final Set<BigInteger> structureIds) {

        // The element is filtered by the bus, by the ECUs that own the given message structures,
        // and by the matching CPU ports; the first frame instance is passed on as the source
        // element.
        super(model, c, FilterFactory.createBusFilter(ethernetBus), FilterFactory
                .createEcuFilter(model.getEcusByMessageStructures(structureIds, ethernetBus)), FilterFactory.createCPUPortFilter(model, ethernetBus,
                structureIds), firstEthFrameInstance, ethernetBus);

        // More than one frame instance per socket address is reported as an error, but
        // construction continues and the name is still built from the first instance only.
        if (ethFrameInstances.size() > 1) {
            addLogicException(AutosarValidationException.TYPE.ERROR, firstEthFrameInstance.getFrame(), AutosarExportHelper
                    .getEthernetFrames(ethFrameInstances), UNIQUE_FRAME_ERROR);
        }

        // Must be assigned before generateNameText runs, because the name reads servicePort and
        // isSourceSP.
        this.servicePort = servicePort;
        this.isSourceSP = isSourceSP;

        String frameType = firstEthFrameInstance.getFrame().getFrameType().toString();
        Integer priority = firstEthFrameInstance.getPriority(getModel().getCfg());

        // E.g. a source address with port 30490, frame type UDP and priority 3 gives "SA_Tx_" +
        // the valid form of the IP + "_30490_UDP_3"; with no port and no priority, an Rx address
        // ends in "_dynamic_UDP". The same name is also the UUID discriminator.
        setShortNameFromConstant(generateNameText(ipAd, frameType, priority));
        setUuidDiscriminator(getShortName());

        this.isUnicast = firstEthFrameInstance.isUnicastIpAddressType(model.getCfg());

        this.ipAddress = ipAd;
        this.busName = getShortNameFromElement(ethernetBus);

        // Frame snapshots are filled before the ApplicationEndpoint is constructed with this fully
        // initialised object.
        initFrameInfo(ethFrameInstances, ethernetBus);

        this.apEndPoint = new ApplicationEndpoint(model, this, ethernetBus, ethFrameInstances, firstEthFrameInstance, nepReference);
    }

    /**
     * The priority suffix, including its underscore, is left out entirely when the priority is
     * null.
     */
    private String generateNameText(String ipAd, String frameType, Integer priority) {
        StringBuffer sb = new StringBuffer();

        sb.append(isSourceSP ? SA_Tx : SA_Rx).append(AutosarExportHelper.getValidAddress(ipAd)).append("_").append(
                servicePort != null ? servicePort.toString() : DYNAMIC).append("_").append(frameType).append(priority != null ? ("_" + priority) : "");

        return sb.toString();
    }

    private void initFrameInfo(List<EthernetFrameInstance> ethFrameInstances, EthernetBus ethernetBus) {
        for (EthernetFrameInstance i : ethFrameInstances) {
            frames.add(new FrameAttributes(ethernetBus, i));
        }
    }

    public Integer getServicePort() {
        return this.servicePort;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public boolean isSourceSocketAddress() {
        return this.isSourceSP;
    }

    public boolean isUnicast() {
        return this.isUnicast;
    }

    /**
     * Looks up a frame snapshot by comparing the frame's short name with each stored name; returns
     * the first match or null.
     */
    public FrameAttributes getFrameAttributes(EthernetFrame f) {
        for (FrameAttributes frameAttributes : this.frames) {
            if (ObjectUtilities.areObjectsEqual(frameAttributes.getFrameName(), getShortNameFromElement(f))) {
                return frameAttributes;
            }
        }

        return null;
    }

    /**
     * Returns the internal list itself, so changes made by callers affect later connector
     * matching.
     */
    public List<FrameAttributes> getFrames() {
        return frames;
    }

    /**
     * Builds a new list holding only the frames whose own instance is not unicast; used when
     * matching connectors for a multicast target.
     */
    public List<FrameAttributes> getMulticastFrames() {
        List<FrameAttributes> list = new ArrayList<FrameAttributes>();

        for (FrameAttributes frameAttributes : this.frames) {
            if (!frameAttributes.isUnicast()) {
                list.add(frameAttributes);
            }
        }

        return list;
    }

    /**
     * Get frame names
     * 
     * @return List<String>
     */
    public List<String> getFrameNames() {
        List<String> list = new ArrayList<String>();

        for (FrameAttributes frameAttributes : this.frames) {
            list.add(frameAttributes.getFrameName());
        }

        return list;
    }

    @Override
    public String getBusName() {
        return busName;
    }

    @Override
    public boolean matches(String bus) {
        return ObjectUtilities.areObjectsEqual(getBusName(), bus);
    }

    /**
     * Keeps connectors that are exportable in this context and carry a PDU of this socket address,
     * then sorts them by their natural ordering; getConnector depends on this order to pick the
     * first one.
     */
    private List<EthernetCommunicationConnector> getFilteredConnectors(final AutosarExportContext41 context,
            List<EthernetCommunicationConnector> allRefs) {
        List<EthernetCommunicationConnector> filteredRefs = new ArrayList<EthernetCommunicationConnector>();

        for (EthernetCommunicationConnector connector : allRefs) {
            if (connector.isExportable(context)) {
                if (isValidConnector(context, connector)) {
                    filteredRefs.add(connector);
                }
            }
        }

        /* Sort them */
        Collections.sort(filteredRefs);

        return filteredRefs;
    }

    /**
     * A source address checks the connector's Tx PDUs against all frames and also requires the
     * connector to be related to this IP. A unicast target checks Rx PDUs against all frames with
     * the same IP check. A multicast target checks Rx PDUs against multicast frames only and skips
     * the IP check. Example: a multicast target with one non-unicast frame carrying PDU "A"
     * accepts any connector whose Rx PDUs include "A".
     */
    private boolean isValidConnector(final AutosarExportContext41 context, EthernetCommunicationConnector connector) {
        for (FrameAttributes frameAttributes : !this.isSourceSP && !this.isUnicast ? getMulticastFrames() : getFrames()) {
            for (String pduName : this.isSourceSP ? connector.getTxPdusNames() : connector.getRxPdusNames()) {
                if (frameAttributes.containsPdu(pduName)) {
                    if ((this.isSourceSP || this.isUnicast) ? AutosarExportHelper.isIpAddressRelatedToThisConnector(connector, getIpAddress()) : true) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the first connector of the sorted list for source or unicast addresses; it returns
     * null for multicast targets or when there is no candidate.
     */
    private EthernetCommunicationConnector getConnector(final AutosarExportContext41 context, List<EthernetCommunicationConnector> filteredRefs) {
        // only export CONNECTORREF for unicast, for sure
        if (this.isSourceSP || this.isUnicast) {
            if (!filteredRefs.isEmpty()) {
                return filteredRefs.iterator().next();
            }
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement#exportInternal(de.evrirel.eedb.network.exchange.autosar41 .AutosarExportContext41, java.lang.Object)
     */
    @Override
    protected void exportInternal(final AutosarExportContext41 context, org.autosar.schema.r40.SOADCONFIG.SOCKETADDRESSS elem) {
        // The element is registered for UUID generation using the discriminator set in the
        // constructor.
        SOCKETADDRESS socketAddress = registerForUUID(context, elem.addNewSOCKETADDRESS());

        socketAddress.addNewSHORTNAME().setStringValue(getShortName());

        /* ApplicationEndpoint */
        APPLICATIONENDPOINT p = socketAddress.addNewAPPLICATIONENDPOINT();
        apEndPoint.export(context, p);

        // filter all connectors that belong to bus
        List<EthernetCommunicationConnector> filteredRefs = getFilteredConnectors(context, (getModel())
                .filterElementsWithBusname(EthernetCommunicationConnector.class, this.busName));

        // Only export CONNECTORREF for unicast, for sure
        final boolean isNotTargetMulticast = this.isSourceSP || this.isUnicast;
        // With several candidates for a source or unicast address, no CONNECTOR-REF is written;
        // instead, each connector whose ECU variant is the default gets an admin data entry, and
        // the others are not referenced at all.
        if (isNotTargetMulticast && filteredRefs.size() > 1) {
            for (EthernetCommunicationConnector c : filteredRefs) {
                if (c.isEcuVariantDefault()) {
                    AutosarExportHelper.addAdminData(socketAddress, GID, REFERRABLESUBTYPESENUM.ETHERNET_COMMUNICATION_CONNECTOR, c.getPath());
                }
            }
        } else {
            // Reached with zero or one candidate, or for a multicast target; in the multicast case
            // getConnector yields null, so no CONNECTOR-REF is added.
            EthernetCommunicationConnector connector = getConnector(context, filteredRefs);
            if (connector != null) {
                SOCKETADDRESS.CONNECTORREF connectorRef = socketAddress.addNewCONNECTORREF();

                connectorRef.setDEST(ETHERNETCOMMUNICATIONCONNECTORSUBTYPESENUM.ETHERNET_COMMUNICATION_CONNECTOR);
                connectorRef.setStringValue(connector.getPath());
            }
        }

        // Multicast only
        if (!isNotTargetMulticast && !filteredRefs.isEmpty()) {
            SOCKETADDRESS.MULTICASTCONNECTORREFS multicastRefs = socketAddress.addNewMULTICASTCONNECTORREFS();

            for (EthernetCommunicationConnector r : filteredRefs) {
                SOCKETADDRESS.MULTICASTCONNECTORREFS.MULTICASTCONNECTORREF multicastRef = multicastRefs.addNewMULTICASTCONNECTORREF();

                multicastRef.setDEST(ETHERNETCOMMUNICATIONCONNECTORSUBTYPESENUM.ETHERNET_COMMUNICATION_CONNECTOR);
                multicastRef.setStringValue(r.getPath());
            }
        }
    }
}
