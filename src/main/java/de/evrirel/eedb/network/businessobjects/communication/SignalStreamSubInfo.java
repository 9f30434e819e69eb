/*
 * Links an optype call position to one signal field inside a MOST parameter's stream case, held as
 * a StreamSignalFieldPosition. The owning parameter, field position, signal and name are all read
 * through that field position, and each is null while it is unset. registerAtSlaves and
 * unregisterAtSlaves add this object to, or remove it from, the field position's sub-info list.
 * registerSlaves swaps the reference for the registry's instance. Ordering and equality take the
 * base class result and add the field position.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.StreamSignalFieldPosition;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;
import de.tellevo.util.Equal;

import java.util.Collection;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "SUBINFO")
@DiscriminatorValue("SignalStreamSubInfo")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class SignalStreamSubInfo extends AbstractOptypeSubInfo {

	public static final String[] DIFF_COMPONENTS = { "streamSignalFieldPosition" };
	public static final String[] DIFF_ATTRIBUTES = { "fieldPosition" };

	@ManyToOne(targetEntity = StreamSignalFieldPosition.class)
	@JoinColumn(name = "M_FIELDPOS_ID")
	private StreamSignalFieldPosition signalPos;

	/**
	 * Default constructor as required by JPA. Do not use this constructor.
	 */
	public SignalStreamSubInfo() {
		super();
	}

	public SignalStreamSubInfo(OptypeCallPosition pos, StreamSignalFieldPosition sigPos) {
		super(pos);
		// Passes the call position's argument and the parameter that owns sigPos's stream case to
		// Assert.isIdentical; a null pos or sigPos fails here with a NullPointerException.
		Assert.isIdentical(pos.getArgument(), sigPos.getStreamCase().getParameter());
		this.signalPos = sigPos;
	}

	@Override
	public SignalStreamSubInfo copy() {
		// The copy shares the same call position and field position objects; neither is
		// duplicated.
		return new SignalStreamSubInfo(getOptypeCallPosition(), signalPos);
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// After the base class resets its associations, the field position reference is dropped as
		// well.
		this.signalPos = null;
	}

	@Override
	public SignalStreamSubInfo copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		SignalStreamSubInfo copy = (SignalStreamSubInfo) super.copy(reg, copyMap);

		// The field position is carried over only when this object has a call position; otherwise
		// the copy keeps whatever super.copy gave it.
		if (getOptypeCallPosition() != null) {
			copy.signalPos = this.getStreamSignalFieldPosition();
		}

		return copy;
	}

	@Override
	public Collection<Element> getChildrenVersions() {
		Collection<Element> res = super.getChildrenVersions();

		// The owning parameter is added to the base children only when a field position is set.
		if (getOwningParameter() != null) {
			res.add(getOwningParameter());
		}
		return res;
	}

	@Override
	void registerAtSlaves() {
		super.registerAtSlaves();
		// Without a field position there is no list to join, so nothing is registered.
		if (getStreamSignalFieldPosition() != null) {
			getStreamSignalFieldPosition().primAddSubInfo(this);
		}
	}

	@Override
	void unregisterAtSlaves() {
		super.unregisterAtSlaves();
		if (getStreamSignalFieldPosition() != null) {
			getStreamSignalFieldPosition().primRemoveSubInfo(this);
		}
	}

	@Override
	protected int cmp(AbstractSubInfo rhs) {
		// The base result is paired with 0 ahead of the two field positions in
		// CompareTo.lexCompareTo; the cast throws ClassCastException if rhs is another sub-info
		// type.
		return CompareTo.lexCompareTo(super.cmp(rhs), 0, getFieldPosition(), ((SignalStreamSubInfo) rhs).getFieldPosition());
	}

	@Override
	protected boolean equ(AbstractSubInfo rhs) {
		return super.equ(rhs) && Equal.areObjectsEqual(getStreamSignalFieldPosition(), ((SignalStreamSubInfo) rhs).getStreamSignalFieldPosition());
	}

	@Override
	public int hashCodeForIsEqual() {
		// Hashes only the call position, so sub-infos that differ only in field position share a
		// hash; a null call position hashes to 0.
		return getOptypeCallPosition() != null ? getOptypeCallPosition().hashCode() : 0;
	}

	public StreamSignalFieldPosition getStreamSignalFieldPosition() {
		return signalPos;
	}

	public MOSTParameter getOwningParameter() {
		// The parameter is cast to MOSTParameter, so a stream case owned by any other parameter
		// type throws ClassCastException.
		return getStreamSignalFieldPosition() != null ? (MOSTParameter) getStreamSignalFieldPosition().getStreamCase().getParameter() : null;
	}

	public Integer getFieldPosition() {
		return getStreamSignalFieldPosition() != null ? getStreamSignalFieldPosition().getPosition() : null;
	}

	@Override
	public Signal getSignal() {
		return getStreamSignalFieldPosition() != null ? getStreamSignalFieldPosition().getSignal() : null;
	}

	@Override
	public String getName() {
		return getSignal() != null ? getSignal().getName() : null;
	}

	@Override
	public String getNameWithPosition() {
		StreamSignalFieldPosition pos = getStreamSignalFieldPosition();
		if (pos == null) {
			return null;
		}

		ParameterStreamCase psc = pos.getOwner();

		// With start byte 2, start bit 5 and signal "Speed" this yields "(2:5) Speed"; unlike
		// getSignal, the signal is not null-checked here.
		return String.format("(%d:%d) %s", psc.getStartByteWithinSignalStreamCase(pos), psc.getStartBitWithinSignalStreamCase(pos),
				pos.getSignal().getName());
	}

	@Override
	public boolean representsSignal() {
		return true;
	}

	@Override
	public void registerSlaves(ObjectRegistry fct) {
		super.registerSlaves(fct);
		// Replaces signalPos with the object the registry returns for it.
		signalPos = fct.registerObject(signalPos);
	}

	@Override
	public boolean isActive(Configuration cfg) {
		// A sub-info without a signal counts as active whenever the base class says so.
		return super.isActive(cfg) && (this.getSignal() == null || this.getSignal().isInConfiguration(cfg));
	}
}
