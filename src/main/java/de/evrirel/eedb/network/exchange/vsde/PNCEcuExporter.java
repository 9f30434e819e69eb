/*
 * Builds the per-ECU entries of a partial-networking cluster in an extract document.
 * exportEcuToPNCEcu writes an ECU that carries messages on the given bus, and
 * exportRequestingEcusToPNCEcu writes an ECU that only requests clusters. Each entry gets the ECU
 * name, a source node identifier and a gateway type. When the ECU wakes the network it also gets
 * wake-up data, whose bit mask is built from cluster order numbers. Group children are delegated
 * to the shared PNCGroupExporter, the only state the class keeps.
 */
package de.evrirel.eedb.network.exchange.vsde;

import de.evrirel.eedb.network.businessobjects.communication.CommNode.Direction;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.wus.WUSEcuAssignment;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.vectorInformatik.extractExtension.PNCCONFIGURATIONDocument;
import de.vectorInformatik.extractExtension.PNCCONFIGURATIONDocument.PNCCONFIGURATION.PNCCLUSTERS.PNCCLUSTER.PNCECUS;
import de.vectorInformatik.extractExtension.PNCCONFIGURATIONDocument.PNCCONFIGURATION.PNCCLUSTERS.PNCCLUSTER.PNCECUS.PNCECU;
import de.vectorInformatik.extractExtension.PNCCONFIGURATIONDocument.PNCCONFIGURATION.PNCCLUSTERS.PNCCLUSTER.PNCECUS.PNCECU.PNCGATEWAYTYPE;
import de.vectorInformatik.extractExtension.PNCCONFIGURATIONDocument.PNCCONFIGURATION.PNCCLUSTERS.PNCCLUSTER.PNCECUS.PNCECU.PNCGROUPS;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PNCEcuExporter {

    /**
     * Created once in the constructor and reused for every ECU entry written.
     */
    private PNCGroupExporter groupExporter;

    /**
     * Data length code written into every CAN wake-up entry by writeNmParameterToElement.
     */
    private static final BigInteger PNC_WAKEUP_DLC = BigInteger.valueOf(8);

    public PNCEcuExporter(Factory _factory) {
	groupExporter = new PNCGroupExporter(_factory);
    }

    /**
     * Returns false and leaves _pncEcus untouched when the ECU has no messages for this bus and
     * assignment; otherwise appends exactly one entry and returns true.
     */
    public boolean exportEcuToPNCEcu(Configuration _cfg, SignalPathCalculation _signalMatrixT, BusWithMessageTriggerings _bus, ECU _ecu, WUSEcuAssignment _ecuAss,
	    PNCCONFIGURATIONDocument.PNCCONFIGURATION.PNCCLUSTERS.PNCCLUSTER.PNCECUS _pncEcus, boolean _isSender) {

	if (EcuExportHelper.hasAnyMessagesForEntry(_cfg, _bus, _signalMatrixT, _ecu, _ecuAss)) {
	    PNCECU pncEcu = _pncEcus.addNewPNCECU();
	    pncEcu.setECUINSTANCEREF(_ecu.getName());
	    // A missing source node identifier is written as zero, so the element is always set.
	    if (_ecu.getSourceNodeIdentifier() != null) {
		pncEcu.setECUSOURCENODEIDENTIFIER(BigInteger.valueOf(_ecu.getSourceNodeIdentifier()));
	    } else {
		pncEcu.setECUSOURCENODEIDENTIFIER(BigInteger.ZERO);
	    }

	    // The gateway behaviour is looked up for this bus and mapped one-to-one onto the extract's
	    // gateway type.
	    switch (_ecu.getGatewayBehaviour(_bus)) {
	    case NONE:
		pncEcu.setPNCGATEWAYTYPE(PNCGATEWAYTYPE.NONE);
		break;
	    case ACTIVE:
		pncEcu.setPNCGATEWAYTYPE(PNCGATEWAYTYPE.ACTIVE);
		break;
	    case PASSIVE:
		pncEcu.setPNCGATEWAYTYPE(PNCGATEWAYTYPE.PASSIVE);
		break;
	    }

	    // Only CAN and FlexRay buses get wake-up data; other bus kinds go straight to the groups.
	    if (_bus instanceof CANBus || _bus instanceof FlexRayChannel) {
		// a waking sender writes its own wake-up data; without an assignment the ECU is treated as requested
		if ((_bus instanceof FlexRayChannel || (_bus instanceof CANBus && _signalMatrixT.getNMParameterForBus((CANBus) _bus) != null)) && _isSender && _ecuAss != null && _ecuAss.isRwuf()) {

		    // Only CAN writes the wake-up frame identifier, mask and DLC; a FlexRay channel gets
		    // the data mask alone.
		    if (_bus instanceof CANBus) {
			writeNmParameterToElement(_cfg, _signalMatrixT, pncEcu, _ecu, _bus, _signalMatrixT.getNMParameterForBus((CANBus) _bus));
		    }
		    pncEcu.setPNCWAKEUPDATAMASK(calculateWakeUpDataMask(_cfg, _signalMatrixT, _bus, _ecu, false));
		} else if (_ecuAss == null) {
		    if (_ecu.isRwuf(_cfg, null)) {
			pncEcu.setPNCWAKEUPDATAMASK(calculateWakeUpDataMask(_cfg, _signalMatrixT, _bus, _ecu, true));
		    }
		}
	    }

	    PNCGROUPS pncGroups = pncEcu.addNewPNCGROUPS();
	    List<WUSFunctionCluster> clustersIn = _signalMatrixT.getFunctionClustersForEcu(_ecu, _bus, Direction.IN);
	    List<WUSFunctionCluster> clustersOut = _signalMatrixT.getFunctionClustersForEcu(_ecu, _bus, Direction.OUT);

	    // Requesting clusters are merged into the list returned for this ECU and bus, skipping
	    // ones already present, so each cluster is visited once.
	    List<WUSFunctionCluster> allClusters = _signalMatrixT.getFunctionClustersForEcu(_ecu, _bus);
	    Collection<? extends WUSFunctionCluster> requestingClusters = _signalMatrixT.getRequestingFunctionClusters(_cfg, _bus, _ecu);
	    for (WUSFunctionCluster requestingCluster : requestingClusters) {
		if (!allClusters.contains(requestingCluster)) {
		    allClusters.add(requestingCluster);
		}
	    }

	    sortClusters(allClusters);
	    // A cluster both sent and received yields two groups, OUT then IN. A cluster that is only
	    // requested yields one OUT group with a null matrix, which PNCGroupExporter writes as
	    // identifier and name only.
	    for (WUSFunctionCluster cluster : allClusters) {
		boolean isInOut = false;
		if (clustersOut.contains(cluster)) {
		    groupExporter.exportFunctionClusterToPNCGroup(_cfg, _bus, _signalMatrixT, _ecu, cluster, Direction.OUT, pncGroups);
		    isInOut = true;
		}
		if (clustersIn.contains(cluster)) {
		    groupExporter.exportFunctionClusterToPNCGroup(_cfg, _bus, _signalMatrixT, _ecu, cluster, Direction.IN, pncGroups);
		    isInOut = true;
		}

		if (!isInOut && requestingClusters.contains(cluster)) {
		    groupExporter.exportFunctionClusterToPNCGroup(_cfg, _bus, null, _ecu, cluster, Direction.OUT, pncGroups);
		}
	    }
	    return true;
	}
	return false;
    }

    public void exportRequestingEcusToPNCEcu(Configuration _cfg, BusWithMessageTriggerings _bus, SignalPathCalculation _calculation, ECU _ecu, PNCECUS _pncEcus) {
	PNCECU pncEcu = _pncEcus.addNewPNCECU();
	pncEcu.setECUINSTANCEREF(_ecu.getName());
	if (_ecu.getSourceNodeIdentifier() != null) {
	    pncEcu.setECUSOURCENODEIDENTIFIER(BigInteger.valueOf(_ecu.getSourceNodeIdentifier()));
	} else {
	    pncEcu.setECUSOURCENODEIDENTIFIER(BigInteger.ZERO);
	}
	// A requesting-only ECU is always written as a non-gateway.
	pncEcu.setPNCGATEWAYTYPE(PNCGATEWAYTYPE.NONE);
	if (_ecu.isRwuf(_cfg, null)) {
	    pncEcu.setPNCWAKEUPDATAMASK(calculateWakeUpDataMask(_cfg, _calculation, _bus, _ecu, true));
	}

	PNCGROUPS pncGroups = pncEcu.addNewPNCGROUPS();
	// These groups carry only cluster identifier and name, with no direction or PDU references.
	groupExporter.exportRequestingFunctionClustersToPNCGroup(_calculation.getRequestingFunctionClusters(_cfg, _bus, _ecu), pncGroups);
    }

    /**
     * Fills the CAN wake-up frame from the bus NM parameters. The high NM type reads the Nmh base
     * address and message count, and the other type reads the Nm pair. The base address becomes
     * the CAN identifier and the count minus one becomes the identifier mask. For example, base
     * 0x500 with count 4 gives ID 0x500 and mask 3.
     */
    private void writeNmParameterToElement(Configuration _cfg, SignalPathCalculation _signalMatrixT, PNCECU pncEcu, ECU _ecu, Bus _bus, CANNMParameter nmPara) {
	pncEcu.setPNCWAKEUPCANIDEXTENDED(nmPara.isExtended());
	Integer baseAdress;
	BigInteger wakeupMask;
	if (nmPara.isNmTypeHigh()) {
	    baseAdress = nmPara.getDbcNmhBaseAddress();
	    wakeupMask = calculateWakeUpMask(nmPara.getDbcNmhBaseAddress(), nmPara.getDbcNmhMessageCount());
	} else {
	    baseAdress = nmPara.getDbcNmBaseAddress();
	    wakeupMask = calculateWakeUpMask(nmPara.getDbcNmBaseAddress(), nmPara.getDbcNmMessageCount());
	}

	pncEcu.setPNCWAKEUPCANID(BigInteger.valueOf(baseAdress));
	pncEcu.setPNCWAKEUPCANIDMASK(wakeupMask);
	pncEcu.setPNCWAKEUPDLC(PNC_WAKEUP_DLC);
    }

    /**
     * Sums 2 to the power of each cluster's absolute order number, then multiplies by
     * 16^(2*offset), which equals 256^offset. A sender uses its own outgoing clusters, and a
     * requested ECU uses all clusters known to the configuration. Example: order numbers 0 and 3
     * give 1 + 8 = 9, and a vector offset of 1 turns that into 9 * 256 = 2304.
     */
    private BigInteger calculateWakeUpDataMask(Configuration _cfg, SignalPathCalculation _signalMatrixT, Bus _bus, ECU _ecu, boolean isRequested) {

	List<WUSFunctionCluster> clusters;
	if (!isRequested) {
	    clusters = _signalMatrixT.getFunctionClustersForEcu(_ecu, _bus, Direction.OUT);
	} else {
	    clusters = _signalMatrixT.getAllKnownFunctionClusters(_cfg);
	}

	// one bit per cluster order number, shifted by the configured PNC vector offset in bytes
	BigInteger leadingValue = BigInteger.ZERO;
	for (WUSFunctionCluster cluster : clusters) {
	    leadingValue = leadingValue.add(BigInteger.valueOf(2).pow(Math.abs(cluster.getOrderNumber())));
	}

	BigInteger offset = BigInteger.valueOf(16).pow(2 * _cfg.getPncVectorOffset());
	return leadingValue.multiply(offset);
    }

    private BigInteger calculateWakeUpMask(Integer dbcNmhBaseAddress, Integer dbcNmhMessageCount) {
	// A missing or non-positive count yields mask 0; a count of n yields n - 1, so 4 gives 3.
	if (dbcNmhMessageCount == null || dbcNmhMessageCount < 1) {
	    return BigInteger.ZERO;
	} else {
	    return BigInteger.valueOf(dbcNmhMessageCount - 1);
	}
    }

    /**
     * Sorts in place by ascending order number so groups come out in identifier order;
     * Collections.sort is stable, so equal numbers keep their list order.
     */
    private void sortClusters(List<WUSFunctionCluster> clusters) {
	Collections.sort(clusters, new Comparator<WUSFunctionCluster>() {
	    @Override
	    public int compare(WUSFunctionCluster o1, WUSFunctionCluster o2) {
		return o1.getOrderNumber() - o2.getOrderNumber();
	    }
	});
    }
}
