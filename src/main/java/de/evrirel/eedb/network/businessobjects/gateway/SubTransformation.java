/*
 * Models one source-to-destination pairing inside a transformation as an abstract JPA entity; all
 * subclasses share the G_SIGTRAFO table and are told apart by SIGTRAFO_CLASS. It owns a source and
 * a destination sub-info, and the setters keep both sides of each link in step. It also holds a
 * source port, two flags, a modification history and per-configuration assignments. Owner,
 * destination info, destination ports, module and the transformation's buses are all derived from
 * the abstract getTransformation(), so most derived getters need it to be non-null. When the
 * object belongs to a SubTransformationRange, a selection change is applied to every member of
 * that range.
 */
package de.evrirel.eedb.network.businessobjects.gateway;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4SubTransformation;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.InfoOwner;
import de.evrirel.eedb.network.businessobjects.communication.SubInfoOwner;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.most.HistoryOfChanges;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.util.Assert;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Teil-Transformation kapselt die Informationen, die zwischen einer Kommunikationsquelle und einem Kommunikationsziel
 * definiert sind.
 */
@Entity
@Table(name="G_SIGTRAFO")
@Inheritance(strategy=InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name="SIGTRAFO_CLASS", discriminatorType=DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class SubTransformation extends ConfigurableVersionPart implements IHistoryOfChanges, HistoryOfChanges, SubInfoOwner {
	/**
	 * Diese Konstanten enthaelt die Komponenten, die fuer SubTransformation an VersionPart dazugekommen sind und
	 * die automatisch mitverglichen werden sollen.
	 */
	public static final String[] DIFF_COMPONENTS = { "destinationSubInfo", "sourceSubInfo" };

	/**
	 * Die Attribute, die beim Vergleich beruecksichtigt werden.
	 */
	public static final String[] DIFF_ATTRIBUTES = {"rxLength", "baes"};
    
    /**
     * Merges the children versions of both sub-infos into one set, skipping a side that is null.
     * An element reachable from both sides appears only once.
     */
    public Set<Element> getChildrenVersions() {
        Set<Element> res = new HashSet<>();
        if(getSourceSubInfo() != null) {
            res.addAll(getSourceSubInfo().getChildrenVersions());
        }
        if(getDestinationSubInfo() != null) {
            res.addAll(getDestinationSubInfo().getChildrenVersions());
        }
        return res;
    }
    
    @Override
    public boolean isActive(Configuration cfg) {
    	// Active only if this object, its transformation and each sub-info that is present are all
    	// active in cfg. A missing sub-info does not block activity, but a null transformation
    	// throws NullPointerException.
    	return super.isActive(cfg) && getTransformation().isActive(cfg) 
    	    && (getSourceSubInfo() == null || getSourceSubInfo().isActive(cfg))
    		&& (getDestinationSubInfo() == null || getDestinationSubInfo().isActive(cfg));
    }
    
	/*** State ***/

	/**
	 * Enum for TransformationTypes.
	 */
	public enum Type {
		/**
		 * Each constant carries a display text, and toString returns that text, so concatenation
		 * shows "B alt" rather than B_ALT. name() still returns the constant's name.
		 */
		KOP ("Kop"),
		B_ALT ("B alt"),
		S_EMP ("S emp");

		private final String msg;

		Type(String m) {
			this.msg = m;
		}

		@Override
		public String toString() {
			return this.msg;
		}
	}

	/*
	 * Persistence
	 */
    
	@Override
	public void initializeAssociations() {
		// Runs after the superclass reset and gives the object empty associations: a fresh range
		// holder, new empty sets, and null sub-infos and port. The fields are assigned directly
		// rather than through the setters, so sub-infos linked before this call are not told they
		// were detached.
		super.initializeAssociations();
		
		backSubTransformationRange = new ValueHolder();
		modifications = new HashSet<>();
		destinationSubInfo = null;
		sourceSubInfo = null;		
		configAssignments = new HashSet<>();
		sourcePort = null;
	}
	
	@Override
	public SubTransformation copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// Copies the superclass state first, then copies each sub-info that is present with the
		// same registry and map. The copies are attached through the setters, so each copied
		// sub-info is linked back to the new copy, not to this object.
		final SubTransformation copy = (SubTransformation)super.copy(reg, copyMap);
		if (getDestinationSubInfo() != null) {
			final AbstractSubInfo subInfoCopy = (AbstractSubInfo)getDestinationSubInfo().copy(reg, copyMap);
			copy.setDestinationSubInfo(subInfoCopy);
		}
		if (getSourceSubInfo() != null) {
			final AbstractSubInfo subInfoCopy = (AbstractSubInfo)getSourceSubInfo().copy(reg, copyMap);
			copy.setSourceSubInfo(subInfoCopy);
		}
		return copy;
	}

	@Override
	public void release() {
		// Clearing through the setters detaches this object from both sub-infos. Only the range
		// holder's value is cleared; the holder stays in place, and the null check covers a holder
		// that was never created.
		super.release();

		setSourceSubInfo(null);
		setDestinationSubInfo(null);
		setSourcePort(null);
		
		if (backSubTransformationRange != null) {
			backSubTransformationRange.setValue(null);
		}
	}

	/*** Interface HistoryOfChanges ***/
	
	/**
	 * @see de.evrirel.eedb.network.businessobjects.gateway.IHistoryOfChanges#getModifications()
	 */
	@Override
	public Collection<Modification4SubTransformation> getModifications() {
		// Returns a sorted, read-only snapshot. Later additions and removals do not appear in it,
		// and building the TreeSet needs elements that can be compared with each other.
		return Collections.unmodifiableCollection(new TreeSet<>(this.modifications));
	}
	
	/**
	 * @see de.evrirel.eedb.network.businessobjects.gateway.IHistoryOfChanges#addModification(UserAsRole)
	 */
	@Override
	public Modification4SubTransformation addModification(final UserAsRole modifier) {
		// The new modification is built with a reference to this object and added to the history.
		// It is returned so the caller can fill it in.
		final Modification4SubTransformation lModification = new Modification4SubTransformation(this, modifier);
		this.modifications.add(lModification);
		return lModification;
	}

	/**
	 * @see de.evrirel.eedb.network.businessobjects.gateway.IHistoryOfChanges#removeAllModifications()
	 */
	@Override
	public void removeAllModifications() {
		// Empties the history. Because the mapping uses orphanRemoval, persistence deletes the
		// removed modifications.
		this.modifications.clear();
	}

	/**
	 * @see de.evrirel.eedb.network.businessobjects.gateway.IHistoryOfChanges#removeModification(Modification)
	 */
	@Override
	public void removeModification(Modification<? extends HistoryOfChanges> pModification) {
		// Removes one entry. The orphanRemoval mapping deletes it from storage when the change is
		// persisted.
		this.modifications.remove(pModification);
	}

	/*** elementary State ***/

	@Column(name = "RX_LENGTH")
	private Integer rxLength = null;

	/**
	 * Stored through the named BooleanConverter rather than as a native boolean column; baf below
	 * is stored the same way.
	 */
	@Column(name = "BAES")
	@Convert("BooleanConverter")
	private boolean baes = false;

	@Column(name = "BAF")
	@Convert("BooleanConverter")
	private boolean baf = false;

	/**
	 * Lazily loaded link to the range this object belongs to. It is written only by
	 * primSetSubTransformationRange and cleared by release, and a null value means the object is
	 * in no range.
	 */
	@ManyToOne(targetEntity = SubTransformationRange.class)
	@JoinColumn(name = "G_SIGTRAFO_RANGE_ID")
	protected ValueHolderInterface backSubTransformationRange;

    /**
     * Owned through the assignments' owner side; cascades and orphan removal delete assignments
     * once they are removed from this set. The set is loaded with a batch join fetch.
     */
    @OneToMany(targetEntity = ConfigurationAssignment4SubTransformation.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
    @BatchFetch(BatchFetchType.JOIN)
    private Set<ConfigurationAssignment4SubTransformation> configAssignments;

    /*
     * back references
     */
    
    @ManyToOne
    @JoinColumn(name="SRC_PORT_ID")
    private Port sourcePort;

	/**
	 * Lazily loaded link to the parent transformation, stored in G_TRAFO_ID.
	 */
	@ManyToOne(targetEntity = Transformation.class)
	@JoinColumn(name = "G_TRAFO_ID")
	protected ValueHolderInterface backTransformation;

	/**
	 * Source info owned one-to-one; cascade and orphan removal give it the same lifecycle as this
	 * object.
	 */
	@OneToOne(cascade = CascadeType.ALL, orphanRemoval = true)
	@JoinColumn(name = "SRC_INFO_ID")
	protected AbstractInfo sourceInfo;	
	
	/*
	 * Object lists
	 */

	@OneToMany(mappedBy = "backHistoryOfChanges", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<Modification4SubTransformation> modifications;

	/*
	 *  fields
	 */

    @OneToOne(targetEntity = AbstractSubInfo.class, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "DST_SUBINFO_ID")
    private AbstractSubInfo destinationSubInfo;

    /**
     * Owned like the destination sub-info. Assign it only through setSourceSubInfo so the back
     * link stays correct.
     */
    @OneToOne(targetEntity = AbstractSubInfo.class, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "SRC_SUBINFO_ID")
    private AbstractSubInfo sourceSubInfo;

	/*
	 * get/set
	 */

	public Integer getRxLength() {
		return this.rxLength;
	}

	public void setRxLength(final Integer length) {
		this.rxLength = length;
	}

    public boolean isBaes() {
        return baes;
    }

    public void setBaes(boolean baes) {
        this.baes = baes;
    }

	public boolean isBaf() {
		return baf;
	}

	public void setBaf(boolean baf) {
		this.baf = baf;
	}

    /**
     * Null-safe: returns null when there is no owner instead of throwing.
     */
    public TransformationModule getTransformationModule() {
    	return getOwner() != null ? getOwner().getTransformationModule() : null;
    }

    /**
     * The owner is the transformation returned by the subclass.
     */
    @Override
	public Transformation getOwner() {
		return getTransformation();
	}

	/**
	 * The info owner is the same transformation that getOwner returns.
	 */
	@Override
	public InfoOwner getInfoOwner() {
		return getTransformation();
	}

	public abstract Transformation getTransformation();

	public AbstractSubInfo getSourceSubInfo() {
		return this.sourceSubInfo;
	}

	/**
	 * Keeps the two-way link consistent: the old sub-info is unlinked before the field changes,
	 * and the new one is linked afterwards. Passing the current value unlinks and then relinks it;
	 * passing null just detaches.
	 */
	public void setSourceSubInfo(AbstractSubInfo i) {
		if (this.sourceSubInfo != null) {
			sourceSubInfo.setSourceSubTransformationAndFixRegistrationAtSlaves(null);
		}
		sourceSubInfo = i;
		if (this.sourceSubInfo != null) {
			sourceSubInfo.setSourceSubTransformationAndFixRegistrationAtSlaves(this);
		}
	}

	public AbstractSubInfo getDestinationSubInfo() {
		return this.destinationSubInfo;
	}

	/**
	 * Same detach-then-attach order as setSourceSubInfo, but uses the destination-side back link
	 * on the sub-info.
	 */
	public void setDestinationSubInfo(AbstractSubInfo i) {
		if (destinationSubInfo != null) {
			destinationSubInfo.setDestinationSubTransformationAndFixRegistrationAtSlaves(null);
		}
		destinationSubInfo = i;
		if (destinationSubInfo != null) {
			destinationSubInfo.setDestinationSubTransformationAndFixRegistrationAtSlaves(this);
		}
	}

	/**
	 * Delegated to the transformation, which must be non-null; the method is final so subclasses
	 * cannot change it.
	 */
	public final AbstractInfo getDestinationInfo() {
		return getTransformation().getDestinationInfo();
	}
	
	/**
	 * Returns null when there is no destination info.
	 */
	public MessageStructure getDestinationStructure() {
		return getDestinationInfo() != null ? getDestinationInfo().getStructure() : null;
	}
	
    /**
     * Comes from the transformation and is not a copy made here.
     */
    public final Collection<Port> getDestinationPorts() {
    	return getTransformation().getDestinationPorts();
    }

    /**
     * Null when no source sub-info is set.
     */
    public SignalPosition getSourceSignalPosition() {
    	return getSourceSubInfo() != null ? getSourceSubInfo().getSignalPosition() : null;
    }

	/**
	 * Null when no destination sub-info is set.
	 */
	public SignalPosition getDestinationSignalPosition() {
		return getDestinationSubInfo() != null ? getDestinationSubInfo().getSignalPosition() : null;
	}

	public abstract AbstractInfo getSourceInfo();

	/**
	 * Uses the subclass's getSourceInfo and returns null when it supplies none.
	 */
	public MessageStructure getSourceStructure() {
		return getSourceInfo() != null ? getSourceInfo().getStructure() : null;
	}

	public Port getSourcePort() {
		return sourcePort;
	}

	/**
	 * Bean-Set-Methode fuer die Quell-Port-Referenz.
	 * 
	 * @param sourcePort
	 *            Der Quell-Port
	 */
	public void setSourcePort(Port sourcePort) {
		this.sourcePort = sourcePort;
	}

	/**
	 * Liefert den Timeout-Zyklus.
	 */
	public abstract BigDecimal getTimeOutCycle();

	/**
	 * Liefert den Typ dieser SubTransformation.
	 */
	public abstract Type getType();

	/**
	 * Unlike getTransformationModule, this does not check for a null owner.
	 */
	@Override
	public Module getOwningModule() {
		return getOwner().getOwningModule();
	}
	
	/*** Operations Differentiable ***/
	
	@Override
	public boolean areDiffKeyAttributesEqual(Differentiable differentiable) {
		// Verglichen wird die DestinationSubInfo
		if (this.getClass() == differentiable.getClass()) {
			// Only the destination sub-info is compared, and only between objects of exactly the
			// same class. If both sub-infos are null, or the same reference, the result is true;
			// if this side is null and the other is not, the result is false.
			final SubTransformation rhs = (SubTransformation)differentiable;
			return this.destinationSubInfo == rhs.destinationSubInfo
					|| (this.destinationSubInfo != null && this.destinationSubInfo.areDiffKeyAttributesEqual(rhs.destinationSubInfo));
		}
		return false;
	}

	/**
	 * Appends the destination sub-info by string concatenation, which gives "null" when it is
	 * absent.
	 */
	@Override
	public String getDiffName() {
		return super.getDiffName() + " -> " + getDestinationSubInfo();
	}

	/*** Operations ***/

	@Override
	public String toString() {
		// Reads the transformation, so it needs a non-null transformation; a missing destination
		// sub-info prints as "null".
		return getTransformation().toString() + "." + getDestinationSubInfo();
	}
	
	@Override
	public String getName() {
		// Unlike toString, this needs both a transformation and a destination sub-info, otherwise
		// it throws NullPointerException.
		return getTransformation().getName() + "." + getDestinationSubInfo().getName();
	}
	
	/**
	 * A missing side is shown as "leer". Each side that is present is named with its position.
	 */
	public String getSourceDestinationName() {
		return String.format("Quelle: %s <-> Ziel: %s",
				getSourceSubInfo() != null? getSourceSubInfo().getNameWithPosition() : "leer",
				getDestinationSubInfo() != null? getDestinationSubInfo().getNameWithPosition() : "leer");
	}

	/**
	 * IN selects the source buses; every other direction selects the destination buses. A null
	 * direction fails the assertion.
	 */
	public Collection<Bus> getBusses(final Configuration cfg, final ECU ecu, final CommNode.Direction dir) {
		Assert.isNotNull(dir, "comm direction expected");
		return dir == CommNode.Direction.IN ? getSourceBusses(cfg, ecu) : getDestinationBusses(cfg, ecu);
	}

	/**
	 * Liefert alle Bussysteme des Quell-Ports. Ist kein Quell-Port
	 * gesetzt, werden auch keine Bussysteme geliefert.
	 *
	 * @param cfg Die Konfiguration
	 * @param ecu Das Steuergeraet
	 * @return Alle Bussysteme
	 */
	public Collection<Bus> getSourceBusses(Configuration cfg, ECU ecu) {
		// Always a new mutable set, so the caller may change it. Without a source port it stays
		// empty.
		final HashSet<Bus> busses = new HashSet<>();

		if (getSourcePort() != null) {
			busses.addAll(getSourcePort().getBusses(cfg, ecu));
		}

		return busses;
	}

	/**
	 * Liefert alle Bussysteme des Quell-Ports. Ist kein Quell-Port
	 * gesetzt, werden auch keine Bussysteme geliefert.
	 *
	 * @param cfg Die Konfiguration
	 * @return Alle Bussysteme
	 */
	public Collection<Bus> getSourceBusses(Configuration cfg) {
		// Same as the ECU variant, but asks the port for its buses in cfg without an ECU filter.
		final HashSet<Bus> busses = new HashSet<>();

		if (getSourcePort() != null) {
			busses.addAll(getSourcePort().getBusses(cfg));
		}

		return busses;
	}

	/**
	 * Liefert alle Bussysteme der Ziel-Ports.
	 *
	 * @param cfg Die Konfiguration
	 * @param ecu Das Steuergeraet
	 * @return Alle Bussysteme
	 */
	public Collection<Bus> getDestinationBusses(final Configuration cfg, final ECU ecu) {
		// Buses from all destination ports of the transformation go into one set, so a bus shared
		// by several ports appears once.
		final HashSet<Bus> busses = new HashSet<>();

		for (final Port port : getDestinationPorts()) {
			busses.addAll(port.getBusses(cfg, ecu));
		}

		return busses;
	}

	/**
	 * Liefert alle Bussysteme der Ziel-Ports.
	 *
	 * @param cfg Die Konfiguration
	 * @return Alle Bussysteme
	 */
	public Collection<Bus> getDestinationBusses(final Configuration cfg) {
		// Same union over the destination ports, without an ECU filter.
		final HashSet<Bus> busses = new HashSet<>();

		for (final Port port : getDestinationPorts()) {
			busses.addAll(port.getBusses(cfg));
		}

		return busses;
	}
	
	/**
	 * Liefert alle Bussysteme fuer die Transformation. Hier werden alle Ports der Transformation ermittelt und hinsichtlich 
	 * der dazugehoerigen Bussysteme durchsucht. 
	 *
	 * @param cfg Die Konfiguration
	 * @return Alle Bussysteme
	 */
	public Collection<Bus> getBusses(final Configuration cfg) {
		final HashSet<Bus> busses = new HashSet<>();
		// Goes over every port the transformation reports for cfg, not only the source port or the
		// destination ports.
		for (final Port port : getTransformation().getPorts(cfg)) {
			busses.addAll(port.getBusses(cfg));
		}
		return busses;
	}
	
	/*** Interface ConfigurableVersionPart ***/

	@Override
	public Collection<ConfigurationAssignment4SubTransformation> getConfigurationAssignments() {
		// Read-only view of the live set, so it reflects later additions and removals.
		return Collections.unmodifiableCollection(configAssignments);
	}

	@Override
	protected ConfigurationAssignment4SubTransformation createNewConfigurationAssignment() {
		return new ConfigurationAssignment4SubTransformation();
	}
	
	@Override
	protected void addConfigurationAssignment(final ConfigurationAssignment ca) {
		// Only ConfigurationAssignment4SubTransformation is accepted; any other type throws
		// ClassCastException. The owner is set after the assignment joins the set.
		final ConfigurationAssignment4SubTransformation tca = (ConfigurationAssignment4SubTransformation)ca;
		configAssignments.add(tca);
		tca.primSetOwner(this);
	}
	
	@Override
	public void removeConfigurationAssignment(final ConfigurationAssignment cfgAss) {
		// The assignment is released before it leaves the set. Removing it also lets orphan
		// removal delete it.
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}

	@Override
    public void setSelected(Configuration cfg, InheritableBoolean val) {
        // Inside a range, the selection is written into every member's assignment for cfg, so the
        // members stay in step, and each member's selectedMap and this object's are emptied
        // afterwards. Outside a range, the superclass handles the change.
        if (belongsToRange()) {
			final Collection<SubTransformation> subTrafos = getSubTransformationRange().getSubTransformations();
            for (final SubTransformation subTrafo : subTrafos) {
                ConfigurationAssignment.setValueFor(subTrafo, ConfigurationAssignment.SELECTED_REF, val, cfg);
                subTrafo.selectedMap.clear();
            }
            this.selectedMap.clear();
        }
        else {
            super.setSelected(cfg, val);
        }
    }
	
	/**
	 * Package-private, so only code in this package sets the range. It needs the holder created by
	 * initializeAssociations, otherwise it throws NullPointerException.
	 */
	void primSetSubTransformationRange(final SubTransformationRange range) {
		backSubTransformationRange.setValue(range);
	}

	public SubTransformationRange getSubTransformationRange() {
		// Returns null when the object belongs to no range; belongsToRange depends on that.
		return (SubTransformationRange)backSubTransformationRange.getValue();
	}

	@Override
	public boolean belongsToRange() {
		return getSubTransformationRange() != null;
	}
	
    /**
     * Returns the signal position of the given side if it is active in the configuration, otherwise null.
     * 
     * @param cfg				Considered configuration
     * @param isSourceSide      true: on source side; false: on destination side
     * @return activeSignalPosition
     */
    public SignalPosition getActiveSignalPosition(final Configuration cfg, final boolean isSourceSide) {
    	// Only the requested side is checked. For example, with isSourceSide true and an inactive
    	// source position, the result is null even when the destination position is active.
    	final SignalPosition activeSignalPosition;
    	if (isSourceSide && getSourceSignalPosition() != null && getSourceSignalPosition().isActive(cfg)) {
    		activeSignalPosition = getSourceSignalPosition();
    	}
    	else if (!isSourceSide && getDestinationSignalPosition() != null && getDestinationSignalPosition().isActive(cfg)) {
    		activeSignalPosition = getDestinationSignalPosition();
    	}
    	else {
    		activeSignalPosition = null;
    	}
    	return activeSignalPosition;
    }
    
}
