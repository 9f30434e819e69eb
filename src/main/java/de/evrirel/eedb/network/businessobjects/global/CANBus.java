/*
 * Models a CAN bus as a persisted entity whose settings mostly come from a per-configuration CAN
 * bus parameter set and NM parameter set, linked through the configAssignments collection. Most
 * configuration getters first resolve the matching parameter set for a Configuration through
 * ConfigurationAssignment, then read one value from it, and return null (or NmType.NONE for the NM
 * type) when no set is assigned. The two outlier checks calculate a SignalMatrix for this bus and
 * report CAN messages whose protocol id falls outside a base-plus-count range. The triggering and
 * comm-node overrides narrow the superclass results to their CAN types, and the factory hooks make
 * the superclass create CAN-specific triggerings, frame instances and assignments.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.CANFrame;
import de.evrirel.eedb.network.businessobjects.can.CANFrameInstance;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CANMessageTriggeringCommNode;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.attributeRefs.ConfigurableGetterAttributeRef;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;

/**
 * This class depicts a CAN Bus
 *
 */
@Entity
@Table(name = "C_BUS")
@DiscriminatorValue("CANBus")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class CANBus extends BusWithMessageTriggerings implements
        IVisibilityFlag {

    /** 
     * Default for the database column DBC_VAGTP20_SETUPSTARTADR 
     */
    public static final int DBC_VAGTP20_SETUPSTARTADDRESS = 512;

    /** 
     * Default for the database column DBC_VAGTP20_SETUPMSGCOUNT 
     */
    public static final int DBC_VAGTP20_SETUPMESSAGECOUNT = 128;
   
    /**
     * Values for DBC_GENNWMAPBUSSLEEP
     */
    public static final String DBC_GENNWMAPBUSSLEEP_OSEK = "apBusSleep()"; 
    
    /**
     * Values for DBC_GENNWMAPBUSSLEEP
     */ 
    public static final String DBC_GENNWMAPBUSSLEEP_NMHIGH = "NMIndNetSDN()"; 
     
    /**
     * Values for DBC_GENNWMAPCANOFF
     */
    public static final String DBC_GENNWMAPCANOFF_OSEK = "apCanOff()"; 
    
    /**
     * Values for DBC_GENNWMAPCANOFF
     */ 
    public static final String DBC_GENNWMAPCANOFF_NMHIGH = "NMIndnetOff()"; 

    /**
     * Values for DBC_GENNWMAPCANON
     */
    public static final String DBC_GENNWMAPCANON_OSEK = "apCanOn()"; 
    
    /**
     * Values for DBC_GENNWMAPCANON
     */ 
    public static final String DBC_GENNWMAPCANON_NMHIGH = "NMIndnetOn()"; 
    
    /**
     * Values for DBC_GENNWMGOTOMODE_AWAKE
     */
    public static final String DBC_GENNWMGOTOMODE_AWAKE_OSEK = "gotoMode_Awake()"; 
    
    /**
     * Values for DBC_GENNWMGOTOMODE_AWAKE
     */ 
    public static final String DBC_GENNWMGOTOMODE_AWAKE_NMHIGH = "Nmh_ReqNetOn()"; 
    
    /**
     * Values for DBC_GENNWMGOTOMODE_BUSSLEEP
     */
    public static final String DBC_GENNWMGOTOMODE_BUSSLEEP_OSEK = "gotoMode_Bussleep()"; 
    
    /**
     * Values for DBC_GENNWMGOTOMODE_BUSSLEEP
     */ 
    public static final String DBC_GENNWMGOTOMODE_BUSSLEEP_NMHIGH = "Nmh_ReqNetOff()"; 
    
    /**
     * Values for DBC_GENNWMTALKNM
     */
    public static final String DBC_GENNWMTALKNM_OSEK = "talkNM()"; 
    
    /**
     * Values for DBC_GENNWMTALKNM
     */ 
    public static final String DBC_GENNWMTALKNM_NMHIGH = "Nmh_ReqNetOn()"; 
    
    /**
     * Values for DBC_NMTYPE
     */
    public static final String DBC_NMTYPE_OSEK = "VAG-OSEK";
        
    /**
     * Values for DBC_NMTYPE
     */
    public static final String DBC_NMTYPE_NMHIGH = "VAG-High";

    /**
     * Values for DBC_GENNWMSLEEPTIME
     */
    public static final Integer DBC_GENNWMSLEEPTIME = 30000;
    
    /**
     * Values for DBC_GENNWMAPCANNORMAL
     */
    public static final String DBC_GENNWMAPCANNORMAL = "apCanNormal()"; 
    
    /**
     * Values for DBC_GENNWMAPCANSLEEP
     */
    public static final String DBC_GENNWMAPCANSLEEP = "apCanSleep()"; 
    
    /**
     * Values for DBC_GENNWMAPCANWAKEUP
     */
    public static final String DBC_GENNWMAPCANWAKEUP = "apCanWakeUp()"; 
    
    /**
     * Value for database column DBC_NMHBASEADDRESS
     */
    public static final int DBC_NMHBASEADDRESS = 1728;
   
    /**
     * Value for database column DBC_NMHMESSAGECOUNT
     */
    public static final int DBC_NMHMESSAGECOUNT = 64;
   
    /**
     * Value for database column DBC_NMBASEADDRESS
     */
    public static final int DBC_NMBASEADDRESS = 1024;
   
    /**
     * Value for database column DBC_NMMESSAGECOUNT
     */
    public static final int DBC_NMMESSAGECOUNT = 64;

    /**
     * Public default baudrate, a classical 500K value; the getters in this class read the baudrate
     * from the resolved parameter set instead.
     */
    public static final CANBusParameter.BaudrateType DBC_BAUDRATE = CANBusParameter.BaudrateType.CLASSICAL_500K;

    /**
     * Each MIN/MAX pair below holds a lower and an upper value for one setting, e.g. sample point
     * 80 to 84.
     */
    public static final int DBC_SAMPLEPOINTMIN = 80;

    public static final int DBC_SAMPLEPOINTMAX = 84;

    public static final int DBC_SYNCJUMPWIDTHMIN = 2;

    public static final int DBC_SYNCJUMPWIDTHMAX = 4;

    public static final int DBC_NBTMIN = 10;

    public static final int DBC_NBTMAX = 20;

    /**
     * Returned by getDbcNmhTimeoutTimer only when the resolved NM type is VAG_NM_High; the next
     * two timer constants are returned under the same rule.
     */
    public static final int DBC_NMHTIMEOUTTIMER = 1000;

    public static final int DBC_NMHWAITBUSSLEEPTIMER = 750;
    
    public static final int DBC_NMHPREPAREBUSSLEEPTIMER = 500;

    public static final int DBC_NMHLONGTIMER = 100;

    public static final int DBC_NMHNSTART = 5;

    /**
     * FD_ values form a separate group; several pairs give one value for both bounds, e.g. sample
     * point 70 to 70 and NBT 20 to 20.
     */
    public static final boolean FD_BAUDRATESWITCH = true;

    public static final int FD_SAMPLEPOINTMIN = 70;

    public static final int FD_SAMPLEPOINTMAX = 70;

    public static final int FD_SYNCJUMPWIDTHMIN = 6;

    public static final int FD_SYNCJUMPWIDTHMAX = 6;

    public static final int FD_NBTMIN = 20;

    public static final int FD_NBTMAX = 20;

    public static final int FD_SECONDARYSAMPLEPOINTMIN = 70;
 
    public static final int FD_SECONDARYSAMPLEPOINTMAX = 70;
    
    /**
     * Attribute reference named "CANBusParameterPrim", typed as an inheritable to-one relation;
     * getCANBusParameter resolves the actual target through it.
     */
    public static final ConfigurableAttributeRef<CANBusParameter, InheritableToOneRelation<CANBusParameter>> CAN_PARAMETER_PRIM_REF = ConfigurableAttributeRef
            .create(CANBus.class, "CANBusParameterPrim", CANBusParameter.class,
                    InheritableToOneRelation.class);

    /**
     * Getter-style reference for the resolved CAN bus parameter set, without the relation wrapper.
     */
    public static final ConfigurableGetterAttributeRef<CANBusParameter> CAN_PARAMETER_REF = ConfigurableGetterAttributeRef
            .create(CANBus.class, "CANBusParameter", CANBusParameter.class);

    /**
     * NM counterpart of CAN_PARAMETER_PRIM_REF; getNMParameter resolves through it.
     */
    public static final ConfigurableAttributeRef<CANNMParameter, InheritableToOneRelation<CANNMParameter>> NM_PARAMETER_PRIM_REF = ConfigurableAttributeRef
            .create(CANBus.class, "NMParameterPrim", CANNMParameter.class,
                    InheritableToOneRelation.class);

    /**
     * Getter-style reference for the resolved NM parameter set.
     */
    public static final ConfigurableGetterAttributeRef<CANNMParameter> NM_PARAMETER_REF = ConfigurableGetterAttributeRef
            .create(CANBus.class, "NMParameter", CANNMParameter.class);

    /**
     * Single parent class, handed out by getParentVersionClasses.
     */
    private static final Class<?>[] PARENT_VERSION_CLASSES = { FlexRayChannel.class };

    /**
     * Five child classes; the instance method getChildrenVersions separately collects the
     * parameter sets and frames of this bus.
     */
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = {
            CANMessage.class, MessageStructure.class, CANBusParameter.class,
            CANNMParameter.class, CANFrame.class };
    
    /**
     * Private value that getDbcGenNWMSleeptime returns for every configuration; it is a different
     * number from the public DBC_GENNWMSLEEPTIME (4000 here, 30000 there).
     */
    private static final Integer NWM_SLEEPTIME = 4000;

    /**     
     * Start address for VAG specific TP20 broadcast message of the ESP
     */
    @Column(name = "DBC_VAGTP20_SETUPSTARTADR")
    private Integer dbcVAGTP20_SetupStartAddress = DBC_VAGTP20_SETUPSTARTADDRESS;
    
    /**
     * Number of continuos messages reserved for VAG specific TP20 broadcast message of the ESP
     */
    @Column(name = "DBC_VAGTP20_SETUPMSGCOUNT")
    private Integer dbcVAGTP20_SetupMessageCount = DBC_VAGTP20_SETUPMESSAGECOUNT;
    
    /**
     * Owning side is the assignment's owner field; cascade ALL with orphanRemoval means an
     * assignment dropped from this set is deleted when persisted. The constructors shown do not
     * create the set; initializeAssociations does.
     */
    @OneToMany(mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
    @BatchFetch(BatchFetchType.JOIN)
    private Set<ConfigurationAssignment4CANBus> configAssignments;
    
    /**
     * Creates an uninitialized CANBus
     */
    public CANBus() {
    }

    /**
     * Must run before any assignment is added, since addConfigurationAssignment writes into the
     * set created here.
     */
    @Override
    public void initializeAssociations() {
        // Superclass associations are set up first, then this class's set.
        super.initializeAssociations();
        // Replaces any existing set with an empty one, so calling this on a populated bus drops
        // its assignments from memory.
        configAssignments = new HashSet<ConfigurationAssignment4CANBus>();
    }

    /**
     * Creates a new CANBus with name
     * 
     * @param n
     *            the name
     */
    public CANBus(String n) {
        // The name is handled entirely by the superclass constructor.
        super(n);
    }

    /**
     * Returns the shared static array itself, so a write into it is seen by every caller.
     */
    public static Class<?>[] getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;
    }

    /**
     * Same as above: the shared static array is returned, not a copy.
     */
    public static Class<?>[] getChildrenVersionClasses() {
        return CHILDREN_VERSION_CLASSES;
    }

    @Override
    protected CANBus copy(ObjectRegistry reg,
            Map<VersionPart, VersionPart> copyMap) {
        // Only narrows the superclass result to CANBus so callers need no cast.
        return (CANBus) super.copy(reg, copyMap);
    }

    @Override
    public Collection<Element> getChildrenVersions() {
        // Superclass children are copied into a new HashSet, so duplicates collapse and the caller
        // gets a fresh mutable set each call.
        HashSet<Element> res = new HashSet<Element>(super.getChildrenVersions());
        // Adds every CAN bus parameter set referenced by any assignment, not only those of one
        // configuration; the next two lines do the same for NM sets and frames.
        res.addAll(getCANBusParameters());
        res.addAll(getNMParameters());
        res.addAll(getFrames());
        return res;
    }

    @Override
    public ConfigurationAssignment4CANBus createNewConfigurationAssignment() {
        // Returns a fresh assignment with no owner; addConfigurationAssignment sets the owner.
        return new ConfigurationAssignment4CANBus();
    }

    @Override
    public Collection<ConfigurationAssignment4CANBus> getConfigurationAssignments() {
        // Read-only view; it reflects later changes, but changes must go through
        // add/removeConfigurationAssignment.
        return Collections.unmodifiableCollection(configAssignments);
    }

    @Override
    public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
        // The assignment is released before it leaves the set; removal then lets orphanRemoval
        // delete it on persist.
        cfgAss.release();
        configAssignments.remove(cfgAss);
    }

    @Override
    protected void addConfigurationAssignment(ConfigurationAssignment ca) {
        // Any assignment type other than ConfigurationAssignment4CANBus fails here with a
        // ClassCastException.
        ConfigurationAssignment4CANBus tca = (ConfigurationAssignment4CANBus) ca;
        configAssignments.add(tca);
        // Sets the back-reference, since the mappedBy owner field is what the persisted relation
        // is stored through.
        tca.primSetOwner(this);
    }

    /**
     * Each NM getter follows this pattern: resolve the NM parameter set for cfg, then read one
     * value, or return null when no set is assigned for that configuration.
     */
    public String getDbcGenNWMTalkNM(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcGenNWMTalkNM() : null;
    }

    public String getDbcGenNWMApBusSleep(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcGenNWMApBusSleep() : null;
    }

    /**
     * Ignores cfg and the NM parameter set; the result is 4000 for every configuration.
     */
    public Integer getDbcGenNWMSleeptime(Configuration cfg) {
        return CANBus.NWM_SLEEPTIME;
    }

    public String getDbcGenNWMApCanNormal(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcGenNWMApCanNormal() : null;
    }

    public String getDbcGenNWMApCanOff(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcGenNWMApCanOff() : null;
    }

    public String getDbcGenNWMApCanOn(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcGenNWMApCanOn() : null;
    }

    public String getDbcGenNWMApCanSleep(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcGenNWMApCanSleep() : null;
    }

    public String getDbcGenNWMApCanWakeUp(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcGenNWMApCanWakeUp() : null;
    }

    public String getDbcGenNWMGotoMode_Awake(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcGenNWMGotoMode_Awake() : null;
    }

    public String getDbcGenNWMGotoMode_BusSleep(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcGenNWMGotoMode_BusSleep() : null;
    }

    /**
     * Unlike the other getters, falls back to NmType.NONE rather than null when no NM set is
     * assigned, which the isNmType checks rely on.
     */
    public CANNMParameter.NmType getDbcNMType(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcNMType() : CANNMParameter.NmType.NONE;
    }

    /**
     * Reads from the CAN bus parameter set rather than the NM set; null when none is assigned.
     */
    public CANBusParameter.DbcManufacturer getDbcManufacturer(Configuration cfg) {
        CANBusParameter p = getCANBusParameter(cfg);
        return p != null ? p.getDbcManufacturer() : null;
    }

    public Integer getDbcNmhBaseAddress(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcNmhBaseAddress() : null;
    }

    public Integer getDbcNmhMessageCount(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcNmhMessageCount() : null;
    }

    public Integer getDbcNmBaseAddress(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcNmBaseAddress() : null;
    }

    public Integer getDbcNmMessageCount(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcNmMessageCount() : null;
    }

    /**
     * @return the dbcVAGTP20_SetupStartAddress
     */
    public Integer getDbcVAGTP20_SetupStartAddress() {
        // TP20 values are plain fields of the bus, so they are the same in every configuration,
        // unlike the parameter-set values.
        return dbcVAGTP20_SetupStartAddress;
    }

    /**
     * @param pDbcVAGTP20_SetupStartAddress the dbcVAGTP20_SetupStartAddress to set
     */
    public void setDbcVAGTP20_SetupStartAddress(Integer pDbcVAGTP20_SetupStartAddress) {
        // Accepts null; getTP20MsgOutliers then skips its range check for every message.
        dbcVAGTP20_SetupStartAddress = pDbcVAGTP20_SetupStartAddress;
    }

    /**
     * @return the dbcVAGTP20_SetupMessageCount
     */
    public Integer getDbcVAGTP20_SetupMessageCount() {
        return dbcVAGTP20_SetupMessageCount;
    }

    /**
     * @param pDbcVAGTP20_SetupMessageCount the dbcVAGTP20_SetupMessageCount to set
     */
    public void setDbcVAGTP20_SetupMessageCount(Integer pDbcVAGTP20_SetupMessageCount) {
        dbcVAGTP20_SetupMessageCount = pDbcVAGTP20_SetupMessageCount;
    }

    /**
     * Also true when no NM parameter set is assigned, through the NONE fallback in getDbcNMType.
     */
    public boolean isNmTypeNone(Configuration cfg) {
        boolean ret = false;
        if (getDbcNMType(cfg).equals(CANNMParameter.NmType.NONE)) {
            ret = true;
        }

        return ret;
    }

    public boolean isNmTypeOsek(Configuration cfg) {
        boolean ret = false;
        if (getDbcNMType(cfg).equals(CANNMParameter.NmType.VAG_OSEK)) {
            ret = true;
        }

        return ret;
    }

    public boolean isNmTypeHigh(Configuration cfg) {
        boolean ret = false;
        if (getDbcNMType(cfg).equals(CANNMParameter.NmType.VAG_NM_High)) {
            ret = true;
        }

        return ret;
    }
    
    /**
     * Check if DBC Manufacturer is set to VAGs own manufacturer ID
     * @param cfg
     * @return true in case manufacturer ID is VAG 
     */
    public boolean isManufacturerVAG(Configuration cfg) {
        // Constant-first equals, so a null manufacturer gives false instead of an exception.
        return CANBusParameter.DbcManufacturer.VAG.equals(getDbcManufacturer(cfg));
    }
    /**
     * @return Names of NM messages whose protocol identifier lies outside the range reserved for NM messages on this bus.
     */
    public Collection<String> getNMMsgOutliers(Configuration cfg) {
        // Stays empty when the NM type is neither VAG_NM_High nor VAG_OSEK.
        Collection<String> outliers = new ArrayList<String>();

        // The matrix is built for this bus and cfg and calculated before its messages are read.
        SignalMatrix sigMatrix = new SignalMatrix(null, cfg, this);
        sigMatrix.calculate(cfg);

        // Only one branch runs; the High check comes first and uses the NMH base and count, the
        // OSEK branch the NM base and count.
        if (isNmTypeHigh(cfg)) {
            for (Message msg : sigMatrix.getMessages()) {
                // A message is reported only if it is a high NM CAN message, both bounds are set,
                // and its id is below base or above base plus count. With base 1728 and count 64,
                // ids 1728 through 1792 pass and 1727 or 1793 are reported; both ends are
                // inclusive.
                if (msg instanceof CANMessage
                        && ((CANMessage) msg).isTypeNetworkManagementHigh()
                        && this.getDbcNmhBaseAddress(cfg) != null
                        && this.getDbcNmhMessageCount(cfg) != null
                        && (this.getDbcNmhBaseAddress(cfg) > msg.getProtocolId()
                                || msg.getProtocolId() > this
                                        .getDbcNmhBaseAddress(cfg) 
                                        + this.getDbcNmhMessageCount(cfg))) {
                    // The name here is built with the configuration.
                    outliers.add(msg.getNameAndNumber(cfg));
                }
            }
        } else if (isNmTypeOsek(cfg)) {
            // Same scan as above, but for messages of the plain network-management type.
            for (Message msg : sigMatrix.getMessages()) {
                // Same inclusive check; with base 1024 and count 64, ids 1024 through 1088 pass.
                if (msg instanceof CANMessage
                        && ((CANMessage) msg).isTypeNetworkManagement()
                        && this.getDbcNmBaseAddress(cfg) != null
                        && this.getDbcNmMessageCount(cfg) != null
                        && (this.getDbcNmBaseAddress(cfg) > msg.getProtocolId()
                                || msg.getProtocolId() > this
                                        .getDbcNmBaseAddress(cfg) 
                                        + this.getDbcNmMessageCount(cfg))) {
                    // Here the name is built without the configuration.
                    outliers.add(msg.getNameAndNumber());
                }
            }
        }
        return outliers;
    }
    /**
     * Checks if TP20 messages have a protocolID outside the range defined by the parameters defined for the current bus.
     * @param config
     * @return Names of TP20 messages whose protocol identifier lies outside the range reserved for TP20 setup messages on this bus.
     */
    public Collection<String> getTP20MsgOutliers(Configuration config) {
        // Runs regardless of the NM type.
        Collection<String> outliers = new ArrayList<String>();

        // Same matrix setup as in getNMMsgOutliers, calculated before its messages are read.
        SignalMatrix sigMatrix = new SignalMatrix(null, config, this);
        sigMatrix.calculate(config);

        for (Message msg : sigMatrix.getMessages()) {
            // Uses the bus's own TP20 fields; with the defaults 512 and 128, ids 512 through 640
            // pass, and 511 or 641 are reported.
            if (msg instanceof CANMessage
                    && ((CANMessage) msg).isTypeTransportProtocolTp20()
                    && this.getDbcVAGTP20_SetupStartAddress() != null
                    && this.getDbcVAGTP20_SetupMessageCount() != null
                    && (this.getDbcVAGTP20_SetupStartAddress() > msg.getProtocolId()
                            || msg.getProtocolId() > this
                                    .getDbcVAGTP20_SetupStartAddress() 
                                    + this.getDbcVAGTP20_SetupMessageCount())) {
                outliers.add(msg.getNameAndNumber());
            }
        }
        return outliers;
    }
    
    /**
     * Returns true if this CANBus uses a CAN FD (non-classical) baudrate
     * @return true if CAN FD
     */
    public boolean isBusTypeFD(Configuration cfg) {
        // False when no parameter set or no baudrate is assigned; otherwise the negation of the
        // baudrate's isClassical. Together with isClassical, both can be false at once.
        CANBusParameter p = getCANBusParameter(cfg);
        return p != null && p.getDbcBaudrate() != null ? !p.getDbcBaudrate().isClassical() : false;
    }
    
    public String getDbcBusType(Configuration cfg) {
        CANBusParameter p = getCANBusParameter(cfg);
        // Bus type string comes from the baudrate value; null when no set or baudrate is assigned.
        return p != null && p.getDbcBaudrate() != null ? p.getDbcBaudrate().getBusType() : null;
    }
    
    public Integer getDbcBaudrate(Configuration cfg) {
        CANBusParameter p = getCANBusParameter(cfg);
        // Speed of the baudrate value; null under the same conditions as above.
        return p != null && p.getDbcBaudrate() != null ? p.getDbcBaudrate().getSpeed() : null;
    }

    public Integer getDbBaudrate(Configuration cfg) {
        CANBusParameter p = getCANBusParameter(cfg);
        // Returns the FD speed of the baudrate, not the classical speed returned by
        // getDbcBaudrate.
        return p != null && p.getDbcBaudrate() != null ? p.getDbcBaudrate().getFdSpeed() : null;
    }

    /**
     * The sample point, sync jump width and NBT getters pass straight through from the CAN bus
     * parameter set, null when none is assigned.
     */
    public Integer getDbcSamplePointMin(Configuration cfg) {
        CANBusParameter p = getCANBusParameter(cfg);
        return p != null ? p.getDbcSamplePointMin() : null;
    }
   
    public Integer getDbcSamplePointMax(Configuration cfg) {
        CANBusParameter p = getCANBusParameter(cfg);
        return p != null ? p.getDbcSamplePointMax() : null;
    }

    public Integer getDbcSyncJumpWidthMin(Configuration cfg) {
        CANBusParameter p = getCANBusParameter(cfg);
        return p != null ? p.getDbcSyncJumpWidthMin() : null;
    }

    public Integer getDbcSyncJumpWidthMax(Configuration cfg) {
        CANBusParameter p = getCANBusParameter(cfg);
        return p != null ? p.getDbcSyncJumpWidthMax() : null;
    }

    public Integer getDbcNbtMin(Configuration cfg) {
        CANBusParameter p = getCANBusParameter(cfg);
        return p != null ? p.getDbcNbtMin() : null;
    }

    public Integer getDbcNbtMax(Configuration cfg) {
        CANBusParameter p = getCANBusParameter(cfg);
        return p != null ? p.getDbcNbtMax() : null;
    }

    public Integer getDbcNmhTimeoutTimer(Configuration cfg) {
        // Gives the constant only for VAG_NM_High and null for every other type, including NONE.
        if (this.getDbcNMType(cfg) == CANNMParameter.NmType.VAG_NM_High) {
            return DBC_NMHTIMEOUTTIMER;
        }
        return null;
    }

    public Integer getDbcNmhWaitBusSleepTimer(Configuration cfg) {
        if (this.getDbcNMType(cfg) == CANNMParameter.NmType.VAG_NM_High) {
            return DBC_NMHWAITBUSSLEEPTIMER;
        }
        return null;
    }
    
    public Integer getDbcNmhPrepareBusSleepTimer(Configuration cfg) {
        if (this.getDbcNMType(cfg) == CANNMParameter.NmType.VAG_NM_High) {
            return DBC_NMHPREPAREBUSSLEEPTIMER;
        }
        return null;
    }

    /**
     * Unlike the three timers above, the long timer and NStart are read from the NM parameter set,
     * not from constants.
     */
    public Integer getDbcNmhLongTimer(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcNmhLongTimer() : null;
    }
    
    public Integer getDbcNmhNStart(Configuration cfg) {
        CANNMParameter p = getNMParameter(cfg);
        return p != null ? p.getDbcNmhNStart() : null;
    }
    
    @Override
    public CANMessageTriggering findTriggeringFor(Message msg) {
        // Only narrows the superclass result to the CAN triggering type.
        return (CANMessageTriggering) super.findTriggeringFor(msg);
    }

    @Override
    public CANMessageTriggering findTriggeringFor(Configuration cfg,
            MessageStructure str) {
        return (CANMessageTriggering) super.findTriggeringFor(cfg, str);
    }

    @Override
    protected CANMessageTriggering createNewTriggering() {
        // Hook through which the superclass creates triggerings for this bus.
        return new CANMessageTriggering();
    }

    @Override
    public CANMessageTriggering addMessage(TriggeredMessage msg) {
        // Rejects any message that is not a CANMessage before the superclass adds it.
        Assert.isTrue(msg instanceof CANMessage);
        return (CANMessageTriggering) super.addMessage(msg);
    }

    @Override
    public Collection<CANMessageTriggering> getMessageTriggerings() {
        // Unchecked cast of the whole collection; elements are not checked at runtime.
        return (Collection<CANMessageTriggering>) super.getMessageTriggerings();
    }

    @Override
    public Collection<CANMessageTriggering> getMessageTriggerings(
            Configuration cfg) {
        return (Collection<CANMessageTriggering>) super
                .getMessageTriggerings(cfg);
    }

    @Override
    public CANMessageTriggeringCommNode createCommNode(Configuration cfg,
            ECU ecu, CommNode.Direction dir, AbstractInfo info, AbstractSubInfo subInfo) {
        // Only StructureInfo yields a node; any other info gives null.
        if (!(info instanceof StructureInfo))
            return null;
        // The triggering is looked up by the info's structure for cfg; no triggering means no
        // node. subInfo must be a MessageSubInfo or null, otherwise the cast fails.
        CANMessageTriggering trg = findTriggeringFor(cfg, info.getStructure());
        return trg != null ? new CANMessageTriggeringCommNode(ecu, dir, trg,
                (StructureInfo) info, (MessageSubInfo) subInfo, this) : null;
    }

    @Override
    public CANMessageTriggeringCommNode createCommNode(Configuration cfg,
            ModuleInstance i, CommNode.Direction dir, AbstractInfo info,
            AbstractSubInfo subInfo) {
        // Same flow as the ECU overload, but the node is built for a module instance.
        if (!(info instanceof StructureInfo))
            return null;
        CANMessageTriggering trg = findTriggeringFor(cfg, info.getStructure());
        return trg != null ? new CANMessageTriggeringCommNode(i, dir, trg,
                (StructureInfo) info, (MessageSubInfo) subInfo, this) : null;
    }

    /**
     * Reads the assigned CAN bus parameter for the given configuration using
     * the inheritance
     * 
     * @param cfg
     *            a configuration
     * @return a pair of relation termination and CAN bus parameter
     */
    public InheritedValue<CANBusParameter> getCANBusParameterPrim(Configuration cfg) {
        // Returns the inheritable relation value, not the target; null is passed as the third
        // argument. getCANBusParameter resolves the actual set.
        return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
                ConfigurationAssignment4CANBus.CAN_BUS_PARAMETER_REF, null, cfg);
    }

    /**
     * Sets the assigned CAN bus parameter set
     * 
     * @param cfg
     *            a configuration
     * @param value
     *            the CAN bus parameter
     */
    public void setCANBusParameterPrim(Configuration cfg, InheritableToOneRelation<CANBusParameter> value) {
        // Writes the relation for cfg through the assignment machinery, which owns the assignments
        // of this bus.
        ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4CANBus.CAN_BUS_PARAMETER_REF, value,
                cfg);
    }

    /**
     * @return all CAN bus parameter defined for this CAN bus
     */
    public Collection<CANBusParameter> getCANBusParameters() {
        // Collects targets across all assignments regardless of configuration; getChildrenVersions
        // relies on this.
        return ConfigurationAssignment.getToOneTargets(this,
                ConfigurationAssignment4CANBus.CAN_BUS_PARAMETER_REF);
    }

    /**
     * Reads the assigned CanBusParameter for the given configuration using the
     * inheritance
     * 
     * @param cfg
     *            a configuration
     * @return the CanBusParameter
     */
    public CANBusParameter getCANBusParameter(Configuration cfg) {
        // Resolves through CAN_PARAMETER_PRIM_REF; null means no set is assigned, which every CAN
        // parameter getter above treats as "value unknown".
        return ConfigurationAssignment.getToOneTarget(this, CAN_PARAMETER_PRIM_REF, cfg);
    }
    
    /**
     * Reads the assigned NM bus parameter for the given configuration using
     * the inheritance
     * 
     * @param cfg
     *            a configuration
     * @return a pair of relation termination and the NM bus parameter
     */
    public InheritedValue<CANNMParameter> getNMParameterPrim(Configuration cfg) {
        // NM counterpart of getCANBusParameterPrim, returning the relation value rather than the
        // target.
        return ConfigurationAssignment.getValueFor(
            getConfigurationAssignments(),
                ConfigurationAssignment4CANBus.NM_BUS_PARAMETER_REF, null, cfg);
    }

    /**
     * Sets the assigned NM bus parameter set
     * 
     * @param cfg
     *            a configuration
     * @param value
     *            the NM bus parameter
     */
    public void setNMParameterPrim(Configuration cfg, InheritableToOneRelation<CANNMParameter> value) {
        // Writes the NM relation for cfg.
        ConfigurationAssignment.setValueFor(this,
                ConfigurationAssignment4CANBus.NM_BUS_PARAMETER_REF, value, cfg);
    }

    /**
     * Reads the assigned NmCanBusParameter for the given configuration using
     * the inheritance
     * 
     * @param cfg
     *            a configuration
     * @return the NmCanBusParameter
     */
    public CANNMParameter getNMParameter(Configuration cfg) {
        // Resolves the NM set through NM_PARAMETER_PRIM_REF; every NM getter and the NM type
        // checks start here.
        return ConfigurationAssignment.getToOneTarget(this, NM_PARAMETER_PRIM_REF, cfg);
    }

    /**
     * @return all NM bus parameter defined for this CAN bus
     */
    public Collection<CANNMParameter> getNMParameters() {
        // All NM sets across every assignment, used by getChildrenVersions.
        return ConfigurationAssignment.getToOneTargets(this,
            ConfigurationAssignment4CANBus.NM_BUS_PARAMETER_REF);
    }

    @Override
    public boolean isCANBus() {
        // Lets callers test for a CAN bus without an instanceof check.
        return true;
    }

    @Override
    public ECU.TPType getTpType() {
        // Bus-level transport protocol type reported for CAN.
        return ECU.TPType.CAN;
    }

    @Override
    protected FrameInstance createNewFrameInstance() {
        // Makes frame instances created by the superclass CAN-specific.
        return new CANFrameInstance();
    }

    /**
     * @return True if this CANBus is classical (Baudrate) 
     */
    public boolean isClassical(Configuration cfg) {
        // False when no parameter set or baudrate is assigned, so a bus with no baudrate reports
        // neither classical nor FD.
        CANBusParameter p = getCANBusParameter(cfg);
        return p != null && p.getDbcBaudrate() != null ? p.getDbcBaudrate().isClassical() : false;
    }
}
