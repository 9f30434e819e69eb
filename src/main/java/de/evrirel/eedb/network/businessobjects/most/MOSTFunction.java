/*
 * Persists a MOST function and adds MOST-specific flags to its inherited function data:
 * occurrence, virtual, well-known, property notification and direct sharing. Parent lookups
 * collect function groups, modules and busses by walking the function's optype calls, either
 * unfiltered or limited to a configuration. Equality extends the inherited comparison with a
 * null-safe check of the four flag attributes. Shared references to function instances are
 * created, found and removed here, and removing a function instance also drops the reference that
 * targets it. A function counts as shared when it is flagged directly, has more than one valid
 * target, or holds any shared reference.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.IElementWithBusses;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name = "M_FUNCT")
@DiscriminatorValue("MOSTFunction")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class MOSTFunction extends AbstractFunction implements
		IElementWithBusses, ISharedReferencesOwner {

	/**
	 * Each constant carries a display name that differs from the constant's own name only in
	 * letter case; the OCCURRENCE column depends on that.
	 */
	public static enum Occurrence {
		CONDITIONAL("Conditional"), MANDATORY("Mandatory"), OPTIONAL("Optional");

		private String name;

		Occurrence(String name) {
			this.setName(name);
		}

		public String getName() {
			return this.name;
		}

		public void setName(String pName) {
			this.name = pName;
		}

		/**
		 * Matches the display name exactly and case-sensitively: "Optional" gives OPTIONAL, while
		 * "optional" or null gives null.
		 */
		public static Occurrence lookup(String pName) {
			for (Occurrence occurrence : Occurrence.values()) {
				if (occurrence.getName().equals(pName)) {
					return occurrence;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return this.name;
		}
	}

	public static final String[] DIFF_ATTRIBUTES = { "occurrence", "virtual",
			"wellKnown", "propertyNotification" };

	private static final Class<?>[] CHILDREN_VERSION_CLASSES = { MOSTParameter.class };
	private static final Class<?>[] PARENT_VERSION_CLASSES = {
			TransformationModule.class, MOSTFBlock.class,
			MOSTFunctionGroup.class, MOSTProcessingModule.class, MOSTBus.class };

	/**
	 * Not mapped as a field; the OCCURRENCE column is read and written through getTLOccurrence and
	 * setTLOccurrence.
	 */
	@Transient
	private Occurrence occurrence;

	@Column(name = "WELLKNOWN")
	@Convert("BooleanConverter")
	private Boolean wellKnown;

	@Column(name = "VIRTUAL")
	@Convert("BooleanConverter")
	private Boolean virtual;

	@Column(name = "IS_NOTIFICATION")
	@Convert("BooleanConverter")
	private Boolean propertyNotification;

    /**
     * A primitive that defaults to false, unlike the nullable flags above.
     */
    @Column(name = "SHARED")
    @Convert("BooleanConverter")
    private boolean directlyShared = false;

	/**
	 * The inverse side of the function group's "functions" mapping; this set only mirrors it and
	 * is changed through the package-private prim methods.
	 */
	@ManyToMany(targetEntity = MOSTFunctionGroup.class, mappedBy = "functions")
	private Set<MOSTFunctionGroup> functionGroups;

	@OneToMany(mappedBy = "backFunction", cascade = { CascadeType.ALL }, orphanRemoval = true)
	private Set<SharedFunctionReference> sharedReferences;

	public MOSTFunction() {
	}

	public MOSTFunction(String name) {
		super(name);
	}

	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static List<MOSTFunctionClassification> getAllFunctionClassifications() {
		return MOSTFunctionClassification.getAllInstances();
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	/**
	 * Keeps only targets whose target version is non-null; the result is a new set.
	 */
	private static Collection<ISharedReferenceTarget> filterValidTargets(
			Collection<ISharedReferenceTarget> targets) {
		Collection<ISharedReferenceTarget> validTargets = new HashSet<ISharedReferenceTarget>();
		for (ISharedReferenceTarget target : targets) {
			if (target.getTargetVersion() != null) {
				validTargets.add(target);
			}
		}
		return validTargets;
	}

	@Override
	public void release(Factory reg) {
		super.release(reg);
		// After the inherited release, every function group of this function is registered with
		// the factory.
		reg.registerAllObjects(this.getFunctionGroups());
	}

	@Override
	public AbstractFunctionClassification getDefaultClassification() {
		return MOSTFunctionClassification.getDefault();
	}

	@Override
	public void setFunctionClassificationName(String newFunctionClassification)
			throws AbstractFunctionClassificationException {
		setFunctionClassification(MOSTFunctionClassification
				.named(newFunctionClassification));
	}

	@Override
	public boolean isMOST() {
		return true;
	}

	public Collection<MOSTFunctionGroup> getFunctionGroups() {
		return this.functionGroups;
	}

	public SortedSet<MOSTFunctionGroup> getFunctionGroupsOrderByName() {
		return Collections.unmodifiableSortedSet(new TreeSet<MOSTFunctionGroup>(
				this.functionGroups));
	}

	public Collection<MOSTFunctionGroup> getFunctionGroups(Configuration cfg) {
		return cfg.getIntersectionOfElements(getFunctionGroups());
	}

	@Override
	public Collection<? extends Element> getParentVersions() {
		// A HashSet merges duplicates, so the name order of the function groups is not kept in the
		// result.
		Collection<Element> parents = new HashSet<Element>(
				super.getParentVersions());
		parents.addAll(getFunctionGroupsOrderByName());
		parents.addAll(getModules());
		parents.addAll(getBusses());
		return parents;
	}

	@Override
	public Collection<? extends Element> getBequeathingParentVersions() {
		return Collections.emptySet();
	}

	@Override
	public Collection<? extends Element> getUsingParentVersionsInConfiguration(
			Configuration cfg) {
		// Unlike getParentVersions, this set includes the FBlocks in use and filters every kind by
		// the configuration.
		Collection<Element> parents = new HashSet<Element>();
		parents.addAll(getFBlocksInConfiguration(cfg));
		parents.addAll(getFunctionGroups(cfg));
		parents.addAll(getModules(cfg));
		parents.addAll(getBusses(cfg));
		return parents;
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		this.functionGroups = new HashSet<MOSTFunctionGroup>(20);
		this.sharedReferences = new HashSet<SharedFunctionReference>();
	}

	void primAddFunctionGroup(MOSTFunctionGroup functionGroup) {
		this.functionGroups.add(functionGroup);
	}

	void primRemoveFunctionGroup(MOSTFunctionGroup fGroup) {
		this.functionGroups.remove(fGroup);
	}

	/**
	 * A null cfg disables filtering. Modules come from the owners of each optype call's infos,
	 * skipping infos without an owner, and from the info owners of sub-info owners at each call
	 * position.
	 */
	public Collection<Module> getModules(Configuration cfg) {
		HashSet<Module> res = new HashSet<Module>();
		for (OptypeCall call : getOptypeCalls()) {
			for (AbstractInfo info : call.getInfos()) {
				if ((info.getOwner() != null)
						&& (cfg == null || info.getOwner().isActive(cfg))) {
					res.add(info.getOwner().getOwningModule());
				}
			}
			for (OptypeCallPosition pos : call.getOptypeCallPositions()) {
				for (AbstractSubInfo subInfo : pos.getSubInfos()) {
					if (cfg == null || subInfo.getOwner().isActive(cfg)) {
						res.add(subInfo.getOwner().getInfoOwner().getOwningModule());
					}
				}
			}
		}
		return res;
	}

	public Collection<MOSTBus> getBusses() {
		return getBusses(null);
	}

	@Override
	public Collection<MOSTBus> getBusses(Configuration cfg) {
		// Each bus is the owner of a function ID triggering found on one of the optype calls; with
		// a null cfg, every triggering counts.
		HashSet<MOSTBus> res = new HashSet<MOSTBus>();
		for (OptypeCall call : getOptypeCalls()) {
			for (FunctionIDTriggering trg : call.getFunctionIDTriggerings()) {
				if (cfg == null || trg.isActive(cfg)) {
					res.add(trg.getOwner());
				}
			}
		}
		return res;
	}

	public Collection<Module> getModules() {
		return getModules(null);
	}

	@Override
	public void setFunctionClassification(
			AbstractFunctionClassification newFunctionClassification) {
		super.setFunctionClassification(newFunctionClassification);
		// Length is kept only for the classification named "Unclassified Property"; any other name
		// clears it.
		if (!"Unclassified Property".equals(newFunctionClassification.getName())) {
			setLength(null);
		}
	}

	public Occurrence getOccurrence() {
		return occurrence;
	}

	public void setOccurrence(Occurrence pOccurrence) {
		this.occurrence = pOccurrence;
	}

	public Boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(Boolean pVirtual) {
		this.virtual = pVirtual;
	}

	public Boolean isWellKnown() {
		return wellKnown;
	}

	public void setWellKnown(Boolean pWellKnown) {
		this.wellKnown = pWellKnown;
	}

	@Override
	public boolean isEqualTo(Object obj,
			AbstractComparisonContext pComparisonContext) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;

		}
		if (obj instanceof MOSTFunction) {
			return isEqualTo((MOSTFunction) obj, pComparisonContext);
		}
		return false;
	}

	private boolean isEqualTo(MOSTFunction func,
			AbstractComparisonContext pComparisonContext) {
		return super.isEqualTo(func, pComparisonContext)
				&& this.isShallowEqualTo(func, pComparisonContext);
	}

	private boolean isShallowEqualTo(MOSTFunction func,
			AbstractComparisonContext pComparisonContext) {
		// Each of the four attributes is compared null-safely, so null equals only null: wellKnown
		// null against FALSE makes the functions unequal.
		if (this.isWellKnown() == null) {
			if (func.isWellKnown() != null) {
				return false;
			}
		} else if (!this.isWellKnown().equals(func.isWellKnown())) {
			return false;
		}

		if (this.isVirtual() == null) {
			if (func.isVirtual() != null) {
				return false;
			}
		} else if (!this.isVirtual().equals(func.isVirtual())) {
			return false;
		}

		if (this.getOccurrence() == null) {
			if (func.getOccurrence() != null) {
				return false;
			}
		} else if (!this.getOccurrence().equals(func.getOccurrence())) {
			return false;
		}

		if (this.getPropertyNotification() == null) {
			if (func.getPropertyNotification() != null) {
				return false;
			}
		} else if (!this.getPropertyNotification().equals(
				func.getPropertyNotification())) {
			return false;
		}
		return true;
	}

	public Boolean getPropertyNotification() {
		return propertyNotification;
	}

	public void setPropertyNotification(Boolean pPropertyNotification) {
		this.propertyNotification = pPropertyNotification;
	}

	/**
	 * Stores the display name, for example "Mandatory". On reading, setTLOccurrence uppercases it
	 * to "MANDATORY" for valueOf; an unknown text throws IllegalArgumentException.
	 */
	@Column(name = "OCCURRENCE")
	protected @Access(AccessType.PROPERTY)
	String getTLOccurrence() {
		return (occurrence != null) ? occurrence.toString() : null;
	}

	protected void setTLOccurrence(String pOccurrence) {
		this.occurrence = (pOccurrence != null) ? Occurrence
				.valueOf(pOccurrence.toUpperCase()) : null;
	}

	public boolean isNTF() {
		// A null propertyNotification counts as false. NTF accepts the Notification or Static
		// kind, while DIR below accepts only Static.
		return getPropertyNotification() != null
				&& getPropertyNotification()
				&& (getNotification() == Notification.Notification || getNotification() == Notification.Static);
	}

	public boolean isDIR() {
		return getPropertyNotification() != null
				&& getPropertyNotification()
				&& (getNotification() == Notification.Static);
	}

	public boolean isGET() {
		MOSTOptype get = null;
		// If the Get optype cannot be resolved, the function is reported as not having it.
		try {
			get = MOSTOptype.named("Get");
		} catch (OptypeException e) {
			return false;
		}
		for (AbstractOptype optype : this.getOptypes()) {
			if (optype.equals(get)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected MOSTFunction deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap) {
		return (MOSTFunction) super.deepCopy(reg, copyMap);
	}

	@Override
	public final Collection<SharedFunctionReference> getSharedReferences() {
		return Collections.unmodifiableCollection(sharedReferences);
	}

	@Override
	public SharedReference createSharedReference(ISharedReferenceTarget target) {
		// The target builds the reference, which must be a SharedFunctionReference, before it is
		// linked to the target and, through addSharedReference, to this owner.
		SharedFunctionReference newReference = (SharedFunctionReference) target
				.createNewSharedReference();
		newReference.setTarget(target);
		return this.addSharedReference(newReference);
	}

	@Override
	public SharedReference addSharedReference(SharedReference newReference) {
		newReference.setOwner(this);
		sharedReferences.add((SharedFunctionReference) newReference);
		return newReference;
	}

	private SharedReference findSharedReference(ISharedReferenceTarget target) {
		for (SharedReference ref : sharedReferences) {
			// Compares by identity and returns the first match, or null when no reference points
			// at this target.
			if (ref.getTarget() == target) {
				return ref;
			}
		}
		return null;
	}

	@Override
	void primRemoveFunctionInstance(MOSTFunctionInstance inst) {
		super.primRemoveFunctionInstance(inst);
		// Drops the reference that targets the removed instance; if there is none, the null is
		// ignored by removeSharedReference.
		removeSharedReference(findSharedReference(inst));
	}

	@Override
	public void removeSharedReference(SharedReference ref) {
		if (ref != null) {
			// The target's back link is cleared before removal; orphan removal then deletes the
			// reference.
			ref.getTarget().unsetSharedReference();
			sharedReferences.remove(ref);
		}
	}

	@Override
	public void removeSharedReference(ISharedReferenceTarget target) {
		removeSharedReference(this.findSharedReference(target));
	}

	@Override
	public Collection<ISharedReferenceTarget> computeTargets() {
		// Function instances are the only candidate targets, reduced to those that have a target
		// version.
		Collection<ISharedReferenceTarget> targets = new HashSet<ISharedReferenceTarget>();
		targets.addAll(this.getFunctionInstances());
		return filterValidTargets(targets);
	}

    @Override
    public boolean isShared() {
        // Example: two function instances that both have target versions give 2 > 1, so the
        // function is shared even with the flag off and no references.
        return directlyShared
                || (computeTargets().size() > 1)
                || !this.getSharedReferences().isEmpty();
    }

    @Override
    public boolean isDirectlyShared() {
        return directlyShared;
    }

    @Override
    public void setDirectlyShared(boolean shared) {
        directlyShared = shared;
    }
}
