/*
 * Holds one persistable set of FlexRay cluster timing and configuration values, stored in the
 * F_CLST_PARAM table and referenced by FlexRayCluster entities through their mParameter field.
 * Field initializers give a new instance a default for nearly every value, and most accessors read
 * or write a field directly; setGdMacroTick is the only setter that checks its argument. The
 * backClusters set is the inverse side of the cluster association and starts out null.
 * initializeAssociations must create it before primAddCluster, primRemoveCluster or
 * getParentVersions are used. Version navigation treats the referencing clusters as parents and
 * reports no children.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.StandardElement;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A parameter set for the <tt>FlexRayCluster</tt>.
 */
@Entity
@Table(name = "F_CLST_PARAM")
@DiscriminatorValue("FlexRayClusterParameter")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class FlexRayClusterParameter extends StandardElement {
    /**
     * Each entry matches a getter of this class with its first letter lowered, for example
     * getCASRxLowMax gives cASRxLowMax and isBitSignificanceIncreasingWithTime gives
     * bitSignificanceIncreasingWithTime. The list includes derived values such as speed and
     * bitCountingPolicyAsString, which have no column of their own, so renaming a getter means
     * changing its entry here.
     */
    public static final String[] DIFF_ATTRIBUTES = { "actionPointOffset", "assumedPrecision", "bit", "bitCountingPolicyAsString", "cASRxLowMax", "cASRxLowMin", "clusterDriftDamping",
                                                     "coldStartAttempts", "dynamicSlotIdlePhase", "gdCycle", "gdMacroTick", "gdMaxPropagationDelay", "gdMinPropagationDelay",
                                                     "gPayloadLengthStatic", "listenNoise", "macroPerCycle", "maxInitialzationError", "maxWithoutClockCorrectionFatal",
                                                     "maxWithoutClockCorrectionPassive", "minislot", "minislotActionPointOffset", "networkManagementVectorLength", "nIT", "numberOfCycles",
                                                     "numberOfMinislots", "numberOfStaticSlots", "offsetCorrectionMax", "offsetCorrectionStart", "sampleClockPeriod", "speed", "staticSlot",
                                                     "symbolWindow", "syncNodeMax", "tSSTransmitter", "wakeupSymbolRxIdle", "wakeupSymbolRxLow", "wakeupSymbolRxWindow", "wakeupSymbolTxIdle",
                                                     "wakeupSymbolTxLow", "bitSignificanceIncreasingWithTime" };
    /**
     * Empty, so no nested components are listed next to the attribute names above.
     */
    public static final String[] DIFF_COMPONENTS = {};

    /**
     * Matches getParentVersions, whose elements are the FlexRayCluster back references, while the
     * empty children array below matches getChildrenVersions returning an empty list.
     */
    private static final Class[] PARENT_VERSION_CLASSES = { FlexRayCluster.class };
    private static final Class[] CHILDREN_VERSION_CLASSES = {};

    /**
     * The association is mapped by the cluster's mParameter field, so FlexRayCluster owns it. This
     * set is only the in-memory inverse, kept in step through primAddCluster and
     * primRemoveCluster.
     */
    @OneToMany(targetEntity = FlexRayCluster.class, mappedBy = "mParameter")
    private Set<FlexRayCluster> backClusters;

    /**
     * Stored as a short, and its setter takes a short, so values above 32767 must be cast by the
     * caller and cannot be represented.
     */
    @Column(name = "CYCLE")
    private short mGdCycle = 5000;
    /**
     * Being static, this field is not mapped by JPA and is shared by all instances, and with no
     * setter it stays true.
     */
    private static boolean bitSignificanceIncreasingWithTime = true;
    /**
     * Static like the flag above, so it is never persisted and every instance reports SAWTOOTH.
     */
    private static BitCountingPolicy bitCountingPolicy = BitCountingPolicy.SAWTOOTH;

    /**
     * Unlike the other Integer fields this one has no initializer, so it is null on a new instance
     * until setNumberOfCycles is called.
     */
    @Column(name = "NUMBER_OF_CYCLES")
    private Integer mNumberOfCycles;

    @Column(name = "SYNC_NODE_MAX")
    private short syncNodeMax = 2;

    /** 
     *  The possible policies for counting logical time bit. 
     */
    public enum BitCountingPolicy {
        MONOTONE, SAWTOOTH
    }

    @Column(name = "PAYLOAD_LENGTH_STATIC")
    private short mGPayloadLengthStatic = 21;

    /**
     * The BigDecimal defaults are built from strings, so they hold exactly the written decimal
     * value rather than a binary floating-point approximation.
     */
    @Column(name = "MAX_PROPAGATION_DELAY")
    private BigDecimal mGdMaxPropagationDelay = new BigDecimal("1.42");
    @Column(name = "MIN_PROPAGATION_DELAY")
    private BigDecimal mGdMinPropagationDelay = new BigDecimal("0.15");
    @Column(name = "SAMPLE_CLOCK_PERIOD")
    private BigDecimal mdSampleClockPeriod = new BigDecimal("12.5");
    /**
     * The default of one is also the smallest value setGdMacroTick accepts.
     */
    @Column(name = "MACROTICK")
    private BigDecimal mGdMacroTick = BigDecimal.ONE;
    @Column(name = "MACRO_PER_CYCLE")
    private short mGMacroPerCycle = 5000;
    @Column(name = "NUMBER_OF_STATIC_SLOTS")
    private short mNumberOfStaticSlots = 62;
    @Column(name = "STATIC_SLOT")
    private short mdStaticSlot = 65;

    @Column(name = "ACTION_POINT_OFFSET")
    private short mdActionPointOffset = 5;
    @Column(name = "TSS_TRANSMITTER")
    private short mdTSSTransmitter = 15;
    @Column(name = "NUMBER_OF_MINISLOTS")
    private short mNumberOfMinislots = 68;
    @Column(name = "MINISLOT")
    private short mdMinislot = 14;
    @Column(name = "MINISLOT_ACTION_POINT_OFFSET")
    private short mdMinislotActionPointOffset = 5;
    @Column(name = "DYNAMIC_SLOT_IDLE_PHASE")
    private short mdDynamicSlotIdlePhase = 0;
    @Column(name = "SYMBOL_WINDOW")
    private short mdSymbolWindow = 0;
    @Column(name = "NWM_VECTOR_LENGTH")
    private Integer mNetworkManagementVectorLength = 0;
    /**
     * This field and the two that follow, like protocolVersion, are not named in DIFF_ATTRIBUTES.
     */
    @Column(name = "NWM_VOTING_CYCLE")
    private Integer mNetworkManagementVotingCycle = 0;
    @Column(name = "NWM_NODE_ID_POS")
    private Integer mNetworkNodeIdPosition = 0;
    @Column(name = "NWM_CONTROL_BIT_VECTOR_POS")
    private Integer mNetworkManagementControlBitVectorPosition = 8;
    @Column(name = "PROTOCOL_VERSION")
    private String protocolVersion = "2.1";
    @Column(name = "NIT")
    private short mdNIT = 18;
    @Column(name = "COLD_START_ATTEMPTS")
    private short mGColdStartAttempts = 31;
    @Column(name = "CAS_RX_LOW_MAX")
    private Integer mGdCASRxLowMax = 91;
    @Column(name = "CAS_RX_LOW_MIN")
    private Integer mCdCASRxLowMin = 29;
    @Column(name = "WAKEUP_SYMBOL_RX_IDLE")
    private Integer mdWakeupSymbolRxIdle = 59;
    @Column(name = "WAKEUP_SYMBOL_RX_LOW")
    private Integer mdWakeupSymbolRxLow = 55;
    @Column(name = "WAKEUP_SYMBOL_RX_WINDOW")
    private Integer mdWakeupSymbolRxWindow = 301;
    @Column(name = "WAKEUP_SYMBOL_TX_IDLE")
    private Integer mdWakeupSymbolTxIdle = 180;
    @Column(name = "WAKEUP_SYMBOL_TX_LOW")
    private Integer mdWakeupSymbolTxLow = 60;
    @Column(name = "LISTEN_NOISE")
    private short mGListenNoise = 2;
    /**
     * The field, getter and DIFF_ATTRIBUTES entry all share this spelling, so they must be kept
     * consistent with each other.
     */
    @Column(name = "MAX_INITIALIZATION_ERROR")
    private BigDecimal mGdMaxInitialzationError = new BigDecimal("3");
    @Column(name = "MAX_WO_CLOCK_CORRECTION_PASSIV")
    private short mGMaxWithoutClockCorrectionPassive = 2;
    @Column(name = "MAX_WO_CLOCK_CORRECTION_FATAL")
    private short mGMaxWithoutClockCorrectionFatal = 15;

    @Column(name = "OFFSET_CORRECTION_START")
    private short mOffsetCorrectionStart = 4985;
    @Column(name = "OFFSET_CORRECTION_MAX")
    private BigDecimal mOffsetCorrectionMax = new BigDecimal("6");
    @Column(name = "CLUSTER_DRIFT_DAMPING")
    private short mClusterDriftDamping = 2;
    @Column(name = "ASSUMED_PRECISION")
    private BigDecimal mGAssumedPrecision = new BigDecimal("4.69");
    // ------------------
    // additional params
    @Column(name = "BIT")
    private BigDecimal mBit = new BigDecimal("0.1");

    /**
     * Constructs a new instance of Cluster parameter and initializes it attribute with default values
     */
    public FlexRayClusterParameter() {
    }

    /**
     * Constructs a new instance of Cluster parameter and initializes it attribute with default values
     */
    public FlexRayClusterParameter(String pName) {
        // Passes the name to StandardElement. The field initializers still run, so this instance
        // gets the same defaults as one built with the no-argument constructor.
        super(pName);
    }

    /**
     * The policy for counting logical time bit.
     *
     * @return the policy for counting logical time bit
     */
    public BitCountingPolicy getBitCountingPolicy() {
        // With the shown code the static field is never reassigned, so this always returns
        // SAWTOOTH.
        return bitCountingPolicy;
    }

    /**
     * The policy for counting logical time bit as String.
     *
     * @return the policy for counting logical time bit as String
     */
    public String getBitCountingPolicyAsString() {
        // Returns the enum constant's name, "SAWTOOTH" for the current static value, and the empty
        // string only if the policy were null.
        return getBitCountingPolicy() != null ? getBitCountingPolicy().name() : "";
    }

    /**
     * @return the bitSignificanceIncreasingWithTime
     */
    public boolean isBitSignificanceIncreasingWithTime() {
        return bitSignificanceIncreasingWithTime;
    }

    /**
     * @return the numberOfCycles
     */
    public Integer getNumberOfCycles() {
        return mNumberOfCycles;
    }

    /**
     * @param pNumberOfCycles
     *            the numberOfCycles to set
     */
    public void setNumberOfCycles(Integer pNumberOfCycles) {
        this.mNumberOfCycles = pNumberOfCycles;
    }

    /**
     * Sets the maximum number of sync nodes.
     * 
     * @param pSyncNodeMax the maximum number of sync nodes
     */
    public void setSyncNodeMax(short pSyncNodeMax) {
        this.syncNodeMax = pSyncNodeMax;
    }

    /**
     * Gets the maximum number of sync nodes.
     * 
     * @return the maximum number of sync nodes
     */
    public short getSyncNodeMax() {
        return syncNodeMax;
    }

    /**
     * Like most accessors below, this getter and its setter are final and read or write the field
     * without any range check.
     */
    public final short getClusterDriftDamping() {
        return this.mClusterDriftDamping;
    }

    public final void setClusterDriftDamping(short pClusterDriftDamping) {
        this.mClusterDriftDamping = pClusterDriftDamping;
    }

    public final BigDecimal getAssumedPrecision() {
        return this.mGAssumedPrecision;
    }

    public final void setAssumedPrecision(BigDecimal pAssumedPrecision) {
        this.mGAssumedPrecision = pAssumedPrecision;
    }

    public final short getColdStartAttempts() {
        return this.mGColdStartAttempts;
    }

    public final void setColdStartAttempts(short pColdStartAttempts) {
        this.mGColdStartAttempts = pColdStartAttempts;
    }

    public final short getActionPointOffset() {
        return this.mdActionPointOffset;
    }

    public final void setActionPointOffset(short pActionPointOffset) {
        this.mdActionPointOffset = pActionPointOffset;
    }

    /**
     * CASRxLowMax and CASRxLowMin are Integer rather than short, so these getters can return null
     * if a null was set.
     */
    public final Integer getCASRxLowMax() {
        return this.mGdCASRxLowMax;
    }

    public final void setCASRxLowMax(Integer pCASRxLowMax) {
        this.mGdCASRxLowMax = pCASRxLowMax;
    }

    public final Integer getCASRxLowMin() {
        return this.mCdCASRxLowMin;
    }

    public final void setCASRxLowMin(Integer pCASRxLowMin) {
        this.mCdCASRxLowMin = pCASRxLowMin;
    }

    public final short getGdCycle() {
        return this.mGdCycle;
    }

    /**
     * Stores any short, including zero or negative values, without validation.
     */
    public final void setGdCycle(short pGdCycle) {
        this.mGdCycle = pGdCycle;
    }

    public final short getDynamicSlotIdlePhase() {
        return this.mdDynamicSlotIdlePhase;
    }

    public final void setDynamicSlotIdlePhase(short pDynamicSlotIdlePhase) {
        this.mdDynamicSlotIdlePhase = pDynamicSlotIdlePhase;
    }

    public final BigDecimal getGdMacroTick() {
        return this.mGdMacroTick;
    }

    /**
     * Sets the {@link #mGdMacroTick}.
     *
     * @param pGdMacroTick the new macrotick length
     * @throws IllegalArgumentException if pGdMacroTick is less than 1
     */
    public final void setGdMacroTick(BigDecimal pGdMacroTick) {
        // Compares via floatValue, so 0.5 throws while 1 and 1.42 are accepted. A null argument
        // skips the check and is stored.
        if (pGdMacroTick != null && pGdMacroTick.floatValue() < 1) {
            throw new IllegalArgumentException("The value of FlexRayClusterParameter.gdMacroTick can not be less than one.");
        }
        // Reached only for null or values of at least one, so a non-null macrotick below one is
        // never stored through this setter.
        this.mGdMacroTick = pGdMacroTick;
    }

    public final BigDecimal getMaxInitialzationError() {
        return this.mGdMaxInitialzationError;
    }

    /**
     * Unlike setGdMacroTick, this and the other BigDecimal setters accept any value, including
     * null.
     */
    public final void setMaxInitialzationError(BigDecimal pMaxInitialzationError) {
        this.mGdMaxInitialzationError = pMaxInitialzationError;
    }

    public final BigDecimal getGdMaxPropagationDelay() {
        return this.mGdMaxPropagationDelay;
    }

    public final void setGdMaxPropagationDelay(BigDecimal pMaxPropagationDelay) {
        this.mGdMaxPropagationDelay = pMaxPropagationDelay;
    }

    public final short getMinislot() {
        return this.mdMinislot;
    }

    public final void setMinislot(short pMinislot) {
        this.mdMinislot = pMinislot;
    }

    public final short getMinislotActionPointOffset() {
        return this.mdMinislotActionPointOffset;
    }

    public final void setMinislotActionPointOffset(short pMinislotActionPointOffset) {
        this.mdMinislotActionPointOffset = pMinislotActionPointOffset;
    }

    public final BigDecimal getGdMinPropagationDelay() {
        return this.mGdMinPropagationDelay;
    }

    public final void setGdMinPropagationDelay(BigDecimal pMinProgationDelay) {
        this.mGdMinPropagationDelay = pMinProgationDelay;
    }

    public final short getNIT() {
        return this.mdNIT;
    }

    public final void setNIT(short pNIT) {
        this.mdNIT = pNIT;
    }

    public final BigDecimal getSampleClockPeriod() {
        return this.mdSampleClockPeriod;
    }

    public final void setSampleClockPeriod(BigDecimal pSampleClockPeriod) {
        this.mdSampleClockPeriod = pSampleClockPeriod;
    }

    public final short getStaticSlot() {
        return this.mdStaticSlot;
    }

    public final void setStaticSlot(short pStaticSlot) {
        this.mdStaticSlot = pStaticSlot;
    }

    public final short getSymbolWindow() {
        return this.mdSymbolWindow;
    }

    public final void setSymbolWindow(short pSymbolWindow) {
        this.mdSymbolWindow = pSymbolWindow;
    }

    public final short getTSSTransmitter() {
        return this.mdTSSTransmitter;
    }

    public final void setTSSTransmitter(short pTSSTransmitter) {
        this.mdTSSTransmitter = pTSSTransmitter;
    }

    public final Integer getWakeupSymbolRxIdle() {
        return this.mdWakeupSymbolRxIdle;
    }

    /**
     * The wakeup symbol fields are Integer objects, so these setters accept null and the getters
     * may then return it.
     */
    public final void setWakeupSymbolRxIdle(Integer pWakeupSymbolRxIdle) {
        this.mdWakeupSymbolRxIdle = pWakeupSymbolRxIdle;
    }

    public final Integer getWakeupSymbolRxLow() {
        return this.mdWakeupSymbolRxLow;
    }

    public final void setWakeupSymbolRxLow(Integer pWakeupSymbolRxLow) {
        this.mdWakeupSymbolRxLow = pWakeupSymbolRxLow;
    }

    public final Integer getWakeupSymbolRxWindow() {
        return this.mdWakeupSymbolRxWindow;
    }

    public final void setWakeupSymbolRxWindow(Integer pWakeupSymbolRxWindow) {
        this.mdWakeupSymbolRxWindow = pWakeupSymbolRxWindow;
    }

    public final Integer getWakeupSymbolTxIdle() {
        return this.mdWakeupSymbolTxIdle;
    }

    public final void setWakeupSymbolTxIdle(Integer pWakeupSymbolTxIdle) {
        this.mdWakeupSymbolTxIdle = pWakeupSymbolTxIdle;
    }

    public final Integer getWakeupSymbolTxLow() {
        return this.mdWakeupSymbolTxLow;
    }

    public final void setWakeupSymbolTxLow(Integer pWakeupSymbolTxLow) {
        this.mdWakeupSymbolTxLow = pWakeupSymbolTxLow;
    }

    public final short getListenNoise() {
        return this.mGListenNoise;
    }

    public final void setListenNoise(short pListenNoise) {
        this.mGListenNoise = pListenNoise;
    }

    /**
     * Stored independently of gdCycle, so nothing here keeps the two values consistent.
     */
    public final short getMacroPerCycle() {
        return this.mGMacroPerCycle;
    }

    public final void setMacroPerCycle(short pMacroPerCycle) {
        this.mGMacroPerCycle = pMacroPerCycle;
    }

    public final short getMaxWithoutClockCorrectionFatal() {
        return this.mGMaxWithoutClockCorrectionFatal;
    }

    public final void setMaxWithoutClockCorrectionFatal(short pMaxWithoutClockCorrectionFatal) {
        this.mGMaxWithoutClockCorrectionFatal = pMaxWithoutClockCorrectionFatal;
    }

    public final short getMaxWithoutClockCorrectionPassive() {
        return this.mGMaxWithoutClockCorrectionPassive;
    }

    public final void setMaxWithoutClockCorrectionPassive(short pMaxWithoutClockCorrectionPassive) {
        this.mGMaxWithoutClockCorrectionPassive = pMaxWithoutClockCorrectionPassive;
    }

    public final Integer getNetworkManagementVectorLength() {
        return this.mNetworkManagementVectorLength;
    }

    public final void setNetworkManagementVectorLength(Integer pNetworkManagementVectorLength) {
        this.mNetworkManagementVectorLength = pNetworkManagementVectorLength;
    }

    public final short getNumberOfMinislots() {
        return this.mNumberOfMinislots;
    }

    public final void setNumberOfMinislots(short pNumberOfMinislots) {
        this.mNumberOfMinislots = pNumberOfMinislots;
    }

    public final short getNumberOfStaticSlots() {
        return this.mNumberOfStaticSlots;
    }

    public final void setNumberOfStaticSlots(short pNumberOfStaticSlots) {
        this.mNumberOfStaticSlots = pNumberOfStaticSlots;
    }

    public final BigDecimal getOffsetCorrectionMax() {
        return this.mOffsetCorrectionMax;
    }

    public final void setOffsetCorrectionMax(BigDecimal pOffsetCorrectionMax) {
        this.mOffsetCorrectionMax = pOffsetCorrectionMax;
    }

    public final short getOffsetCorrectionStart() {
        return this.mOffsetCorrectionStart;
    }

    /**
     * No relation to macroPerCycle is enforced, so any short may be stored here.
     */
    public final void setOffsetCorrectionStart(short pOffsetCorrectionStart) {
        this.mOffsetCorrectionStart = pOffsetCorrectionStart;
    }

    public final short getGPayloadLengthStatic() {
        return this.mGPayloadLengthStatic;
    }

    public final void setGPayloadLengthStatic(short pGPayloadLengthStatic) {
        this.mGPayloadLengthStatic = pGPayloadLengthStatic;
    }

    /**
     * Adds the back side of the association between clusters and this parameter set,
     * if the cluster is not already contained.
     *
     * @param pCluster
     *            the FlexRayCluster object that should be added to this parameters
     */
    void primAddCluster(FlexRayCluster pCluster) {
        // Fails with a NullPointerException if initializeAssociations has not run yet. The
        // contains check keeps a cluster that is already present from being added again.
        if (!backClusters.contains(pCluster)) {
            backClusters.add(pCluster);
        }
    }

    /**
     * Removes the back side of the association between clusters and this parameter set.
     *
     * @param pCluster
     *            the FlexRayCluster object that should be removed from this parameters
     */
    void primRemoveCluster(FlexRayCluster pCluster) {
        // Removing a cluster that is not in the set leaves it unchanged, but the set must already
        // have been created by initializeAssociations.
        backClusters.remove(pCluster);
    }

    /**
     * Creates the empty set of back clusters.
     */
    @Override
    public void initializeAssociations() {
        // The superclass sets up its own associations first, and then the back-reference set is
        // created for this class.
        super.initializeAssociations();
        // Replaces any existing set, so calling this on an instance that already holds clusters
        // discards those back references.
        this.backClusters = new HashSet<FlexRayCluster>();
    }

    /** Return the empty list, because {@link FlexRayClusterParameter} does not have any child versions. */
    @Override
    public Collection getChildrenVersions() {
        // Returns the shared immutable empty list, so callers cannot add to it.
        return Collections.EMPTY_LIST;
    }

    /** @return the {@link Set} of {@link FlexRayCluster}s which use this {@link FlexRayClusterParameter} set. */
    @Override
    public Collection getParentVersions() {
        // Returns the live backClusters set rather than a copy, so changes made by a caller alter
        // this entity's back references, and the result is null before initializeAssociations.
        return backClusters;
    }

    public BigDecimal getBit() {
        return this.mBit;
    }

    /**
     * No check on the value. A null bit makes getSpeed fall back to its fixed default, and a zero
     * bit makes getSpeed divide by zero.
     */
    public void setBit(BigDecimal pBit) {
        this.mBit = pBit;
    }

    /** @return the reciprocal of the bit length, or a fixed default if no bit length is set */
    public BigDecimal getSpeed() {
        // Derived on every call from the bit length rather than stored, which is why speed appears
        // in DIFF_ATTRIBUTES but has no column.
        if (getBit() != null) {
            // Exact division with no MathContext. The default bit of 0.1 gives a quotient
            // numerically equal to 10. A bit whose reciprocal has no terminating decimal, such as
            // 0.3, makes BigDecimal throw an ArithmeticException, and zero does the same.
            return BigDecimal.ONE.divide(getBit());
        }
        // Fallback used only when getBit returns null.
        return new BigDecimal(10000000);
    }

    public static Class[] getChildrenVersionClasses() {
        // Returns the class's own static array rather than a copy, so its contents are shared by
        // every caller.
        return CHILDREN_VERSION_CLASSES;
    }

    public static Class[] getParentVersionClasses() {
        // Same sharing as above: the returned array holds FlexRayCluster.class.
        return PARENT_VERSION_CLASSES;
    }

    public final Integer getNetworkManagementVotingCycle() {
        return mNetworkManagementVotingCycle;
    }

    /**
     * The parameter has the same name as the field, so this is needed to assign the field rather
     * than the parameter itself. The next two setters follow the same pattern.
     */
    public final void setNetworkManagementVotingCycle(Integer mNetworkManagementVotingCycle) {
        this.mNetworkManagementVotingCycle = mNetworkManagementVotingCycle;
    }

    public final Integer getNetworkManagementNodeIdPosition() {
        return mNetworkNodeIdPosition;
    }

    public final void setNetworkManagementNodeIdPosition(Integer mNetworkNodeIdPosition) {
        this.mNetworkNodeIdPosition = mNetworkNodeIdPosition;
    }

    public final Integer getNetworkManagementControlBitVectorPosition() {
        return mNetworkManagementControlBitVectorPosition;
    }

    public final void setNetworkManagementControlBitVectorPosition(Integer mNetworkManagementControlBitVectorPosition) {
        this.mNetworkManagementControlBitVectorPosition = mNetworkManagementControlBitVectorPosition;
    }

    /**
     * Get the protocolVersion information of the flexray cluster.
     * 
     * @return protocolVersion the flexray protocol version
     */
    public final String getProtocolVersion() {
        return this.protocolVersion;
    }

    /**
     * Sets the flexray protocol version.
     * 
     * @param protocolVersion the flexray protocol version
     */
    public final void setProtocolVersion(String protocolVersion) {
        // Accepts any string, including null, and replaces the default of "2.1".
        this.protocolVersion = protocolVersion;
    }

}
