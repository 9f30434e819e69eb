/*
 * Writes the service network configuration held by a ServiceExportContext into an XMLBeans FIBEX
 * document. It writes three blocks: the project header, the ELEMENTS section, and the
 * PROCESSING-INFORMATION section. ELEMENTS holds clusters, VLAN channels, ECUs with their
 * connectors and endpoints, packages, service interfaces and data types; PROCESSING-INFORMATION
 * holds units and codings. Each cross reference is an ID string rebuilt from the same domain
 * object by getID, setID and validID, so an ID written in one section matches an IDREF written in
 * another only while those helpers stay in step. The context supplies the clusters, VLANs, ECUs,
 * services and units to write, and no state is kept in this class between calls.
 */
package de.evrirel.eedb.network.exchange.service.exporting.fibex;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.businessobjects.services.IServiceIdentifier;
import de.evrirel.eedb.network.businessobjects.services.ParameterReference;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableStringDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumElement;
import de.evrirel.eedb.network.businessobjects.services.datatypes.FixedCommonDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.SimpleDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.StructureDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.StructureDataTypeMember;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.Assert;
import de.tellevo.util.NumberOps;
import de.tellevo.util.StringUtilities;

import fibex4.net.asam.xml.BASEDATATYPEAttribute;
import fibex4.net.asam.xml.BYTEORDERMARK;
import fibex4.net.asam.xml.CATEGORY;
import fibex4.net.asam.xml.CODEDTYPEDocument;
import fibex4.net.asam.xml.COMPUCATEGORY;
import fibex4.net.asam.xml.COMPUMETHODDocument;
import fibex4.net.asam.xml.COMPUMETHODSDocument;
import fibex4.net.asam.xml.COMPURATIONALCOEFFS;
import fibex4.net.asam.xml.COMPUSCALE;
import fibex4.net.asam.xml.DESCDocument;
import fibex4.net.asam.xml.ENCODING;
import fibex4.net.asam.xml.INTERVALTYPE;
import fibex4.net.asam.xml.PHYSICALDIMENSION;
import fibex4.net.asam.xml.SCALECONSTRTYPE;
import fibex4.net.asam.xml.TERMINATION;
import fibex4.net.asam.xml.UNIT;
import fibex4.net.asam.xml.UNITSPECDocument;
import fibex4.net.asam.xml.fbx.BITCOUNTINGPOLICY;
import fibex4.net.asam.xml.fbx.CLUSTERTYPE;
import fibex4.net.asam.xml.fbx.CODINGTYPE;
import fibex4.net.asam.xml.fbx.COMMONDATATYPETYPE;
import fibex4.net.asam.xml.fbx.COMPLEXDATATYPECLASSTYPE;
import fibex4.net.asam.xml.fbx.COMPLEXDATATYPEMEMBERTYPE;
import fibex4.net.asam.xml.fbx.COMPLEXDATATYPETYPE;
import fibex4.net.asam.xml.fbx.DATATYPEREFDocument;
import fibex4.net.asam.xml.fbx.DATATYPETYPE;
import fibex4.net.asam.xml.fbx.ECUTYPE;
import fibex4.net.asam.xml.fbx.ELEMENTS;
import fibex4.net.asam.xml.fbx.ENUMDATATYPETYPE;
import fibex4.net.asam.xml.fbx.ENUMELEMENTTYPE;
import fibex4.net.asam.xml.fbx.FIBEXDocument;
import fibex4.net.asam.xml.fbx.IDENTIFIABLEELEMENTTYPE;
import fibex4.net.asam.xml.fbx.NAMEDELEMENTTYPE;
import fibex4.net.asam.xml.fbx.PACKAGETYPE;
import fibex4.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex4.net.asam.xml.fbx.PROJECTTYPE;
import fibex4.net.asam.xml.fbx.SERIALIZATIONATTRIBUTESTYPE;
import fibex4.net.asam.xml.fbx.UTILIZATIONTYPE;
import fibex4.net.asam.xml.fbx.ethernet.CHANNELTYPE;
import fibex4.net.asam.xml.fbx.ethernet.VIRTUALLANTYPE;
import fibex4.net.asam.xml.fbx.it.APPLICATIONENDPOINTTYPE;
import fibex4.net.asam.xml.fbx.it.CONNECTORTYPE;
import fibex4.net.asam.xml.fbx.it.CONSUMEDSERVICEINSTANCETYPE;
import fibex4.net.asam.xml.fbx.it.IPV6ADDRESSSOURCETYPE;
import fibex4.net.asam.xml.fbx.it.IPV6CONFIGURATIONTYPE;
import fibex4.net.asam.xml.fbx.it.ITTPTYPE;
import fibex4.net.asam.xml.fbx.it.NETWORKENDPOINTTYPE;
import fibex4.net.asam.xml.fbx.it.PROVIDEDSERVICEINSTANCETYPE;
import fibex4.net.asam.xml.fbx.it.SERIALIZATIONTECHNOLOGYNAMETYPE;
import fibex4.net.asam.xml.fbx.it.SERIALIZATIONTECHNOLOGYTYPE;
import fibex4.net.asam.xml.fbx.it.TPPORTTYPE;
import fibex4.net.asam.xml.fbx.services.ACCESSPERMISSIONTYPE;
import fibex4.net.asam.xml.fbx.services.APIVERSIONTYPE;
import fibex4.net.asam.xml.fbx.services.CALLSEMANTICTYPE;
import fibex4.net.asam.xml.fbx.services.EVENTGROUPTYPE;
import fibex4.net.asam.xml.fbx.services.EVENTTIMINGTYPE;
import fibex4.net.asam.xml.fbx.services.FIELDTYPE;
import fibex4.net.asam.xml.fbx.services.METHODTIMINGTYPE;
import fibex4.net.asam.xml.fbx.services.METHODTYPE;
import fibex4.net.asam.xml.fbx.services.PARAMETERTYPE;
import fibex4.net.asam.xml.fbx.services.SERVICEINTERFACETYPE;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.xmlbeans.GDuration;

/**
 * Stateless set of static steps; export is the entry point, and the order of its calls and of the
 * calls in exportElements fixes the order of the blocks in the written XML.
 */
public class FibexExportHelper {

    /**
     * Prefix of every package ID; data types and service interfaces refer to their package by this
     * prefix plus the package short name, e.g. "Package_services".
     */
    private static final String PACKAGE_PREFIX = "Package_";
    /**
     * Prefix of coding IDs; createDataType builds the reference "Coding_" plus type name, and
     * exportProcessingCodings writes the same string as the coding ID, so the two must keep using
     * this constant.
     */
    private static final String CODING_PREFIX = "Coding_";

