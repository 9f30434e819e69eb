/*
 * Builds the AUTOSAR COUPLINGPORT element for one Ethernet port and writes it out during export.
 * The first constructor is used for an ECU's CPU port on a single bus, and the second for a switch
 * port that can sit on several buses. Both constructors call init, which turns the port parameters
 * into per-queue FIFO, shaper, scheduler and traffic-class children and also collects the
 * priorities, VLAN names and physical-layer settings. The switch constructor also collects
 * multicast MAC addresses first. exportInternal later reads these fields, so construction must
 * finish before export.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.ethernet.AbstractPortParameter;
import de.evrirel.eedb.network.businessobjects.ethernet.ECUPortParameter;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.SwitchPortParameter;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.EPortParamPacketsPriority;
import de.evrirel.eedb.network.businessobjects.global.EPortParamPriority;
import de.evrirel.eedb.network.businessobjects.global.NewConnection;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.EthernetPhysicalChannel;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet.MacMulticastGroup;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.INumberElement;
import de.tellevo.util.CompareTo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.autosar.schema.r40.COUPLINGPORT;
import org.autosar.schema.r40.COUPLINGPORTDETAILS;
import org.autosar.schema.r40.COUPLINGPORTSCHEDULERSUBTYPESENUM;
import org.autosar.schema.r40.ETHERNETCONNECTIONNEGOTIATIONENUM;
import org.autosar.schema.r40.ETHERNETCONNECTIONNEGOTIATIONENUMSIMPLE;
import org.autosar.schema.r40.ETHERNETPHYSICALCHANNELSUBTYPESENUM;
import org.autosar.schema.r40.ETHERNETPHYSICALLAYERTYPEENUMSIMPLE;
import org.autosar.schema.r40.ETHERNETPRIORITYREGENERATION;
import org.autosar.schema.r40.ETHERNETSWITCHVLANEGRESSTAGGINGENUMSIMPLE;
import org.autosar.schema.r40.MACMULTICASTGROUPSUBTYPESENUM;
import org.autosar.schema.r40.VLANMEMBERSHIP;

/**
 * Diese Klasse enthaelt das AutosarModel einer CouplingPort
 * <p>
 */
public class CouplingPort extends AbstractModelElement<COUPLINGPORT>
{

	/**
	 * Short-name prefix that init passes to setShortNameFromElement, together with the ECU and the
	 * port.
	 */
	private final static String CP = "CP_";

	/**
	 * Short-name prefix for priority regenerations; for a port named P1 and priority 3 the raw
	 * name is IngressPrio_P1_3, which then goes through getValidIdentifier.
	 */
	private final static String IP = "IngressPrio_";

	/**
	 * Set only for switch ports whose parameter VLAN is a supported bus; while it is null, no
	 * DEFAULT-VLAN-REF is written.
	 */
	private String defaultVlanName;

	private String portName;

	/**
	 * Short names of the supported Ethernet buses in sorted bus order; each one becomes a VLAN
	 * membership on export.
	 */
	private final List<String> vlanNames = new ArrayList<>();

	/**
	 * Derived from the port type; it stays null for types the switch does not map, and then no
	 * PHYSICAL-LAYER-TYPE is written.
	 */
	private ETHERNETPHYSICALLAYERTYPEENUMSIMPLE.Enum phyType;

	/**
	 * Set only for the T1 master and slave port types; it stays null for all others, and then the
	 * negotiation behaviour is omitted.
	 */
	private ETHERNETCONNECTIONNEGOTIATIONENUMSIMPLE.Enum negotiation;

	/**
	 * A set, so a priority that appears twice in the parameter produces only one regeneration
	 * entry.
	 */
	private final Set<Integer> priorityList = new HashSet<>();

	/**
	 * Port speed in bits per second, taken from the port type's speed.
	 */
	private Integer couplingPortSpeed;

