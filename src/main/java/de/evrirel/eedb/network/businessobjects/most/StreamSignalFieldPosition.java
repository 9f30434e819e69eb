package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.FlexibleUserOfSignal;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.communication.SignalStreamSubInfo;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * Position of a signal in a {@link ParameterStreamCase}.
 *
 */
@Entity
@Table(name = "M_FIELDPOS")
@DiscriminatorValue("Signal")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@SuppressWarnings("PMD.AvoidFieldNameMatchingMethodName")
public class StreamSignalFieldPosition extends AbstractFieldPosition implements FlexibleUserOfSignal {

    /**
     * Attribute names compared directly when diffing positions.
     */
    public static final String[] DIFF_ATTRIBUTES =
        new String[] { "cyclic" };

    /**
     * The signal is diffed as a nested component rather than a plain attribute.
     */
    public static final String[] DIFF_COMPONENTS =
        new String[] { "signal" };

    /** Flag whether this field of the stream is cyclic */
    @Column(name = "CYCLIC")
    @Convert("BooleanConverter")
    private boolean cyclic;

    /** Signal for this fieldpos. */
    @ManyToOne(targetEntity = Signal.class)
    @JoinColumn(name = "M_SIGNAL_ID")
    protected Signal signal;

    /** The owning {@link ParameterStreamCase}. */
    @ManyToOne
    @JoinColumn(name = "M_PARENT_ID")
    private ParameterStreamCase backStreamCase;

    /** Backreferences to {@link SignalStreamSubInfo}. */
    // CHECKSTYLE:OFF
    @OneToMany(targetEntity = SignalStreamSubInfo.class, mappedBy = "signalPos")
    private Set<SignalStreamSubInfo> backSubInfos;

    // CHECKSTYLE:ON

    /**
     * Instantiates a new {@link StreamSignalFieldPosition}.
     */
    public StreamSignalFieldPosition() {
    }

    /**
     * Instantiates a new {@link StreamSignalFieldPosition}.
     */
    public StreamSignalFieldPosition(final ParameterStreamCase streamCase) {
        this();
        this.backStreamCase = streamCase;
    }

