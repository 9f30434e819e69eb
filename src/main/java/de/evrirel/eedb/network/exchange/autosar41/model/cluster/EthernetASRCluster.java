package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackageCluster;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet.MacMulticastGroup;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.ETHERNETCLUSTER;
import org.autosar.schema.r40.ETHERNETCLUSTERCONDITIONAL;

/**
 * Representation of an Ethernet cluster of Autosar 4.0.<br>
 * <br>
 * We handle one Ethernet bus as one physical channel.<br>
 * <br>
 * (Autosar 4.0)
 */
public class EthernetASRCluster extends AbstractCluster<EthernetBus, EthernetPhysicalChannel> {

    /** version of protocol */
    private static final String Version = "802.3";

    /** name of protocol */
    private static final String Ethernet = "Ethernet";

    /**
     * One physical channel per Ethernet bus, in the sorted bus order.
     */
    private final List<EthernetPhysicalChannel> channels = new ArrayList<>();

    /** list of unique mac-multicast-address types at this cluster */
    private List<MacMulticastGroup> macMulticastGroups = new ArrayList<>();

    /**
     * constructor
     * 
     * @param model
     *            model that builds this element
     * @param c
     *            reference to the package that contains the cluster
     * @param ethernetCluster
     *            original ethernet cluster
     * @param ethBusses
     *            list of ethernet bus elements
     */
    public EthernetASRCluster(AutosarExportModel41 model, PackageCluster c,
            EthernetCluster ethernetCluster, List<Bus> ethBusses) {
        super(model, c, ethernetCluster, ethBusses);
        init(ethernetCluster);
    }

    /**
     * init the cluster instance.<br>
     * We create a physical channel for each sorted bus and collect the mac multicast groups.
     * 
     * @param ethernetCluster
     *            ethernet cluster to init
     */
    private void init(EthernetCluster ethernetCluster) {
        Configuration cfg = getModel().getCfg();
        // multicast addresses at this cluster mapped to their frames
        Map<String, List<EthernetFrameInstance>> macMultiAddressToEthFrames = new HashMap<>();
        // The busses and frame instances are sorted so the channels come out in a stable order.
        for (EthernetBus bus : CommonAutosarModel.sort(ethernetCluster.getBusses(cfg))) {
            channels.add(new EthernetPhysicalChannel(getModel(), this, ethernetCluster, bus));

            for (EthernetFrameInstance t : CommonAutosarModel.sort(bus.getFrameInstances(cfg))) {
                String targetIpAddress = t.getTargetIpAddress(cfg);
                // Only multicast frames with a known target IP address are grouped; a null address
                // is skipped.
                if (t.isMulticastIpAddressType(cfg) && targetIpAddress != null) {
                    // Frames whose IP addresses map to the same MAC address end up in one group.
                    String macMulticastAddress = AutosarExportHelper.getMacAddressFormat(targetIpAddress);
                    if (macMultiAddressToEthFrames.get(macMulticastAddress) == null) {
                        macMultiAddressToEthFrames.put(macMulticastAddress, new ArrayList<EthernetFrameInstance>());
                    }
                    macMultiAddressToEthFrames.get(macMulticastAddress).add(t);
                }
            }
        }

        // create the MulticastGroup elements
        for (String macMulticastAddress : macMultiAddressToEthFrames.keySet()) {
            macMulticastGroups.add(new MacMulticastGroup(getModel(), this,
                    macMultiAddressToEthFrames.get(macMulticastAddress), macMulticastAddress));
        }

        protocolName = Ethernet;
        protocolVersion = Version;

        // Only a local working map is cleared here; the groups created above keep their own frame
        // lists.
        macMultiAddressToEthFrames.clear();
    }

    /** do not initialize channel */
    @Override
    protected void initChannel(EthernetBus bus) {
        // no init needed

    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS elems) {
        ETHERNETCLUSTER c = registerForUUID(context, elems.addNewETHERNETCLUSTER());
        c.addNewSHORTNAME().setStringValue(getShortName());
        addClusterVersion(c);

        ETHERNETCLUSTER.ETHERNETCLUSTERVARIANTS clusterVariants = c.addNewETHERNETCLUSTERVARIANTS();
        ETHERNETCLUSTERCONDITIONAL clusterConditional = clusterVariants.addNewETHERNETCLUSTERCONDITIONAL();
        clusterConditional.addNewPROTOCOLNAME().setStringValue(protocolName);
        clusterConditional.addNewPROTOCOLVERSION().setStringValue(protocolVersion);

        if (!macMulticastGroups.isEmpty()) {
            ETHERNETCLUSTERCONDITIONAL.MACMULTICASTGROUPS groups = clusterConditional.addNewMACMULTICASTGROUPS();
            for (MacMulticastGroup macMulticastGroup : macMulticastGroups) {
                macMulticastGroup.export(context, groups);
            }
        }

        // PHYSICALCHANNELS is always written, even when the cluster has no busses.
        ETHERNETCLUSTERCONDITIONAL.PHYSICALCHANNELS phChannels = clusterConditional.addNewPHYSICALCHANNELS();
        for (EthernetPhysicalChannel channel : channels) {
            channel.export(context, phChannels);
        }
    }

}
