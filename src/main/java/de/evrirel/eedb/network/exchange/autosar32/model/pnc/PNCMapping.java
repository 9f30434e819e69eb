/*
 * Builds one PNC mapping for a wake-up function cluster and exports it under the system mapping.
 * The constructor stores the cluster's order number as PNC identifier, collects its ECU short
 * names and names the mapping "PNC" plus the hex number. init then gathers, for each cluster ECU
 * and each supported bus where that ECU receives, the short name of the matching receive PNC group
 * and, for ECUs that are rwuf for the cluster, wake-up messages per bus. export322 resolves these
 * names into references to PDUGroupPNC elements and frame triggerings, keeping only those in the
 * ECU extract.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.pnc;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar32.model.IECUFilterable;
import de.evrirel.eedb.network.exchange.autosar32.model.PackageSystem;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.AbstractFrameTriggering;
import de.evrirel.eedb.network.exchange.autosar32.model.pdugroup.PDUGroupPNC;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.tellevo.util.PartitionMap;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.x322.FRAMETRIGGERINGSUBTYPESENUM;
import org.autosar.x322.IPDUGROUPSUBTYPESENUM;
import org.autosar.x322.PNCMAPPING;
import org.autosar.x322.SYSTEMMAPPING;

/**
 * Represents a PNC (Partial Networking Cluster) for the AutosarExportModel32.
 */
public class PNCMapping extends AbstractModelElement implements IECUFilterable
{

    private static final String PNC_SUFFIX = "__PNC";
    private static final String RX_SUFFIX = "_Rx";
    private static final String PNC_PREFIX = "PNC";
    private final int pncIdentifier;
    /**
     * Short names of receive-direction PDUGroupPNC elements, filled by init and resolved by lookup
     * at export.
     */
    private final List<String> pduGroupRefs = new ArrayList<String>();
    /**
     * Short names of the cluster's ECUs; the mapping is in the extract when any of them is. The
     * wakeup map below is keyed by bus short name, with message short names as its partitions.
     */
    private final Set<String> ecuNames = new HashSet<String>();
    /** key is busName */
    private final PartitionMap<String, String> wakupBusFramesMap = new PartitionMap<String, String>();


    public PNCMapping(AutosarExportModel32 model, PackageSystem packageSystem, WUSFunctionCluster wusCluster)
    {
        super(model, packageSystem, wusCluster);
        pncIdentifier = wusCluster.getOrderNumber();
        for (ECU ecu : wusCluster.getEcus())
        {
            ecuNames.add(getShortNameFromElement(ecu));
        }
        // For order number 26 the short name is "PNC1a".
        setShortNameFromConstant(PNC_PREFIX + Integer.toHexString(wusCluster.getOrderNumber()));
        init(model, wusCluster);
    }