    /**
     * Short name of the package placed under the project package; it holds every
     * FixedCommonDataType and is the parent of the per-service packages.
     */
    private static final String STANDARD_PACKAGE = "services";

    /**
     * Project first, then ELEMENTS, then PROCESSING-INFORMATION; exportProcessing is public as
     * well and can add the processing block on its own.
     */
    public static void export(FIBEXDocument.FIBEX fibex, ServiceExportContext context) {
        exportProject(fibex, context);
        exportElements(fibex, context);
        exportProcessing(fibex, context);
    }

    private static void exportProject(FIBEXDocument.FIBEX fibex, ServiceExportContext context) {
        // The project ID is "Project_" plus the configuration name, e.g. configuration "Car1"
        // gives "Project_Car1"; the description is the application's generated-by text.
        PROJECTTYPE projectType = fibex.addNewPROJECT();
        String projectName = context.getCfg().getName();
        setID(projectType, "Project_" + projectName);
        projectType.setSHORTNAME(FIBEXExportHelper.convertShortName(projectName));
        DESCDocument.DESC desc = projectType.addNewDESC();
        desc.setStringValue(ApplicationContext.getGlobals().getGeneratedBy());
    }

    private static void exportElements(FIBEXDocument.FIBEX fibex, ServiceExportContext context) {
        // The ELEMENTS container has to exist before the calls below, because each of them fetches
        // it with getELEMENTS() and adds its own child block to it.
        fibex.addNewELEMENTS();
        exportElementClusters(fibex, context);
        exportElementChannels(fibex, context);
        exportElementECUs(fibex, context);
        exportElementPackages(fibex, context);
        exportElementServices(fibex, context);
        exportElementDataTypes(fibex, context);
    }

    private static void exportElementClusters(FIBEXDocument.FIBEX fibex, ServiceExportContext context) {
        if (context.getCluster().isEmpty()) {
            return;
        }
        ELEMENTS.CLUSTERS clusters = fibex.getELEMENTS().addNewCLUSTERS();
        for (EthernetCluster cluster : context.getCluster()) {
            CLUSTERTYPE c = clusters.addNewCLUSTER();
            // A single cluster gets the configuration name as its ID; with more than one cluster,
            // the cluster name is joined to it, so the IDs stay unique.
            setID(c, context.getCfg().getName() + (context.getCluster().size() > 1 ? "_" + cluster.getName() : ""));
            setNameAndDesc(c, cluster);
            // Every cluster is written with a fixed speed of 100,000,000 bit/s, monotone bit
            // counting and protocol ETHERNET; none of these values is read from the cluster.
            c.setSPEED(BigInteger.valueOf(100_000_000L));
            c.setISHIGHLOWBITORDER(false);
            c.setBITCOUNTINGPOLICY(BITCOUNTINGPOLICY.MONOTONE);
            c.setPROTOCOL("ETHERNET");
            CLUSTERTYPE.CHANNELREFS refs = c.addNewCHANNELREFS();
            for (EthernetBus vlan : sorted(cluster.getBusses())) {
                // Only VLANs chosen for export get a channel reference, so each reference points
                // to a channel written by exportElementChannels; getID gives "Id_" plus the bus
                // name, which is also the ID that channel receives.
                if (context.vlans.contains(vlan)) {
                    refs.addNewCHANNELREF().setIDREF(getID(vlan));
                }
            }
        }
    }

    private static void exportElementChannels(FIBEXDocument.FIBEX fibex, ServiceExportContext context) {
        if (context.vlans.isEmpty()) {
            return;
        }
        ELEMENTS.CHANNELS channels = fibex.getELEMENTS().addNewCHANNELS();
        for (EthernetBus vlan : context.vlans) {
            // The new CHANNEL entry is set from a fresh ethernet CHANNELTYPE and then read back as
            // the last array entry and cast, which gives access to the ethernet-specific
            // VIRTUAL-LAN child used below.
            channels.addNewCHANNEL().set(CHANNELTYPE.Factory.newInstance());
            CHANNELTYPE c = (CHANNELTYPE) channels.getCHANNELArray(channels.sizeOfCHANNELArray() - 1);
            setIDNameAndDesc(c, vlan);
            VIRTUALLANTYPE virtualVLAN = c.addNewVIRTUALLAN();
            // The virtual LAN ID is "id_VC_" plus the VLAN name, e.g. "id_VC_Infotainment"; a VLAN
            // without a VLAN id is written with identifier 0.
            setID(virtualVLAN, "id_VC_" + vlan.getName());
            setNameAndDesc(virtualVLAN, vlan);
            virtualVLAN.setVLANIDENTIFIER(vlan.getVlanId() != null ? vlan.getVlanId().intValue() : 0);
        }
    }

    private static void exportElementECUs(FIBEXDocument.FIBEX fibex, ServiceExportContext context) {
        if (context.ecus.isEmpty()) {
            return;
        }
        ELEMENTS.ECUS ecus = fibex.getELEMENTS().addNewECUS();
        for (ECU ecu : context.ecus) {
            ECUTYPE e = ecus.addNewECU();
            setIDNameAndDesc(e, ecu);
            ECUTYPE.CONNECTORS conns = e.addNewCONNECTORS();
            // Only Ethernet buses that are also among the exported VLANs get a connector; other
            // bus kinds of the ECU are skipped.
            for (Bus vlan : sorted(ecu.getBusses(context.getCfg()))) {
                if (vlan instanceof EthernetBus && context.vlans.contains(vlan)) {
                    conns.addNewCONNECTOR().set(CONNECTORTYPE.Factory.newInstance());
                    CONNECTORTYPE conn = (CONNECTORTYPE) conns.getCONNECTORArray(conns.sizeOfCONNECTORArray() - 1);
                    // The connector ID joins the ECU and bus IDs, e.g. ECU "HU" on bus
                    // "Infotainment" gives "id_ecu_HU_Id_Infotainment".
                    conn.setID(getID(ecu) + "_" + getID(vlan));
                    conn.addNewCHANNELREF().setIDREF(getID(vlan));
                    // Network endpoints are added before application endpoints, whose
                    // NETWORK-ENDPOINT-REF points to the IDs written by addNetworkEndpoints.
                    addNetworkEndpoints(conn, ecu, (EthernetBus) vlan, context);
                    addApplicationEndpoints(conn, ecu, (EthernetBus) vlan, context);
                }
            }
        }
    }

