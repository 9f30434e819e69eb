/*
 * Function entity that groups processing modules (FBlocks) through owned FBlockInstance link
 * objects, and derives its ECUs from those modules. For versioning, its children are the modules
 * and its parents are the ECUs those modules sit on. Rights checks add function- and
 * role-management rights to the base checks. Release is refused while an active module still has
 * an ECU in the current configuration. Two persisted flags record manual creation and a deletion
 * mark.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.ExistingReferencesException2;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.UnmodifiableReason;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.NumberOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * Class representing a function.
 */

@Entity
@Table(name = "FUNCTION")
@DiscriminatorValue("Function")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class Function extends StandardElement implements IManualFunction {

	/**
	 * Static class lists matching getParentVersions (ECU) and getChildrenVersions
	 * (ProcessingModule).
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = new Class[] { ECU.class };
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class[] { ProcessingModule.class };
	public static final String[] DIFF_ATTRIBUTES = new String[] { "functionId" };
	public static final String[] DIFF_COMPONENTS = new String[] { "FBlocks" };

	@Column(name = "FUNCTION_ID")
	private Integer functionId;

	/**
	 * Defaults to true, so a new Function counts as manually created until set otherwise; stored
	 * through BooleanConverter.
	 */
	@Column(name = "CREATED_MANUALLY")
	@Convert("BooleanConverter")
	private boolean manuallyCreated = true;

	@Column(name = "MARKED_AS_DELETED")
	@Convert("BooleanConverter")
	private boolean markedAsDeleted = false;

	/**
	 * Owned link objects: cascade ALL and orphan removal delete an instance once it leaves this
	 * set.
	 */
	@OneToMany(targetEntity = FBlockInstance.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<FBlockInstance> fBlockInstances;

	@Override
	public Collection<Element> getChildrenVersions() {
		// A set, so two instances pointing at one module yield one child.
		Collection<Element> children = new HashSet<>();
		children.addAll(getFBlocks());
		return children;
	}

	@Override
	public Collection<Element> getParentVersions() {
		List<Element> parents = new ArrayList<>();
		parents.addAll(getEcus());
		return parents;
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		this.fBlockInstances = new HashSet<>();
	}

	@Override
	protected Function copy(ObjectRegistry pReg, Map<VersionPart, VersionPart> copyMap) {
		Function lCopy = (Function) super.copy(pReg, copyMap);

		// Each FBlockInstance is deep-copied and attached to the copy, which also sets its owner.
		for (FBlockInstance i : getFBlockInstances()) {
			FBlockInstance iCopy = i.copy(pReg, copyMap);

			lCopy.addFBlockInstance(iCopy);
		}
		return lCopy;
	}

	@Override
	public void release(Factory fct) {
		super.release(fct);
		// Base release runs first, then every owned FBlockInstance is released.
		for (FBlockInstance i : getFBlockInstances()) {
			i.release();
		}
	}

	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	@Override
	public boolean isInConfiguration(Configuration cfg) {
		// In a configuration only when the base check passes and at least one module is active
		// there.
		return super.isInConfiguration(cfg) && !getFBlocks(cfg).isEmpty();
	}

	@Override
	public final boolean isManuallyCreated() {
		return manuallyCreated;
	}

	@Override
	public final void setManuallyCreated(boolean manuallyCreated) {
		this.manuallyCreated = manuallyCreated;
	}

	@Override
	public boolean isMarkedAsDeleted() {
		return markedAsDeleted;
	}

	@Override
	public void setMarkedAsDeleted(boolean markedAsDeleted) {
		this.markedAsDeleted = markedAsDeleted;
	}

	public Integer getFunctionId() {
		return functionId;
	}

	public String getFunctionIdAsHexString() {
		return NumberOps.convertToHexString(functionId);
	}

	public void setFunctionId(Integer pId) {
		this.functionId = pId;
	}

	public void setFunctionIdAsHexString(String pId) {
		this.functionId = NumberOps.convertToInteger(pId);
	}

	@Override
	public List<UnmodifiableReason> getUnmodifiableReasons(UserAsRole pUser, ObjectRegistry pReg) {
		List<UnmodifiableReason> lResultList = super.getUnmodifiableReasons(pUser, pReg);

		// Adds a reason only when the base found none, so at most one extra reason is added; the
		// German message text is shown as is.
		if (lResultList.isEmpty() && !pUser.isAllowedToManageFunctions()) {
			lResultList.add(new UnmodifiableReason("Benutzer hat kein Recht, das Objekt zu ändern."));
		}

		return lResultList;
	}

	@Override
	public boolean isManager(UserAsRole pUser) {
		// Needs both the base manager check and the function-management right.
		return super.isManager(pUser) && pUser.isAllowedToManageFunctions();
	}

	@Override
	public boolean isAllowedToModifyMembers(UserAsRole requestor) {
		// Needs the role-management right on top of the base check.
		return super.isAllowedToModifyMembers(requestor) && requestor.isAllowedToManageRoles();
	}

	public FBlockInstance addFBlock(ProcessingModule fBlock) {
		// The module is set before the instance is attached and gets its owner.
		FBlockInstance i = new FBlockInstance();
		i.setFBlock(fBlock);
		addFBlockInstance(i);

		return i;
	}

	public void removeFBlock(ProcessingModule fBlock) {
		FBlockInstance fBlockInst = findFBlockInstance(fBlock);
		if (fBlockInst != null) {
			removeFBlockInstance(fBlockInst);
		}
	}

	public void addFBlockInstance(FBlockInstance fBlockInst) {
		fBlockInstances.add(fBlockInst);
		fBlockInst.primSetOwner(this);
	}

	public void removeFBlockInstance(FBlockInstance fBlockInst) {
		// Unlinks from the module only if the instance belonged here, but always releases it.
		if (fBlockInstances.remove(fBlockInst)) {
			fBlockInst.getFBlock().primRemoveFBlockInstance(fBlockInst);
		}
		fBlockInst.release();
	}

	public FBlockInstance findFBlockInstance(ProcessingModule fBlock) {
		for (FBlockInstance fBlockInst : getFBlockInstances()) {
			// Identity match; returns the first instance for the module, or null.
			if (fBlockInst.getFBlock() == fBlock) {
				return fBlockInst;
			}
		}
		return null;
	}

	public Collection<FBlockInstance> getFBlockInstances() {
		return Collections.unmodifiableCollection(fBlockInstances);
	}

	public Collection<? extends FBlockInstance> getFBlockInstances(Configuration cfg) {
		// --- Applizierte ProcessingModule herausfiltern ---
		Collection<FBlockInstance> res = new ArrayList<>(fBlockInstances);
		ConfigurationAssignment.filterActive(cfg, res);
		return res;
	}

	public Collection<ProcessingModule> getFBlocks() {
		Collection<ProcessingModule> fBlocks = new HashSet<>();
		for (FBlockInstance inst : getFBlockInstances()) {
			fBlocks.add(inst.getFBlock());
		}
		return fBlocks;
	}

	public Collection<ProcessingModule> getFBlocks(Configuration cfg) {
		Collection<ProcessingModule> fBlocks = new HashSet<>();
		for (FBlockInstance inst : getFBlockInstances()) {
			// Filters on the module's activity, not the instance's, unlike
			// getFBlockInstances(cfg).
			if (inst.getFBlock().isActive(cfg)) {
				fBlocks.add(inst.getFBlock());
			}
		}
		return fBlocks;
	}

	public SortedSet<ProcessingModule> getFBlocksOrderByName() {
		// Sorted by ProcessingModule's natural order, so modules must be Comparable or TreeSet
		// throws ClassCastException.
		return Collections.unmodifiableSortedSet(new TreeSet<>(getFBlocks()));
	}

	public SortedSet<FBlockInstance> getFBlocksInstancesOrderByName(Configuration cfg) {
		return Collections.unmodifiableSortedSet(new TreeSet<>(getFBlockInstances(cfg)));
	}

	public Collection<ECU> getEcus() {
		// Passes a null configuration on to getECUs.
		return getEcus(null);
	}

	public Collection<ECU> getEcus(Configuration cfg) {
		Set<ECU> res = new HashSet<>();
		// Goes over all modules regardless of cfg; only the ECU lookup gets cfg.
		for (ProcessingModule mod : getFBlocks()) {
			res.addAll(mod.getECUs(cfg));
		}
		return Collections.unmodifiableCollection(res);
	}

	@Override
	public void releaseCheck(UserAsRole user, Factory reg) throws ReleaseException {
		Collection<? extends Element> children = getChildrenVersions();
		for (Element e : children) {
			// Throws for the first active child module that still has an ECU in the current
			// configuration, naming its first ECU.
			if (e instanceof ProcessingModule && e.isActive(reg.getConfiguration()) && !((ProcessingModule) e).getECUs(reg.getConfiguration()).isEmpty()) {
				ECU activeRef = ((ProcessingModule) e).getECUs(reg.getConfiguration()).iterator().next();
				throw new ExistingReferencesException2(this, activeRef);
			}
		}

		// Base checks run only when no such module was found.
		super.releaseCheck(user, reg);
	}

}
