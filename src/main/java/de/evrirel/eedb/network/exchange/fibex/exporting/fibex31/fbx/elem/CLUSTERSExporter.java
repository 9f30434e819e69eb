/*
 * Turns a FlexRay cluster into a FIBEX cluster element in two stages. export creates the CLUSTERS
 * container on demand and appends a cluster retyped to the FlexRay subtype. It writes the ID and
 * names, then speed, protocol, bit order, counting policy, channel references and cycle count.
 * addFibexValues then writes the FlexRay timing and wakeup parameters. Everything after the ID,
 * short name, description and long name depends on the cluster having a parameter object; null
 * wrapper values are skipped, while primitive short values are always written.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem;

import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.FibexExportConstants;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;

import fibex3.net.asam.xml.fbx.BITCOUNTINGPOLICY;
import fibex3.net.asam.xml.fbx.CHANNELREFDocument;
import fibex3.net.asam.xml.fbx.CLUSTERTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.flexray.PROTOCOLTYPE;
import fibex3.net.asam.xml.fbx.flexray.WAKEUP;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Exports a FlexRay cluster with its parameters.
 */
public class CLUSTERSExporter {

  /**
   * Adds a FlexRay cluster to the given elements.
   * 
   * @param pElements {@link ELEMENTS}
   * @param pCluster {@link FlexRayCluster}
   * @return {@link CLUSTERTYPE}
   */
  public CLUSTERTYPE export(FIBEX31ExportContext _context, ELEMENTS pElements, FlexRayCluster pCluster) {

    if (pElements.getCLUSTERS() == null) {
      pElements.addNewCLUSTERS();
    }

    // addNewCLUSTER yields the generic type; the FlexRay view from changeType provides the setters
    // used below.
    fibex3.net.asam.xml.fbx.flexray.CLUSTERTYPE clusterType =
        (fibex3.net.asam.xml.fbx.flexray.CLUSTERTYPE) pElements.getCLUSTERS().addNewCLUSTER()
            .changeType(fibex3.net.asam.xml.fbx.flexray.CLUSTERTYPE.type);

    String clusterName = pCluster.getName();

    // The ID comes from the context, which keeps the cluster identifiable across the export.
    clusterType.setID(_context.getClusterId(pCluster));

    clusterType.setSHORTNAME(FIBEXExportHelper.convertShortName(clusterName));

    // Empty description or long name strings add no element.
    if (pCluster.getDescription().length() > 0) {
      clusterType.addNewDESC().setStringValue(pCluster.getDescription());
    }

    if (pCluster.getNameAndNumber(_context.config).length() > 0) {
      clusterType.addNewLONGNAME().setStringValue(pCluster.getNameAndNumber(_context.config));
    }


    // Without a parameter object, no speed, protocol, channel references or cycle count are
    // written, and addFibexValues adds nothing either.
    if (pCluster.getParameter() != null) {


      BigDecimal speedInMegabitProSec = pCluster.getParameter().getSpeed();

      if (speedInMegabitProSec != null) {

        // The value is multiplied by EINE_MILLION; intValue then drops any fraction and keeps only
        // the low 32 bits of a larger result before it becomes a BigInteger.
        int speedInBitProSec =
            speedInMegabitProSec.multiply(FibexExportConstants.EINE_MILLION).intValue();
        clusterType.setSPEED(new BigInteger(String.valueOf(speedInBitProSec)));
      }

      // PROTOCOL is set through a schema-typed instance that carries the FLEX_RAY enumeration
      // string.
      PROTOCOLTYPE protocolType = PROTOCOLTYPE.Factory.newInstance();
      protocolType.setStringValue(PROTOCOLTYPE.FLEX_RAY.toString());
      clusterType.xsetPROTOCOL(protocolType);


      clusterType.setISHIGHLOWBITORDER(pCluster.getParameter().isBitSignificanceIncreasingWithTime());

      if (pCluster.getParameter().getBitCountingPolicy() != null) {

        // The policy enum's toString text must match a schema BITCOUNTINGPOLICY value.
        clusterType.setBITCOUNTINGPOLICY(BITCOUNTINGPOLICY.Enum.forString(pCluster.getParameter()
            .getBitCountingPolicy().toString()));
      }



      // SubElemente CHANNELREFS
      if ((pCluster.getFlexRayChannels() != null) && !pCluster.getFlexRayChannels().isEmpty()) {

        // CHANNELREFS is created only for a non-empty channel list, so no empty container is
        // written.
        CLUSTERTYPE.CHANNELREFS channelRefs = clusterType.addNewCHANNELREFS();

        for (Object element : pCluster.getFlexRayChannels()) {
          // The collection is iterated untyped, so any element that is not a FlexRayChannel throws
          // ClassCastException here.
          FlexRayChannel channel = (FlexRayChannel) element;

          CHANNELREFDocument.CHANNELREF channelRef = channelRefs.addNewCHANNELREF();
          // Uses the same getChannelId lookup as the channel exporter, so each reference matches
          // the ID written on that channel.
          channelRef.setIDREF(_context.getChannelId(channel));
        }
      }

      Integer numberOfCycles = pCluster.getParameter().getNumberOfCycles();
      if (numberOfCycles != null) {
        // shortValue narrows the count: for example, 32768 wraps to -32768.
        clusterType.setNUMBEROFCYCLES(numberOfCycles.shortValue());
      }

    }

    // The FlexRay timing parameters are added to this same element.
    return addFibexValues(clusterType, pCluster);
  }

