/*
 * Persists a MOST function block as a JPA entity and keeps its links to function groups, infos,
 * block instances and function ID triggerings. Function groups are a many-to-many join; the add
 * and remove methods pair the local set update with the group's own prim call. The back sets are
 * inverse sides, filled only through their prim methods. They feed getModules,
 * getECUsInConfiguration and getBusses, which together produce the parent versions, optionally
 * filtered by a configuration. Equality checks the base class first, then the kind derived from
 * the protocol id, then the function groups pairwise in name order.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractOptypeInfo;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.IElementWithBusses;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name="M_FBLOCK")
@DiscriminatorValue("MOSTFBlock")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class MOSTFBlock extends AbstractFBlock implements IElementWithBusses {
	
	public static final String[] DIFF_ATTRIBUTES = {"FBlockKindName"};
	public static final String[] DIFF_COMPONENTS = {"functionGroups"};
	
	private static final Class[] PARENT_VERSION_CLASSES = {
		TransformationModule.class, ECU.class, MOSTProcessingModule.class, MOSTBus.class
	};

	private static final Class[] CHILDREN_VERSION_CLASSES = { MOSTFunction.class, MOSTFunctionGroup.class };
	
	@ManyToMany(targetEntity=MOSTFunctionGroup.class)
	@JoinTable(name="M_FBLOCK_M_FUNCTGROUP", 
			joinColumns=@JoinColumn(name="M_FBLOCK_ID"), 
			inverseJoinColumns=@JoinColumn(name="M_FUNCTGROUP_ID"))
	private Set functionGroups;
	
	/**
	 * This is the inverse side of the info's fblock mapping, so JPA writes the link from the info
	 * side. The set is kept in memory through primAddInfo and primRemoveInfo, and it feeds
	 * getModules and removeFunctionChecked.
	 */
	@OneToMany(targetEntity=AbstractOptypeInfo.class, mappedBy="fblock")
	private Set<AbstractInfo> backInfos;
	
	@OneToMany(targetEntity=MOSTFBlockInstance.class, mappedBy="fBlock")
	private Set<MOSTFBlockInstance> backFBlockInstances;
	
	@OneToMany(targetEntity=FunctionIDTriggering.class, mappedBy="fblock")
	private Set<FunctionIDTriggering> backTriggerings;
	
	/**
	 * Stored in column CAPABLE_GW through the BooleanConverter; a new block starts with false.
	 */
	@Deprecated
	@Column(name="CAPABLE_GW")
	@Convert("BooleanConverter")
	private boolean capableOfGateway = false;
	
	public MOSTFBlock() {
	}

	public MOSTFBlock(String pName) {
		super(pName);
	}
	
	/**
	 * bidirectional
	 */
	public void addFunctionGroup(MOSTFunctionGroup pFunctionGroup) {
		// Links both sides locally first, then applies addConfigurationHierarchically to the
		// group; copy and exchangeGroup use only the local half.
		addFunctionGroupLocal(pFunctionGroup);
		addConfigurationHierarchically(pFunctionGroup);
	}
	
	protected void addFunctionGroupLocal(MOSTFunctionGroup pFunctionGroup) {
		// The contains check makes a repeat add a no-op, so the group's primAddFBlock is not
		// called twice.
		if (!getFunctionGroups().contains(pFunctionGroup)) {
			primAddFunctionGroup(pFunctionGroup);
			pFunctionGroup.primAddFBlock(this);
		}
	}

	@Override
	public Collection getChildrenVersions() {
		// Function groups come first in name order, followed by the children the base class
		// reports; the returned collection cannot be modified.
		Collection lChildren = new ArrayList(getFunctionGroupsOrderByName());
		lChildren.addAll(super.getChildrenVersions());
		return Collections.unmodifiableCollection(lChildren);
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// Creates fresh empty sets; every prim method and getter below dereferences them, so this
		// must run before any of those is used.
		backInfos = new HashSet();
		backFBlockInstances = new HashSet();
		backTriggerings = new HashSet();
		functionGroups = new HashSet(15);
	}

	void primAddFunctionGroup(MOSTFunctionGroup pFunctionGroup) {
		functionGroups.add(pFunctionGroup);
	}

	void primRemoveFunctionGroup(MOSTFunctionGroup pFunctionGroup) {
		functionGroups.remove(pFunctionGroup);
	}
	
	public void primAddInfo(AbstractInfo pInfo) {
		backInfos.add(pInfo);
	}
	
	public void primRemoveInfo(AbstractInfo pInfo) {
		backInfos.remove(pInfo);
	}
	
	public Collection<AbstractInfo> getInfos(){
		return backInfos;
	}

	@Override
	public void release(Factory reg) {
		super.release(reg);
		// The groups are registered with the factory before being unlinked, because the
		// association does not cascade deletes.
		reg.registerAllObjects(getFunctionGroups());
		// Iterates over a copy, because removeFunctionGroup shrinks functionGroups and would break
		// a live iterator.
		for (Iterator i = new ArrayList<MOSTFunctionGroup>(getFunctionGroups()).iterator(); i.hasNext(); ) {
			//no cascade delete, remove explicitly!
			removeFunctionGroup((MOSTFunctionGroup) i.next());
		}
	}
	
	/** Bidirectional */
	public void removeFunctionGroup(MOSTFunctionGroup pFunctionGroup) {
		primRemoveFunctionGroup(pFunctionGroup);
		pFunctionGroup.primRemoveFBlock(this);
	}

	public SortedSet getFunctionGroupsOrderByName() {
		// Builds a TreeSet by natural ordering, so the groups must be mutually comparable, and two
		// groups that compare equal collapse into one entry.
		return Collections.unmodifiableSortedSet(new TreeSet(getFunctionGroups()));
	}

	public Collection<MOSTFunctionGroup> getFunctionGroups() {
		// Returns the live set, so a caller that adds or removes through it bypasses the group's
		// side of the link.
		return functionGroups;
	}
	
	@Override
	protected MOSTFBlock copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// The copy receives the same group objects, not copies of them, and links them only
		// locally.
		MOSTFBlock res = (MOSTFBlock) super.copy(reg, copyMap);
		
		for (Object element : getFunctionGroups()) {			
			MOSTFunctionGroup group = (MOSTFunctionGroup) element;			
			res.addFunctionGroupLocal(group);
		}	
		
		return res;
	}
	
	@Override
	protected Element deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap) {
		MOSTFBlock deepCopy = (MOSTFBlock) super.deepCopy(reg, copyMap); 
		for (MOSTFunctionGroup group : this.getFunctionGroups()) {
			// Groups are deep-copied through the shared copyMap and linked only locally.
			deepCopy.addFunctionGroupLocal(group.deepCopy(reg, copyMap)); 
		}
		
		for (MOSTFunctionInstance functInst : this.getFunctionInstances()) {
			MOSTFunctionInstance functInstCopy = deepCopy.addFunction(functInst.getFunction().deepCopy(reg, copyMap));
			// A shared reference is copied only when the original has one and the new instance has
			// an owner to attach it to; otherwise none is set.
			if(functInst.getSharedReference()!=null && functInstCopy.getSharedReferenceOwner()!=null ){
				functInstCopy.getSharedReferenceOwner().addSharedReference(functInst.getSharedReference().deepCopy(reg, copyMap, functInstCopy));
			}
			
		}
		return deepCopy; 
	}
	
	public static enum MOSTFBlockKind{Administration, Operation, Audio, Drives, Receiver, Communication, Video, Reserved, Proprietary};

	/**
	 * Derives the kind of the FBlock from the range its protocol id lies in.
	 */
	public String getFBlockKindName(){
		// A null protocol id yields null.
		if ( this.getProtocolId() != null) {
			int protocolIdAsInt = this.getProtocolId();
			
			// The ranges are inclusive and tested in order. For example, 0x25 (37) gives Audio,
			// and 0x85 falls in the wide Reserved band from 0x70 to 0x9F. Negative values or
			// values above 0xFF yield null.
			if(protocolIdAsInt >= 0x00 && protocolIdAsInt <= 0x0F){
				return MOSTFBlockKind.Administration.toString();
			} else if(protocolIdAsInt >= 0x10 && protocolIdAsInt <= 0x1F){
				return MOSTFBlockKind.Operation.toString();
			} else if(protocolIdAsInt >= 0x20 && protocolIdAsInt <= 0x2F){
				return MOSTFBlockKind.Audio.toString();
			} else if(protocolIdAsInt >= 0x30 && protocolIdAsInt <= 0x3F){
				return MOSTFBlockKind.Drives.toString();
			} else if(protocolIdAsInt >= 0x40 && protocolIdAsInt <= 0x4F){
				return MOSTFBlockKind.Receiver.toString();
			} else if(protocolIdAsInt >= 0x50 && protocolIdAsInt <= 0x5F){
				return MOSTFBlockKind.Communication.toString();
			} else if(protocolIdAsInt >= 0x60 && protocolIdAsInt <= 0x6F){
				return MOSTFBlockKind.Video.toString();
			} else if(protocolIdAsInt >= 0x70 && protocolIdAsInt <= 0x9F){
				return MOSTFBlockKind.Reserved.toString();
			} else if(protocolIdAsInt >= 0xA0 && protocolIdAsInt <= 0xFF){
				return MOSTFBlockKind.Proprietary.toString();
			} else {
				return null;
			} 
		}		
		return null;		
	}
	
	private boolean isShallowEqualTo(MOSTFBlock pFBlock, AbstractComparisonContext pComparisonContext) {
		// Two null kinds count as equal; otherwise the kind names must match as strings.
		if (this.getFBlockKindName() == null) {
			if (pFBlock.getFBlockKindName() != null) {
				return false;
			}
		} else if (!this.getFBlockKindName().equals(pFBlock.getFBlockKindName())) {
			return false;
		}
		return true;
	}
	
	private boolean isDeepEqualTo(MOSTFBlock pFBlock, AbstractComparisonContext pComparisonContext) {
		// Sizes are compared first, so the walk below pairs groups by their position in name
		// order.
		if (this.getFunctionGroups().size() != pFBlock.getFunctionGroups().size()) {
			return false;
		}
		// For example, {A,B} against {A,C} compares A with A, then B with C, and stops at the
		// first mismatch.
		for (Iterator it1 = this.getFunctionGroupsOrderByName().iterator(), it2 = pFBlock.getFunctionGroupsOrderByName().iterator(); it1.hasNext(); ) {
			MOSTFunctionGroup group1 = (MOSTFunctionGroup) it1.next();
			MOSTFunctionGroup group2 = (MOSTFunctionGroup) it2.next();
			if (!group1.isEqualTo(group2,pComparisonContext)) {
				return false;
			}
		}
		
		return true;
	}
	
	private boolean isEqualTo(MOSTFBlock pFBlock, AbstractComparisonContext pComparisonContext) {
		// Short-circuits: base attributes first, then the kind, and the costlier group walk last.
		return super.isEqualTo(pFBlock, pComparisonContext)
			&& isShallowEqualTo(pFBlock,pComparisonContext)
			&& isDeepEqualTo(pFBlock,pComparisonContext);
	}

	
	
	@Override
	public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof MOSTFBlock) {
			return this.isEqualTo((MOSTFBlock) obj,pComparisonContext);
		}
		return false;
	}

	public static Class[] getChildrenVersionClasses(){
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}


	public Collection<Module> getModules() {
		HashSet<Module> res = new HashSet<Module>();
		// Infos without an owner are skipped; each remaining owner contributes its owning module,
		// and the set drops duplicates.
		for(AbstractInfo info : backInfos){
			if(info.getOwner() != null){
				res.add(info.getOwner().getOwningModule());
			}
		}
		
		return res;
	}
	
	public Collection<Module> getModules(Configuration cfg) {		
		HashSet<Module> res = new HashSet<Module>();
		for(AbstractInfo info : backInfos){
			// Same as getModules, but only owners active in cfg count.
			if(info.getOwner() != null && info.getOwner().isActive(cfg)){
				res.add(info.getOwner().getOwningModule());
			}
		}
		return res;
	}
	

	@Override
	public Collection<Element> getParentVersions(){
		// Merges the base parents with modules, ECUs and busses, all unfiltered; the HashSet drops
		// an element that comes from more than one source.
		Collection<Element> parentVersions = new HashSet<Element>(super.getParentVersions());
		parentVersions.addAll(getModules());
		parentVersions.addAll(getECUs());
		parentVersions.addAll(getBusses());
		return parentVersions;
	}
	
	@Deprecated
	public boolean isCapableOfGateway() {
		return capableOfGateway;
	}

	@Deprecated
	public void setCapableOfGateway(boolean capableOfGateway) {
		this.capableOfGateway = capableOfGateway;
	}	
	
	Collection<ECU> getECUs(){
		// A null configuration turns off the activity filter, so every instance's owner counts.
		return getECUsInConfiguration(null);
	}
	
	public Collection<ECU> getECUsInConfiguration(Configuration cfg){
		HashSet<ECU> res = new HashSet<ECU>();
		for(MOSTFBlockInstance i : backFBlockInstances ){
			if (cfg != null && !i.isActive(cfg)) {
				//doesn't count
				continue;
			}
			// Each active instance contributes its owning ECU.
			res.add(i.getOwner());
		}
		return res;
	}
	
	public boolean hasFunctionsWithTheSameProtocolId(){
		Set<Integer> ids = new HashSet<Integer>();
		for(AbstractFunction function : getFunctions()){
			if(function.getProtocolId() != null){
				// Functions without a protocol id are ignored. For example, ids 3, null, 3 return
				// true at the third function.
				if(ids.contains(function.getProtocolId())){
					return true;
				} else {
					ids.add(function.getProtocolId());
				}
			}
		}
		return false;
	}
	public boolean hasFunctionsWithTheSameName(){
		Set<String> names = new HashSet<String>();
		for(AbstractFunction function : getFunctions()){
			// Unnamed functions are ignored; the first repeated name returns true at once.
			if(function.getName() != null){
				if(names.contains(function.getName())){
					return true;
				} else {
					names.add(function.getName());
				}
			}
		}
		return false;
	}
	
	public void removeFunctionChecked(AbstractFunction pFunction) throws IllegalRemoveFunctionException{
		// Refuses the removal while any info or triggering still points to the function, compared
		// by identity. The info check runs first, and nothing is removed when either check throws.
		for (AbstractInfo info : getInfos()) {
			if(info.getFunction() == pFunction){
				throw new IllegalRemoveFunctionException(info);
			}
		}		
		
		for(FunctionIDTriggering trg : backTriggerings){
			if(trg.getOptypeCall().getFunction() == pFunction){
				throw new IllegalRemoveFunctionException(trg);
			}
		}
		// Reached only when neither the infos nor the triggerings reference the function.
		super.removeFunction(pFunction);
	}

	public Collection<MOSTFBlockInstance> getFBlockInstances() {
		// Read-only view over the instances registered through primAddFBlockInstance.
		return Collections.unmodifiableCollection(backFBlockInstances);
	}
	
	public void primAddFBlockInstance(MOSTFBlockInstance instance){
		backFBlockInstances.add(instance);
	}
	
	public void primRemoveFBlockInstance(MOSTFBlockInstance instance){
		backFBlockInstances.remove(instance);
	}

	@Override
	public Collection<Element> getBequeathingParentVersions() {
		// A new empty set on each call.
		return new HashSet<Element>();
	}
	

	@Override
	public Collection<? extends Element> getUsingParentVersionsInConfiguration(
			Configuration cfg) {
		// Unlike getParentVersions, this leaves out the base class parents and filters each source
		// by cfg.
		Collection<Element> parentVersions = new HashSet<Element>();
		parentVersions.addAll(getModules(cfg));
		parentVersions.addAll(getECUsInConfiguration(cfg));
		parentVersions.addAll(getBusses(cfg));
		return parentVersions;
		
	}
	
	public void primAddTriggering(FunctionIDTriggering trg){
		backTriggerings.add(trg);
	}
	
	public void primRemoveTriggering(FunctionIDTriggering trg){
		backTriggerings.remove(trg);
	}
	
	@Override
	public Collection<MOSTBus> getBusses(Configuration cfg) {
		Collection<MOSTBus> res = new HashSet<MOSTBus>();
		for(FunctionIDTriggering trg : backTriggerings){
			if (cfg != null && !trg.isActive(cfg)) {
				//doesn't count
				continue;
			}
			// Each counted triggering contributes its owning bus; a null cfg counts all of them.
			res.add(trg.getOwner());
		}
		return res;		
	}
	
	public Collection<MOSTBus> getBusses(){
		return getBusses(null);
	}


	public void exchangeGroup(MOSTFunctionGroup oldGroup, MOSTFunctionGroup newGroup) {
		// Does nothing if oldGroup is not linked; the new group is linked only locally, with no
		// configuration step.
		if (getFunctionGroups().contains(oldGroup)) {
			this.removeFunctionGroup(oldGroup);
			this.addFunctionGroupLocal(newGroup);
		}		
	}
	
	@Override
	public MOSTFunctionInstance addFunction(AbstractFunction pFunction) {
		// Routes every add through addFunctionLocal and returns the instance it creates.
		return this.addFunctionLocal(pFunction);
	}

	
}
