/*
 * Builds the ECU-instance FlexRay communication controller entry of an AUTOSAR 3.2.2 export from
 * the business model. The constructor reads the cluster drift damping from the cluster that owns
 * the channel, then the ECU's FlexRay controller parameters, and stores each value in a field. It
 * passes each read through checkForNullException with a pair of path labels and keeps the result.
 * export322 later writes only the non-null fields into a new FLEXRAY-COMMUNICATION-CONTROLLER
 * element under the ECU instance's COMM-CONTROLLERS. So the constructor must run, with the model,
 * ECU and channel ready, before export.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.autosar.x322.ECUINSTANCE;
import org.autosar.x322.FLEXRAYCOMMUNICATIONCONTROLLER;

/**
 * One instance stands for the controller of one ECU on one FlexRay channel, and the superclass
 * receives the same model, instance, ECU and channel.
 */
public class FlexRayCommunicationController extends AbstractCommunicationController {
    /**
     * Each constant pairs a source property path with a target element path. In this class they
     * appear only as label arguments to checkForNullException, which lets a missing value be
     * reported against both sides.
     */
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_MICROTICK = "flexRayControllerParameter.getMicrotick";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_MICRO_PER_MACRO_NOM = "flexRayControllerParameter.microPerMacroNom";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_MICRO_PER_MACRO_NOM = "FLEXRAY-COMMUNICATION-CONTROLLER > MICRO-PER-MACRO-NOM";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_MICROTICK_DURATION = "FLEXRAY-COMMUNICATION-CONTROLLER > MICROTICK-DURATION";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_MICRO_INITIAL_OFFSET_B = "FLEXRAY-COMMUNICATION-CONTROLLER > MICRO-INITIAL-OFFSET-B";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_MICRO_INITIAL_OFFSET_B = "flexRayControllerParameter.getMicroInitialOffsetB";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_MICRO_INITIAL_OFFSET_A = "FLEXRAY-COMMUNICATION-CONTROLLER > MICRO-INITIAL-OFFSET-A";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_MICRO_INITIAL_OFFSET_A = "flexRayControllerParameter.getMicroInitialOffsetA";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_MACRO_INITIAL_OFFSET_B = "FLEXRAY-COMMUNICATION-CONTROLLER > MACRO-INITIAL-OFFSET-B";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_MACRO_INITIAL_OFFSET_B = "flexRayControllerParameter.getMacroInitialOffsetB";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_MACRO_INITIAL_OFFSET_A = "FLEXRAY-COMMUNICATION-CONTROLLER > MACRO-INITIAL-OFFSET-A";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_MACRO_INITIAL_OFFSET_A = "flexRayControllerParameter.getMacroInitialOffsetA";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_ACCEPTED_STARTUP_RANGE = "FLEXRAY-COMMUNICATION-CONTROLLER > ACCEPTED-STARTUP-RANGE";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_ACCEPTED_STARTUP_RANGE = "flexRayControllerParameter.getAcceptedStartupRange";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_ALLOW_PASSIVE_TO_ACTIVE = "FLEXRAY-COMMUNICATION-CONTROLLER > ALLOW-PASSIVE-TO-ACTIVE";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_ALLOW_PASSIVE_TO_ACTIVE = "flexRayControllerParameter.getAllowPassiveToActive";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_ALLOW_HALT_DUE_TO_CLOCK = "FLEXRAY-COMMUNICATION-CONTROLLER > ALLOW-HALT-DUE-TO-CLOCK";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_IS_ALLOW_HALT_DUE_TO_CLOCK = "flexRayControllerParameter.isAllowHaltDueToClock";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_WAKE_UP_PATTERN = "FLEXRAY-COMMUNICATION-CONTROLLER > WAKE-UP-PATTERN";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_DELAY_COMPENSATION_B = "FLEXRAY-COMMUNICATION-CONTROLLER > DELAY-COMPENSATION-B";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_DELAY_COMPENSATION_B = "flexRayControllerParameter.getDelayCompensationB";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_DELAY_COMPENSATION_A = "FLEXRAY-COMMUNICATION-CONTROLLER > DELAY-COMPENSATION-A";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_DELAY_COMPENSATION_A = "flexRayControllerParameter.getDelayCompensationA";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_SAMPLES_PER_MICROTICK = "FLEXRAY-COMMUNICATION-CONTROLLER > SAMPLES-PER-MICROTICK";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_SAMPLES_PER_MICROTICK = "flexRayControllerParameter.getSamplesPerMicrotick";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_RATE_CORRECTION_OUT = "FLEXRAY-COMMUNICATION-CONTROLLER > RATE-CORRECTION-OUT";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_RATE_CORRECTION_OUT = "flexRayControllerParameter.getRateCorrectionOut";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_OFFSET_CORRECTION_OUT = "FLEXRAY-COMMUNICATION-CONTROLLER > OFFSET-CORRECTION-OUT";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_OFFSET_CORRECTION_OUT = "flexRayControllerParameter.getOffsetCorrectionOut";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_MICRO_PER_CYCLE = "FLEXRAY-COMMUNICATION-CONTROLLER > MICRO-PER-CYCLE";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_MICRO_PER_CYCLE = "flexRayControllerParameter.getMicroPerCycle";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_LATEST_TX = "FLEXRAY-COMMUNICATION-CONTROLLER > LATEST-TX";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_LATEST_TX = "flexRayControllerParameter.getLatestTx";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_EXTERN_RATE_CORRECTION = "FLEXRAY-COMMUNICATION-CONTROLLER > EXTERN-RATE-CORRECTION";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_EXTERN_RATE_CORRECTION = "flexRayControllerParameter.getExternRateCorrection";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_EXTERN_OFFSET_CORRECTION = "FLEXRAY-COMMUNICATION-CONTROLLER > EXTERN-OFFSET-CORRECTION";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_LISTEN_TIMEOUT = "FLEXRAY-COMMUNICATION-CONTROLLER > LISTEN-TIMEOUT";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_LISTEN_TIMEOUT = "flexRayControllerParameter.getListenTimeout";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_EXTERN_OFFSET_CORRECTION = "flexRayControllerParameter.getExternOffsetCorrection";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_DECODING_CORRECTION = "FLEXRAY-COMMUNICATION-CONTROLLER > DECODING-CORRECTION";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_DECODING_CORRECTION = "flexRayControllerParameter.getDecodingCorrection";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_MAXIMUM_DYNAMIC_PAYLOAD_LENGTH = "FLEXRAY-COMMUNICATION-CONTROLLER > MAXIMUM-DYNAMIC-PAYLOAD-LENGTH";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_GET_PAYLOAD_LENGTH_DYN_MAX = "flexRayControllerParameter.getPayloadLengthDynMax";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_KEY_SLOT_ID = "FLEXRAY-COMMUNICATION-CONTROLLER > KEY-SLOT-ID";
    private static final String FLEX_RAY_CONTROLLER_PARAMETER_KEY_SLOT_ID      = "flexRayControllerParameter.keySlotId";
    private static final String ECU_FLEX_RAY_CONTROLLER_PARAMETER              = "ecu.flexRayControllerParameter";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_LOK_FR_PARAMETER             = "FLEXRAY-COMMUNICATION-CONTROLLER > lokFrParameter";
    private static final String FLEX_RAY_CLUSTER_PARAMETER_CLUSTER_DRIFT_DAMPING             = "flexRayClusterParameter.clusterDriftDamping";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_CLUSTER_DRIFT_DAMPING             = "FLEXRAY-COMMUNICATION-CONTROLLER > CLUSTER-DRIFT-DAMPING";
    private static final String FLEXRAY_COMMUNICATION_CONTROLLER_FLEX_RAY_CLUSTER_PARAMETER             = "FLEXRAY-COMMUNICATION-CONTROLLER > FlexRayClusterParameter";
    private static final String FLEX_RAY_CLUSTER_FLEX_RAY_CLUSTER_PARAMETER             = "flexRayCluster.flexRayClusterParameter";
    private static final String CLUSTER2 = "Cluster";
    private static final String FLEX_RAY_CHANNEL_FLEX_RAY_CLUSTER = "flexRayChannel.flexRayCluster";
    /**
     * The wrapper-typed fields stay null when their source could not be read, and export322 skips
     * any null one. The Short, Integer and Boolean types follow the getters of the parameter
     * objects.
     */
    private Short acceptedstartuprange;
    private Boolean allowhaltduetoclock;
    private Integer allowpassivetoactive;
    /**
     * Unlike the other values, this one comes from the cluster parameters rather than from the
     * ECU's controller parameters.
     */
    private Short clusterdriftdamping;
    private Short decodingcorrection;
    private Short delaycompensationa;
    private Short delaycompensationb;
    private Integer externoffsetcorrection;
    private Integer externratecorrection;
    /**
     * A primitive flag, so it defaults to false and is still exported as false when no controller
     * parameters were found.
     */
    private boolean keySlotUsedForStartup;
    private Short latesttx;
    private Integer listentimeout;
    private Short macroinitialoffseta;
    private Short macroinitialoffsetb;
    private Short maximumdynamicpayloadlength;
    private Integer microinitialoffseta;
    private Integer microinitialoffsetb;
    private Integer micropercycle;
    private BigDecimal micropermacronom;
    private BigDecimal microtickduration;
    private Short offsetcorrectionout;
    private Short ratecorrectionout;
    private Integer samplespermicrotick;
    private Short wakeuppattern;
    /**
     * Protected, not private, and set only from the controller parameters in the constructor. It
     * is not written by export322 here.
     */
    protected boolean wakeupChannel;
    private Integer keySlotId;
    /**
     * Also primitive, so it follows the same false default and is always exported, as
     * keySlotUsedForStartup is.
     */
    private boolean keySlotUsedForSync;

