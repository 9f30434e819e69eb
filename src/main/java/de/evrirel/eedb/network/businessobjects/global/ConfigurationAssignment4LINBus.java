/*
 * Persists a LIN bus's configuration assignment that holds two independently inheritable
 * references, a LINSchedule and a LINBusParameter. Each reference pairs an inherit flag with a
 * value holder: getSchedule and getParameter fold the two into an InheritableToOneRelation, and
 * setSchedule and setParameter split such a relation back apart. Writes to either holder go
 * through primSetSchedule or primSetParameter, which remove this assignment from the old target's
 * bus list and add it to the new target's, so copy, release and the setters keep both sides in
 * step. The holders are created in initializeAssociations and are read without null checks.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritableToOneRelation;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name="LINBUS_CA")
@DiscriminatorValue("LINBus")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4LINBus extends ConfigurationAssignment {

	/**
	 * Attribute references naming the "schedule" and "parameter" properties, each typed with the
	 * relation wrapper that its getter and setter exchange.
	 */
	public static final InheritableAttributeRef<LINSchedule, InheritableToOneRelation<LINSchedule>>
	    SCHEDULE_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4LINBus.class, "schedule", InheritableToOneRelation.class);
	public static final InheritableAttributeRef<LINBusParameter, InheritableToOneRelation<LINBusParameter>>
	    PARAMETER_REF = InheritableAttributeRef.createIAR(ConfigurationAssignment4LINBus.class, "parameter", InheritableToOneRelation.class);

	/**
	 * Both inherit flags default to true, so a new assignment inherits its schedule and its
	 * parameter until a non-inheriting relation is set.
	 */
	@Column(name = "INHERIT_SCHED")
	@Convert("BooleanConverter")
    private boolean inheritSchedule = true;

    @ManyToOne(targetEntity=de.evrirel.eedb.network.businessobjects.global.LINSchedule.class)
    @JoinColumn(name = "LINSCHED_ID")
	private ValueHolderInterface schedule;

	@Column(name = "INHERIT_PARAM")
	@Convert("BooleanConverter")
    private boolean inheritParameter = true;

    @ManyToOne(targetEntity=de.evrirel.eedb.network.businessobjects.global.LINBusParameter.class)
    @JoinColumn(name = "LINPARAM_ID")
	private ValueHolderInterface parameter;

	@Override
	public void initializeAssociations() {
	    super.initializeAssociations();
		// Empty holders make both prim getters return null instead of failing.
		this.schedule = new ValueHolder();
		this.parameter = new ValueHolder();
	}

	/**
	 * Associations are not set up here; initializeAssociations creates the holders.
	 */
	public ConfigurationAssignment4LINBus(){}


    @Override
    public ConfigurationAssignment4LINBus copy(final ObjectRegistry reg, final Map<VersionPart, VersionPart> copyMap) {

		// Each non-null reference is set again on the copy through its prim setter, so the
		// schedule or parameter also lists the copy.
		ConfigurationAssignment4LINBus copy = (ConfigurationAssignment4LINBus) super.copy(reg, copyMap);

		if (this.primGetSchedule() != null) {
			copy.primSetSchedule(this.primGetSchedule());
		}
		if (this.primGetParameter() != null) {
			copy.primSetParameter(this.primGetParameter());
		}

    	return copy;
    }

	@Override
	public void release() {
	    super.release();
	    // Clearing both references after super.release removes this assignment from the schedule's
	    // and the parameter's bus lists.
	    this.primSetSchedule(null);
		this.primSetParameter(null);
	}

    @Override
    public boolean isRedundant() {
    	// Redundant only when the superclass check passes and both references inherit; a single
    	// explicit reference keeps the assignment, even a null one.
    	return super.isRedundant() && this.inheritSchedule && this.inheritParameter;
    }

	/**
	 * Owning LIN bus, stored as OWNER_ID in the CONFIGASS table; primSetOwner assigns only this
	 * side of the link.
	 */
	@ManyToOne
    @JoinColumn(name = "OWNER_ID", table="CONFIGASS")
    private LINBus owner = null;

    @Override
    public LINBus getOwner() {
        return this.owner;
    }

    public void primSetOwner(final LINBus owner) {
        this.owner = owner;
    }

	LINSchedule primGetSchedule() {
		return (LINSchedule) this.schedule.getValue();
	}

	// keeps the back reference on the referenced schedule in sync
	private void primSetSchedule(final IElementWithBusses schedule) {
		// Detach from the old schedule before overwriting the holder, then attach to the new one.
		// Example: replacing S1 by S2 calls S1.primRemoveLINBus(this), stores S2, then calls
		// S2.primAddLINBus(this); passing null only detaches.
		if (primGetSchedule() != null) {
			primGetSchedule().primRemoveLINBus(this);
		}

		this.schedule.setValue(schedule);

		if (primGetSchedule() != null) {
			primGetSchedule().primAddLINBus(this);
		}
	}

	LINBusParameter primGetParameter() {
		return (LINBusParameter) this.parameter.getValue();
	}

	// keeps the back reference on the referenced parameter in sync
	private void primSetParameter(final LINBusParameter param) {
		// Same remove, store, add order as for the schedule, applied to the parameter's bus list.
		if (primGetParameter() != null) {
			primGetParameter().primRemoveLINBus(this);
		}

		this.parameter.setValue(param);

		if (primGetParameter() != null) {
			primGetParameter().primAddLINBus(this);
		}
	}

	public InheritableToOneRelation<LINSchedule> getSchedule() {

		// While inheriting, returns the no-argument relation and ignores any stored schedule;
		// otherwise it wraps the stored schedule, which may be null.
		return this.inheritSchedule ? new InheritableToOneRelation<LINSchedule>() : new InheritableToOneRelation<LINSchedule>(this.primGetSchedule());
	}

	public void setSchedule(final InheritableToOneRelation<LINSchedule> value) {
		// An inheriting relation clears the stored schedule; a non-inheriting one stores its value
		// and turns inheritance off.
		if (value.getInherit()) {
			this.inheritSchedule = true;
			this.primSetSchedule(null);
		} else {
			this.inheritSchedule = false;
			this.primSetSchedule(value.getValue());
		}
	}

	public InheritableToOneRelation<LINBusParameter> getParameter() {
		// Same rule as getSchedule: the inherit flag hides any stored parameter.
		return this.inheritParameter ? new InheritableToOneRelation<LINBusParameter>() : new InheritableToOneRelation<LINBusParameter>(this.primGetParameter());
	}

	public void setParameter(final InheritableToOneRelation<LINBusParameter> value) {
		// An inheriting relation clears the stored parameter; otherwise its value is stored and
		// inheritance is turned off.
		if (value.getInherit()) {
			this.inheritParameter = true;
			this.primSetParameter(null);
		} else {
			this.inheritParameter = false;
			this.primSetParameter(value.getValue());
		}
	}

}
