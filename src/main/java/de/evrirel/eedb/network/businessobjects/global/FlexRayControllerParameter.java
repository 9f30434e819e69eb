/*
 * Stores one set of FlexRay controller timing and startup settings as a JPA entity in
 * F_CRTL_PARAM, with a default for each numeric setting. ECUs reach it only through
 * ConfigurationAssignment4ECU rows, which are kept in backECUs by the package-private primAddECU
 * and primRemoveECU. getECUs maps those rows to their owning ECUs, and its Configuration overload
 * narrows that set for one configuration. The hierarchy overrides then report those ECUs as
 * parents, with no children and no bequeathing parents. backECUs is assigned in the shown code
 * only by initializeAssociations, so on an object built with new, that call must come before
 * primAddECU or getECUs.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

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

import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name = "F_CRTL_PARAM")
@DiscriminatorValue("FlexRayControllerParameter")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class FlexRayControllerParameter extends StandardElement {

    /**
     * Bean property names, each matching an accessor below: "maxdrift" maps to getMaxdrift and
     * "wakeupChannelA" maps to isWakeupChannelA. A new persisted setting is absent from this list
     * until it is added here, and the name must follow the same get/is naming to match.
     */
    public static final String[] DIFF_ATTRIBUTES = new String[]{
        "acceptedStartupRange",
        "allowPassiveToActive",
        "decodingCorrection",
        "delayCompensationA",
        "delayCompensationB",
        "externOffsetCorrection",
        "externRateCorrection",
        "keySlotId",
        "latestTx",
        "listenTimeout",
        "macroInitialOffsetA",
        "macroInitialOffsetB",
        "maxdrift",
        "microInitialOffsetA",
        "microInitialOffsetB",
        "microPerCycle",
        "microPerMacroNom",
        "microtick",
        "offsetCorrectionOut",
        "payloadLengthDynMax",
        "rateCorrectionOut",
        "samplesPerMicrotick",
        "wakeupPattern",
        // Booleans
        "allowHaltDueToClock",
        "keySlotUsedForStartup",
        "keySlotUsedForSync",
        "leadingColdStarter",
        "singleSlotEnabled",
        "wakeupChannelA",
        "wakeupChannelB",
    };

    /**
     * Empty, so no component-valued associations are listed alongside the attributes above.
     */
    public static final String[] DIFF_COMPONENTS = new String[]{
    };

    /**
     * ECU is the only parent type, which matches getParentVersions returning ECUs.
     */
    private static final Class<?>[] PARENT_VERSION_CLASSES = new Class<?>[]{ECU.class};
    /**
     * No child types, which matches getChildrenVersions returning an empty set.
     */
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[]{};

    /**
     * Static, so the answer is per class rather than per instance, and each call returns the same
     * array object.
     */
    public static Class<?>[] getChildrenVersionClasses() {
        return CHILDREN_VERSION_CLASSES;
    }

    public static Class<?>[] getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;
    }

    /**
     * Parameterless Constructor for internal use only
     */
    public FlexRayControllerParameter() {
    }

    /**
     * Create new FR-controller parameter with the given name.
     * 
     * @param name
     *            name of FR-controller parameter
     */
    public FlexRayControllerParameter(String name) {
        super(name);
    }

    /* section Initialization */
    @Override
    public void initializeAssociations() {
        // The base associations are set up first, then backECUs is replaced by a fresh empty set.
        // Calling this on a populated object therefore drops the in-memory links to its ECU
        // assignments.
        super.initializeAssociations();
        backECUs = new HashSet<>();
    }

    /* section hierarchy */

    @Override
    public Collection<ECU> getParentVersions() {
        // Returns ECUs from every assignment regardless of configuration; for one configuration
        // use getUsingParentVersionsInConfiguration.
        return getECUs();
    }

    @Override
    public Collection<Element> getBequeathingParentVersions() {
        // No parent hands values down to this object, so an empty immutable set is returned.
        return Collections.emptySet();
    }

    @Override
    public Collection<ECU> getUsingParentVersionsInConfiguration(Configuration cfg) {
        // Same parents as getParentVersions, but filtered through getECUs(cfg) for the given
        // configuration.
        return getECUs(cfg);
    }

    @Override
    public Collection<? extends Element> getChildrenVersions() {
        // A leaf in the version hierarchy, consistent with CHILDREN_VERSION_CLASSES being empty.
        return Collections.emptySet();
    }

    /**
     * Inverse side of the relation, whose owning field is lokFRParameter on
     * ConfigurationAssignment4ECU. Changing only this set therefore does not change what JPA
     * writes; the assignment's own field decides that.
     */
    @OneToMany(targetEntity = ConfigurationAssignment4ECU.class, mappedBy = "lokFRParameter")
    private Set<ConfigurationAssignment4ECU> backECUs;

    /**
     * Keeps the in-memory back side in step when an assignment starts pointing here. Adding an
     * assignment already present leaves the set unchanged, and a null backECUs here throws
     * NullPointerException.
     */
    void primAddECU(ConfigurationAssignment4ECU pECU) {
        if (!backECUs.contains(pECU)) {
            backECUs.add(pECU);
        }
    }

    /**
     * Removing an assignment that is not in the set is a no-op.
     */
    void primRemoveECU(ConfigurationAssignment4ECU pECU) {
        backECUs.remove(pECU);
    }

    /**
     * Starts from all owning ECUs, then passes them with ECU.LOKFRPARAMETER_REF, this object and
     * cfg to ConfigurationAssignment.filterToOneSourcesFor, which returns the subset applying to
     * cfg.
     */
    public Set<ECU> getECUs(Configuration cfg) {
        return ConfigurationAssignment.filterToOneSourcesFor(getECUs(), ECU.LOKFRPARAMETER_REF, this, cfg);
    }

    /**
     * Maps each assignment in backECUs to its ECU owner via VersionPart.collectOwners. An empty
     * backECUs yields whatever that helper returns for no input.
     */
    public Set<ECU> getECUs() {
        return VersionPart.collectOwners(ECU.class, backECUs);
    }

    // latestTx
    @Column(name = "LATEST_TX")
    private short mLatestTx = 0;

    /**
     * mLatestTx starts at 0. This accessor and most below are final, so subclasses cannot change
     * how a setting is read or written.
     */
    public final short getLatestTx() {
        return mLatestTx;
    }

    /**
     * No range check. A caller narrowing an int must watch overflow: (short) 40000 stores -25536.
     */
    public final void setLatestTx(short pLatestTx) {
        mLatestTx = pLatestTx;
    }

    // allowHaltDueToClock
    @Column(name = "ALLOW_HALT_DUE_TO_CLOCK")
    @Convert("BooleanConverter")
    private boolean mAllowHaltDueToClock;

    /**
     * No initializer, so the flag is false on a new object; BooleanConverter maps it to and from
     * the column.
     */
    public final boolean isAllowHaltDueToClock() {
        return mAllowHaltDueToClock;
    }

    public final void setAllowHaltDueToClock(boolean pAllowHaltDueToClock) {
        mAllowHaltDueToClock = pAllowHaltDueToClock;
    }

    // allowPassiveToActive
    @Column(name = "ALLOW_PASSIVE_TO_ACTIVE")
    private Integer mAllowPassiveToActive = 2;

    /**
     * A wrapper type with default 2. It may be set to null and is returned as is, so unboxing the
     * result to int would throw NullPointerException.
     */
    public final Integer getAllowPassiveToActive() {
        return mAllowPassiveToActive;
    }

    public final void setAllowPassiveToActive(Integer pAllowPassiveToActive) {
        mAllowPassiveToActive = pAllowPassiveToActive;
    }

    // Accepted Startup Range
    @Column(name = "ACCEPTED_STARTUP_RANGE")
    private short mdAcceptedStartupRange = 360;

    /**
     * Defaults to 360; stored as short, so only values from -32768 to 32767 fit.
     */
    public final short getAcceptedStartupRange() {
        return mdAcceptedStartupRange;
    }

    public final void setAcceptedStartupRange(short pAcceptedStartupRange) {
        mdAcceptedStartupRange = pAcceptedStartupRange;
    }

    // Offset Correction Out
    @Column(name = "OFFSET_CORRECTION_OUT")
    private short mOffsetCorrectionOut = 241;

    public final short getOffsetCorrectionOut() {
        return mOffsetCorrectionOut;
    }

    public final void setOffsetCorrectionOut(short pOffsetCorrectionOut) {
        mOffsetCorrectionOut = pOffsetCorrectionOut;
    }

    // Rate Correction Out
    @Column(name = "RATE_CORRECTION_OUT")
    private short mRateCorrectionOut = 81;

    public final short getRateCorrectionOut() {
        return mRateCorrectionOut;
    }

    public final void setRateCorrectionOut(short pRateCorrectionOut) {
        mRateCorrectionOut = pRateCorrectionOut;
    }

    // Decoding Correction
    @Column(name = "DECODING_CORRECTION")
    private short mDecodingCorrection = 72;

    public final short getDecodingCorrection() {
        return mDecodingCorrection;
    }

    public final void setDecodingCorrection(short pDecodingCorrection) {
        mDecodingCorrection = pDecodingCorrection;
    }

    // Delay Compensation A
    @Column(name = "DELAY_COMPENSATION_A")
    private short mDelayCompensationA = 6;

    public final short getDelayCompensationA() {
        return mDelayCompensationA;
    }

    public final void setDelayCompensationA(short pDelayCompensationA) {
        mDelayCompensationA = pDelayCompensationA;
    }

    // Delay Compensation B
    @Column(name = "DELAY_COMPENSATION_B")
    private short mDelayCompensationB = 6;

    public final short getDelayCompensationB() {
        return mDelayCompensationB;
    }

    public final void setDelayCompensationB(short pDelayCompensationB) {
        mDelayCompensationB = pDelayCompensationB;
    }

    // Listen Timeout
    @Column(name = "LISTEN_TIMEOUT")
    private Integer mdListenTimeout = 400162;

    /**
     * Defaults to 400162, which exceeds the short maximum of 32767; that is why this setting uses
     * Integer while most others use short.
     */
    public final Integer getListenTimeout() {
        return mdListenTimeout;
    }

    public final void setListenTimeout(Integer pListenTimeout) {
        mdListenTimeout = pListenTimeout;
    }

    // Maxdrift
    @Column(name = "MAXDRIFT")
    private short mdMaxdrift = 81;

    public final short getMaxdrift() {
        return mdMaxdrift;
    }

    public final void setMaxdrift(short pMaxdrift) {
        mdMaxdrift = pMaxdrift;
    }

    // Microtick
    @Column(name = "MICROTICK")
    private BigDecimal mPdMicrotick = new BigDecimal("25");

    /**
     * Built from the string "25", so the default has scale 0. The setter accepts any BigDecimal,
     * including null.
     */
    public final BigDecimal getMicrotick() {
        return mPdMicrotick;
    }

    public final void setMicrotick(BigDecimal pMicrotick) {
        mPdMicrotick = pMicrotick;
    }

    // Extern Offset Correction
    @Column(name = "EXTERN_OFFSET_CORRECTION")
    private Integer mExternOffsetCorrection = 0;

    public final Integer getExternOffsetCorrection() {
        return mExternOffsetCorrection;
    }

    public final void setExternOffsetCorrection(Integer pExternOffsetCorrection) {
        mExternOffsetCorrection = pExternOffsetCorrection;
    }

    // Extern Rate Correction
    @Column(name = "EXTERN_RATE_CORRECTION")
    private Integer mExternRateCorrection = 0;

    public final Integer getExternRateCorrection() {
        return mExternRateCorrection;
    }

    public final void setExternRateCorrection(Integer pExternRateCorrection) {
        mExternRateCorrection = pExternRateCorrection;
    }

    // Key Slot-ID
    @Column(name = "KEY_SLOT_ID")
    private Integer mKeySlotId = 1023;

    /**
     * Defaults to 1023; Integer, so null is possible.
     */
    public final Integer getKeySlotId() {
        return mKeySlotId;
    }

    public final void setKeySlotId(Integer pKeySlotId) {
        mKeySlotId = pKeySlotId;
    }

    // Key Slot Startup (boolean)
    @Column(name = "KEY_SLOT_USED_FOR_STARTUP")
    private boolean mKeySlotUsedForStartup = true;

    /**
     * Defaults to true. Unlike the other boolean columns it has no BooleanConverter, so the
     * provider's default boolean mapping stores it.
     */
    public final boolean isKeySlotUsedForStartup() {
        return mKeySlotUsedForStartup;
    }

    public final void setKeySlotUsedForStartup(boolean pKeySlotUsedForStartup) {
        mKeySlotUsedForStartup = pKeySlotUsedForStartup;
    }

    // Key Slot Sync (boolean)
    @Column(name = "KEY_SLOT_USED_FOR_SYNC")
    private boolean mKeySlotUsedForSync = false;

    /**
     * Defaults to false and, like keySlotUsedForStartup, is stored without BooleanConverter.
     */
    public final boolean isKeySlotUsedForSync() {
        return mKeySlotUsedForSync;
    }

    public final void setKeySlotUsedForSync(boolean pKeySlotUsedForSync) {
        mKeySlotUsedForSync = pKeySlotUsedForSync;
    }

    // Macro Offset A
    @Column(name = "MACRO_INITIAL_OFFSET_A")
    private short mMacroInitialOffsetA = 7;

    public final short getMacroInitialOffsetA() {
        return mMacroInitialOffsetA;
    }

    public final void setMacroInitialOffsetA(short pMacroInitialOffsetA) {
        mMacroInitialOffsetA = pMacroInitialOffsetA;
    }

    // Macro Offset B
    @Column(name = "MACRO_INITIAL_OFFSET_B")
    private short mMacroInitialOffsetB = 7;

    public final short getMacroInitialOffsetB() {
        return mMacroInitialOffsetB;
    }

    public final void setMacroInitialOffsetB(short pMacroInitialOffsetB) {
        mMacroInitialOffsetB = pMacroInitialOffsetB;
    }

    // Micro Inital Offset A
    @Column(name = "MICRO_INITIAL_OFFSET_A")
    private Integer mMicroInitialOffsetA = 2;

    public final Integer getMicroInitialOffsetA() {
        return mMicroInitialOffsetA;
    }

    public final void setMicroInitialOffsetA(Integer pMicroInitialOffsetA) {
        mMicroInitialOffsetA = pMicroInitialOffsetA;
    }

    // Micro Initial Offset B
    @Column(name = "MICRO_INITIAL_OFFSET_B")
    private Integer mMicroInitialOffsetB = 2;

    public final Integer getMicroInitialOffsetB() {
        return mMicroInitialOffsetB;
    }

    public final void setMicroInitialOffsetB(Integer pMicroInitialOffsetB) {
        mMicroInitialOffsetB = pMicroInitialOffsetB;
    }

    // Micro Per Cycle
    @Column(name = "MICRO_PER_CYCLE")
    private int mMicroPerCycle = 200000;

    /**
     * A primitive int defaulting to 200000, so unlike the Integer settings it can never be null.
     */
    public final int getMicroPerCycle() {
        return mMicroPerCycle;
    }

    public final void setMicroPerCycle(int pMicroPerCycle) {
        mMicroPerCycle = pMicroPerCycle;
    }

    // Micro Per Nom Macro
    @Column(name = "MICRO_PER_MACRO_NOM")
    private BigDecimal mMicroPerMacroNom = new BigDecimal("40");

    /**
     * Built from the string "40"; as with the microtick, null is accepted by the setter.
     */
    public final BigDecimal getMicroPerMacroNom() {
        return mMicroPerMacroNom;
    }

    public final void setMicroPerMacroNom(BigDecimal pMicroPerMacroNom) {
        mMicroPerMacroNom = pMicroPerMacroNom;
    }

    // Pay Load Length Dynamic Max
    @Column(name = "PAYLOAD_LENGTH_DYN_MAX")
    private short mPayloadLengthDynMax = 65;

    public final short getPayloadLengthDynMax() {
        return mPayloadLengthDynMax;
    }

    public final void setPayloadLengthDynMax(short pPayloadLengthDynMax) {
        mPayloadLengthDynMax = pPayloadLengthDynMax;
    }

    // Samples Per Microtick
    @Column(name = "SAMPLES_PER_MICROTICK")
    private Integer mSamplesPerMicrotick = 2;

    public final Integer getSamplesPerMicrotick() {
        return mSamplesPerMicrotick;
    }

    public final void setSamplesPerMicrotick(Integer pSamplesPerMicrotick) {
        mSamplesPerMicrotick = pSamplesPerMicrotick;
    }

    // singleSlotEnabled
    @Column(name = "SINGLE_SLOT_ENABLED")
    @Convert("BooleanConverter")
    private boolean mSingleSlotEnabled;

    public final boolean isSingleSlotEnabled() {
        return mSingleSlotEnabled;
    }

    public final void setSingleSlotEnabled(boolean pSingleSlotEnabled) {
        mSingleSlotEnabled = pSingleSlotEnabled;
    }

    // Wakeup Channel
    @Column(name = "WAKEUP_CHANNEL_A")
    @Convert("BooleanConverter")
    private boolean mWakeupChannelA;

    /**
     * The channel A and channel B flags are independent fields, both false by default, so both,
     * one, or neither may be set.
     */
    public final boolean isWakeupChannelA() {
        return mWakeupChannelA;
    }

    public final void setWakeupChannelA(boolean pWakeupChannel) {
        mWakeupChannelA = pWakeupChannel;
    }

    @Column(name = "WAKEUP_CHANNEL_B")
    @Convert("BooleanConverter")
    private boolean mWakeupChannelB;

    public final boolean isWakeupChannelB() {
        return mWakeupChannelB;
    }

    public final void setWakeupChannelB(boolean pWakeupChannel) {
        mWakeupChannelB = pWakeupChannel;
    }

    // Wakeup Pattern
    @Column(name = "WAKEUP_PATTERN")
    private short mWakeupPattern = 30;

    public final short getWakeupPattern() {
        return mWakeupPattern;
    }

    public final void setWakeupPattern(short pWakeupPattern) {
        mWakeupPattern = pWakeupPattern;
    }

    @Column(name = "LEADING_COLD_STARTER")
    @Convert("BooleanConverter")
    private boolean leadingColdStarter = false;

    /**
     * Defaults to false. Unlike the other accessors these are not final, so a subclass may
     * override them.
     */
    public boolean isLeadingColdStarter() {
        return leadingColdStarter;
    }

    public void setLeadingColdStarter(boolean leadingColdStart) {
        this.leadingColdStarter = leadingColdStart;
    }
}
