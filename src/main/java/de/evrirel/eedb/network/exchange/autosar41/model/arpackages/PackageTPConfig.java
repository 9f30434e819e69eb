/*
 * Builds the transport-protocol configuration package. At construction it walks every CAN bus,
 * FlexRay cluster, Ethernet cluster and LIN bus of the model in sorted order and asks the model
 * for each one's TP model. Each non-empty TP model is wrapped, together with the ECUs that use it
 * filtered for that bus, in a config object kept in one of four lists. Those lists are read again
 * by the two context queries and by the export. The export writes one ARPACKAGE holding the
 * configs in the fixed order CAN, FlexRay, DoIP, LIN, leaving out any config whose containers are
 * empty.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.doip.TPDoIPModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRModel;
import de.evrirel.eedb.network.businessobjects.tpmodel.lin.TPLINModel;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp.AsrDoIpTpConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp.AsrLinTpConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp.AsrTPCANConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.tp.FlexrayArTpConfig;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.AUTOSAR;

/**
 * Export ARPackage TPConfig.
 */
public class PackageTPConfig extends AbstractPackage {
    /**
     * Name of package.
     */
    private static final String TP_CONFIG = "TPConfig"; //$NON-NLS-1$

    /**
     * list of AsrTPCANConfig.
     */
    private List<AsrTPCANConfig> tpCanConfigs = new ArrayList<>();
    /**
     * list of FlexrayArTpConfig.
     */
    private List<FlexrayArTpConfig> tpFrConfigs = new ArrayList<>();
    /**
     * List of AsrDoIpTpConfig.
     */
    private List<AsrDoIpTpConfig> tpDoIPConfigs = new ArrayList<>();
    /**
     * List of AsrLinTpConfig.
     */
    private List<AsrLinTpConfig> tpLinConfigs = new ArrayList<>();
    /**
     * Creates a new instance.
     * @param model the model to export
     * @param parent the parent
     */
    public PackageTPConfig(final AutosarExportModel41 model, final AbstractModelElement<?> parent) {
        super(model, parent);
        setShortNameFromConstant(TP_CONFIG);
        // The four lists are created by field initializers, which run after super returns and
        // before this line, so initTpConfigs can append to them; it never clears them, so each
        // further call adds one more config per qualifying bus.
        initTpConfigs();
    }

    /**
     * Initializes the tpconfigs.
     */
    public void initTpConfigs() {
        // The order from CommonAutosarModel.sort carries through to the exported elements; a CAN
        // bus is kept only if it has a TP model with at least one connection, so a null model or
        // an empty connection list adds nothing.
        for (CANBus canBus : CommonAutosarModel.sort(getModel().getAllObjects(CANBus.class))) {
            final TPCANModel tpModel = getModel().getAsrTpModel(canBus);
            if (tpModel != null && !tpModel.getConnections().isEmpty()) {
                // The ECUs using this TP model are narrowed by filterBusConnectedEcus, given the
                // configuration and this bus, before being handed to the config.
                final Collection<ECU> ecus = getModel().getEcusByTPModel(tpModel);
                tpCanConfigs.add(new AsrTPCANConfig(
                        getModel(),
                        this,
                        canBus,
                        AutosarExportHelper.filterBusConnectedEcus(getModel().getCfg(), canBus, ecus)));
            }
        }
        // FlexRay and Ethernet TP models are tested with isEmpty on the model itself, not through
        // a connection list as for CAN and LIN.
        for (FlexRayCluster cluster : CommonAutosarModel.sort(getModel().getAllObjects(FlexRayCluster.class))) {
            final TPFRModel tpModel = getModel().getAsrTpModel(cluster);
            if (tpModel != null && !tpModel.isEmpty()) {
                final Collection<ECU> ecus = getModel().getEcusByTPModel(tpModel);
                tpFrConfigs.add(new FlexrayArTpConfig(
                                getModel(),
                                this,
                                cluster,
                                AutosarExportHelper.filterBusConnectedEcus(getModel().getCfg(), cluster, ecus)));
            }
        }
        for (EthernetCluster cluster : CommonAutosarModel.sort(getModel().getAllObjects(EthernetCluster.class))) {
            final TPDoIPModel tpModel = getModel().getAsrTpModel(cluster);
            if (tpModel != null && !tpModel.isEmpty()) {
                final Collection<ECU> ecus = getModel().getEcusByTPModel(tpModel);
                tpDoIPConfigs.add(new AsrDoIpTpConfig(
                        getModel(),
                        this,
                        cluster,
                        AutosarExportHelper.filterBusConnectedEcus(getModel().getCfg(), cluster, ecus)));
            }
        }
        // LIN uses the same test as CAN: a non-null TP model with at least one connection.
        for (LINBus linBus : CommonAutosarModel.sort(getModel().getAllObjects(LINBus.class))) {
            final TPLINModel tpModel = getModel().getAsrTpModel(linBus);
            if (tpModel != null && !tpModel.getConnections().isEmpty()) {
                final Collection<ECU> ecus = getModel().getEcusByTPModel(tpModel);
                tpLinConfigs.add(new AsrLinTpConfig(
                        getModel(),
                        this,
                        linBus,
                        AutosarExportHelper.filterBusConnectedEcus(getModel().getCfg(), linBus, ecus)));
            }
        }
    }
    /**
     * True only when at least one DoIP config exists and no CAN, FlexRay or LIN config does; for
     * example one Ethernet cluster with a DoIP model plus one CAN bus with connections gives
     * false.
     */
    @Override
    public boolean isInAutosarDoIpContext() {
        return !tpDoIPConfigs.isEmpty()
                && tpCanConfigs.isEmpty()
                && tpFrConfigs.isEmpty()
                && tpLinConfigs.isEmpty();
    }
    
    @Override
    public boolean isInAutosarTpContext() {
        // Returns true for this package whatever the four lists hold, even when all are empty.
        return true;
    }

    /**
     * Exports the package with all TP configs, skipping
     * configs which have empty containers.
     * @param context the context of the export
     * @param packages the packages which should export
     */
    @Override
    public void exportInternal(final AutosarExportContext41 context, final AUTOSAR.ARPACKAGES packages) {
        // The package is registered for UUID handling before it is filled, and gets the short name
        // set from the constant in the constructor.
        final ARPACKAGE arPackage = registerForUUID(context, packages.addNewARPACKAGE());
        arPackage.addNewSHORTNAME().setStringValue(getShortName());
        final ARPACKAGE.ELEMENTS elements = arPackage.addNewELEMENTS();
        // Within each bus type the configs keep their sorted bus order; a config with empty
        // containers is skipped here but stays in its list, so it still counts in
        // isInAutosarDoIpContext.
        for (AsrTPCANConfig tpCanconfig : tpCanConfigs) {
            if (!tpCanconfig.hasEmptyContainers()) {
                tpCanconfig.export(context, elements);
            }
        }
        for (FlexrayArTpConfig tpFrConfig : tpFrConfigs) {
            if (!tpFrConfig.hasEmptyContainers()) {
                tpFrConfig.export(context, elements);
            }
        }
        for (AsrDoIpTpConfig tpDoIpConfig : tpDoIPConfigs) {
            if (!tpDoIpConfig.hasEmptyContainers()) {
                tpDoIpConfig.export(context, elements);
            }
        }
        for (AsrLinTpConfig tpLinConfig : tpLinConfigs) {
            if (!tpLinConfig.hasEmptyContainers()) {
                tpLinConfig.export(context, elements);
            }
        }
    }
}
