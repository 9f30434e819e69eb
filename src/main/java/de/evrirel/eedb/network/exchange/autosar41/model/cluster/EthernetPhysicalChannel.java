/*
 * Builds the AUTOSAR 4.x Ethernet physical channel for one Ethernet bus and writes it into the
 * schema object tree. The constructor walks the bus's sorted, valid frame instances once. It
 * groups their source and target IPs into network-endpoint records, and their IP, port, frame type
 * and direction combinations into service-port records. It then turns these into NetworkEndpoint,
 * SocketAddress and SocketConnectionBundle objects held in fields. TCP client frames get no
 * endpoint records of their own and are checked for mirror partners, raising warnings when none is
 * found. exportInternal later emits the socket and endpoint objects the constructor built, so
 * construction must finish before export.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet.NetworkEndpoint;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet.SocketAddress;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet.SocketConnectionBundle;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet.VlanConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EthernetCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.schema.r40.COMMUNICATIONCONNECTORREFCONDITIONAL;
import org.autosar.schema.r40.COMMUNICATIONCONNECTORSUBTYPESENUM;
import org.autosar.schema.r40.ETHERNETCLUSTERCONDITIONAL;
import org.autosar.schema.r40.ETHERNETPHYSICALCHANNEL;
import org.autosar.schema.r40.SOADCONFIG;

/**
 * Channel model for one EthernetBus; all derived socket and endpoint data is computed eagerly in
 * the constructor and only serialized in exportInternal.
 */
public class EthernetPhysicalChannel extends AbstractPhysicalChannel<ETHERNETCLUSTERCONDITIONAL.PHYSICALCHANNELS> {
    /**
     * Name marker that, together with a TCP frame type, classifies a frame as a TCP client frame
     * here and in canBeDeleted.
     */
    public static final String TCP_CLIENT = "TCPClient_";
    /**
     * Message key for the warning raised when a TCP client frame instance has no matching mirror
     * service-port entries.
     */
    private static final String TCP_CLIENT_MSG = "autosar.warning.tcpClientFrame";
    
    /**
     * Groups frame instances sharing one IP, service port, frame type, direction and, when the
     * incoming priority is set, priority; each instance ends up as one SocketAddress.
     */
    private static class ServicePortIPInfo {
        private final String ipAddress;
        private final boolean isSourceSP;
        private final Integer servicePort;
        private final Integer priority;
        /**
         * Never empty once constructed, because the constructor adds the first instance; the
         * constructor loop relies on this when it takes element 0.
         */
        private final List<EthernetFrameInstance> references = new ArrayList<>();
        /**
         * Filled from outside by the constructor for target entries: it collects the instances of
         * source entries that share a frame instance, and then drives the PDU structure filter for
         * the socket address.
         */
        private Set<EthernetFrameInstance> sourceReferences = new HashSet<>();

        /**
         * The priority passed here is stored as the entry's own priority and is used when later
         * instances are matched against this entry.
         */
        ServicePortIPInfo(String ip, Integer port, EthernetFrameInstance ref, Integer priority, boolean isSourceSP) {
            this.ipAddress = ip;
            this.isSourceSP = isSourceSP;
            this.servicePort = port;
            this.priority = priority;
            addEthFrameInstance(ref);
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public Integer getServicePort() {
            return this.servicePort;
        }

        public boolean isSource() {
            return isSourceSP;
        }

        /**
         * Returns the live set, so callers add to it directly rather than through a setter.
         */
        public Set<EthernetFrameInstance> getEthFrameInstancesForEcuFilter() {
            return sourceReferences;
        }

        public List<EthernetFrameInstance> getEthFrameInstances() {
            return references;
        }

        public void addEthFrameInstance(EthernetFrameInstance ref) {
            references.add(ref);
        }

        public Integer getPriority() {
            return this.priority;
        }
        
        /**
         * The frame type is taken from the first stored instance; NONE is returned only for an
         * empty list, which the constructor prevents.
         */
        public EthernetFrame.EthernetFrameType getFrameType() {
            return references.isEmpty() ? EthernetFrame.EthernetFrameType.NONE : references.iterator().next().getFrame().getFrameType();
        }
    }