	/**
	 * Maps each formatted multicast MAC address to the short names of the buses whose frames use
	 * it; export resolves each pair to MAC multicast groups.
	 */
	private Map<String, HashSet<String>> macMulticastAddresses = new HashMap<String, HashSet<String>>();

	/**
	 * Highest queue number seen in init, starting at 0; with queues 0, 1 and 2 it ends at 2, and
	 * the scheduler of queue 2 is exported as the last egress scheduler.
	 */
	private Integer maxQueueNumber = Integer.valueOf(0);

	private List<CouplingPortFifo> cpFifos = new ArrayList<>();

	private List<CouplingPortShaper> cpShapers = new ArrayList<>();

	private List<CouplingPortScheduler> cpSchedulers = new ArrayList<>();

	private List<CouplingPortTrafficClassAssignment> cpTrafficClassAssigs = new ArrayList<>();

	/**
	 * True only for the CPU-port constructor; it suppresses the traffic-class assignments on
	 * export.
	 */
	private boolean isCPUPort;

	/**
	 * Konstruktor
	 * 
	 * @param model
	 *            exportmodel
	 * @param parent
	 *            the communicationcontroller belonging to this coupling port
	 * @param ecu
	 *            the ecu belonging to this coupling port
	 * @param bus
	 *            the bus that belongs to this coupling port
	 * @param port
	 *            the port which represent this coupling port
	 */
	public CouplingPort(AutosarExportModel41 model, EthernetCommunicationController parent, ECU ecu, EthernetBus bus,
			Port port)
	{
		// The port, module, ECU and bus are passed as the objects whose UUIDs identify this
		// element.
		super(model, parent, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(ecu),
				FilterFactory.createCPUPortFilter(port), port, port.getModule(), ecu, bus);
		// The single bus is wrapped in a collection so that init handles CPU and switch ports the
		// same way.
		Collection<Bus> busses = Collections.singleton((Bus) bus);
		this.isCPUPort = true;
		// If this parameter is null, init skips queues, shapers, schedulers and priorities,
		// leaving only the name and VLAN data.
		ECUPortParameter parameter = port.getECUPortParameter(model.getCfg());
		init(ecu, port, busses, parameter);
	}

	/**
	 * Konstruktor
	 * 
	 * @param model
	 *            exportmodel
	 * @param parent
	 *            the coupling element referenced by this coupling port
	 * @param ecu
	 *            the ecu belonging to this coupling port
	 * @param port
	 *            the port which represent this coupling port
	 * @param busses
	 *            the busses referenced to this cupling port
	 */
	public CouplingPort(AutosarExportModel41 model, CouplingElement parent, ECU ecu, Port port, Collection<Bus> busses)
	{
		// The identifying objects come from the same helper that init later uses for each queue's
		// children.
		super(model, parent, FilterFactory.createBusFilter(busses), FilterFactory.createEcuFilter(ecu),
				FilterFactory.createCPUPortFilter(port),
				AutosarExportHelper.getUUIDsForCouplingPort(ecu, busses, port).toArray(new IDBObject[0]));
		this.isCPUPort = false;
		SwitchPortParameter parameter = port.getSwitchPortParameter(model.getCfg());
		initMacMulticastAddress(port, busses);
		init(ecu, port, busses, parameter);
	}

