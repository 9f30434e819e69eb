/*
 * A FlexRay FrameInstance stored in E_BUS_FRAME. It narrows inherited getters by cast to FlexRay
 * types and supplies factories so the base class creates
 * ConfigurationAssignment4FlexRayFrameInstance and PDUTriggering objects. Absolutely scheduled
 * timings are kept per Configuration inside those assignments: they are read through
 * ConfigurationAssignment.getValueFor with an empty default and written through setValueFor.
 * inheritAST is derived from whether that timing value is inherited and cannot be set directly.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IAbsolutelyScheduledTimeable;
import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.inheritable.InheritedValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "E_BUS_FRAME")
@DiscriminatorValue("FlexRayFrameInstance")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class FlexRayFrameInstance extends FrameInstance implements IAbsolutelyScheduledTimeable {

	/**
	 * Attribute references naming the properties "absolutelyScheduledTimingsPrim" and "inheritAST"
	 * together with their value and inheritable types; the accessors below use the ASTS_REF on
	 * ConfigurationAssignment4FlexRayFrameInstance instead.
	 */
	public static final ConfigurableAttributeRef<Collection<AbsolutelyScheduledTiming>, InheritableCollection<AbsolutelyScheduledTiming>> ASTS_REF = ConfigurableAttributeRef.create(FlexRayFrameInstance.class, "absolutelyScheduledTimingsPrim", Collection.class, InheritableCollection.class);
	public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> INHERIT_AST_REF = ConfigurableAttributeRef.create(FlexRayFrameInstance.class, "inheritAST", Boolean.class, InheritableBoolean.class);

	@Override
	public FlexRayFrameInstance getInheritedFrame(Configuration cfg) {
		// If the base returns a frame instance of another type, this cast throws
		// ClassCastException.
		return (FlexRayFrameInstance)super.getInheritedFrame(cfg);
	}

	@Override
	public FlexRayFrame getFrame() {
		return (FlexRayFrame)super.getFrame();
	}

	@Override
	public FlexRayChannel getOwner() {
		return (FlexRayChannel)super.getOwner();
	}

	@Override
	protected ConfigurationAssignment createNewConfigurationAssignment() {
		// Factory hook, so the base class builds FlexRay-specific assignments that carry the
		// timing values.
		return new ConfigurationAssignment4FlexRayFrameInstance();
	}

	@Override
	protected MessageTriggering createNewTriggering() {
		return new PDUTriggering();
	}

	@Override
	public Collection<PDUTriggering> getTriggerings() {
		// The generic cast is unchecked, so a non-PDUTriggering element would only fail with
		// ClassCastException when a caller reads it.
		return (Collection<PDUTriggering>)super.getTriggerings();
	}

	@Override
	public PDUTriggering findTriggeringFor(TriggeredMessage message) {
		return (PDUTriggering)super.findTriggeringFor(message);
	}

	@Override
	public Collection<AbsolutelyScheduledTiming> getAbsolutelyScheduledTimings(Configuration cfg) {
		// Copies the stored collection into a new ArrayList, so callers can add or remove entries
		// without touching the assignment's value; the timing objects themselves are shared.
		return new ArrayList<>(getAbsolutelyScheduledTimingsPrim(cfg).getValue());
	}

	@Override
	public InheritedValue<Collection<AbsolutelyScheduledTiming>> getAbsolutelyScheduledTimingsPrim(Configuration cfg) {
		// The default when no assignment supplies a value for cfg is an empty set, so callers see
		// no timings rather than null.
		Collection<AbsolutelyScheduledTiming> defaultValue = Collections.emptySet();
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4FlexRayFrameInstance.ASTS_REF, defaultValue, cfg);
	}

	@Override
	public void setAbsolutelyScheduledTimingsPrim(Configuration cfg, InheritableCollection<AbsolutelyScheduledTiming> asts) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4FlexRayFrameInstance.ASTS_REF, asts, cfg);
	}

	public InheritedValue<Boolean> getInheritAST(Configuration cfg) {
		// The value is true exactly when the timings for cfg are not inherited: if isInherited()
		// returns true, the result holds false. false is passed as the second argument to
		// InheritedValue.create.
		return InheritedValue.create(!getAbsolutelyScheduledTimingsPrim(cfg).isInherited(), false);
	}

    public void setInheritAST(Configuration cfg, InheritableBoolean val) {
        // Always throws UnsupportedOperationException; inheritAST follows from the timings set
        // through setAbsolutelyScheduledTimingsPrim.
        throw new UnsupportedOperationException();
    }
}