    /**
     * One record per distinct non-empty IP among non-TCP-client frames, collecting every instance
     * that uses the IP as source or target.
     */
    public static class NetworkEndPointInfo {
        // Every IP Address is different
        // An IP can be source and target but cannot be two different ways
        final private String ipAddress;
        private List<EthernetFrameInstance> allReferences = new ArrayList<>();
        
        /**
         * The instance with the highest non-null priority seen so far; on equal priority the
         * earlier instance in sorted order is kept.
         */
        private EthernetFrameInstance mainReference;
        
        private boolean isSource;

        /**
         * Source IP of the last frame that reached this endpoint as a target; stays null for pure
         * source endpoints.
         */
        private String sourceIpAddress;

        /**
         * Direction and main instance start from the first frame seen; updateNEPList may change
         * both later.
         */
        NetworkEndPointInfo(EthernetFrameInstance ethFrameInstRef, String ipAddr, boolean isSource) {
            this.ipAddress = ipAddr;
            this.isSource = isSource;
            this.mainReference = ethFrameInstRef;
            addEthFrameInstance(ethFrameInstRef);
        }

        public String getIpAddress() {
            return ipAddress;
        }

        public EthernetFrameInstance getMainEthFrameInstance() {
            return mainReference;
        }

        public void setMainEthFrameInstance(EthernetFrameInstance ref) {
            this.mainReference = ref;
        }

        public List<EthernetFrameInstance> getAllEthFramesInstances() {
            return allReferences;
        }

        public void addEthFrameInstance(EthernetFrameInstance ref) {
            allReferences.add(ref);
        }

        public boolean isSource() {
            return isSource;
        }

        public void setIsSource(boolean isSource) {
            this.isSource = isSource;
        }

        public void setSourceIpAddress(String sourceIp) {
            this.sourceIpAddress = sourceIp;
        }

        public String getSourceIpAddress() {
            return this.sourceIpAddress;
        }
    }

    /**
     * Set only for VLAN-tagged buses; exportInternal writes a VLAN element only when this is
     * non-null.
     */
    private VlanConfig vlanConfig;
    
    /**
     * Built in the constructor in the order of first IP appearance; getNetworkEndpointReference
     * searches this list, so it must be complete before socket addresses are made.
     */
    private final List<NetworkEndpoint> networkEndpoints = new ArrayList<>();

    private final List<SocketAddress> sockAddresses = new ArrayList<>();
    
    private final List<SocketConnectionBundle> sockConnBundles = new ArrayList<>();
    
    // Contains all the addresses on this bus
    private final Set<String> addressesOnThisBus = new HashSet<>();

    /**
     * Short names of TCP client instances for which filterTCPClientInfos found no mirror entries.
     */
    private List<String> tcpClientWarningList = new ArrayList<>();

