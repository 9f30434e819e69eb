package de.evrirel.eedb.network.businessobjects.tp;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.InheritableTPSoftwareType;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINChannelParameter;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.attributeRefs.ConfigurableGetterAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.InheritedValueChangeException;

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
 * TP-Kanal (TPChannel aus dem TP-Projekt)
 * 
 * @see de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance
 * @see de.evrirel.eedb.network.businessobjects.global.ECU
 * 
 */
@Entity
@Table(name = "TP_CHANNEL_INST")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class TPChannelInstance extends ConfigurableVersionPart {

	
	/**
	 * Side of a channel in the TP flow; a channel is always exactly one of the two, derived from
	 * the inheritable is-source flag.
	 */
	public static enum Side {
		SRC, TRG;
		
		/**
		 * Returns the opposite side, so SRC gives TRG and TRG gives SRC; applying it twice yields
		 * the original side.
		 */
		public Side inverse() {
			return this == SRC? TRG : SRC;
		}
	}
	
	/**
	 * Ist der Kanal source: jeder Kanal ist entweder source oder
	 * target.
	 * 
	 * @see #getIsSource(Configuration)
	 */
	public static final ConfigurableAttributeRef<Boolean, InheritableBoolean> IS_SOURCE_REF = 
		ConfigurableAttributeRef.create(TPChannelInstance.class, "isSourcePrim", Boolean.class, InheritableBoolean.class);
	/**
	 * Der TP-Parameter (enthaelt Adressen, Zeiten, etc.)
	 * 
	 * @see #getParameter(Configuration, de.evrirel.eedb.network.businessobjects.global.ECU.TPType)
	 */
	public static final ConfigurableAttributeRef<TPChannelParameter, InheritableToOneRelation<TPChannelParameter>> PARAMETER_PRIM_REF = 
		ConfigurableAttributeRef.create(TPChannelInstance.class, "parameterPrim", TPChannelParameter.class, InheritableToOneRelation.class);
	/**
	 * Getter-based reference for the resolved parameter, as opposed to PARAMETER_PRIM_REF which
	 * addresses the raw inheritable relation.
	 */
	public static final ConfigurableGetterAttributeRef<TPChannelParameter> PARAMETER_REF = 
		ConfigurableGetterAttributeRef.create(TPChannelInstance.class, "parameter", TPChannelParameter.class);
	/**
	 * Die Software, auf der der Kanal installiert ist.
	 * 
	 * @see #getSoftwareType(Configuration)
	 */
	public static final ConfigurableAttributeRef<TPSoftwareType, InheritableTPSoftwareType> SOFTWARE_TYPE_REF = 
		ConfigurableAttributeRef.create(TPChannelInstance.class, "softwareTypePrim", TPSoftwareType.class, InheritableTPSoftwareType.class);

	
	@ManyToOne(targetEntity=ECU.class)
	@JoinColumn(name = "ECU_ID")
	private ValueHolderInterface backECU;
	@ManyToOne(targetEntity=TPChannelType.class)
	@JoinColumn(name = "TP_CHANNEL_TYPE_ID")
	private ValueHolderInterface tpChannelType;
	/**
	 * Node instances are owned by this channel: cascade ALL with orphan removal deletes a node
	 * once it leaves this set.
	 */
	@OneToMany(targetEntity=TPNodeInstance.class, mappedBy = "backChannelInstance", cascade = CascadeType.ALL, orphanRemoval=true)
	private Set<TPNodeInstance> tpNodeInstances;
	/**
	 * Assignments are join-fetched in batches because every configuration-dependent getter reads
	 * them.
	 */
	@BatchFetch(BatchFetchType.JOIN)
	@OneToMany(targetEntity=ConfigurationAssignment4TPChannelInstance.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval=true)
	private Set<ConfigurationAssignment4TPChannelInstance> configAssignments;
	@Column(name="OBSOLETE_CHANNEL_BUS_TYPE")
	private String obsoleteTPType;


	public TPChannelInstance() {

	}

	/**
	 * Must run before any accessor is used; the value holders and sets start null otherwise, and
	 * getECU or getTPChannelType would fail.
	 */
	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		backECU = new ValueHolder();
		tpNodeInstances = new HashSet<TPNodeInstance>();
		configAssignments = new HashSet<ConfigurationAssignment4TPChannelInstance>();
		tpChannelType =  new ValueHolder();
	}
	
	/**
	 * Copies the channel type by reference but deep-copies each node instance through the shared
	 * copyMap, so nodes reached twice map to one copy.
	 */
	@Override
	public ConfigurableVersionPart copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		TPChannelInstance copy = (TPChannelInstance) super.copy(reg, copyMap);
		copy.setTPChannelType(getTPChannelType());
		for(TPNodeInstance i : getTPNodeInstances()) 
			copy.addTPNodeInstance(i.copy(reg, copyMap));
		return copy;
	}
	
	/**
	 * Adds to the owned set and sets the back reference in one step, keeping both sides of the
	 * relation consistent.
	 */
	private void addTPNodeInstance(TPNodeInstance inst) {
		tpNodeInstances.add(inst);
		inst.primSetOwner(this);
	}

	@Override
	public Collection<ConfigurationAssignment4TPChannelInstance> getConfigurationAssignments() {
		return Collections.unmodifiableCollection(configAssignments);
	}

	@Override
	protected ConfigurationAssignment4TPChannelInstance createNewConfigurationAssignment() {
		return new ConfigurationAssignment4TPChannelInstance();
	}

	/**
	 * Casts without checking; passing an assignment of another type throws ClassCastException.
	 */
	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca) {
		ConfigurationAssignment4TPChannelInstance tca = (ConfigurationAssignment4TPChannelInstance) ca;
		configAssignments.add(tca);
		tca.primSetOwner(this);
	}

	/**
	 * Releases the assignment before removing it, so release still sees it attached to this
	 * channel.
	 */
	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}

	/**
	 * A channel counts as active only if its own assignments allow it and its ECU is in the
	 * configuration as well.
	 */
	@Override
	public boolean isActive(Configuration cfg) {
		return super.isActive(cfg) && getOwner().isInConfiguration(cfg);
	}

	@Override
	public ECU getOwner() {
		return getECU();
	}

	public void primSetOwner(ECU ecu) {
		backECU.setValue(ecu);
	}
	
	/**
	 * @return das Steuergerät, in dem die TP-Instanz verbaut ist
	 */
	public ECU getECU() {
		return (ECU) backECU.getValue();
	}

	@Override
	public String getName() {
		// Name is "<ecu name>.<channel type>"; throws if the ECU is unset, since getOwner returns
		// null then.
		return String.format("%s.%s", getOwner().getName(), getTPChannelType());
	}


	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Die Bedeutung des Kanals auf diesem ECU.
	 * 
	 * @return der Kanal-Typ, den diese Instanz implementiert
	 */
	public TPChannelType getTPChannelType() {
		return (TPChannelType) tpChannelType.getValue();
	}

	/**
	 * Setzt den Typ des Kanals
	 * 
	 * @param tpChannelType
	 * @see #getTPChannelType()
	 */
	public void setTPChannelType(TPChannelType tpChannelType) {
		this.tpChannelType.setValue(tpChannelType);
	}

	/**
	 * Ist der Kanal source: jeder Kanal ist entweder source oder
	 * target. Ueber Inheritance erbt der Kanal bis er terminiert.
	 * 
	 * @param cfg
	 * @return {@code InheritedValue<Boolean>} hat immer einen Wert
	 * {@code true} oder {@code false}, je nach Constraints!
	 */
	public InheritedValue<Boolean> getIsSourcePrim(Configuration cfg) {
		// Falls back to false when no assignment up the configuration chain defines the flag, so
		// an unset channel reads as target.
		return ConfigurationAssignment.getValueFor(
				getConfigurationAssignments(),
				ConfigurationAssignment4TPChannelInstance.IS_SOURCE_REF, false, cfg);
	}

	/**
	 * Setzt den Seitenwert fuer den Kanal. Es ist zu achten, dass die
	 * {@link ECU#validTPValues(TPChannelInstance, Configuration, TPChannelParameter, TPChannelType, Side, TPSoftwareType) Constraints} eingehalten werden,
	 * da sonst kein global validiertes Ergebniss erreichbar ist!
	 * 
	 * @param cfg
	 * @param val
	 */
	public void setIsSourcePrim(Configuration cfg, InheritableBoolean val) {
		ConfigurationAssignment.setValueFor(this,
				ConfigurationAssignment4TPChannelInstance.IS_SOURCE_REF, val, cfg);
	}
	
	/**
	 * Ist der Kanal source: jeder Kanal ist entweder source oder
	 * target. Ueber Inheritance erbt der Kanal bis er terminiert.
	 * Bei nicht definiertem Wert wird {@code false} geantwortet.
	 * 
	 * Source bedeutet der Kanal wird verwendet um einen Nachrichtenfluss
	 * zu versenden.
	 * 
	 * @param cfg
	 * @return {@code true} falls der Kanal eine Source fuer die 
	 * relevante Nachricht ist
	 */
	public boolean getIsSource(Configuration cfg) {
		// Unboxes the inherited value, relying on the false default above so this never yields
		// null.
		return getIsSourcePrim(cfg).getValue();
	}
	
	/**
	 * @param cfg
	 * @return die de-normalisierte Seite
	 * @see #getIsSource(Configuration)
	 */
	public Side getTPSide(Configuration cfg) {
		return getIsSource(cfg) ? Side.SRC : Side.TRG;
	}
	
	/**
	 * Liefert den TPChannelParameter-Eintrag dieses Kanals.
	 * 
	 * @param cfg
	 * @return TPChannelParameter, der NULL sein kann
	 */
	public InheritedValue<TPChannelParameter> getParameterPrim(Configuration cfg) {
		// Default is null, so callers must expect no parameter at all.
		return ConfigurationAssignment.getValueFor(
				getConfigurationAssignments(),
				ConfigurationAssignment4TPChannelInstance.PARAMETER_REF, null, cfg);
	}

	/**
	 * 
	 * @param cfg
	 * @param value
	 * @see #getParameter(Configuration, ECU.TPType)
	 * @see #PARAMETER_PRIM_REF
	 */
	public void setParameterPrim(Configuration cfg,
			InheritableToOneRelation<TPChannelParameter> value) {
		ConfigurationAssignment.setValueFor(this,
				ConfigurationAssignment4TPChannelInstance.PARAMETER_REF, value, cfg);
	}

	/**
	 * @return alle physischen parameter
	 */
	public Collection<TPChannelParameter> getParameters() {
		// Collects parameters targeted in any configuration, not only in a given one.
		return ConfigurationAssignment.getToOneTargets(this, ConfigurationAssignment4TPChannelInstance.PARAMETER_REF);
	}

	/**
	 * 
	 * @param cfg
	 * @param type
	 * @return Parameter
	 */
	public TPChannelParameter getParameter(Configuration cfg, ECU.TPType type) {
		final TPChannelParameter param = getParameter(cfg);
		// Returns the parameter only when its type matches, otherwise null, so a mismatched
		// parameter is treated as absent.
		return param != null && param.getTPType() == type ? param : null;
	}

	/**
	 * 
	 * @param cfg
	 * @return TPChannelParameter
	 */
	public TPChannelParameter getParameter(Configuration cfg) {
		return ConfigurationAssignment.getToOneTarget(this, PARAMETER_PRIM_REF, cfg);
	}

	/**
	 * 
	 * @param cfg
	 * @return FR Parameter, oder null
	 */
	public TPFRChannelParameter getFrParameter(Configuration cfg) {
		final TPChannelParameter parameter = getParameter(cfg);
		return parameter instanceof TPFRChannelParameter ? ((TPFRChannelParameter) parameter) : null;
	}
	
	/**
	 * 
	 * @param cfg
	 * @return CAN Parameter, oder null
	 */
	public TPCANChannelParameter getCanParameter(Configuration cfg) {
		final TPChannelParameter parameter = getParameter(cfg);
		return parameter instanceof TPCANChannelParameter ? ((TPCANChannelParameter) parameter) : null;
	}
	
	/**
	 * 
	 * @param cfg
	 * @return LIN Parameter, oder null
	 */
	public TPLINChannelParameter getLinParameter(Configuration cfg) {
		final TPChannelParameter parameter = getParameter(cfg);
		return parameter instanceof TPLINChannelParameter ? ((TPLINChannelParameter) parameter) : null;
	}
	
	/**
	 * @param cfg 
	 * @param type
	 * @return geforderter oder leerer Paramteterwert
	 */
	public String getParamInfo(Configuration cfg, ECU.TPType type) {
		final TPChannelParameter param = getParameter(cfg, type);
		return param != null? param.getParamInfo() : "";
	}

	/**
	 * @param cfg
	 * @return Ressourcentyp des aktuellen Kanals
	 */
	public ECU.TPType getTpType(Configuration cfg) {

		// TODO Was ist mit Ungueltigen Parameter-Zuweisungen?
		if (getParameter(cfg) != null) {
			// Without a parameter, the type is taken from the first node on this ECU with the same
			// channel type; with several nodes of differing types the pick depends on set
			// iteration order.
			return getParameter(cfg).getTPType();
		} else {
			final Set<TPNodeInstance> nodeInstances = getECU().getTPNodeInstancesWithChannelType(getTPChannelType(), cfg);
			if (!nodeInstances.isEmpty()) {
				return nodeInstances.iterator().next().getTPType(cfg);
			} else {
				// UNDEFINED is returned when neither a parameter nor a matching node exists.
				return ECU.TPType.UNDEFINED;
			}
		}
	}

	/**
	 * @return alle TPNodeInstances unabhaengig von der
	 * Konfiguration.
	 * 
	 */
	public Collection<TPNodeInstance> getTPNodeInstances() {
		return Collections.unmodifiableCollection(tpNodeInstances);
	}

	/**
	 * Liefert die TPNodeInstances, die in der gegebenen Konfiguration
	 * aktiv sind.
	 * @param cfg
	 * @return die TPNodeInstances, die aktiv sind
	 */
	public Collection<TPNodeInstance> getTPNodeInstances(Configuration cfg) {
		// Works on a copy so filtering leaves the persistent set untouched; the result may be
		// empty.
		Collection<TPNodeInstance> res = new ArrayList<TPNodeInstance>(tpNodeInstances);
		ConfigurationAssignment.filterActive(cfg, res);
		return res;
	}
	
	/**
	 * Creates, links and registers a new node for the connection; the node gets this channel as
	 * owner.
	 */
	public TPNodeInstance addTPNodeInstance(TPConnection c) {
		TPNodeInstance inst = new TPNodeInstance();
		inst.setTPConnection(c);
		addTPNodeInstance(inst);
		return inst;
	}

	/**
	 * Removing from the set triggers orphan removal on persist; release is called first, then the
	 * owning ECU's cached TP types are reset, since they may depend on this node.
	 */
	public void removeTPNodeInst(TPNodeInstance inst) {
		tpNodeInstances.remove(inst);
		inst.release();
		// Refresh transient TP types on the owning ECU
		getOwner().resetTransientTPTypes();
	}

	/**
	 * Liefert die TPNodeInstance am Kanal, welche die jeweilige
	 * Connection beinhaltet. Es wird nur gesucht, wenn die
	 * Node nicht deaktiviert wurde.
	 * 
	 * @param c Connection, die zum Kanal passt
	 * @param cfg
	 * @return null, oder Treffer
	 */
	public TPNodeInstance findTPNodeInstance(TPConnection c, Configuration cfg) {
		// Compares by identity against all four connection kinds; the first active match wins.
		for (TPNodeInstance inst : getTPNodeInstances(cfg)) {
			if (inst.getTpFrConnection(cfg) == c || inst.getTpCanConnection(cfg) == c
					|| inst.getTpDoIpConnection(cfg) == c || inst.getTpLinConnection(cfg) == c) {
				return inst;
			}
		}
		return null;
	}

	public boolean isDCMSoftwareType(Configuration cfg) {
		return getSoftwareType(cfg) == TPSoftwareType.DCM;
	}
	
	/**
	 * Die Software, auf der der Kanal installiert ist.
	 * 
	 * @param cfg
	 * @return
	 */
	public TPSoftwareType getSoftwareType(Configuration cfg) {
		return getSoftwareTypePrim(cfg).getValue();
	}
	
	public InheritedValue<TPSoftwareType> getSoftwareTypePrim(Configuration cfg) {
		// Defaults to CDD when no configuration defines a software type.
		return ConfigurationAssignment.getValueFor(
				getConfigurationAssignments(),
				ConfigurationAssignment4TPChannelInstance.SOFTWARE_TYPE_REF, TPSoftwareType.CDD, cfg);
	}

	public void setSoftwareTypePrim(Configuration cfg, InheritableTPSoftwareType val) {
		ConfigurationAssignment.setValueFor(
				this,
				ConfigurationAssignment4TPChannelInstance.SOFTWARE_TYPE_REF, val, cfg);
	}
	
	@Override
	public boolean isAllowedToChangeInheritedValue(
			ConfigurableAttributeRef<?, ?> ref, Configuration cfg,
			InheritableValue<?> val) throws InheritedValueChangeException {
		// Every check below validates the would-be tuple of parameter, channel type, side and
		// software type against the ECU, replacing only the attribute being changed.
		final String error =
				"Die gewünschte Änderung ist nicht erlaubt, da sie die \n" + 
				"Eindeutigkeit bzgl. Channel, Parameter, TP-Seite und TP-Software verletzt.";
		if (ref == PARAMETER_PRIM_REF) {
			// When the new value inherits, the effective parameter is the one resolved in the
			// super configuration.
			final TPChannelParameter p = val.getInherit()
				? getParameter(cfg.getSuperConfiguration())
				: (TPChannelParameter) val.getValue();
			if (!getECU().validTPValues(this, cfg, p, getTPChannelType(), getTPSide(cfg), getSoftwareType(cfg))) {
				throw new InheritedValueChangeException(error);
			}
		}
		// The instanceof guard skips the check for value kinds other than an inheritable boolean.
		if (ref == IS_SOURCE_REF && val instanceof InheritableBoolean) {
			// An inheriting value takes the side resolved in the super configuration; otherwise
			// true maps to SRC and false to TRG.
			final Side side = val.getInherit()
				? getTPSide(cfg.getSuperConfiguration())
				: ((Boolean) val.getValue()).booleanValue() ? Side.SRC : Side.TRG;
			if (!getECU().validTPValues(this, cfg, getParameter(cfg), getTPChannelType(), side, getSoftwareType(cfg))) {
				throw new InheritedValueChangeException(error);
			}
		}
		if (ref == SOFTWARE_TYPE_REF && val instanceof InheritableTPSoftwareType) {
			// An inheriting value takes the software type resolved in the super configuration.
			final TPSoftwareType swType = val.getInherit()
				? getSoftwareType(cfg.getSuperConfiguration())
				: (TPSoftwareType) val.getValue();
			if (!getECU().validTPValues(this, cfg, getParameter(cfg), getTPChannelType(), getTPSide(cfg), swType)) {
				throw new InheritedValueChangeException(error);
			}
		}
		// The base check still runs after all TP-specific checks have passed.
		return super.isAllowedToChangeInheritedValue(ref, cfg, val);
	}
}
