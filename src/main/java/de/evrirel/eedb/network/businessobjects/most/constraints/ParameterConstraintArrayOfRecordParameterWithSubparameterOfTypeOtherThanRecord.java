/*
 * Reports an error when an array parameter with base type ArrayOfRecord has a sub-parameter whose
 * property is not a record property. Parameters that are not arrays, and arrays without a
 * sub-parameter, are skipped.
 */
package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;

/**
 * Constraint checker for a parameter of typer ArrayOfRecord:
 * If sub-parameter's property is not record instance then add error.
 */
public class ParameterConstraintArrayOfRecordParameterWithSubparameterOfTypeOtherThanRecord {

	public static void checkConstraint( AbstractParameter pParam,  ConstraintCheckResult pResult) {
		ParameterProperty prop = pParam.getProperty();
		if (!(prop instanceof AbstractParameterArrayProperty))
			return;

		AbstractParameterArrayProperty arrayProp = (AbstractParameterArrayProperty) prop;
		AbstractParameter subParam = arrayProp.getSubParameter();
		if (subParam == null)
			return;

		ParameterProperty subProp = subParam.getProperty();
		// All three conditions must hold. For example, an array whose type name contains Array,
		// whose base type string equals ArrayOfRecord exactly, and whose sub-parameter is a number
		// gets one error.
		if (arrayProp.getType().getName().contains("Array")
				&& arrayProp.getBaseTypeString().equals("ArrayOfRecord")
				&& !(subProp instanceof ParameterRecordProperty))
		{
			Object[] pErrArgs = { pParam.getNameAndNumber() };
			pResult.addError( "ParameterConstraintArrayOfRecordParameterWithSubparameterOfTypeOtherThanRecord.constraint.ArrayOfRecord", pErrArgs );
		}
	}
}
