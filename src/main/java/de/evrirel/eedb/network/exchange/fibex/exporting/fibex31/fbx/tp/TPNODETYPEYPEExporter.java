/*
 * Writes a TPNODE element for each distinct node found in the connections, in first-seen order.
 * Each node gets its ID from the ID manager, its name, one connector reference for each connected
 * ECU in sorted order, an address reference, and FlexRay TP parameters set through the upcast
 * element.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.tp;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMNode;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.TPADDRESSTYPEExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.ho.VersionExportHelper;

import fibex3.net.asam.xml.fbx.tp.asr30.CONNECTORREFSTYPE;
import fibex3.net.asam.xml.fbx.tp.asr30.TPCONFIGTYPE;
import fibex3.net.asam.xml.fbx.tp.asr30.TPNODETYPE;

import java.util.Collection;

public class TPNODETYPEYPEExporter
{

    public void export(TPCONFIGTYPE tpRet, Collection<? extends TPFRMConnection> tpModules, TPIdManager idManager)
    {
        Collection<TPFRMNode> nodes = TPCONNECTIONTYPEExporter.groupNodes(tpModules);
        
        // Unlike the ECU exporter, this creates the container even when there are no nodes.
        TPCONFIGTYPE.TPNODES fxCont = xoCont(tpRet);
        
        for (TPFRMNode be : nodes)
        {
            exportNode(fxCont.addNewTPNODE(), be, idManager);
        }
    }

    protected TPCONFIGTYPE.TPNODES xoCont(TPCONFIGTYPE xp)
    {
        TPCONFIGTYPE.TPNODES  result = xp.getTPNODES();
        if (result == null)
            result = xp.addNewTPNODES();
        return result;
    }

    protected void exportNode(TPNODETYPE xo, TPFRMNode be, TPIdManager idManager)
    {
        xo.setID(idManager.getTPNodeId(be));
        VersionExportHelper.fillName(be, xo);

        // Each connector ID is built from the node's bus and one connected ECU.
        CONNECTORREFSTYPE fxRefs = xo.addNewCONNECTORREFS();
        for (ECU connectionRef : be.getSortedConnectionRefs())
        {
            String idRef = idManager.context.getConnectorTypeId(be.getBus(), connectionRef);
            fxRefs.addNewCONNECTORREF().setIDREF(idRef);
        }
        // The last argument is true only for nodes that are not functional.
        TPADDRESSTYPEExporter.fillTPAddressRef(xo.addNewTPADDRESSREF(), be.getAddress(), !be.isFunctional());
        
        //tp_fr30
        TPParamFRTPHelper.fillParams(TPParamFRTPHelper.xoUPCAST(xo), be.getTParam());
        
    }

}
