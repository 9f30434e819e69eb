/*
 * Builds the network-management configuration package. It selects ECU instances with NM on a CAN
 * connector, picks one active ECU per instance that has NM-capable CAN busses, and groups the
 * picked ECUs by bus. Each picked ECU becomes an AsrNmEcu and each bus becomes an AsrCanNmCluster.
 * Both lists are sorted after being built, so export order does not follow HashMap iteration.
 * exportInternal writes one NMCONFIG holding all clusters first, then all NM ECUs.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster.nm;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageNmConfig;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.AbstractCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.CanCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EcuInstance;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.tellevo.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.NMCONFIG;

public class AsrNmConfig extends AbstractModelElement<ARPACKAGE.ELEMENTS> {
    private static final String NM_CONFIG = "NmConfig";
    private List<AsrCanNmCluster> canNmClusters;
    private List<AsrNmEcu> nmEcus;

    @SuppressWarnings("PMD.ValueOfInvocationMayBeExpensive")
    public AsrNmConfig(AutosarExportModel41 model, PackageNmConfig packageNmConfig) {
        super(model, packageNmConfig, FilterFactory.noFilter(), FilterFactory.noFilter(),
                FilterFactory.noFilter());
        canNmClusters = new ArrayList<>();
        nmEcus = new ArrayList<>();
        setShortNameFromConstant(NM_CONFIG);

        // Map NM Bus to NM Ecu
        Map<CANBus, List<ECU>> map = new HashMap<CANBus, List<ECU>>();
        // search on model for EcuInstance
        List<EcuInstance> ecuInstances = model.filterElementsByClass(EcuInstance.class);

        // Each instance is handled on its own; only the ECU picked for it is added to the per-bus
        // lists.
        for (EcuInstance ecuInstance : ecuInstances) {
            // search on ecu instance for CanCommunicationConnectors
            if (isNmEcu(ecuInstance)) {
                // Several ECU objects can share the instance's ECU name, so a single one is chosen
                // below.
                Collection<ECU> ecuList = model.getAllObjectsWithName(ECU.class, ecuInstance.getEcuName(),
                        false);

                ECU ecu = null;
                Collection<Bus> busses = null;
                // Candidates are tried in sorted order, and the first one that is active in the
                // model's configuration and has at least one qualifying bus wins; busses then
                // holds exactly that ECU's qualifying busses.
                for (ECU e : CommonAutosarModel.sort(ecuList)) {
                    busses = getCanNmBusses(e, ecuInstance);
                    // get the ecu that has nmBusses and is active
                    if (e.isActive(model.getCfg()) && !busses.isEmpty()) {
                        ecu = e;
                        break;
                    }
                }

                // An instance with no qualifying ECU produces neither an NmEcu nor a cluster
                // entry.
                if (ecu != null) {
                    nmEcus.add(new AsrNmEcu(model, this, ecu, ecuInstance, busses));

                    // Uses the bus object as map key, so each distinct bus collects every picked
                    // ECU attached to it.
                    for (Bus b : busses) {
                        if (!map.containsKey(b)) {
                            List<ECU> Ecus = new ArrayList<ECU>();
                            // The cast holds because getCanNmBusses adds only CANBus instances.
                            map.put((CANBus) b, Ecus);
                        }
                        map.get(b).add(ecu);
                    }
                }
            }
        }

        // One cluster per bus; the cluster constructor sorts the ECU list it receives in place.
        for (CANBus canBus : map.keySet()) {
            if (!map.get(canBus).isEmpty()) {
                canNmClusters.add(new AsrCanNmCluster(model, this, canBus, map.get(canBus)));
            }
        }
        Collections.sort(nmEcus);
        Collections.sort(canNmClusters);
    }

    /**
     * Returns a collection of Busses with CANNMParameter.
     *
     */
    private Collection<Bus> getCanNmBusses(ECU ecu, EcuInstance ecuInstance) {
        // A bus qualifies only if it is a CAN bus, has an NM parameter in the current
        // configuration, and the ECU instance has an NM-enabled CAN connector on it; the result
        // keeps the sorted bus order.
        Collection<Bus> result = new ArrayList<>();
        for (Bus bus : CommonAutosarModel.sort(ecu.getBusses(getModel().getCfg()))) {
            if (bus instanceof CANBus && ((CANBus) bus).getNMParameter(getModel().getCfg()) != null
                    && hasNmMessages(ecuInstance, (CANBus) bus)) {
                result.add(bus);
            }
        }
        return result;
    }

    /**
     * True as soon as one CAN connector of the instance names this bus's short name and has its NM
     * flag set.
     */
    private boolean hasNmMessages(EcuInstance ecuInstance, CANBus canBus) {
        CanCommunicationConnector connector = null;

        for (AbstractCommunicationConnector c : ecuInstance.getCommunicationConnectors()) {
            if (c instanceof CanCommunicationConnector
                    && ObjectUtilities.areObjectsEqual(getShortNameFromElement(canBus), c.getBusName())) {
                if (c.isHasNM()) {
                    connector = (CanCommunicationConnector) c;
                    break;
                }
            }
        }
        return (connector != null);
    }

    /**
     * An instance-wide check with no bus filter: it needs just one CAN connector that has both an
     * NM parameter and the NM flag; the per-bus check happens in getCanNmBusses.
     */
    private boolean isNmEcu(EcuInstance ecuInstance) {

        for (AbstractCommunicationConnector connector : ecuInstance.getCommunicationConnectors()) {
            if (connector instanceof CanCommunicationConnector) {
                if (((CanCommunicationConnector) connector).isThereNmParameter() && connector.isHasNM()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS element) {
        NMCONFIG config = registerForUUID(context, element.addNewNMCONFIG());
        config.addNewSHORTNAME().setStringValue(getShortName());

        // Both containers are written even when their lists are empty.
        NMCONFIG.NMCLUSTERS nmClusters = config.addNewNMCLUSTERS();
        for (AsrCanNmCluster cluster : canNmClusters) {
            cluster.export(context, nmClusters);
        }

        NMCONFIG.NMIFECUS nmIEcus = config.addNewNMIFECUS();
        for (AsrNmEcu ecu : nmEcus) {
            ecu.export(context, nmIEcus);
        }
    }
}
