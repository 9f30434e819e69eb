/*
 * Collects the bus clusters that have ECUs attached and exports them into one Cluster ARPACKAGE.
 * The constructor fills four lists: CAN, Ethernet, FlexRay and LIN. Each source list is ordered by
 * CommonAutosarModel.sort before it is filtered. exportInternal writes them in a different order
 * from construction: CAN, then FlexRay, then LIN, then Ethernet.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ASRFlexRayCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.CANCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.EthernetASRCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.LINCluster;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

public class PackageCluster extends AbstractPackage {

	private final static String CLUSTER = "Cluster";
	List<CANCluster> canCluster;
	List<ASRFlexRayCluster> flexRayCluster;
	List<LINCluster> linCluster;
	List<EthernetASRCluster> ethCluster;

	public PackageCluster(final AutosarExportModel41 model, final AbstractModelElement<?> parent) {
		super(model, parent);
		setShortNameFromConstant(CLUSTER);

		/** CAN-Cluster */
		canCluster = new ArrayList<CANCluster>();
		// CAN and LIN buses map one to one onto cluster elements, and a bus with an empty ECU list
		// is skipped entirely.
		final List<CANBus> canBusses = CommonAutosarModel.sort(model.getAllObjects(CANBus.class));

		for (final CANBus canBus : canBusses) {
			if (!canBus.getECUs().isEmpty()) {
				canCluster.add(new CANCluster(model, this, canBus));
			}
		}

		/** Ethernet-Cluster, sobald einer der Busse ECUs hat */
		ethCluster = new ArrayList<EthernetASRCluster>();
		final List<EthernetCluster> ethClusterList = CommonAutosarModel.sort(model.getAllObjects(EthernetCluster.class));
		for (final EthernetCluster cluster : ethClusterList) {
			// The bus list is built once per Ethernet cluster and passed whole. This means buses
			// without ECUs are still included as long as at least one bus in the cluster has ECUs.
			final List<Bus> ethBusses = new ArrayList<Bus>(CommonAutosarModel.sort(cluster.getBusses(model.getCfg())));
			for (final Bus ethBus : ethBusses) {
				if (!ethBus.getECUs().isEmpty()) {
					// break stops the inner loop after the first bus that has ECUs, so each
					// Ethernet cluster is added at most once. For example, buses A (no ECUs) and B
					// (2 ECUs) give one EthernetASRCluster holding [A, B].
					ethCluster.add(new EthernetASRCluster(model, this, cluster, ethBusses));
					break;
				}

			}
		}

		/** Flexray-Cluster */
		flexRayCluster = new ArrayList<ASRFlexRayCluster>();
		final List<FlexRayCluster> frClusters = CommonAutosarModel.sort(model.getAllObjects(FlexRayCluster.class));
		for (final FlexRayCluster cluster : frClusters) {
			// Each channel is null-checked before getECUs() is called. The cluster is kept if
			// channel A or channel B is present and has ECUs.
			if ((cluster.getFlexRayChannelA() != null && !cluster.getFlexRayChannelA().getECUs().isEmpty()) || (cluster.getFlexRayChannelB() != null && !cluster.getFlexRayChannelB().getECUs().isEmpty())) {
				// All channels returned by getFlexRayChannels are passed, sorted, including a
				// channel without ECUs.
				final List<Bus> flexRayChannels = new ArrayList<Bus>(CommonAutosarModel.sort(cluster.getFlexRayChannels(model.getCfg())));
				flexRayCluster.add(new ASRFlexRayCluster(model, this, cluster, flexRayChannels));
			}
		}

		/** LIN-Cluster */
		linCluster = new ArrayList<LINCluster>();
		final List<LINBus> linBusses = CommonAutosarModel.sort(model.getAllObjects(LINBus.class));
		for (final LINBus linBus : linBusses) {
			if (!linBus.getECUs().isEmpty()) {
				linCluster.add(new LINCluster(model, this, linBus));
			}
		}

		setUuidDiscriminator(CLUSTER);
	}

	@Override
	public void exportInternal(final AutosarExportContext41 context, final AUTOSAR.ARPACKAGES packages) {
		final ARPACKAGE clusterPackage = registerForUUID(context, packages.addNewARPACKAGE());
		clusterPackage.addNewSHORTNAME().setStringValue(getShortName());
		final ARPACKAGE.ELEMENTS elems = clusterPackage.addNewELEMENTS();

		// Changing the order of these four loops changes the order of elements inside the Cluster
		// package.
		for (final CANCluster cl : canCluster) {
			cl.export(context, elems);
		}

		for (final ASRFlexRayCluster cl : flexRayCluster) {
			cl.export(context, elems);
		}

		for (final LINCluster cl : linCluster) {
			cl.export(context, elems);
		}

		for (final EthernetASRCluster cl : ethCluster) {
			cl.export(context, elems);
		}
	}
}
