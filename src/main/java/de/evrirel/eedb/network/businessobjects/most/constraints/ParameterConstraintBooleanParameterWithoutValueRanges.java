package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;

/**
 * Constraint checker for an "Boolean" parameter:<br>
 * Only if the pParameter is an ParameterBooleanProperty, and "Boolean" does contain valid "ValueRanges",<br>
 * ParameterBooleanProperty should contains "BooleanCases", else if "Boolean" only contains a "Description",<br>
 * then adds error
 */
public class ParameterConstraintBooleanParameterWithoutValueRanges {

	public static void checkConstraint( AbstractParameter pParameter, ConstraintCheckResult pResult)
	{
		ParameterProperty prop = pParameter.getProperty();
		// The exact class is compared, so subclasses of ParameterBooleanProperty are not checked.
		if ( prop.getClass() != ParameterBooleanProperty.class )
			return;
		ParameterBooleanProperty booleanProp = (ParameterBooleanProperty) prop;

		// If the booleanCases info is empty, set error found
		if ( booleanProp.getCases().isEmpty() ) {
			Object[] pErrArgs = { pParameter.getNameAndNumber() };
			pResult.addError("ParameterConstraintBooleanParameterWithoutValueRanges.constraint.Boolean", pErrArgs);
		}
	}
}
