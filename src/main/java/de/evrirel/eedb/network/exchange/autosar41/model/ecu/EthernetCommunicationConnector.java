/*
 * Builds the Ethernet connector that links an ECU instance to one Ethernet bus. While it is being
 * constructed it collects IP addresses into two sets. The first holds configured source addresses
 * plus the target addresses of multicast frames that the ECU receives. The second holds the target
 * addresses of received unicast frames. At export only the first set is turned into network
 * endpoint references, which are looked up in the model by bus name and address.
 * getAllAddressesInThisBusEcuConnection returns the union of both sets.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetAddressType;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet.NetworkEndpoint;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusEcuName;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.autosar.schema.r40.COMMUNICATIONCONTROLLERSUBTYPESENUM;
import org.autosar.schema.r40.ECUINSTANCE;
import org.autosar.schema.r40.ETHERNETCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.NETWORKENDPOINTSUBTYPESENUM;
import org.autosar.schema.r40.PNCGATEWAYTYPEENUMSIMPLE;

public class EthernetCommunicationConnector extends AbstractCommunicationConnector implements IAutosarBusEcuName {

    /**
     * Computed once in the constructor from the bus and the ECU, and written as text at export.
     */
    private PNCGATEWAYTYPEENUMSIMPLE.Enum gatewayMarker;
    /**
     * Fixed value written for every connector as MAXIMUM-TRANSMISSION-UNIT.
     */
    private final static String maximumTransUnit = "1500";
    /**
     * A HashSet, so an address found through several modules or frames is stored once. Its
     * iteration order, which decides the order of the exported endpoint references, is not the
     * insertion order.
     */
    private final Set<String> ipAddresses = new HashSet<String>();
    /**
     * Kept apart from ipAddresses, so these addresses are never exported as endpoint references;
     * they are visible only through getAllAddressesInThisBusEcuConnection.
     */
    private final Set<String> manualUnicastIpAddresses = new HashSet<String>();
    private final boolean isEcuVariantDefault;

    public EthernetCommunicationConnector(final AutosarExportModel41 model, final EcuInstance ecuInst, final ECU ecu, final EthernetBus bus,
            final EthernetCommunicationController controller) {
        super(model, ecuInst, ecu, bus, controller);
        this.gatewayMarker = calculatePNCGatewayType(bus, ecu);
        this.isEcuVariantDefault = ecu.isDBCECUVariantDefault();
        // Runs last, after the superclass and the gateway type are set up, and fills both address
        // sets.
        initIpAddresses(model, ecu, bus);
    }

    private void initIpAddresses(final AutosarExportModel41 model, final ECU ecu, final EthernetBus bus) {

        // add set of ip adresses from configuration first
        for (EthernetModule ethModule : CommonAutosarModel.sort(ecu.getEthernetModules(model.getCfg()))) {
            for (NewConnection conn : CommonAutosarModel.sort(ethModule.getECUPortConnections(model.getCfg(), ecu, bus))) {
                // Connections without a source IP contribute nothing.
                if (conn.getSourceIPAddress() != null) {
                    // A source IP counts only if a back connection of its port leads to this same
                    // ECU and the module port is connected. That module instance must also reach
                    // this bus. The first such match is enough, hence the break.
                    for (NewConnection c : conn.getPort().getBackECUPortConnections()) {
                        Port mPort = c.getPort();
                        Module module = mPort.getModule();
                        if (c.getECU().equals(ecu) && (module.getConnectedPorts().contains(mPort) && c.getModuleInstance().getBusses(model.getCfg(), mPort).contains(bus))) {
                            ipAddresses.add(conn.getSourceIPAddress());
                            break;
                        }
                    }
                }
            }
        }

        // add target addresses of received multicast ethernet frames
        final Set<ProcessingModule> modules = ecu.getProcessingModules(model.getCfg(), bus);
        // The labelled continue moves to the next frame as soon as its target address is added,
        // skipping its remaining structures and infos. Frames with an empty target address are
        // never added.
        multicastFrames: for (EthernetFrameInstance efi : CommonAutosarModel.sort(bus.getFrameInstances(model.getCfg(), EthernetAddressType.MULTICAST))) {
            for (MessageStructure messageStructure : model.getValidPduStructures(bus, efi.getFrame())) {
                for (AbstractInfo info : messageStructure.getInfos(model.getCfg(), bus, "RECV")) {
                    if (modules.contains(info.getOwningModule()) && !StringUtilities.isEmpty(efi.getTargetIpAddress(model.getCfg()))) {
                        ipAddresses.add(efi.getTargetIpAddress(model.getCfg()));
                        continue multicastFrames;
                    }
                }
            }
        }

        // collect target addresses of received unicast ethernet frames separately
        unicastFrames: for (EthernetFrameInstance efi : CommonAutosarModel.sort(bus.getFrameInstances(model.getCfg(), EthernetAddressType.UNICAST))) {
            for (MessageStructure messageStructure : model.getValidPduStructures(bus, efi.getFrame())) {
                for (AbstractInfo info : messageStructure.getInfos(model.getCfg(), bus, "RECV")) {
                    if (modules.contains(info.getOwningModule()) && !StringUtilities.isEmpty(efi.getTargetIpAddress(model.getCfg()))) {
                        manualUnicastIpAddresses.add(efi.getTargetIpAddress(model.getCfg()));
                        continue unicastFrames;
                    }
                }
            }
        }
    }

    @Override
    protected void exportInternal(final AutosarExportContext41 context, final ECUINSTANCE.CONNECTORS connectors) {
        ETHERNETCOMMUNICATIONCONNECTOR connector = registerForUUID(context, connectors.addNewETHERNETCOMMUNICATIONCONNECTOR());
        connector.addNewSHORTNAME().setStringValue(getShortName());
        ETHERNETCOMMUNICATIONCONNECTOR.COMMCONTROLLERREF controllerRef = connector.addNewCOMMCONTROLLERREF();
        controllerRef.setDEST(COMMUNICATIONCONTROLLERSUBTYPESENUM.ETHERNET_COMMUNICATION_CONTROLLER);
        controllerRef.setStringValue(controller.getPath());
        ETHERNETCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts = connector.addNewECUCOMMPORTINSTANCES();
        exportPorts(context, ecuPorts);
        connector.addNewPNCGATEWAYTYPE().setStringValue(String.valueOf(this.gatewayMarker));
        connector.addNewMAXIMUMTRANSMISSIONUNIT().setStringValue(maximumTransUnit);
        // The NETWORK-ENDPOINT-REFS container is created whenever any address exists. It can still
        // end up empty if no endpoint is found for any of them.
        if (!getAddressesInThisBusEcuConnection().isEmpty()) {
            ETHERNETCOMMUNICATIONCONNECTOR.NETWORKENDPOINTREFS endPointRefs = connector.addNewNETWORKENDPOINTREFS();

            for (String ipAddress : getAddressesInThisBusEcuConnection()) {
                // busName comes from the superclass; the lookup returns the endpoints registered
                // in the model for this bus and address.
                Collection<NetworkEndpoint> refs = getModel().findElementsWithBusNameAddress(NetworkEndpoint.class, busName, ipAddress);

                if (refs != null && !refs.isEmpty()) {
                    // If several endpoints match, only the first one the iterator returns is
                    // referenced. Addresses with no endpoint are skipped silently.
                    NetworkEndpoint ref = refs.iterator().next();
                    ETHERNETCOMMUNICATIONCONNECTOR.NETWORKENDPOINTREFS.NETWORKENDPOINTREF endPointRef = endPointRefs.addNewNETWORKENDPOINTREF();
                    endPointRef.setDEST(NETWORKENDPOINTSUBTYPESENUM.NETWORK_ENDPOINT);
                    endPointRef.setStringValue(ref.getPath());
                }
            }
        }
    }

    /**
     * Returns the field itself, so a caller that changes it changes what exportInternal writes.
     */
    public Set<String> getAddressesInThisBusEcuConnection() {
        return ipAddresses;
    }

    public Set<String> getAllAddressesInThisBusEcuConnection() {
        // A new set merging both address sets; changing it does not affect the connector.
        Set<String> addresses = new HashSet<String>(ipAddresses);
        addresses.addAll(this.manualUnicastIpAddresses);
        return addresses;
    }

    public final boolean isEcuVariantDefault() {
        return isEcuVariantDefault;
    }

}
