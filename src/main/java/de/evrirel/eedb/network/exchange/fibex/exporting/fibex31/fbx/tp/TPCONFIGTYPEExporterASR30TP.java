/*
 * Produces the AUTOSAR 3.0 transport-protocol configuration. The base exporter builds the common
 * part, and its result is retyped to the ASR30 TPCONFIGTYPE. Channels, nodes and ECUs are then
 * appended from the model's connections, all using one ID manager so that their cross references
 * match.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.tp;

import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRModel;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.AbstractTPCONFIGTYPEExporter;

import fibex3.net.asam.xml.fbx.PROTOCOLS;
import fibex3.net.asam.xml.fbx.tp.asr30.TPCONFIGTYPE;

import java.util.Collection;

public class TPCONFIGTYPEExporterASR30TP extends AbstractTPCONFIGTYPEExporter
{

    private TPCHANNELTYPEExporter tpChannelsExporter = new TPCHANNELTYPEExporter();

    private TPECUTYPEExporter tpEcusExporter = new TPECUTYPEExporter();

    private TPNODETYPEYPEExporter tpNodesExporter = new TPNODETYPEYPEExporter();

    @Override
    public TPCONFIGTYPE export(PROTOCOLS xoP, TPFRModel config, TPIdManager idManager)
    {
        // Later code must use the object returned by changeType, not the original, to reach the
        // ASR30 accessors.
        TPCONFIGTYPE xp = (TPCONFIGTYPE) super.export(xoP, config, idManager).changeType(TPCONFIGTYPE.type);
        
        Collection<? extends TPFRMConnection> tpModules = config.getConnections();
        
        tpChannelsExporter.export(xp, tpModules, idManager);
        tpNodesExporter.export(xp, tpModules, idManager);
        tpEcusExporter.export(xp, tpModules, idManager);
        return xp;
    }

}