    private static void addNetworkEndpoints(CONNECTORTYPE conn, ECU ecu, EthernetBus vlan, ServiceExportContext context) {
        for (String ip : context.getNetworkEndpoints(ecu, vlan)) {
            // The container is created on the first address only, so a connector without addresses
            // gets no empty NETWORK-ENDPOINTS block.
            CONNECTORTYPE.NETWORKENDPOINTS neps = conn.getNETWORKENDPOINTS() == null ? conn.addNewNETWORKENDPOINTS() : conn.getNETWORKENDPOINTS();
            NETWORKENDPOINTTYPE nep = neps.addNewNETWORKENDPOINT();
            // The ID is "id_", the address with colons turned into underscores, then the ECU name,
            // e.g. "fd00::5" on ECU "HU" gives "id_fd00__5_HU"; addApplicationEndpoints rebuilds
            // this same string through validID for its reference.
            setID(nep, String.format("id_%s_%s", ip.replaceAll(":", "_"), ecu.getName()));
            IPV6CONFIGURATIONTYPE ipv6 = nep.addNewNETWORKENDPOINTADDRESSES().addNewNETWORKENDPOINTADDRESS().addNewIPV6();
            ipv6.setIPV6ADDRESS(ip);
            // Each address is written as a fixed IPv6 address with prefix length 64.
            ipv6.setIPADDRESSPREFIXLENGTH(64L);
            ipv6.setIPV6ADDRESSSOURCE(IPV6ADDRESSSOURCETYPE.FIXED);
        }
    }

    private static void addApplicationEndpoints(CONNECTORTYPE conn, ECU ecu, EthernetBus vlan, ServiceExportContext context) {
        for (EthernetFrameInstance efi : sorted(vlan.getFrameInstances(context.getCfg()))) {
            EthernetFrame.EthernetFrameType frameType = efi.getFrame().getFrameType();
            // Frames whose name starts with "TCPClient_" and frames of type NONE are skipped; any
            // other frame gives one endpoint, but only when the ECU provides or consumes at least
            // one service over it.
            if (!efi.getFrame().getName().startsWith("TCPClient_") && frameType != EthernetFrame.EthernetFrameType.NONE) {
                Collection<Service> senders = context.getServices(ecu, efi, true);
                Collection<Service> receivers = context.getServices(ecu, efi, false);
                if (senders.isEmpty() && receivers.isEmpty()) {
                    continue;
                }
                // When the ECU sends services on the frame it is the server side and the source
                // port and address are used; only when it just receives are the target port and
                // address used. With both senders and receivers the endpoint is a server that also
                // lists consumed instances.
                Integer port = !senders.isEmpty() ? efi.getSourcePort(context.getCfg()) : efi.getTargetPort(context.getCfg());
                String ip = !senders.isEmpty() ? efi.getSourceIpAddress(context.getCfg()) : efi.getTargetIpAddress(context.getCfg());
                // The ID joins address, port (0 when null), frame type, priority and role; e.g.
                // address "fd00::5", no port, priority 3, server side gives "id_fd00::5_0_<frame
                // type>_3_Server", and setID then turns the colons into underscores.
                String id = "id_" + ip + "_" + NumberOps.ifNull(port, Integer.valueOf(0)) + "_" + frameType + "_" + efi.getPriority(context.getCfg())
                        + (!senders.isEmpty() ? "_Server" : "_Client");
                CONNECTORTYPE.APPLICATIONENDPOINTS aeps = conn.getAPPLICATIONENDPOINTS() == null ? conn.addNewAPPLICATIONENDPOINTS() : conn.getAPPLICATIONENDPOINTS();
                APPLICATIONENDPOINTTYPE aep = aeps.addNewAPPLICATIONENDPOINT();
                setID(aep, id);
                aep.addNewNETWORKENDPOINTREF().setIDREF(validID(String.format("id_%s_%s", ip, ecu.getName())));
                SERIALIZATIONTECHNOLOGYTYPE ser = aep.addNewSERIALIZATIONTECHNOLOGY();
                ser.setVERSION("1");
                ser.setSERIALIZATIONTECHNOLOGYNAME(SERIALIZATIONTECHNOLOGYNAMETYPE.SOME_IP);
                ITTPTYPE tpc = aep.addNewITTRANSPORTPROTOCOLCONFIGURATION();
                // TCP frames get a TCP port and every other frame type a UDP port; a null port is
                // marked as dynamically assigned instead of carrying a number.
                TPPORTTYPE p = frameType == EthernetFrame.EthernetFrameType.TCP ? tpc.addNewTCPTP().addNewTCPPORT() : tpc.addNewUDPTP().addNewUDPPORT();
                if (port == null) {
                    p.setDYNAMICALLYASSIGNED(true);
                } else {
                    p.setPORTNUMBER(port);
                }
                if (!senders.isEmpty()) {
                    APPLICATIONENDPOINTTYPE.PROVIDEDSERVICEINSTANCES provSIs = aep.addNewPROVIDEDSERVICEINSTANCES();
                    for (Service sender : senders) {
                        PROVIDEDSERVICEINSTANCETYPE provSI = provSIs.addNewPROVIDEDSERVICEINSTANCE();
                        // Each provided instance gets instance identifier "1"; both provided and
                        // consumed instance IDs are the endpoint ID plus the service ID, so they
                        // stay distinct within one endpoint.
                        setID(provSI, id + "_" + getID(sender));
                        provSI.setINSTANCEIDENTIFIER("1");
                        provSI.addNewSERVICEINTERFACEREF().setIDREF(getID(sender));
                    }
                }
                if (!receivers.isEmpty()) {
                    APPLICATIONENDPOINTTYPE.CONSUMEDSERVICEINSTANCES consSIs = aep.addNewCONSUMEDSERVICEINSTANCES();
                    for (Service receiver : receivers) {
                        CONSUMEDSERVICEINSTANCETYPE consSI = consSIs.addNewCONSUMEDSERVICEINSTANCE();
                        setID(consSI, id + "_" + getID(receiver));
                        consSI.addNewPROVIDEDSERVICEINSTANCEREF().setIDREF(getID(receiver));
                    }
                }
            }
        }
    }

