package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.FlexibleUserOfSignal;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.util.IntegerRange;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Superclass representing a parameter properties with parameter property
 * cases like e.g. CCString
 * 
 */
@Entity
@Table(name="M_PARAM_PROP")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@SuppressWarnings("serial")
public abstract class ParameterCasedProperty extends ParameterProperty
		implements FlexibleUserOfSignal, FlexibleUserOfParameter 
{
	/**
	 * Owned by the cases through their back reference; cascade and orphan removal mean a case
	 * dropped from this set is deleted with it.
	 */
	@OneToMany(mappedBy="backProperty", cascade=CascadeType.ALL, orphanRemoval = true)
	private Set<ParameterPropertyCase> cases;

	/**
	 * Standard constructor
	 */
	public ParameterCasedProperty() 
	{
		// nothing to do
	}
	
	/**
	 * Constructor for ParameterCasedProperty based on the parameter type 
	 * it belongs to
	 */
	public ParameterCasedProperty(AbstractParameterType type) 
	{
		super(type);
	}
	
	/**
	 * Adds a new case to the parameter
	 * @return the newly created case
	 */
	public abstract ParameterPropertyCase addCase();

	/**
	 * Adds a new case for a given case to the parameter. 
	 * The given case is saved with a newly created range.
	 * @param ppc The case to add
	 * @return the newly added case
	 */
	public ParameterPropertyCase addCase(ParameterPropertyCase ppc)
	{
		// The fresh range is written over whatever indicator the case held, so any range on the
		// given case is lost.
		return addCase(new IntegerRange(), ppc);
	}

	/**
	 * Adds a new case for a given range to the parameter.
	 * The given case is saved with the given range.
	 * @param indicator The range of the case
	 * @param ppc The case to add
	 * @return the newly added case
	 */
	public ParameterPropertyCase addCase(IntegerRange indicator, ParameterPropertyCase ppc)
	{
		// The back reference must be set before adding, since the set's mappedBy side relies on it
		// for persistence.
		ppc.setProperty(this);
		ppc.setIndicator(indicator);
		cases.add(ppc);
		return ppc;
	}

	/**
	 * Copies this object and avoids any side effects on the original.
	 * In this case the ParameterPropertyCases are also copied
	 */
	@Override
	public Object copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) 
	{
		// The superclass copy carries no cases, so each one is copied and re-attached to the copy
		// here, which also points its back reference at the copy.
		ParameterCasedProperty copy = (ParameterCasedProperty) super.copy(reg,copyMap);
		for (Object object  : getCases()) {
			ParameterPropertyCase oldCase = (ParameterPropertyCase) object;
			ParameterPropertyCase newCase = (ParameterPropertyCase) oldCase.copy(reg,copyMap);
			copy.addCase(newCase.getIndicator(), newCase);
		}
			
		return copy;
	}

	/**
	 * Part of the recursive implementation of the deep copy algorithm. A cased parameter will copy the property cases
	 * as well.
	 */
	@Override
	protected ParameterCasedProperty deepCopy(ObjectRegistry reg, HashMap<DBObject, DBObject> copyMap)
	{
		// Same as copy: every case is deep copied through the shared map and then re-attached, so
		// the new cases belong to the new property and not the original.
		ParameterCasedProperty deepCopy = (ParameterCasedProperty) super.deepCopy(reg, copyMap);
		for (ParameterPropertyCase oldCase  : getCases()) {
			ParameterPropertyCase newCase = oldCase.deepCopy(reg,copyMap);
			deepCopy.addCase(newCase.getIndicator(), newCase);
		}
		return deepCopy;
	}

	/**
	 * Removes the given case from the parameter, unless the parameter is
	 * used as signal stream.<br>
	 * 
	 * @param ppc
	 *            The case which should be removed
	 */
	public void deleteCase(ParameterPropertyCase ppc) 
		throws IllegalOptypeCallTransformation
	{
		// Throws before anything is removed, so a property used as a signal stream keeps all its
		// cases.
		this.getParameter().checkAgainstUsageAsSignalStream();
			cases.remove(ppc);
	}

	/**
	 * Delete case without exception - throws a runtime exception instead.
	 * 
	 * @param ppc
	 */
	public void deleteCaseNoException(ParameterPropertyCase ppc) 
	{
		try {
			deleteCase(ppc);
		} catch (IllegalOptypeCallTransformation e) {
			// Wraps the checked exception so callers that cannot declare it still see the failure.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Delivers the list of all ranges defined for this parameter.<br>
	 * The list never is <code>null</code> but possibly empty.<br>
	 */
	public Collection<? extends ParameterPropertyCase> getCases()
	{
		// Returns the live set, so changes made through it act on the persisted cases directly.
		return cases;
	}

	/**
	 * Returns all cases sorted by indicator
	 */
	public Collection<? extends ParameterPropertyCase> getCasesOrderByIndicator() 
	{
		Comparator<ParameterPropertyCase> cmp = new Comparator<ParameterPropertyCase>() {
			@Override
			public int compare(ParameterPropertyCase o1, ParameterPropertyCase o2) {
				return IntegerRange.IntegerRangeComparator.getInstance().compare(o1.getIndicator(), o2.getIndicator());
			}
		};
		// The TreeSet treats cases whose indicators compare as equal as duplicates and keeps only
		// one, which the size assertion below reports.
		TreeSet<ParameterPropertyCase> res = new TreeSet<ParameterPropertyCase>(cmp);
		res.addAll(cases);
		logger.assertLog(res.size() == this.getCases().size(), "Different sizes encountered while sorting");
		return res;
	}

	/**
	 * Used within the constructor and all reconstruction methods to set default
	 * values to the associated objects
	 */
	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// A fresh empty set replaces any existing cases, so this must only run before cases are
		// added.
		cases = new HashSet<>();
	}

	/**
	 * Checks if this ParamPart is the same as the other one.
	 * This especially includes all cases and their sequence.
	 * @param property The property to compare this object with
	 * @param pComparisonContext The {@link AbstractComparisonContext} which can be used
	 * to collect information about the differences between the objects
	 */
	private boolean isEqualTo(ParameterCasedProperty property, AbstractComparisonContext pComparisonContext)			
	{
		if (!super.isEqualTo(property, pComparisonContext))
			return false;

		// Sizes are checked first so that the paired iterators below cannot run out on the second
		// side.
		if (cases.size() != property.cases.size())
			return false;
		
		// Cases are compared pairwise in indicator order, so equality depends on the sorted order
		// and not on hash set order.
		Iterator<?> it1 = this.getCasesOrderByIndicator().iterator();
		Iterator<?> it2 = property.getCasesOrderByIndicator().iterator();
		while (it1.hasNext())
		{
			ParameterPropertyCase propertyCase1 = (ParameterPropertyCase) it1.next();
			ParameterPropertyCase propertyCase2 = (ParameterPropertyCase) it2.next();
			if (!propertyCase1.isEqualTo(propertyCase2, pComparisonContext))
				return false;
		}

		return true;
	}

	/**
	 * Returns <code>true</code> if this Object is the same as the aThat argument
	 * and <code>false</code> otherwise
	 * @param obj The Object to compare this object with
	 * @param pComparisonContext The {@link AbstractComparisonContext} which can be used
	 * to collect information about the differences between the objects
	 */
	@Override
	public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) 
	{
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (obj instanceof ParameterCasedProperty)
			return isEqualTo((ParameterCasedProperty) obj, pComparisonContext);

		return false;
	}

	/**
	 * Returns the set of indicators which are currently used by the property
	 * cases
	 */
	HashSet<IntegerRange> getIndicators() 
	{
		final HashSet<IntegerRange> res = new HashSet<IntegerRange>();
		// Cases sharing an equal indicator collapse to one entry here.
		for (ParameterPropertyCase ppc : this.cases) {
			res.add(ppc.getIndicator());
		}
		return res;
	}

	/**
	 * Returns the parameter property case with the given indicator. If no such property case 
	 * exists, <code>null</code> is returned.
	 */
	ParameterPropertyCase findCase(IntegerRange ind) 
	{
		for (ParameterPropertyCase ppc : this.cases) {
			// Returns the first match in hash set order; the given indicator must not be null.
			if (ind.equals(ppc.getIndicator())) {
				return ppc;
			}
		}
		return null;
	}

	/**
	 * @see de.evrirel.eedb.network.businessobjects.DBObject#diffSubnodes(de.evrirel.eedb.network.businessobjects.Differentiable,
	 *      de.evrirel.eedb.network.diff.ChangeNode)
	 * 
	 *      Supports detailed diffs as the properties are made up from
	 *      cases themselves
	 */
	@Override
	public void diffSubnodes(Differentiable differentiable, ChangeNode diffNode) 
	{
		super.diffSubnodes(differentiable, diffNode);
		if (differentiable instanceof ParameterCasedProperty) 
		{
			ParameterCasedProperty casedProperty = (ParameterCasedProperty) differentiable;
			// Both sets are fresh copies, so removing matched indicators below leaves the cases
			// untouched.
			Set<IntegerRange> indicatorSet1 = this.getIndicators();
			Set<IntegerRange> indicatorSet2 = casedProperty.getIndicators();

			// Iterates over a copy because matched entries are removed from indicatorSet1 inside
			// the loop.
			Iterator<IntegerRange> iter = new HashSet<IntegerRange>(indicatorSet1).iterator();
			while (iter.hasNext()) {
				IntegerRange indicator1 = iter.next();
				for (IntegerRange indicator2 : indicatorSet2) {
					MOSTDTDComparisonContext mostDTDComparisonContext = new MOSTDTDComparisonContext();
					// Indicators are matched with isEqualTo, while findCase below uses equals, so
					// both notions must agree for a match to find its case.
					if (indicator1.isEqualTo(indicator2, mostDTDComparisonContext)) {
						// we have found matching indicators.
						ParameterPropertyCase propertyCase1 = this.findCase(indicator1); 
						ParameterPropertyCase propertyCase2 = casedProperty.findCase(indicator2);
						ChangeNode changeNode = propertyCase1
								.getDiff(propertyCase2);
						diffNode.addChangeNode(changeNode);
						// Removing the matched partner stops it from being paired twice; the break
						// leaves the inner loop before its iterator sees the change.
						indicatorSet2.remove(indicator2);
						indicatorSet1.remove(indicator1);
						break;
					}
				}
			}
			// Check for additions
			for (Iterator<IntegerRange> iterator = indicatorSet1.iterator(); iterator.hasNext();) {
				IntegerRange indicator = iterator.next();
				ParameterPropertyCase propertyCase = this.findCase(indicator);	
				diffNode.addAddNode(propertyCase);
			}
			// Check for deletions
			for (Iterator<IntegerRange> iterator = indicatorSet2.iterator(); iterator.hasNext();) {
				IntegerRange indicator = iterator.next();
				
				ParameterPropertyCase propertyCase = casedProperty.findCase(indicator);
				
				diffNode.addRemoveNode(propertyCase);
			}
		}

	}

	@Override
	public Collection<AbstractParameter> getAllSubparametersWithRecursionCheck(
			Collection<AbstractParameter> pVisitedParameters) 
	{
		// Parameters reached from the superclass and from each case are all gathered into the same
		// visited collection, which is also the result.
		super.getAllSubparametersWithRecursionCheck(pVisitedParameters);
		
		for (Object aCaseObj : getCases()) 
		{
			ParameterPropertyCase aCase = (ParameterPropertyCase) aCaseObj;
			aCase.getAllSubparametersWithRecursionCheck(pVisitedParameters);
		}
		
		return pVisitedParameters;
	}
	
	@Override
	public void exchangeSignal(Signal oldSignal, Signal newSignal) {
		for (Object c : getCases()) 
		{
			// Only cases that themselves use signals are given the exchange; any other case is
			// skipped.
			if (c instanceof FlexibleUserOfSignal)
				((FlexibleUserOfSignal)c).exchangeSignal(oldSignal, newSignal);
		}
	}
	
	@Override
	public void exchangeParameter(AbstractParameter oldPar, AbstractParameter newPar) {
		for (Object c : getCases()) 
		{
			if (c instanceof FlexibleUserOfParameter)
				((FlexibleUserOfParameter)c).exchangeParameter(oldPar, newPar);
		}
	}

}
