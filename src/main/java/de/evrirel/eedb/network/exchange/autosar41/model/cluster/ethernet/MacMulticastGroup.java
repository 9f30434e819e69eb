/*
 * Represents one MAC multicast address on an Ethernet cluster, with bus, ECU and CPU port filters
 * derived from the frame instances that use it. The constructor collects the distinct owning buses
 * of these instances and keeps their short names, which getBusses and containsBus serve. matches
 * compares the stored address ignoring case. Export adds one MACMULTICASTGROUP element carrying
 * the short name and the unmodified address.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.EthernetASRCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusNamesAddress;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.schema.r40.ETHERNETCLUSTERCONDITIONAL;
import org.autosar.schema.r40.MACMULTICASTGROUP;

/**
 * Ethernet MAC multicast group for a MAC multicast address
 * and the busses of its ethernet frame instances.
 */
public class MacMulticastGroup extends AbstractModelElement<ETHERNETCLUSTERCONDITIONAL.MACMULTICASTGROUPS> implements
		IAutosarBusNamesAddress {
	private static final String MAC = "MAC_";

	private final String macMulticastaddress;

	private List<String> busNames = new ArrayList<String>();

	public MacMulticastGroup(AutosarExportModel41 model, EthernetASRCluster cluster,
			Collection<EthernetFrameInstance> ethernetFrameInstances, String macMulticastaddress) {
		// getBusses must be static because it is evaluated in the super call before the object
		// exists. It is recomputed for each filter from the same instances.
		super(model, cluster, FilterFactory
				.createBusFilter(getBusses(ethernetFrameInstances)),
				FilterFactory.createEcuFilter(model
						.getEcusByEthernetFrameInstances(ethernetFrameInstances)),
				FilterFactory.createCPUPortFilter(
						model,
						getBusses(ethernetFrameInstances),
						model.getValidPduStructures(
								getBusses(ethernetFrameInstances),
								ethernetFrameInstances)), ethernetFrameInstances.toArray(new IDBObject[0]));

		// The short name uses the address as returned by getValidAddress, while export writes the
		// address exactly as given.
		setShortNameFromConstant(MAC
				+ AutosarExportHelper.getValidAddress(macMulticastaddress));

		// The set is a HashSet, so name order follows its iteration order, not the input order.
		for (Bus bus : getBusses(ethernetFrameInstances)) {
			busNames.add(getShortNameFromElement(bus));
		}

		this.macMulticastaddress = macMulticastaddress;
	}

	public static Collection<Bus> getBusses(
			Collection<EthernetFrameInstance> ethernetFrameInstances) {
		// Duplicates are removed by bus object, so each owner appears once. An empty input gives
		// an empty collection.
		Set<Bus> busses = new HashSet<Bus>();
		for (EthernetFrameInstance i : ethernetFrameInstances) {
			busses.add(i.getOwner());
		}
		return busses;
	}

	/** {@inheritDoc} */
	@Override
	public String getAddress() {
		return macMulticastaddress;
	}

	/** {@inheritDoc} */
	@Override
	public boolean matches(final String address) {
		return StringUtilities.equalsIgnoreCase(this.getAddress(), address);
	}

	/** {@inheritDoc} */
	@Override
	public Collection<String> getBusses() {
		return busNames;
	}

	@Override
	public boolean containsBus(final String busName) {
		// An exact, case-sensitive lookup in the name list, unlike the address comparison in
		// matches.
		return getBusses().contains(busName);
	}

	@Override
	protected void exportInternal(final AutosarExportContext41 context,
			final ETHERNETCLUSTERCONDITIONAL.MACMULTICASTGROUPS groups) {

		// Each call adds a new group element to the cluster's container.
		MACMULTICASTGROUP macMulticastGroup = registerForUUID(context, groups.addNewMACMULTICASTGROUP());

		// SHORTNAME, Pflicht: String
		macMulticastGroup.addNewSHORTNAME().setStringValue(getShortName());
		macMulticastGroup.addNewMACMULTICASTADDRESS().setStringValue(this.macMulticastaddress);
	}

}
