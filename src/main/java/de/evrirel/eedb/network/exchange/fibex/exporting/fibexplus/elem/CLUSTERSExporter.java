/*
 * Builds one FIBEX CLUSTER element from a FlexRayCluster and appends it to the document's CLUSTERS
 * container. The short name, description and long name come from the cluster itself. Speed,
 * protocol, bit order, id, bit counting policy, channel references and cycle count are written
 * only when the cluster has a parameter object. The generic element is then switched to the
 * FlexRay cluster sub-type and, again only with parameters, filled with slot, timing, wakeup and
 * clock correction values. Channel references get their ids from the export context's
 * getChannelId, the same call the channel exporter uses, so the references line up with the
 * exported channels.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.FibexExportConstants;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;

import fibexplus.net.asam.xml.fbx.CHANNELREFDocument;
import fibexplus.net.asam.xml.fbx.CLUSTERTYPE;
import fibexplus.net.asam.xml.fbx.FIBEXDocument;

import java.math.BigDecimal;
import java.math.BigInteger;

public class CLUSTERSExporter {

    /** The protocol name written to the cluster.  */
    public static final String PROTOCOL_VALUE = "FlexRay";

    /**
     * Returns the FlexRay-typed cluster element. The context supplies the config for the long name
     * and the cluster and channel ids.
     */
    public CLUSTERTYPE export(final FIBEXPLUSExportContext _context, final FIBEXDocument.FIBEX.ELEMENTS pElements, final FlexRayCluster pCluster) {

        // Add the cluster to the elements.
        if (pElements.getCLUSTERS() == null) {
            // The container is created only for the first cluster, and later calls append to the
            // existing one. Without this check, a second CLUSTERS element would be added for each
            // cluster.
            pElements.addNewCLUSTERS();
        }

        // A new element is appended on every call, so exporting the same cluster twice yields two
        // CLUSTER entries.
        final CLUSTERTYPE clusterType = pElements.getCLUSTERS().addNewCLUSTER();

        // Short name is set.
        final String clusterName = pCluster.getName();
        // The raw name goes through convertShortName before it is written, so the short name may
        // differ from the cluster name.
        clusterType.setSHORTNAME(FIBEXExportHelper.convertShortName(clusterName));

        // Description is set.
        if (pCluster.getDescription().length() > 0) {
            // An empty description is left out instead of writing an empty DESC element.
            clusterType.addNewDESC().setStringValue(pCluster.getDescription());
        }

        // Long name is set.
        if (pCluster.getNameAndNumber(_context.config).length() > 0) {
            // getNameAndNumber depends on the context config and is called again to get the value
            // that was just checked.
            clusterType.addNewLONGNAME().setStringValue(pCluster.getNameAndNumber(_context.config));
        }

        // Speed is set by FlexRay parameters.
        if (pCluster.getParameter() != null) {
            // The speed is stored in megabit per second and is converted to bit per second below.
            final BigDecimal speedInMegabitProSec = pCluster.getParameter().getSpeed();

            // May not set speed.
            if (speedInMegabitProSec != null) {
                // The product with EINE_MILLION is narrowed by intValue, which drops any fraction
                // and wraps values beyond the int range. The result is then passed to BigInteger
                // through its decimal string.
                final int speedInBitProSec = speedInMegabitProSec.multiply(FibexExportConstants.EINE_MILLION).intValue();

                // Speed is set.
                clusterType.setSPEED(new BigInteger(String.valueOf(speedInBitProSec)));
            }

            // The protocol tag is set to Flexray.
            clusterType.setPROTOCOL(PROTOCOL_VALUE);
            // The flag from isBitSignificanceIncreasingWithTime is copied directly into the
            // high/low bit order attribute.
            clusterType.setISHIGHLOWBITORDER(pCluster.getParameter().isBitSignificanceIncreasingWithTime());

            // Ensure a fitting id.
            clusterType.setID(_context.getClusterId(pCluster));

            // Set the bit counting policy.
            if (pCluster.getParameter().getBitCountingPolicy() != null) {
                // The policy's toString text must match one of the schema's enumeration strings
                // for forString to find a value.
                clusterType.setBITCOUNTINGPOLICY(CLUSTERTYPE.BITCOUNTINGPOLICY.Enum
                        .forString(pCluster.getParameter().getBitCountingPolicy().toString()));
            }

            // Add also the channel references.
            if (pCluster.getFlexRayChannels() != null && !pCluster.getFlexRayChannels().isEmpty()) {
                // CHANNELREFS is created only when there is at least one channel. A null or empty
                // channel collection leaves the element out.
                final CLUSTERTYPE.CHANNELREFS channelRefs = clusterType.addNewCHANNELREFS();

                // Add each channel.
                for (final FlexRayChannel channel : pCluster.getFlexRayChannels()) {
                    final CHANNELREFDocument.CHANNELREF channelRef = channelRefs.addNewCHANNELREF();
                    // Each reference holds the channel's id from the context, not the channel
                    // name.
                    channelRef.setIDREF(_context.getChannelId(channel));
                }
            }

            // Add the number of cycles if available.
            final Integer numberOfCycles = pCluster.getParameter().getNumberOfCycles();
            if (numberOfCycles != null) {
                // shortValue narrows the Integer, so a cycle count above 32767 would wrap to a
                // negative value.
                clusterType.setNUMBEROFCYCLES(numberOfCycles.shortValue());
            }
        }

        // Change the type to correspond to FlexRay specifics.
        final fibexplus.net.asam.xml.fbx.flexray.CLUSTERTYPE fbxClusterType = (fibexplus.net.asam.xml.fbx.flexray.CLUSTERTYPE) clusterType
                .changeType(fibexplus.net.asam.xml.fbx.flexray.CLUSTERTYPE.type);

        // Set the FlexRay parameters.
        if (pCluster.getParameter() != null) {
            // From here on, values are set on the FlexRay sub-type returned by changeType, because
            // those setters exist only there.
            if (pCluster.getParameter().getBit() != null) {
                fbxClusterType.setBIT(pCluster.getParameter().getBit().floatValue());
            }
            // Parameters returned as primitive shorts are always written. Parameters held as
            // Integer or BigDecimal are written only when they are non-null.
            final short coldStartAttempts = pCluster.getParameter().getColdStartAttempts();
            fbxClusterType.setCOLDSTARTATTEMPTS(coldStartAttempts);
            final short actionPointOffset = pCluster.getParameter().getActionPointOffset();
            fbxClusterType.setACTIONPOINTOFFSET(actionPointOffset);
            final short dynamicSlotIdlePhase = pCluster.getParameter().getDynamicSlotIdlePhase();
            fbxClusterType.setDYNAMICSLOTIDLEPHASE(dynamicSlotIdlePhase);
            final short minislot = pCluster.getParameter().getMinislot();
            fbxClusterType.setMINISLOT(minislot);
            final short minislotActionPointOffset = pCluster.getParameter().getMinislotActionPointOffset();
            fbxClusterType.setMINISLOTACTIONPOINTOFFSET(minislotActionPointOffset);
            final short nit = pCluster.getParameter().getNIT();
            fbxClusterType.setNIT(nit);

            // The sample clock is set, scaled down by a thousand.
            final BigDecimal sampleClockPeriod = pCluster.getParameter().getSampleClockPeriod();
            if (sampleClockPeriod != null) {
                // The quotient is passed on as a float, so digits beyond float precision are lost.
                fbxClusterType.setSAMPLECLOCKPERIOD(sampleClockPeriod.divide(FibexExportConstants.TAUSEND).floatValue());
            }
            final short staticSlot = pCluster.getParameter().getStaticSlot();
            fbxClusterType.setSTATICSLOT(staticSlot);
            final short symbolWindow = pCluster.getParameter().getSymbolWindow();
            fbxClusterType.setSYMBOLWINDOW(symbolWindow);
            final short tssTransmitter = pCluster.getParameter().getTSSTransmitter();
            fbxClusterType.setTSSTRANSMITTER(tssTransmitter);

            // Add the wakeup attributes.
            final fibexplus.net.asam.xml.fbx.flexray.CLUSTERTYPE.WAKEUP wakeup = fbxClusterType.addNewWAKEUP();
            // The WAKEUP element is added whenever parameters exist, so it stays empty if all five
            // wakeup values are null.
            final Integer wakeupSymbolRxIdle = pCluster.getParameter().getWakeupSymbolRxIdle();
            if (wakeupSymbolRxIdle != null) {
                // Each wakeup Integer is narrowed with shortValue, the same as the cycle count.
                wakeup.setWAKEUPSYMBOLRXIDLE(wakeupSymbolRxIdle.shortValue());
            }
            final Integer wakeupSymbolRxLow = pCluster.getParameter().getWakeupSymbolRxLow();
            if (wakeupSymbolRxLow != null) {
                wakeup.setWAKEUPSYMBOLRXLOW(wakeupSymbolRxLow.shortValue());
            }
            final Integer wakeupSymbolRxWindow = pCluster.getParameter().getWakeupSymbolRxWindow();
            if (wakeupSymbolRxWindow != null) {
                wakeup.setWAKEUPSYMBOLRXWINDOW(wakeupSymbolRxWindow.shortValue());
            }
            final Integer wakeupSymbolTxIdle = pCluster.getParameter().getWakeupSymbolTxIdle();
            if (wakeupSymbolTxIdle != null) {
                wakeup.setWAKEUPSYMBOLTXIDLE(wakeupSymbolTxIdle.shortValue());
            }
            final Integer wakeupSymbolTxLow = pCluster.getParameter().getWakeupSymbolTxLow();
            if (wakeupSymbolTxLow != null) {
                wakeup.setWAKEUPSYMBOLTXLOW(wakeupSymbolTxLow.shortValue());
            }

            // Add the additional clock settings.
            final short listenNoise = pCluster.getParameter().getListenNoise();
            fbxClusterType.setLISTENNOISE(listenNoise);
            final short macroPerCycle = pCluster.getParameter().getMacroPerCycle();
            fbxClusterType.setMACROPERCYCLE(macroPerCycle);

            // Set the macro tick if possible.
            final BigDecimal gdMacroTick = pCluster.getParameter().getGdMacroTick();
            if (gdMacroTick != null) {
                // The macro tick and the initialization error are converted from BigDecimal to
                // float without scaling, unlike the sample clock period.
                fbxClusterType.setMACROTICK(gdMacroTick.floatValue());
            }
            // Set the max. initialization error if given.
            final BigDecimal maxInitialzationError = pCluster.getParameter().getMaxInitialzationError();
            if (maxInitialzationError != null) {
                fbxClusterType.setMAXINITIALIZATIONERROR(maxInitialzationError.floatValue());
            }

            // Set the remaining slot and counter values.
            final short maxWithoutClockCorrectionFatal = pCluster.getParameter().getMaxWithoutClockCorrectionFatal();
            fbxClusterType.setMAXWITHOUTCLOCKCORRECTIONFATAL(maxWithoutClockCorrectionFatal);
            final short maxWithoutClockCorrectionPassive = pCluster.getParameter().getMaxWithoutClockCorrectionPassive();
            fbxClusterType.setMAXWITHOUTCLOCKCORRECTIONPASSIVE(maxWithoutClockCorrectionPassive);
            // Set the network management vector length if given.
            final Integer networkManagementVectorLength = pCluster.getParameter().getNetworkManagementVectorLength();
            if (networkManagementVectorLength != null) {
                // The vector length is narrowed to short like the other optional Integer values.
                fbxClusterType.setNETWORKMANAGEMENTVECTORLENGTH(networkManagementVectorLength.shortValue());
            }
            final short numberOfMinislots = pCluster.getParameter().getNumberOfMinislots();
            fbxClusterType.setNUMBEROFMINISLOTS(numberOfMinislots);
            final short numberOfStaticSlots = pCluster.getParameter().getNumberOfStaticSlots();
            fbxClusterType.setNUMBEROFSTATICSLOTS(numberOfStaticSlots);
            final short offsetCorrectionStart = pCluster.getParameter().getOffsetCorrectionStart();
            fbxClusterType.setOFFSETCORRECTIONSTART(offsetCorrectionStart);
            final short gPayloadLengthStatic = pCluster.getParameter().getGPayloadLengthStatic();
            fbxClusterType.setPAYLOADLENGTHSTATIC(gPayloadLengthStatic);

            // Unlike its neighbours, the sync node maximum is passed straight from the getter
            // without an intermediate variable or null check.
            fbxClusterType.setSYNCNODEMAX(pCluster.getParameter().getSyncNodeMax());
            // Set the CAS Rx low max. and min. in case of filled values.
            final Integer casRxLowMax = pCluster.getParameter().getCASRxLowMax();
            if (casRxLowMax != null) {
                // The low max and low min are checked and written separately, so one of them can
                // appear without the other.
                fbxClusterType.setCASRXLOWMAX(casRxLowMax.shortValue());
            }
            final Integer casRxLowMin = pCluster.getParameter().getCASRxLowMin();
            if (casRxLowMin != null) {
                fbxClusterType.setCASRXLOWMIN(casRxLowMin.shortValue());
            }
            final short cycle = pCluster.getParameter().getGdCycle();
            fbxClusterType.setCYCLE(cycle);

            // Set the drift damping and the max. offset correction if given.
            final short clusterDriftDamping = pCluster.getParameter().getClusterDriftDamping();
            fbxClusterType.setCLUSTERDRIFTDAMPING(clusterDriftDamping);
            final BigDecimal offsetCorrectionMax = pCluster.getParameter().getOffsetCorrectionMax();
            if (offsetCorrectionMax != null) {
                // Only the offset correction maximum is optional here. The drift damping above is
                // always written.
                fbxClusterType.setOFFSETCORRECTIONMAX(offsetCorrectionMax.floatValue());
            }
        }

        // Callers should use this returned sub-typed object rather than the clusterType reference
        // held before changeType.
        return fbxClusterType;
    }

}