    /**
     * Gets the stream case.
     *
     * @return the stream case
     */
    public ParameterStreamCase getStreamCase() {
        return this.backStreamCase;
    }

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        this.backStreamCase = null;
        // A fresh empty set so primAddSubInfo and isReleasable work before any sub info is added.
        this.backSubInfos = new HashSet<>();
        this.primSetSignal(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCyclic() {
        return this.cyclic;
    }

    /**
     * Checks if is equal to.
     *
     * @param position The position to check with.
     * @return Are the positions equal to.
     */
    private boolean isEqualTo(final StreamSignalFieldPosition position,
        final AbstractComparisonContext pComparisonContext) {
        if (!super.isEqualTo(position, pComparisonContext)) {
            return false;
        }
        if (this.isCyclic() != (position.isCyclic())) {
            return false;
        }
        // Two positions without a signal are equal on that point; a signal on only one side makes
        // them differ.
        if (this.getSignal() == null) {
            if (position.getSignal() != null) {
                return false;
            }
        } else if (!this.getSignal().isEqualTo(position.getSignal(), pComparisonContext)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isEqualTo(final Object obj, final AbstractComparisonContext pComparisonContext) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof StreamSignalFieldPosition) {
            return isEqualTo((StreamSignalFieldPosition) obj, pComparisonContext);
        }
        return false;
    }

    /**
     * Checks if it is possible to release this {@link StreamSignalFieldPosition}.
     *
     * @return <code>null</code> if this objects is releasable. Otherwise the appropriate exception is returned.
     */
    public IllegalRemoveStreamSignalFieldPositionException isReleasable() {
        // Any remaining sub info blocks removal; only the module of the first one found is
        // reported.
        if (!this.getSubInfos().isEmpty()) {
            final Module mod = this.getSubInfos().iterator().next().getOwner().getInfoOwner().getOwningModule();
            return new IllegalRemoveStreamSignalFieldPositionException(this, mod);
        }

        return null;
    }

    /**
     * Cleans up the referenced signal when this position is removed.
     *
     * @throws IllegalRemoveStreamSignalFieldPositionException if sub infos still reference this position
     */
    protected void release() throws IllegalRemoveStreamSignalFieldPositionException {
        final IllegalRemoveStreamSignalFieldPositionException ex = isReleasable();
        if (ex != null) {
            throw ex;
        }

        // Assumes a signal is set; a position without one throws NullPointerException after the
        // release check passes.
        this.signal.primRemoveSuperStreamSignalFieldPosition(this);
    }

    /**
     * Sets the flag whether this parameter field is cyclic.
     *
     * @param newCyclic The flag.
     */
    public void setCyclic(final boolean newCyclic) {
        this.cyclic = newCyclic;
    }

    /**
     * Sets the {@link Signal}.
     *
     * @param signal the new signal
     */
    void setSignal(final Signal signal) {
        this.primSetSignal(signal);
        // Links both directions; a null signal sets the forward link and then throws
        // NullPointerException.
        signal.primAddSuperStreamSignalFieldPosition(this);
    }

    /**
     * Sets the {@link ParameterStreamCase}.
     *
     * @param newStreamCase The new stream case.
     */
    void setStreamCase(final ParameterStreamCase newStreamCase) {
        this.backStreamCase = newStreamCase;
    }

    /**
     * The appropriate {@link Signal} gets removed from this object.
     */
    public void unsetSignal() {
        // Guarded so repeated calls, or calls with no signal, do nothing.
        if (getSignal() != null) {
            this.getSignal().primRemoveSuperStreamSignalFieldPosition(this);
            this.primSetSignal(null);
        }
    }

    public Signal getSignal() {
        return this.signal;
    }

    public void primSetSignal(final Signal signal) {
        this.signal = signal;
    }

    @Override
    public Object copy(final ObjectRegistry reg, final Map<VersionPart, VersionPart> copyMap) {
        // The shallow copy shares the same signal object and registers itself on that signal as a
        // further position.
        final StreamSignalFieldPosition copy = (StreamSignalFieldPosition) super.copy(reg, copyMap);

        if (getSignal() != null) {
            copy.setSignal(getSignal());
        }

        return copy;
    }

    @Override
    protected StreamSignalFieldPosition deepCopy(final ObjectRegistry reg, final HashMap<DBObject, DBObject> copyMap) {
        final StreamSignalFieldPosition deepCopy = (StreamSignalFieldPosition) super.deepCopy(reg, copyMap);

        if (getSignal() != null) {
            // The deep copy links to the copied signal, reusing an existing copy through copyMap
            // where one is present.
            deepCopy.setSignal(getSignal().deepCopy(reg, copyMap));
        }

        return deepCopy;
    }

    public void resetSignal(final Signal signal) {
        // Unlinking first keeps the old signal from still listing this position; a null new signal
        // fails in setSignal after the old link was removed.
        unsetSignal();
        setSignal(signal);
    }

    @Override
    public String toString() {
        // Renders as (position,signal), for example (3,null) when no signal is set.
        return "(" + getPosition() + "," + getSignal() + ")";
    }

    @Override
    public final ParameterStreamCase getOwner() {
        return getStreamCase();
    }

    public void primAddSubInfo(final SignalStreamSubInfo info) {
        this.backSubInfos.add(info);
    }

    public void primRemoveSubInfo(final SignalStreamSubInfo info) {
        this.backSubInfos.remove(info);
    }

    public Collection<SignalStreamSubInfo> getSubInfos() {
        return this.backSubInfos;
    }

    public Integer getLength() {
        // Null when no signal is set, rather than zero.
        return getSignal() != null ? getSignal().getLength() : null;
    }

    @Override
    public void exchangeSignal(final Signal oldSignal, final Signal newSignal) {
        // Matched by identity, not equality, so only this exact signal object is exchanged.
        if (this.getSignal() == oldSignal) {
            resetSignal(newSignal);
        }
    }

    @Override
    public AbstractParameter getParameter() {
        return getOwner().getParameter();
    }
}
