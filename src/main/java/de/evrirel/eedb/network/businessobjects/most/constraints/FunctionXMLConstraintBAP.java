/*
 * Checks that each optype parameter of a BAP function has a property kind that the function's
 * classification allows, and records at most one error per call in the shared
 * ConstraintCheckResult. The classification name picks one of four allow-lists. Any other
 * classification, including null, is not checked at all. Each branch walks the optype parameters
 * and stops at the first one whose property matches none of the allowed types. It then files an
 * error with a key for that classification and the function's name and number as the only message
 * argument.
 */
package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.IParameterStringProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterVoidProperty;

import java.util.Collection;
import java.util.Iterator;

/**
 *
 * This class checks whether a function has the correct parameter / optype configuration.
 */
public class FunctionXMLConstraintBAP {

	/**
	 * The method is static and returns nothing; pResult is filled in place. ConstraintCheckResult
	 * files errors as warnings when its XSD 3.1 flag is set, so for such a result a violation
	 * found here shows up in getWarnings rather than getErrors.
	 */
	public static void checkConstraint(BAPFunction pFunction, ConstraintCheckResult pResult) {
		String funcClassificationName = pFunction.getFunctionClassificationName();
		Collection<? extends AbstractParameter> allParams = pFunction.getAllOptypeParameters();

		// Putting the constant first keeps a null classification name from throwing; it simply
		// matches no branch. An empty parameter collection never enters any loop and so yields no
		// error.
		if ("Array".equals(funcClassificationName)) {
			// only Enumeration OR array OR NumberParamProperty OR recordProperty OR voidProperty
			for ( Iterator<?> iter = allParams.iterator(); iter.hasNext(); ) {
				AbstractParameter p = (AbstractParameter) iter.next();
				if ( p.getProperty() instanceof ParameterEnumerationProperty) continue;
				if ( p.getProperty() instanceof AbstractParameterArrayProperty) continue;
				if ( p.getProperty() instanceof ParameterNumberProperty) continue;
				if ( p.getProperty() instanceof ParameterRecordProperty) continue;
				if ( p.getProperty() instanceof ParameterVoidProperty) continue;
				// This is reached only when all five instanceof tests fail. A parameter whose
				// property is null also lands here, since instanceof is false for null.
				Object[] pErrArgs = {pFunction.getNameAndNumber()};
				pResult.addError( "FunctionXMLConstraintBAP.constraint.FunctionArray", pErrArgs );
				// Returning after the first violation means that a function with three disallowed
				// parameters still gets a single error entry.
				return;
			}
		}
		else if ("Unclassified Property".equals(funcClassificationName)) {
			// only StreamParameter OR ArrayParameter OR RecordParameter OR boolParameter OR numberParameter OR
			// enumerationParameter OR stringParameter OR bitfieldParameter OR voidParameterProperty
			for ( Iterator<?> iter = allParams.iterator(); iter.hasNext(); ) {
				// The allow-list here is the same as in the Unclassified Method branch below; only
				// the resource key of the error differs.
				AbstractParameter p = (AbstractParameter) iter.next();
				if ( p.getProperty() instanceof ParameterStreamProperty) continue;
				if ( p.getProperty() instanceof AbstractParameterArrayProperty) continue;
				if ( p.getProperty() instanceof ParameterRecordProperty) continue;
				if ( p.getProperty() instanceof ParameterBooleanProperty) continue;
				if ( p.getProperty() instanceof ParameterNumberProperty) continue;
				if ( p.getProperty() instanceof ParameterEnumerationProperty) continue;
				if ( p.getProperty() instanceof IParameterStringProperty) continue;
				if ( p.getProperty() instanceof ParameterBitFieldProperty) continue;
				if ( p.getProperty() instanceof ParameterVoidProperty) continue;

				Object[] pErrArgs = {pFunction.getNameAndNumber()};
				pResult.addError( "FunctionXMLConstraintBAP.constraint.FunctionUnclassifiedProperty", pErrArgs );
				return;
			}
		}
		else if ("Unclassified Method".equals(funcClassificationName)) {
			// only StreamParameter OR ArrayParameter OR RecordParameter OR boolParameter OR numberParameter
			// OR enumerationParameter OR stringParameter OR bitfieldParameter OR voidParameterProperty
			for ( Iterator<?> iter = allParams.iterator(); iter.hasNext(); ) {
				AbstractParameter p = (AbstractParameter) iter.next();

				if ( p.getProperty() instanceof ParameterStreamProperty) continue;
				if ( p.getProperty() instanceof AbstractParameterArrayProperty) continue;
				if ( p.getProperty() instanceof ParameterRecordProperty) continue;
				if ( p.getProperty() instanceof ParameterBooleanProperty) continue;
				if ( p.getProperty() instanceof ParameterNumberProperty) continue;
				if ( p.getProperty() instanceof ParameterEnumerationProperty) continue;
				if ( p.getProperty() instanceof IParameterStringProperty) continue;
				if ( p.getProperty() instanceof ParameterBitFieldProperty) continue;
				if ( p.getProperty() instanceof ParameterVoidProperty) continue;

				Object[] pErrArgs = {pFunction.getNameAndNumber()};
				pResult.addError( "FunctionXMLConstraintBAP.constraint.FunctionUnclassifiedMethod", pErrArgs );
				return;
			}
		}
		else if ("Cache".equals(funcClassificationName)) {
			// only EnumerationParameter OR BooleanParameter OR BitFieldParameter OR voidParameterProperty
			for ( Iterator<?> iter = allParams.iterator(); iter.hasNext(); ) {
				AbstractParameter p = (AbstractParameter) iter.next();

				// This is the same test as in the other branches, written as one boolean. For
				// example, a parameter with a ParameterNumberProperty makes allowed false and
				// triggers the Cache error, and so do record, stream, array and string properties.
				boolean allowed = (
						p.getProperty() instanceof ParameterEnumerationProperty
						|| p.getProperty() instanceof ParameterBooleanProperty
						|| p.getProperty() instanceof ParameterBitFieldProperty
						|| p.getProperty() instanceof ParameterVoidProperty
				);
				if ( allowed ) continue;

				Object[] pErrArgs = {pFunction.getNameAndNumber()};
				pResult.addError( "FunctionXMLConstraintBAP.constraint.FunctionCache", pErrArgs );
				return;
			}
		}
	}
}
