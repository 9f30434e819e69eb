/*
 * Top-level package for bus clusters. The constructor wraps every CAN bus, FlexRay cluster and LIN
 * bus of the model that has ECUs attached, in the order returned by CommonAutosarModel.sort.
 * export322 writes one package whose elements are the CAN clusters, then the FlexRay clusters,
 * then the LIN clusters, keeping only those that pass the context's ECU filter.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.ASRFlexRayCluster;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.CANCluster;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.LINCluster;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.List;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSAR;

public class PackageCluster extends AbstractPackage {

    private static final String CLUSTER = "Cluster";
    List<CANCluster> canCluster;
    List<ASRFlexRayCluster> flexRayCluster;
    List<LINCluster> linCluster;

    public PackageCluster(AutosarExportModel32 _model, AbstractModelElement parent) {
        super(_model, parent);
        setShortNameFromConstant(CLUSTER);

        canCluster = new ArrayList<>();
        for (CANBus canBus : CommonAutosarModel.sort(_model.getAllObjects(CANBus.class))) {
            // A bus without ECUs gets no cluster element at all, whatever the filter.
            if (!canBus.getECUs().isEmpty()) {
                canCluster.add(new CANCluster(_model, this, canBus));
            }
        }

        flexRayCluster = new ArrayList<>();
        for (FlexRayCluster cluster : CommonAutosarModel.sort(_model.getAllObjects(FlexRayCluster.class))) {
            // Only channel A's ECUs decide here, so a FlexRay cluster with no channel A is never
            // wrapped.
            if (cluster.getFlexRayChannelA() != null && !cluster.getFlexRayChannelA().getECUs().isEmpty()) {
                flexRayCluster.add(new ASRFlexRayCluster(_model, this, cluster));
            }
        }

        linCluster = new ArrayList<>();
        for (LINBus linBus : CommonAutosarModel.sort(_model.getAllObjects(LINBus.class))) {
            if (!linBus.getECUs().isEmpty()) {
                linCluster.add(new LINCluster(_model, this, linBus));
            }
        }
        setUuidDiscriminator(CLUSTER);
    }


    public void export322(AutosarExportContext32 _context, AUTOSAR.TOPLEVELPACKAGES tlp) {
        // The package is registered with the context before its short name and elements are filled
        // in.
        ARPACKAGE clusterPackage = registerForUUID(_context, tlp.addNewARPACKAGE());
        clusterPackage.setSHORTNAME(getShortName());
        ARPACKAGE.ELEMENTS elems = clusterPackage.addNewELEMENTS();
        // Each cluster is filtered on its own. The package and its ELEMENTS block are written even
        // if every cluster is filtered out.
        for (CANCluster cl : canCluster) {
            if (cl.isInEcuExtract(_context)) {
                cl.export322(_context, elems);
            }
        }
        for (ASRFlexRayCluster cl : flexRayCluster) {
            if (cl.isInEcuExtract(_context)) {
                cl.export322(_context, elems);
            }
        }
        for (LINCluster cl : linCluster) {
            if (cl.isInEcuExtract(_context)) {
                cl.export322(_context, elems);
            }
        }

    }
}
