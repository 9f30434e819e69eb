/*
 * Persisted node instance that links a TP channel instance, which is its owner, to a TP
 * connection. Values that vary by configuration, the physical address and the node parameter, are
 * stored as configuration assignments in configAssignments. Getters for them resolve through
 * ConfigurationAssignment for a given Configuration. The connection and the owner are plain
 * references held in value holders. setTPConnection keeps the connection's back-reference in step,
 * and copy and release both route through it. The TP type comes from the parameter in effect for a
 * configuration, or failing that from the connection's messages.
 */
package de.evrirel.eedb.network.businessobjects.tp;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINNodeParameter;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.attributeRefs.ConfigurableGetterAttributeRef;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableToOneRelation;
import de.tellevo.inheritable.InheritedValue;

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
 * <p>
 * Touches the following data elements:
 * <ul>
 * <li>{@link TPChannelInstance}</li>
 * <li>{@link ECU}</li>
 * <li>{@link TPConnection}</li>
 * </ul>
 * </p>
 */
@Entity
@Table(name = "TP_NODE_INST")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class TPNodeInstance extends ConfigurableVersionPart {

	/**
	 * Each reference names a configurable attribute of this class by name, value type and
	 * inheritable wrapper type; the CAN and FR references differ from the general parameter
	 * reference only in the concrete parameter subclass given.
	 */
	public static final ConfigurableAttributeRef<Integer, InheritablePositiveInteger> PHYSICAL_ADDRESS_REF =
		ConfigurableAttributeRef.create(TPNodeInstance.class, "physicalAddressPrim", Integer.class,
			InheritablePositiveInteger.class);

	public static final ConfigurableAttributeRef<TPNodeParameter, InheritableToOneRelation<TPNodeParameter>> CAN_PARAMETER_PRIM_REF =
		ConfigurableAttributeRef.create(TPNodeInstance.class, "canParameterPrim", TPCANNodeParameter.class,
			InheritableToOneRelation.class);

	public static final ConfigurableAttributeRef<TPNodeParameter, InheritableToOneRelation<TPNodeParameter>> FR_PARAMETER_PRIM_REF =
		ConfigurableAttributeRef.create(TPNodeInstance.class, "frParameterPrim", TPFRNodeParameter.class,
			InheritableToOneRelation.class);

	public static final ConfigurableAttributeRef<TPNodeParameter, InheritableToOneRelation<TPNodeParameter>> PARAMETER_PRIM_REF =
		ConfigurableAttributeRef.create(TPNodeInstance.class, "parameterPrim", TPNodeParameter.class,
			InheritableToOneRelation.class);

	public static final ConfigurableGetterAttributeRef<TPNodeParameter> PARAMETER_REF =
		ConfigurableGetterAttributeRef.create(TPNodeInstance.class, "parameter", TPNodeParameter.class);

	/**
	 * Held in an EclipseLink value holder; getTPConnection dereferences the holder without a null
	 * check, so initializeAssociations must have run first.
	 */
	@ManyToOne(targetEntity = TPConnection.class)
	@JoinColumn(name = "TP_CONNECTION_ID")
	private ValueHolderInterface tpConnection;

	@ManyToOne(targetEntity = TPChannelInstance.class)
	@JoinColumn(name = "TP_CHANNEL_INST_ID")
	private ValueHolderInterface backChannelInstance;

	/**
	 * This side owns the assignments: with cascade ALL and orphanRemoval, an assignment removed
	 * from this set is also deleted from the database.
	 */
	@OneToMany(targetEntity = ConfigurationAssignment4TPNodeInstance.class, mappedBy = "owner", cascade = {
		CascadeType.ALL}, orphanRemoval = true)
	@BatchFetch(value = BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4TPNodeInstance> configAssignments;

	@ManyToOne(targetEntity = ECU.class)
	@JoinColumn(name = "ECU_ID")
	private ValueHolderInterface backECU;

	/**
	 * Creates the empty holders and the set that the getters and add/remove methods dereference
	 * directly.
	 */
	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		tpConnection = new ValueHolder();
		backChannelInstance = new ValueHolder();
		configAssignments = new HashSet<ConfigurationAssignment4TPNodeInstance>();
	}

	@Override
	public TPNodeInstance copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// The base class copies the rest; the connection is set through setTPConnection so the
		// copy also registers itself with that connection, while the owning channel instance is
		// not set here.
		TPNodeInstance copy = (TPNodeInstance) super.copy(reg, copyMap);

		if (getTPConnection() != null) {
			copy.setTPConnection(getTPConnection());
		}

		return copy;
	}

	@Override
	public void release() {
		super.release();
		// Passing null makes setTPConnection remove this node from its current connection.
		setTPConnection(null);
	}

	@Override
	public Collection<ConfigurationAssignment4TPNodeInstance> getConfigurationAssignments() {
		// Read-only view, so callers must change the set through addConfigurationAssignment and
		// removeConfigurationAssignment.
		return Collections.unmodifiableCollection(configAssignments);
	}

	@Override
	protected ConfigurationAssignment4TPNodeInstance createNewConfigurationAssignment() {
		return new ConfigurationAssignment4TPNodeInstance();
	}

	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca) {
		// Links both sides: set membership here and the owner pointer on the assignment; any other
		// assignment subclass fails the cast with ClassCastException.
		final ConfigurationAssignment4TPNodeInstance tca = ((ConfigurationAssignment4TPNodeInstance) ca);
		configAssignments.add(tca);
		tca.primSetOwner(this);
	}

	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
		// The assignment is released before it leaves the set; orphanRemoval then deletes it on
		// commit.
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}

	/*
	 * true wenn: diese version, die owner version und die TP Connection aktiv ist.
	 */
	@Override
	public boolean isActive(Configuration cfg) {
		// The null check must come before isInConfiguration because && short-circuits; the
		// connection counts only if it belongs to cfg, and getOwner() must not be null.
		return super.isActive(cfg) && this.getOwner().isActive(cfg) && this.getTPConnection() != null
				&& this.getTPConnection().isInConfiguration(cfg);
	}

	@Override
	public TPChannelInstance getOwner() {
		return getTPChannelInstance();
	}

	public ECU getECU() {
		// The ECU is the owner of the owning channel instance, so this needs an owner to be set.
		return getOwner().getOwner();
	}

	public void primSetOwner(TPChannelInstance primSetOwner) {
		// Sets only this side of the link; nothing is added to the channel instance here.
		this.backChannelInstance.setValue(primSetOwner);
	}

	public TPChannelInstance getTPChannelInstance() {
		return (TPChannelInstance) backChannelInstance.getValue();
	}

	@Override
	public String getName() {
		// Owner name and connection name joined by a dot, for example "Chan1" and "Conn7" give
		// "Chan1.Conn7"; both must be set.
		return String.format("%s.%s", getOwner().getName(), getTPConnection().getName());
	}

	@Override
	public String toString() {
		return getName();
	}

	public InheritedValue<Integer> getPhysicalAddressPrim(Configuration cfg) {
		// Looks up, among this node's assignments, the value of the physical address that applies
		// to cfg.
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
			ConfigurationAssignment4TPNodeInstance.PHYSICAL_ADDRESS_REF, null, cfg);
	}

	public void setPhysicalAddressPrim(Configuration cfg, InheritablePositiveInteger val) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4TPNodeInstance.PHYSICAL_ADDRESS_REF, val,
			cfg);
	}

	public Integer getPhysicalAddress(Configuration cfg) {
		// Unwraps the inherited value, so the lookup above is expected to return a wrapper.
		return getPhysicalAddressPrim(cfg).getValue();
	}

	public void setParameterPrim(Configuration cfg, InheritableToOneRelation<TPNodeParameter> value) {
		ConfigurationAssignment.setValueFor(this, ConfigurationAssignment4TPNodeInstance.PARAMETER_REF, value, cfg);
	}

	public InheritedValue<TPNodeParameter> getParameterPrim(Configuration cfg) {
		return ConfigurationAssignment.getValueFor(getConfigurationAssignments(),
			ConfigurationAssignment4TPNodeInstance.PARAMETER_REF, null, cfg);
	}

	/**
	 * The FR and CAN accessors share the one parameter slot; which kind a node has shows only in
	 * the subclass of the stored parameter.
	 */
	public InheritedValue<TPNodeParameter> getFrParameterPrim(Configuration cfg) {
		return getParameterPrim(cfg);
	}

	public void setFrParameterPrim(Configuration cfg, InheritableToOneRelation<TPNodeParameter> value) {
		setParameterPrim(cfg, value);
	}

	public InheritedValue<TPNodeParameter> getCanParameterPrim(Configuration cfg) {
		return getParameterPrim(cfg);
	}

	public void setCanParameterPrim(Configuration cfg, InheritableToOneRelation<TPNodeParameter> value) {
		setParameterPrim(cfg, value);
	}

	public Collection<TPNodeParameter> getParameters() {
		// Collects every parameter referenced by any of this node's assignments, across all
		// configurations.
		return ConfigurationAssignment.getToOneTargets(this,
			ConfigurationAssignment4TPNodeInstance.PARAMETER_REF);
	}

	public TPFRNodeParameter getFrParameter(Configuration cfg) {
		TPNodeParameter param = getParameter(cfg);
		// Null both when no parameter applies for cfg and when it is of another kind, since
		// instanceof is false for null.
		return param instanceof TPFRNodeParameter ? (TPFRNodeParameter) param : null;
	}

	public TPCANNodeParameter getCanParameter(Configuration cfg) {
		TPNodeParameter param = getParameter(cfg);
		return param instanceof TPCANNodeParameter ? (TPCANNodeParameter) param : null;
	}


	public TPLINNodeParameter getLinParameter(Configuration cfg) {
		TPNodeParameter param = getParameter(cfg);
		return param instanceof TPLINNodeParameter ? (TPLINNodeParameter) param : null;
	}

	public TPNodeParameter getParameter(Configuration cfg) {
		// Resolves the parameter in effect for cfg.
		return ConfigurationAssignment.getToOneTarget(this, PARAMETER_PRIM_REF, cfg);
	}

	/**
	 * @return TPConnection
	 */
	public TPConnection getTPConnection() {
		return (TPConnection) tpConnection.getValue();
	}

	public TPConnection getTPConnection(Configuration cfg, ECU.TPType type) {
		// Returns the connection only when its TP type for cfg equals type; for example, a CAN
		// connection queried with FR yields null.
		return (getTPConnection() != null) && (getTPConnection().getTPType(cfg) == type) ? getTPConnection() : null;
	}

	public TPConnection getTpCanConnection(Configuration cfg) {
		return getTPConnection(cfg, ECU.TPType.CAN);
	}

	public TPConnection getTpFrConnection(Configuration cfg) {
		return getTPConnection(cfg, ECU.TPType.FR);
	}

	public TPConnection getTpDoIpConnection(Configuration cfg) {
		// DoIP connections are those whose type is ETHERNET.
		return getTPConnection(cfg, ECU.TPType.ETHERNET);
	}

	public TPConnection getTpLinConnection(Configuration cfg) {
		return getTPConnection(cfg, ECU.TPType.LIN);
	}

	public ECU.TPType getTPType(Configuration cfg) {
		// The parameter's own TP type wins; the connection's messages are used only when no
		// parameter applies, and then a connection must be set.
		if (getParameter(cfg) != null) {
			return getParameter(cfg).getTPType();
		}

		return getTPConnection().computeTPTypeFromMessages(cfg);
	}

	/**
	 * @param val
	 *            - TPConnection
	 */
	public void setTPConnection(TPConnection val) {
		// The old connection drops this node before the holder switches, and the new one adds it
		// afterwards; setting the same connection again removes and then re-adds it.
		if (getTPConnection() != null) {
			getTPConnection().primRemoveECU(this);
		}
		tpConnection.setValue(val);
		if (getTPConnection() != null) {
			getTPConnection().primAddECU(this);
		}
	}

	public String getParamInfo(Configuration cfg) {
		TPNodeParameter param = getParameter(cfg);
		// Empty string rather than null when no parameter applies for cfg.
		return param != null ? param.getParamInfo() : "";
	}

	public TPChannelType getTPChannelType() {
		// Requires a connection to be set.
		return getTPConnection().getTPChannelType();
	}

	public TPChannelInstance.Side getTPSide(Configuration cfg) {
		// The side is decided by the owning channel instance for cfg.
		return getOwner().getTPSide(cfg);
	}
}
