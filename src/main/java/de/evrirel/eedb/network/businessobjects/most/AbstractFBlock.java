/*
 * Models a persistent MOST function block that owns a set of MOSTFunctionInstance records, each of
 * which wraps one AbstractFunction. The function view (getFunctions and the sorted variants) is
 * rebuilt on every call from those instances, so adding and removing always goes through the
 * instances. Each block also holds a protocol id, a flag for whether that id was entered in hex,
 * and an access visibility that is persisted through its string form. isEqualTo compares
 * attributes, author and modifications, then functions in name order, and a case-sensitive
 * comparator orders blocks by name. initializeAssociations must run before the instance set is
 * used.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Modification4Version;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.MemoryFactory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.CompareTo;
import de.tellevo.util.NumberOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Convert;

/**
 * Fields are persisted directly, except the access visibility, which is stored through the
 * getAccessVisibilityAsString property.
 */
@Entity
@Table(name = "M_FBLOCK")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public abstract class AbstractFBlock extends StandardElement implements
		IAccessVisible, IApplicationProtocolable, AccessVisible,
		ApplicationProtocolable, FlexibleUserOfFunction {

	public static final CaseSensitiveComparator COMPARATOR_CASE_SENSITIVE = new CaseSensitiveComparator();

	/**
	 * Null blocks sort last and names are compared case-sensitively. Equal names give 0 only for
	 * the same object; otherwise the result is -1, so two distinct blocks with the same name both
	 * stay in a sorted set.
	 */
	static class CaseSensitiveComparator implements Comparator<AbstractFBlock> {

		public int compare(AbstractFBlock b1, AbstractFBlock b2) {
			if (b1 == null) {
				return 1;
			} else if (b2 == null) {
				return -1;
			}
			int compareResult = 0;
			if (b1.getName() == null) {
				if (b1.getName() == null)
					compareResult = 0;
				else
					compareResult = -1;
			} else {
				if (b2.getName() == null)
					;
				else
					compareResult = CompareTo.compareToCaseSensitive(
							b1.getName(), b2.getName());
			}
			if (compareResult == 0) {
				// For example, two different blocks both named "Audio" compare as -1, and a block
				// compared with itself gives 0.
				return (b1 == b2) ? 0 : -1;
			} else {
				return compareResult;
			}
		}
	}

	public AbstractFBlock() {
		super();
	}

	public AbstractFBlock(final String pName) {
		super(pName);
	}

	/**
	 * Diff meta-data
	 */
	public static final String[] DIFF_ATTRIBUTES = { "protocolIdAsHexString",
			"accessVisibilityAsString" };
	public static final String[] DIFF_COMPONENTS = { "functionInstances" };

	// ================ Attributes
	// ==========================================================

	/**
	 * Die Funktions-Instanzen dieses FBlocks.
	 */
	@OneToMany(targetEntity = MOSTFunctionInstance.class, mappedBy = "owner", cascade = CascadeType.ALL, orphanRemoval = true)
	private Set<MOSTFunctionInstance> functionInstances;

	/** Temp. associated */
	@Transient
	private Set<AbstractFunction> functions;

	/**
	 * May be null; the extended name and the name-and-number text only show the id when it is set.
	 */
	@Column(name = "PROTOCOL_ID")
	private Integer protocolId = null;
	
	/**
	 * Records whether the id was entered with a 0x prefix; setProtocolIdAsHexString keeps it up to
	 * date.
	 */
	@Column(name = "PROTOCOL_ID_HEX")
	@Convert("BooleanConverter")
	private boolean protocolIdHexValue = true;

	/**
	 * Not persisted directly; it starts at the default visibility and is saved through
	 * getAccessVisibilityAsString.
	 */
	@Transient
	private AccessVisibility accessVisibility = AccessVisibility.getDefault();

	// ================ Querry
	// =========================================================

	/**
	 * @return Returns an unmodifiable collection of MOST function nodes.
	 */
	public Collection<MOSTFunctionInstance> getFunctionInstances() {
		// Callers get a read-only view, so changes must go through the add and remove methods that
		// keep the owner link in step.
		return Collections.unmodifiableCollection(functionInstances);
	}

	public MOSTFunctionInstance getFunctionInstance(final AbstractFunction function) {
		for (MOSTFunctionInstance inst : getFunctionInstances()) {
			if (inst.getFunction() == function) {
				return inst;
			}
		}
		return null;
	}

	// ================ Command
	// =========================================================

	/**
	 * Adds a function to the function block.
	 */
	public abstract MOSTFunctionInstance addFunction(final AbstractFunction pFunction);

	/**
	 * Returns null without change if the function is already in this block; otherwise it creates a
	 * new instance, makes this block its owner and returns it.
	 */
	protected MOSTFunctionInstance addFunctionLocal(final AbstractFunction pFunction) {
		if (!getFunctions().contains(pFunction)) {
			final MOSTFunctionInstance i = new MOSTFunctionInstance();
			i.setFunction(pFunction);
			return addFunctionInstance(i);
		} else {
			return null;
		}
	}

	/**
	 * Fügt eine MOST-Funktions-Instanz diesem FBlock hinzu und setzt diesen
	 * FBlock als deren Besitzer.
	 * 
	 * @param pFunctInst
	 *            Einzufügende Instanz
	 */
	private MOSTFunctionInstance addFunctionInstance(
			final MOSTFunctionInstance pFunctInst) {
		// The collection is mapped by the instance's owner with cascade ALL and orphan removal, so
		// instances are saved and deleted together with the block.
		functionInstances.add(pFunctInst);
		// Sets the back reference that the mappedBy = "owner" mapping persists.
		pFunctInst.primSetOwner(this);
		return pFunctInst;
	}

	/**
	 * Liefert die {@link MOSTFunctionInstance} für die übergebene Funktion im
	 * aktuellen FBlock, sofern die fkt an diesem FBlock hängt
	 * 
	 * @param funct
	 * @return die Instanz oder null
	 */
	public MOSTFunctionInstance findFunctionInstance(final AbstractFunction funct) {
		for (MOSTFunctionInstance i : getFunctionInstances()) {
			if (i.getFunction() == funct)
				return i;
		}
		return null;
	}

	/**
	 * Entfernt eine MOST-Funktions-Instanz
	 * 
	 * @param instance
	 *            Zu entfernende Instanz
	 */
	public void removeFunctionInstance(final MOSTFunctionInstance instance) {
		functionInstances.remove(instance);
		// Removal from the set makes the instance an orphan for the persistence layer, and its
		// function link is cleared as well.
		instance.setFunction(null);
	}

	/**
	 * Does nothing when the function is not attached to this block.
	 */
	public void removeFunction(final AbstractFunction funct) {
		final MOSTFunctionInstance i = findFunctionInstance(funct);
		if (i != null)
			removeFunctionInstance(i);
	}

	// ================ SPI
	// ====================================================================

	@SuppressWarnings("unchecked")
	@Override
	protected AbstractFBlock copy(final ObjectRegistry pReg, Map<VersionPart,VersionPart> copyMap) {
		final AbstractFBlock copy = (AbstractFBlock) super.copy(pReg,copyMap);

		// The copy gets new instances that point to the same function objects; the functions
		// themselves are not copied.
		for (Object element : getFunctions()) {
			final AbstractFunction function = (AbstractFunction) element;
			copy.addFunctionLocal(function);
		}
		return copy;
	}

	// ================ Getter und Setter
	// ========================================================

	public AccessVisibility getAccessVisibility() {
		return accessVisibility;
	}

	@Column(name = "ACCESS_NAME")
	@Access(AccessType.PROPERTY)
	public String getAccessVisibilityAsString() {
		return getAccessVisibility().getName();
	}

	public static List getAllAccessVisibilities() {
		return AccessVisibility.getAllInstances();
	}

	// ================ Override
	// =========================================================

	public Collection<AbstractFunction> getChildrenVersions() {
		return getFunctionsOrderByID(null);
	}

	public Collection<? extends Element> getParentVersions() {
		return Collections.emptySet();
	}

	/**
	 * Builds a new set on each call, so changing the result does not affect the block; instances
	 * sharing a function collapse into one entry.
	 */
	public Collection<AbstractFunction> getFunctions() {
		final HashSet<AbstractFunction> res = new HashSet<AbstractFunction>();

		for (MOSTFunctionInstance i : getFunctionInstances()) {
			
			res.add(i.getFunction());
		}

		return res;
	}

	public Collection<AbstractFunction> getFunctions(Configuration cfg) {
		final HashSet<AbstractFunction> res = new HashSet<AbstractFunction>();
		
		for (AbstractFunction i : getFunctions()) {
			// A null cfg or the memory-context configuration returns all functions; any other
			// configuration keeps only the functions active in it.
			if(cfg != null && cfg != MemoryFactory.CONTEXT_CONFIG)
			{
				if (!i.isActive(cfg))
					continue;
			}
			
			res.add(i);
		}
		return res;
	}

	public SortedSet<AbstractFunction> getFunctionsOrderByName(Configuration cfg) {
		return Collections.unmodifiableSortedSet(new TreeSet<AbstractFunction>(
				getFunctions()));
	}

	public List<AbstractFunction> getFunctionsOrderByID(Configuration cfg) {
		final List<AbstractFunction> funcs = new ArrayList<AbstractFunction>(getFunctions(cfg));
		// Sorted by AbstractFunction.ID_COMPARATOR on a fresh list, so callers may change the
		// result.
		Collections.sort(funcs, AbstractFunction.ID_COMPARATOR);
		return funcs;
	}

	/**
	 * @param cfg Konfiguration: == null oder == MemoryFactory.CONTEXT_CONFIG -> gibt alle zurück | sonst nur die in cfg aktiven
	 * @return die Instanzen, nach ID sortiert
	 */
	public List<MOSTFunctionInstance> getFunctionInstancesOrderByID(Configuration cfg)
	{
		final List<MOSTFunctionInstance> result = new ArrayList<MOSTFunctionInstance>();
		for (AbstractFunction f : getFunctionsOrderByID(cfg)) {
			// Maps each function back to its instance, so the result follows the same ID order and
			// filtering.
			result.add(findFunctionInstance(f));
		}
		return result;
	}

	@Override
	public String getExtendedName() {
		// With a protocol id set, the name is followed by the id as a hex string in brackets;
		// otherwise the inherited form is used.
		if (getProtocolId() != null) {
			final StringBuffer s = new StringBuffer(getName());
			s.append(" [");
			s.append(getProtocolIdAsHexString());
			s.append("]");
			return s.toString();
		} else {
			return super.getExtendedName();
		}
	}

	@Override
	public String getNameAndNumber() {
		if (getProtocolId() != null) {
			final StringBuffer s = new StringBuffer(super.getNameAndNumber());
			s.append(" [");
			s.append(getProtocolIdAsHexString());
			s.append("]");
			return s.toString();
		} else {
			return super.getNameAndNumber();
		}
	}

	@Override
	public String getNameAndNumber(Configuration cfg) {
		if (getProtocolId() != null) {
			final StringBuffer s = new StringBuffer(super.getNameAndNumber(cfg));
			s.append(" [");
			s.append(getProtocolIdAsHexString());
			s.append("]");
			return s.toString();
		} else {
			return super.getNameAndNumber(cfg);
		}
	}

	public Integer getProtocolId() {
		return protocolId;
	}

	public String getProtocolIdAsHexString() {
		return NumberOps.convertToHexString(protocolId, 2);
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		functionInstances = new HashSet<MOSTFunctionInstance>();
	}

	@Override
	public void release(final Factory fct) {
		super.release(fct);
		// The functions are registered with the factory before they are detached, then removed one
		// by one from a snapshot list.
		fct.registerAllObjects(getFunctions());
		for (Object element : new ArrayList<AbstractFunction>(getFunctions())) {
			removeFunction((AbstractFunction) element);
		}
	}

	public void setAccessVisibility(final AccessVisibility pAccessVisibility) {
		accessVisibility = pAccessVisibility;
	}

	public void setAccessVisibilityAsString(final String pAccessVisibility)
			throws AccessVisibilityException {
		setAccessVisibility(AccessVisibility.named(pAccessVisibility));
	}

	public void setProtocolId(final Integer pIdentifier) {
		protocolId = pIdentifier;
	}

	public void setProtocolIdAsHexString(final String pId)
			throws NumberFormatException {
		// The id is parsed first, then the hex flag is set. For example, null or blank gives true,
		// "0x1A" gives true, "26" gives false (too short to carry a prefix) and "123" gives false.
		protocolId = NumberOps.convertToInteger(pId);
		
	   if (pId == null || pId.trim().isEmpty()) {
	      setProtocolIdHexValue(true);
	    }else if(pId.trim().length() > 2){
	      setProtocolIdHexValue(pId.trim().substring(0, 2).equalsIgnoreCase("0x"));
	    }else{
	      setProtocolIdHexValue(false);
	    }
	}

	private boolean isEqualTo(final AbstractFBlock pBlock,
			final AbstractComparisonContext pComparisonContext) {
		return super.isEqualTo(pBlock, pComparisonContext)
				&& isShallowEqualTo(pBlock, pComparisonContext)
				&& isDeepEqualTo(pBlock, pComparisonContext);
	}

	private boolean isDeepEqualTo(final AbstractFBlock pBlock,
			final AbstractComparisonContext pComparisonContext) {
		// Sizes are compared first so the paired walk below never runs one iterator past its end;
		// functions are then paired in name order.
		if (getFunctions().size() != pBlock.getFunctions().size()) {
			return false;
		}
		final Iterator it1 = getFunctionsOrderByName(null).iterator();
		final Iterator it2 = pBlock.getFunctionsOrderByName(null).iterator();
		while (it1.hasNext()) {
			final AbstractFunction func1 = (AbstractFunction) it1.next();
			final AbstractFunction func2 = (AbstractFunction) it2.next();
			if (!func1.isEqualTo(func2, pComparisonContext)) {
				return false;
			}
		}
		return true;
	}

	private boolean isShallowEqualTo(final AbstractFBlock pBlock,
			final AbstractComparisonContext pComparisonContext) {
		// Visibility, protocol id and author are compared null-safely: both null counts as equal,
		// and exactly one null counts as different.
		if (getAccessVisibility() == null) {
			if (pBlock.getAccessVisibility() != null) {
				return false;
			}
		} else if (!getAccessVisibility().equals(pBlock.getAccessVisibility())) {
			return false;
		}
		if (getProtocolId() == null) {
			if (pBlock.getProtocolId() != null) {
				return false;
			}
		} else if (!getProtocolId().equals(pBlock.getProtocolId())) {
			return false;
		}
		if (getAuthor() == null) {
			if (pBlock.getAuthor() != null) {
				return false;
			}
		} else if (!getAuthor().equals(pBlock.getAuthor())) {
			return false;
		}
		// Modifications must have the same count and match pairwise in iteration order.
		if (getModifications().size() != pBlock.getModifications().size()) {
			return false;
		} else {
			final Iterator<Modification4Version> modificationIterator1 = getModifications()
					.iterator();
			final Iterator<Modification4Version> modificationIterator2 = pBlock
					.getModifications().iterator();
			while (modificationIterator1.hasNext()) {
				final Modification4Version modification1 = modificationIterator1
						.next();
				final Modification4Version modification2 = modificationIterator2
						.next();
				if (!modification1.isEqualsTo(modification2)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Public entry point: identity gives true, null or a non-block gives false, and anything else
	 * goes to the full attribute, author, modification and function comparison.
	 */
	public boolean isEqualTo(final Object pObj,
			final AbstractComparisonContext pComparisonContext) {
		if (this == pObj) {
			return true;
		}
		if (pObj == null) {
			return false;
		}
		if (pObj instanceof AbstractFBlock) {
			return isEqualTo((AbstractFBlock) pObj, pComparisonContext);
		} else {
			return false;
		}
	}

	public boolean isProtocolIdHexValue() {
		return protocolIdHexValue;
	}

	public void setProtocolIdHexValue(boolean pProtocolIdHexValue) {
		this.protocolIdHexValue = pProtocolIdHexValue;
	}
	
	public void exchangeFunction(AbstractFunction oldFct, AbstractFunction newFct) {
		// Only acts when oldFct is attached; if newFct is already in the block, addFunctionLocal
		// adds nothing, so the block just loses oldFct.
		if(getFunctions().contains(oldFct)) {
			removeFunction(oldFct);
			addFunctionLocal(newFct);
		}
	}
	
	public Collection<AbstractParameter> getAllOptypeParameters() {
	  // Collects the optype parameters of every function, and the set merges parameters shared by
	  // several functions.
	  Collection<AbstractParameter> parameters = new HashSet<AbstractParameter>();
	  for (AbstractFunction f : getFunctions()) {
      parameters.addAll(f.getAllOptypeParameters());
    }
	  return parameters;
	}
}