    private static void exportElementPackages(FIBEXDocument.FIBEX fibex, ServiceExportContext context) {
        ELEMENTS.PACKAGES packages = fibex.getELEMENTS().addNewPACKAGES();
        String project = context.getCfg().getName();
        // Packages form three levels: the project package, the services package beneath it, and
        // one package per service name beneath that, each with ID "Package_" plus its short name.
        createPackage(packages, project, null);
        createPackage(packages, STANDARD_PACKAGE, project);

        HashSet<String> alreadyCreated = new HashSet<>();
        // Services with the same name share one package; the set stops a second service of that
        // name from adding a duplicate package ID.
        for (Service s : context.services) {
            if (!alreadyCreated.contains(s.getName())) {
                createPackage(packages, s.getName(), STANDARD_PACKAGE);
                alreadyCreated.add(s.getName());
            }
        }
    }

    private static void exportElementDataTypes(FIBEXDocument.FIBEX fibex, ServiceExportContext context) {
        ELEMENTS.DATATYPES types = fibex.getELEMENTS().addNewDATATYPES();
        // Every FixedCommonDataType goes into the services package, whether or not a service uses
        // it.
        for (FixedCommonDataType commonType : context.fct.readAllObjects(FixedCommonDataType.class)) {
            createDataType(types, commonType, PACKAGE_PREFIX + STANDARD_PACKAGE);
        }
        HashSet<AbstractDataType> written = new HashSet<>();
        for (Service s : context.services) {
            // A type used by several services is written only once, in the package of the first
            // service that uses it.
            for (AbstractDataType type : CollectionsOps.asSortedList(s.getAllDataTypes())) {
                // The exact-class test keeps out FixedCommonDataType itself, already written
                // above, while subclasses of it and all other types are written here.
                if (type.getClass() != FixedCommonDataType.class && written.add(type)) {
                    createDataType(types, type, PACKAGE_PREFIX + s.getName());
                }
            }
        }
    }

    private static void createDataType(ELEMENTS.DATATYPES parent, AbstractDataType type, String packageRef) {
        // This is the same ID string that exportProcessingCodings gives the coding of this type,
        // so enum and common types can point to their coding, e.g. type "Speed" refers to
        // "Coding_Speed".
        String codingRef = validID(CODING_PREFIX + type.getName());
        DATATYPETYPE newType;
        if (type.isComplexType()) {
            // Complex types carry no coding reference; a StructureDataType becomes a STRUCTURE
            // with its members, and any other complex type becomes a TYPEDEF with no members.
            newType = COMPLEXDATATYPETYPE.Factory.newInstance();
            ((COMPLEXDATATYPETYPE) newType).setCOMPLEXDATATYPECLASS(type instanceof StructureDataType ? COMPLEXDATATYPECLASSTYPE.STRUCTURE : COMPLEXDATATYPECLASSTYPE.TYPEDEF);
            if (type instanceof StructureDataType) {
                COMPLEXDATATYPETYPE.MEMBERS members = ((COMPLEXDATATYPETYPE) newType).addNewMEMBERS();
                for (StructureDataTypeMember sm : ((StructureDataType) type).getStructureMembers()) {
                    COMPLEXDATATYPEMEMBERTYPE member = members.addNewMEMBER();
                    // The member ID joins owner and member names, e.g. owner "Pos" and member
                    // "lat" give "ComplexDatatype_Pos_ComplexDatatypeMember_lat"; the tag becomes
                    // DATA-ID only when one is set.
                    member.setID(validID("ComplexDatatype_" + sm.getOwner().getName() + "_ComplexDatatypeMember_" + sm.getName()));
                    member.setSHORTNAME(sm.getName());
                    member.setPOSITION(sm.getPosition().intValue());
                    member.setMANDATORY(sm.isMandatory());
                    if (sm.getTag() != null) {
                        member.setDATAID(sm.getTag().longValue());
                    }
                    if (sm.getDataType() != null) {
                        member.addNewDATATYPEREF().setIDREF(getID(sm.getDataType()));
                    }
                }
            }
        } else if (type.isEnumType()) {
            newType = ENUMDATATYPETYPE.Factory.newInstance();
            ((ENUMDATATYPETYPE) newType).addNewCODINGREF().setIDREF(codingRef);
            if (type instanceof EnumDataType) {
                List<EnumElement> enumColl = sorted(((EnumDataType) type).getEnumElements());
                // The container is added only for a non-empty list; when it stays null the loop
                // below runs zero times.
                ENUMDATATYPETYPE.ENUMERATIONELEMENTS enumElements = null;
                if (!enumColl.isEmpty()) {
                    enumElements = ((ENUMDATATYPETYPE) newType).addNewENUMERATIONELEMENTS();
                }
                for (EnumElement ee : enumColl) {
                    ENUMELEMENTTYPE enumElement = enumElements.addNewENUMELEMENT();
                    enumElement.setSYNONYM(ee.getSynonym());
                    // A missing enum value is written as "0".
                    enumElement.setVALUE(ee.getValue() == null ? "0" : ee.getValue().toString());
                }
            }
        } else {
            newType = COMMONDATATYPETYPE.Factory.newInstance();
            ((COMMONDATATYPETYPE) newType).addNewCODINGREF().setIDREF(codingRef);
        }
        // ID, name and description are filled after the kind-specific part, and the finished
        // object is handed to a new DATATYPE entry through set, with its PACKAGE-REF pointing to
        // the given package.
        setIDNameAndDesc(newType, type);
        newType.addNewPACKAGEREF().setIDREF(validID(packageRef));
        parent.addNewDATATYPE().set(newType);
    }

    /**
     * Each service becomes one SERVICE-INTERFACE in its own package, and methods, fields, event
     * groups and events are appended to it in that order.
     */
    private static void exportElementServices(FIBEXDocument.FIBEX fibex, ServiceExportContext context) {
        ELEMENTS.SERVICEINTERFACES sis = fibex.getELEMENTS().addNewSERVICEINTERFACES();
        for (Service s : context.services) {
            sis.addNewSERVICEINTERFACE().set(SERVICEINTERFACETYPE.Factory.newInstance());
            SERVICEINTERFACETYPE si = (SERVICEINTERFACETYPE) sis.getSERVICEINTERFACEArray(sis.sizeOfSERVICEINTERFACEArray() - 1);
            setIDNameAndDesc(si, s);
            si.addNewPACKAGEREF().setIDREF(validID(PACKAGE_PREFIX + s.getName()));
            si.setSERVICEIDENTIFIER(s.getServiceIdentifierString());
            if (StringUtilities.notEmpty(s.getNumber())) {
                // Only digits and dots are kept, and with at least two parts the first is MAJOR
                // and the last is MINOR, e.g. "V2.3.1" becomes "2.3.1", giving major 2 and minor
                // 1; "7" yields no API-VERSION.
                String[] numbers = s.getNumber().replaceAll("[^0-9.]", "").split("\\.");
                if (numbers.length > 1) {
                    APIVERSIONTYPE api = si.addNewAPIVERSION();
                    api.setMAJOR(Integer.parseInt(numbers[0]));
                    api.setMINOR(Integer.parseInt(numbers[numbers.length - 1]));
                }
            }
            exportRPCs(fibex, si, s);
            exportProperties(fibex, si, s);
            exportEventGroups(fibex, si, s);
            exportEvents(fibex, si, s);
        }
    }

