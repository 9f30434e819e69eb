/*
 * Fills one FIBEX CONTROLLER element for an ECU on a FlexRay channel, using the ECU's FlexRay
 * controller parameters. Generic fields (manufacturer extension, names, ID) are written first on
 * the plain controller type. The element is then retyped to the FlexRay controller type, and the
 * FlexRay timing values are written on that retyped object, partly through a replaceable
 * key-slot-usage exporter. Cluster drift damping comes from the channel's cluster, not from the
 * controller parameters.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.FibexExportConstants;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;

import fibexplus.net.asam.xml.fbx.CONTROLLERTYPE;
import fibexplus.net.asam.xml.fbx.MANUFACTURERCONTROLLEREXTENSION;

import java.util.List;

/**
 * 
 * Exports the xml-schema representation of the controller for an ECU.
 * 
 * 
 */
public class CONTROLLERTYPEExporter {

    /**
     * {@link KEYSLOTUSAGEExporter}
     */
    private KEYSLOTUSAGEExporter keySLOTUSAGEExporter = new KEYSLOTUSAGEExporter();

    public CONTROLLERTYPEExporter() {
        // do nothing
    }

    /**
     * pParameter may be null; the element then gets only its ID and, if the channel has a single
     * cluster, the cluster drift damping.
     */
    public void export(FIBEXPLUSExportContext _context, CONTROLLERTYPE pControllerType, ECU pEcu, FlexRayControllerParameter pParameter, FlexRayChannel pChannel) {

        if (pParameter != null) {
            // The manufacturer extension carrying the leading-coldstarter flag is added only when
            // a key slot ID exists and that slot is used for startup.
            if (pParameter.getKeySlotId() != null && pParameter.isKeySlotUsedForStartup()) {
                MANUFACTURERCONTROLLEREXTENSION manufacturerControllerExtension =
                    pControllerType.addNewMANUFACTUREREXTENSION();
                manufacturerControllerExtension.setISLEADINGCOLDSTARTER(pParameter.isLeadingColdStarter());
            }

            pControllerType.setSHORTNAME(FIBEXExportHelper.convertShortName(pParameter.getName()));

            // DESC and LONG-NAME are added only for non-empty strings, so empty texts leave the
            // optional elements absent instead of empty.
            if (pParameter.getDescription().length() > 0) {
                pControllerType.addNewDESC().setStringValue(pParameter.getDescription());
            }

            if (pParameter.getNameAndNumber(_context.config).length() > 0) {
                pControllerType.addNewLONGNAME().setStringValue(pParameter.getNameAndNumber(_context.config));
            }
        }

        // The ID comes from the context keyed by ECU and channel, the same lookup the connector
        // export uses for its CONTROLLER-REF, so the reference and this ID match.
        pControllerType.setID(_context.getControllerId(pEcu, pChannel));

        // for extension
        fibexplus.net.asam.xml.fbx.flexray.CONTROLLERTYPE flexRayControllerType =
            (fibexplus.net.asam.xml.fbx.flexray.CONTROLLERTYPE)pControllerType.changeType(fibexplus.net.asam.xml.fbx.flexray.CONTROLLERTYPE.type);

        // All FlexRay-specific values are written on the object returned by changeType, not on
        // pControllerType.
        if (pParameter != null) {
            getKeySLOTUSAGEExporter().export(flexRayControllerType, pParameter);

            // FlexRay specific
            flexRayControllerType.setMAXDYNAMICPAYLOADLENGTH(pParameter.getPayloadLengthDynMax());

            flexRayControllerType.setDECODINGCORRECTION(pParameter.getDecodingCorrection());
            // Optional values are written only when non-null. Those converted with shortValue are
            // narrowed to a Java short, so a value such as 40000 would wrap to -25536.
            if (pParameter.getListenTimeout() != null) {
                flexRayControllerType.setLISTENTIMEOUT(pParameter.getListenTimeout());
            }

            flexRayControllerType.setMAXDRIFT(pParameter.getMaxdrift());
            if (pParameter.getExternOffsetCorrection() != null) {
                flexRayControllerType.setEXTERNOFFSETCORRECTION(pParameter.getExternOffsetCorrection().shortValue());
            }

            if (pParameter.getExternRateCorrection() != null) {
                flexRayControllerType.setEXTERNRATECORRECTION(pParameter.getExternRateCorrection().shortValue());
            }

            flexRayControllerType.setLATESTTX(pParameter.getLatestTx());
            flexRayControllerType.setMICROPERCYCLE(pParameter.getMicroPerCycle());
            flexRayControllerType.setOFFSETCORRECTIONOUT(pParameter.getOffsetCorrectionOut());
            flexRayControllerType.setRATECORRECTIONOUT(pParameter.getRateCorrectionOut());
            if (pParameter.getSamplesPerMicrotick() != null) {
                flexRayControllerType.setSAMPLESPERMICROTICK(pParameter.getSamplesPerMicrotick().shortValue());
            }
            flexRayControllerType.setDELAYCOMPENSATIONA(pParameter.getDelayCompensationA());
            flexRayControllerType.setDELAYCOMPENSATIONB(pParameter.getDelayCompensationB());
            flexRayControllerType.setWAKEUPPATTERN(pParameter.getWakeupPattern());
            flexRayControllerType.setALLOWHALTDUETOCLOCK(pParameter.isAllowHaltDueToClock());
            if (pParameter.getAllowPassiveToActive() != null) {
                flexRayControllerType.setALLOWPASSIVETOACTIVE(pParameter.getAllowPassiveToActive().shortValue());
            }
            flexRayControllerType.setACCEPTEDSTARTUPRANGE(pParameter.getAcceptedStartupRange());
            flexRayControllerType.setMACROINITIALOFFSETA(pParameter.getMacroInitialOffsetA());
            flexRayControllerType.setMACROINITIALOFFSETB(pParameter.getMacroInitialOffsetB());
            if (pParameter.getMicroInitialOffsetA() != null) {
                flexRayControllerType.setMICROINITIALOFFSETA(pParameter.getMicroInitialOffsetA().shortValue());
            }
            if (pParameter.getMicroInitialOffsetB() != null) {
                flexRayControllerType.setMICROINITIALOFFSETB(pParameter.getMicroInitialOffsetB().shortValue());
            }
            flexRayControllerType.setSINGLESLOTENABLED(pParameter.isSingleSlotEnabled());

            /*
             *  Either MICROTICK or MICROPERMACRONOM is set.
            */
            if (pParameter.getMicrotick() != null) {
                // MICROTICK takes precedence. The stored microtick is divided by
                // FibexExportConstants.TAUSEND before float conversion, and MICROPERMACRONOM is
                // written only when no microtick exists.
                flexRayControllerType.setMICROTICK(pParameter.getMicrotick().divide(FibexExportConstants.TAUSEND)
                        .floatValue());
            } else if (pParameter.getMicroPerMacroNom() != null) {
                flexRayControllerType.setMICROPERMACRONOM(pParameter.getMicroPerMacroNom().floatValue());
            }
        }

        List<? extends FlexRayCluster> clusters = pChannel.getClustersInConfiguration(_context.config);
        // The drift damping is taken only when the channel belongs to exactly one cluster in the
        // configuration; with none or several it stays unset. CONTROLLERSExporter applies the same
        // single-cluster check before calling this exporter.
        if (clusters.size() == 1) {
            FlexRayCluster cluster = clusters.get(0);

            if (cluster.getParameter() != null) {
                flexRayControllerType.setCLUSTERDRIFTDAMPING(cluster.getParameter().getClusterDriftDamping());
            }
        }
    }

    /**
     * Getter and setter let callers swap in another key-slot-usage exporter.
     */
    public KEYSLOTUSAGEExporter getKeySLOTUSAGEExporter() {
        return keySLOTUSAGEExporter;
    }

    public void setKeySLOTUSAGEExporter(KEYSLOTUSAGEExporter pKeySLOTUSAGEExporter) {
        keySLOTUSAGEExporter = pKeySLOTUSAGEExporter;
    }
}
