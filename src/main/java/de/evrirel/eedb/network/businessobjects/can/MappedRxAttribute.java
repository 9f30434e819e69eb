/*
 * Persistent link recording that a module instance receives a signal transfer, with
 * per-configuration values for timeout, timeout control and sib kept in a set of configuration
 * assignments. The getters read those values through ConfigurationAssignment.getValueFor over the
 * assignment set, and the setters write them through setValueFor. When no timeout is set, a value
 * can be derived from the cycle time of the transfer's message triggering on a given bus. The
 * signal transfer link is kept consistent on both sides only by resetSignalTransfer and
 * unsetSignalTransfer, while the module instance back reference is changed only through the prim
 * methods.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4MappedRxAttribute;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.CompareTo;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Assigns an {@link ECU} to a {@link SignalTransfer}.
 * <p>
 * This signifies that the Signal is received by this ECU over the Bus.
 */
@Entity
@Table ( name="ECU_C_SIGXFER_TO" )
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class MappedRxAttribute extends ConfigurableVersionPart {

	//this is a reffered Table, so actually this is the entry with the "Transfer_to" in the name

	public static final String[] DIFF_KEY_ATTRIBUTES = {"signalTransfer"};

	public static final String[] DIFF_ATTRIBUTES = new String[]  {};

	// Attribute references keyed on this class and a property name, typed as positive BigDecimal
	// here and as Boolean in the two below.
	public static final ConfigurableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> TIMEOUT_REF =
			ConfigurableAttributeRef.create(MappedRxAttribute.class, "timeOutTimePrim", BigDecimal.class, InheritablePositiveBigDecimal.class);

	public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> TIMEOUT_CONTROLLED_REF =
			ConfigurableAttributeRef.create(MappedRxAttribute.class, "timeOutControlledPrim", Boolean.class, InheritableBoolean.class);

	public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> SIB_REF =
			ConfigurableAttributeRef.create(MappedRxAttribute.class, "sibPrim", Boolean.class, InheritableBoolean.class);

	// Held in a ValueHolderInterface, so the module instance is resolved through getValue rather
	// than read directly; only primAddModuleInstance and primRemoveModuleInstance change it.
	@ManyToOne ( targetEntity=ModuleInstance.class )
	@JoinColumn ( name="MODINST_ID" )
	private ValueHolderInterface backModuleInstance;

	@ManyToOne ( targetEntity=SignalTransfer.class )
	@JoinColumn ( name="C_SIGXFER_ID" )
	private SignalTransfer signalTransfer;

	// With cascade ALL and orphanRemoval, an assignment dropped from this set is also deleted when
	// persisted, so outside code only gets the unmodifiable view from getConfigurationAssignments.
	@OneToMany ( targetEntity=ConfigurationAssignment4MappedRxAttribute.class, mappedBy="owner", cascade=CascadeType.ALL, orphanRemoval=true )
	@BatchFetch(BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4MappedRxAttribute> configAssignments;
	
	
	public MappedRxAttribute() {
	}

	// Sets only this side of the link; the transfer's own list of receivers is not updated, unlike
	// with resetSignalTransfer.
	public MappedRxAttribute(SignalTransfer pSignalTransfer) {
		setSignalTransfer(pSignalTransfer);
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// A fresh empty holder lets getModuleInstance return null instead of failing before a
		// module instance is attached.
		this.backModuleInstance = new ValueHolder();
		this.signalTransfer = null;
		this.configAssignments = new HashSet<>();
	}

	@Override
	public MappedRxAttribute copy(ObjectRegistry pReg, Map<VersionPart, VersionPart> copyMap) {
		// The copy keeps the superclass's copied state; resetting the transfer registers the copy
		// as a receiver of the same transfer, while no module instance is attached here.
		MappedRxAttribute copy = (MappedRxAttribute) super.copy(pReg, copyMap);

		if (this.getSignalTransfer() != null) {
			copy.resetSignalTransfer(this.getSignalTransfer());
		}
		
		return copy;
	}

	@Override
	public void release() {
		super.release();
		// Unlinking afterwards removes this object from the transfer's receiver list, so the
		// transfer no longer refers to a released attribute.
		this.unsetSignalTransfer();
	}

	@Override
	public Collection<ConfigurationAssignment4MappedRxAttribute> getConfigurationAssignments() {
		return Collections.unmodifiableCollection(this.configAssignments);
	}

	@Override
	public ConfigurationAssignment4MappedRxAttribute createNewConfigurationAssignment() {
		return new ConfigurationAssignment4MappedRxAttribute();
	}

	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca) {
		// Any other ConfigurationAssignment subtype fails here with a ClassCastException before
		// the set is touched.
		ConfigurationAssignment4MappedRxAttribute tca = (ConfigurationAssignment4MappedRxAttribute) ca;
		this.configAssignments.add(tca);
		tca.primSetOwner(this);
	}

	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
		// The assignment is released before it leaves the set; through orphanRemoval it is then
		// deleted on persist.
		cfgAss.release();
		this.configAssignments.remove(cfgAss);
	}

	// Requires both a module instance and a signal transfer to be attached, since both are
	// dereferenced.
	@Override
	public boolean isActive(Configuration cfg) {
		//active only if both the module instance and the signal transfer are active
		return this.getModuleInstance().isActive(cfg) &&
				this.getSignalTransfer().isActive(cfg);
	}

	public BigDecimal getTimeOutTime(Configuration cfg) {
		return this.getTimeOutTimePrim(cfg).getValue();
	}

	/**
	 * Returns the timeout for the given bus; if none is set and the ECU computes
	 * unspecified timeouts, it is derived from the cycle time according to LAH:
	 * <=50 -> 500msec
	 * 50-500 -> *10
	 * >=500 -> 5000
	 */
	public BigDecimal getCalculatedTimeOutTime(Configuration cfg, BusWithMessageTriggerings bus) {

		// The derived value is used only when no timeout is set for cfg and the owning ECU has
		// compute-unspecified-timeouts enabled; otherwise the stored value, possibly null, is
		// returned.
		if ((this.getTimeOutTime(cfg) == null) && this.getModuleInstance().getOwner().getComputeUnspecifiedTimeOuts(cfg)) {
			return calculateTimeOutTimeAccordingToLAH(cfg, bus);
		}
		else {
			return this.getTimeOutTime(cfg);
		}
	}

	private BigDecimal calculateTimeOutTimeAccordingToLAH(Configuration cfg, BusWithMessageTriggerings bus) {
		// Without a message triggering on this bus there is no cycle time, so the stored timeout,
		// possibly null, is returned unchanged.
		MessageTriggering t = this.getSignalTransfer().getMessageTriggering(cfg, bus);
		BigDecimal ret = this.getTimeOutTime(cfg);
		if (t == null) {
			return ret;
		}

		// On a CAN bus with a DBC baud rate of 100000 the lower bound is raised, e.g. cycle 80
		// gives 1000 there but 800 on other buses.
		int lowThreshold = 50;
		//Specialcase CAN 100kbit
		if ((bus instanceof CANBus) && Integer.valueOf(100000).equals(((CANBus)bus).getDbcBaudrate(cfg))) {
			lowThreshold = 100;
		}

		// An explicitly set timeout is never replaced by a derived one.
		if (ret == null) {

			BigDecimal cycleTime = t.getCycleTime1(cfg);
			// A null or non-positive first cycle time falls back to the second; if that is also
			// unusable no timeout is derived.
			if (cycleTime == null || cycleTime.compareTo(BigDecimal.ZERO) <= 0) {
				cycleTime = t.getCycleTime2(cfg);
				if (cycleTime == null || cycleTime.compareTo(BigDecimal.ZERO) <= 0) {
					//if there is no cycle time given, we can't compute a good timeout;
					return null;
				}
			}

			// Worked values with threshold 50: cycle 20 gives 500, cycle 200 gives 2000, cycle 800
			// gives 5000.
			if (cycleTime.compareTo(new BigDecimal(lowThreshold)) <= 0) {
				ret = new BigDecimal(lowThreshold*10);
			}
			else {
				if (cycleTime.compareTo(new BigDecimal(500)) >= 0) {
					ret = new BigDecimal(5000);
				}
				else {
					// Multiplying keeps the cycle time's BigDecimal scale, so 120.5 gives 1205.0.
					ret = cycleTime.multiply(BigDecimal.TEN);
				}
			}
		}

		return ret;
	}

	public BigDecimal getTimeoutDefault(Configuration cfg, Bus bus) {
		if (bus instanceof BusWithMessageTriggerings) {
			// Only timeout-controlled receivers get a default; unlike getCalculatedTimeOutTime,
			// the ECU's compute flag is not checked, and an explicitly set timeout is returned as
			// is.
			return this.getTimeOutControlledPrim(cfg).getValue() ? this.calculateTimeOutTimeAccordingToLAH(cfg, (BusWithMessageTriggerings) bus) : null;
		}

		return null;
	}


	/**
	 * Get the SignalTransfer which is received with this attribute.
	 *
	 * @return the SignalTransfer which is received
	 */
	public SignalTransfer getSignalTransfer() {
		return this.signalTransfer;
	}

	/**
	 * Set the SignalTransfer which is received with this attribute.
	 *
	 * @param pSignalTransfer the (new) SignalTransfer
	 */
	public void setSignalTransfer(SignalTransfer pSignalTransfer) {
		// Plain field write without back-registration; use resetSignalTransfer where the transfer
		// must list this receiver.
		this.signalTransfer = pSignalTransfer;
	}

	/**
	 * Get receiving ECU.
	 *
	 * @return Receiving ECU.
	 */
	public ECU getEcu() {
		// Requires an attached module instance; the ECU is the owner of that module instance.
		return this.getModuleInstance().getOwner();
	}

	public ModuleInstance getModuleInstance() {
		return (ModuleInstance) this.backModuleInstance.getValue();
	}

	/**
	 * primitive set for moduleInstance
	 *
	 * @param modInst the new Value for moduleInstance
	 */
	public void primAddModuleInstance(ModuleInstance modInst) {
		this.backModuleInstance.setValue(modInst);
	}

	/**
	 * primitive removal of moduleInstance
	 */
	public void primRemoveModuleInstance() {
		this.backModuleInstance.setValue(null);
	}


	/**
	 * Removes a {@link SignalTransfer} as the reference of this {@link MappedRxAttribute}.
	 */
	public final void unsetSignalTransfer() {
		// The transfer is told to drop this receiver before the field is cleared; with no transfer
		// set, nothing happens.
		if (this.getSignalTransfer() != null) {
			this.getSignalTransfer().primRemoveMappedRx(this);
			this.signalTransfer = null;
		}
	}

	/**
	 * Resets an {@link SignalTransfer} as the new reference of this {@link MappedRxAttribute}.
	 */
	public final void resetSignalTransfer(SignalTransfer pSignalTransfer) {
		// Unlinking first removes this object from any previous transfer; pSignalTransfer must not
		// be null because it is called right after.
		this.unsetSignalTransfer();

		this.signalTransfer = pSignalTransfer;
		this.signalTransfer.primAddMappedRx(this);
	}

	/**
	 * Gets the module instance owning this attribute.
	 *
	 * @return Receiving module instance.
	 */
	@Override
	public final ModuleInstance getOwner() {
		return this.getModuleInstance();
	}


	// Orders by the superclass comparison, then by ECU, then by signal transfer.
	public int compareTo(MappedRxAttribute rhs) {
		return CompareTo.lexCompareToWithFallBack(super.compareTo((IConfigurableVersionPart) rhs),
				getEcu(), rhs.getEcu(),
				getSignalTransfer(), rhs.getSignalTransfer());
	}

	// Extends the configuration-independent order with the timeout for cfg as a last key.
	public int compareTo(MappedRxAttribute rhs, Configuration cfg) {
		return CompareTo.lexCompareToWithFallBack(this.compareTo(rhs),
				getEcu(), rhs.getEcu(),
				getSignalTransfer(), rhs.getSignalTransfer(),
				this.getTimeOutTime(cfg), rhs.getTimeOutTime(cfg));
	}

	@Override
	public String getName() {
		// Requires a signal transfer; the name is always the transfer's name.
		return this.getSignalTransfer().getName();
	}

	public InheritedValue<Boolean> getTimeOutControlledPrim(Configuration cfg) {
		// Passes false as the default for an unset value, so callers such as getTimeoutDefault can
		// unbox the result.
		return ConfigurationAssignment.getValueFor(this.getConfigurationAssignments(),
				ConfigurationAssignment4MappedRxAttribute.TIMEOUT_GW_REF,
				false, cfg);

	}
	
	public void setTimeOutControlledPrim(Configuration cfg, InheritableBoolean val) {
		ConfigurationAssignment.setValueFor(this,
				ConfigurationAssignment4MappedRxAttribute.TIMEOUT_GW_REF,
				val, cfg);
	}

	public Boolean getTimeOutControlled(Configuration cfg) {
		return this.getTimeOutControlledPrim(cfg).getValue();
	}

	public InheritedValue<Boolean> getSibPrim(Configuration cfg) {
		return ConfigurationAssignment.getValueFor(this.getConfigurationAssignments(),
				ConfigurationAssignment4MappedRxAttribute.SIB_REF,
				false, cfg);

	}
	
	public void setSibPrim(Configuration cfg, InheritableBoolean val) {
		ConfigurationAssignment.setValueFor(this,
				ConfigurationAssignment4MappedRxAttribute.SIB_REF,
				val, cfg);
	}
	
	public Boolean getSib(Configuration cfg) {
		return this.getSibPrim(cfg).getValue();
	}
	
	public InheritedValue<BigDecimal> getTimeOutTimePrim(Configuration cfg) {
		// A null default lets getTimeOutTime report an unset timeout, which is what triggers the
		// derived timeout.
		return ConfigurationAssignment.getValueFor(this.getConfigurationAssignments(),
				ConfigurationAssignment4MappedRxAttribute.TIMEOUT_REF,
				null, cfg);

	}
	
	public void setTimeOutTimePrim(Configuration cfg, InheritablePositiveBigDecimal val) {
		ConfigurationAssignment.setValueFor(this,
				ConfigurationAssignment4MappedRxAttribute.TIMEOUT_REF,
				val, cfg);
	}
	
	public BigDecimal getCycleTime(Configuration cfg, BusWithMessageTriggerings bus) {
		// Only the first cycle time is reported here, whereas the timeout derivation falls back to
		// the second.
		MessageTriggering t = this.getSignalTransfer().getMessageTriggering(cfg, bus);
		return t == null ? null : t.getCycleTime1(cfg);
	}
}