    private static void exportRPCs(FIBEXDocument.FIBEX fibex, SERVICEINTERFACETYPE si, Service s) {
        if (s.getRemoteProcedureCalls().isEmpty()) {
            return;
        }
        SERVICEINTERFACETYPE.METHODS methods = si.addNewMETHODS();
        for (RemoteProcedureCall rpc : sorted(s.getRemoteProcedureCalls())) {
            METHODTYPE m = methods.addNewMETHOD();
            setNameAndDesc(m, rpc);
            // The method ID is service name, "_Method_" and RPC name, e.g. "Nav_Method_SetDest".
            setID(m, s.getName() + "_Method_" + rpc.getName());
            m.setRELIABLE(rpc.isReliable());
            // Without an explicit method identifier the RPC's id is written as text instead.
            m.setMETHODIDENTIFIER(rpc.getMethodIdentifier() == null ? rpc.getId().toString() : rpc.getMethodIdentifier());
            if (StringUtilities.notEmpty(rpc.getCallSemantic())) {
                m.setCALLSEMANTIC(CALLSEMANTICTYPE.Enum.forString(rpc.getCallSemantic()));
            }
            // Input parameters go in before return parameters; exportParameters writes nothing for
            // an empty list.
            exportParameters(m, rpc, s, true);
            exportParameters(m, rpc, s, false);
            if (rpc.getReturnCode() != null) {
                setDataTypeRef(m.addNewRETURNCODE().addNewDATATYPEREF(), rpc.getReturnCode());
            }
            if (rpc.useSerializationAttributes()) {
                SERIALIZATIONATTRIBUTESTYPE attr = m.addNewSERIALIZATIONATTRIBUTES();
                // Null length field sizes are written as 0.
                attr.setLENGTHFIELDSIZE(rpc.getLengthFieldSize() == null ? 0L : rpc.getLengthFieldSize().intValue());
                attr.setPASSONTOSUBELEMENTS(rpc.isPassOnToSubElements());
                attr.setARRAYLENGTHFIELDSIZE(rpc.getArrayLengthFieldSize() == null ? 0L : rpc.getArrayLengthFieldSize().intValue());
            }
            if (rpc.hasTiming()) {
                METHODTIMINGTYPE t = m.addNewSERVICETIMING().addNewMETHODTIMING();
                // Each timing value is written only when isTimingSet accepts it, because
                // getGDuration asserts that its millisecond value is not null.
                if (rpc.isTimingSet(rpc.getMaxRequestBufferRetentionTime())) {
                    t.setMAXIMUMREQUESTBUFFERRETENTIONTIME(getGDuration(rpc.getMaxRequestBufferRetentionTime()));
                }
                if (rpc.isTimingSet(rpc.getMaxResponseBufferRetentionTime())) {
                    t.setMAXIMUMRESPONSEBUFFERRETENTIONTIME(getGDuration(rpc.getMaxResponseBufferRetentionTime()));
                }
                if (rpc.isTimingSet(rpc.getMaxWaitTimeForResponse())) {
                    t.setMAXIMUMWAITTIMEFORRESPONSE(getGDuration(rpc.getMaxWaitTimeForResponse()));
                }
                if (rpc.isTimingSet(rpc.getRequestDebounceTimeRange())) {
                    t.setREQUESTDEBOUNCETIMERANGE(getGDuration(rpc.getRequestDebounceTimeRange()));
                }
                if (rpc.isTimingSet(rpc.getResponseDebounceTimeRange())) {
                    t.setRESPONSEDEBOUNCETIMERANGE(getGDuration(rpc.getResponseDebounceTimeRange()));
                }
            }
        }
    }

    private static void exportProperties(FIBEXDocument.FIBEX fibex, SERVICEINTERFACETYPE si, Service s) {
        if (s.getProperties().isEmpty()) {
            return;
        }
        SERVICEINTERFACETYPE.FIELDS fields = si.addNewFIELDS();
        for (Property p : sorted(s.getProperties())) {
            FIELDTYPE f = fields.addNewFIELD();
            // Every field gets a getter, whose identifier falls back to the property id; setter
            // and notifier are added only when their identifiers are not empty, and all three
            // share the property's reliable flag.
            f.addNewGETTER();
            setNameAndDesc(f, p);
            // The field ID is service name, "_Property_" and property name, e.g.
            // "Nav_Property_Speed".
            setID(f, s.getName() + "_Property_" + p.getName());
            if (StringUtilities.notEmpty(p.getAccessPermission())) {
                f.setACCESSPERMISSION(ACCESSPERMISSIONTYPE.Enum.forString(p.getAccessPermission()));
            }
            f.getGETTER().setRELIABLE(p.isReliable());
            f.getGETTER().setMETHODIDENTIFIER(p.getMethodIdentifierGetter() == null ? p.getId().toString() : p.getMethodIdentifierGetter());
            if (StringUtilities.notEmpty(p.getMethodIdentifierSetter())) {
                f.addNewSETTER();
                f.getSETTER().setRELIABLE(p.isReliable());
                f.getSETTER().setMETHODIDENTIFIER(p.getMethodIdentifierSetter());
            }
            if (StringUtilities.notEmpty(p.getMethodIdentifierNotifier())) {
                f.addNewNOTIFIER();
                f.getNOTIFIER().setRELIABLE(p.isReliable());
                f.getNOTIFIER().setNOTIFICATIONIDENTIFIER(p.getMethodIdentifierNotifier());
            }
            if (p.getDataType() != null) {
                setDataTypeRef(f.addNewDATATYPEREF(), p.getDataType());
            }
        }
    }

