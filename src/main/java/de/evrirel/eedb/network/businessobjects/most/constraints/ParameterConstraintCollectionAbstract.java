package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractOptype;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;

import java.util.Collection;
import java.util.Iterator;

/**
 * Abstract class for a collection of parameter constraints.
 */
public abstract class ParameterConstraintCollectionAbstract implements ParameterConstraintCollection
{

	private static final String DTD_ONLY = "[Specific to FCat 0.6.05.3 format] ";

	/** Related OPtype. Used to fill error messages. */
	protected AbstractOptype opType;

	/** Constructor
	 *
	 * @param opType AbstractOptype, reference to the enclosing optype instance
	 */
	public ParameterConstraintCollectionAbstract( AbstractOptype opType ) {
		this.opType = opType;
	}

	/**
	 * Checks whether the parameter conform with the constraint. Returns with the appropriate error message
	 * if some of the parameter does not fit to the constraint chain.
	 *
	 *
	 * @param pConstraint ParameterConstraint
	 * @param pParam Parameter
	 * @param pResult ConstraintCheckResult
	 */
	protected void checkConstraint( ParameterConstraint pConstraint, AbstractParameter pParam, ConstraintCheckResult pResult )
	{
		if ( ! pConstraint.checkConstraint(pParam) )
		{
			String dtdOnly = (pConstraint.isOnlyValidForDTD()? DTD_ONLY : "");
			// Message arguments in order: optype, parameter name, its type with base type,
			// constraint name, and the format prefix or "".
			Object[] pErrArgs = { opType, pParam.getName(), pParam.getPropertyTypeNameWithBaseType(), pConstraint.getName(), dtdOnly };
			pResult.addError( "ParameterConstraintCollectionAbstract.constraint.optype", pErrArgs );
		}
	}

	/**
	 * Checks whether the parameter complaince with the constraints. Returns with the appropriate error message
	 * if some of the parameter does not fit to the constraint chain.
	 */
	protected void checkConstraints( Collection<ParameterConstraintType> pConstraints,
			AbstractParameter pParam, ConstraintCheckResult pResult ) {

		// multiple cases handling: checks whether it is an Choice-Optype containing only elements
		// of the legal types; error message gives info on acceptable collection types

		boolean allConstraintsAreUnsatisfied = true;
		boolean dtdOnly = false;

		StringBuffer constrainNames = new StringBuffer();

		for(Iterator<ParameterConstraintType> iter = pConstraints.iterator();iter.hasNext();) {
			// Each candidate is checked into its own scratch result, so failures of the
			// alternatives never reach pResult.
			ParameterConstraintType subConstraint = iter.next();
			// Only the candidates examined before a match are counted, but the prefix is only used
			// when none matched, so by then all have been seen.
			dtdOnly = dtdOnly || subConstraint.isOnlyValidForDTD();

			// The scratch result takes over the XSD 3.1 flag; otherwise the error-to-warning
			// rerouting would make every candidate look satisfied.
			ConstraintCheckResult pOneResult = new ConstraintCheckResult(pResult.isXSD31());
			checkConstraint(subConstraint, pParam, pOneResult);

			if (!pOneResult.hasErrors()) {
				allConstraintsAreUnsatisfied = false;
				break;
			}

			if (constrainNames.length() != 0)
				constrainNames.append(", ");
			// Only failed candidates are collected; with two failures, A and B, the message
			// argument becomes "{A, B}".
			constrainNames.append(subConstraint.getName());
		}

		// Reached when every candidate failed, or when pConstraints is empty, which also yields
		// one error listing "{}".
		if (allConstraintsAreUnsatisfied)
		{
			String dtdOnlyString = (dtdOnly? DTD_ONLY : "");
			Object[] pErrArgs = { opType, pParam.getName(), pParam.getPropertyTypeNameWithBaseType(),
					"{" + constrainNames.toString() + "}", dtdOnlyString };
			pResult.addError( "ParameterConstraintCollectionAbstract.constraint.optype", pErrArgs );
		}
	}
}
