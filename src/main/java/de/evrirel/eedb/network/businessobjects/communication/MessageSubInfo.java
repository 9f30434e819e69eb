/*
 * Describes a communication sub information that points at a SignalPosition inside a message,
 * stored in the SUBINFO table under the MessageSubInfo discriminator. The signal, names, child
 * versions, visibility and activity are all read through that position, and equality, hash and
 * ordering compare the position itself. registerAtSlaves and unregisterAtSlaves add this object
 * to, or remove it from, the position's sub-info records. The position's foreign key column is
 * mapped a second time as a read-only number so that it can be named as a sort attribute.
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

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "SUBINFO")
@DiscriminatorValue("MessageSubInfo")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class MessageSubInfo extends AbstractSubInfo {

	/**
	 * sortBy hands out this array itself, so callers must not write into it, or every later caller
	 * sees the change.
	 */
	private static final String[] SORT_ATTRIBUTES = {"posId"};

    /**
     * Appropriate signal position
     */
    @ManyToOne(targetEntity = SignalPosition.class)
    @JoinColumn(name = "C_SIGPOS_ID")
    private SignalPosition      pos;

    /**
     * the ID of the signal position, used for sorting
     */
    @Column(name="C_SIGPOS_ID", insertable=false, updatable=false)
    private BigInteger          posId   = null;

    /**
     * Creates a new signal communication sub information
     */
    public MessageSubInfo() {
    }

    /**
     * Creates a new signal communication sub information
     * @param signalPosition appropriate signal position
     */
    public MessageSubInfo(final SignalPosition signalPosition) {
        this.pos = signalPosition;
    }

    /**
     * Returns the attribute names to sort by; posId mirrors C_SIGPOS_ID with insert and update
     * disabled, so only pos ever writes that column.
     */
    public static String[] sortBy()
    {
    	return SORT_ATTRIBUTES;
    }

    @Override
    public MessageSubInfo copy() {
        return new MessageSubInfo(pos);
    }

    @Override
    public SignalPosition getSignalPosition() {
        return pos;
    }

    @Override
    public Signal getSignal() {
        return this.getSignalPosition() != null ? this.getSignalPosition().getSignal() : null;
    }

    @Override
    public String getName() {
        // Gives the bare signal name, while getNameWithPosition returns the name of the position
        // itself.
        return this.getSignalPosition() != null ? this.getSignalPosition().getSignal().getName() : null;
    }

    @Override
    public String getNameWithPosition() {
        return this.getSignalPosition() != null ? this.getSignalPosition().getName() : null;
    }

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        this.pos = null;
    }

    @Override
    public MessageSubInfo copy(final ObjectRegistry reg, final Map<VersionPart, VersionPart> copyMap) {
        final MessageSubInfo copy = (MessageSubInfo) super.copy(reg, copyMap);
        if (this.getSignalPosition() != null) {
            // Keeps the same position reference; a null source leaves the superclass copy's value
            // in place.
            copy.pos = this.getSignalPosition();
        }
        return copy;
    }

    @Override
    public Collection<Element> getChildrenVersions() {
        final Collection<Element> res = new ArrayList<>();
        if (this.getSignalPosition() != null) {
            // The message structure that holds the position is the only child version; without a
            // position the list stays empty.
            res.add(this.getSignalPosition().getMessageStructure());
        }
        return res;
    }

    @Override
    void registerAtSlaves() {
        if (this.getSignalPosition() != null) {
            this.getSignalPosition().primAddSubInfo(this);
        }
    }

    @Override
    void unregisterAtSlaves() {
        if (this.getSignalPosition() != null) {
            this.getSignalPosition().primRemoveSubInfo(this);
        }
    }

    @Override
    protected boolean equ(final AbstractSubInfo rhs) {
        final MessageSubInfo r = (MessageSubInfo) rhs;
        return Equal.areObjectsEqual(this.getSignalPosition(), r.getSignalPosition());
    }

    @Override
    public int hashCodeForIsEqual() {
        return this.getSignalPosition() != null ? this.getSignalPosition().hashCode() : 0;
    }

    @Override
    protected int cmp(final AbstractSubInfo rhs) {
        final MessageSubInfo r = (MessageSubInfo) rhs;
        return CompareTo.compareTo(this.getSignalPosition(), r.getSignalPosition());
    }

    @Override
    public boolean representsSignal() {
        return true;
    }

	@Override
	public boolean isAllowedToView(final UserAsRole role) {
		// Visibility is decided by the message structure owning the position, not by the signal;
		// no position means visible to all roles.
		return (pos == null) || pos.getMessageStructure().isAllowedToView(role);
	}

	@Override
	public void registerSlaves(final ObjectRegistry fct) {
		// Replaces pos with the registry's instance for it.
		pos = fct.registerObject(pos);
	}

	@Override
	public boolean isActive(final Configuration cfg) {
		// No position counts as active in every configuration.
		return (pos == null) || pos.isActive(cfg);
	}
}