    private static void exportEventGroups(FIBEXDocument.FIBEX fibex, SERVICEINTERFACETYPE si, Service s) {
        if (s.getEventGroups().isEmpty()) {
            return;
        }
        SERVICEINTERFACETYPE.EVENTGROUPS groups = si.addNewEVENTGROUPS();
        for (EventGroup g : sorted(s.getEventGroups())) {
            EVENTGROUPTYPE group = groups.addNewEVENTGROUP();
            setIDNameAndDesc(group, g);
            group.setSERVICEIDENTIFIER(g.getServiceIdentifierString());
            if (!g.getEvents().isEmpty()) {
                EVENTGROUPTYPE.EVENTREFS evRefs = group.addNewEVENTREFS();
                for (Event ev : g.getEvents()) {
                    // The references use getID of each event, the same function that sets the
                    // event IDs in exportEvents, so the IDREFs resolve even though the events are
                    // written after the groups.
                    evRefs.addNewEVENTREF().setIDREF(getID(ev));
                }
            }
        }
    }

    private static void exportEvents(FIBEXDocument.FIBEX fibex, SERVICEINTERFACETYPE si, Service s) {
        if (s.getEvents().isEmpty()) {
            return;
        }
        SERVICEINTERFACETYPE.EVENTS events = si.addNewEVENTS();
        for (Event e : sorted(s.getEvents())) {
            // Each event is written as a method with fire-and-forget semantics and a single input
            // parameter at position 0 that carries the event's data, always with high-low byte
            // order.
            METHODTYPE event = events.addNewEVENT();
            setIDNameAndDesc(event, e);
            event.setRELIABLE(e.isReliable());
            event.setMETHODIDENTIFIER(e.getMethodIdentifier());
            event.setCALLSEMANTIC(CALLSEMANTICTYPE.FIRE_AND_FORGET);
            PARAMETERTYPE p = event.addNewINPUTPARAMETERS().addNewINPUTPARAMETER();
            // The parameter ID is service, event and parameter names, e.g. "Nav_Speed_value".
            setID(p, s.getName() + "_" + e.getName() + "_" + e.getParamName());
            p.setSHORTNAME(e.getParamName());
            p.setMANDATORY(e.isMandatory());
            p.setPOSITION(0L);
            UTILIZATIONTYPE u = p.addNewUTILIZATION();
            u.setISHIGHLOWBYTEORDER(true);
            if (e.getDataType() != null) {
                setDataTypeRef(p.addNewDATATYPEREF(), e.getDataType());
            }
            if (e.getDataId() != null) {
                p.setDATAID(e.getDataId().longValue());
            }
            if (e.useSerializationAttributes()) {
                SERIALIZATIONATTRIBUTESTYPE sa = event.addNewSERIALIZATIONATTRIBUTES();
                sa.setPASSONTOSUBELEMENTS(e.isPassOnToSubElements());
                if (e.getDataType() != null) {
                    // A length field size is written only when the data type reports it is needed
                    // for the event's inherit flag and a size is set; otherwise the attribute is
                    // left out.
                    if (e.getDataType().isArrayLengthSizeNec(e.isInherit()) && e.getArrayLengthFieldSize() != null) {
                        sa.setARRAYLENGTHFIELDSIZE(e.getArrayLengthFieldSize().intValue());
                    }
                    if (e.getDataType().isLengthSizeNec(e.isInherit()) && e.getLengthFieldSize() != null) {
                        sa.setLENGTHFIELDSIZE(e.getLengthFieldSize().intValue());
                    }
                }
            }
            if (e.hasTiming()) {
                EVENTTIMINGTYPE t = event.addNewSERVICETIMING().addNewEVENTTIMING();
                // Each event timing value is written only when its set-check passes, since
                // getGDuration needs a non-null value.
                if (e.isMaxBufferRenditionTimeSet()) {
                    t.setMAXIMUMBUFFERRETENTIONTIME(getGDuration(e.getMaxBufferRenditionTime()));
                }
                if (e.isDebounceTimeRangeSet()) {
                    t.setDEBOUNCETIMERANGE(getGDuration(e.getDebounceTimeRange()));
                }
            }
        }
    }

    private static void exportParameters(METHODTYPE m, RemoteProcedureCall rpc, Service s, boolean input) {
        // The flag selects input or return parameters; the container is added only for a non-empty
        // list and then fetched back through its getter for each parameter.
        List<ParameterReference> parameters = rpc.getParameterReferences(input);
        if (!parameters.isEmpty()) {
            if (input) {
                m.addNewINPUTPARAMETERS();
            } else {
                m.addNewRETURNPARAMETERS();
            }
            for (ParameterReference p : parameters) {
                PARAMETERTYPE param = input ? m.getINPUTPARAMETERS().addNewINPUTPARAMETER() : m.getRETURNPARAMETERS().addNewRETURNPARAMETER();
                param.setID(validID(p.getName()));
                // The final ID joins service, RPC and parameter names, e.g. "Nav_SetDest_target".
                setID(param, s.getName() + "_" + rpc.getName() + "_" + p.getName());
                param.setSHORTNAME(p.getName());
                param.setMANDATORY(p.isMandatory());
                // The position is the index in the list, e.g. the third parameter gets 2; for
                // equal entries indexOf gives the first index.
                param.setPOSITION(parameters.indexOf(p));
                if (p.getDataId() != null) {
                    param.setDATAID(p.getDataId().longValue());
                }
                UTILIZATIONTYPE utype = param.addNewUTILIZATION();
                utype.setISHIGHLOWBYTEORDER(p.isHighLowByteorder());
                if (p.getDataType() != null) {
                    setDataTypeRef(param.addNewDATATYPEREF(), p.getDataType());
                }
            }
        }
    }

    public static void exportProcessing(FIBEXDocument.FIBEX fibex, ServiceExportContext context) {
        PROCESSINGINFORMATION p = fibex.addNewPROCESSINGINFORMATION();
        exportProcessingUnits(p, context);
        exportProcessingCodings(p, context);
    }

    private static void exportProcessingUnits(PROCESSINGINFORMATION p, ServiceExportContext context) {
        // UNITSPEC is added even when there are no units; SI units become PHYSICAL-DIMENSION
        // entries and every other unit a UNIT entry.
        p.addNewUNITSPEC();
        for (MOSTUnit unit : context.getUnits()) {
            if (unit.isSiUnit()) {
                addPhysicalDimension(p.getUNITSPEC(), unit);
            } else {
                addUnit(p.getUNITSPEC(), unit);
            }
        }
    }