	/**
	 * Initialsiert die MAC Multicastadressen für diesen CouplingPort
	 * 
	 * @param port
	 *            Switch Port
	 * @param busses
	 *            Busses
	 */
	private void initMacMulticastAddress(Port port, Collection<Bus> busses)
	{
		// For each bus that carries multicast frames, it finds the back connections on that bus
		// that lead into a transformation module and are among that module instance's connections
		// for the module port.
		for(Bus bus : busses)
		{
			Map<EthernetFrameInstance, String> addresses = getMacAddresses(bus);
			// Non-Ethernet buses and buses without multicast frames give an empty map, so they
			// contribute nothing.
			if(addresses.isEmpty())
			{
				continue;
			}
			for(NewConnection c : CommonAutosarModel.sort(port.getBackECUPortConnections()))
			{
				Port modulePort = c.getPort();
				if(bus.isSame(c.getBus()) && c.getModule() instanceof TransformationModule
						&& c.getModuleInstance().getConnections(getModel().getCfg(), modulePort).getValue()
								.contains(c))
				{
					for(EthernetFrameInstance instance : CommonAutosarModel.sort(addresses.keySet()))
					{
						// An address is recorded only if the connected module port actually
						// receives that frame through a transformation.
						if(findRecvCommunication(instance.getFrame(), modulePort))
						{
							String address = AutosarExportHelper.getMacAddressFormat(addresses.get(instance));
							// The first hit for an address creates its bus-name set; later hits
							// from other buses add to the same set.
							if(macMulticastAddresses.get(address) == null)
							{
								macMulticastAddresses.put(address, new HashSet<String>());
							}
							macMulticastAddresses.get(address).add(getShortNameFromElement(bus));
						}
					}
				}
			}
		}
	}

	/**
	 * Prüft ob ein Transformation für diese Frame und Port existiert
	 * 
	 * @param frame
	 *            Frame der Connection
	 * @param port
	 *            Port der Connection
	 * 
	 * @return true wenn eine {@link Transformation} oder
	 *         {@link SubTransformation} mit diesem Frame für diesen Port
	 *         existiert
	 */
	private boolean findRecvCommunication(EthernetFrame frame, Port port)
	{
		// Only transformations and sub-transformations active in the current configuration count,
		// and the method returns true on the first one whose source PDU position lies in the given
		// frame.
		for(Transformation trafo : port.getSrcTransformations())
		{
			if(!trafo.isInConfiguration(getModel().getCfg()))
			{
				continue;
			}
			// Transformations without source info or PDU position are skipped rather than treated
			// as a match.
			if(trafo.getSourceInfo() != null && trafo.getSourceInfo().getPduPosition() != null
					&& frame.isSame(trafo.getSourceInfo().getPduPosition().getFrame()))
			{
				return true;
			}
		}
		// The sub-transformations of the port are checked too, also when the port has no
		// transformation.
		for(SubTransformation subTrafo : CommonAutosarModel.sort(port.getSrcSubTransformations()))
		{
			if(!subTrafo.isInConfiguration(getModel().getCfg()))
			{
				continue;
			}
			if(subTrafo.getSourceInfo() != null && subTrafo.getSourceInfo().getPduPosition() != null
					&& frame.isSame(subTrafo.getSourceInfo().getPduPosition().getFrame()))
			{
				return true;
			}
		}
		// Reached when no direct transformation or sub-transformation of the port reads from the
		// frame.
		return false;
	}

	/**
	 * Sucht alle Multicast-IP Adressen des gegebene EthernetBus raus
	 * 
	 * @param bus
	 *            der zu durchsuchende Bus
	 * @return Map mit den Multicast-IP Adressen
	 */
	private Map<EthernetFrameInstance, String> getMacAddresses(Bus bus)
	{
		// Keys are frame instances in the current configuration, and values are their target IP
		// addresses, which initMacMulticastAddress formats into MAC addresses.
		Map<EthernetFrameInstance, String> map = new HashMap<EthernetFrameInstance, String>();
		if(!(bus instanceof EthernetBus))
		{
			return map;
		}
		for(EthernetFrameInstance instance : CommonAutosarModel
				.sort(((EthernetBus) bus).getFrameInstances(getModel().getCfg())))
		{
			// Only instances typed as multicast and having a target IP address are kept.
			if(instance.isMulticastIpAddressType(getModel().getCfg())
					&& instance.getTargetIpAddress(getModel().getCfg()) != null)
			{
				map.put(instance, instance.getTargetIpAddress(getModel().getCfg()));
			}
		}
		return map;
	}

