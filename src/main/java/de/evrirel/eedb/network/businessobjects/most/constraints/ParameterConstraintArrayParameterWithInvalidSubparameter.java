/*
 * Reports an error when the sub-parameter of an array parameter has a void property; parameters
 * that are not arrays are ignored.
 */
package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterVoidProperty;

/**
 * Constraint checker for a parameter of type array:
 * If sub-parameter's property is void parameter property, add error.
 */
public class ParameterConstraintArrayParameterWithInvalidSubparameter {

	
	public static void checkConstraint(AbstractParameter pParam, ConstraintCheckResult pResult) {
		ParameterProperty prop = pParam.getProperty();
		if ( ! (prop instanceof AbstractParameterArrayProperty) )
			return;

		AbstractParameterArrayProperty arrayProp = (AbstractParameterArrayProperty) prop;

		AbstractParameter subparam = arrayProp.getSubParameter();
		// A null sub-parameter is left to ParameterConstraintArrayParameterWithoutSubparameter, so
		// one array never gets both errors.
		if (subparam == null)
			return;

		// Only the void property kind is rejected. A null property counts as valid here because
		// instanceof is false for null.
		boolean valid = !( subparam.getProperty() instanceof ParameterVoidProperty );
		if (!valid) {
			Object[] pErrArgs = { pParam.getNameAndNumber() };
			pResult.addError( "ParameterConstraintArrayParameterWithInvalidSubparameter.constraint.Array", pErrArgs );
		}
	}
}
