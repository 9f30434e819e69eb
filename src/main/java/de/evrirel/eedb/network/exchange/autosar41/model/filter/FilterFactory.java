/*
 * Builds the filters that decide which ECUs, busses and CPU ports an AUTOSAR 4.1 export keeps,
 * starting from id sets, business objects or lookups on AutosarExportModel41. Objects are reduced
 * to sets of BigInteger ids through toIdSet and wrapped in single-id or list filter classes, while
 * ParentFilter hands the decision to a parent model element. Most CPU-port factories first test
 * whether any EthernetBus is involved and return the shared NoFilter if not. Otherwise they
 * collect port ids from the model and finish in createCPUPortFilter(Set), which wraps them in a
 * CPUPortListFilter. The only shared state is the NoFilter singleton.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.filter;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosarcommons.SwConnectorWrapper;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPESIMPLE;

public class FilterFactory
{
	/**
	 * A single stateless instance is enough, so every noFilter() call returns this same object.
	 */
	private final static NoFilter NOFILTER = new NoFilter();

	/**
	 * Chooses which extract check ParentFilter asks its parent element to make.
	 */
	public enum FilterType
	{
		ECU,
		BUS,
		CPUPORT
	}

	public static NoFilter noFilter()
	{
		return NOFILTER;
	}

	public static IEcuFilter createParentEcuFilter(AbstractModelElement<?> parent)
	{
		return new ParentFilter(parent, FilterType.ECU);
	}

	public static IEcuFilter createEcuFilter(Set<BigInteger> ecuIds)
	{
		return new EcuListFilter(ecuIds);
	}

	public static IEcuFilter createCompInterfaceEcuFilter(Collection<BigInteger> includedEcus, Collection<BigInteger> excludedEcus)
	{
		return new EcuCompInterfaceFilter(includedEcus, excludedEcus);
	}

	public static IEcuFilter createEcuFilter(Map<BigInteger, Set<BigInteger>> ecuIds)
	{
		return new EcuListByBusFilter(ecuIds);
	}

	public static IBusFilter createBusFilter(Set<BigInteger> busIds)
	{
		return new BusListFilter(busIds);
	}

	public static IBusFilter createParentBusFilter(AbstractModelElement<?> parent)
	{
		return new ParentFilter(parent, FilterType.BUS);
	}

	public static IBusFilter createBusFilter(Bus bus)
	{
		return new BusFilter(bus.getId());
	}

	/**
	 * Builds the union of the ECU ids on every given bus in the configuration, so an ECU on two
	 * busses is counted once. An empty collection gives an EcuListFilter over an empty set.
	 */
	public static IEcuFilter createEcuFilter(final Collection<Bus> busses, final Configuration cfg)
	{
		Set<BigInteger> entries = new HashSet<>();
		for (Bus bus : busses)
		{
			entries.addAll(toIdSet(bus.getECUs(cfg)));
		}
		return new EcuListFilter(entries);
	}

	public static IEcuFilter createEcuFilter(final Bus bus, final Configuration cfg)
	{
		Set<BigInteger> entries = new HashSet<>();
		entries.addAll(toIdSet(bus.getECUs(cfg)));
		return new EcuListFilter(entries);
	}

	/**
	 * Unlike the private varargs overload, this one does not skip null elements: calling getId()
	 * on a null element throws a NullPointerException.
	 */
	public static Set<BigInteger> toIdSet(final Collection<? extends DBObject> dbObjects)
	{
		Set<BigInteger> result = new HashSet<>();
		for (DBObject dbObject : dbObjects)
		{
			result.add(dbObject.getId());
		}
		return result;
	}

	/**
	 * Null arguments are skipped, so (busA, null) gives just {idA}, and no arguments give an empty
	 * set.
	 */
	private static Set<BigInteger> toIdSet(final DBObject... dbObjects)
	{
		Set<BigInteger> result = new HashSet<>();
		for (DBObject dbObject : dbObjects)
		{
			if (dbObject != null)
			{
				result.add(dbObject.getId());
			}
		}
		return result;
	}

	public static IEcuFilter createEcuFilter(final ECU ecu)
	{
		return new EcuFilter(ecu.getId());
	}

	public static IBusFilter createBusFilter(Collection<? extends Bus> busses)
	{
		return new BusListFilter(toIdSet(busses));
	}

	/**
	 * This varargs overload returns a RoutingBusListFilter, whereas the Collection overload
	 * returns a BusListFilter. A Bus[] argument resolves to the private varargs toIdSet, so null
	 * busses are dropped.
	 */
	public static IBusFilter createBusFilter(Bus... busses)
	{
		return new RoutingBusListFilter(toIdSet(busses));
	}

	/**
	 * The ids are copied into a new HashSet that this filter owns. Null ECUs are skipped by the
	 * varargs toIdSet.
	 */
	public static IEcuFilter createEcuFilter(final ECU... ecus)
	{
		Set<BigInteger> entries = new HashSet<>();
		entries.addAll(toIdSet(ecus));
		return new EcuListFilter(entries);
	}

	public static IEcuFilter createEcuFilter(final Collection<ECU> ecus)
	{
		return new EcuListFilter(toIdSet(ecus));
	}

	public static ICPUPortFilter createCPUPortFilter(Port port)
	{
		return new CPUPortFilter(port.getId());
	}

	public static ICPUPortFilter createCPUPortFilter(Set<BigInteger> cpuPortIds)
	{
		return new CPUPortListFilter(cpuPortIds);
	}

	public static ICPUPortFilter createCPUPortFilter(Collection<Port> ports)
	{
		return new CPUPortListFilter(toIdSet(ports));
	}

	public static ICPUPortFilter createParentCPUPortFilter(AbstractModelElement<?> parent)
	{
		return new ParentFilter(parent, FilterType.CPUPORT);
	}

	/**
	 * Maps OUT to "SEND" and every other value, null included, to "RECV". This is the direction
	 * string the model's port lookups expect.
	 */
	private static String getTransferFormatDirection(COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir)
	{
		return (dir == COMMUNICATIONDIRECTIONTYPE.OUT) ? "SEND" : "RECV";
	}

	/**
	 * Method to create a filter that filters out all cpu ports that are not involved in the transfer represented by the parameters
	 */
	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, Bus srcBus, Bus targetBus, MessageStructure srcStruct,
			MessageStructure targetStruct)
	{
		// Port filtering only matters on Ethernet, so two non-Ethernet busses need no filter. If
		// only one side is Ethernet, only that side's structure adds ports.
		if (!(srcBus instanceof EthernetBus) && !(targetBus instanceof EthernetBus))
		{
			return noFilter();
		}

		Set<BigInteger> ports = new HashSet<>();
		if (srcBus instanceof EthernetBus)
		{
			ports.addAll(model.getCpuPortsByMessageStructure(srcStruct.getId(), (EthernetBus) srcBus));
		}
		if (targetBus instanceof EthernetBus)
		{
			ports.addAll(model.getCpuPortsByMessageStructure(targetStruct.getId(), (EthernetBus) targetBus));
		}
		return createCPUPortFilter(ports);
	}

	/**
	 * There is no Ethernet check here: the model lookup decides which ports the given busses and
	 * structures yield.
	 */
	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, Collection<Bus> busses, Set<MessageStructure> structures)
	{
		return (createCPUPortFilter(model.getCpuPortsByMessageStructures(toIdSet(structures), busses)));
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, Map<Bus, Set<Message>> busToSecureMsg)
	{

		// Only buses that are map keys are inspected. If none is an EthernetBus, nothing is
		// filtered.
		if (!isEthernetRelevant(busToSecureMsg.keySet()))
		{
			return noFilter();
		}

		Set<BigInteger> portIds = new HashSet<>();
		for (Bus bus : busToSecureMsg.keySet())
		{
			if (!(bus instanceof EthernetBus))
			{
				continue;
			}
			for (Message msg : busToSecureMsg.get(bus))
			{
				// A message without a structure cannot be resolved to ports, so it adds none.
				if (msg.getMessageStructure() == null)
				{
					continue;
				}
				portIds.addAll(model.getCpuPortsByMessageStructure(msg.getMessageStructure().getId(), (EthernetBus) bus));
			}
		}
		return createCPUPortFilter(portIds);
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, Bus bus, final Set<BigInteger> structIds)
	{
		if (!(bus instanceof EthernetBus))
		{
			return noFilter();
		}

		return createCPUPortFilter(model.getCpuPortsByMessageStructures(structIds, (EthernetBus) bus));
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, Bus bus, MessageStructure structure)
	{
		if (!(bus instanceof EthernetBus))
		{
			return noFilter();
		}
		return createCPUPortFilter(model.getCpuPortsByMessageStructure(structure.getId(), (EthernetBus) bus));
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, Bus bus, SignalPosition pos)
	{
		if (!(bus instanceof EthernetBus))
		{
			return noFilter();
		}
		return createCPUPortFilter(model.getCpuPortsBySignalPosition(pos, (EthernetBus) bus));
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, Bus bus, MessageStructure structure,
			COMMUNICATIONDIRECTIONTYPESIMPLE.Enum direction)
	{
		if (!(bus instanceof EthernetBus))
		{
			return noFilter();
		}
		// The direction narrows the lookup, so a structure sent and received on the same bus
		// yields only the ports for this direction.
		return createCPUPortFilter(model.getCpuPortsByMessageStructure(structure, (EthernetBus) bus, getTransferFormatDirection(direction)));
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, Bus bus, SignalPosition pos,
			COMMUNICATIONDIRECTIONTYPESIMPLE.Enum direction)
	{
		if (!(bus instanceof EthernetBus))
		{
			return noFilter();
		}
		return createCPUPortFilter(model.getCpuPortsBySignalPosition(pos, (EthernetBus) bus, getTransferFormatDirection(direction)));
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, Bus bus)
	{
		if (bus instanceof EthernetBus)
		{
			return createCPUPortFilter(model.getCpuPortsByEthBus((EthernetBus) bus));
		}
		return noFilter();
	}

	/**
	 * Only an EthernetCluster has CPU ports to look up; any other element, or null, gets no
	 * filter.
	 */
	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, StandardElement element)
	{
		if (element instanceof EthernetCluster)
		{
        	return createCPUPortFilter(model.getCpuPortsByEthCluster((EthernetCluster) element));
		}
		return noFilter();
	}

	/**
	 * Every ECU is paired with every bus, and busses the model rejects as invalid are skipped.
	 * There is no Ethernet pre-check, so empty input gives a CPUPortListFilter over an empty set,
	 * not NoFilter.
	 */
	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, Collection<EthernetBus> busses, Collection<ECU> ecus)
	{
		Set<BigInteger> ports = new HashSet<>();

		for (ECU ecu : ecus)
		{
			for (EthernetBus bus : busses)
			{
				if (!model.isValidBus(bus))
				{
					continue;
				}

				ports.addAll(model.getCpuPortsByEcu(ecu, bus));
			}
		}
		return (createCPUPortFilter(ports));
	}

	/**
	 * Returns NoFilter unless the set holds an EthernetBus. Otherwise it takes the union of the
	 * ECU's ports over each Ethernet bus and skips the rest.
	 */
	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, final ECU ecu, final Set<? extends Bus> busses)
	{
		if (!isEthernetRelevant(busses))
		{
			return noFilter();
		}
		Set<BigInteger> ports = new HashSet<>();

		for (Bus bus : busses)
		{
			if (!(bus instanceof EthernetBus))
			{
				continue;
			}
			ports.addAll(model.getCpuPortsByEcu(ecu, (EthernetBus) bus));
		}

		return (createCPUPortFilter(ports));
	}

	public static ICPUPortFilter createCPUPortFilter(final AutosarExportModel41 model, final Collection<Signal> signals)
	{
		// One Ethernet-relevant message in any structure of any signal is enough to clear the
		// flag. The break only leaves the loop over messages, and later iterations cannot set the
		// flag back.
		boolean noEthernetBusses = true;
		for (Signal signal : signals)
		{
			for (MessageStructure struct : signal.getMessageStructures(model.getCfg()))
			{
				for (Message msg : struct.getMessagesInConfiguration(model.getCfg()))
				{
					if (isEthernetRelevant(new ArrayList<>(msg.getBusses(model.getCfg()))))
					{
						noEthernetBusses = false;
						break;
					}
				}
			}
		}
		if (noEthernetBusses)
		{
			return noFilter();
		}
		// Once Ethernet is involved, ports are taken per signal across all its structures, not
		// only from the Ethernet messages found above.
		Set<BigInteger> ports = new HashSet<>();
		for (Signal signal : signals)
		{
			ports.addAll(model.getCpuPortsBySignal(signal));
		}
		return createCPUPortFilter(ports);
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, Message msg)
	{
		// Unlike most overloads, this one does no Ethernet check and always returns a port-list
		// filter.
		return createCPUPortFilter(model.getCpuPortsByMsg(msg));
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, ECU ecu)
	{
		// The ECU's busses are copied into a HashSet to match the Set-based overload, which does
		// the Ethernet check.
		return createCPUPortFilter(model, ecu, new HashSet<>(model.getBussesByEcu(ecu)));
	}

	public static ICPUPortFilter createCPUPortFilter(final AutosarExportModel41 model, final Function function)
	{
		// Relevance is judged on the function's busses. The ports, however, are collected from
		// each of the function's ECUs over that ECU's own Ethernet busses.
		if (!isEthernetRelevant(model.getBussesByFunction(function)))
		{
			return noFilter();
		}
		Set<BigInteger> ports = new HashSet<>();
		for (ECU ecu : model.getEcusByFunction(function))
		{
			for (Bus bus : model.getBussesByEcu(ecu))
			{
				if (!(bus instanceof EthernetBus))
				{
					continue;
				}
				ports.addAll(model.getCpuPortsByEcu(ecu, (EthernetBus) bus));
			}
		}
		return createCPUPortFilter(ports);
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, Collection<ECU> ecus, Signal signal)
	{
		boolean noEthernetBusses = true;
		// Filtering starts as soon as one ECU has an Ethernet bus, and ports are then gathered for
		// every given ECU.
		for (ECU ecu : ecus)
		{
			if (isEthernetRelevant(model.getBussesByEcu(ecu)))
			{
				noEthernetBusses = false;
				break;
			}
		}
		if (noEthernetBusses)
		{
			return noFilter();
		}

		Set<BigInteger> portIds = new HashSet<>();
		for (ECU ecu : ecus)
		{
			// A null module leaves the lookup keyed only by ECU id and signal.
			portIds.addAll(model.getCpuPortsByEcuIdModuleSignal(ecu.getId(), null, signal));
		}
		return createCPUPortFilter(portIds);
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, Module module)
	{
		if (!isEthernetRelevant(module.getConnectedBusses(model.getCfg())))
		{
			return noFilter();
		}
		return createCPUPortFilter(model.getCpuPortsByModule(module));
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, Module module, Signal signal)
	{
		if (!isEthernetRelevant(module.getConnectedBusses(model.getCfg())))
		{
			return noFilter();
		}
		return createCPUPortFilter(model.getCpuPortsByEcuIdModuleSignal(null, module, signal));
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, ECU ecu, Collection<SignalTransfer> transfers)
	{
		// Relevance comes from the busses the transfers of this ECU use. Each transfer then adds
		// the ports for its own module, structure, signal and direction.
		if (!isEthernetRelevant(model.getBussesByEcuSignals(ecu, transfers)))
		{
			return noFilter();
		}

		Set<BigInteger> portIds = new HashSet<>();
		for (SignalTransfer transfer : transfers)
		{
			portIds.addAll(model.getCpuPortsByEcuSignal(ecu.getId(), transfer.getProcessingModule(), transfer.getStructure(),
					transfer.getSignal(), transfer.getDirection()));
		}
		return createCPUPortFilter(portIds);
	}

	public static ICPUPortFilter createCPUPortFilter(final AutosarExportModel41 model, final ProcessingModule module,
			Collection<SignalTransfer> transfers)
	{
		// The ECU is null in both calls, so busses and ports are resolved from the given module
		// and transfers alone, and the module carried in each transfer is not used.
		if (!isEthernetRelevant(model.getBussesByEcuSignals(null, transfers)))
		{
			return noFilter();
		}

		Set<BigInteger> portIds = new HashSet<>();
		for (SignalTransfer transfer : transfers)
		{
			portIds.addAll(model.getCpuPortsByEcuSignal(null, module, transfer.getStructure(), transfer.getSignal(), transfer.getDirection()));
		}
		return createCPUPortFilter(portIds);
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, ECU ecu, Module module, Signal signal)
	{
		if (!isEthernetRelevant(module.getConnectedBusses(model.getCfg())))
		{
			return noFilter();
		}

		return createCPUPortFilter(model.getCpuPortsByEcuIdModuleSignal(null, module, signal));
	}

	public static ICPUPortFilter createCPUPortFilter(final AutosarExportModel41 model, final ECU ecu, final Module module)
	{
		// Only the module's busses on this ECU count, so a module that is Ethernet-connected on
		// another ECU alone gets no filter here.
		if (!isEthernetRelevant(module.getConnectedBusses(model.getCfg(), ecu)))
		{
			return noFilter();
		}
		return createCPUPortFilter(model.getCpuPortsByEcuModule(ecu, module));
	}

	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, ECU ecu, ProcessingModule srcModule, ProcessingModule trgModule,
			Signal signal)
	{

		// A filter is built if either module reaches an Ethernet bus on the ECU. Ports for both
		// modules are then merged, even if only one of them is Ethernet-connected.
		if (!isEthernetRelevant(srcModule.getConnectedBusses(model.getCfg(), ecu))
				&& !isEthernetRelevant(trgModule.getConnectedBusses(model.getCfg(), ecu)))
		{
			return noFilter();
		}

		Set<BigInteger> portIds = new HashSet<>();
		portIds.addAll(model.getCpuPortsByEcuIdModuleSignal(ecu.getId(), srcModule, signal));
		portIds.addAll(model.getCpuPortsByEcuIdModuleSignal(ecu.getId(), trgModule, signal));
		return createCPUPortFilter(portIds);
	}

	/**
	 * This method creates a filter that filters out all ports that are not on the source or target of the {@link SwConnectorWrapper}
	 */
	public static ICPUPortFilter createCPUPortFilter(AutosarExportModel41 model, SwConnectorWrapper source, SwConnectorWrapper target)
	{
		// No port filtering applies only when neither end is Ethernet relevant.
		if (!source.isEthernetRelevant() && !target.isEthernetRelevant())
		{
			return noFilter();
		}
		else
		{
			Set<BigInteger> portIds = new HashSet<>();
			// Both ends contribute ports even when only one of them is Ethernet relevant.
			portIds.addAll(model.getCpuPortsByEcuIdModuleSignal(source.getEcuId(), source.getModuleId(), source.getSignalId()));
			portIds.addAll(model.getCpuPortsByEcuIdModuleSignal(target.getEcuId(), target.getModuleId(), target.getSignalId()));
			return createCPUPortFilter(portIds);
		}
	}

	public static IBusFilter createBusFilter(AutosarExportModel41 model, SwConnectorWrapper source, SwConnectorWrapper target)
	{
		Set<BigInteger> busIds = new HashSet<>();
		CollectionsOps.addIfNotNull(busIds, source.getBusId());
		CollectionsOps.addIfNotNull(busIds, target.getBusId());

		// A null bus id on an end is dropped, so two null ids give an empty set and thus NoFilter,
		// while a single id gives a one-entry BusListFilter.
		return (busIds.isEmpty() ? noFilter() : createBusFilter(busIds));
	}

	/**
	 * Stops at the first EthernetBus; an empty collection yields false.
	 */
	private static boolean isEthernetRelevant(final Collection<? extends Bus> busses)
	{
		boolean thereIsEthernetBusses = false;
		for (Bus bus : busses)
		{
			if (bus instanceof EthernetBus)
			{
				thereIsEthernetBusses = true;
				break;
			}
		}
		return thereIsEthernetBusses;
	}
}