    /**
     * Runs the whole derivation: collect endpoint and service-port records, build endpoints,
     * filter TCP client entries, build socket addresses and bundles, then emit TCP client
     * warnings.
     */
    public EthernetPhysicalChannel(final AutosarExportModel41 model, final EthernetASRCluster cluster,
            final EthernetCluster ethernetCluster, final EthernetBus ethernetBus) {
        super(model, cluster, ethernetCluster, ethernetBus);
        
        setShortNameFromElement(ethernetBus);
        
        // Ordering matters only for the VLAN here; the rest of the construction does not depend on
        // it.
        if(ethernetBus.getVlanTagged()) {
            vlanConfig = new VlanConfig(model, this, ethernetBus);
        }
        
        Configuration cfg = model.getCfg();
        List<EthernetPhysicalChannel.NetworkEndPointInfo> networkEndpointInfos = new ArrayList<>();
        List<ServicePortIPInfo> servicePortIPInfos = new ArrayList<>();
        List<EthernetFrameInstance> tcpClientEthFrameInsts = new ArrayList<>();
        // Iterate given ethernet bus ethFrames and save all unique IP's
        for (final EthernetFrameInstance ethernetFrameInstanceRef : CommonAutosarModel.sort(ethernetBus.getFrameInstances(cfg))) {
            // Frames rejected by model.isValidFrame contribute no addresses, endpoints or sockets.
            final EthernetFrame ethernetFrameRef = ethernetFrameInstanceRef.getFrame();
            if(model.isValidFrame(ethernetBus, ethernetFrameRef)) {
                // A TCP client frame still gets service-port records, so filterTCPClientInfos can
                // pair or remove them, but it never creates or extends a network endpoint.
                boolean isTCPClient = ethernetFrameRef.isTCPFrameType() && ethernetFrameRef.getName().contains(TCP_CLIENT);
                if (isTCPClient) {
                    tcpClientEthFrameInsts.add(ethernetFrameInstanceRef);
                }
                // The source could be null
                String ipAddress = ethernetFrameInstanceRef.getSourceIpAddress(cfg);
                // Iterate all frame instances to find distinct IP Addresses
                addressesOnThisBus.add(ipAddress);
                // Source side first; target records then receive this frame's source IP so the
                // target endpoint can borrow the source's frame set later.
                if(!isTCPClient) {
                    updateNEPList(networkEndpointInfos, ethernetFrameInstanceRef, ipAddress, true, null);
                }
                // Null or empty addresses are added to addressesOnThisBus unchecked, but
                // updateServicePortIP and updateNEPList ignore them.
                updateServicePortIP(servicePortIPInfos, ethernetFrameInstanceRef, ipAddress, true);
                String sourceIp = ipAddress;

                // The same variable is reused for the target side after the source value was saved
                // in sourceIp.
                ipAddress = ethernetFrameInstanceRef.getTargetIpAddress(cfg);
                addressesOnThisBus.add(ipAddress);
                if(!isTCPClient) {
                    updateNEPList(networkEndpointInfos, ethernetFrameInstanceRef, ipAddress, false, sourceIp);
                }
                updateServicePortIP(servicePortIPInfos, ethernetFrameInstanceRef, ipAddress, false);
            }
        }

        // Save all frame instances
        List<IDBObject> uuids = new ArrayList<>();
        // The bus stays at the head of this list for every endpoint; each endpoint's instances are
        // appended and removed again after use.
        uuids.add(ethernetBus);

        // Export NEPs
        for (NetworkEndPointInfo nep : networkEndpointInfos) {
            // Example: with endpoints A{f1,f2} and B{f3}, A receives [bus,f1,f2] and B receives
            // [bus,f3], because of the removeAll after each endpoint.
            uuids.addAll(CommonAutosarModel.sort(nep.getAllEthFramesInstances()));
            // get the main instance from the source NW endpoint
            NetworkEndPointInfo nepInfo = this.getExistingNEP(networkEndpointInfos, nep.getSourceIpAddress());
            // if the current endpoint is source or the IP source is still null or empty, use instances from nep
            // otherwise get instances from source nep
            Collection<EthernetFrameInstance> referencedEthernetFrameInstances = nep.isSource() || nepInfo == null ? nep.getAllEthFramesInstances() : nepInfo.getAllEthFramesInstances();
            // Valid PDU structures are reduced to a set of short ids before being handed to the
            // endpoint.
            Set<BigInteger> shortUuidsReferencedPduStructures = getSetIdFromObjects(model.getValidPduStructures(ethernetBus, referencedEthernetFrameInstances));
            // The array is a snapshot, so the later removeAll does not affect what this endpoint
            // received.
            networkEndpoints.add(new NetworkEndpoint(model, this, ethernetBus, nep, uuids.toArray(new IDBObject[0]), shortUuidsReferencedPduStructures));
            // removeAll drops every occurrence, restoring the list to just the bus for the next
            // endpoint.
            uuids.removeAll(nep.getAllEthFramesInstances());
        }

        // filter tcp client info
        filterTCPClientInfos(servicePortIPInfos, tcpClientEthFrameInsts);

        // Save SP and IP combinations
        for (ServicePortIPInfo servicePortInfo : servicePortIPInfos) {
            // For a target entry, every source entry that shares one of its frame instances
            // contributes all of its instances to the ECU filter set.
            if(!servicePortInfo.isSource()) {
                for (EthernetFrameInstance frameInst : servicePortInfo.getEthFrameInstances()) {
                    List<ServicePortIPInfo> infos = findInfos(servicePortIPInfos, frameInst);
                    for (ServicePortIPInfo servicePortIPInfo : infos) {
                        if(servicePortIPInfo.isSource()) {
                            // Because the filter is a set, instances reached through several
                            // shared frames are stored once.
                            servicePortInfo.getEthFrameInstancesForEcuFilter().addAll(servicePortIPInfo.getEthFrameInstances());
                        }
                    }
                }
            }
            // May be null when no network endpoint exists for this IP, for example when only TCP
            // client frames used it.
            NetworkEndpoint endPointReference = getNetworkEndpointReference(servicePortInfo.getIpAddress());
            List<EthernetFrameInstance> ethFrameInstances = CommonAutosarModel.sort(servicePortInfo.getEthFrameInstances());
            // Safe to index because each entry is created with one instance and
            // filterTCPClientInfos removes whole entries rather than emptying them.
            EthernetFrameInstance firstEthFrameInstance = ethFrameInstances.get(0);
            // PDU structures come from the ECU filter set when it is filled, otherwise from the
            // entry's own sorted instances; source entries always take the latter.
            SocketAddress sa = new SocketAddress(model, this, ethernetBus, ethFrameInstances, firstEthFrameInstance, servicePortInfo.getIpAddress(), servicePortInfo.getServicePort(),
                    endPointReference, servicePortInfo.isSource(), getSetIdFromObjects(model.getValidPduStructures(ethernetBus, servicePortInfo.getEthFrameInstancesForEcuFilter().isEmpty() ? ethFrameInstances : servicePortInfo.getEthFrameInstancesForEcuFilter())));
            sockAddresses.add(sa);
            // Only source socket addresses get a connection bundle, built from the frame of the
            // first sorted instance.
            if(servicePortInfo.isSource()) {
                sockConnBundles.add(new SocketConnectionBundle(model, this, ethernetBus, ethFrameInstances, firstEthFrameInstance.getFrame(), sa));
            }
        }

        // create warning for all ethernet frame instance that was not connected
        for (EthernetFrameInstance instance : CommonAutosarModel.sort(tcpClientEthFrameInsts)) {
            // Warnings are emitted in sorted instance order; a short name that several TCP client
            // instances share warns for each of them.
            if (tcpClientWarningList.contains(getShortNameFromElement(instance))) {
                this.addLogicException(AutosarValidationException.TYPE.WARNING, instance, TCP_CLIENT_MSG, getShortNameFromElement(instance));
            }
        }

        // Only local working lists are cleared; the built endpoints, socket addresses and bundles
        // stay in fields.
        uuids.clear();
        networkEndpointInfos.clear();
        servicePortIPInfos.clear();
    }

