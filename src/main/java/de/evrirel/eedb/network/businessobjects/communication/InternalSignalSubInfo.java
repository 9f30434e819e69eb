/*
 * Describes a communication sub information that points straight at a Signal instead of at a
 * signal position, stored as a row of the SUBINFO table marked with the InternalSignalSubInfo
 * discriminator. Equality, its hash and ordering all follow the signal alone. registerAtSlaves and
 * unregisterAtSlaves add this object to, or remove it from, that signal's own sub-info records.
 * Because there is no position, the position getter yields null, the name with position is the
 * plain signal name and no child versions are reported.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.CompareTo;
import de.tellevo.util.Equal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "SUBINFO")
@DiscriminatorValue("InternalSignalSubInfo")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class InternalSignalSubInfo extends MessageSubInfo {

    /**
     * Appropriate signal
     */
    @ManyToOne(targetEntity = Signal.class)
    @JoinColumn(name = "C_INTERNAL_SIGNAL_ID")
    private Signal              signal;

    /**
     * Creates a new signal communication sub information
     */
    public InternalSignalSubInfo() {
    }

    /**
     * Creates a new signal communication sub information
     * @param sig appropriate signal
     */
    public InternalSignalSubInfo(final Signal sig) {
        signal = sig;
    }

    @Override
    public InternalSignalSubInfo copy() {
        // The new object shares the same Signal reference; the signal itself is not duplicated.
        return new InternalSignalSubInfo(signal);
    }

    @Override
    public final SignalPosition getSignalPosition() {
        // Final, so no subclass can give this kind of sub info a position; callers that ask for a
        // position must handle null.
        return null;
    }

    @Override
    public Signal getSignal() {
        return this.signal;
    }

    @Override
    public String getName() {
        return this.getSignal() != null ? this.getSignal().getName() : null;
    }

    @Override
    public String getNameWithPosition() {
        return this.getName();
    }

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        // Clears the signal only after the superclass has reset its own associations.
        this.signal = null;
    }

    @Override
    public InternalSignalSubInfo copy(final ObjectRegistry reg, final Map<VersionPart, VersionPart> copyMap) {
        final InternalSignalSubInfo copy = (InternalSignalSubInfo) super.copy(reg, copyMap);
        if (this.getSignal() != null) {
            // Keeps the same signal reference; when the source has no signal, the copy keeps
            // whatever signal the superclass copy produced.
            copy.signal = this.getSignal();
        }
        return copy;
    }

    @Override
    void registerAtSlaves() {
        if (this.getSignal() != null) {
            this.getSignal().primAddSubInfo(this);
        }
    }

    @Override
    void unregisterAtSlaves() {
        if (this.getSignal() != null) {
            this.getSignal().primRemoveSubInfo(this);
        }
    }

    @Override
    protected boolean equ(final AbstractSubInfo rhs) {
        final InternalSignalSubInfo r = (InternalSignalSubInfo) rhs;
        return Equal.areObjectsEqual(this.getSignal(), r.getSignal());
    }

    @Override
    public int hashCodeForIsEqual() {
        // Uses the same signal as equ, so two sub infos that are equal there also hash equal here;
        // a missing signal hashes to 0.
        return this.getSignal() != null ? this.getSignal().hashCode() : 0;
    }

    @Override
    protected int cmp(final AbstractSubInfo rhs) {
        final InternalSignalSubInfo r = (InternalSignalSubInfo) rhs;
        return CompareTo.compareTo(this.getSignal(), r.getSignal());
    }

    @Override
    public boolean representsSignal() {
        return true;
    }

	@Override
	public boolean isAllowedToView(final UserAsRole role) {
		// A sub info without a signal is visible to every role; otherwise the signal's own
		// visibility decides.
		return (signal == null) || signal.isAllowedToView(role);
	}

	@Override
	public void registerSlaves(final ObjectRegistry fct) {
		// Swaps the held signal for the instance the registry returns for it.
		signal = fct.registerObject(signal);
	}

	@Override
	public boolean isActive(final Configuration cfg) {
		return (signal == null) || signal.isActive(cfg);
	}

	/**
	 * @return {@code true} since this is an internal signal sub info
	 */
	@Override
	public boolean isInternal() {
		return true;
	}

	@Override
	public Collection<Element> getChildrenVersions() {
		return new ArrayList<>();
	}
}
