/*
 * Persisted structure info bound to a single signal instead of a message layout, stored in the
 * INFO table under its own discriminator. It is marked internal and always named by a fixed
 * constant. Comparison, equality and hashing depend only on the signal, and registration keeps the
 * signal's list of infos in step with this object.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.CompareTo;
import de.tellevo.util.Equal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "INFO")
@DiscriminatorValue("InternalSignalInfo")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class InternalSignalInfo extends StructureInfo {
	/**
	 * Returned by getName for every instance, regardless of the signal.
	 */
	public static final String NAME_INTERN = "intern";
	
	@ManyToOne(targetEntity = Signal.class)
	@JoinColumn(name = "C_INTERNAL_SIGNAL_ID")
	private Signal signal;

	/**
	 * Used by the persistence provider; the signal stays null until it is loaded.
	 */
	public InternalSignalInfo() {
		super();
	}

	public InternalSignalInfo(Signal sig) {
		this.signal = sig;
	}
	
	
	@Override
	public List<? extends MessageSubInfo> createAllPossibleSubInfos(Configuration cfg) {
		List<InternalSignalSubInfo> res = new ArrayList<>();
		if( this.getSignal() != null){
			res.add(new InternalSignalSubInfo(this.getSignal()));
		}
		return res;
	}

	@Override
	protected int cmp(AbstractInfo rhs) {
		InternalSignalInfo r = (InternalSignalInfo)rhs;
		return CompareTo.compareTo(signal, r.signal);
	}

	@Override
	protected boolean equal(AbstractInfo rhs) {
		InternalSignalInfo r = (InternalSignalInfo)rhs;
		return Equal.areObjectsEqual(signal, r.signal);
	}

	@Override
	public int hashCodeForIsEqual() {
		return getSignal() != null ? getSignal().hashCode() : 0;
	}
	@Override
	public InternalSignalInfo copy() {
		return new InternalSignalInfo(this.signal);
	}

	@Override
	public Signal getSignal() {
		return signal;
	}
	@Override
	public Collection<Element> getChildrenVersions() {
		Collection<Element> res = new ArrayList<Element>();
		if (getSignal() != null)
			res.add(getSignal());
		return res;
	}

	@Override
	public Collection<InternalSignalInfo> getEquivalentBackInfosOfSlaves() {
		// Reads the infos the signal has collected through registerAtSlaves; unlike the other
		// methods, it requires a non-null signal.
		return signal.getInfos();
	}
	@Override
	public String getName() {
		return NAME_INTERN;
	}
	
	@Override
	public boolean isAllowedToView(UserAsRole role) {
		// With no signal set, viewing is allowed.
		return getSignal() == null || getSignal().isAllowedToView(role);
	}
	
	@Override
	public boolean isAllowedToView(UserAsRole role, AbstractSubInfo subInfo) {
		//intern signal info is allowed when signal is readable
		return isAllowedToView(role);
	}
	@Override
	void registerAtSlaves() {
		if (this.getSignal() != null)
			this.getSignal().primAddInfo(this);
	}
	@Override
	void unregisterAtSlaves() {
		if (this.getSignal() != null)
			this.getSignal().primRemoveInfo(this);
	}
	
	@Override
	public void registerSlaves(ObjectRegistry fct) {
		// Replaces the signal reference with the instance returned by the registry.
		signal = fct.registerObject(signal);
	}
	
	@Override
	public boolean isInternal() {
		return true;
	}
}
