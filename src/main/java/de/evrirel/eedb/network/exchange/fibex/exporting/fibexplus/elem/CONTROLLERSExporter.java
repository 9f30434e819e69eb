package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import fibexplus.net.asam.xml.fbx.CONTROLLERTYPE;
import fibexplus.net.asam.xml.fbx.ECUTYPE;

import java.util.List;
import java.util.Set;

/**
 * 
 * Export the <code>CONTROLLERS</code> of the xml-schema representation of an <code>ECU</code>.<br>
 * <br>
 * Exported Elements and Attributes (optional elements/attributes are either possibly available in de network or
 * not exported): <br>
 * <code>
 * {@link fibexplus.net.asam.xml.fbx.ECUTYPE#getCONTROLLERS() ECU/CONTROLLERS/CONTROLLER@ID}<br>
 * {@link fibexplus.net.asam.xml.fbx.ECUTYPE#getCONTROLLERS() ECU/CONTROLLERS/CONTROLLER/SHORT-NAME}<br>
 * {@link fibexplus.net.asam.xml.fbx.ECUTYPE#getCONTROLLERS() ECU/CONTROLLERS/CONTROLLER/DESC [0..1]}<br>
 * {@link fibexplus.net.asam.xml.fbx.ECUTYPE#getCONTROLLERS() ECU/CONTROLLERS/CONTROLLER/LONG-NAME [0..1]}
 * </code><br>
 */
public class CONTROLLERSExporter {

    /**
     * {@link CONTROLLERTYPEExporter}
     */
    private CONTROLLERTYPEExporter controllerTypeExporter = new CONTROLLERTYPEExporter();

    /**
     * Export the <code>CONTROLLERS</code> of the xml-schema representation of an <code>ECU</code>.
     * 
     * 
     * @param _context
     *            the export context
     * @param pEcuType
     *            the xml-schema representation of an <code>ECU</code>
     * @param pECU
     *            the network representation of an <code>ECU</code>
     * @param pFlexRayChannels
     *            the list of flexray channels to export controllers for.
     */
    public void export(FIBEXPLUSExportContext _context, ECUTYPE pEcuType, ECU pECU, Set<FlexRayChannel> pFlexRayChannels) {
        Configuration cfg = _context.config;
        // CONTROLLERS is created even when no controller is added, so the ECU can end up with an
        // empty CONTROLLERS element.
        if (pEcuType.getCONTROLLERS() == null) {
            pEcuType.addNewCONTROLLERS();
        }
        // Iterating the ECU's sorted connected channels, rather than the given set, fixes the
        // controller order. Channels not in the given set are skipped.
        List<FlexRayChannel> flexRayChannels = FIBEXExportHelper.sort(pECU.getConnectedFlexRayChannels(cfg));
        for (FlexRayChannel channel : flexRayChannels) {
            if (!pFlexRayChannels.contains(channel)) {
                continue;
            }

            List<? extends FlexRayCluster> clusters = channel.getClustersInConfiguration(cfg);
            // A controller is exported only for a channel that belongs to exactly one cluster in
            // the configuration. Channels with zero or several clusters produce no controller.
            if (clusters.size() == 1) {
                CONTROLLERTYPE controllerType = pEcuType.getCONTROLLERS().addNewCONTROLLER();
                // Every controller of this ECU is filled from the same local FlexRay parameters.
                // Only the channel differs, which feeds into the controller ID.
                getControllerTypeExporter().export(_context, controllerType, pECU, pECU.getLokFRParameter(_context.config), channel);
            }
        }
    }

    public CONTROLLERSExporter() {
        /* do nothing. */
    }

    public CONTROLLERTYPEExporter getControllerTypeExporter() {
        return controllerTypeExporter;
    }

    public void setControllerTypeExporter(CONTROLLERTYPEExporter pControllerTypeExporter) {
        controllerTypeExporter = pControllerTypeExporter;
    }
}