	private void init(ECU ecu, Port port, Collection<Bus> busses, AbstractPortParameter parameter)
	{
		setShortNameFromElement(CP, null, ecu, port);
		portName = getShortNameFromElement(port);
		if(parameter != null)
		{
			AbstractPortParameter.PortType portType = parameter.getPortType();
			if(portType != null)
			{
				initDependablePortTypeAttributes(portType);
			}
			// Queues are processed in ascending queue number, so the scheduler for queue n-1
			// already exists when queue n looks it up. With queues 0, 1 and 2, scheduler 1 chains
			// to scheduler 0, and queue 0 gets no predecessor.
			for(EPortParamPacketsPriority packetPrio : getSortedListByQueueNr(parameter))
			{
				Integer queueNr = packetPrio.getQueueNr();
				if(queueNr > maxQueueNumber)
				{
					maxQueueNumber = queueNr;
				}
				// The per-queue packet priority is added so that this queue's FIFO, shaper and
				// scheduler are identified by it as well as by the ECU, bus and port objects.
				List<IDBObject> uuids = AutosarExportHelper.getUUIDsForCouplingPort(ecu, busses, port);
				uuids.add(packetPrio);
				CouplingPortTrafficClassAssignment cpTrafficClassAss = null;
				// Traffic-class assignments exist only for switch ports; for a CPU port the FIFO
				// receives null and exports no assigned traffic class.
				if(parameter instanceof SwitchPortParameter)
				{
					cpTrafficClassAss = new CouplingPortTrafficClassAssignment(getModel(), this, port, packetPrio);
					cpTrafficClassAssigs.add(cpTrafficClassAss);
				}
				CouplingPortFifo cpFifo = new CouplingPortFifo(getModel(), this, port, queueNr, cpTrafficClassAss,
						uuids.toArray(new IDBObject[0]));
				this.cpFifos.add(cpFifo);
				CouplingPortShaper cpShaper = null;
				EPortParamPacketsPriority.ShaperType shaperType = packetPrio.getShaperType();
				// A shaper is created only when a shaper type other than NONE is set; otherwise
				// the scheduler is built with a null shaper.
				if(shaperType != null && !shaperType.equals(EPortParamPacketsPriority.ShaperType.NONE))
				{
					cpShaper = new CouplingPortShaper(getModel(), this, port, queueNr, cpFifo,
							uuids.toArray(new IDBObject[0]));
					this.cpShapers.add(cpShaper);
				}
				// The arbiter type belongs to the whole parameter, so either every queue gets a
				// scheduler or none does.
				AbstractPortParameter.ArbiterType arbiterType = parameter.getArbiterType();
				if(arbiterType != null && !arbiterType.equals(AbstractPortParameter.ArbiterType.NONE))
				{
					this.cpSchedulers.add(new CouplingPortScheduler(getModel(), this, port, queueNr, arbiterType,
							cpFifo, cpShaper,
							queueNr > 0 ? findElementWithQueueNumber(cpSchedulers, queueNr - 1) : null,
							uuids.toArray(new IDBObject[0])));
				}
			}
			if(parameter instanceof SwitchPortParameter)
			{
				EthernetBus defaultVlan = parameter.getVlan();
				// The default VLAN is kept only when it is among the buses the model supports, so
				// the later short-name lookup refers to an exported channel.
				if(defaultVlan != null && getModel().getSupportedBusses().contains(defaultVlan))
				{
					this.defaultVlanName = getShortNameFromElement(defaultVlan);
				}
			}
			// The priorities are copied before sorting so that the parameter's own collection is
			// not reordered.
			List<EPortParamPriority> priorities = new ArrayList<>(parameter.getPriorities());
			Collections.sort(priorities);
			for(EPortParamPriority paramPrio : priorities)
			{
				priorityList.add(paramPrio.getPriority());
			}
		}
		for(Bus ethBus : CommonAutosarModel.sort(busses))
		{
			if(ethBus instanceof EthernetBus && getModel().getSupportedBusses().contains(ethBus))
			{
				this.vlanNames.add(getShortNameFromElement(ethBus));
			}
		}
		// The children are sorted only after the scheduler chain has been linked; export writes
		// them in this sorted order.
		Collections.sort(cpTrafficClassAssigs);
		Collections.sort(cpFifos);
		Collections.sort(cpShapers);
		Collections.sort(cpSchedulers);
	}

