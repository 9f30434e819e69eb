/*
 * Persists the LIN slave settings of an ECU as a JPA entity: protocol version, configured NAD, a
 * response-error signal, owned frame items, module instances and per-configuration assignments.
 * The protocol version lives in memory as an int code, and the database sees it only through the
 * string getter and setter pair. Links to ECUs, signals, items and assignments are kept two-sided:
 * each public mutator here also calls a prim method on the other object. The collection fields
 * have no initializer in this class; initializeAssociations gives them empty sets.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritedValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Detail Definition for the slave node of <code>LINBackbone</code>. It contains the
 * <code>LinProtocolVersion</code> and the configured frame.
 *
 */
@Entity
@Table(name = "LIN_SLAVE_PARAM")
@DiscriminatorValue("LINSlaveParameter")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class LINSlaveParameter extends Element implements IVisibilityFlag, IElementWithBusses {

	/**
	 * Integer codes 1 to 3 pair one-to-one with the strings below; setProtocolVersion accepts only
	 * these three codes, and the string setter accepts only the three strings.
	 */
	public static final int PROTOCOL_VERSION_12 = 1;
	public static final int PROTOCOL_VERSION_13 = 2;
	public static final int PROTOCOL_VERSION_20 = 3;
	public static final String PROTOCOL_VERSION_12_STRING = "1.2";
	public static final String PROTOCOL_VERSION_13_STRING = "1.3";
	public static final String PROTOCOL_VERSION_20_STRING = "2.0";

	/**
	 * Each name string shares its stem with a Prim accessor pair defined below, such as
	 * getP2MinPrim and setP2MinPrim, whose values live in configuration assignments rather than in
	 * columns of this table.
	 */
	public static final ConfigurableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> P2_MIN_FIELD = ConfigurableAttributeRef.create(LINSlaveParameter.class, "p2MinPrim",
			BigDecimal.class, InheritablePositiveBigDecimal.class);

	public static final ConfigurableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> ST_MIN_FIELD = ConfigurableAttributeRef.create(LINSlaveParameter.class, "stMinPrim",
			BigDecimal.class, InheritablePositiveBigDecimal.class);

	public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> SUPPLIER_ID_FIELD = ConfigurableAttributeRef.create(LINSlaveParameter.class, "supplierIdPrim",
			Integer.class, InheritablePositiveInteger.class);

	public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> FUNCTION_ID_FIELD = ConfigurableAttributeRef.create(LINSlaveParameter.class, "functionIdPrim",
			Integer.class, InheritablePositiveInteger.class);

	public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> VARIANT_ID_FIELD = ConfigurableAttributeRef.create(LINSlaveParameter.class, "variantIdPrim",
			Integer.class, InheritablePositiveInteger.class);

	/**
	 * Lists the names of the string-form protocol version property and the NAD field, the two
	 * plain attributes of this entity.
	 */
	public static final String[] DIFF_ATTRIBUTES = { "protocolVersionAsString", "configuredNAD" };

	/**
	 * Returned by the static getters below: ECU is the only parent class, and frames and signals
	 * are the child classes.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = { ECU.class };
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = { LINComposedFrame.class, LINFrame.class, Signal.class };

	/**
	 * Cascade with orphanRemoval means an item taken out of this set is deleted along with it, so
	 * items are owned here and not shared.
	 */
	@OneToMany(targetEntity = ConfigurableFrameItem.class, mappedBy = "linSlaveParameter", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<ConfigurableFrameItem> configurableFrameItems;

	/**
	 * Not mapped as a field; the PROTOCOL column is read and written through property access on
	 * getProtocolVersionAsString and setProtocolVersionAsString. Defaults to the 2.0 code.
	 */
	@Transient
	private int protocolVersion = LINSlaveParameter.PROTOCOL_VERSION_20;

	@OneToMany(targetEntity = ModuleInstance.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<ModuleInstance> moduleInstances;

	/**
	 * Join batch fetching loads assignments together with the owner, since the
	 * configuration-dependent getters below read this set on every call.
	 */
	@OneToMany(targetEntity = ConfigurationAssignment4LINSlaveParameter.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	@BatchFetch(BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4LINSlaveParameter> configAssignments;

	@Column(name = "CONFNAD")
	private Integer configuredNAD;

	/**
	 * Lazy holder for the Signal; getValue yields the Signal or null when none is set.
	 */
	@ManyToOne(targetEntity = Signal.class)
	@JoinColumn(name = "RESPONSE_ERROR")
	private ValueHolderInterface responseError;

	/**
	 * Inverse side of ECU.linSlaveParameter; in this class only primAddECU and primRemoveECU
	 * change it.
	 */
	@OneToMany(targetEntity = ECU.class, mappedBy = "linSlaveParameter")
	private Set<ECU> backECUs;

	public LINSlaveParameter() {
		super();
	}

	public LINSlaveParameter(String name) {
		super(name);
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	@Override
	public Collection<ECU> getParentVersions() {
		return backECUs;
	}

	/**
	 * Every configurable frame is cast to Element, so any ConfigurableFrame that is not an Element
	 * fails here with ClassCastException. The HashSet drops duplicates.
	 */
	@Override
	public Collection<Element> getChildrenVersions() {
		Collection<Element> children = new HashSet<Element>();

		for (ConfigurableFrame cf : getConfigurableFrames()) {
			children.add((Element) cf);
		}

		if (getResponseError() != null) {
			children.add(getResponseError());
		}
		return children;
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// A fresh holder holds null, so getResponseError returns null until a signal is set.
		this.responseError = new ValueHolder();
		this.backECUs = new HashSet<ECU>();

		this.configurableFrameItems = new HashSet<ConfigurableFrameItem>();

		this.moduleInstances = new HashSet<ModuleInstance>();
		this.configAssignments = new HashSet<ConfigurationAssignment4LINSlaveParameter>();
	}

	@Override
	protected LINSlaveParameter copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// New items are created for the same frame objects, keeping each identifier; the frames
		// themselves are not copied here. The response-error signal is shared, and
		// setResponseError adds the copy to that signal's back-references.
		LINSlaveParameter copy = (LINSlaveParameter) super.copy(reg, copyMap);

		for (ConfigurableFrameItem configurableFrameItem : getConfigurableFrameItems()) {
			copy.addConfigurableFrame(configurableFrameItem.getFrame(), configurableFrameItem.getIdentifier());
		}

		if (getResponseError() != null) {
			copy.setResponseError(getResponseError());
		}
		return copy;
	}

	@Override
	public void release(Factory reg) {
		super.release(reg);

		// Runs before the items are released, so the signal loses its back-reference to this
		// object. Released items stay in the set.
		unsetLinResponseError();

		for (ConfigurableFrameItem item : getConfigurableFrameItems()) {
			item.release();
		}
	}

	void primAddECU(ECU pECU) {
		// Adds each ECU at most once.
		if (!this.backECUs.contains(pECU)) {
			this.backECUs.add(pECU);
		}
	}

	void primRemoveECU(ECU pECU) {
		this.backECUs.remove(pECU);
	}

	public Collection<ConfigurableFrameItem> getConfigurableFrameItems() {
		return this.configurableFrameItems;
	}

	public Collection<ConfigurableFrameItem> getConfigurableFrameItems(Configuration cfg) {
		Collection<ConfigurableFrameItem> cfgFrameItems = new HashSet<ConfigurableFrameItem>();
		// A null configuration yields an empty set instead of every item. The result is a new set,
		// so changing it does not touch the owned items.
		if (cfg != null) {
			for (ConfigurableFrameItem item : this.configurableFrameItems) {
				if (item.isInConfiguration(cfg)) {
					cfgFrameItems.add(item);
				}
			}
		}
		return cfgFrameItems;
	}

	public Collection<ConfigurableFrame> getConfigurableFrames() {
		Collection<ConfigurableFrame> frames = new HashSet<ConfigurableFrame>();

		// Two items with the same frame collapse into one entry.
		for (ConfigurableFrameItem item : getConfigurableFrameItems()) {
			frames.add(item.getFrame());
		}
		return frames;
	}

	public ConfigurableFrameItem addConfigurableFrame(ConfigurableFrame frame) {
		ConfigurableFrameItem item = null;
		// Returns null when the frame is already present, so callers must check. Unlike the
		// registry overload, this one neither registers the item nor adds configurations.
		if (!getConfigurableFrames().contains(frame)) {
			item = new ConfigurableFrameItem(this, frame);
			this.configurableFrameItems.add(item);
		}
		return item;
	}

	public ConfigurableFrameItem addConfigurableFrame(ConfigurableFrame frame, ObjectRegistry registry) {
		ConfigurableFrameItem item = null;
		if (!getConfigurableFrames().contains(frame)) {
			// The registered instance is the one stored and returned. The frame's configurations
			// are then added to this element through addConfigurationHierarchically.
			item = registry.registerObject(new ConfigurableFrameItem(this, frame, registry));
			this.configurableFrameItems.add(item);
			addConfigurationHierarchically((Element) frame);
		}
		return item;

	}

	public ConfigurableFrameItem addConfigurableFrame(ConfigurableFrame frame, Integer identifier) {
		ConfigurableFrameItem item = addConfigurableFrame(frame);
		// The identifier is set only on a newly created item; for a frame that is already present
		// the result is null and the existing item keeps its identifier.
		if (item != null) {
			item.setIdentifier(identifier);
		}
		return item;
	}

	public void removeConfigurableFrameItem(ConfigurableFrameItem item) {
		// Released first, then dropped from the set, where orphan removal deletes it.
		item.release();
		this.configurableFrameItems.remove(item);
	}

	public void removeConfigurableFrame(ConfigurableFrame frame) {
		for (Object configurableFrameItemObj : getConfigurableFrameItems()) {
			ConfigurableFrameItem configurableFrameItem = (ConfigurableFrameItem) configurableFrameItemObj;
			// Matches by identity, not equals. The break stops after the first match, so iteration
			// never goes on after the set has been changed.
			if (configurableFrameItem.getFrame() == frame) {
				removeConfigurableFrameItem(configurableFrameItem);
				break;
			}
		}
	}

	/**
	 * @return Returns the linProtocolVersion
	 */
	public final int getProtocolVersion() {
		return this.protocolVersion;
	}

	/**
	 * @return Returns the linProtocolVersion
	 */
	@Column(name = "PROTOCOL")
	@Access(AccessType.PROPERTY)
	public String getProtocolVersionAsString() {

		// Example: code 2 gives "1.3". Only the setters change the code, and both accept just the
		// three valid values, so the default branch is reached only if protocolVersion holds some
		// other value.
		switch (getProtocolVersion()) {
		case PROTOCOL_VERSION_12:
			return PROTOCOL_VERSION_12_STRING;
		case PROTOCOL_VERSION_13:
			return PROTOCOL_VERSION_13_STRING;
		case PROTOCOL_VERSION_20:
			return PROTOCOL_VERSION_20_STRING;
		default:
			throw new IllegalStateException();
		}
	}

	/**
	 * @param linProtocolVersion The linProtocolVersion to set.
	 */
	public void setProtocolVersion(int linProtocolVersion) {
		// Rejects any code other than 1, 2 or 3, leaving the current value unchanged.
		if (linProtocolVersion != PROTOCOL_VERSION_12 && linProtocolVersion != PROTOCOL_VERSION_13 && linProtocolVersion != PROTOCOL_VERSION_20) {
			throw new IllegalArgumentException();
		}
		this.protocolVersion = linProtocolVersion;
	}

	public void setProtocolVersionAsString(String linProtocolVersion) {
		// Matching is exact: "2" or " 2.0" is rejected like null, and the previous value stays.
		if (linProtocolVersion == null) {
			throw new IllegalArgumentException();
		} else if (linProtocolVersion.equals(PROTOCOL_VERSION_12_STRING)) {
			this.protocolVersion = PROTOCOL_VERSION_12;
		} else if (linProtocolVersion.equals(PROTOCOL_VERSION_13_STRING)) {
			this.protocolVersion = PROTOCOL_VERSION_13;
		} else if (linProtocolVersion.equals(PROTOCOL_VERSION_20_STRING)) {
			this.protocolVersion = PROTOCOL_VERSION_20;
		} else {
			throw new IllegalArgumentException();
		}

	}

	/**
	 * @return Returns the linResponseError.
	 */
	public final Signal getResponseError() {
		// Cast of the holder content; null when no signal is linked.
		return (Signal) this.responseError.getValue();
	}

	private void primSetResponseError(Signal linResponseError) {
		this.responseError.setValue(linResponseError);
	}

	/**
	 * Sets the link between the slave node and the response error frame to "null"
	 */
	public void unsetLinResponseError() {
		if (getResponseError() != null) {
			// The signal's back-reference is removed before the holder is cleared, while
			// getResponseError can still reach the old signal.
			getResponseError().primRemoveLinSlaveParameter(this);
			primSetResponseError(null);
		}
	}

	/**
	 * The argument must be non-null, because its primAddLinSlaveParameter is called right after
	 * the holder is set.
	 */
	private void setResponseError(Signal linResponseError) {
		primSetResponseError(linResponseError);
		linResponseError.primAddLinSlaveParameter(this);
	}

	public void resetLinResponseError(Signal linResponseError) {
		// Unsetting first detaches any previous signal, so no old signal keeps a back-reference.
		// The new signal's configurations are then added to this element.
		unsetLinResponseError();

		setResponseError(linResponseError);
		addConfigurationHierarchically(linResponseError);
	}

	@Override
	public Collection<ConfigurationAssignment4LINSlaveParameter> getConfigurationAssignments() {
		// Read-only view; changes must go through addConfigurationAssignment and
		// removeConfigurationAssignment so the owner link stays in step.
		return Collections.unmodifiableCollection(this.configAssignments);
	}

	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca) {
		// Only ConfigurationAssignment4LINSlaveParameter is accepted; other subtypes throw
		// ClassCastException. Both sides are linked: the set gains the assignment and the
		// assignment gets this owner.
		ConfigurationAssignment4LINSlaveParameter lspCa = (ConfigurationAssignment4LINSlaveParameter) ca;
		this.configAssignments.add(lspCa);
		lspCa.primSetOwner(this);
	}

	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
		// Released before removal, in the same order as removeConfigurationFrameItem.
		cfgAss.release();
		this.configAssignments.remove(cfgAss);
	}

	@Override
	public ConfigurationAssignment4LINSlaveParameter createNewConfigurationAssignment() {
		return new ConfigurationAssignment4LINSlaveParameter();
	}

	/**
	 * @return Returns the configuredNAD.
	 */
	public final Integer getConfiguredNAD() {
		return this.configuredNAD;
	}

	/**
	 * @param linConfiguredNAD The configuredNAD to set.
	 */
	public final void setConfiguredNAD(Integer linConfiguredNAD) {
		this.configuredNAD = linConfiguredNAD;
	}

	public InheritedValue<BigDecimal> getP2MinPrim(Configuration cfg) {
		// Looks up the P2MIN value for cfg among this element's assignments, passing
		// BigDecimal.ZERO as the fallback argument. The integer getters below pass 0 in the same
		// way.
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4LINSlaveParameter.P2MIN_REF, BigDecimal.ZERO, cfg);
	}

	public void setP2MinPrim(Configuration cfg, InheritablePositiveBigDecimal v) {
		// Stores the value under the P2MIN reference for cfg through the shared static helper,
		// which receives this element rather than its assignment set.
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4LINSlaveParameter.P2MIN_REF, v, cfg);
	}

	public BigDecimal getP2Min(Configuration cfg) {
		// Unwraps the inherited value returned by the Prim getter into a plain number.
		return getP2MinPrim(cfg).getValue();
	}

	public InheritedValue<BigDecimal> getStMinPrim(Configuration cfg) {
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4LINSlaveParameter.STMIN_REF, BigDecimal.ZERO, cfg);
	}

	public void setStMinPrim(Configuration cfg, InheritablePositiveBigDecimal v) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4LINSlaveParameter.STMIN_REF, v, cfg);
	}

	public BigDecimal getStMin(Configuration cfg) {
		return getStMinPrim(cfg).getValue();
	}

	public InheritedValue<Integer> getSupplierIdPrim(Configuration cfg) {
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4LINSlaveParameter.SUPPID_REF, 0, cfg);
	}

	public void setSupplierIdPrim(Configuration cfg, InheritablePositiveInteger v) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4LINSlaveParameter.SUPPID_REF, v, cfg);
	}

	public Integer getSupplierId(Configuration cfg) {
		return getSupplierIdPrim(cfg).getValue();
	}

	public InheritedValue<Integer> getFunctionIdPrim(Configuration cfg) {
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4LINSlaveParameter.FUNID_REF, 0, cfg);
	}

	public void setFunctionIdPrim(Configuration cfg, InheritablePositiveInteger v) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4LINSlaveParameter.FUNID_REF, v, cfg);
	}

	public Integer getFunctionId(Configuration cfg) {
		return getFunctionIdPrim(cfg).getValue();
	}

	public InheritedValue<Integer> getVariantIdPrim(Configuration cfg) {
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(), ConfigurationAssignment4LINSlaveParameter.VARIANT_REF, 0, cfg);
	}

	public void setVariantIdPrim(Configuration cfg, InheritablePositiveInteger v) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4LINSlaveParameter.VARIANT_REF, v, cfg);
	}

	public Integer getVariantId(Configuration cfg) {
		return getVariantIdPrim(cfg).getValue();
	}

	public Collection<ModuleInstance> getModuleInstances(Configuration cfg) {
		// Works on a copy, so filterActive can narrow the list for cfg without changing the owned
		// set.
		Collection<ModuleInstance> res = new ArrayList<ModuleInstance>(this.moduleInstances);
		ConfigurationAssignment.filterActive(cfg, res);
		return res;
	}

	@Override
	public Collection<Bus> getBusses(Configuration cfg) {
		// Unions the busses of the active module instances. The HashSet keeps a bus that is shared
		// by two instances only once.
		Collection<Bus> res = new HashSet<Bus>();
		for (ModuleInstance i : getModuleInstances(cfg)) {
			res.addAll(i.getBusses(cfg));
		}

		return res;
	}

}