    private static void addPhysicalDimension(UNITSPECDocument.UNITSPEC unitspec, MOSTUnit unit) {
        // The container is created on the first SI unit and reused afterwards.
        UNITSPECDocument.UNITSPEC.PHYSICALDIMENSIONS sis = unitspec.getPHYSICALDIMENSIONS() == null ? unitspec.addNewPHYSICALDIMENSIONS() : unitspec.getPHYSICALDIMENSIONS();
        PHYSICALDIMENSION si = sis.addNewPHYSICALDIMENSION();
        // The ID is validID of the unit id, the same value getID returns for a MOSTUnit, so
        // references from units and linear compu methods resolve to it; each exponent is written
        // only when set.
        si.setID(validID(unit.getUnitId()));
        si.setSHORTNAME(unit.getShortName());
        if (StringUtilities.notEmpty(unit.getDescription())) {
            si.addNewDESC().setStringValue(unit.getDescription());
        }
        if ((StringUtilities.isNotEmpty(unit.getLongName()))) {
            si.addNewLONGNAME().setStringValue(unit.getLongName());
        }
        if (unit.getCurrentExp() != null) {
            si.setCURRENTEXP(unit.getCurrentExp());
        }
        if (unit.getTemperatureExp() != null) {
            si.setTEMPERATUREEXP(unit.getTemperatureExp());
        }
        if (unit.getMassExp() != null) {
            si.setMASSEXP(unit.getMassExp());
        }
        if (unit.getLengthExp() != null) {
            si.setLENGTHEXP(unit.getLengthExp());
        }
        if (unit.getTimeExp() != null) {
            si.setTIMEEXP(unit.getTimeExp());
        }
        if (unit.getMolarAmountExp() != null) {
            si.setMOLARAMOUNTEXP(unit.getMolarAmountExp());
        }
        if (unit.getLuminousIntensityExp() != null) {
            si.setLUMINOUSINTENSITYEXP(unit.getLuminousIntensityExp());
        }
    }

    private static void addUnit(UNITSPECDocument.UNITSPEC unitspec, MOSTUnit unit) {
        UNITSPECDocument.UNITSPEC.UNITS us = unitspec.getUNITS() == null ? unitspec.addNewUNITS() : unitspec.getUNITS();
        UNIT u = us.addNewUNIT();
        u.setID(validID(unit.getUnitId()));
        u.setSHORTNAME(unit.getShortName());
        // The display name repeats the short name; offset and factor are written only when set.
        u.setDISPLAYNAME(unit.getShortName());
        if (unit.getOffsetSiToUnit() != null) {
            u.setOFFSETSITOUNIT(unit.getOffsetSiToUnit());
        }
        if (unit.getFactorSiToUnit() != null) {
            u.setFACTORSITOUNIT(unit.getFactorSiToUnit());
        }
        if (StringUtilities.notEmpty(unit.getDescription())) {
            u.addNewDESC().setStringValue(unit.getDescription());
        }
        if (StringUtilities.isNotEmpty(unit.getLongName())) {
            u.addNewLONGNAME().setStringValue(unit.getLongName());
        }
        if (unit.getPhysicalDimension() != null) {
            // Points to the unit's physical dimension through getID; addPhysicalDimension writes
            // dimensions only for SI units in context.getUnits().
            u.addNewPHYSICALDIMENSIONREF().setIDREF(getID(unit.getPhysicalDimension()));
        }
    }

