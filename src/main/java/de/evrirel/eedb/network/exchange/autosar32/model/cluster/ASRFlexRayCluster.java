/*
 * Converts an internal FlexRay cluster into an AUTOSAR 3.2.2 FLEXRAY-CLUSTER element. The
 * constructor hands channel A to the shared cluster base and runs init, which copies the cluster
 * parameters into fields. Along the way init rescales the speed, derives network-management
 * timings and finds the largest message length on channel A. An optional channel B then gets its
 * own physical channel. export322 later reads only those fields: it writes every non-null value
 * onto a new XML element and then exports channel A followed by channel B, so construction must
 * finish before export.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import static de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException.TYPE.ERROR;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.PackageCluster;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.FLEXRAYCLUSTER;

/**
 * Keeps channel A in the generic base class slot and channel B in its own field, because the base
 * class models a single channel.
 */
public class ASRFlexRayCluster extends
        AbstractCluster<FlexRayChannel, FRPhysicalChannel> {
    /**
     * Written as text into CYCLE-COUNT-MAX for every cluster, whatever the source parameters hold.
     */
    private static final String CYCLE_COUNT_MAX = "63";

    /**
     * Each pair of constants below is a parameter key and an AUTOSAR path label. init passes both
     * to checkForNullException together with the value they describe.
     */
    private static final String FLEXRAY_CLUSTER_NM_REPEAT_MESSAGE_TIME = "FLEXRAY-CLUSTER > NM-REPEAT-MESSAGE-TIME";
    private static final String FR_CLUSTER_PARAMETER_NETWORK_MANAGEMENT_REPEAT_MESSAGE_TIME = "frClusterParameter.networkManagementRepeatMessageTime";

    private static final String FR_CLUSTER_PARAMETER_NETWORK_MANAGEMENT_REPETITION_CYCLE_TIME = "frClusterParameter.networkManagementRepetitionCycleTime";
    private static final String FLEXRAY_CLUSTER_NM_REPETITION_CYCLE = "FLEXRAY-CLUSTER > NM-REPETITION-CYCLE";

    private static final String FLEXRAY_CLUSTER_NM_VOTING_CYCLE = "FLEXRAY-CLUSTER > NM-VOTING-CYCLE";
    private static final String FR_CLUSTER_PARAMETER_NETWORK_MANAGEMENT_VOTING_CPLE = "frClusterParameter.networkManagementVotingCycle";

    private static final String FLEXRAY_CLUSTER_CAS_RX_LOW_MAX = "FLEXRAY-CLUSTER > CAS-RX-LOW-MAX";
    private static final String FR_CLUSTER_PARAMETER_CAS_RX_LOW_MAX = "frClusterParameter.casRxLowMax";

    private static final String FLEXRAY_CLUSTER_CAS_RX_LOW_MIN = "FLEXRAY-CLUSTER > CAS-RX-LOW-MIN";
    private static final String FR_CLUSTER_PARAMETER_CAS_RX_LOW_MIN = "frClusterParameter.casRxLowMin";

    private static final String FR_CLUSTER_PARAMETER_MAX_INITIALIZATION_ERROR = "frClusterParameter.maxInitializationError";

    private static final String FLEXRAY_CLUSTER_MACRO_TICK = "FLEXRAY-CLUSTER > MACRO-TICK";
    private static final String FR_CLUSTER_PARAMETER_GD_MACRO_TICK = "frClusterParameter.gdMacroTick";

    private static final String FLEXRAY_CLUSTER_WAKEUP_TX_IDLE = "FLEXRAY-CLUSTER > WAKEUP-TX-IDLE";
    private static final String FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_TX_LOW = "frClusterParameter.wakeupSymbolTxLow";

    private static final String FLEXRAY_CLUSTER_WAKEUP_TX_ACTIVE = "FLEXRAY-CLUSTER > WAKEUP-TX-ACTIVE";
    private static final String FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_TX_IDLE = "frClusterParameter.wakeupSymbolTxIdle";

    private static final String FLEXRAY_CLUSTER_WAKEUP_RX_WINDOW = "FLEXRAY-CLUSTER > WAKEUP-RX-WINDOW";
    private static final String FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_RX_WINDOW = "frClusterParameter.wakeupSymbolRxWindow";

    private static final String FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_RX_LOW = "frClusterParameter.wakeupSymbolRxLow";
    private static final String FLEXRAY_CLUSTER_WAKEUP_RX_LOW = "FLEXRAY-CLUSTER > WAKEUP-RX-LOW";

    private static final String FLEXRAY_CLUSTER_WAKEUP_RX_IDLE = "FLEXRAY-CLUSTER > WAKEUP-RX-IDLE";
    private static final String FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_RX_IDLE = "frClusterParameter.wakeupSymbolRxIdle";

    private static final String FR_CLUSTER_PARAMETER_SAMPLE_CLOCK_PERIOD = "frClusterParameter.sampleClockPeriod";
    private static final String FLEXRAY_CLUSTER_SAMPLE_CLOCK_PERIOD = "FLEXRAY-CLUSTER > SAMPLE-CLOCK-PERIOD";

    private static final String FLEXRAY_CLUSTER_OFFSET_CORRECTION_MAX = "FLEXRAY-CLUSTER > OFFSET-CORRECTION-MAX";
    private static final String FR_CLUSTER_PARAMETER_OFFSET_CORRECTION_MAX = "frClusterParameter.offsetCorrectionMax";

    private static final String FLEXRAY_CLUSTER_NETWORK_MANAGEMENT_VECTOR_LENGTH = "FLEXRAY-CLUSTER > NETWORK-MANAGEMENT-VECTOR-LENGTH";
    private static final String FR_CLUSTER_PARAMETER_NETWORK_MANAGEMENT_VECTOR_LENGTH = "frClusterParameter.networkManagementVectorLength";

    private static final String FLEXRAY_CLUSTER_BIT = "FLEXRAY-CLUSTER > BIT";
    private static final String FR_CLUSTER_PARAMETER_BIT = "frClusterParameter.bit";

    private static final String FR_CLUSTER_PARAMETER_NUMBER_OF_CYCLES = "frClusterParameter.numberOfCycles";
    private static final String FLEXRAY_CLUSTER_NUMBER_OF_CYCLES = "FLEXRAY-CLUSTER > NUMBER-OF-CYCLES";

    private static final String FR_CLUSTER_PARAMETER_SPEED = "frClusterParameter.speed";
    private static final String FLEXRAY_CLUSTER_SPEED = "FLEXRAY-CLUSTER > SPEED";

    private static final String FLEXRAY_CLUSTER_PROTOCOL_VERSION = "FLEXRAY-CLUSTER > PROTOCOL-VERSION";
    private static final String FR_CLUSTER_PARAMETER_PROTOCOL_VERSION = "frClusterParameter.protocolVersion";

    private static final String FLEXRAY = "FLEXRAY";

    /**
     * Written unchanged into NM-DATA-CYCLE on every export; no source parameter feeds it.
     */
    private static final int NM_DATA_CYCLE = 8;

    /**
     * Stays null when the source cluster has no channel B; export322 checks this before exporting
     * the second channel.
     */
    public FRPhysicalChannel channelB;

    private BigInteger actionpointoffset;
    private BigDecimal bit;

    private Integer casrxlowmax;
    private Integer casrxlowmin;
    private BigInteger coldstartattempts;

    /**
     * A primitive that defaults to 0.0, so a cluster without parameters still exports CYCLE as
     * 0.0.
     */
    private double cycle;
    private BigInteger dynamicslotidlephase;
    private BigInteger listennoise;
    private BigInteger macroinitialoffset;
    private BigInteger macropercycle;
    private BigDecimal macrotickduration;

    private BigDecimal maxinitialisationerror;
    /**
     * Defaults to 0.0 and is always exported; it is set only when a macrotick value is present.
     */
    private double maxpropagationdelay;
    private BigInteger maxwithoutclockcorrectionfatal;
    private BigInteger maxwithoutclockcorrectionpassive;
    private BigInteger minislotactionpointoffset;
    private BigInteger minislotduration;
    private BigInteger networkidletime;
    private Integer numberofcycles;
    private BigInteger numberofminislots;
    private BigInteger numberofstaticslots;
    private BigDecimal offsetcorrectionmax;
    private BigInteger offsetcorrectionstart;
    private BigInteger payloadlengthstatic;
    private BigDecimal sampleclockperiod;
    private BigInteger staticslotduration;
    private BigInteger symbolwindow;
    private BigInteger symbolwindowactionpointoffset;
    /**
     * A primitive short that defaults to 0, and SYNC-FRAME-ID-COUNT-MAX is written from it
     * unconditionally.
     */
    private short syncframeidcountmax;
    private double tranceiverstandbydelay;
    private BigInteger transmissionStartSequenceDuration;
    private Integer wakeuprxidle;
    private Integer wakeuprxlow;

    private Integer wakeuprxwindow;

    private Integer wakeuptxactive;
    private Integer wakeuptxidle;

    /**
     * The network-management fields below are exported only when non-null, except for the sleep
     * counter and remote sleep time, which init always sets.
     */
    private Integer nmVectorLength;
    private BigInteger nmReadySleepCounter;
    private double nmRemoteSleepIndicationTime;
    private Integer nmRepeatMessageTime;
    private Integer nmRepetitionCycle;
    private Integer nmVotingCycle;

    /**
     * The channel B steps run after init, so the cluster's own values are already in place when
     * channel B's ECUs are added and its physical channel is built.
     */
    public ASRFlexRayCluster(AutosarExportModel32 model, PackageCluster c,
            FlexRayCluster cluster) {
        super(model, c, cluster.getFlexRayChannelA());
        init(model, cluster);
        if (cluster.getFlexRayChannelB() != null) {
            // ECUs on channel B are added before channel B's physical channel is created.
            addBusEcus(cluster.getFlexRayChannelB(), model.getCfg());
            // Channel A's physical channel gets true as its last argument and channel B's gets
            // false; that flag is the only difference between how the two are constructed here.
            channelB = new FRPhysicalChannel(model, this,
                    cluster.getFlexRayChannelB(), false);
        }
    }

    /**
     * Wraps the bus passed to the base class in a physical channel that belongs to this cluster
     * and uses true as its flag.
     */
    @Override
    protected void initChannel(FlexRayChannel bus) {
        setChannel(new FRPhysicalChannel(getModel(), this, bus, true));
    }

    /**
     * Identity values and the maximum frame length are always set. Everything read from the
     * parameter object is set only when that object exists, otherwise those fields keep their
     * defaults (null, or 0 for primitives). The three network-management constants at the end are
     * set in both cases.
     */
    private void init(AutosarExportModel32 model, FlexRayCluster pCluster) {
        initVersion(pCluster);
        setShortNameFromElement(pCluster);
        this.protocolName = FLEXRAY;
        // Runs even without parameters, so maxFrameLength is never null when export322 reads it.
        this.maxFrameLength = computeMaxFrameLength(pCluster);
        if (pCluster.getParameter() != null) {
            // Each checked value goes through checkForNullException with ERROR severity, a key and
            // a path label, and its result is stored. The result can still be null, which is why
            // later code and export322 test for null before using it.
            this.protocolVersion = checkForNullException(ERROR,
                    pCluster.getParameter(), FR_CLUSTER_PARAMETER_PROTOCOL_VERSION,
                    FLEXRAY_CLUSTER_PROTOCOL_VERSION, pCluster.getParameter()
                            .getProtocolVersion());
            this.speed = checkForNullException(ERROR, pCluster
                    .getParameter(), FR_CLUSTER_PARAMETER_SPEED,
                    FLEXRAY_CLUSTER_SPEED,
                    pCluster.getParameter().getSpeed());
            // Scales the source speed by one million before storing it. For example, 10 becomes
            // 10000000, and export322 then truncates any fraction with toBigInteger.
            if (speed != null) {
                speed = speed.multiply(BigDecimal.valueOf(1000000));
            }
            this.numberofcycles = checkForNullException(ERROR, pCluster
                    .getParameter(), FR_CLUSTER_PARAMETER_NUMBER_OF_CYCLES,
                    FLEXRAY_CLUSTER_NUMBER_OF_CYCLES, pCluster.getParameter()
                            .getNumberOfCycles());
            this.bit = checkForNullException(ERROR, pCluster.getParameter(),
                    FR_CLUSTER_PARAMETER_BIT, FLEXRAY_CLUSTER_BIT,
                    pCluster.getParameter().getBit());

            this.nmVectorLength = checkForNullException(ERROR, pCluster
                    .getParameter(), FR_CLUSTER_PARAMETER_NETWORK_MANAGEMENT_VECTOR_LENGTH,
                    FLEXRAY_CLUSTER_NETWORK_MANAGEMENT_VECTOR_LENGTH,
                    pCluster.getParameter().getNetworkManagementVectorLength());
            this.offsetcorrectionmax = checkForNullException(ERROR,
                    pCluster.getParameter(), FR_CLUSTER_PARAMETER_OFFSET_CORRECTION_MAX,
                    FLEXRAY_CLUSTER_OFFSET_CORRECTION_MAX, pCluster
                            .getParameter().getOffsetCorrectionMax());
            // Taken without a null check because the field is a primitive short.
            this.syncframeidcountmax = pCluster.getParameter()
                    .getSyncNodeMax();
            this.sampleclockperiod = checkForNullException(ERROR, pCluster
                    .getParameter(), FR_CLUSTER_PARAMETER_SAMPLE_CLOCK_PERIOD,
                    FLEXRAY_CLUSTER_SAMPLE_CLOCK_PERIOD, pCluster.getParameter()
                            .getSampleClockPeriod());
            this.wakeuprxidle = checkForNullException(ERROR, pCluster
                    .getParameter(), FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_RX_IDLE,
                    FLEXRAY_CLUSTER_WAKEUP_RX_IDLE, pCluster.getParameter()
                            .getWakeupSymbolRxIdle());
            this.wakeuprxlow = checkForNullException(ERROR, pCluster
                    .getParameter(), FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_RX_LOW,
                    FLEXRAY_CLUSTER_WAKEUP_RX_LOW, pCluster.getParameter()
                            .getWakeupSymbolRxLow());
            this.wakeuprxwindow = checkForNullException(ERROR, pCluster
                    .getParameter(), FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_RX_WINDOW,
                    FLEXRAY_CLUSTER_WAKEUP_RX_WINDOW, pCluster.getParameter()
                            .getWakeupSymbolRxWindow());
            this.wakeuptxactive = checkForNullException(ERROR, pCluster
                    .getParameter(), FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_TX_IDLE,
                    FLEXRAY_CLUSTER_WAKEUP_TX_ACTIVE, pCluster.getParameter()
                            .getWakeupSymbolTxIdle());
            this.wakeuptxidle = checkForNullException(ERROR, pCluster
                    .getParameter(), FR_CLUSTER_PARAMETER_WAKEUP_SYMBOL_TX_LOW,
                    FLEXRAY_CLUSTER_WAKEUP_TX_IDLE, pCluster.getParameter()
                            .getWakeupSymbolTxLow());

            this.macrotickduration = checkForNullException(ERROR, pCluster.getParameter(),
                    FR_CLUSTER_PARAMETER_GD_MACRO_TICK, FLEXRAY_CLUSTER_MACRO_TICK,
                    pCluster.getParameter().getGdMacroTick());
            // Divides the macrotick by one million to get the propagation delay. A macrotick of
            // 1.375 gives 0.000001375. Dividing by a power of ten always ends, so
            // BigDecimal.divide without a MathContext cannot throw here.
            if (macrotickduration != null) {
                this.maxpropagationdelay = macrotickduration.divide(BigDecimal
                        .valueOf(1000000)).doubleValue();
            }
            this.maxinitialisationerror = checkForNullException(ERROR,
                    pCluster.getParameter(), FR_CLUSTER_PARAMETER_MAX_INITIALIZATION_ERROR,
                    FLEXRAY_CLUSTER_WAKEUP_TX_IDLE, pCluster.getParameter().getMaxInitialzationError());

            this.casrxlowmin = checkForNullException(ERROR, pCluster.getParameter(),
                    FR_CLUSTER_PARAMETER_CAS_RX_LOW_MIN, FLEXRAY_CLUSTER_CAS_RX_LOW_MIN,
                    pCluster.getParameter().getCASRxLowMin());
            this.casrxlowmax = checkForNullException(ERROR, pCluster.getParameter(),
                    FR_CLUSTER_PARAMETER_CAS_RX_LOW_MAX, FLEXRAY_CLUSTER_CAS_RX_LOW_MAX,
                    pCluster.getParameter().getCASRxLowMax());
            this.nmVotingCycle = checkForNullException(
                    ERROR,
                    pCluster.getParameter(),
                    FR_CLUSTER_PARAMETER_NETWORK_MANAGEMENT_VOTING_CPLE,
                    FLEXRAY_CLUSTER_NM_VOTING_CYCLE,
                    pCluster.getParameter().getNetworkManagementVotingCycle());

            // The repetition cycle is twice the voting cycle and stays null if the voting cycle is
            // null. A voting cycle of 4 gives 8. The product is plain int arithmetic, so it wraps
            // around for values beyond the int range.
            this.nmRepetitionCycle = checkForNullException(ERROR, pCluster.getParameter(),
                    FR_CLUSTER_PARAMETER_NETWORK_MANAGEMENT_REPETITION_CYCLE_TIME,
                    FLEXRAY_CLUSTER_NM_REPETITION_CYCLE,
                    nmVotingCycle == null ? null : Integer.valueOf(nmVotingCycle.intValue() * 2));

            // The repeat message time is 800 times the repetition cycle, so a voting cycle of 4
            // leads to 8 × 800 = 6400. A null repetition cycle yields null.
            this.nmRepeatMessageTime = checkForNullException(ERROR, pCluster.getParameter(),
                    FR_CLUSTER_PARAMETER_NETWORK_MANAGEMENT_REPEAT_MESSAGE_TIME,
                    FLEXRAY_CLUSTER_NM_REPEAT_MESSAGE_TIME,
                    nmRepetitionCycle == null ? null : Integer.valueOf(nmRepetitionCycle.intValue() * 800));

            // These values come straight from the getters with no null check and are wrapped with
            // BigInteger.valueOf. They are therefore non-null whenever parameters exist and are
            // exported in that case.
            this.transmissionStartSequenceDuration = BigInteger.valueOf(pCluster.getParameter().getTSSTransmitter());
            this.staticslotduration = BigInteger.valueOf(pCluster.getParameter().getStaticSlot());
            this.symbolwindow = BigInteger.valueOf(pCluster.getParameter().getSymbolWindow());
            this.symbolwindowactionpointoffset = BigInteger.valueOf(pCluster.getParameter().getActionPointOffset());
            this.listennoise = BigInteger.valueOf(pCluster.getParameter().getListenNoise());
            this.macropercycle = BigInteger.valueOf(pCluster.getParameter().getMacroPerCycle());
            this.maxwithoutclockcorrectionfatal = BigInteger.valueOf(pCluster.getParameter().getMaxWithoutClockCorrectionFatal());
            this.maxwithoutclockcorrectionpassive = BigInteger.valueOf(pCluster.getParameter().getMaxWithoutClockCorrectionPassive());
            this.numberofminislots = BigInteger.valueOf(pCluster.getParameter().getNumberOfMinislots());
            this.numberofstaticslots = BigInteger.valueOf(pCluster.getParameter().getNumberOfStaticSlots());
            this.offsetcorrectionstart = BigInteger.valueOf(pCluster.getParameter().getOffsetCorrectionStart());
            this.payloadlengthstatic = BigInteger.valueOf(pCluster.getParameter().getGPayloadLengthStatic());
            this.coldstartattempts = BigInteger.valueOf(pCluster.getParameter().getColdStartAttempts());
            this.actionpointoffset = BigInteger.valueOf(pCluster.getParameter().getActionPointOffset());
            this.dynamicslotidlephase = BigInteger.valueOf(pCluster.getParameter().getDynamicSlotIdlePhase());
            this.minislotduration = BigInteger.valueOf(pCluster.getParameter().getMinislot());
            this.minislotactionpointoffset = BigInteger.valueOf(pCluster.getParameter().getMinislotActionPointOffset());
            this.networkidletime = BigInteger.valueOf(pCluster.getParameter().getNIT());
            // Copied as a primitive double with no conversion.
            this.cycle = pCluster.getParameter().getGdCycle();
        }
        // Fixed values that do not depend on the parameters. They are always exported: ready sleep
        // count 12, remote sleep indication time 0.0, transceiver standby delay 0.0.
        this.nmReadySleepCounter = BigInteger.valueOf(12);
        this.nmRemoteSleepIndicationTime = 0.0;
        this.tranceiverstandbydelay = 0.0;

    }


    /**
     * Scans only channel A's messages, skips null lengths and keeps the largest one. Lengths 8,
     * null and 32 give 32. With no messages, or only null lengths, the result stays 0. It calls
     * getModel(), so it depends on the model having been stored by the super constructor.
     */
    private Integer computeMaxFrameLength(FlexRayCluster cluster) {
        Integer length = 0;
        for (Message msg : cluster.getFlexRayChannelA().getMessages(getModel().getCfg())) {
            if (msg.getLength() != null && msg.getLength().intValue() > length.intValue()) {
                length = msg.getLength();
            }
        }

        return length;
    }

    /**
     * Creates a new FLEXRAYCLUSTER under the given package elements and registers it for a UUID.
     * Scalar fields are written next, each one only if it is non-null, except for the fixed and
     * primitive values. Physical channels are added last.
     */
    public void export322(AutosarExportContext32 context,
            ARPACKAGE.ELEMENTS elems) {
        FLEXRAYCLUSTER cluster = registerForUUID(context,
                elems.addNewFLEXRAYCLUSTER());
        cluster.setSHORTNAME(getShortName());
        // A LONG-NAME child is created only when longName is non-empty; otherwise setLongName
        // receives null.
        setLongName(StringUtilities.notEmpty(longName) ? cluster.addNewLONGNAME() : null);
        cluster.setPROTOCOLNAME(protocolName);
        if (protocolVersion != null) {
            cluster.setPROTOCOLVERSION(protocolVersion);
        }
        if (description != null) {
            // DESC is created and filled only when a description exists.
            setDescription(cluster.addNewDESC());
        }
        if (speed != null) {
            // Writes the speed that init has already scaled by one million; toBigInteger drops any
            // fractional part.
            cluster.setSPEED(this.speed.toBigInteger());
        }
        if (actionpointoffset != null) {
            cluster.setACTIONPOINTOFFSET(this.actionpointoffset);
        }
        if (this.bit != null) {
            cluster.setBIT(this.bit.doubleValue());
        }
        if (this.casrxlowmax != null) {
            cluster.setCASRXLOWMAX(BigInteger.valueOf(this.casrxlowmax.intValue()));
        }
        if (this.casrxlowmin != null) {
            cluster.setCASRXLOWMIN(BigInteger.valueOf(this.casrxlowmin.intValue()));
        }
        if (this.coldstartattempts != null) {
            cluster.setCOLDSTARTATTEMPTS(this.coldstartattempts);
        }
        // Written unconditionally, so a missing source cycle exports as 0.0.
        cluster.setCYCLE(this.cycle);
        cluster.setCYCLECOUNTMAX(CYCLE_COUNT_MAX);
        if (this.dynamicslotidlephase != null) {
            cluster.setDYNAMICSLOTIDLEPHASE(this.dynamicslotidlephase);
        }
        if (this.listennoise != null) {
            cluster.setLISTENNOISE(this.listennoise);
        }
        if (this.macroinitialoffset != null) {
            cluster.setMACROINITIALOFFSET(this.macroinitialoffset);
        }
        if (this.macropercycle != null) {
            cluster.setMACROPERCYCLE(this.macropercycle);
        }
        if (this.macrotickduration != null) {
            cluster.setMACROTICKDURATION(this.macrotickduration.doubleValue());
        }
        if (this.maxinitialisationerror != null) {
            cluster.setMAXINITIALISATIONERROR(this.maxinitialisationerror.doubleValue());
        }
        // Always exported, even when no macrotick was read, in which case it is 0.0.
        cluster.setMAXPROPAGATIONDELAY(this.maxpropagationdelay);
        if (this.maxwithoutclockcorrectionfatal != null) {
            cluster.setMAXWITHOUTCLOCKCORRECTIONFATAL(this.maxwithoutclockcorrectionfatal);
        }
        if (this.maxwithoutclockcorrectionpassive != null) {
            cluster.setMAXWITHOUTCLOCKCORRECTIONPASSIVE(this.maxwithoutclockcorrectionpassive);
        }
        if (this.minislotactionpointoffset != null) {
            cluster.setMINISLOTACTIONPOINTOFFSET(this.minislotactionpointoffset);
        }
        if (this.minislotduration != null) {
            cluster.setMINISLOTDURATION(this.minislotduration);
        }
        if (this.networkidletime != null) {
            cluster.setNETWORKIDLETIME(this.networkidletime);
        }
        if (this.numberofcycles != null) {
            cluster.setNUMBEROFCYCLES(BigInteger.valueOf(numberofcycles));
        }
        if (this.numberofminislots != null) {
            cluster.setNUMBEROFMINISLOTS(this.numberofminislots);
        }
        if (this.numberofstaticslots != null) {
            cluster.setNUMBEROFSTATICSLOTS(this.numberofstaticslots);
        }
        if (this.offsetcorrectionmax != null) {
            // Divides the stored value by 1000 before writing it as a double. For example, 1500
            // becomes 1.5.
            cluster.setOFFSETCORRECTIONMAX(this.offsetcorrectionmax
                    .divide(BigDecimal.valueOf(1000)).doubleValue());
        }
        if (this.offsetcorrectionstart != null) {
            cluster.setOFFSETCORRECTIONSTART(this.offsetcorrectionstart);
        }
        if (this.payloadlengthstatic != null) {
            cluster.setPAYLOADLENGTHSTATIC(this.payloadlengthstatic);
        }
        if (this.sampleclockperiod != null) {
            // Divides the stored value by 1000 and truncates with longValue. For example, 12500
            // becomes 12.5 and then 12.
            cluster.setSAMPLECLOCKPERIOD(this.sampleclockperiod.divide(
                    BigDecimal.valueOf(1000)).longValue());
        }
        if (this.staticslotduration != null) {
            cluster.setSTATICSLOTDURATION(this.staticslotduration);
        }
        if (this.symbolwindow != null) {
            cluster.setSYMBOLWINDOW(this.symbolwindow);
        }
        if (this.symbolwindowactionpointoffset != null) {
            cluster.setSYMBOLWINDOWACTIONPOINTOFFSET(this.symbolwindowactionpointoffset);
        }
        // Written unconditionally from the primitive short, so a cluster without parameters
        // exports 0.
        cluster.setSYNCFRAMEIDCOUNTMAX(BigInteger
                .valueOf(this.syncframeidcountmax));
        cluster.setTRANCEIVERSTANDBYDELAY(this.tranceiverstandbydelay);
        if (this.transmissionStartSequenceDuration != null) {
            cluster.setTRANSMISSIONSTARTSEQUENCEDURATION(this.transmissionStartSequenceDuration);
        }
        if (this.wakeuprxidle != null) {
            cluster.setWAKEUPRXIDLE(BigInteger.valueOf(this.wakeuprxidle.intValue()));
        }
        if (this.wakeuprxlow != null) {
            cluster.setWAKEUPRXLOW(BigInteger.valueOf(this.wakeuprxlow.intValue()));
        }
        if (this.wakeuprxwindow != null) {
            cluster.setWAKEUPRXWINDOW(BigInteger.valueOf(this.wakeuprxwindow.intValue()));
        }
        if (this.wakeuptxactive != null) {
            cluster.setWAKEUPTXACTIVE(BigInteger.valueOf(this.wakeuptxactive.intValue()));
        }
        if (this.wakeuptxidle != null) {
            cluster.setWAKEUPTXIDLE(BigInteger.valueOf(this.wakeuptxidle.intValue()));
        }
        // Safe to unbox without a check because computeMaxFrameLength always returns a non-null
        // value, at least 0.
        cluster.setMAXFRAMELENGTH(BigInteger.valueOf(maxFrameLength.intValue()));
        cluster.setNMDATACYCLE(BigInteger.valueOf(NM_DATA_CYCLE));
        if (this.nmVectorLength != null) {
            cluster.setNETWORKMANAGEMENTVECTORLENGTH(BigInteger.valueOf(this.nmVectorLength.intValue()));
        }
        cluster.setNMREADYSLEEPCOUNT(this.nmReadySleepCounter);
        cluster.setNMREMOTESLEEPINDICATIONTIME(this.nmRemoteSleepIndicationTime);
        if (this.nmRepeatMessageTime != null) {
            // Written as a plain int, unlike the neighbouring NM values, which are wrapped as
            // BigInteger.
            cluster.setNMREPEATMESSAGETIME(this.nmRepeatMessageTime.intValue());
        }
        if (this.nmRepetitionCycle != null) {
            cluster.setNMREPETITIONCYCLE(asBigInteger(this.nmRepetitionCycle));
        }
        if (this.nmVotingCycle != null) {
            cluster.setNMVOTINGCYCLE(BigInteger.valueOf(nmVotingCycle.intValue()));
        }

        // A single PHYSICAL-CHANNELS container holds both channels. Channel A is always written
        // first and channel B follows only if it was created in the constructor; both exports pass
        // false.
        FLEXRAYCLUSTER.PHYSICALCHANNELS channels = cluster
                .addNewPHYSICALCHANNELS();
        getChannel().export322(context, channels, false);
        if (channelB != null) {
            channelB.export322(context, channels, false);
        }

    }
}
