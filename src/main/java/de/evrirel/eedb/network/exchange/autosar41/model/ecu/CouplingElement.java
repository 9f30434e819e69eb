/*
 * Models one ECU as an AUTOSAR switch coupling element. The constructor derives the element's
 * short name, builds one coupling port per switch port, and picks the Ethernet cluster shared by
 * all the busses on those ports. Export then writes these into the package's elements in order:
 * the short name, an optional cluster reference, the exportable coupling ports, the SWITCH
 * coupling type and a reference to the ECU instance.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageCouplingElements;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.EthernetASRCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.COUPLINGELEMENT;
import org.autosar.schema.r40.COUPLINGELEMENTENUMSIMPLE;
import org.autosar.schema.r40.ECUINSTANCESUBTYPESENUM;
import org.autosar.schema.r40.ETHERNETCLUSTERSUBTYPESENUM;

public class CouplingElement extends AbstractModelElement<ARPACKAGE.ELEMENTS> {
	/**
	 * Prefix for this element's short name, which is derived from the ECU.
	 */
	private static final String CE = "CE_";

	/**
	 * Coupling ports in the order of the given switch ports; export writes them in this order.
	 */
	private List<CouplingPort> sPorts = new ArrayList<>();

	/**
	 * Stays null when the busses share no cluster, and export then leaves out the cluster
	 * reference.
	 */
	private String clusterName;

	/**
	 * Kept so that export can look up the matching EcuInstance by ECU name.
	 */
	private final String ecuName;

	public CouplingElement(AutosarExportModel41 model, PackageCouplingElements parent, ECU ecu, List<Port> switchPorts, List<Bus> allBussesInThesePorts) {
		super(model, parent, FilterFactory.createBusFilter(allBussesInThesePorts), FilterFactory.createEcuFilter(ecu), FilterFactory.noFilter(), ecu);
		setShortNameFromElement(CE, (String) null, ecu);

		this.ecuName = getShortNameFromElement(ecu);

		// Example: bus A is in clusters {C1, C2} and bus B is in {C2}, so the result is {C2}. If
		// several clusters remain, the iterator's first one is used.
		Collection<EthernetCluster> clusters = findClusterInCommon(allBussesInThesePorts);
		if (clusters != null && !clusters.isEmpty()) {
			this.clusterName = getShortNameFromElement((INameable) clusters.iterator().next());
		}

		for (Port p : switchPorts) {
			// Each port gets its busses for this ECU in sorted order.
			List<Bus> busses = CommonAutosarModel.sort(p.getBusses(model.getCfg(), ecu));
			sPorts.add(new CouplingPort(model, this, ecu, p, busses));
		}
	}

	/**
	 * For simplification we assume that there is only one cluster for the busses in the list...
	 * Normally we can expect that, except in certain topologies where different clusters are used to
	 * couple different switches.
	 */
	private Collection<EthernetCluster> findClusterInCommon(List<Bus> allBussesInThesePorts) {
		// With no busses there is nothing to intersect, so clusterName stays null.
		if (allBussesInThesePorts.isEmpty()) {
			return null;
		}

		// Every bus must be an EthernetBus, or the cast throws. retainAll narrows the first bus's
		// cluster collection to the clusters it shares with each later bus.
		Collection<EthernetCluster> clustersInCommon = ((EthernetBus) allBussesInThesePorts.get(0)).getCluster(getModel().getCfg());
		for (int i = 1; i < allBussesInThesePorts.size(); i++) {
			clustersInCommon.retainAll(((EthernetBus) allBussesInThesePorts.get(i)).getCluster(getModel().getCfg()));
		}
	
		return clustersInCommon;
	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elements) {
		COUPLINGELEMENT cpElement = registerForUUID(context, elements.addNewCOUPLINGELEMENT());
		cpElement.addNewSHORTNAME().setStringValue(getShortName());

		if (clusterName != null) {
			// The cluster must be found under this short name, since its path is read without a
			// null check.
			EthernetASRCluster ref = getModel().findElementWithShortname(EthernetASRCluster.class, clusterName);
			COUPLINGELEMENT.COMMUNICATIONCLUSTERREF clusterRef = cpElement.addNewCOMMUNICATIONCLUSTERREF();
			clusterRef.setDEST(ETHERNETCLUSTERSUBTYPESENUM.ETHERNET_CLUSTER);
			clusterRef.setStringValue(ref.getPath());
		}


		// The ports container is added even when no port passes isExportable.
		COUPLINGELEMENT.COUPLINGPORTS couplingPorts = cpElement.addNewCOUPLINGPORTS();
		for (CouplingPort p : sPorts) {
			if (p.isExportable(context)) {
				p.export(context, couplingPorts.addNewCOUPLINGPORT());
			}
		}


		cpElement.addNewCOUPLINGTYPE().set(COUPLINGELEMENTENUMSIMPLE.SWITCH);

		EcuInstance ref = getModel().findElementWithEcuname(EcuInstance.class, ecuName);
		COUPLINGELEMENT.ECUINSTANCEREF ecuRef = cpElement.addNewECUINSTANCEREF();
		ecuRef.setDEST(ECUINSTANCESUBTYPESENUM.ECU_INSTANCE);
		ecuRef.setStringValue(ref.getPath());

	}

}