    /**
     * For each TCP client instance, looks for entries with the same IP, port and frame type but
     * the opposite direction, with any priority. It records a warning when none qualifies, then
     * removes client entries that hold only TCP client frames.
     */
    private void filterTCPClientInfos(List<ServicePortIPInfo> servicePortIPInfos, List<EthernetFrameInstance> tcpClientEthFrameInsts) {
        List<ServicePortIPInfo> infosToDelete = new ArrayList<>();
        for (EthernetFrameInstance tcpClientInst : tcpClientEthFrameInsts) {
            // Instances from invalid frames were never recorded, so they have no entries and are
            // skipped without a warning.
            List<ServicePortIPInfo> tcpClientInfos = findInfos(servicePortIPInfos, tcpClientInst);
            if (tcpClientInfos.isEmpty()) {
                continue;
            }
            // found becomes true only after at least two mirror entries are collected and a frame
            // check via haveFrameInCommon succeeds.
            boolean found = false;
            List<ServicePortIPInfo> tcpMirrorInfos = new ArrayList<>();
            for (ServicePortIPInfo tcpClientInfo : tcpClientInfos) {
                // Priority null makes the search ignore priority, and the negated direction looks
                // for the counterpart side of each client entry.
                for (ServicePortIPInfo tcpMirrorInfo : getExistingServicePortIPs(servicePortIPInfos, tcpClientInfo.getIpAddress(), tcpClientInfo.getServicePort(), tcpClientInfo.getFrameType(), null, !tcpClientInfo.isSource())) {
                    if(tcpMirrorInfo != null) {
                        tcpMirrorInfos.add(tcpMirrorInfo);
                        // The list accumulates across all client entries of this instance, so
                        // mirrors of the source side and the target side are compared with each
                        // other.
                        if(tcpMirrorInfos.size() >= 2 && haveFrameInCommon(tcpMirrorInfo, tcpMirrorInfos)) {
                            found = true;
                        }
                    }
                }
            }

            // The warning is recorded even when some entries are later kept.
            if (!found) {
                tcpClientWarningList.add(getShortNameFromElement(tcpClientInst));
            }
            // Skips instances whose entries were already queued by an earlier TCP client instance
            // sharing them.
            if(infosToDelete.containsAll(tcpClientInfos)) {
                continue;
            }
            // Entries that also carry non-client frames survive, so those frames still produce
            // socket addresses.
            for (ServicePortIPInfo tcpClientInfo : tcpClientInfos) {
                if(canBeDeleted(tcpClientInfo)) {
                    infosToDelete.add(tcpClientInfo);
                }
            }
        }
        // Deletion is deferred so that the lookups above always see the full list.
        servicePortIPInfos.removeAll(infosToDelete);
    }