    /**
     * The cluster block and the controller-parameter block are independent. If the cluster or its
     * parameters are missing, only clusterdriftdamping stays null and the controller values are
     * still read.
     */
    public FlexRayCommunicationController(AutosarExportModel32 _model, EcuInstance _inst, ECU _ecu, FlexRayChannel _channel) {
        super(_model, _inst, _ecu, _channel);
        // The cluster comes from the model's channel-to-cluster lookup, not from the channel
        // itself. The result is tested for null before any use, so a channel without a cluster
        // skips the drift damping.
        FlexRayCluster cluster = checkForNullException(AutosarValidationException.TYPE.ERROR, _channel, FLEX_RAY_CHANNEL_FLEX_RAY_CLUSTER, CLUSTER2, _model.getClusterForChannel(_channel));
        if (cluster != null) {
            // The ECU is passed as the context object here, while the cluster supplies the
            // parameters that are checked.
            FlexRayClusterParameter param = checkForNullException(AutosarValidationException.TYPE.ERROR, _ecu, FLEX_RAY_CLUSTER_FLEX_RAY_CLUSTER_PARAMETER, FLEXRAY_COMMUNICATION_CONTROLLER_FLEX_RAY_CLUSTER_PARAMETER, cluster.getParameter());
            if (param != null) {
                // A null drift damping leaves the field null, and the element is then omitted from
                // the export.
                this.clusterdriftdamping = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CLUSTER_PARAMETER_CLUSTER_DRIFT_DAMPING, FLEXRAY_COMMUNICATION_CONTROLLER_CLUSTER_DRIFT_DAMPING, param.getClusterDriftDamping());
            }
        }
        // The controller parameters are taken from the ECU for the model's configuration object,
        // so the values depend on the configuration that getCfg returns.
        FlexRayControllerParameter param = checkForNullException(AutosarValidationException.TYPE.ERROR, _ecu, ECU_FLEX_RAY_CONTROLLER_PARAMETER, FLEXRAY_COMMUNICATION_CONTROLLER_LOK_FR_PARAMETER, _ecu.getLokFRParameter(_model.getCfg()));
        if (param != null) {
            // From here on, each value follows the same pattern. The getter result is checked with
            // its source and target labels, and whatever comes back is stored, so a null result
            // means the element is later left out.
            this.keySlotId = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_KEY_SLOT_ID, FLEXRAY_COMMUNICATION_CONTROLLER_KEY_SLOT_ID, param.getKeySlotId());
            // These two flags are copied directly, without a null check, because they are written
            // unconditionally on export.
            this.keySlotUsedForStartup = param.isKeySlotUsedForStartup();
            this.keySlotUsedForSync = param.isKeySlotUsedForSync();
            // The source property is the maximum dynamic payload length. It is stored as a Short
            // and exported as MAXIMUM-DYNAMIC-PAYLOAD-LENGTH.
            this.maximumdynamicpayloadlength = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_PAYLOAD_LENGTH_DYN_MAX, FLEXRAY_COMMUNICATION_CONTROLLER_MAXIMUM_DYNAMIC_PAYLOAD_LENGTH, param.getPayloadLengthDynMax());
            this.decodingcorrection = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_DECODING_CORRECTION, FLEXRAY_COMMUNICATION_CONTROLLER_DECODING_CORRECTION, param.getDecodingCorrection());
            this.listentimeout = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_LISTEN_TIMEOUT, FLEXRAY_COMMUNICATION_CONTROLLER_LISTEN_TIMEOUT, param.getListenTimeout());
            this.externoffsetcorrection = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_EXTERN_OFFSET_CORRECTION, FLEXRAY_COMMUNICATION_CONTROLLER_EXTERN_OFFSET_CORRECTION, param.getExternOffsetCorrection());
            this.externratecorrection = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_EXTERN_RATE_CORRECTION, FLEXRAY_COMMUNICATION_CONTROLLER_EXTERN_RATE_CORRECTION, param.getExternRateCorrection());
            this.latesttx = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_LATEST_TX, FLEXRAY_COMMUNICATION_CONTROLLER_LATEST_TX, param.getLatestTx());
            this.micropercycle = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_MICRO_PER_CYCLE, FLEXRAY_COMMUNICATION_CONTROLLER_MICRO_PER_CYCLE, param.getMicroPerCycle());
            this.offsetcorrectionout = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_OFFSET_CORRECTION_OUT, FLEXRAY_COMMUNICATION_CONTROLLER_OFFSET_CORRECTION_OUT, param.getOffsetCorrectionOut());
            this.ratecorrectionout = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_RATE_CORRECTION_OUT, FLEXRAY_COMMUNICATION_CONTROLLER_RATE_CORRECTION_OUT, param.getRateCorrectionOut());
            this.samplespermicrotick = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_SAMPLES_PER_MICROTICK, FLEXRAY_COMMUNICATION_CONTROLLER_SAMPLES_PER_MICROTICK, param.getSamplesPerMicrotick());
            this.delaycompensationa = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_DELAY_COMPENSATION_A, FLEXRAY_COMMUNICATION_CONTROLLER_DELAY_COMPENSATION_A, param.getDelayCompensationA());
            this.delaycompensationb = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_DELAY_COMPENSATION_B, FLEXRAY_COMMUNICATION_CONTROLLER_DELAY_COMPENSATION_B, param.getDelayCompensationB());
            // The source label is written inline here instead of through a constant, but it is
            // used the same way as the others.
            this.wakeuppattern = checkForNullException(AutosarValidationException.TYPE.ERROR, param, "flexRayControllerParameter.getWakeupPattern", FLEXRAY_COMMUNICATION_CONTROLLER_WAKE_UP_PATTERN, param.getWakeupPattern());
            this.allowhaltduetoclock = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_IS_ALLOW_HALT_DUE_TO_CLOCK, FLEXRAY_COMMUNICATION_CONTROLLER_ALLOW_HALT_DUE_TO_CLOCK, param.isAllowHaltDueToClock());
            // Although its name reads like a flag, this value is an Integer count, and it is
            // exported as a BigInteger rather than a boolean.
            this.allowpassivetoactive = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_ALLOW_PASSIVE_TO_ACTIVE, FLEXRAY_COMMUNICATION_CONTROLLER_ALLOW_PASSIVE_TO_ACTIVE, param.getAllowPassiveToActive());
            this.acceptedstartuprange = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_ACCEPTED_STARTUP_RANGE, FLEXRAY_COMMUNICATION_CONTROLLER_ACCEPTED_STARTUP_RANGE, param.getAcceptedStartupRange());
            this.macroinitialoffseta = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_MACRO_INITIAL_OFFSET_A, FLEXRAY_COMMUNICATION_CONTROLLER_MACRO_INITIAL_OFFSET_A, param.getMacroInitialOffsetA());
            this.macroinitialoffsetb = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_MACRO_INITIAL_OFFSET_B, FLEXRAY_COMMUNICATION_CONTROLLER_MACRO_INITIAL_OFFSET_B, param.getMacroInitialOffsetB());
            this.microinitialoffseta = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_MICRO_INITIAL_OFFSET_A, FLEXRAY_COMMUNICATION_CONTROLLER_MICRO_INITIAL_OFFSET_A, param.getMicroInitialOffsetA());
            this.microinitialoffsetb = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_MICRO_INITIAL_OFFSET_B, FLEXRAY_COMMUNICATION_CONTROLLER_MICRO_INITIAL_OFFSET_B, param.getMicroInitialOffsetB());
            // The microtick is kept in the unit read from the parameters. The division by 1000
            // happens only at export time, in export322.
            this.microtickduration = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_GET_MICROTICK, FLEXRAY_COMMUNICATION_CONTROLLER_MICROTICK_DURATION, param.getMicrotick());
            // Kept as a BigDecimal and converted to double only at export time, because the schema
            // setter takes a double.
            this.micropermacronom = checkForNullException(AutosarValidationException.TYPE.ERROR, param, FLEX_RAY_CONTROLLER_PARAMETER_MICRO_PER_MACRO_NOM, FLEXRAY_COMMUNICATION_CONTROLLER_MICRO_PER_MACRO_NOM, param.getMicroPerMacroNom());
            // The wakeup flag of the channel this controller was built for, A or B.
            this.wakeupChannel = _channel.isChannelB() ? param.isWakeupChannelB() : param.isWakeupChannelA();
        }
    }

    /**
     * Writes the collected state into the given COMM-CONTROLLERS container. A repeated call
     * appends another controller element, since each call adds a new one.
     */
    @Override
    public void export322(AutosarExportContext32 _context, ECUINSTANCE.COMMCONTROLLERS _controllers) {
        // A new controller element is created in the container and passed through registerForUUID.
        // The returned instance is the one populated below.
        FLEXRAYCOMMUNICATIONCONTROLLER controller = registerForUUID(_context, _controllers.addNewFLEXRAYCOMMUNICATIONCONTROLLER());

        // The short name comes from the superclass and is set before any optional content.
        controller.setSHORTNAME(getShortName());
        // A DESC element is created only when the inherited description is present, so no empty
        // DESC is emitted.
        if (this.description != null) {
            setDescription(controller.addNewDESC());
        }

        // Each optional element is written only when its field is non-null. Short and Integer
        // values are widened to long for BigInteger.valueOf, so the sign is kept; for example, a
        // Short of -5 becomes BigInteger -5.
        if (this.acceptedstartuprange != null) {
            controller.setACCEPTEDSTARTUPRANGE(BigInteger.valueOf(this.acceptedstartuprange.shortValue()));
        }
        if (this.allowhaltduetoclock != null) {
            controller.setALLOWHALTDUETOCLOCK(this.allowhaltduetoclock.booleanValue());
        }
        // The Integer is widened through intValue, so the full int range carries over. For
        // example, 3 becomes BigInteger 3.
        if (this.allowpassivetoactive != null) {
            controller.setALLOWPASSIVETOACTIVE(BigInteger.valueOf(this.allowpassivetoactive.intValue()));
        }
        if (this.clusterdriftdamping != null) {
            controller.setCLUSTERDRIFTDAMPING(BigInteger.valueOf(this.clusterdriftdamping.shortValue()));
        }
        if (this.decodingcorrection != null) {
            controller.setDECODINGCORRECTION(BigInteger.valueOf(this.decodingcorrection.shortValue()));
        }
        if (this.delaycompensationa != null) {
            controller.setDELAYCOMPENSATIONA(BigInteger.valueOf(this.delaycompensationa.shortValue()));
        }
        if (this.delaycompensationb != null) {
            controller.setDELAYCOMPENSATIONB(BigInteger.valueOf(this.delaycompensationb.shortValue()));
        }
        if (this.externoffsetcorrection != null) {
            controller.setEXTERNOFFSETCORRECTION(BigInteger.valueOf(this.externoffsetcorrection.intValue()));
        }
        if (this.externratecorrection != null) {
            controller.setEXTERNRATECORRECTION(BigInteger.valueOf(this.externratecorrection.intValue()));
        }
        // Both key-slot flags are written on every export, unlike the nullable values around them.
        controller.setKEYSLOTUSEDFORSTARTUP(this.keySlotUsedForStartup);
        controller.setKEYSLOTUSEDFORSYNC(this.keySlotUsedForSync);
        // The key slot id is the only key-slot value that can be left out. That happens when
        // checkForNullException returned null for it.
        if (this.keySlotId != null) {
            controller.setKEYSLOTID(BigInteger.valueOf(this.keySlotId.intValue()));
        }
        if (this.latesttx != null) {
            controller.setLATESTTX(BigInteger.valueOf(this.latesttx.shortValue()));
        }
        if (this.listentimeout != null) {
            controller.setLISTENTIMEOUT(BigInteger.valueOf(this.listentimeout.intValue()));
        }
        if (this.macroinitialoffseta != null) {
            controller.setMACROINITIALOFFSETA(BigInteger.valueOf(this.macroinitialoffseta.shortValue()));
        }
        if (this.macroinitialoffsetb != null) {
            controller.setMACROINITIALOFFSETB(BigInteger.valueOf(this.macroinitialoffsetb.shortValue()));
        }
        if (this.maximumdynamicpayloadlength != null) {
            controller.setMAXIMUMDYNAMICPAYLOADLENGTH(BigInteger.valueOf(this.maximumdynamicpayloadlength.shortValue()));
        }
        if (this.microinitialoffseta != null) {
            controller.setMICROINITIALOFFSETA(BigInteger.valueOf(this.microinitialoffseta.intValue()));
        }
        if (this.microinitialoffsetb != null) {
            controller.setMICROINITIALOFFSETB(BigInteger.valueOf(this.microinitialoffsetb.intValue()));
        }
        if (this.micropercycle != null) {
            controller.setMICROPERCYCLE(BigInteger.valueOf(this.micropercycle.intValue()));
        }
        if (this.micropermacronom != null) {
            // BigDecimal.doubleValue rounds to the nearest double, so the exported nominal ratio
            // is the double closest to the stored decimal.
            controller.setMICROPERMACRONOM(this.micropermacronom.doubleValue());
        }
        if (this.microtickduration != null) {
            // Dividing by 1000 always gives a terminating decimal, so divide without a MathContext
            // cannot throw here. For example, a stored 25 is exported as 0.025, and a stored 12.5
            // as 0.0125.
            controller.setMICROTICKDURATION(this.microtickduration.divide(BigDecimal.valueOf(1000)).doubleValue()); // stored value is divided by 1000 for export
        }

        // The offset and rate correction limits follow the same Short-to-BigInteger pattern, and
        // each is omitted when null.
        if (this.offsetcorrectionout != null) {
            controller.setOFFSETCORRECTIONOUT(BigInteger.valueOf(this.offsetcorrectionout.shortValue()));
        }
        if (this.ratecorrectionout != null) {
            controller.setRATECORRECTIONOUT(BigInteger.valueOf(this.ratecorrectionout.shortValue()));
        }
        // The samples per microtick is an Integer field, so it is converted through intValue
        // instead of shortValue.
        if (this.samplespermicrotick != null) {
            controller.setSAMPLESPERMICROTICK(BigInteger.valueOf(this.samplespermicrotick.intValue()));
        }
        // The wake-up pattern is the last optional element. When it is null, the export ends
        // without it, and the element keeps whatever was set above.
        if (this.wakeuppattern != null) {
            controller.setWAKEUPPATTERN(BigInteger.valueOf(this.wakeuppattern.shortValue()));
        }
    }
}
