package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.ethernet.AbstractPortParameter;
import de.tellevo.collection.Positionable;
import de.tellevo.util.CompareTo;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * Port parameter priority.
 */
@Entity
@Table(name = "E_PORT_PARAM_PRIO")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class EPortParamPriority extends VersionPart implements Comparable<EPortParamPriority>, Positionable {

    /** Differing EPortParamPriority attributes. */
    public static final String[] DIFF_ATTRIBUTES = new String[] {
        "windowSize",
        "maxDataVolume",
        "filtering"
    };

    @ManyToOne(targetEntity = AbstractPortParameter.class)
    @JoinColumn(name = "E_PORT_PARAM_ID")
    private AbstractPortParameter owner;

    /**
     * The integer priority is also used as the position in Positionable, and is the first key in
     * compareTo.
     */
    @Column(name = "PRIO")
    private Integer priority;

    @Column(name = "WINDOW_SIZE")
    private Integer windowSize;

    @Column(name = "MAX_DATA_VOLUME")
    private Integer maxDataVolume;

    /**
     * The boolean is stored through BooleanConverter. It is listed in DIFF_ATTRIBUTES but has no
     * part in compareTo, so two entries that differ only in filtering compare as equal.
     */
    @Column(name = "FILTERING")
    @Convert("BooleanConverter")
    private boolean filtering = false;

    /**
     * Gets priority.
     *
     * @return E port param priority.
     */
    public final Integer getPriority() {
        return priority;
    }

    /**
     * Sets priority.
     *
     * @param priority
     *            E port param priority.
     */
    public final void setPriority(Integer priority) {
        this.priority = priority;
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
     * Returns true if Filtering is activated.
     *
     * @return true if filtering is activated
     */
    public final boolean isFiltering() {
        return filtering;
    }

    /**
     * Sets filtering.
     *
     * @param filtering
     *            Filtering.
     */
    public final void setFiltering(boolean filtering) {
        this.filtering = filtering;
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
    public int compareTo(EPortParamPriority rhs) {
        // Compares priority, then window size, then max data volume, in that order.
        return CompareTo.lexCompareTo(getPriority(),
            rhs.getPriority(),
            getWindowSize(),
            rhs.getWindowSize(),
            getMaxDataVolume(),
            rhs.getMaxDataVolume());
    }

    @Override
    public Integer getPosition() {
        return getPriority();
    }

    @Override
    public void setPosition(int pos) {
        // DO NOTHING
    }
}
