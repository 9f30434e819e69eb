/*
 * Writes one PNC cluster element per bus: a CAN bus references its name, a FlexRay channel the
 * name of its first cluster in the configuration, and other bus types add nothing. Each ECU on the
 * bus is then passed to PNCEcuExporter, once per non-request assignment or once with null when
 * there is none, and afterwards active requesting ECUs not yet exported are added. Both ECU lists
 * are sorted by name and number first.
 */
package de.evrirel.eedb.network.exchange.vsde;

import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.wus.WUSEcuAssignment;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.vectorInformatik.extractExtension.PNCCONFIGURATIONDocument;

import java.util.ArrayList;
import java.util.List;

public class PNCClusterExporter
{

	private PNCEcuExporter ecuExporter;

	public PNCClusterExporter(final Factory _factory)
	{
		ecuExporter = new PNCEcuExporter(_factory);
	}

	public void exportBusToClusters(final Configuration _configuration, final BusWithMessageTriggerings _bus,
			final SignalPathCalculation _calculation, final PNCCONFIGURATIONDocument.PNCCONFIGURATION.PNCCLUSTERS _clustersElement)
	{
		PNCCONFIGURATIONDocument.PNCCONFIGURATION.PNCCLUSTERS.PNCCLUSTER pncCluster;
		// The cluster element is created only inside a matching branch, so other bus types return
		// before anything is added.
		if (_bus instanceof CANBus)
		{
			pncCluster = _clustersElement.addNewPNCCLUSTER();
			pncCluster.setCANCLUSTERREF(_bus.getName());
		}
		else if (_bus instanceof FlexRayChannel)
		{
			pncCluster = _clustersElement.addNewPNCCLUSTER();
			pncCluster.setFLEXRAYCLUSTERREF(FIBEXExportHelper.convertShortName(getClusterName(_configuration, (FlexRayChannel) _bus)));
		}
		else
			return;

		PNCCONFIGURATIONDocument.PNCCONFIGURATION.PNCCLUSTERS.PNCCLUSTER.PNCECUS ecus = pncCluster.addNewPNCECUS();

		List<ECU> senders = _calculation.getEcus(_bus, CommNode.Direction.OUT);
		List<ECU> allEcus = _calculation.getEcus(_bus, null);
		List<ECU> exportedEcus = new ArrayList<ECU>();
		EcuExportHelper.sortList(allEcus, _configuration);

		for (ECU ecu : allEcus)
		{
			// exported keeps only the result of the last call, so with assignments returning true
			// then false the ECU is not counted as exported.
			boolean foundAss = false;
			boolean exported = false;
			for (WUSEcuAssignment ecuAss : ecu.getEcuAssignments(_configuration))
			{
				if (ecuAss.isRequest())
					continue;
				exported = ecuExporter.exportEcuToPNCEcu(_configuration, _calculation, _bus, ecu, ecuAss, ecus, senders.contains(ecu));
				foundAss = true;
			}
			// An ECU with no assignments, or only request assignments, is exported once with a
			// null assignment.
			if (!foundAss)
			{
				exported = ecuExporter.exportEcuToPNCEcu(_configuration, _calculation, _bus, ecu, null, ecus, senders.contains(ecu));
			}
			if (exported)
			{
				exportedEcus.add(ecu);
			}

		}

		// Copied into a new list so the sort leaves the calculation's collection untouched.
		List<ECU> requestingEcus = new ArrayList<ECU>(_calculation.getRequestingEcus(_configuration, _bus));
		EcuExportHelper.sortList(requestingEcus, _configuration);
		for (ECU requestingECU : requestingEcus)
		{
			// The contains check keeps an ECU already exported in the loop above from being passed
			// again.
			if (!exportedEcus.contains(requestingECU) && requestingECU.isActive(_configuration))
			{
				ecuExporter.exportRequestingEcusToPNCEcu(_configuration, _bus, _calculation, requestingECU, ecus);
			}
		}
	}

	/**
	 * Uses the first FlexRay cluster the channel has in the configuration; with none, falls back
	 * to the channel's own name.
	 */
	private String getClusterName(final Configuration cfg, final FlexRayChannel frChannel)
	{
		List<FlexRayCluster> clusters = frChannel.getClustersInConfiguration(cfg);
		return clusters.isEmpty() ? frChannel.getName() : clusters.iterator().next().getName();
	}
}
