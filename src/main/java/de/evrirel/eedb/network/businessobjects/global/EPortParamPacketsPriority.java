package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.ethernet.AbstractPortParameter;
import de.tellevo.collection.Positionable;
import de.tellevo.util.CompareTo;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * EPortParamPacketsPriority
 */
@Entity
@Table(name = "E_PORT_PARAM_PACKETS_PRIO")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class EPortParamPacketsPriority extends VersionPart implements Comparable<EPortParamPacketsPriority>,
    Positionable {

    /** Differing EPortParamPacketsPriority attributes. */
    public static final String[] DIFF_ATTRIBUTES = new String[] {
        "queueNr",
        "queueSize",
        "shaperType",
        "maxDataVolume",
        "windowSize"
    };

    /**
     * Back reference to the owning port parameter. It is not in DIFF_ATTRIBUTES and not compared
     * in compareTo.
     */
    @ManyToOne(targetEntity = AbstractPortParameter.class)
    @JoinColumn(name = "E_PORT_PARAM_ID")
    private AbstractPortParameter owner;

    @Column(name = "QUEUE")
    private Integer queueNr;

    /**
     * Comma-separated list of integers without spaces, for example "1,3,5". setPriorities writes
     * it and getPriorities reads it back.
     */
    @Column(name = "PRIO")
    private String priority;

    @Column(name = "QUEUE_SIZE")
    private Integer queueSize;

    @Column(name = "WINDOW_SIZE")
    private Integer windowSize;

    @Column(name = "MAX_DATA_VOLUME")
    private Integer maxDataVolume;

    /** Shaper name */
    private static final String TYPE_CBS_NAME = "CBS: Credit Based Shaping";

    private static final String TYPE_QDISC_NAME = "QDISC: Classless Queuing Disciplines";

    private static final String TYPE_TA_NAME = "Time-aware: Time-aware Queuing";

    private static final String NONE_NAME = " ";

    /**
     * EPortParam priority shaperType.
     */
    public enum ShaperType {
        /**
         * The display strings from toString are also the values stored in the SHAPER_TYPE column.
         * Renaming one of the name constants changes how existing rows are read.
         */
        TYPE_CBS, TYPE_QDISC, TYPE_TA, NONE; ;

        /**
         * @see java.lang.Enum#toString()
         */
        @Override
        public String toString() {
            switch (this) {
            case TYPE_CBS:
                return TYPE_CBS_NAME;
            case TYPE_QDISC:
                return TYPE_QDISC_NAME;
            case TYPE_TA:
                return TYPE_TA_NAME;
            case NONE:
                return NONE_NAME;
            default:
                return super.toString();
            }
        }
    };

    @Transient
    private ShaperType shaperType;

    /**
     * Gets priority.
     * 
     * @return E port param priority.
     */
    public final String getPriority() {
        return priority;
    }

    /**
     * Sets priority.
     * 
     * @param priority
     *            E port param priority.
     */
    public final void setPriority(String priority) {
        this.priority = priority;
    }

    public final Collection<Integer> getPriorities() {
        // Null and "" both give an empty list, so callers never see null.
        if (getPriority() == null || getPriority().equals("")) {
            return Collections.emptyList();
        }

        String[] prioItems = getPriority().split(",");
        ArrayList<Integer> result = new ArrayList<Integer>();

        for (int i = 0; i < prioItems.length; i++) {
            // Each item must parse as an integer. A space or an empty item, as in "1,,2", throws
            // NumberFormatException.
            result.add(Integer.valueOf(prioItems[i]));
        }

        return result;
    }

    /**
     * Gets queue number.
     * 
     * @return E port param queue nr.
     */
    public final Integer getQueueNr() {
        return queueNr;
    }

    /**
     * Sets queue number.
     * 
     * @param queueNr
     *            E port param queue nr.
     */
    public final void setQueueNr(Integer queueNr) {
        this.queueNr = queueNr;
    }

    /**
     * Gets queue size.
     * 
     * @return E port param queue size.
     */
    public final Integer getQueueSize() {
        return queueSize;
    }

    /**
     * Sets queue size.
     * 
     * @param queueSize
     *            E port param queue size.
     */
    public final void setQueueSize(Integer queueSize) {
        this.queueSize = queueSize;
    }

    /**
     * Gets window size.
     * 
     * @return E port param window size.
     */
    public final Integer getWindowSize() {
        return windowSize;
    }

    /**
     * Sets window size.
     * 
     * @param windowSize
     *            E port param window size.
     */
    public final void setWindowSize(Integer windowSize) {
        this.windowSize = windowSize;
    }

    /**
     * Gets max dataVolume.
     * 
     * @return E port param max dataVolume.
     */
    public final Integer getMaxDataVolume() {
        return maxDataVolume;
    }

    /**
     * Sets max dataVolume.
     * 
     * @param maxDataVolume
     *            E port param max data volume.
     */
    public final void setMaxDataVolume(Integer maxDataVolume) {
        this.maxDataVolume = maxDataVolume;
    }

    /**
     * @see de.evrirel.eedb.network.businessobjects.Owned#getOwner()
     */
    @Override
    public final AbstractPortParameter getOwner() {
        return owner;
    }

    /**
     * Sets the owner.
     *
     * @param owner
     *            The owner.
     */
    public void setOwner(AbstractPortParameter owner) {
        this.owner = owner;
    }

    /**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(EPortParamPacketsPriority rhs) {
        // Fields are compared pairwise in order: priority string, queue number, queue size, shaper
        // type, window size, max data volume. The priority is compared as text, so "10" sorts
        // before "2".
        return CompareTo.lexCompareTo(getPriority(),
            rhs.getPriority(),
            getQueueNr(),
            rhs.getQueueNr(),
            getQueueSize(),
            rhs.getQueueSize(),
            getShaperType(),
            rhs.getShaperType(),
            getWindowSize(),
            rhs.getWindowSize(),
            getMaxDataVolume(),
            rhs.getMaxDataVolume());
    }

    @Override
    public Integer getPosition() {
        // The queue number serves as the list position. It can be null, and setPosition cannot
        // change it.
        return getQueueNr();
    }

    @Override
    public void setPosition(int pos) {
        // DO NOTHING
    }

    /**
     * Returns the shaper type.
     * 
     * @return the shaper type.
     */
    public final ShaperType getShaperType() {
        return shaperType;
    }

    /**
     * Sets the shaper type.
     * 
     * @param shaperType
     *            the shaper type.
     */
    public final void setShaperType(ShaperType shaperType) {
        this.shaperType = shaperType;
    }

    /**
     * Returns the shaper type name.
     * 
     * @param sType
     *            shaper type.
     * @return shaper type name.
     */
    public static String getShaperTypeName(ShaperType sType) {
        if (sType == null) {
            return null;
        }

        switch (sType) {
        case TYPE_CBS:
            return TYPE_CBS_NAME;
        case TYPE_QDISC:
            return TYPE_QDISC_NAME;
        case TYPE_TA:
            return TYPE_TA_NAME;
        case NONE:
            return NONE_NAME;
        default:
            return sType.name();
        }
    }

    /**
     * Gets the TLShaperType.
     * 
     * @return the TLShaperType
     */
    @Column(name = "SHAPER_TYPE")
    @Access(AccessType.PROPERTY)
    public String getTLShaperType() {
        // Stores the display name, for example "CBS: Credit Based Shaping", not the enum constant
        // name.
        return getShaperTypeName(shaperType);
    }

    /**
     * Sets the TLShaperType.
     * 
     * @param sTypeName
     *            The TLShaperType.
     */
    protected void setTLShaperType(String sTypeName) {
        // This reverses getShaperTypeName exactly. NONE is stored as a single space, so a column
        // trimmed to "" or read back as null no longer maps to NONE.
        if (TYPE_CBS_NAME.equals(sTypeName)) {
            shaperType = ShaperType.TYPE_CBS;
        } else if (TYPE_QDISC_NAME.equals(sTypeName)) {
            shaperType = ShaperType.TYPE_QDISC;
        } else if (TYPE_TA_NAME.equals(sTypeName)) {
            shaperType = ShaperType.TYPE_TA;
        } else if (NONE_NAME.equals(sTypeName)) {
            shaperType = ShaperType.NONE;
        } else {
            if (sTypeName != null) {
                // Only null maps to no shaper type. Any other unknown text fails the load.
                throw new UnsupportedOperationException("wrong ShaperType supplied !");
            }

            shaperType = null;
        }
    }

    /**
     * Sets priorities given as list.
     * 
     * @param selectedPrios
     *            prio list
     */
    public void setPriorities(ArrayList<Integer> selectedPrios) {
        // Sorts the caller's list in place, so the argument is reordered as a side effect. A null
        // element throws here.
        Collections.sort(selectedPrios);

        List<String> strings =
            Arrays.asList(selectedPrios.toString().replaceAll("\\[(.*)\\]", "$1").split(", "));
        String priorityStr = StringUtilities.concatenate(strings, ",", false);

        setPriority(priorityStr);
    }

}
