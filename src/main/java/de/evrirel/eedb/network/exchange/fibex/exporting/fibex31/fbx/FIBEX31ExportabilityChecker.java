package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MinimalUniqueFrameMap;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixClamp15Path;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixFlexRay;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.checks.AbstractCheck;
import de.evrirel.eedb.network.checks.ChannelTPCheck;
import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.FlexRayChecks;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.AbstractFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.CheckResultFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.ClusterWithoutParameterFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.ECUWithoutControllerParameterFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.NoASTUpdatebitPositionFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.NotUniqueASTInPDUIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.NotUniqueClamp15FIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.NotUniqueClusterForChannelFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.WrongASTAttributeBaseCycleFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.WrongASTAttributeCycleRepetitionFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.error.WrongASTAttributeSlotIdFIBEXExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem.FRAMESExporter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.NumberOps;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class FIBEX31ExportabilityChecker {

   private FIBEX31ExportabilityChecker() {
   }

   /**
    * <p>
    * This helper class is a check monitor implementaion that adds the receives check results as export exceptions to
    * the provided exception collection.
    * </p>
    */
   public static final class AddExceptionMonitor implements CheckMonitor {

      public final Collection<AbstractFIBEXExportException> exceptions;

      public AddExceptionMonitor(Collection<AbstractFIBEXExportException> exceptions) {
         this.exceptions = exceptions;
      }

      @Override
      public void receiveResult(CheckResult r) {
         exceptions.add(new CheckResultFIBEXExportException(r));
      }

      @Override
      public void receiveResults(Collection<CheckResult> rs) {
         for (CheckResult checkResult : rs) {
            receiveResult(checkResult);
         }
      }
   }

   /**
    * <p>
    * Checks the passed clusters for exportability in the given configuration.
    * WARN: This method is quite expensive. Do not perform a check too often!
    * </p>
    *
    * @param pClusters the clusters to check
    * @param pFactory the factory used for the checks
    * @param configuration the configuration to check in
    */
   static Collection<AbstractFIBEXExportException> checkExportability(Collection<? extends FlexRayCluster> pClusters, Factory pFactory,
         final Configuration configuration) {

      // Every exception, from the registry checks through the monitor or from the helper methods,
      // goes into one list. The caller gets all findings at once, and the checks do not stop at
      // the first error.
      final Factory fct = pFactory;

      final Collection<AbstractFIBEXExportException> fibexExportExceptions = new ArrayList<AbstractFIBEXExportException>();

      // adds all results as export exceptions to the given collection
      final AddExceptionMonitor monitor = new AddExceptionMonitor(fibexExportExceptions);

      /* initialize the temporary caches */
      // map for signal matrices
      final Map<FlexRayChannel, SignalMatrixFlexRay> signalMatrixMap = new HashMap<FlexRayChannel, SignalMatrixFlexRay>();

      final Collection<ECU> ecus = new HashSet<ECU>();
      final Collection<FlexRayChannel> channels = new HashSet<FlexRayChannel>();
      //get all valid channels
      for (final FlexRayCluster cluster : pClusters) {
         // Check the cluster and update the channel collection
         CheckRegistry.getInstance().createCheckInstance(FlexRayChecks.CLUSTER_KEY_SLOT_CHECK.class, fct)
               .check(monitor, fct, cluster);
         // The receive check only runs for clusters that have exactly two channels. Clusters with
         // one channel skip it.
         if (cluster.getFlexRayChannels().size() == 2) {
            CheckRegistry.getInstance().createCheckInstance(FlexRayChecks.CHANNEL_RECEIVE_CHECK.class, fct)
                  .check(monitor, fct, cluster);
         }
         channels.addAll(cluster.getFlexRayChannels());
      }

      // Check Signals for valid sendTypes and receive types
      fibexExportExceptions.addAll(checkSignalSendTypes(pFactory, channels));
      for (final FlexRayChannel channel : channels) {

         ecus.addAll(channel.getECUs(configuration));
         fibexExportExceptions.addAll(checkChannelExportability(pClusters, configuration , channel));

         // signal matrix for the given channel and store it for later re-use
         final SignalMatrixFlexRay signalMatrix = new SignalMatrixFlexRay(pFactory, configuration, channel);
         signalMatrix.calculate(configuration);
         signalMatrixMap.put(channel, signalMatrix);

         // Timings are collected in a set, so a timing reached through more than one triggering
         // enters the frame map only once.
         final Collection<AbsolutelyScheduledTiming> asts = new HashSet<AbsolutelyScheduledTiming>();
         for (final PDUTriggering t : signalMatrix.getMessageTriggerings()) {
            asts.addAll(t.<AbsolutelyScheduledTiming>getAbsolutelyScheduledTimings(configuration));
         }
         // frame map built from all absolutely scheduled timings of the channel
         final MinimalUniqueFrameMap frameMap = new MinimalUniqueFrameMap(MinimalUniqueFrameMap.PduAst.create(asts),
               MinimalUniqueFrameMap.ChannelType.BOTH);

         /* NOTE: beginning here the checks have to use the original channels
          * because the channels are facades!
          */
         final FlexRayChannel o1 = DBObject.getOriginal(channel);

         CheckRegistry.getInstance().createCheckInstance(FlexRayChecks.CHANNEL_CHECKSUM_CHECK.class, fct).check(monitor, fct, o1);
         CheckRegistry.getInstance().createCheckInstance(ChannelTPCheck.class, fct).check(monitor, fct, o1);
         CheckRegistry.getInstance()
               .createCheckInstance(FlexRayChecks.MULTIPLEXED_PDU_WITH_INVALID_DYNAMIC_PARTS.class, fct).check(monitor, fct, o1);
         CheckRegistry.getInstance().createCheckInstance(GlobalChecks.BUS_ROUTING_MATRIX_CONSISTENCY.class, fct)
               .check(monitor, fct, o1);
         CheckRegistry.getInstance().createCheckInstance(GlobalChecks.CHECK_MOTOROLA_SIGNALS.class, fct).check(monitor, fct, o1);
         // Check that the initial position of the updatebits of PDU exists and
         // that no update bit is placed on another PDU.
         CheckRegistry.getInstance()
               .createCheckInstance(FlexRayChecks.CHECK_PDU_POSITION_AND_UPDATE_BITS_OVERLAPING.class, fct).check(monitor, fct, o1);
         CheckRegistry.getInstance()
               .createCheckInstance(FlexRayChecks.CHECK_PDUS_FOR_EXPLICIT_OR_INHERITED_AST_ENTRY.class, fct)
               .check(monitor, fct, o1);

         // check for the frames that the XCP frame type export is valid
         checkUniqueXCPFrameTypes(fibexExportExceptions, channel, frameMap);

         CheckRegistry.getInstance().createCheckInstance(GlobalChecks.CAN_CLASSIC_WITH_MULTI_PDU.class, fct)
               .check(monitor, fct, channel);
         AbstractCheck pduTrigCheck = CheckRegistry
               .getInstance().<FlexRayChannel>createCheckInstance(FlexRayChecks.PDU_TRIGGERINGS_CHECK.class, fct);
         // The triggering check is limited to the triggerings found in this channel's signal
         // matrix in the current configuration, and it runs on the original channel.
         pduTrigCheck.setAdditionalFilter(signalMatrix.getMessageTriggerings());
         pduTrigCheck.check(monitor, fct, o1);

         // check all PDUs for e2e protection without dataID and structure multiple encodings
         final Collection<PDU> messages = signalMatrix.getPDUs();
         // These checks are created once per channel with new instead of through the registry, and
         // the same instances are reused for every PDU of the channel.
         final GlobalChecks.E2E_WITHOUT_PDUCONSTANT e2eWithoutPduConstant = new GlobalChecks.E2E_WITHOUT_PDUCONSTANT();
         final GlobalChecks.STRUCTURE_MULTIPLE_SIGNAL_ENTRIES gcMultipleSignals =
               new GlobalChecks.STRUCTURE_MULTIPLE_SIGNAL_ENTRIES();
         final GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID e2eProfile4Check = new GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID();

         for (final PDU message : messages) {

            final MessageStructure messageStructure = message.getMessageStructure();
            gcMultipleSignals.check(monitor, fct, messageStructure);
            e2eWithoutPduConstant.check(monitor, fct, messageStructure);
            e2eProfile4Check.check(monitor, pFactory, messageStructure);
         }

         final GlobalChecks.CONTRADICTORY_SNI contradictorySNI = new GlobalChecks.CONTRADICTORY_SNI();
         contradictorySNI.check(monitor, fct, channel);

      }

      // collect all message triggerings and all signals
      final Set<PDUTriggering> pduTriggerings = new HashSet<PDUTriggering>();
      final HashMap<Signal, List<SignalMatrixClamp15Path>> clamp15Map = new HashMap<Signal, List<SignalMatrixClamp15Path>>();
      for (final SignalMatrixFlexRay signalMatrixFlexRay : signalMatrixMap.values()) {
         pduTriggerings.addAll(signalMatrixFlexRay.getMessageTriggerings());
         // The clamp 15 paths of all channels go into one shared map, so the uniqueness check at
         // the end sees every channel at once.
         SignalMatrixClamp15Path.computeMap(signalMatrixFlexRay, clamp15Map);
      }

      /*
       * NOTE: beginning here the checks have to use the original objects
       * because they are facades!
       */

      for (final ECU ecu : ecus) {
         fibexExportExceptions.addAll(checkECUExportability(pClusters, configuration, channels, ecu));
         // checks of channel have done above

         final ECU o = DBObject.getOriginal(ecu);

         CheckRegistry.getInstance().createCheckInstance(FlexRayChecks.ECU_TP_CHECK.class, fct).check(monitor, fct, o);
      }

      // check all message triggerings
      for (final PDUTriggering t : pduTriggerings) {

         // The PDU checks get the original PDU, while the physical bounds check gets the
         // triggering itself.
         final PDU o = DBObject.getOriginal(t.getMessage());

         CheckRegistry.getInstance().createCheckInstance(FlexRayChecks.PDU_CHECKSUM_CHECK.class, fct).check(monitor, fct, o);
         CheckRegistry.getInstance().createCheckInstance(FlexRayChecks.PDU_TP_CHECK.class, fct).check(monitor, fct, o);
         CheckRegistry.getInstance().createCheckInstance(FlexRayChecks.PHYSICAL_VALUES_BOUNDS_CHECK.class, fct).check(monitor, fct, t);
         CheckRegistry.getInstance().createCheckInstance(FlexRayChecks.PDU_TP_CHECK.class, fct).check(monitor, fct, o);
      }

      fibexExportExceptions.addAll(checkTPXCPSignals(pduTriggerings, configuration));

      fibexExportExceptions.addAll(checkSignalErrorValues(pduTriggerings, configuration));

      /* check all clusters for parameters */
      for (FlexRayCluster cluster : pClusters) {
         if (cluster.getParameter() == null) {
            fibexExportExceptions.add(new ClusterWithoutParameterFIBEXExportException(cluster, configuration));
         }
      }

      fibexExportExceptions.addAll(checkClamp15Exportability(clamp15Map));
      fibexExportExceptions.addAll(checkUnits(pduTriggerings, configuration));
      return fibexExportExceptions;
   }

   private static void checkUniqueXCPFrameTypes(final Collection<AbstractFIBEXExportException> exportExceptions,
         final FlexRayChannel channel, final MinimalUniqueFrameMap frameMap) {
      // The frames are copied into a TreeSet so they are walked in their natural order and the
      // reported exceptions come out in a stable order from run to run.
      for (final TransientFlexRayFrame tframe : new TreeSet<TransientFlexRayFrame>(frameMap.getFrames())) {
         // The timings are sorted as well, so first() names the same PDU every time the frame is
         // reported.
         final TreeSet<TransientFlexRayFrame.PDUInst> frameAsts = new TreeSet<TransientFlexRayFrame.PDUInst>(tframe.getTimings());
         String xcpFrameType = FRAMESExporter.getUniqueXCPFrameType(frameAsts);
         // A non-null frame type does not mean an error here. It is reported as a notice that this
         // frame type will be written to the export for this frame.
         if (xcpFrameType != null) {
            exportExceptions.add(new CheckResultFIBEXExportException("XCP-Frame", String.format(
                  "Es wurde FRAME-TYPE: '%s' für FRAME: '%s' und PDU: '%s' exportiert", xcpFrameType,
                  tframe.getFrameId(), frameAsts.first().getPdu().getName())));
         }
      }
   }

   /**
    * collects all signals of all message triggerings and checks that signals of PDUs with type
    * {@code isXCP_OR_TPLFrame()} will not be exported. Since only PDUs are exported there are no signals to export.
    *
    * @param pduTriggerings to check for export exceptions
    * @param cfg to be used for the check
    * @return collection of exception that have been discovered for the signals.
    */
   private static Collection<? extends AbstractFIBEXExportException> checkTPXCPSignals(final Set<PDUTriggering> pduTriggerings,
         final Configuration cfg) {
      final Set<Signal> signals = new HashSet<Signal>();
      final Collection<AbstractFIBEXExportException> exportExceptions = new ArrayList<AbstractFIBEXExportException>();
      // Only triggerings whose PDU is an XCP or TP frame count. Each of their signals is reported
      // once, even when several triggerings carry it.
      for (final PDUTriggering pT : pduTriggerings) {
         if (pT.getMessage().isXCP_OR_TPLFrame()) {
            signals.addAll(pT.getMessage().getSignals(cfg));
         }
      }
      for (final Signal signal : signals) {
         exportExceptions.add(new CheckResultFIBEXExportException("Signale von TP/XCP-PDUs werden nicht exportiert", "Signal '"
               + signal.getName() + "'"));
      }
      return exportExceptions;
   }

   /**
    * collects all signals of all message triggerings and checks there logical values if outside range and so on
    *
    * @param pduTriggerings to check for export exceptions
    * @param cfg to be used for the checks
    * @return collection of exceptions that have been detected.
    */
   private static Collection<? extends AbstractFIBEXExportException> checkSignalErrorValues(
         final Set<PDUTriggering> pduTriggerings, final Configuration cfg) {
      final Set<Signal> signals = new HashSet<Signal>();
      final Collection<AbstractFIBEXExportException> exportExceptions = new ArrayList<AbstractFIBEXExportException>();
      for (final PDUTriggering pT : pduTriggerings) {
         signals.addAll(pT.getMessage().getSignals(cfg));
      }
      for (final Signal signal : signals) {

         // The error value and the init value are checked before the encoding attributes, so they
         // are checked even for signals that have no encoding attributes.
         checkValue(signal, signal.getErrorValue(), "Fehlerwert", exportExceptions);
         checkValue(signal, signal.getInitValue(cfg), "Defaultwert", exportExceptions);

         if (signal.getEncodingAttributes() == null) {
            continue;
         }

         for (final SignalEncodingLogicalValue logicalValue : signal.getEncodingAttributes().getLogicalEncodings()) {
            checkValue(signal, logicalValue.getValue(), "Logischer Wert", exportExceptions);
         }

         for (final SignalEncodingPhysicalRange physValue : signal.getEncodingAttributes().getPhysicalEncodings()) {
            checkValue(signal, physValue.getMaxValue(), "Physikalischer Max-Wert", exportExceptions);
            checkValue(signal, physValue.getMinValue(), "Physikalischer Min-Wert", exportExceptions);
         }
      }
      return exportExceptions;
   }

   /**
    * <p>
    * Check all Units of all Signals for exportability. Details can be taken from {@link #checkUnit(MOSTUnit)}.
    * </p>
    */
   private static Collection<? extends AbstractFIBEXExportException> checkUnits(final Set<PDUTriggering> pduTriggerings,
         final Configuration cfg) {
      final Set<Signal> signals = new HashSet<Signal>();
      final Set<MOSTUnit> units = new HashSet<MOSTUnit>();
      final Collection<AbstractFIBEXExportException> exportExceptions = new ArrayList<AbstractFIBEXExportException>();
      for (final PDUTriggering pT : pduTriggerings) {
         signals.addAll(pT.getMessage().getSignals(cfg));
      }

      for (final Signal signal : signals) {
         // The empty default lets signals without encoding attributes go through the loop without
         // any special case.
         Collection<? extends SignalEncodingPhysicalRange> physicalEncodings = Collections.emptySet();
         if (signal.getEncodingAttributes() != null) {
            physicalEncodings = signal.getEncodingAttributes().getPhysicalEncodings();
         }

         for (final SignalEncodingPhysicalRange physicalRange : physicalEncodings) {
            if (physicalRange.getUnit() != null) {
               units.add(physicalRange.getUnit());
            }
         }
      }

      // Units are gathered in a set first, so a unit shared by many signals is reported only once.
      for (final MOSTUnit unit : units) {
         exportExceptions.addAll(checkUnit(unit));
      }

      return exportExceptions;
   }

   /**
    * This method checks a given unit if there is a export exception possible.
    *
    * @param unit to check
    * @return collection of error and exceptions found.
    */
   public static Collection<AbstractFIBEXExportException> checkUnit(final MOSTUnit unit) {
      final Collection<AbstractFIBEXExportException> exportExceptions = new ArrayList<AbstractFIBEXExportException>();

      // An SI unit is only reported when all seven exponents are null. A single exponent that is
      // set is enough to pass this check.
      if (unit.isSiUnit()
            && unit.getTimeExp() == null
            && unit.getTemperatureExp() == null
            && unit.getMolarAmountExp() == null
            && unit.getMassExp() == null
            && unit.getLuminousIntensityExp() == null
            && unit.getLengthExp() == null
            && unit.getCurrentExp() == null) {
         exportExceptions.add(new CheckResultFIBEXExportException(unit.getUnitId(),
               "Unit ist eine SI-Unit und hat keinen Exponenten gepflegt!"));
      }
      if (unit.getShortName() == null) {
         exportExceptions.add(new CheckResultFIBEXExportException(unit.getUnitId(), "Unit hat keinen SHORTNAME gepflegt!"));
      }
      if (unit.getLongName() == null) {
         exportExceptions.add(new CheckResultFIBEXExportException(unit.getUnitId(), "Unit hat keinen LONGNAME gepflegt!"));
      }
      // A missing display name only matters for units that are not SI units.
      if (!unit.isSiUnit() && unit.getDisplayName() == null) {
         exportExceptions.add(new CheckResultFIBEXExportException(unit.getUnitId(), "Unit hat keinen DISPLAYNAME gepflegt!"));
      }
      return exportExceptions;
   }

   private static void checkValue(final Signal signal, final BigInteger value, final String prefix,
         final Collection<AbstractFIBEXExportException> errors) {
      // Null values are skipped. Values that fit in an int are fine. Values beyond the int range
      // but within the double range get a warning, and values beyond the double range get a
      // message that they will be set to 0.
      if (value != null && NumberOps.isOutOfIntegerRange(value)) {
         String s;
         if (NumberOps.isOutOfDoubleRange(value)) {
            s = prefix + " ausserhalb des gültigen Bereichs und wird auf 0 gesetzt";
         } else {
            s = prefix + " evtl. von Folgetools nicht verarbeitbar";
         }
         errors.add(new CheckResultFIBEXExportException(s, "Signal '" + signal.getName() + "'"));
      }
   }

   private static Collection<? extends AbstractFIBEXExportException> checkClamp15Exportability(
         HashMap<Signal, List<SignalMatrixClamp15Path>> map) {
      final Collection<AbstractFIBEXExportException> exportExceptions = new ArrayList<AbstractFIBEXExportException>();

      for (Map.Entry<Signal, List<SignalMatrixClamp15Path>> entry : map.entrySet()) {
         // The clamp 15 values are worked out from the whole map for each signal. A signal gets an
         // exception when it has more than one distinct value.
         if (SignalMatrixClamp15Path.computeClamp15Values(entry.getKey(), map).size() > 1) {
            exportExceptions.add(new NotUniqueClamp15FIBEXExportException(entry.getKey(), entry.getValue()));
         }
      }

      return exportExceptions;
   }

   private static Collection<? extends AbstractFIBEXExportException> checkPDUTriggeringExportability(final PDUTriggering t,
         final Configuration cfg) {
      final Collection<AbstractFIBEXExportException> exportExceptions = new ArrayList<AbstractFIBEXExportException>();

      // Each timing is checked on its own; one timing can add up to four exceptions, one for each
      // rule that fails.
      for (final AbsolutelyScheduledTiming ast : t.<AbsolutelyScheduledTiming>getAbsolutelyScheduledTimings(cfg)) {
         // valid slot IDs are subset of {1, ..., 2047}

         final boolean wrongSlotId = ast.getSlotId() < 1 || ast.getSlotId() > 2047;

         // valid cycle repetition values are subset of {1, 2, 4, 8, 16, 32, 64}

         final boolean wrongCycleRepetition = ast.getCycleRepetition() != 1 && ast.getCycleRepetition() != 2
               && ast.getCycleRepetition() != 4 && ast.getCycleRepetition() != 8 && ast.getCycleRepetition() != 16
               && ast.getCycleRepetition() != 32 && ast.getCycleRepetition() != 64;

         if (wrongSlotId) {
            exportExceptions.add(new WrongASTAttributeSlotIdFIBEXExportException(ast.getPDU(), ast.getSlotId()));
         }

         if (wrongCycleRepetition) {
            exportExceptions.add(new WrongASTAttributeCycleRepetitionFIBEXExportException(ast.getPDU(), ast.getCycleRepetition()));
         }

         // base cycle must be element of {0..(cycleRepetition - 1)}

         if (ast.getBaseCycle() < 0 || ast.getBaseCycle() >= ast.getCycleRepetition()) {
            exportExceptions.add(new WrongASTAttributeBaseCycleFIBEXExportException(ast.getPDU(), ast.getBaseCycle()));
         }

         // UpdateBitPostion must be set

         if (ast.getUpdateBitPosition() == null) {
            exportExceptions.add(new NoASTUpdatebitPositionFIBEXExportException(ast.getPDU(), ast));
         }
      }

      // every ast in message triggerings should be unique

      final Set<String> keySet = new HashSet<String>();

      // Second pass over the same timings: the key joins slot ID, base cycle and cycle repetition,
      // so two timings with equal values, e.g. "12,0,4" twice, count as duplicates. Only the first
      // duplicate found is reported, because the loop breaks right after it.
      for (final AbsolutelyScheduledTiming ast : t.<AbsolutelyScheduledTiming>getAbsolutelyScheduledTimings(cfg)) {

         // The commas keep the key unambiguous: without them slot 1 with base cycle 12 and slot 11
         // with base cycle 2 would both give "112".
         final String key = "" + ast.getSlotId() + "," + ast.getBaseCycle() + "," + ast.getCycleRepetition();

         if (keySet.contains(key)) {
            exportExceptions.add(new NotUniqueASTInPDUIBEXExportException(ast.getPDU(), ast.getSlotId(), ast.getBaseCycle(),
                  ast.getCycleRepetition()));
            break;
         }

         keySet.add(key);
      }

      return exportExceptions;
   }

   /**
    * <p>
    * Fibex 31 exporters check.
    * </p>
    *
    * @param flexRayClusters the flex ray clusters for execute them
    * @param pFactory the current factory
    * @param configuration the configuration for the exporter
    *
    * @return A collection of export exceptions the should be put out
    */
   public static Collection<AbstractFIBEXExportException> executeFibexExporterCheck(final List<FlexRayCluster> flexRayClusters,
         final Factory pFactory, final Configuration configuration) {

      final Factory fct = pFactory;

      final Collection<AbstractFIBEXExportException> fibexExportExceptions = new ArrayList<AbstractFIBEXExportException>();

      // adds all results as export exceptions to the given collection
      final AddExceptionMonitor monitor = new AddExceptionMonitor(fibexExportExceptions);

      // This covers only the PDU position and update bit overlap check, and it runs on the
      // channels of the given clusters without resolving them to their originals.
      for (final FlexRayCluster cluster : flexRayClusters) {
         final Collection<FlexRayChannel> flexRayChannels = cluster.getFlexRayChannels();
         for (final FlexRayChannel channel : flexRayChannels) {
            CheckRegistry.getInstance()
                  .createCheckInstance(FlexRayChecks.CHECK_PDU_POSITION_AND_UPDATE_BITS_OVERLAPING.class, fct).check(monitor, fct, channel);
         }
      }

      return fibexExportExceptions;
   }

   private static Collection<AbstractFIBEXExportException> checkChannelExportability(Collection<? extends FlexRayCluster> pClusters,
         final Configuration cfg, final FlexRayChannel pChannel) {
      final Collection<AbstractFIBEXExportException> exportExceptions = new ArrayList<AbstractFIBEXExportException>();

      // check if channel has more than one cluster

      final Collection<? extends FlexRayCluster> channelClustersInConfiguration = pChannel.getClustersInConfiguration(cfg);

      // A channel is reported both when it belongs to no cluster in the configuration and when it
      // belongs to more than one.
      if (channelClustersInConfiguration.size() != 1) {
         exportExceptions.add(new NotUniqueClusterForChannelFIBEXExportException(pChannel, cfg));
      }

      return exportExceptions;
   }

   /**
    * <p>
    * {@code Signals} that belong to a can channel were checked for correct receiveType and sendType. Here we check just
    * the original of the provided {@code channels}.
    *
    * @param pChannels the channels to check
    * @param pFactory the factory used for the checks.
    *
    * @return a list of {@link CheckResultFIBEXExportException}. If the list is empty there were no errors or
    *         exportExceptions.
    */
   private static Collection<AbstractFIBEXExportException> checkSignalSendTypes(final Factory pFactory,
         final Collection<? extends FlexRayChannel> pChannels) {
      final List<AbstractFIBEXExportException> results = new ArrayList<>();

      final AddExceptionMonitor m = new AddExceptionMonitor(results);
      final Factory fct = pFactory;
      for (final FlexRayChannel c : pChannels) {

         // Both triggering checks run on the original channel and report into their own list,
         // which the caller then adds to the main exceptions.
         CheckRegistry.getInstance().createCheckInstance(GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.class, fct)
               .check(m, fct, DBObject.getOriginal(c));
         CheckRegistry.getInstance().createCheckInstance(GlobalChecks.BUS_CAN_SIGNAL_TRIGGERINGS.class, fct)
               .check(m, fct, DBObject.getOriginal(c));

         // Do not perform check for internal users.

         if (!fct.getUser().isInternalUser()) {

            CheckRegistry.getInstance().createCheckInstance(GlobalChecks.BUS_INVISIBLE_ELEMENTS.class, fct)
                  .check(m, fct, DBObject.getOriginal(c));

         }
      }
      return results;
   }

   private static Collection<AbstractFIBEXExportException> checkECUExportability(Collection<? extends FlexRayCluster> clusters, final Configuration pConfiguration,
         final Collection<FlexRayChannel> pChannels,
         final ECU pEcu) {
      final Collection<AbstractFIBEXExportException> exportExceptions = new ArrayList<AbstractFIBEXExportException>();

      // An ECU is reported when it has no local FlexRay parameter in this configuration. The
      // clusters and channels are passed in but not used here.
      if (pEcu.getLokFRParameter(pConfiguration) == null) {
         exportExceptions.add(new ECUWithoutControllerParameterFIBEXExportException(pEcu, pConfiguration));
      }

      return exportExceptions;
   }

}