    private static void exportProcessingCodings(PROCESSINGINFORMATION p, ServiceExportContext context) {
        PROCESSINGINFORMATION.CODINGS codings = p.addNewCODINGS();
        // A set, so a simple type used by several services yields one coding.
        HashSet<SimpleDataType> codingTypes = new HashSet<>();
        // FixedCommonDataTypes are always exported
        codingTypes.addAll(context.fct.readAllObjects(FixedCommonDataType.class));
        // collect all simple data types of the services to export as codings
        for (Service s : context.services) {
            for (AbstractDataType dt : s.getAllDataTypes()) {
                // complex or enum types are exported in the "elements" part
                if (dt instanceof SimpleDataType && !(dt instanceof FixedCommonDataType)) {
                    codingTypes.add((SimpleDataType) dt);
                }
            }
        }
        for (SimpleDataType type : sorted(codingTypes)) {
            CODINGTYPE coding = codings.addNewCODING();
            setID(coding, CODING_PREFIX + type.getName());
            setNameAndDesc(coding, type);
            CODEDTYPEDocument.CODEDTYPE t = coding.addNewCODEDTYPE();
            // Every coding first gets the standard-length category and the type's base type, UINT8
            // when none is set.
            t.setBITLENGTH(type.getLength());
            t.setCATEGORY(CATEGORY.Enum.forString("STANDARD-LENGTH-TYPE"));
            t.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.Enum.forString(
                    type.getBaseType() == null ? AbstractDataType.BaseType.UINT8.getFibexEnumString() : type.getBaseType().getFibexEnumString()
            ));
            // Editable strings then overwrite category and base type: leading length info, a
            // unicode string, UTF-8, no byte order mark and no termination.
            if (type instanceof EditableStringDataType) {
                t.setCATEGORY(CATEGORY.Enum.forString("LEADING-LENGTH-INFO-TYPE"));
                t.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.Enum.forString("A_UNICODE2STRING"));
                t.setBYTEORDERMARK(BYTEORDERMARK.NONE);
                t.setTERMINATION(TERMINATION.NONE);
                t.setENCODING(ENCODING.UTF_8);
            }   
            // A type without physical or logical encodings ends here, with no COMPU-METHODS block.
            if (type.getPhysicalEncodings().isEmpty() && type.getLogicalEncodings().isEmpty()) {
                continue;
            }
            COMPUMETHODSDocument.COMPUMETHODS compuMethods = coding.addNewCOMPUMETHODS();
            // Physical ranges come before logical values, each in its own compu method.
            for (SignalEncodingPhysicalRange physEnc : sorted(type.getPhysicalEncodings())) {
                addPhysicalEncoding(compuMethods.addNewCOMPUMETHOD(), physEnc);
            }
            for (SignalEncodingLogicalValue logEnc : sorted(type.getLogicalEncodings())) {
                addLogicalEncoding(compuMethods.addNewCOMPUMETHOD(), logEnc);
            }
        }
    }

    private static void addLogicalEncoding(COMPUMETHODDocument.COMPUMETHOD compuMethod, SignalEncodingLogicalValue logicalValue) {
        // One text-table method per logical value; the value is both the closed lower and upper
        // limit, so it maps exactly one raw value, e.g. 3 gives [3, 3] with the description as
        // text. A null value is written as 0.0.
        compuMethod.setSHORTNAME(FIBEXExportHelper.convertShortName("compuMethodTT_" + logicalValue.getSignalEncodingAttributes().getName()));
        compuMethod.setCATEGORY(COMPUCATEGORY.TEXTTABLE);
        COMPUSCALE compuScale = compuMethod.addNewCOMPUINTERNALTOPHYS().addNewCOMPUSCALES().addNewCOMPUSCALE();
        COMPUSCALE.COMPUCONST compuConst = compuScale.addNewCOMPUCONST();
        compuConst.setVT(StringUtilities.notNull(logicalValue.getDescription()));
        double value = logicalValue.getValueAsDouble() == null ? 0.0 : logicalValue.getValueAsDouble().doubleValue();
        INTERVALTYPE lowerLimit = compuScale.addNewLOWERLIMIT();
        lowerLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);
        lowerLimit.setDoubleValue(value);
        INTERVALTYPE upperLimit = compuScale.addNewUPPERLIMIT();
        upperLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);
        upperLimit.setDoubleValue(value);
    }

    private static void addPhysicalEncoding(COMPUMETHODDocument.COMPUMETHOD compuMethod, SignalEncodingPhysicalRange physicalRange) {
        // Linear method whose internal constraint is the closed raw range; the numerator holds
        // offset then factor, e.g. offset -40 and factor 0.5 map raw 100 to -40 + 50 = 10. Null
        // offset or factor is written as 0.0.
        compuMethod.setSHORTNAME(FIBEXExportHelper.convertShortName("compuMethodLinear_" + physicalRange.getOwner().getName()));
        compuMethod.setCATEGORY(COMPUCATEGORY.LINEAR);
        if (physicalRange.getUnit() != null) {
            compuMethod.addNewUNITREF().setIDREF(getID(physicalRange.getUnit()));
        }
        SCALECONSTRTYPE.SCALECONSTR scaleConstr = compuMethod.addNewINTERNALCONSTRS().addNewSCALECONSTR();
        INTERVALTYPE lowerLimit = scaleConstr.addNewLOWERLIMIT();
        lowerLimit.setDoubleValue(physicalRange.getMinValueAsDouble());
        lowerLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);
        INTERVALTYPE upperLimit = scaleConstr.addNewUPPERLIMIT();
        upperLimit.setDoubleValue(physicalRange.getMaxValueAsDouble());
        upperLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.CLOSED);
        COMPURATIONALCOEFFS compuRATIONALCOEFFS
                = compuMethod.addNewCOMPUINTERNALTOPHYS().addNewCOMPUSCALES().addNewCOMPUSCALE().addNewCOMPURATIONALCOEFFS();
        COMPURATIONALCOEFFS.COMPUNUMERATOR compuNUMERATOR = compuRATIONALCOEFFS.addNewCOMPUNUMERATOR();
        compuNUMERATOR.addNewV().setDoubleValue(physicalRange.getOffset() == null ? 0.0 : physicalRange.getOffset().doubleValue());
        compuNUMERATOR.addNewV().setDoubleValue(physicalRange.getFactor() == null ? 0.0 : physicalRange.getFactor().doubleValue());
    }

    private static void setDataTypeRef(DATATYPEREFDocument.DATATYPEREF ref, AbstractDataType type) {
        // For a null type the DATATYPE-REF element stays in place but gets no IDREF.
        if (type != null) {
            ref.setIDREF(getID(type));
        }
    }

    private static void setIDNameAndDesc(NAMEDELEMENTTYPE x, Element e) {
        x.setID(getID(e));
        setNameAndDesc(x, e);
    }

    /**
     * A DESC element is always added and stays empty when the element has no description.
     */
    private static void setNameAndDesc(NAMEDELEMENTTYPE x, Element e) {
        x.setSHORTNAME(e.getName());
        DESCDocument.DESC desc = x.addNewDESC();
        if (StringUtilities.notEmpty(e.getDescription())) {
            desc.setStringValue(e.getDescription());
        }
    }

    private static void createPackage(ELEMENTS.PACKAGES packages, String shortname, String parent) {
        PACKAGETYPE p = packages.addNewPACKAGE();
        // The parent is referenced as "Package_" plus its short name, matching the ID the parent
        // package received.
        setID(p, PACKAGE_PREFIX + shortname);
        p.setSHORTNAME(shortname);
        if (parent != null) {
            p.addNewPACKAGEREF().setIDREF(PACKAGE_PREFIX + parent);
        }
    }

    // converts milliseconds into a duration given in seconds
    private static GDuration getGDuration(Integer ms) {
        Assert.isTrue(ms != null);
        // Whole seconds and the millisecond remainder as a fraction, e.g. 2500 gives 2 seconds
        // plus 0.5, and 1000 gives 1 second plus 0.
        return new GDuration(1, 0, 0, 0, 0, 0, ms.intValue() / 1000, BigDecimal.valueOf(0.001 * (ms.intValue() % 1000)));
    }

    /**
     * The first matching type wins, e.g. bus "Infotainment" gives "Id_Infotainment", ECU "HU"
     * gives "id_ecu_HU", a service identifier its export ID, a unit its unit id, anything else its
     * plain name.
     */
    private static String getID(Element e) {
        if (e instanceof EthernetBus) {
            return validID("Id_" + e.getName());
        } else if (e instanceof ECU) {
            return validID("id_ecu_" + e.getName());
        } else if (e instanceof IServiceIdentifier) {
            return validID(((IServiceIdentifier) e).getExportID());
        } else if (e instanceof MOSTUnit) {
            return validID(((MOSTUnit) e).getUnitId());
        }
        return validID(e.getName());
    }

    private static void setID(IDENTIFIABLEELEMENTTYPE element, String id) {
        element.setID(validID(id));
    }

    private static String validID(String id) {
        // Only colons are replaced, e.g. "fd00::5" becomes "fd00__5"; other characters pass
        // unchanged.
        return id.replaceAll(":", "_");
    }

    /**
     * Wraps CollectionsOps.asSortedList so that loops over sets and collections walk a sorted
     * list.
     */
    private static <T> List<T> sorted(Collection<T> elements) {
        return CollectionsOps.asSortedList(elements);
    }
}
