/*
 * Reports an error when an array parameter has no sub-parameter; any other parameter, and any
 * array that has one, adds nothing.
 */
package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;

/**
 * Constraint checker for a parameter of type array:
 * If sub-parameter is set to "null", add error.
 */
public class ParameterConstraintArrayParameterWithoutSubparameter {

	public static void checkConstraint(AbstractParameter pParam, ConstraintCheckResult pResult) {
		ParameterProperty prop = pParam.getProperty();
		if ( ! (prop instanceof AbstractParameterArrayProperty) )
			return;

		AbstractParameterArrayProperty arrayProp = (AbstractParameterArrayProperty) prop;

		AbstractParameter subparam = arrayProp.getSubParameter();
		// This is the complement of the null guard in the other array checks, which skip arrays
		// without a sub-parameter and rely on this error instead.
		if (subparam != null)
			return;

		Object[] pErrArgs = { pParam.getNameAndNumber() };
		pResult.addError( "ParameterConstraintArrayParameterWithoutSubparameter.constraint.Array", pErrArgs );
	}
}
