package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;

/**
 * Constraint checker for a "BitField" parameter:<br>
 * Only if the pParameter is an ParameterBitFieldProperty, and "BitField" does contain valid "ValueRanges",<br>
 * ParameterBitFieldProperty should contains "BitInfos", else if "BitField" only contains a "Description",<br>
 * then adds error
 */
public class ParameterConstraintBitFieldParameterWithoutValueRanges {

	public static void checkConstraint(AbstractParameter pParameter, ConstraintCheckResult pResult) {
		ParameterProperty prop = pParameter.getProperty();
		// The exact class is compared, so subclasses of ParameterBitFieldProperty are not checked.
		if (prop.getClass() != ParameterBitFieldProperty.class)
			return;
		ParameterBitFieldProperty bitFieldProp = (ParameterBitFieldProperty) prop;
		// If the bitCases info is empty, set error found
		if (bitFieldProp.getCases().isEmpty()) {
			Object[] pErrArgs = {pParameter.getNameAndNumber()};
			// The message key is taken from ParameterConstraintArrayParameterWithoutSubparameter,
			// so the text comes from that entry.
			pResult.addError("ParameterConstraintArrayParameterWithoutSubparameter.constraint.BitField", pErrArgs);
		}

	}
}
