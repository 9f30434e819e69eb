package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Constraint checker for a parameter of type array:<br>
 * If "size" is a valid number or "NMax", then do nothing<br>
 * otherwise, add error
 */
public class ParameterConstraintArrayWithInvalidSizeValue {
	/** Pattern for valid size value: Must be a (possibly empty) sequence of digits or "NMax" */
	private static final Pattern SIZE_PATTERN = Pattern.compile("[0-9]*|NMax");

	public static void checkConstraint(AbstractParameter pParam, ConstraintCheckResult pResult) {
		ParameterProperty prop = pParam.getProperty();
		if (!(prop instanceof AbstractParameterArrayProperty))
			return;

		AbstractParameterArrayProperty arrayProp = (AbstractParameterArrayProperty) prop;

		String size = arrayProp.getSize();
		// The whole string must match, so "12" and "" pass while " 12" and "nmax" fail; a null
		// size would throw here.
		Matcher m = SIZE_PATTERN.matcher(size);
		if (!m.matches()) {
			Object[] pErrArgs = {pParam.getNameAndNumber(), size};
			pResult.addError("ParameterConstraintArrayWithInvalidSizeValue.constraint.ArrayWithInvalidSizeValue", pErrArgs);
		}
	}

}