    /**
     * Compares aux's instances with those of each other list entry by intersection, skipping
     * entries equal to aux; the flag is reassigned on each comparison.
     */
    private boolean haveFrameInCommon(ServicePortIPInfo aux, List<ServicePortIPInfo> tcpMirrorInfos) {
        boolean haveFrameInCommon = false;
        for (ServicePortIPInfo info : tcpMirrorInfos) {
            if(!ObjectUtilities.areObjectsEqual(aux, info)) {
                haveFrameInCommon = !CollectionsOps.intersect(info.getEthFrameInstances(), aux.getEthFrameInstances()).isEmpty();
            }
        }
        return haveFrameInCommon;
    }

    /**
     * Returns every entry holding inst, at most once per entry thanks to the break; the order
     * follows servicePortIPInfos.
     */
    private List<ServicePortIPInfo> findInfos(List<ServicePortIPInfo> servicePortIPInfos, EthernetFrameInstance inst) {
        List<EthernetPhysicalChannel.ServicePortIPInfo> result = new ArrayList<>();
        for (EthernetPhysicalChannel.ServicePortIPInfo info : servicePortIPInfos) {
            for (EthernetFrameInstance instance : info.getEthFrameInstances()) {
                if(ObjectUtilities.areObjectsEqual(inst, instance)) {
                    result.add(info);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True only when every instance's frame name contains the TCP client marker; an empty list
     * would also give true.
     */
    private boolean canBeDeleted(EthernetPhysicalChannel.ServicePortIPInfo tcpClientInfo) {

        for (EthernetFrameInstance instance : tcpClientInfo.getEthFrameInstances()) {
            if (!instance.getFrame().getName().contains(TCP_CLIENT)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the live field, which can include null or empty addresses because the constructor
     * adds them unchecked.
     */
    public Collection<String> getIpAddressesOnThisBus() {
        return addressesOnThisBus;
    }

    /**
     * Null or empty IPs are ignored. A known IP gets the instance appended and may switch main
     * instance and direction: for example, main priority 2 and incoming 5 make the incoming
     * instance main, with its direction.
     */
    private void updateNEPList(List<NetworkEndPointInfo> networkEndpointInfos,
            EthernetFrameInstance ethernetFrameInstanceRef, final String ipAddress, boolean isSource, String sourceIP) {

        Configuration cfg = this.getModel().getCfg();
        // Empty strings are excluded as well as null, so getExistingNEP never sees them from here.
        if(ipAddress != null && !ipAddress.isEmpty()) {
            // entries with same IP
            NetworkEndPointInfo nepInfo = this.getExistingNEP(networkEndpointInfos, ipAddress);
            if (nepInfo != null) {
                nepInfo.addEthFrameInstance(ethernetFrameInstanceRef);
                Integer currentPriority = ethernetFrameInstanceRef.getPriority(cfg);
                Integer previousPriority = nepInfo.getMainEthFrameInstance().getPriority(cfg);
                // A null incoming priority never replaces the main instance, and a null previous
                // priority is replaced by any non-null one.
                if (currentPriority != null && (previousPriority == null || previousPriority < currentPriority)) {
                    nepInfo.setMainEthFrameInstance(ethernetFrameInstanceRef);
                    nepInfo.setIsSource(isSource);
                }
            } else {
                nepInfo = new EthernetPhysicalChannel.NetworkEndPointInfo(ethernetFrameInstanceRef, ipAddress, isSource);
                networkEndpointInfos.add(nepInfo);
            }
            // save source address for target endpoints
            if (!isSource && sourceIP != null) {
                // Later target frames overwrite this, so the last source IP seen for the endpoint
                // wins.
                nepInfo.setSourceIpAddress(sourceIP);
            }
        }
    }

    /**
     * Linear search by exact string match; returns null for an unknown or null address.
     */
    private NetworkEndPointInfo getExistingNEP(List<NetworkEndPointInfo> networkEndpointInfos, String ipAddress) {
        for (EthernetPhysicalChannel.NetworkEndPointInfo info : networkEndpointInfos) {
            if(info.getIpAddress().equals(ipAddress)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Picks the source or target port by direction, then either appends to a matching entry or
     * creates one; null or empty IPs add nothing.
     */
    private void updateServicePortIP(List<ServicePortIPInfo> servicePortIPInfos,
            final EthernetFrameInstance ethernetFrameInstanceRef, final String ipAddress,
            final boolean isSourceAddress) {
        // The port is read before the IP check; a null port is still a valid key and is matched
        // with ObjectUtilities.areObjectsEqual.
        Integer servicePort = isSourceAddress ? ethernetFrameInstanceRef.getSourcePort(getModel().getCfg()) : ethernetFrameInstanceRef.getTargetPort(getModel().getCfg());
        if(ipAddress != null && !ipAddress.isEmpty()) {
            // Passing the instance's priority means a non-null priority splits entries by
            // priority, while a null priority matches an entry of any priority.
            ServicePortIPInfo element = this.getExistingServicePortIP(servicePortIPInfos, ipAddress, servicePort, ethernetFrameInstanceRef.getFrame().getFrameType(), ethernetFrameInstanceRef.getPriority(getModel().getCfg()), isSourceAddress);
            if (element != null) {
                element.addEthFrameInstance(ethernetFrameInstanceRef);
            } else {
                servicePortIPInfos
                        .add(new ServicePortIPInfo(ipAddress, servicePort, ethernetFrameInstanceRef, ethernetFrameInstanceRef.getPriority(getModel().getCfg()), isSourceAddress));
            }
        }
    }
    
    /**
     * Returns the first entry equal on IP, frame type, port and direction, and on priority unless
     * priority is null.
     */
    private ServicePortIPInfo getExistingServicePortIP(List<ServicePortIPInfo> servicePortIPInfos, final String ipAddress,
            Integer servicePort, final EthernetFrame.EthernetFrameType frameType, Integer priority, final boolean isSourceAddress) {
        for (EthernetPhysicalChannel.ServicePortIPInfo info : servicePortIPInfos) {
            if(ObjectUtilities.areObjectsEqual(info.getIpAddress(), ipAddress) && info.getFrameType() == frameType && (priority == null || ObjectUtilities.areObjectsEqual(info.getPriority(), priority)) && ObjectUtilities.areObjectsEqual(info.getServicePort(), servicePort) && info.isSource() == isSourceAddress) {
                return info;
            }
        }
        return null;
    }

    /**
     * Same criteria as getExistingServicePortIP, but collects every match instead of stopping at
     * the first.
     */
    private List<ServicePortIPInfo> getExistingServicePortIPs(List<ServicePortIPInfo> servicePortIPInfos, final String ipAddress, Integer servicePort, final EthernetFrame.EthernetFrameType frameType, Integer priority, final boolean isSourceAddress) {
        List<EthernetPhysicalChannel.ServicePortIPInfo> res = new ArrayList<>();
        for (EthernetPhysicalChannel.ServicePortIPInfo info : servicePortIPInfos) {
            if(ObjectUtilities.areObjectsEqual(info.getIpAddress(), ipAddress) && info.getFrameType() == frameType &&  (priority == null || ObjectUtilities.areObjectsEqual(info.getPriority(), priority)) && ObjectUtilities.areObjectsEqual(info.getServicePort(), servicePort) && info.isSource() == isSourceAddress) {
                res.add(info);
            }
        }
        return res;
    }

    /**
     * Returns the first built endpoint whose address equals ipAddress, or null; it must run after
     * the endpoint loop in the constructor.
     */
    private NetworkEndpoint getNetworkEndpointReference(final String ipAddress) {
        for (NetworkEndpoint endPoint : this.networkEndpoints) {
            if(ObjectUtilities.areObjectsEqual(ipAddress, endPoint.getAddress())) {
                return endPoint;
            }
        }
        return null;
    }

    /**
     * Collects model connectors matching this bus name with any of ecuNames; a connector is added
     * once per matching ECU name.
     */
    private List<EthernetCommunicationConnector> findConnector() {
        List<EthernetCommunicationConnector> connectors = new ArrayList<>();
        for (EthernetCommunicationConnector conn : this.getModel().filterElementsByClass(EthernetCommunicationConnector.class)) {
            for (String ecuName : this.ecuNames) {
                if(conn.matches(this.getBusName(), ecuName)) {
                    connectors.add(conn);
                }
            }
        }
        return connectors;
    }
    
    /**
     * Writes the channel using only state prepared earlier; optional containers are created only
     * when they have content, except SOAD-CONFIG and NETWORK-ENDPOINTS, which are always added.
     */
    @Override
    protected void exportInternal(AutosarExportContext41 context, final ETHERNETCLUSTERCONDITIONAL.PHYSICALCHANNELS channels) {
        // Registers the new schema element for UUID handling before any children are added.
        final ETHERNETPHYSICALCHANNEL channel = registerForUUID(context, channels.addNewETHERNETPHYSICALCHANNEL());
        
        channel.addNewSHORTNAME().setStringValue(this.getShortName());

        if (this.description != null) {
            this.setDescription(channel.addNewDESC());
        }

        // An empty triggering list writes no PDU-TRIGGERINGS container at all.
        if(!this.pduTriggerings.isEmpty()) {
            ETHERNETPHYSICALCHANNEL.PDUTRIGGERINGS pduTRIGGERINGS = channel.addNewPDUTRIGGERINGS();
            for (PDUASRTriggering pduTriggering : this.pduTriggerings) {
                pduTriggering.export(context, pduTRIGGERINGS);
            }
        }

        if(!this.signalTriggerings.isEmpty()) {
            ETHERNETPHYSICALCHANNEL.ISIGNALTRIGGERINGS sigTRIGGERINGS = channel.addNewISIGNALTRIGGERINGS();
            for (AbstractSignalTriggering signalTriggering : this.signalTriggerings) {
                signalTriggering.export(context, sigTRIGGERINGS);
            }
        }

        // References are resolved through findFilteredElementRefs, and every reference is typed as
        // an Ethernet communication connector.
        List<EthernetCommunicationConnector> connectors = this.findConnector();
        if(!connectors.isEmpty()) {
            List<String> refs = this.getModel().findFilteredElementRefs(context, connectors);
            ETHERNETPHYSICALCHANNEL.COMMCONNECTORS commConnectors = channel.addNewCOMMCONNECTORS();
            for (String refName : refs) {
                final COMMUNICATIONCONNECTORREFCONDITIONAL.COMMUNICATIONCONNECTORREF ref = commConnectors.addNewCOMMUNICATIONCONNECTORREFCONDITIONAL().addNewCOMMUNICATIONCONNECTORREF();
                ref.setDEST(COMMUNICATIONCONNECTORSUBTYPESENUM.ETHERNET_COMMUNICATION_CONNECTOR);
                ref.setStringValue(refName);
            }
        }

        // Both bundle and address containers are created whenever any socket address exists, even
        // if no source entry produced a bundle.
        SOADCONFIG soAdConfig = channel.addNewSOADCONFIG();
        if(!this.sockAddresses.isEmpty()) {
            SOADCONFIG.CONNECTIONBUNDLES connectionBundles = soAdConfig.addNewCONNECTIONBUNDLES();
            SOADCONFIG.SOCKETADDRESSS socketAddresss = soAdConfig.addNewSOCKETADDRESSS();
            for (SocketAddress sa : this.sockAddresses) {
                sa.export(context, socketAddresss);
            }
            for (SocketConnectionBundle bundle : this.sockConnBundles) {
                bundle.export(context, connectionBundles);
            }
        }
        
        // Present only for VLAN-tagged buses, matching the constructor.
        if(vlanConfig != null) {
            vlanConfig.export(context, channel.addNewVLAN());
        }

        // Endpoints are written in the order they were built, one per distinct non-empty IP among
        // non-TCP-client frames.
        ETHERNETPHYSICALCHANNEL.NETWORKENDPOINTS networkEndPoints = channel.addNewNETWORKENDPOINTS();
        for (NetworkEndpoint endPoint : this.networkEndpoints) {
            endPoint.export(context, networkEndPoints);
        }
    }

}
