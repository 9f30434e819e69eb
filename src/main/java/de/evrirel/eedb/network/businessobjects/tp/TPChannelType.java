/*
 * Persistent channel type kept in the ELEMENT table under its own discriminator, holding three
 * inverse back-reference sets (channel instances, connections, message channel types) that the
 * prim add and remove methods keep in step with the owning sides. Parent versions are derived from
 * these sets, and removing a message channel type clears transient data on every connection of
 * this type. The static loadTPConnections reads all connections, keeps those of one TP type in a
 * configuration, and groups them by channel type.
 */
package de.evrirel.eedb.network.businessobjects.tp;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.MessageChannelType;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.IElementWithUniqueName;
import de.evrirel.eedb.network.factory.IFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Groups;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Spezifiziert, welchen Kanal-Typ des TP-Projekts eine
 * {@link TPChannelInstance} implementiert.
 * 
 * @see TPConnection
 * @see TPChannelInstance
 */
@Entity
@Table(name = "ELEMENT")
@DiscriminatorValue("TPChannelType")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public final class TPChannelType extends StandardElement implements IElementWithUniqueName {

	public static final String[] DIFF_ATTRIBUTES = new String[] {
	};

	public static final String[] DIFF_COMPONENTS = new String[] {
	};

	private static final Class<?>[] PARENT_VERSION_CLASSES = new Class[] {
		TPConnection.class, CANMessage.class, PDU.class
	};

	private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[] {
	};

	// --- Konstruktion

	public TPChannelType() {

	}

	public TPChannelType(String name) {
		super(name);
	}

	/**
	 * Static version-class lists; the children list is empty, consistent with getChildrenVersions
	 * returning an empty set.
	 */
	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	/**
	 * Inverse sides (mappedBy): JPA persists the link from the other entity's tpChannelType field,
	 * so these sets only mirror it in memory and are filled through the prim methods.
	 */
	@OneToMany(targetEntity = TPChannelInstance.class, mappedBy = "tpChannelType")
	private Set<TPChannelInstance> backTPChannelInstances;

	@OneToMany(targetEntity = TPConnection.class, mappedBy = "tpChannelType")
	private Set<TPConnection> backTPConnections;

	@OneToMany(targetEntity = MessageChannelType.class, mappedBy = "tpChannelType")
	private Set<MessageChannelType> backMessageChannelTypes;

	@Override
	public void initializeAssociations() {
		// Creates the empty sets; the getters and prim methods dereference them without a null
		// check, so this must run before they are used.
		super.initializeAssociations();
		backTPChannelInstances = new HashSet<TPChannelInstance>();
		backTPConnections = new HashSet<TPConnection>();
		backMessageChannelTypes = new HashSet<MessageChannelType>();
	}
	
	/**
	 * Eine Sortierung der {@link TPConnection connections}
	 * 
	 */
	public static class TPGroups extends Groups<TPChannelType, TPConnection> {
		protected TPGroups(Collection<TPConnection> connections) {
			// Each connection is filed under its own channel type, e.g. connections A and B of
			// type T1 and C of type T2 yield two partitions, {A, B} and {C}.
			for (TPConnection tpConnection : connections) {
				putPartitionElement(tpConnection.getTPChannelType(), tpConnection);
			}
		}
	}
	
	/**
	 * 
	 * @param ff
	 * @param cfg
	 * @param type
	 * @return die nach Kanal-Typ gruppierten TPConnections mit diesem Typ {@code type}
	 * @see TPConnection#getTPType(Configuration)
	 */
	public static TPGroups loadTPConnections(IFactory<DBObject> ff, Configuration cfg, ECU.TPType type) {
		final List<TPConnection> connections = new ArrayList<TPConnection>();
		// Scans every TPConnection in the configuration and keeps only those whose TP type in cfg
		// is identical to the requested enum constant; a connection of another type is dropped
		// before grouping.
		for (TPConnection conn : ff.readAllObjectsFromConfiguration(TPConnection.class)) {
			if (conn.getTPType(cfg) == type) {
				connections.add(conn);
			}
		}
		return new TPGroups(connections);
	}
	
	// -----------------------------------------------------------------------
	// Associations
	// -----------------------------------------------------------------------

	/**
	 * @return alle Instanzen (auf ECUs), die diesen Kanal-Typ
	 *         implementieren
	 */
	public Collection<TPChannelInstance> getTPChannelInstances() {
		// Returns the backing set itself, not a read-only view, so callers see later changes and
		// could modify it.
		return backTPChannelInstances;
	}

	protected void primAddTPChannelInstance(TPChannelInstance channelInstance) {
		backTPChannelInstances.add(channelInstance);
	}

	protected void primRemoveTPChannelInstance(TPChannelInstance channelInstance) {
		backTPChannelInstances.remove(channelInstance);
	}

	/**
	 * @return alle ECU-unabhaengigen Verbindungen (im Netzwerk), die diesen Typ
	 *         implementieren
	 */
	public Collection<TPConnection> getTPConnections() {
		return backTPConnections;
	}

	protected void primAddTPConnection(TPConnection connection) {
		backTPConnections.add(connection);
	}

	protected void primRemoveTPConnection(TPConnection connection) {
		backTPConnections.remove(connection);
	}
	
	
	/**
	 * @return alle MessageChannelTypes, die diesen Kanal-Typ
	 *         verwenden
	 */
	public Collection<MessageChannelType> getMessageChannelType() {
		return backMessageChannelTypes;
	}

	public void primAddMessageChannelType(MessageChannelType messageChannelType) {
		backMessageChannelTypes.add(messageChannelType);
	}

	public void primRemoveMessageChannelType(MessageChannelType messageChannelType) {
		backMessageChannelTypes.remove(messageChannelType);
		// Only removal triggers the reset of connection transient data; primAddMessageChannelType
		// leaves connections untouched.
		resetTransientTPTypes();
	}

	private void resetTransientTPTypes() {
		for (final TPConnection conn : getTPConnections()) {
			conn.resetTransientData();
		}
	}
	

	@Override
	public Collection<? extends Element> getChildrenVersions() {
		return Collections.emptySet();
	}

	@Override
	public Collection<? extends Element> getParentVersions() {
		// Union of the connections, the owner of each message channel type's owner, and the ECU
		// owning each channel instance; the HashSet collapses duplicates, so two instances on one
		// ECU contribute that ECU once.
		Collection<Element> parents = new HashSet<Element>();
		parents.addAll(getTPConnections());
		for(MessageChannelType type : backMessageChannelTypes)
			parents.add(type.getOwner().getOwner());
		for(TPChannelInstance inst : backTPChannelInstances)
			parents.add(inst.getOwner());
		return parents;
	}

	@Override
	public String getNameAndNumber() {
		// Both name-and-number variants return just the name; the configuration argument is
		// ignored.
		return getName();
	}

	@Override
	public String getNameAndNumber(Configuration cfg) {
		return getName();
	}
}
