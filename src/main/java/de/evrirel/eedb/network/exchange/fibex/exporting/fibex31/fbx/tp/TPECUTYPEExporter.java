/*
 * Writes a TPECU element for each ECU that is reachable through the nodes of the given connections
 * and has a main-function cycle time. Nodes are gathered with the shared grouping helper. Their
 * ECUs are then filtered, deduplicated and sorted before writing, so the output order does not
 * depend on the order of the connections. Each element refers to its ECU by the context's ECU ID.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.tp;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMNode;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.ho.VersionExportHelper;
import de.tellevo.collection.CollectionsOps;

import fibex3.net.asam.xml.fbx.tp.asr30.TPCONFIGTYPE;
import fibex3.net.asam.xml.fbx.tp.asr30.TPECUTYPE;

import java.util.Collection;
import java.util.LinkedHashSet;

public class TPECUTYPEExporter
{
    public void export(TPCONFIGTYPE xp, Collection<? extends TPFRMConnection> tpModules, TPIdManager idManager)
    {
        Collection<TPFRMNode> nodes = TPCONNECTIONTYPEExporter.groupNodes(tpModules);

        Collection<ECU> ecus = getEcusWithTPData(nodes);
        // With no qualifying ECU the method returns before the TPECUS container is created, so no
        // empty container is written.
        if (ecus.isEmpty()) 
            return;

        TPCONFIGTYPE.TPECUS xoCont = xoCont(xp);
        
        for (ECU be : CollectionsOps.asSortedList(ecus))
        {
            Integer cycleTimeMainFunction = be.getCycleTimeMainFunction();
            if (cycleTimeMainFunction != null)
            {
                TPECUTYPE xo = xoCont.addNewTPECU();

                xo.setID(idManager.getTPEcuId(be));
                VersionExportHelper.fillName(be.getTpName(), xo);
                // The cycle time is converted into a duration value by the FR TP helper.
                xo.setCYCLETIMEMAINFUNCTION(TPParamFRTPHelper.dur(cycleTimeMainFunction));
                xo.addNewECUREF().setIDREF(idManager.context.getECUId(be));
            }
        }
    }

    protected TPCONFIGTYPE.TPECUS xoCont(TPCONFIGTYPE xp)
    {
        TPCONFIGTYPE.TPECUS result = xp.getTPECUS();
        if (result == null)
            result = xp.addNewTPECUS();
        return result;
    }

    protected static Collection<ECU> getEcusWithTPData(Collection<TPFRMNode> nodes)
    {
        // The LinkedHashSet keeps an ECU shared by several nodes only once.
        Collection<ECU> result = new LinkedHashSet<>();
        for (TPFRMNode node : nodes)
        {
            Collection<ECU> ecus = node.getConnectionRefs();
            for (ECU ecu : ecus)
            {
                if (ecu.getCycleTimeMainFunction() != null)
                    result.add(ecu);
            }
        }
        return result;
    }
}