    private void init(AutosarExportModel32 model, WUSFunctionCluster wusCluster)
    {
        Collection<ECU> wusECUs = wusCluster.getEcus();
        // Every ECU of the model is visited, but only those in the cluster pass the check below.
        for (ECU ecu : model.getAllObjects(ECU.class))
        {
            // Buses are sorted and reduced to those supported for ASR32 before checking for
            // receiving transfers.
            for (Bus bus : model.getSupportedBusses(CommonAutosarModel.sort(ecu.getBusses(model.getCfg())), AutosarExportHelper.ASRType.ASR32))
            {
                if (ecu.hasReceivingTransfer(model.getCfg(), bus))
                {
                    if (wusECUs.contains(ecu))
                    {
                        // For order number 26 this gives the ECU name, "__", the bus name, then
                        // "__PNC1a_Rx", meant to equal the short name of the matching receive
                        // PDUGroupPNC.
                        pduGroupRefs.add(new StringBuilder(getShortNameFromElement(ecu)).append("__").append(getShortNameFromElement(bus)).append(PNC_SUFFIX)
                                .append(Integer.toHexString(wusCluster.getOrderNumber())).append(RX_SUFFIX).toString().intern());

                        // Wake-up frames are collected only for ECUs that are rwuf for this
                        // cluster, and only on buses with message triggerings.
                        if (ecu.isRwuf(model.getCfg(), wusCluster))
                        {
                            // this is not 100% correct as we do not check if
                            // the bus itself does have wakeup enabled
                            if (bus instanceof BusWithMessageTriggerings)
                            {
                                for (SignalTransfer sigTrans : CommonAutosarModel.sort(ecu.getAllSignalTransfers(model.getCfg(), bus)))
                                {
                                    Message msg = sigTrans.getMessage(model.getCfg(), bus);
                                    // Transfers without a message on this bus, or whose structure
                                    // is not valid there, contribute no wake-up frame.
                                    if (msg != null && model.isValidStructureOnBus(msg.getMessageStructure(), bus))
                                    {
                                        wakupBusFramesMap.putPartitionElement(getShortNameFromElement(bus), getShortNameFromElement(msg));
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Exports this PNC mapping with its PDU group and wakeup frame references.
     */
    public void export322(AutosarExportContext32 _context, SYSTEMMAPPING.PNCMAPPINGS mapping)
    {
        PNCMAPPING pncMapping = registerForUUID(_context, mapping.addNewPNCMAPPING());

        pncMapping.setSHORTNAME(getShortName());
        // The identifier is the raw order number, while the short name uses its hex form.
        pncMapping.setPNCIDENTIFIER(BigInteger.valueOf(pncIdentifier));

        if (!pduGroupRefs.isEmpty())
        {
            PNCMAPPING.PNCGROUPREFS groupRefs = pncMapping.addNewPNCGROUPREFS();
            for (String pduGroupRef : pduGroupRefs)
            {
                // Resolves the name built in init to the receive PDUGroupPNC; groups outside the
                // ECU extract are not referenced.
                PDUGroupPNC pduRef = getModel().findElementWithShortname(PDUGroupPNC.class, pduGroupRef);
                if (!pduRef.isInEcuExtract(_context))
                {
                    continue;
                }
                PNCMAPPING.PNCGROUPREFS.PNCGROUPREF groupRef = groupRefs.addNewPNCGROUPREF();
                groupRef.setDEST(IPDUGROUPSUBTYPESENUM.I_PDU_GROUP);
                setText(groupRef, pduRef.getPath());
            }
        }

        // The wake-up container is always added, even when no wake-up frames were collected.
        PNCMAPPING.WAKEUPFRAMEREFS wakeupFrameRefs = pncMapping.addNewWAKEUPFRAMEREFS();

        for (String bus : wakupBusFramesMap.keySet())
        {
            for (String msg : wakupBusFramesMap.getPartition(bus))
            {
                // The triggering is found by bus and message short name; a missing triggering is
                // skipped like one outside the extract.
                AbstractFrameTriggering t = getModel().findElementWithBusMsgName(AbstractFrameTriggering.class, bus, msg);
                if (t != null && t.isInEcuExtract(_context))
                {
                    PNCMAPPING.WAKEUPFRAMEREFS.WAKEUPFRAMEREF wakeupFrameRef = wakeupFrameRefs.addNewWAKEUPFRAMEREF();
                    // CAN triggerings get the CAN type, every other triggering the FlexRay type.
                    wakeupFrameRef.setDEST(t.isCAN() ? FRAMETRIGGERINGSUBTYPESENUM.CAN_FRAME_TRIGGERING : FRAMETRIGGERINGSUBTYPESENUM.FLEXRAY_FRAME_TRIGGERING);
                    setText(wakeupFrameRef, t.getPath());
                }

            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNativelyInEcuExtract(AutosarExportContext32 _context)
    {
        // Returns true on the first cluster ECU found in the context; a cluster with no ECUs
        // yields false.
        for (String ecuName : ecuNames)
        {
            if (_context.getEcuNamesUnsorted().contains(ecuName))
            {
                return true;
            }
        }
        return false;
    }

}