	private void initDependablePortTypeAttributes(AbstractPortParameter.PortType portType)
	{
		// Runs for every non-null port type, including those that the switch below leaves without
		// negotiation or physical type.
		couplingPortSpeed = portType.getSpeed().getBPS();
		switch(portType)
		{
			case TYPE_1000BASE_T1_MASTER:
				this.negotiation = ETHERNETCONNECTIONNEGOTIATIONENUM.MASTER;
				this.phyType = ETHERNETPHYSICALLAYERTYPEENUMSIMPLE.BROAD_R_REACH;
				break;
			case TYPE_1000BASE_T1_SLAVE:
				this.negotiation = ETHERNETCONNECTIONNEGOTIATIONENUM.SLAVE;
				this.phyType = ETHERNETPHYSICALLAYERTYPEENUMSIMPLE.BROAD_R_REACH;
				break;
			case TYPE_100BASE_T1_MASTER:
				this.negotiation = ETHERNETCONNECTIONNEGOTIATIONENUM.MASTER;
				this.phyType = ETHERNETPHYSICALLAYERTYPEENUMSIMPLE.BROAD_R_REACH;
				break;
			case TYPE_100BASE_T1_SLAVE:
				this.negotiation = ETHERNETCONNECTIONNEGOTIATIONENUM.SLAVE;
				this.phyType = ETHERNETPHYSICALLAYERTYPEENUMSIMPLE.BROAD_R_REACH;
				break;
			// 100BASE-Tx sets only the physical type; negotiation stays null.
			case TYPE_100BASE_Tx:
				this.phyType = ETHERNETPHYSICALLAYERTYPEENUMSIMPLE.BASE_T;
				break;
			// All internal port types map to X_MII, which exportInternal replaces with X_MMI
			// before schema 4.3.
			case TYPE_INTERNAL_100M:
			case TYPE_INTERNAL_10M:
			case TYPE_INTERNAL_1G:
				this.phyType = ETHERNETPHYSICALLAYERTYPEENUMSIMPLE.X_MII;
				break;
			// Any other port type leaves both negotiation and physical type unset.
			default:
				break;
		}
	}

	private List<EPortParamPacketsPriority> getSortedListByQueueNr(AbstractPortParameter parameter)
	{
		List<EPortParamPacketsPriority> sortedList = new ArrayList<EPortParamPacketsPriority>(
				parameter.getPacketPriorities());
		java.util.Collections.sort(sortedList, new Comparator<EPortParamPacketsPriority>()
		{
			@Override
			public int compare(EPortParamPacketsPriority o1, EPortParamPacketsPriority o2)
			{
				// Sorts by queue number using CompareTo.lexCompareTo, giving ascending queue
				// order.
				return CompareTo.lexCompareTo(o1.getQueueNr(), o2.getQueueNr());
			}
		});

		return sortedList;

	}

	/**
	 * Returns the first element whose matches accepts the queue number, or null when the list is
	 * empty or nothing matches.
	 */
	private <E extends INumberElement> E findElementWithQueueNumber(List<E> elements, Integer queueNr)
	{
		for(E element : elements)
		{
			if(element.matches(queueNr))
			{
				return element;
			}
		}
		return null;
	}

	private Integer getDefaultPriority(Collection<EthernetFrameInstance> ethFrameInstances)
	{
		for(EthernetFrameInstance i : ethFrameInstances)
		{
			if(i.getPriority(getModel().getCfg()) != null)
			{
				return i.getPriority(getModel().getCfg());
			}
		}
		return null;
	}