  /**
   * SetFibexValues
   * 
   * @param _clusterType {@link CLUSTERTYPE}
   * @param pCluster {@link FlexRayCluster}
   * @return {@link CLUSTERTYPE}
   */
  public CLUSTERTYPE addFibexValues(CLUSTERTYPE _clusterType, FlexRayCluster pCluster) {
    
    // Retypes the given element to the FlexRay cluster type; when called from export, it already
    // has that type.
    fibex3.net.asam.xml.fbx.flexray.CLUSTERTYPE clusterType = (fibex3.net.asam.xml.fbx.flexray.CLUSTERTYPE) _clusterType
        .changeType(fibex3.net.asam.xml.fbx.flexray.CLUSTERTYPE.type);
    
    // With no parameter object, the element comes back with only the retyping applied.
    if (pCluster.getParameter() != null) {


      if (pCluster.getParameter().getBit() != null) {
        clusterType.setBIT(pCluster.getParameter().getBit().floatValue());
      }

      // Primitive short getters have no null case, so these fields are written whenever parameters
      // exist.
      short coldStartAttempts = pCluster.getParameter().getColdStartAttempts();
      clusterType.setCOLDSTARTATTEMPTS(coldStartAttempts);


      short actionPointOffset = pCluster.getParameter().getActionPointOffset();
      clusterType.setACTIONPOINTOFFSET(actionPointOffset);


      short dynamicSlotIdlePhase = pCluster.getParameter().getDynamicSlotIdlePhase();
      clusterType.setDYNAMICSLOTIDLEPHASE(dynamicSlotIdlePhase);


      short minislot = pCluster.getParameter().getMinislot();
      clusterType.setMINISLOT(minislot);


      short minislotActionPointOffset = pCluster.getParameter().getMinislotActionPointOffset();
      clusterType.setMINISLOTACTIONPOINTOFFSET(minislotActionPointOffset);


      short nit = pCluster.getParameter().getNIT();
      clusterType.setNIT(nit);


      BigDecimal sampleClockPeriod = pCluster.getParameter().getSampleClockPeriod();
      if (sampleClockPeriod != null) {
        // The value is scaled down by TAUSEND and stored as a float, so digits beyond float
        // precision are lost.
        clusterType.setSAMPLECLOCKPERIOD(sampleClockPeriod.divide(FibexExportConstants.TAUSEND)
            .floatValue());
      }

      short staticSlot = pCluster.getParameter().getStaticSlot();
      clusterType.setSTATICSLOT(staticSlot);


      short symbolWindow = pCluster.getParameter().getSymbolWindow();
      clusterType.setSYMBOLWINDOW(symbolWindow);



      short tssTransmitter = pCluster.getParameter().getTSSTransmitter();
      clusterType.setTSSTRANSMITTER(tssTransmitter);


      // WAKEUP is added whenever parameters exist, even when all five wakeup values are null,
      // which leaves the element empty.
      WAKEUP wakeup = clusterType.addNewWAKEUP();


      Integer wakeupSymbolRxIdle = pCluster.getParameter().getWakeupSymbolRxIdle();
      if (wakeupSymbolRxIdle != null) {
        // Each Integer wakeup value narrows to short in the same way as the cycle count in export.
        wakeup.setWAKEUPSYMBOLRXIDLE(wakeupSymbolRxIdle.shortValue());
      }

      Integer wakeupSymbolRxLow = pCluster.getParameter().getWakeupSymbolRxLow();
      if (wakeupSymbolRxLow != null) {
        wakeup.setWAKEUPSYMBOLRXLOW(wakeupSymbolRxLow.shortValue());
      }


      Integer wakeupSymbolRxWindow = pCluster.getParameter().getWakeupSymbolRxWindow();
      if (wakeupSymbolRxWindow != null) {
        wakeup.setWAKEUPSYMBOLRXWINDOW(wakeupSymbolRxWindow.shortValue());
      }

      Integer wakeupSymbolTxIdle = pCluster.getParameter().getWakeupSymbolTxIdle();
      if (wakeupSymbolTxIdle != null) {
        wakeup.setWAKEUPSYMBOLTXIDLE(wakeupSymbolTxIdle.shortValue());
      }


      Integer wakeupSymbolTxLow = pCluster.getParameter().getWakeupSymbolTxLow();
      if (wakeupSymbolTxLow != null) {
        wakeup.setWAKEUPSYMBOLTXLOW(wakeupSymbolTxLow.shortValue());
      }

      
      short listenNoise = pCluster.getParameter().getListenNoise();
      clusterType.setLISTENNOISE(listenNoise);


      short macroPerCycle = pCluster.getParameter().getMacroPerCycle();
      clusterType.setMACROPERCYCLE(macroPerCycle);


      BigDecimal gdMacroTick = pCluster.getParameter().getGdMacroTick();
      if (gdMacroTick != null) {
        // BigDecimal values are stored as float here and below, and may lose precision.
        clusterType.setMACROTICK(gdMacroTick.floatValue());
      }

      BigDecimal maxInitialzationError = pCluster.getParameter().getMaxInitialzationError();
      if (maxInitialzationError != null) {
        clusterType.setMAXINITIALIZATIONERROR(maxInitialzationError.floatValue());
      }


      short maxWithoutClockCorrectionFatal =
          pCluster.getParameter().getMaxWithoutClockCorrectionFatal();
      clusterType.setMAXWITHOUTCLOCKCORRECTIONFATAL(maxWithoutClockCorrectionFatal);

      short maxWithoutClockCorrectionPassive =
          pCluster.getParameter().getMaxWithoutClockCorrectionPassive();
      clusterType.setMAXWITHOUTCLOCKCORRECTIONPASSIVE(maxWithoutClockCorrectionPassive);

      Integer networkManagementVectorLength =
          pCluster.getParameter().getNetworkManagementVectorLength();
      if (networkManagementVectorLength != null) {
        clusterType.setNETWORKMANAGEMENTVECTORLENGTH(networkManagementVectorLength.shortValue());
      }


      short numberOfMinislots = pCluster.getParameter().getNumberOfMinislots();
      clusterType.setNUMBEROFMINISLOTS(numberOfMinislots);


      short numberOfStaticSlots = pCluster.getParameter().getNumberOfStaticSlots();
      clusterType.setNUMBEROFSTATICSLOTS(numberOfStaticSlots);

      short offsetCorrectionStart = pCluster.getParameter().getOffsetCorrectionStart();
      clusterType.setOFFSETCORRECTIONSTART(offsetCorrectionStart);

      short gPayloadLengthStatic = pCluster.getParameter().getGPayloadLengthStatic();
      clusterType.setPAYLOADLENGTHSTATIC(gPayloadLengthStatic);


      clusterType.setSYNCNODEMAX( pCluster.getParameter().getSyncNodeMax());


      Integer cASRxLowMax = pCluster.getParameter().getCASRxLowMax();
      if (cASRxLowMax != null) {
        clusterType.setCASRXLOWMAX(cASRxLowMax.shortValue());
      }


      short cycle = pCluster.getParameter().getGdCycle();
      clusterType.setCYCLE(cycle);


      short clusterDriftDamping = pCluster.getParameter().getClusterDriftDamping();
      clusterType.setCLUSTERDRIFTDAMPING(clusterDriftDamping);
    }
    // The FlexRay-typed element is returned, which export passes on to its caller.
    return clusterType;
  }

}
