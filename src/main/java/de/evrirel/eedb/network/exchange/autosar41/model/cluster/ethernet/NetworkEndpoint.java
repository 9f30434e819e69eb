/*
 * Builds the AUTOSAR network endpoint for one IPv6 address on an Ethernet bus and writes it into
 * the channel's NETWORKENDPOINTS element. The constructor takes the address and source flag from
 * the channel's endpoint info and scans all frame instances for unicast addressing. For sending
 * endpoints it searches the bus's module connections for a default router. For receiving unicast
 * endpoints whose main frame targets PORT_VALUE, it derives a DoIP role. exportInternal later
 * writes the short name, an optional DoIP entity and a fixed IPv6 configuration, while the
 * interface methods let the model find this endpoint by bus name and address.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.EthernetPhysicalChannel;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusNamesAddress;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.autosar.schema.r40.DOIPENTITY;
import org.autosar.schema.r40.DOIPENTITYROLEENUM;
import org.autosar.schema.r40.DOIPENTITYROLEENUMSIMPLE;
import org.autosar.schema.r40.ETHERNETPHYSICALCHANNEL;
import org.autosar.schema.r40.INFRASTRUCTURESERVICES;
import org.autosar.schema.r40.IPV6ADDRESSSOURCEENUMSIMPLE;
import org.autosar.schema.r40.IPV6CONFIGURATION;
import org.autosar.schema.r40.NETWORKENDPOINT;

public class NetworkEndpoint extends AbstractModelElement<ETHERNETPHYSICALCHANNEL.NETWORKENDPOINTS> implements
        IAutosarBusNamesAddress {

    // IPV6 Addresses
    private final String ipAddress, defaultRouterAddress;
    /**
     * Chooses the constructor branch: sources get a default router lookup, non-sources may get a
     * DoIP role.
     */
    private final boolean isSource;
    /**
     * Starts false and becomes true once any frame instance reports a unicast address type; it
     * never flips back.
     */
    private boolean isUnicast = false;

    // bus reference
    private final String busName;

    // DoIP reference
    private DOIPENTITYROLEENUMSIMPLE.Enum doIpEntity;

    /**
     * Prefix for the short name, which becomes "NE_" followed by the address as returned by
     * AutosarExportHelper.getValidAddress.
     */
    private static final String NE = "NE_";
    /**
     * Compared with the main frame's source port (warning), its target port (DoIP role) and
     * application endpoints' service ports (export).
     */
    private static final int PORT_VALUE = 13400;

    private static final String DO_IP_ENTITY_MSG = "autosar.exception.networkEndPoint.doIpEntity";
    private static final String DEFAULT_ROUTER_MSG = "autosar.exception.networkEndPoint.defaultRouterAddress";

    public NetworkEndpoint(AutosarExportModel41 model,
                           EthernetPhysicalChannel channel,
                           EthernetBus ethernetBus,
                           EthernetPhysicalChannel.NetworkEndPointInfo info,
                           IDBObject[] uuidArray, Set<BigInteger> structureIds) {

        // The ECU and CPU-port filters are both derived from the given message structure ids
        // restricted to this bus.
        super(model, channel,
                FilterFactory.createBusFilter(ethernetBus),
                FilterFactory.createEcuFilter(model.getEcusByMessageStructures(structureIds, ethernetBus)),
                FilterFactory.createCPUPortFilter(model, ethernetBus, structureIds),
                uuidArray);

        // The short name must be set here, before findDefaultRouterAddress runs, because its
        // warning uses getShortName; setUuidDiscriminator at the end reuses it.
        setShortNameFromConstant(NE + AutosarExportHelper.getValidAddress(info.getIpAddress()));

        EthernetFrameInstance mainEthFrameInstance = info.getMainEthFrameInstance();
        this.ipAddress = info.getIpAddress();
        this.isSource = info.isSource();

        // Once isUnicast is true, the remaining frames are skipped without calling
        // isUnicastIpAddressType; an empty frame list leaves it false.
        for (EthernetFrameInstance frame : info.getAllEthFramesInstances()) {
            if (!isUnicast) {
                isUnicast = isUnicast || frame.isUnicastIpAddressType(model.getCfg());
            }
        }

        if (this.isSource) {
            this.defaultRouterAddress = findDefaultRouterAddress(model.getCfg(), ethernetBus,
                    mainEthFrameInstance);
            // A sending endpoint whose main frame uses PORT_VALUE as its source port only gets a
            // warning carrying the address; no DoIP role is computed for sources.
            if (ObjectUtilities.areObjectsEqual(mainEthFrameInstance.getSourcePort(getModel().getCfg()), PORT_VALUE))
                addLogicException(AutosarValidationException.TYPE.WARNING, mainEthFrameInstance, DO_IP_ENTITY_MSG,
                                  ipAddress);
        } else {
            // The final field needs a value on both branches; null later suppresses the
            // DEFAULTROUTER element.
            this.defaultRouterAddress = null;
        }

        // In every other case doIpEntity stays null, and exportInternal then writes no DOIPENTITY.
        if (!this.isSource && this.isUnicast) {
            if (ObjectUtilities.areObjectsEqual(mainEthFrameInstance.getTargetPort(getModel().getCfg()), PORT_VALUE)) {
                this.doIpEntity = calculateDoIpEntity(ethernetBus);
            }
        }

        this.busName = getShortNameFromElement(ethernetBus);
        setUuidDiscriminator(getShortName());
    }

    /**
     * Walks modules and their connections in sorted order so the result is repeatable. At the
     * first connection whose source IP equals this address, a true edge-node flag returns
     * EDGE_NODE (a null flag counts as false). An ECU on more than one bus returns GATEWAY.
     * Otherwise the search goes on, and NODE is the fallback. Example: the first matching
     * connection has a null flag and its ECU sits on two busses, so the result is GATEWAY.
     */
    private DOIPENTITYROLEENUMSIMPLE.Enum calculateDoIpEntity(EthernetBus ethernetBus) {
        for (EthernetModule module : CommonAutosarModel.sort(ethernetBus.getEthernetModules(getModel().getCfg()))) {
            for (NewConnection connection : CommonAutosarModel.sort(module.getECUPortConnections(getModel().getCfg(), null, ethernetBus))) {
                if (ObjectUtilities.areObjectsEqual(connection.getSourceIPAddress(), getAddress())) {
                    if (connection.isDoIPEdgeNode() != null && connection.isDoIPEdgeNode()) {
                        return DOIPENTITYROLEENUM.EDGE_NODE;
                    } else {
                        // an ECU attached to more than one bus is treated as a gateway
                        ECU ecu = connection.getOwner().getOwner().getOwner();
                        if (ecu.getBusses(getModel().getCfg()).size() > 1) {
                            return DOIPENTITYROLEENUM.GATEWAY;
                        }
                    }
                }
            }
        }
        return DOIPENTITYROLEENUM.NODE;
    }

    /**
     * Returns the default router of the first connection that passes the checks, or null if none
     * does. Only connections from this address that carry a router are tried. One of their back
     * connections must lie on the same bus, be listed among its module instance's connections and
     * come from a module that sends the main frame. Example: connection A with router X is taken;
     * a later qualifying connection B with router Y adds a warning, stops all loops and X is still
     * returned.
     */
    private String findDefaultRouterAddress(Configuration cfg, EthernetBus ethernetBus,
                                            EthernetFrameInstance mainEthFrameInstance) {
        NewConnection aux = null;

        moduleLoop:
        for (EthernetModule ethModule : CommonAutosarModel.sort(ethernetBus.getEthernetModules(cfg))) {
            for (NewConnection conn : CommonAutosarModel.sort(ethModule.getECUPortConnections(cfg, null, ethernetBus))) {
                if (ObjectUtilities.areObjectsEqual(conn.getSourceIPAddress(), getAddress())) {
                    // Connections without a default router are never candidates, even if their
                    // source IP matches.
                    if (conn.getDefaultRouterIPAddress() != null) {
                        // For each connection delivering to this port, check whether its origin on the same
                        // bus sends the frame. The first such connection provides the default router; a
                        // later one with a different default router is reported as a warning.
                        for (NewConnection pSource : CommonAutosarModel.sort(conn.getPort().getBackECUPortConnections())) {
                            Port portPSource = pSource.getPort();
                            if (ObjectUtilities.areObjectsEqual(pSource.getBus(), ethernetBus) &&
                                    iscontainedConnection(pSource.getModuleInstance().getConnections(cfg, portPSource), pSource)) {
                                // check if module really sends this frame
                                if (isSenderModule(cfg, portPSource, mainEthFrameInstance.getFrame())) {
                                    // first matching connection provides the default router
                                    if (aux == null) {
                                        aux = conn;
                                        // Leaves only the back-connection loop, so later
                                        // connections in the module loops are still checked
                                        // against aux.
                                        break;
                                    }
                                    // A later connection with the same router as aux is accepted
                                    // silently and the search continues.
                                    if (!aux.getDefaultRouterIPAddress().equals(conn.getDefaultRouterIPAddress())) {
                                        addLogicException(AutosarValidationException.TYPE.WARNING, mainEthFrameInstance, DEFAULT_ROUTER_MSG,
                                                          getShortName());
                                        break moduleLoop;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // A null result comes from having no qualifying connection, not from a conflict; on a
        // conflict the first router is kept.
        if (aux != null)
            return aux.getDefaultRouterIPAddress();
        return null;
    }

    /**
     * Linear scan using areObjectsEqual on the inherited collection's value; an empty collection
     * gives false.
     */
    private boolean iscontainedConnection(InheritedValue<Collection<NewConnection>> col, NewConnection connection) {
        for (NewConnection conn : col.getValue()) {
            if (ObjectUtilities.areObjectsEqual(connection, conn))
                return true;
        }
        return false;
    }

    /**
     * A processing module sends the frame if any send-direction transfer on the port carries one
     * of the frame's structures. A transformation module sends it if any destination
     * transformation on the port produces one. Any other module type gives false.
     */
    private boolean isSenderModule(Configuration cfg, Port port, EthernetFrame frame) {
        Module module = port.getModule();
        // The frame's structures are collected once and reused by both module-type branches.
        Collection<MessageStructure> frameStructures = EthernetHelper.initStructures(cfg, frame);

        // if module is a processing module
        if (module instanceof ProcessingModule) {
            for (AbstractTransfer transfer : port.getTransfers()) {
                if (transfer.isDirectionSend()) {
                    if (transfer.getStructure() != null && frameStructures.contains(transfer.getStructure()))
                        return true;
                }
            }
            // if module is a transformation module
        } else if (module instanceof TransformationModule) {
            for (Transformation trafo : port.getDestTransformations()) {
                if (trafo.getDestinationStructure() != null && frameStructures.contains(trafo.getDestinationStructure())) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isUnicast() {
        return this.isUnicast;
    }

    public String getBusName() {
        return this.busName;
    }

    public String getDefaultRouterAddress() {
        return defaultRouterAddress;
    }

    @Override
    public String getAddress() {
        return this.ipAddress;
    }

    @Override
    public boolean matches(String address) {
        // Comparison ignores case, so two spellings of an address differing only in hex letter
        // case match.
        return StringUtilities.equalsIgnoreCase(getAddress(), address);
    }

    @Override
    public Collection<String> getBusses() {
        // An endpoint always belongs to exactly one bus, so the collection has a single element.
        return Collections.singleton(getBusName());
    }

    @Override
    public boolean containsBus(String busName) {
        return getBusses().contains(busName);
    }

    /**
     * Collects application endpoints registered under the same bus name and address whose service
     * port equals PORT_VALUE.
     */
    private Collection<ApplicationEndpoint> findRelevantApplicationEndPoints() {
        Collection<ApplicationEndpoint> result = new ArrayList<>();
        for (ApplicationEndpoint apEndPoint : (getModel())
                .findElementsWithBusNameAddress(ApplicationEndpoint.class, getBusName(), getAddress()))
            if (ObjectUtilities.areObjectsEqual(apEndPoint.getServicePort(), PORT_VALUE))
                result.add(apEndPoint);
        return result;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ETHERNETPHYSICALCHANNEL.NETWORKENDPOINTS elem) {
        // The element is registered for UUID handling before any child is added.
        NETWORKENDPOINT networkEndpoint = registerForUUID(context, elem.addNewNETWORKENDPOINT());
        networkEndpoint.addNewSHORTNAME().setStringValue(getShortName());

        final Collection<de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet.ApplicationEndpoint> apEndPointReferences = findRelevantApplicationEndPoints();
        if (!apEndPointReferences.isEmpty()) {
            // Only the first relevant application endpoint decides; INFRASTRUCTURESERVICES is
            // added whenever one exists, even if no DoIP entity follows.
            ApplicationEndpoint apEndPointRef = apEndPointReferences.iterator().next();
            INFRASTRUCTURESERVICES services = networkEndpoint.addNewINFRASTRUCTURESERVICES();
            // The DoIP role is written only for a non-source application endpoint and a role
            // computed in the constructor.
            if (!apEndPointRef.isSource() && this.doIpEntity != null) {
                DOIPENTITY entity = services.addNewDOIPENTITY();
                entity.addNewDOIPENTITYROLE().set(this.doIpEntity);
            }
        }

        // The address is always exported as IPv6 with a FIXED address source, whatever the bus
        // settings.
        IPV6CONFIGURATION ipv6Config =
                networkEndpoint.addNewNETWORKENDPOINTADDRESSES().addNewIPV6CONFIGURATION();
        ipv6Config.addNewIPV6ADDRESS().setStringValue(this.ipAddress);
        if (this.defaultRouterAddress != null)
            ipv6Config.addNewDEFAULTROUTER().setStringValue(this.defaultRouterAddress);
        ipv6Config.addNewIPV6ADDRESSSOURCE().set(IPV6ADDRESSSOURCEENUMSIMPLE.FIXED);

    }

}
