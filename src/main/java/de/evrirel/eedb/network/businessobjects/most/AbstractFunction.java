/*
 * Models one persisted function (table M_FUNCT) with its protocol id, classification, notification
 * mode, access visibility, access-mode flags, length, group name and a set of optype calls, where
 * each call holds the parameters used as arguments for one optype. The owning function blocks are
 * not stored directly; they are derived from the back-referenced function instances, and reference
 * count, parent versions and release all use them. Classification, notification and access
 * visibility are transient fields written to columns through property-access getters and setters
 * that convert them to and from strings. Both association sets are only created in
 * initializeAssociations, so it must run before any method that reads optypeCalls or
 * backFunctionInstances. Equality, diffing and copying each recurse into the optype calls.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.Modification4Version;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.diff.DiffCalculator;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.CompareTo;
import de.tellevo.util.NumberOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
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

@Entity
@Table(name = "M_FUNCT")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public abstract class AbstractFunction extends StandardElement
		implements IAccessVisible, IReferenceCount, IApplicationProtocolable, AccessVisible, ApplicationProtocolable,
		FlexibleUserOfParameter {
	
	/**
	 * Orders first by protocol id and then by name using CompareTo.compareToCaseSensitive; the
	 * ID_COMPARATOR below differs mainly in how names are compared.
	 */
	public static final CaseSensitiveComparator COMPARATOR_CASE_SENSITIVE  = new CaseSensitiveComparator();
	static class CaseSensitiveComparator implements Comparator<AbstractFunction> {
		@Override
		public int compare(AbstractFunction f1, AbstractFunction f2) {
			// Null functions sort after every non-null function; when both are null the result is
			// 1.
			if (f1 == null) { return 1; } else if (f2 == null) { return -1; }
			if (f1 == f2) { return 0; }
			
			int compareResult = 0;
			// A missing protocol id sorts before any present one, e.g. null versus 0x10 gives -1,
			// and 0x10 versus 0x20 gives a negative result.
			if (f1.getProtocolId() == null) { if (f2.getProtocolId() != null) { compareResult = -1; }
			} else if (f2.getProtocolId() != null) {
				compareResult = f1.getProtocolId().compareTo(f2.getProtocolId());
			} else {
				compareResult = 1;
			}
			if (compareResult == 0) {
				if (f1.getName() == null) { 
					if (f2.getName() == null) { 
						compareResult = 0;
					} else {
						compareResult = -1;
					}
				} else 	if (f2.getName() != null) { compareResult = CompareTo.compareToCaseSensitive(f1.getName(), f2.getName()); }
			}
			// Distinct functions with equal id and name get -1 rather than 0, so a TreeSet built
			// with this comparator keeps both of them.
			if (compareResult == 0) { return (f1 == f2) ? 0 : -1; }
			return compareResult;	
		}
	}
	/**
	 * Stored in the NOTIFICATION column by its constant name through getTLNotification, so
	 * renaming a constant breaks rows that are already stored.
	 */
	public enum Notification {
		Notification,
		Static
	}
	
	/**
	 * Each entry names a bean property that has a getter here, e.g. "optypeNames" is
	 * getOptypeNames and "accessByRow" is isAccessByRow, so renaming one of those getters must be
	 * matched here.
	 */
	public static final String[] DIFF_ATTRIBUTES = new String[] { 
		"protocolIdAsHexString", "accessVisibilityAsString",
		"functionClassificationName", "optypeNames", "accessByRow", "accessByComponent", "accessByColumn",
		"length", "notificationName", "functionGroupName"
	};

	public final static IDComparator ID_COMPARATOR = new IDComparator();
	private static class IDComparator implements Comparator<AbstractFunction> {

		/**
		 * Null functions sort last, a null protocol id sorts first, and then names are compared
		 * with String.compareTo, with a null name sorting before a present one.
		 */
		@Override public int compare(AbstractFunction f1, AbstractFunction f2) {
			if (f1 == null) {
				return 1;
			} else if (f2 == null) {
				return -1;
			}
			int compareResult = 0;
			if (f1.getProtocolId() == null) {
				if (f2.getProtocolId() != null) {
					compareResult = -1;
				}
			} else {
				if (f2.getProtocolId() != null) {
					compareResult = f1.getProtocolId().compareTo(f2.getProtocolId());
				} else {
					compareResult = 1;
				}
			}
			if (compareResult == 0) {
				if (f1.getName() == null) {
					if (f2.getName() != null) {
						compareResult = -1;
					}
				} else {
					if (f2.getName() != null) {
						// String.compareTo is case-sensitive and works on character codes, so "B"
						// sorts before "a".
						compareResult = f1.getName().compareTo(f2.getName());
					} else {
						compareResult = 1;
					}
				}
			}
			// Equal id and name on two different objects yields -1, so sorted sets never merge
			// distinct functions.
			if (compareResult == 0) {
				return (f1 == f2) ? 0 : -1;
			} else {
				return compareResult;
			}
			
		}
		
	};
	
	// Persistence attribute
	@OneToMany(
			targetEntity=MOSTFunctionInstance.class,
			mappedBy="function")
	private Set<MOSTFunctionInstance> backFunctionInstances;
	/**
	 * The calls are owned by this function: cascade ALL together with orphanRemoval means a call
	 * removed from this set is deleted when the change is persisted.
	 */
	@OneToMany(mappedBy="backFunction", cascade=CascadeType.ALL, orphanRemoval=true)
	private Set<OptypeCall> optypeCalls;	
	
	/**
	 * Null means no protocol id; the display names then omit the bracketed hex suffix and
	 * getFunctionSectionName returns null.
	 */
	@Column(name="PROTOCOL_ID")
	private Integer protocolId = null;

	/**
	 * Records whether the id was last entered with a "0x" prefix; setProtocolIdAsHexString
	 * maintains it.
	 */
	@Column(name="PROTOCOL_ID_HEX")
	@Convert("BooleanConverter")
	private boolean protocolIdHexValue = true;

	/**
	 * Transient because it is persisted as a string through the property-access pair
	 * getTLNotification/setTLNotification.
	 */
	@Transient
	private Notification notification = AbstractFunction.Notification.Notification;
	
	@Transient
	private AccessVisibility accessVisibility = AccessVisibility.getDefault();
	
	/**
	 * This initializer runs before any subclass constructor body, so an implementation of
	 * getDefaultClassification cannot rely on subclass instance fields being set.
	 */
	@Transient
	private AbstractFunctionClassification functionClassification = getDefaultClassification();

	@Transient
	private Set<AbstractFBlock> backFBlocks;
	
	@Column(name="BYROW")
	@Convert("BooleanConverter")
	private boolean accessByRow = false;
	
	@Column(name="BYCOMPONENT")
	@Convert("BooleanConverter")
	private boolean accessByComponent = false;
	
	@Column(name="BYCOLUMN")
	@Convert("BooleanConverter")
	private boolean accessByColumn = false;
	
	@Column(name="LENGTH")
	private Integer length;
	
	@Column(name="FUNCTION_GROUP_NAME")
	private String functionGroupName;
	
	private static final String MOST_PREFIX = "MOST";
	private static final String BAP_PREFIX = "BAP_";

	public AbstractFunction() {
		super();
	}

	public AbstractFunction(final String name) {
		super(name);
	}
	
	public final Notification getNotification() {
		return notification;
	}
	
	/**
	 * Yields the enum constant name, e.g. "Static".
	 */
	public final String getNotificationName() {
		return getNotification().toString();
	}
	
	public final void setNotification(final Notification pNotification) {
		this.notification = pNotification;
	}

	@Column(name="NOTIFICATION")
	@Access(AccessType.PROPERTY)
	protected String getTLNotification() {
		return this.notification.toString();
	}
	
	/**
	 * Enum.valueOf throws IllegalArgumentException for a stored name that matches no constant.
	 */
	protected void setTLNotification(final String pNotification) {
		this.notification = Notification.valueOf(pNotification);
	}

	/**
	 * Linear scan that matches by object identity, not by equals; returns null when this function
	 * has no call for the optype.
	 */
	OptypeCall findOptypeCall(final AbstractOptype c) {
		for (OptypeCall o : optypeCalls) {
			if (o.getOptype() == c) {
				return o;
			}
		}
		return null;
	}
	
	/**
	 * Reuses the existing call for the optype or creates one through addOptype, then places the
	 * parameter at the given position.
	 */
	public void addArgument(
			final AbstractOptype optype,
			final int position,
			final AbstractParameter parameter) throws ModelViolation, IllegalOptypeCallTransformation {
		
		OptypeCall oc = findOptypeCall(optype);
		if (oc == null) {
			// no call for this optype yet
			oc = addOptype(optype);
		}
		oc.addArgument(position, parameter);
		// Keeps the parameter's configuration membership in line with this function after it has
		// been linked.
		this.addConfigurationHierarchically(parameter);
	}
	
	/**
	 * Wraps any checked exception from the two-argument addArgument in a RuntimeException, while
	 * runtime exceptions pass through unchanged.
	 */
	public void addArgumentNoException(final AbstractOptype optype, final AbstractParameter parameter) {
		try {
			addArgument(optype, parameter);
			return;
		}catch (final Exception ex) {
			if (ex instanceof RuntimeException) {
				throw (RuntimeException) ex;
			}
			throw new RuntimeException(ex);
		}
	}
	
	
	/**
	 * Like the three-argument form, but the call chooses the position itself and returns it.
	 */
	public OptypeCallPosition addArgument(final AbstractOptype optype, final AbstractParameter parameter) throws IllegalOptypeCallTransformation {
		OptypeCall call = findOptypeCall(optype);
		if (call == null) {
			try {
				// A ModelViolation is only logged here and leaves call null, so the method then
				// returns null without adding anything.
				call = addOptype(optype);
			} catch (final ModelViolation mv) {
				// this should never happen
				logger.error("AbstractFunction: Try to add an OpType. Exception should not occur!");
			}
		}
		// This Exception should not occur
		if (null == call) {
			return null;
		}
		
		final OptypeCallPosition pos = call.addArgument(parameter);
		this.addConfigurationHierarchically(parameter);
		// Marks the function dirty even when the call already existed, so the new argument is
		// picked up for saving.
		markAsDirty();
		
		return pos;
	}
	
	/**
	 * Rejects a second call for an optype already used here (checked through the HashSet of
	 * getOptypes, i.e. by equals) before it links the new call in both directions.
	 */
	public OptypeCall addOptype(final AbstractOptype optype) throws ModelViolation {
		if (getOptypes().contains(optype)) {
			throw new ModelViolation(
					"AbstractFunction.MultipleOpTypeUsage",
					ModelViolation.Severity.Error);
		}
		
		// Factory hook that lets subclasses supply their own OptypeCall subtype.
		final OptypeCall call = newOptypeCall();
		call.setOptype(optype);
		call.primSetFunction(this);
		
		optypeCalls.add(call);
		markAsDirty();
		return call;
		
	}
	
	protected OptypeCall newOptypeCall() {
		return new OptypeCall();
	}
	
	/**
	 * Used only by the copy paths; unlike addOptype it neither checks for duplicates nor marks the
	 * function dirty.
	 */
	private void addOptypeCall(final OptypeCall optypeCall) {
		optypeCalls.add(optypeCall);
		optypeCall.primSetFunction(this);
	}

	
	/**
	 * After super.copy creates the copy, each optype call is copied with the same registry and map
	 * and then attached to it, so the copy owns its own call objects.
	 */
	@Override
	protected AbstractFunction copy(final ObjectRegistry reg, final Map<VersionPart, VersionPart> copyMap) {
		final AbstractFunction copy = (AbstractFunction) super.copy(reg, copyMap);		
		for (Object element : this.getOptypeCalls()) {
			final OptypeCall call = (OptypeCall) element;
			final OptypeCall newCall = (OptypeCall) call.copy(reg, copyMap);
			copy.addOptypeCall(newCall);
		}
		return copy; 
	}
		
	/**
	 * Same pattern as copy, but through deepCopy with the DBObject map.
	 */
	@Override
	protected AbstractFunction deepCopy(final ObjectRegistry reg, final HashMap<DBObject, DBObject> copyMap) {
		final AbstractFunction deepCopy = (AbstractFunction) super.deepCopy(reg, copyMap);
		
		for (final OptypeCall o : getOptypeCalls()) {
			deepCopy.addOptypeCall(o.deepCopy(reg, copyMap));
		}
		return deepCopy;
	}
	
	@Override
	public AccessVisibility getAccessVisibility() {
		return accessVisibility;
	}
	
	/**
	 * Property access makes this getter the persisted form of the transient accessVisibility
	 * field; setAccessVisibilityAsString turns the name back into an object.
	 */
	@Column(name="ACCESS_NAME")
	@Access(AccessType.PROPERTY)
	@Override
	public String getAccessVisibilityAsString() {
		return getAccessVisibility().getName();
	}
	
	public static List<String>getAllAccessVisibilities() {
		return AccessVisibility.getAllNames();
	}

	
	/**
	 * Expands every argument of every call into itself and all its nested subparameters; the
	 * HashSet merges a parameter that is reached from several calls into one entry.
	 */
	@SuppressWarnings("unchecked")
	public Collection<AbstractParameter> getAllParameters() {
		
		final Collection<AbstractParameter> arguments = new HashSet();
		// For each OptypeCall of the Function
		for (OptypeCall optypeCall : getOptypeCalls()) {
			// For each parameter of the OptypeCall
			final Collection<? extends AbstractParameter> subparameters = optypeCall.getArgumentsOrderByPosition();
			for (AbstractParameter subparameter : subparameters) {
				arguments.addAll(subparameter.getAllSubparametersWithRecursionCheck());
			}
		}
		return arguments;
		
	}
	
	/**
	 * Only the direct arguments of each call, with no subparameter expansion, again without
	 * duplicates.
	 */
	@SuppressWarnings("unchecked")
	public Collection<AbstractParameter> getAllOptypeParameters() {
		
		final Collection<AbstractParameter> arguments = new HashSet();
		// For each OptypeCall of the Function
		for (OptypeCall optypeCall : getOptypeCalls()) {
			// For each parameter of the OptypeCall
			final Collection<? extends AbstractParameter> subparameters = optypeCall.getArgumentsOrderByPosition();
			arguments.addAll(subparameters);
		}
		return arguments;
		
	}
	
	
	/**
	 * Sorted by the parameters' natural order and returned as a read-only view.
	 */
	public SortedSet<AbstractParameter> getAllParametersOrderByName() {
		return Collections.unmodifiableSortedSet(new TreeSet<AbstractParameter>(getAllParameters()));
	}
	
	
	/**
	 * The optype must have a call on this function; otherwise call is null and the dereference
	 * throws NullPointerException.
	 */
	public Collection<AbstractParameter> getArguments(final AbstractOptype optype) {
		final OptypeCall call = findOptypeCall(optype);
		return call.getArgumentsOrderByPosition();
	}
	
	
	/**
	 * Child versions are all parameters, including nested subparameters.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Collection<? extends Element> getChildrenVersions() {
		return getAllParameters();
	}
	
	/**
	 * Adds this function's findings to the given result; the current classification decides which
	 * checks apply.
	 */
	public void getConstraintsResult(final ConstraintCheckResult result) {
		getFunctionClassification().checkConstraints(this, result);
	}
	
	/**
	 * A read-only view over the live set, so later changes to the instances show through it.
	 */
	public Collection<MOSTFunctionInstance> getFunctionInstances() {
		return Collections.unmodifiableCollection(backFunctionInstances);
	}
	
	protected abstract AbstractFunctionClassification getDefaultClassification();
	
	/**
	 * Collects the owner of each function instance; a block that holds several instances of this
	 * function appears only once.
	 */
	public Collection<AbstractFBlock> getFBlocks() {
		final Set<AbstractFBlock> res = new HashSet<AbstractFBlock>();
		for (final MOSTFunctionInstance i : getFunctionInstances()) {
			res.add(i.getOwner());
		}
		return res;
	}
	
	@SuppressWarnings("unchecked")
	public Collection getFBlocksInConfiguration(final Configuration config) {
		// Keeps only those blocks that the configuration also contains.
		return config.getIntersectionOfElements(getFBlocks());
	}
	
	SortedSet<AbstractFBlock> getFBlocksOrderByName() {
		return Collections.unmodifiableSortedSet(new TreeSet<AbstractFBlock>(getFBlocks()));
	}
	
	public OptypeCall getOptypeCall(final AbstractOptype optype) {
		return findOptypeCall(optype);
	}
	
	public Collection<OptypeCall> getOptypeCalls() {
		return optypeCalls;
	}
	
	/**
	 * A fresh TreeSet that uses OptypeCall's natural order; isEqualTo relies on this order when it
	 * pairs the calls of two functions.
	 */
	public Collection<OptypeCall> getOptypeCallsOrderByOptype() {
		return new TreeSet<OptypeCall>(optypeCalls);
	}
	
	/**
	 * Collected into a HashSet, so optypes that are equal by equals count once.
	 */
	public Collection<AbstractOptype> getOptypes() {
		final Collection<AbstractOptype> res = new HashSet<AbstractOptype>();
		for (OptypeCall c : optypeCalls) {
			res.add(c.getOptype());
		}
		return res;
	}
	
	/**
	 * The union of the positions of all calls.
	 */
	public Collection< OptypeCallPosition> getOptypeCallPositions() {
		final Collection< OptypeCallPosition> res = new HashSet< OptypeCallPosition>();
		for (OptypeCall c : getOptypeCalls()) {
			res.addAll(c.getOptypeCallPositions());
		}
		return res;
	}
	
	@Override
	public Integer getProtocolId() {
		return protocolId;
	}
	
	@Override
	public String getProtocolIdAsHexString() {
		// Formats the id through NumberOps regardless of the protocolIdHexValue flag.
		return NumberOps.convertToHexString(protocolId);
	}
	
	/**
	 * Sorted by AbstractOptype's natural order and returned read-only.
	 */
	public SortedSet<AbstractOptype> getValidOpTypesOrderByID() {
		return Collections.unmodifiableSortedSet(new TreeSet<AbstractOptype>(getFunctionClassification().getValidOptypes()));
	}
	
	
	/**
	 * True when the constraint check records no error.
	 */
	public boolean isConstraintsValid() {
		// Uses a fresh result each time, so earlier checks never affect the answer.
		final ConstraintCheckResult result = new ConstraintCheckResult();
		getConstraintsResult(result);
		return !result.hasErrors();
	}
	
	/**
	 * The sizes are compared first so that the paired walk below cannot run out of elements on the
	 * second iterator.
	 */
	private boolean isDeepEqualTo(final AbstractFunction func, final AbstractComparisonContext pComparisonContext) {
		if (this.optypeCalls.size() != func.optypeCalls.size()) {
			return false;
		}
		
		// Both sides are sorted the same way, so the i-th call of one function is compared with
		// the i-th call of the other.
		final Iterator it1 = getOptypeCallsOrderByOptype().iterator();
		final Iterator it2 = func.getOptypeCallsOrderByOptype().iterator();
		
		while(it1.hasNext()) {
			final OptypeCall optypeCall = (OptypeCall) it1.next();
			final OptypeCall optypeCallFunc = (OptypeCall) it2.next();
			if (! optypeCall.isEqualTo(optypeCallFunc, pComparisonContext)) {
				return false;
			}
		}
		return true;
	}
	
	private boolean isEqualTo(final AbstractFunction func, final AbstractComparisonContext pComparisonContext) {
		// Short-circuits in order: inherited fields first, then this class's own attributes, then
		// the optype calls.
		return super.isEqualTo(func, pComparisonContext) && isShallowEqualTo(func, pComparisonContext) && isDeepEqualTo(func, pComparisonContext);
	}
	
	@Override
	public boolean isEqualTo(final Object obj, final AbstractComparisonContext pComparisonContext) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof AbstractFunction) {
			return isEqualTo((AbstractFunction) obj, pComparisonContext);
		}
		return false;
	}
	
	/**
	 * Compares visibility, classification, protocol id and length; null equals only null.
	 */
	private boolean isShallowEqualTo(final AbstractFunction func, final AbstractComparisonContext pComparisonContext) {
		if (getAccessVisibility() == null) {
			if (func.getAccessVisibility() != null) {
				return false;
			}
		} else if (!getAccessVisibility().equals(func.getAccessVisibility())) {
			return false;
		}
		
		if (getFunctionClassification() == null) {
			if (func.getFunctionClassification() != null) {
				return false;
			}
		} else if (!getFunctionClassification().isEqualTo(func.getFunctionClassification(), pComparisonContext)) {
			return false;
		}
		
		if (getProtocolId() == null) {
			if (func.getProtocolId() != null) {
				return false;
			}
		} else if (!getProtocolId().equals(func.getProtocolId())) {
			return false;
		}
		
		if (getLength() == null) {
			if (func.getLength() != null) {
				return false;
			}
		} else if (!getLength().equals(func.getLength()))
			return false;

		
		
		// Which access flags count depends on the classification: "Record" compares only
		// byComponent, the three array kinds compare all three flags for arrays of records and
		// otherwise only byComponent, and any other classification ignores the flags.
		if ( "Record".equals(getFunctionClassificationName()) )
		{
			if (isAccessByComponent() != func.isAccessByComponent()) {
				return false;
			}	
		}
		else if ( "Array".equals(getFunctionClassificationName()) || "Dynamic Array".equals(getFunctionClassificationName()) || "Long Array".equals(getFunctionClassificationName()) )
		{
			if ( isArrayOfRecordClassification() )
			{
				if (isAccessByColumn() != func.isAccessByColumn()) {
					return false;
				}	
				if (isAccessByComponent() != func.isAccessByComponent()) {
					return false;
				}	
				if (isAccessByRow() != func.isAccessByRow()) {
					return false;
				}	
			}
			else
			{
				if (isAccessByComponent() != func.isAccessByComponent()) {
					return false;
				}	
			}
		}
		
		
		// Also compares author and modification history here, so a change to either makes two
		// functions unequal.
		if (getAuthor() == null) {
			if (func.getAuthor() != null) {
				return false;
			}
		} else if (!getAuthor().equals(func.getAuthor())) {
			return false;
		}



		if (getModifications().size() != func.getModifications().size()) {
			return false;
		}
		
		// The modifications are compared pairwise in iteration order, so the same entries in a
		// different order count as unequal.
		Iterator<Modification4Version> modificationIterator1 = getModifications().iterator();
		Iterator<Modification4Version> modificationIterator2 = func.getModifications().iterator();
		while(modificationIterator1.hasNext())
		{
			Modification4Version modification1 = modificationIterator1.next();
			Modification4Version modification2 = modificationIterator2.next();
			
			if ( !modification1.isEqualsTo(modification2))
			{
				return false;
			}
			
		}

		return true;
	}

	public boolean isMethod() {
		return getFunctionClassification().isMethod();
	}
	
	public boolean isProperty() {
		return getFunctionClassification().isProperty();
	}
	
	/**
	 * These prim methods change only this side of the link; the caller must keep the other side in
	 * step.
	 */
	void primAddFunctionInstance(final MOSTFunctionInstance inst) {
		backFunctionInstances.add(inst);
	}
	
	void primRemoveFunctionInstance(final MOSTFunctionInstance inst) {
		backFunctionInstances.remove(inst);
	}

	void primRemoveOptype(final OptypeCall opType) {
		optypeCalls.remove(opType);
	}
	
	/**
	 * Precondition: the optype has a call here, otherwise opTypeCall is null; the call's release
	 * does the unlinking.
	 */
	public void removeOptype(final AbstractOptype opType) throws IllegalAssociationException {
	    	final OptypeCall opTypeCall = findOptypeCall(opType);
		opTypeCall.release();
	    	markAsDirty();
	}
	
	@Override
	public void setAccessVisibility(final AccessVisibility accessVisibility) {
		this.accessVisibility = accessVisibility;
	}
	
	@Override
	public void setAccessVisibilityAsString(final String accessVisibilityName) throws AccessVisibilityException {
		setAccessVisibility(AccessVisibility.named(accessVisibilityName));
	}
	
	public void setFunctionDescription(final String description) {
		setDescription(description);
	}
	
	@Override
	public void setProtocolId(Integer identifier) {
		protocolId = identifier;
	}
	
	/*
	 * Setter für ProtocolId - Übernimmt Hex-Werte im String Format
	 */
	@Override
	public void setProtocolIdAsHexString(final String pId) throws NumberFormatException {
		// The id is converted first, so an unparsable string throws before the flag changes.
		protocolId = NumberOps.convertToInteger(pId);
		if (pId == null || pId.trim().isEmpty()) {
			this.setProtocolIdHexValue(true);
		} else {
			// The flag depends only on the prefix: "0x1A" trims to length 4 and starts with "0x",
			// so it is true; "12" has length 2, so it is false; a null or blank input sets it to
			// true.
			if (pId.trim().length() > 2) {
				final String prefix = pId.trim().substring(0, 2);
				this.setProtocolIdHexValue(prefix.equalsIgnoreCase("0x"));
			} else {
				this.setProtocolIdHexValue(false);
			}

		}
	}
	
	public String getFunctionSectionName() {
		// Returns null without a protocol id; otherwise the section name is looked up from the id.
		return getProtocolId()!=null ? MOSTFunctionSection.getMOSTFunctionSectionName(getProtocolId()) : null;
	}
	
	public void setFunctionClassification(final AbstractFunctionClassification newFunctionClassification) {
		functionClassification = newFunctionClassification;
	}
	
	public abstract void setFunctionClassificationName(String functionClassificationName) throws AbstractFunctionClassificationException;
	
	public AbstractFunctionClassification getFunctionClassification() {
		return functionClassification;
	}
	
	public String getFunctionClassificationName() {
		return getFunctionClassification().getName();
	}
	
	/**
	 * Persists the classification with a family prefix, e.g. a MOST classification named "Array"
	 * is stored as "MOSTArray"; any other classification type throws IllegalStateException.
	 */
	@Column(name="CLASSIFICATION")
	@Access(AccessType.PROPERTY)	
	protected String getTLFunctionClassificationName() {
		if (this.getFunctionClassification() instanceof MOSTFunctionClassification) {
			return MOST_PREFIX + getFunctionClassificationName();
		} else if (this.getFunctionClassification() instanceof BAPFunctionClassification) {
			return BAP_PREFIX + getFunctionClassificationName();
		} else {
			throw new IllegalStateException();
		}
	}
	
	/**
	 * The reverse of getTLFunctionClassificationName: "MOSTArray" strips the 4-character prefix
	 * and looks up "Array" among the MOST classifications, a "BAP_" value is looked up among the
	 * BAP ones, and anything else throws.
	 */
	protected void setTLFunctionClassificationName(final String pFunctionClassification)
	throws AbstractFunctionClassificationException {
		if (pFunctionClassification.startsWith(MOST_PREFIX)) {
			this.setFunctionClassification(MOSTFunctionClassification
					.named(pFunctionClassification.substring(MOST_PREFIX.length())));
		} else if (pFunctionClassification.startsWith(BAP_PREFIX)) {
			this.setFunctionClassification(BAPFunctionClassification
					.named(pFunctionClassification.substring(BAP_PREFIX.length())));
		} else {
			throw new IllegalStateException();
		}
	}
	
	public abstract boolean isMOST();
	
	/**
	 * Registers the owning blocks with the factory before they are changed, then detaches this
	 * function from each block and releases every optype call.
	 */
	@Override
	public void release(final Factory reg) {
		super.release(reg);

		reg.registerAllObjects(getFBlocks());
		
		// Each owner is cast to MOSTFBlock, so every owning block must be of that type.
		for (Object element : new ArrayList(getFBlocks())) {
			((MOSTFBlock) element).removeFunction(this);
		}

	
		// Iterates over a copy so that a release which alters the call set does not disturb the
		// loop; a failure is rethrown unchecked.
		for (Object element : new ArrayList(getOptypeCalls())) {
			try {
				((OptypeCall) element).release();
			} catch (final IllegalAssociationException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}
	
	/**
	 * Creates empty association sets; until this runs both fields are null.
	 */
	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		this.backFunctionInstances = new HashSet<MOSTFunctionInstance>();
		this.optypeCalls = new HashSet<OptypeCall>();
	}

	
	
	@Override
	public String getExtendedName() {
		if (this.getProtocolId() != null) {
			// With a protocol id this gives the name followed by " [" + hex id + "]"; without one
			// the inherited form is used.
			final StringBuffer s = new StringBuffer(this.getName());
			s.append(" [");
			s.append(this.getProtocolIdAsHexString());
			s.append("]");
			return s.toString();
		} else {
			return super.getExtendedName();
		}
	}

	@Override
	public String getNameAndNumber() {
		if (this.getProtocolId() != null) {
			// The same bracketed hex suffix is added to the inherited name-and-number text.
			final StringBuffer s = new StringBuffer(super.getNameAndNumber());
			s.append(" [");
			s.append(this.getProtocolIdAsHexString());
			s.append("]");
			return s.toString();
		} else {
			return super.getNameAndNumber();
		}
	}
	

	@Override
	public String getNameAndNumber(final Configuration cfg) {
		if (this.getProtocolId() != null) {
			// Same as the overload without a configuration, but the inherited text is built for
			// the given configuration.
			final StringBuffer s = new StringBuffer(super.getNameAndNumber(cfg));
			s.append(" [");
			s.append(this.getProtocolIdAsHexString());
			s.append("]");
			return s.toString();
		} else {
			return super.getNameAndNumber(cfg);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Collection<? extends Element> getParentVersions() {
		// Parent versions are the owning blocks; sorting them first does not matter, since they
		// are copied into an unordered HashSet.
		final Collection parents =  new HashSet();
		parents.addAll(getFBlocksOrderByName());
		return parents;
	}
	
	/**
	 * Walks the union of both functions' optypes; this function is treated as the newer side, so a
	 * call only here becomes an add node and a call only in the other function becomes a remove
	 * node.
	 */
	@Override
	public void diffSubnodes(final Differentiable differentiable, final ChangeNode diffNode) {
		super.diffSubnodes(differentiable, diffNode);

		if (differentiable instanceof AbstractFunction) {
			AbstractFunction function = (AbstractFunction) differentiable;
			
			final Collection<AbstractOptype> allOptypes = new HashSet(this.getOptypes());
			allOptypes.addAll(function.getOptypes());
			final Iterator iter = allOptypes.iterator();
			
			while(iter.hasNext()) {
				final AbstractOptype optype = (AbstractOptype) iter.next();
				// When both functions have a call, their positions are diffed into a child node,
				// which is attached only if it recorded changes.
				if ( (this.getOptypeCall(optype) != null) && (function.getOptypeCall(optype) != null) ) {
					final ChangeNode optypeChangeNode = new ChangeNode(this.getOptypeCall(optype),
							function.getOptypeCall(optype));
					DiffCalculator.diffSubnodes(this.getOptypeCall(optype).getOptypeCallPositions(),
							function.getOptypeCall(optype).getOptypeCallPositions(),
							optypeChangeNode);
					
					if (!optypeChangeNode.isEmpty()) {
						diffNode.addChangeNode(optypeChangeNode);
					}
				} else {
					if (this.getOptypeCall(optype) != null) {
						diffNode.addAddNode(this.getOptypeCall(optype));
					} else if (function.getOptypeCall(optype) != null) {
						diffNode.addRemoveNode(function.getOptypeCall(optype));
					}
				}
			}
		}		
	}
	
	/**
	 * Optype names sorted by the optypes' natural order and joined with ", ", e.g. "A, B"; empty
	 * when there are no calls.
	 */
	public String getOptypeNames() {
		final Set orderedOptypes = new TreeSet<AbstractOptype>(getOptypes());
		final StringBuffer optypeNamesBuffer = new StringBuffer();
		final Iterator iter = orderedOptypes.iterator();
		while (iter.hasNext()) {
			final AbstractOptype optype = (AbstractOptype) iter.next();
			optypeNamesBuffer.append(optype.getName());
			if (iter.hasNext()) {
				optypeNamesBuffer.append(", ");
			}
		}
		return optypeNamesBuffer.toString();
	}
	
	public final boolean isAccessByComponent()
	{
		return this.accessByComponent;
	}
	
	public final void setAccessByComponent(final boolean pAccessByComponent)
	{
		this.accessByComponent = pAccessByComponent;
	}

	public final boolean isAccessByRow()
	{
		return this.accessByRow;
	}
	
	public final void setAccessByRow(final boolean pAccessByRow)
	{
		this.accessByRow = pAccessByRow;
	}
	
	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}
	 
	public boolean isAccessByColumn() {
		return accessByColumn;
	}

	public void setAccessByColumn(boolean accessByColumn) {
		this.accessByColumn = accessByColumn;
	}

	public boolean isArrayOfRecordClassification()
	{
		// Runs when the classification is "Array" on a MOST function, or is "Dynamic Array" or
		// "Long Array"; true as soon as any parameter's array property has a subparameter with a
		// record property.
		if ( (isMOST()) && (getFunctionClassificationName().equals("Array")) || (getFunctionClassificationName().equals("Dynamic Array")) || (getFunctionClassificationName().equals("Long Array")) )
		{
			for (Object parameterObj : getAllParameters())
			{
				// Every parameter found here must be a MOSTParameter, otherwise the cast throws
				// ClassCastException.
				MOSTParameter parameter = (MOSTParameter)parameterObj;
	
				if (parameter.getProperty() instanceof ParameterArrayProperty)
				{
					final ParameterArrayProperty ParameterArrayLegacyProperty = (ParameterArrayProperty)parameter.getProperty();
					AbstractParameter subParameter = ParameterArrayLegacyProperty.getSubParameter();
					if ( (subParameter != null) && (subParameter.getProperty() instanceof ParameterRecordProperty) )
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}

	public boolean isProtocolIdHexValue() {
		return this.protocolIdHexValue;
	}

	public void setProtocolIdHexValue(boolean pProtocolIdHexValue) {
		this.protocolIdHexValue = pProtocolIdHexValue;
	}

	/**
	 * Passes the exchange to every optype call, so the old parameter is replaced wherever it is
	 * used as an argument.
	 */
	@Override
	public void exchangeParameter(final AbstractParameter oldPar, final AbstractParameter newPar) {
		for (OptypeCall call : getOptypeCalls()) {
			call.exchangeParameter(oldPar, newPar);
		}
	}

	public final String getFunctionGroupName() {
		return this.functionGroupName;
	}

	
	public final void setFunctionGroupName(final String functionGroupName) {
		this.functionGroupName = functionGroupName;
	}

	/**
	 * Counts distinct owning blocks, not function instances.
	 */
	@Override
	public int getReferenceCount() {
		return getFBlocks().size();
	}

	@Override
	public String getNameAndReferenceCount() {
		final StringBuffer s = new StringBuffer(getExtendedName());
		// The count is appended only when above one, e.g. three owning blocks give the extended
		// name followed by " (3)".
		if (getReferenceCount() > 1) {
			s.append(" (");
			s.append(getReferenceCount());
			s.append(")");
		}
		return s.toString();
	}

}
