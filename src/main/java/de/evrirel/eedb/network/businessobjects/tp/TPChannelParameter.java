package de.evrirel.eedb.network.businessobjects.tp;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.IElementWithUniqueName;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 
 * Enthaelt die Parameter der Kanaele 
 * 
 * Timer-As <br>
 * Timer-Cr <br>
 * Timer-Cs <br>
 * 
 * 
 */
@Entity
@Table(name = "TP_CHANNEL_PAR")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public abstract class TPChannelParameter extends StandardElement implements IElementWithUniqueName {

	/**
	 * Empty: no attributes take part in diffs at this level.
	 */
	public static final String[] DIFF_ATTRIBUTES = new String[] {
	};

	public static final String[] DIFF_COMPONENTS = new String[] {
	};

	/**
	 * ECUs are the parent version class; getParentVersions below derives them from channel
	 * assignments.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = new Class[] { ECU.class };

	private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[] {};

	/**
	 * Inverse side of the assignments' parameter field; kept in sync only through primAddECU and
	 * primRemoveECU.
	 */
	@OneToMany(targetEntity = ConfigurationAssignment4TPChannelInstance.class, mappedBy = "parameter")
	private Set<ConfigurationAssignment4TPChannelInstance> backECUs;

	// --- Konstruktion

	public TPChannelParameter() {

	}

	public TPChannelParameter(String name) {
		super(name);
	}

	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	/**
	 * Must run before the prim methods are used, as backECUs starts null.
	 */
	public void initializeAssociations() {
		super.initializeAssociations();
		backECUs = new HashSet<ConfigurationAssignment4TPChannelInstance>();
	}

	public Collection<? extends Element> getChildrenVersions() {
		return Collections.emptySet();
	}

	/**
	 * Parents are all ECUs using this parameter in any configuration.
	 */
	public Collection<ECU> getParentVersions() {
		return getECUs();
	}

	/**
	 * No parent passes values down to a parameter.
	 */
	@Override
	public Collection<Element> getBequeathingParentVersions() {
		return Collections.emptySet();
	}

	@Override
	public Collection<ECU> getUsingParentVersionsInConfiguration(Configuration cfg) {
		return getECUs(cfg);
	}

	// -----------------------------------------------------------------------
	// Associations
	// -----------------------------------------------------------------------

	
	public void primAddECU(ConfigurationAssignment4TPChannelInstance inst) {
		backECUs.add(inst);
	}

	public void primRemoveECU(ConfigurationAssignment4TPChannelInstance inst) {
		backECUs.remove(inst);
	}
	
	/**
	 * Narrows the owning channels to those whose resolved parameter in this configuration is this
	 * object.
	 */
	protected Set<TPChannelInstance> getTPChannelInstances(Configuration cfg) {
		return ConfigurationAssignment.filterToOneSourcesFor(
				getTPChannelInstances(), TPChannelInstance.PARAMETER_REF, this, cfg);
	}
	
	protected Set<TPChannelInstance> getTPChannelInstances() {
		// Owners of the back-referencing assignments, each channel once since a set is returned.
		return VersionPart.collectOwners(TPChannelInstance.class, backECUs);
	}
	
	/**
	 * @param cfg
	 * @return Alle Ecus, die in der jeweiligen Konfiguration diesen
	 * 		   TimeParameter verwenden
	 */
	public Set<ECU> getECUs(Configuration cfg) {
		return VersionPart.collectOwners(ECU.class, getTPChannelInstances(cfg));
	}
	
	/**
	 * @return Alle Ecus, die diesen TimeParameter verwenden,
	 * 		   in beliebiger Konfiguration
	 */
	public Set<ECU> getECUs() {
		return VersionPart.collectOwners(ECU.class, getTPChannelInstances());
	}
	
	/**
	 * Die Information stellt den Wert des fuer den Typ geforderten Parameters
	 * des zugeordneten TP-Parameter-Objektes dar.
	 * 
	 * @see #getTPType()
	 * 
	 * @return
	 */
	public abstract String getParamInfo();

	/**
	 * Liefer den Typ des Parameters, da das Interface verschiedene Typen offen
	 * haelt und jeweils einen Teil der Daten fuellt.
	 * 
	 * @return
	 */
	public abstract ECU.TPType getTPType();

	/**
	 * [ms]
	 * 
	 * Bei CAN: ND_At
	 * 
	 * @return
	 */
	public abstract int getTimoutAs();

	/**
	 * Time values are in milliseconds, as for the getters.
	 */
	public abstract void setTimoutAs(int time);

	/**
	 * [ms]
	 * 
	 * Bei CAN: N_Cr
	 * 
	 * @return
	 */
	public abstract int getTimoutCr();

	public abstract void setTimoutCr(int time);

	/**
	 * [ms]
	 * 
	 * Bei CAN: N_Cs
	 * 
	 * @return
	 */
	public abstract int getTimoutCs();

	public abstract void setTimoutCs(int time);

}
