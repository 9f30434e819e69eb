/*
 * A persistent CAN bus parameter set that holds the limits for sample point, sync jump width and
 * NBT for the DBC (nominal) phase, plus the matching CAN FD data-phase limits, the chosen baud
 * rate and the manufacturer. Both constructors call init(), which seeds the limits from CANBus
 * static defaults. The FD limits are seeded only when the default baud rate is an FD type. Baud
 * rate and manufacturer live in transient enum fields and are stored as enum names through the
 * property-access TL getter and setter pairs. The CANBus owners are derived from a set of
 * ConfigurationAssignment4CANBus back references, which the assignments keep current through
 * primAddCANBus and primRemoveCANBus.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Convert;

/**
 * Stored in CANBUS_PARAM under the discriminator value CANBusParameter. Field access is the
 * default, so annotated fields map directly; only the two TL getters switch to property access.
 */
@Entity
@Table(name = "CANBUS_PARAM")
@DiscriminatorValue("CANBusParameter")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class CANBusParameter extends StandardElement
{
    /**
     * List of allowed baudrates for CANbus.
     */
    public static final Integer[] BAUDRATES = new Integer[] { 100000, 500000 };

    /**
     * List of allowed sample points for CANbus
     */
    public static final Integer[] DBCSAMPLEPOINTS = new Integer[] { 75, 76, 77, 78, 79,
                                                                    80, 81, 82, 83, 84,
                                                                    85, 86, 87, 88 };

    /** List of allowed jump widths for CANbus */
    public static final Integer[] JUMPWIDTHS = new Integer[]
    {
        1, 2, 3, 4
    };

    /** List of allowed NBTs */
    public static final Integer[] NBT = new Integer[]
    { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
      11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
      21, 22, 23, 24, 25, 26, 27, 28, 29, 30 };

    /** {@link Element}s of this class can be used by the following <code>VersionContainer</code>s. */
    private static final Class<?>[] PARENT_VERSION_CLASSES = { CANBus.class };
    /** {@link Element}s of this class can have the following <code>VersionContainer</code>s in their assemblyGroup. */
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = {};

    /**
     * CANBus is the sole parent type, which matches getParentVersions returning CANBus owners.
     */
    public static Class<?>[] getParentVersionClasses()
    {
        return PARENT_VERSION_CLASSES;
    }

    /**
     * The array is empty, consistent with getChildrenVersions returning an empty set.
     */
    public static Class<?>[] getChildrenVersionClasses()
    {
        return CHILDREN_VERSION_CLASSES;
    }


    /** Supported baudrate types (Classical and FD) */
    public static enum BaudrateType
    {
        /**
         * NONE has no rate: getSpeed and getFdSpeed return 0, toString returns "" and getBusType
         * returns null through their default branches.
         */
        NONE,
        CLASSICAL_100K,
        CLASSICAL_500K,
        CLASSICAL_1000K,
        FD_5000K,
        FD_10000K,
        FD_20000K,
        FD_40000K,
        FD_50000K;

        @Override
        public String toString()
        {
            // FD labels read "<data rate> FD @ <nominal rate>". For example, FD_20000K gives
            // "2000k FD @ 500k", matching getFdSpeed 2000000 and getSpeed 500000.
            switch (this)
            {
                case CLASSICAL_100K:
                    return "100k Classical";
                case CLASSICAL_500K:
                    return "500k Classical";
                case CLASSICAL_1000K:
                    return "1000k Classical";
                case FD_5000K:
                    return "500k FD @ 500k";
                case FD_10000K:
                    return "1000k FD @ 500k";
                case FD_20000K:
                    return "2000k FD @ 500k";
                case FD_40000K:
                    return "4000k FD @ 500k";
                case FD_50000K:
                    return "5000k FD @ 500k";
                default:
                    return "";
            }
        }

        /**
         * Returns the nominal bit rate in bit/s. Every FD constant shares the 500000 arbitration
         * rate, so only getFdSpeed tells the FD entries apart.
         */
        public int getSpeed()
        {
            switch (this)
            {
                case CLASSICAL_100K:
                    return 100000;
                case CLASSICAL_500K:
                    return 500000;
                case CLASSICAL_1000K:
                    return 1000000;
                case FD_5000K:
                case FD_10000K:
                case FD_20000K:
                case FD_40000K:
                case FD_50000K:
                    return 500000;
                default:
                    return 0;
            }
        }

        /**
         * Returns the data-phase rate in bit/s. It is 0 for classical types and for NONE, so a
         * zero here means there is no FD phase.
         */
        public int getFdSpeed()
        {
            switch (this)
            {
                case CLASSICAL_100K:
                case CLASSICAL_500K:
                case CLASSICAL_1000K:
                    return 0;
                case FD_5000K:
                    return 500000;
                case FD_10000K:
                    return 1000000;
                case FD_20000K:
                    return 2000000;
                case FD_40000K:
                    return 4000000;
                case FD_50000K:
                    return 5000000;
                default:
                    return 0;
            }
        }

        /**
         * Returns null for NONE, so callers must handle a missing bus type.
         */
        public String getBusType()
        {
            switch (this)
            {
                case CLASSICAL_100K:
                case CLASSICAL_500K:
                case CLASSICAL_1000K:
                    return "CAN";
                case FD_5000K:
                case FD_10000K:
                case FD_20000K:
                case FD_40000K:
                case FD_50000K:
                    return "CAN FD";
                default:
                    return null;
            }
        }

        /**
         * NONE is neither classical nor FD, so isClassical and isFD can both be false.
         */
        public boolean isClassical()
        {
            switch (this)
            {
                case CLASSICAL_100K:
                case CLASSICAL_500K:
                case CLASSICAL_1000K:
                    return true;
                default:
                    return false;
            }
        }
        public boolean isFD()
        {
            switch (this)
            {
                case FD_5000K:
                case FD_10000K:
                case FD_20000K:
                case FD_40000K:
                case FD_50000K:
                    return true;
                default:
                    return false;
            }
        }
    }

    /** Supported DBC manufacturers */
    public static enum DbcManufacturer
    {
        /**
         * NONE is the value init assigns and the value setTLDbcManufacturer uses when the stored
         * name is null.
         */
        NONE,
        AUDI,
        VW,
        PAG,
        VAG;
    }
    
    /**
     * Transient because the value is persisted as a name through getTLDbcBaudrate in column
     * DBC_BAUDRATE.
     */
    @Transient
    private BaudrateType dbcBaudrate;

    /**
     * Transient because the value is persisted as a name through getTLDbcManufacturer in column
     * DBC_MANUFACT.
     */
    @Transient
    private DbcManufacturer dbcManufacturer;

    @Column(name = "DBC_SAMPLEMAX")
    private Integer dbcSamplePointMax;

    @Column(name = "DBC_SAMPLEMIN")
    private Integer dbcSamplePointMin;

    @Column(name = "DBC_SYNCJUMPMAX")
    private Integer dbcSyncJumpWidthMax;

    @Column(name = "DBC_SYNCJUMPMIN")
    private Integer dbcSyncJumpWidthMin;

    @Column(name = "DBC_NBTMIN")
    private Integer dbcNbtMin;

    @Column(name = "DBC_NBTMAX")
    private Integer dbcNbtMax;

    /**
     * Mapped through the converter named BooleanConverter. It is a primitive, so it is never null,
     * and init sets it to true.
     */
    @Column(name = "FD_BAUDRATESWITCH")
    @Convert("BooleanConverter")
    private boolean fdBaudrateSwitch;

    /**
     * This and the following FD limits stay null unless init saw an FD default baud rate or a
     * setter assigned them.
     */
    @Column(name = "FD_SECONDARYSAMPLEMIN")
    private Integer fdSecondarySamplePointMin;

    @Column(name = "FD_SECONDARYSAMPLEMAX")
    private Integer fdSecondarySamplePointMax;

    @Column(name = "FD_SAMPLEMIN")
    private Integer fdSamplePointMin;

    @Column(name = "FD_SAMPLEMAX")
    private Integer fdSamplePointMax;

    @Column(name = "FD_SYNCJUMPMIN")
    private Integer fdSyncJumpWidthMin;

    @Column(name = "FD_SYNCJUMPMAX")
    private Integer fdSyncJumpWidthMax;

    @Column(name = "FD_NBTMIN")
    private Integer fdNbtMin;

    @Column(name = "FD_NBTMAX")
    private Integer fdNbtMax;

    /**
     * Inverse side of ConfigurationAssignment4CANBus.canBusParameter, so the assignment side owns
     * the relation in the database. The set is created in initializeAssociations and filled
     * through primAddCANBus.
     */
    @OneToMany(targetEntity=ConfigurationAssignment4CANBus.class, mappedBy = "canBusParameter")
    private Set<ConfigurationAssignment4CANBus> backCANBusses;

    /** Default Constructor. */
    public CANBusParameter()
    {
        // With JPA the no-arg constructor runs first, so init's defaults apply until the loaded
        // column values replace them.
        init();
    }

    public CANBusParameter(String name)
    {
        super(name);
        init();
    }

    /**
     * dbcBaudrate must be assigned before the isFD check below, because that check decides whether
     * the FD limits get defaults.
     */
    private void init()
    {
        dbcManufacturer = DbcManufacturer.NONE;

        dbcBaudrate = CANBus.DBC_BAUDRATE;

        dbcSamplePointMin = CANBus.DBC_SAMPLEPOINTMIN;
        dbcSamplePointMax = CANBus.DBC_SAMPLEPOINTMAX;
        dbcSyncJumpWidthMin = CANBus.DBC_SYNCJUMPWIDTHMIN;
        dbcSyncJumpWidthMax = CANBus.DBC_SYNCJUMPWIDTHMAX;
        dbcNbtMin = CANBus.DBC_NBTMIN;
        dbcNbtMax = CANBus.DBC_NBTMAX;

        fdBaudrateSwitch = true;

        // FD defaults are copied only when CANBus.DBC_BAUDRATE is an FD type. Otherwise the FD
        // getters return null until set.
        if (dbcBaudrate.isFD())
        {
            fdSamplePointMin = CANBus.FD_SAMPLEPOINTMIN;
            fdSamplePointMax = CANBus.FD_SAMPLEPOINTMAX;
            fdSyncJumpWidthMin = CANBus.FD_SYNCJUMPWIDTHMIN;
            fdSyncJumpWidthMax = CANBus.FD_SYNCJUMPWIDTHMAX;
            fdNbtMin = CANBus.FD_NBTMIN;
            fdNbtMax = CANBus.FD_NBTMAX;
            fdSecondarySamplePointMin = CANBus.FD_SECONDARYSAMPLEPOINTMIN;
            fdSecondarySamplePointMax = CANBus.FD_SECONDARYSAMPLEPOINTMAX;
        }
    }

    @Override
    public void initializeAssociations ()
    {
        super.initializeAssociations();

        // This is the only place backCANBusses is created, so it must run before primAddCANBus,
        // primRemoveCANBus or getCANBusses touch the set.
        backCANBusses = new HashSet<ConfigurationAssignment4CANBus>();
    }

    /**
     * Delegates to the superclass copy and only narrows the result type. No field is copied here.
     */
    @Override
    protected CANBusParameter copy(ObjectRegistry registry, Map<VersionPart, VersionPart> copyMap)
    {
        /* No deep copy of the CANBus objects */
        return (CANBusParameter)super.copy(registry, copyMap);
    }

    @Override
    public Collection<CANBus> getParentVersions()
    {
        // Covers every owning CANBus across all configurations. Use
        // getUsingParentVersionsInConfiguration for a single configuration.
        return this.getCANBusses();
    }

    @Override
    public Collection<Element> getBequeathingParentVersions()
    {
        // Returns an empty set because no parent passes values down to this element.
        return Collections.emptySet();
    }

    @Override
    public Collection<CANBus> getUsingParentVersionsInConfiguration(Configuration cfg)
    {
        // Narrows the owners to those that reference this parameter set in cfg.
        return this.getCANBusses(cfg);
    }

    /**
     * Package-private hook called from the assignment side to keep the inverse set in step.
     * Because the set is a HashSet, adding the same assignment twice keeps one entry.
     */
    void primAddCANBus(ConfigurationAssignment4CANBus ca)
    {
        backCANBusses.add(ca);
    }

    void primRemoveCANBus(ConfigurationAssignment4CANBus ca)
    {
        backCANBusses.remove(ca);
    }

    public Set<CANBus> getCANBusses(Configuration cfg)
    {
        // Starts from all owners and keeps those whose CAN_PARAMETER_REF assignment points to this
        // object in cfg.
        return ConfigurationAssignment.filterToOneSourcesFor(getCANBusses(), CANBus.CAN_PARAMETER_REF, this, cfg);
    }

    public Set<CANBus> getCANBusses()
    {
        // Maps each back-reference assignment to its owning CANBus. It is recomputed on every call
        // from the current set.
        return VersionPart.collectOwners(CANBus.class, backCANBusses);
    }

    @Override
    public Collection<Element> getChildrenVersions()
    {
        return Collections.emptySet();
    }

    public BaudrateType getDbcBaudrate()
    {
        return dbcBaudrate;
    }

    @Column(name = "DBC_BAUDRATE")
    @Access(AccessType.PROPERTY)
    protected String getTLDbcBaudrate()
    {
        // Tolerates a null field and writes NULL to DBC_BAUDRATE.
        return (dbcBaudrate != null) ? dbcBaudrate.name() : null;
    }

    protected void setTLDbcBaudrate(String pDbcBaudrate)
    {
        try
        {
            // valueOf fails on a null or unknown name. Either failure becomes an
            // UnsupportedOperationException, so a NULL DBC_BAUDRATE column makes the load fail,
            // unlike the manufacturer setter, which maps null to NONE.
            dbcBaudrate = BaudrateType.valueOf(pDbcBaudrate);
        }
        catch (Exception e)
        {
            throw new UnsupportedOperationException("wrong BaudrateType supplied !");
        }
    }

    public DbcManufacturer getDbcManufacturer()
    {
        return dbcManufacturer;
    }

    public Integer getDbcSamplePointMax()
    {
        return dbcSamplePointMax;
    }

    public Integer getDbcSamplePointMin()
    {
        return dbcSamplePointMin;
    }

    public Integer getDbcSyncJumpWidthMax()
    {
        return dbcSyncJumpWidthMax;
    }

    public Integer getDbcSyncJumpWidthMin()
    {
        return dbcSyncJumpWidthMin;
    }

    public boolean isManufacturerVAG()
    {
        // Calls equals on the stored value, so it throws if setDbcManufacturer was given null.
        return getDbcManufacturer().equals(DbcManufacturer.VAG);
    }

    public void setDbcBaudrate(BaudrateType pDbcBaudrate)
    {
        // Changing the baud rate does not touch the FD limits; switching to an FD type leaves them
        // as they were, possibly null.
        dbcBaudrate = pDbcBaudrate;
    }

    public void setDbcManufacturer(DbcManufacturer pManufacturer)
    {
        // null is accepted here, but getTLDbcManufacturer and isManufacturerVAG then throw a
        // NullPointerException.
        dbcManufacturer = pManufacturer;
    }

    /**
     * @param pDbcSamplePointMax the dbcSamplePointMax to set
     */
    public void setDbcSamplePointMax(Integer pDbcSamplePointMax)
    {
        // The value is stored as given, with no check against DBCSAMPLEPOINTS and no check that
        // min is not above max. The same holds for the other limit setters.
        dbcSamplePointMax = pDbcSamplePointMax;
    }

    /**
     * @param pDbcSamplePointMin the dbcSamplePointMin to set
     */
    public void setDbcSamplePointMin(Integer pDbcSamplePointMin)
    {
        dbcSamplePointMin = pDbcSamplePointMin;
    }

    /**
     * @param pDbcSyncJumpWidthMax the dbcSyncJumpWidthMax to set
     */
    public void setDbcSyncJumpWidthMax(Integer pDbcSyncJumpWidthMax)
    {
        dbcSyncJumpWidthMax = pDbcSyncJumpWidthMax;
    }

    /**
     * @param pDbcSyncJumpWidthMin the dbcSyncJumpWidthMin to set
     */
    public void setDbcSyncJumpWidthMin(Integer pDbcSyncJumpWidthMin)
    {
        dbcSyncJumpWidthMin = pDbcSyncJumpWidthMin;
    }

    /**
     * @return the dbcNbtMin
     */
    public final Integer getDbcNbtMin()
    {
        return dbcNbtMin;
    }

    /**
     * @param pDbcNbtMin the dbcNbtMin to set
     */
    public final void setDbcNbtMin(Integer pDbcNbtMin)
    {
        // Stored as given. There is no check against the NBT list or against dbcNbtMax.
        dbcNbtMin = pDbcNbtMin;
    }

    /**
     * @return the dbcNbtMax
     */
    public final Integer getDbcNbtMax()
    {
        return dbcNbtMax;
    }

    /**
     * @param pDbcNbtMax the dbcNbtMax to set
     */
    public final void setDbcNbtMax(Integer pDbcNbtMax)
    {
        dbcNbtMax = pDbcNbtMax;
    }

    /**
     * @param pFdBaudrateSwitch the fdBaudrateSwitch to set
     */
    public final void setFdBaudrateSwitch(boolean pFdBaudrateSwitch)
    {
        // Decides nothing by itself. The flag is only stored and returned by isFdBaudrateSwitch.
        fdBaudrateSwitch = pFdBaudrateSwitch;
    }

    /**
     * @return the fdBaudrateSwitch
     */
    public final boolean isFdBaudrateSwitch()
    {
        return fdBaudrateSwitch;
    }

    /**
     * @param pFdSecondarySamplePointMin the fdSecondarySamplePointMin to set
     */
    public final void setFdSecondarySamplePointMin(Integer pFdSecondarySamplePointMin)
    {
        // Stored as given, with no check against fdSecondarySamplePointMax.
        fdSecondarySamplePointMin = pFdSecondarySamplePointMin;
    }

    /**
     * @return the fdSecondarySamplePointMin
     */
    public final Integer getFdSecondarySamplePointMin()
    {
        return fdSecondarySamplePointMin;
    }

    /**
     * @param pFdSecondarySamplePointMax the fdSecondarySamplePointMax to set
     */
    public final void setFdSecondarySamplePointMax(Integer pFdSecondarySamplePointMax)
    {
        fdSecondarySamplePointMax = pFdSecondarySamplePointMax;
    }

    /**
     * @return the fdSecondarySamplePointMax
     */
    public final Integer getFdSecondarySamplePointMax()
    {
        return fdSecondarySamplePointMax;
    }

    /**
     * @param pFdSamplePointMin the fdSamplePointMin to set
     */
    public final void setFdSamplePointMin(Integer pFdSamplePointMin)
    {
        // Stored as given. The FD limits are independent of the DBC limits and of the baud rate.
        fdSamplePointMin = pFdSamplePointMin;
    }

    /**
     * @return the fdSamplePointMin
     */
    public final Integer getFdSamplePointMin()
    {
        return fdSamplePointMin;
    }

    /**
     * @param pFdSamplePointMax the fdSamplePointMax to set
     */
    public final void setFdSamplePointMax(Integer pFdSamplePointMax)
    {
        fdSamplePointMax = pFdSamplePointMax;
    }

    /**
     * @return the fdSamplePointMax
     */
    public final Integer getFdSamplePointMax()
    {
        return fdSamplePointMax;
    }

    /**
     * @param pFdSyncJumpWidthMin the fdSyncJumpWidthMin to set
     */
    public final void setFdSyncJumpWidthMin(Integer pFdSyncJumpWidthMin)
    {
        // Stored as given, with no check against JUMPWIDTHS.
        fdSyncJumpWidthMin = pFdSyncJumpWidthMin;
    }

    /**
     * @return the fdSyncJumpWidthMin
     */
    public final Integer getFdSyncJumpWidthMin()
    {
        return fdSyncJumpWidthMin;
    }

    /**
     * @param pFdSyncJumpWidthMax the fdSyncJumpWidthMax to set
     */
    public final void setFdSyncJumpWidthMax(Integer pFdSyncJumpWidthMax)
    {
        fdSyncJumpWidthMax = pFdSyncJumpWidthMax;
    }

    /**
     * @return the fdSyncJumpWidthMax
     */
    public final Integer getFdSyncJumpWidthMax()
    {
        return fdSyncJumpWidthMax;
    }

    /**
     * @param pFdNbtMin the fdNbtMin to set
     */
    public final void setFdNbtMin(Integer pFdNbtMin)
    {
        // Stored as given, with no check against fdNbtMax.
        fdNbtMin = pFdNbtMin;
    }

    /**
     * @return the fdNbtMin
     */
    public final Integer getFdNbtMin()
    {
        return fdNbtMin;
    }

    /**
     * @param pFdNbtMax the fdNbtMax to set
     */
    public final void setFdNbtMax(Integer pFdNbtMax)
    {
        fdNbtMax = pFdNbtMax;
    }

    /**
     * @return the fdNbtMax
     */
    public final Integer getFdNbtMax()
    {
        return fdNbtMax;
    }


    @Column(name = "DBC_MANUFACT")
    @Access(AccessType.PROPERTY)
    public String getTLDbcManufacturer()
    {
        // Calls name() with no null check, so persisting after setDbcManufacturer(null) throws.
        return dbcManufacturer.name();
    }

    public void setTLDbcManufacturer(String pDbcManufacturer)
    {
        // A NULL column maps to NONE. An unknown name still throws IllegalArgumentException from
        // valueOf, without being wrapped.
        if(pDbcManufacturer !=null)
        {
            this.dbcManufacturer = DbcManufacturer.valueOf(pDbcManufacturer);
        }
        else
        {
            this.dbcManufacturer = DbcManufacturer.NONE;
        }
    }

}