	/**
	 * Liefert den PortNamen dieses CouplingPort.
	 * 
	 * @return portName
	 */
	public final String getPortName()
	{
		return this.portName;
	}

	private void generateCouplingPortStructural(AutosarExportContext41 context, COUPLINGPORTDETAILS cpDetails)
	{
		// Writes the FIFOs, then the shapers, then the schedulers, each group in the order sorted
		// by init.
		COUPLINGPORTDETAILS.COUPLINGPORTSTRUCTURALELEMENTS elements = cpDetails.addNewCOUPLINGPORTSTRUCTURALELEMENTS();
		for(CouplingPortFifo cpFifo : cpFifos)
		{
			cpFifo.export(context, elements.addNewCOUPLINGPORTFIFO());
		}
		for(CouplingPortShaper cpShaper : cpShapers)
		{
			cpShaper.export(context, elements.addNewCOUPLINGPORTSHAPER());
		}
		for(CouplingPortScheduler cpScheduler : cpSchedulers)
		{
			cpScheduler.export(context, elements.addNewCOUPLINGPORTSCHEDULER());
		}
	}

	private void generateTrafficAssignmentsForSwitchPort(AutosarExportContext41 context,
			COUPLINGPORTDETAILS cpDetails)
	{
		// The container is added for every switch port, even one without assignments.
		COUPLINGPORTDETAILS.ETHERNETTRAFFICCLASSASSIGNMENTS assignments = cpDetails
				.addNewETHERNETTRAFFICCLASSASSIGNMENTS();
		for(CouplingPortTrafficClassAssignment ass : cpTrafficClassAssigs)
		{
			ass.export(context, assignments.addNewCOUPLINGPORTTRAFFICCLASSASSIGNMENT());
		}
	}

	private void generatePriorityRegenerations(COUPLINGPORTDETAILS cpDetails)
	{
		COUPLINGPORTDETAILS.ETHERNETPRIORITYREGENERATIONS regenerations = cpDetails
				.addNewETHERNETPRIORITYREGENERATIONS();
		// The ingress priority and the regenerated priority are the same, so priority 5 maps to 5;
		// the regeneration is an identity mapping.
		for(Integer prio : priorityList)
		{
			ETHERNETPRIORITYREGENERATION regeneration = regenerations.addNewETHERNETPRIORITYREGENERATION();
			String priority = prio.toString();
			regeneration.addNewSHORTNAME().setStringValue(getValidIdentifier(IP + getPortName() + "_" + priority));
			regeneration.addNewINGRESSPRIORITY().setStringValue(priority);
			regeneration.addNewREGENERATEDPRIORITY().setStringValue(priority);
		}
	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, COUPLINGPORT cPort)
	{
		// The element returned by registerForUUID is the one filled in; the passed element is not
		// written directly.
		COUPLINGPORT port = registerForUUID(context, cPort);
		port.addNewSHORTNAME().setStringValue(getShortName());
		if(negotiation != null)
		{
			port.addNewCONNECTIONNEGOTIATIONBEHAVIOR().set(negotiation);
		}
		// The speed is written only for schemas before 4.3.
		if (couplingPortSpeed != null && !context.isSchema43())
		{
			port.addNewCOUPLINGPORTSPEED().setStringValue(couplingPortSpeed.toString());
		}
		COUPLINGPORTDETAILS cpDetails = port.addNewCOUPLINGPORTDETAILS();
		generateCouplingPortStructural(context, cpDetails);
		generatePriorityRegenerations(cpDetails);
		if(!isCPUPort)
		{
			generateTrafficAssignmentsForSwitchPort(context, cpDetails);
		}
		// Finds the scheduler of the highest queue. It is null when the arbiter type is NONE, or
		// when there were no packet priorities and no queue 0.
		CouplingPortScheduler cpScheduler = findElementWithQueueNumber(cpSchedulers, maxQueueNumber);
		if(cpScheduler != null)
		{
			COUPLINGPORTDETAILS.LASTEGRESSSCHEDULERREF schedulerRef = cpDetails.addNewLASTEGRESSSCHEDULERREF();

			schedulerRef.setDEST(COUPLINGPORTSCHEDULERSUBTYPESENUM.COUPLING_PORT_SCHEDULER);
			schedulerRef.setStringValue(cpScheduler.getPath());
		}
		if(defaultVlanName != null)
		{
			// The default VLAN channel is found by the short name stored in init, and it is
			// referenced only if that channel is exported in this context.
			EthernetPhysicalChannel ref = (getModel())
					.findElementWithShortname(EthernetPhysicalChannel.class, defaultVlanName);
			if(ref.isExportable(context))
			{
				COUPLINGPORT.DEFAULTVLANREF defaultVlanRef = port.addNewDEFAULTVLANREF();
				defaultVlanRef.setDEST(ETHERNETPHYSICALCHANNELSUBTYPESENUM.ETHERNET_PHYSICAL_CHANNEL);
				defaultVlanRef.setStringValue(ref.getPath());
			}
		}
		if(!macMulticastAddresses.isEmpty())
		{
			COUPLINGPORT.MACMULTICASTADDRESSREFS addressrefs = port.addNewMACMULTICASTADDRESSREFS();
			for(Map.Entry<String, HashSet<String>> macMulticastAddressEntry : macMulticastAddresses.entrySet())
			{
				// A set, so a multicast group found through several bus names is referenced only
				// once for the same address.
				Collection<MacMulticastGroup> refs = new HashSet<>();
				for(String busName : macMulticastAddressEntry.getValue())
				{
					refs.addAll(getModel().findElementsWithBusNameAddress(
							MacMulticastGroup.class, busName, macMulticastAddressEntry.getKey()));
				}
				for(MacMulticastGroup ref : refs)
				{
					COUPLINGPORT.MACMULTICASTADDRESSREFS.MACMULTICASTADDRESSREF addressRef = addressrefs
							.addNewMACMULTICASTADDRESSREF();
					addressRef.setDEST(MACMULTICASTGROUPSUBTYPESENUM.MAC_MULTICAST_GROUP);
					addressRef.setStringValue(ref.getPath());
				}
			}
		}
		if(phyType != null)
		{
			// Before schema 4.3, the X_MII value is written as X_MMI.
			if(!context.isSchema43() && phyType == ETHERNETPHYSICALLAYERTYPEENUMSIMPLE.X_MII)
			{
				// vor Schema 4.3 wird der Wert X_MMI geschrieben
				port.addNewPHYSICALLAYERTYPE().set(ETHERNETPHYSICALLAYERTYPEENUMSIMPLE.X_MMI);
			}
			else
			{
				port.addNewPHYSICALLAYERTYPE().set(phyType);
			}
		}
		// The memberships container is always added, even when no VLAN names were collected.
		COUPLINGPORT.VLANMEMBERSHIPS vlanMemberShips = port.addNewVLANMEMBERSHIPS();
		for(String vlanName : vlanNames)
		{
			VLANMEMBERSHIP vlanMemberShip = vlanMemberShips.addNewVLANMEMBERSHIP();
			// Each membership is marked as sent tagged.
			vlanMemberShip.addNewSENDACTIVITY().set(ETHERNETSWITCHVLANEGRESSTAGGINGENUMSIMPLE.SENT_TAGGED);
			EthernetPhysicalChannel reference = (getModel())
					.findElementWithShortname(EthernetPhysicalChannel.class, vlanName);
			// A channel that is not exportable leaves its membership without a VLAN reference.
			if(reference.isExportable(context))
			{
				VLANMEMBERSHIP.VLANREF vlanRef = vlanMemberShip.addNewVLANREF();
				vlanRef.setDEST(ETHERNETPHYSICALCHANNELSUBTYPESENUM.ETHERNET_PHYSICAL_CHANNEL);
				vlanRef.setStringValue(reference.getPath());
			}
		}
	}

}
