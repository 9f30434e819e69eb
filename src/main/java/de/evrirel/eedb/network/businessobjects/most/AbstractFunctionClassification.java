package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.businessobjects.most.constraints.FunctionXMLConstraintBAP;
import de.evrirel.eedb.network.businessobjects.most.constraints.FunctionXMLConstraintMOST;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintArrayOfRecordParameterWithSubparameterOfTypeOtherThanRecord;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintArrayParameterWithInvalidSubparameter;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintArrayParameterWithoutSubparameter;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintArrayWithInvalidSizeValue;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintBitFieldParameterWithoutValueRanges;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintBooleanParameterWithoutValueRanges;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintCollection;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintEnumerationParameterWithoutCases;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintInfiniteRecursion;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintMaxValuesForBooleanParameter;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintNumberParameterWithoutUnit;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintParameterWithOverlappingRanges;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintRecordParameterWithoutFields;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintRecordWithInvalidSubparameter;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintStreamWithInvalidSubparameter;
import de.tellevo.collection.OrderedList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <ul>
 * <li><b>namespace</b>=<code>http://www.mostcooperation.com/specs/EngineeringDatabase</code></li>
 * <li><b>javaclass</b>=<code>de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassification</code></li>
 * </ul>
 * 
 * 
 */

public abstract class AbstractFunctionClassification implements Serializable {

    /**
     * INTERNAL: Value of this AbstractFunctionClassification.
     * 
     */
    protected String name;

    /**
     * Does the FunctionClassification belongs to a Method?
     * 
     */
    protected transient boolean method;

    /**
     * Valid optypes of this function classification mapped to their parameter constraints.
     */
    protected transient Map constraints = new HashMap<AbstractOptype, ParameterConstraintCollection>(9);

    /**
     * INTERNAL: Constructs a new AbstractFunctionClassification derived from the given arguments. For
     * internal use only; shall not be used outside.
     * 
     * @param pName
     *            value of this AbstractFunctionClassification
     * @param pIsMethod
     *            info if the function classification belongs to a Method or a Property
     */
    public AbstractFunctionClassification(String pName, boolean pIsMethod) {
        super();
        setName(pName);
        setMethod(pIsMethod);
    }

    /**
     * Adds every rule violation of the function to pResult instead of stopping at the first one,
     * so one call reports all problems.
     */
    public void checkConstraints(AbstractFunction pFunction, ConstraintCheckResult pResult) {
        // A function without optype calls is still checked further; the loops below simply have
        // nothing to visit.
        if (pFunction.getOptypeCalls().isEmpty()) {
            Object[] args = new Object[] {};
            pResult.addError(
                    "AbstractFunctionClassification.constraint.atLeastOneOptypeRequired", args);
        }
        Set allParameters = new HashSet<AbstractParameter>();
        // Optype calls are visited in optype order, so errors come out in a stable order.
        for (Iterator iter = pFunction.getOptypeCallsOrderByOptype().iterator(); iter.hasNext();) {
            OptypeCall funcOptypeCall = (OptypeCall) iter.next();
            AbstractOptype funcOptype = funcOptypeCall.getOptype();
            OrderedList<? extends OptypeCallPosition> optypeCallPositions = funcOptypeCall
                    .getOptypeCallPositions();
            // checking for unique parameters
            List<String> uniqueParameters = new ArrayList<String>();
            for (OptypeCallPosition optypeCallPosition : optypeCallPositions) {
                // Only the first duplicate name within one optype call is reported; the break
                // skips any further duplicates in that call.
                if (uniqueParameters.contains(optypeCallPosition.getName())) {
                    // message to developer: Parameter pOptypeCallPositionName occurs multiple times
                    // in context of optype pOptype.
                    Object[] args = { funcOptype, optypeCallPosition.getName() };
                    pResult.addError(
                            "AbstractFunctionClassification.constraint.parameterMultipleOccurrencesInOptypeNotAllowed", args);
                    break;
                }
                else {
                    uniqueParameters.add(optypeCallPosition.getName());
                }
            }

            // Optypes outside this classification get the not-allowed error, and their parameters
            // are kept out of the per-parameter checks below.
            if (!constraints.containsKey(funcOptype)) {
                if (!ignore(pResult, pFunction, funcOptype)) {
                    Object[] args = new Object[] { funcOptype };
                    pResult.addError("AbstractFunctionClassification.constraint.optypeNotAllowed",
                            args);
                }
            }
            else {
                // check ParamterConstraintCollection only for validation of allowed optypes.
                ParameterConstraintCollection constraint = (ParameterConstraintCollection) constraints
                        .get(funcOptype);
                // The recursion check and the parameter collection still run for an ignored
                // optype; only its argument constraint is skipped.
                if (!ignore(pResult, pFunction, funcOptype)) {
                    constraint.checkConstraint(pFunction.getArguments(funcOptype), pResult);
                }
                ParameterConstraintInfiniteRecursion.checkConstraint(funcOptypeCall, pResult);
                // Collecting into a set means a parameter shared by several optype calls is
                // checked once, not once per call.
                allParameters.addAll(funcOptypeCall.getAllParameters());
            }
        }
        // check parameter only once
        for (Iterator iter = allParameters.iterator(); iter.hasNext();) {
            AbstractParameter parameter = (AbstractParameter) iter.next();
            ParameterConstraintRecordWithInvalidSubparameter.checkConstraint(parameter, pResult);
            ParameterConstraintStreamWithInvalidSubparameter.checkConstraint(parameter, pResult);
            ParameterConstraintRecordParameterWithoutFields.checkConstraint(parameter, pResult);
            ParameterConstraintArrayWithInvalidSizeValue.checkConstraint(parameter, pResult);
            ParameterConstraintArrayParameterWithInvalidSubparameter.checkConstraint(parameter,
                    pResult);
            ParameterConstraintArrayParameterWithoutSubparameter
                    .checkConstraint(parameter, pResult);
            ParameterConstraintArrayOfRecordParameterWithSubparameterOfTypeOtherThanRecord
                    .checkConstraint(parameter, pResult);
            ParameterConstraintNumberParameterWithoutUnit.checkConstraint(parameter, pResult);
            ParameterConstraintBitFieldParameterWithoutValueRanges
                    .checkConstraint(parameter, pResult);
            ParameterConstraintBooleanParameterWithoutValueRanges.checkConstraint(parameter,
                    pResult);
            ParameterConstraintParameterWithOverlappingRanges.checkConstraint(parameter, pResult);
            ParameterConstraintMaxValuesForBooleanParameter.checkConstraint(parameter, pResult);
            ParameterConstraintEnumerationParameterWithoutCases.checkConstraint(parameter, pResult);
        }

        /*
         * Checks constraints regarding to the XML schemas of MOST or BAP.
         */
        if (pFunction.isMOST()) {
            /* Checks constraints regarding only to MOST. */
            FunctionXMLConstraintMOST.checkConstraint((MOSTFunction) pFunction, pResult);
        }
        else {
            /* Checks constraints regarding only to BAP. */
            FunctionXMLConstraintBAP.checkConstraint((BAPFunction) pFunction, pResult);
        }
    }

    /*
     * Returns true for XSD 3.1 results of a Switch function with the optype Set or SetGet;
     * such optypes are not checked.
     */
    private boolean ignore(ConstraintCheckResult pResult, AbstractFunction pFunction,
            AbstractOptype pFuncOptype) {
        // Needs both the function classification name and the optype name to be non-null, or this
        // throws.
        return pResult.isXSD31() && pFunction.getFunctionClassificationName().equals("Switch")
                && (pFuncOptype.name.equals("Set") || pFuncOptype.name.equals("SetGet"));
    }

    /**
     * Gets this AbstractFunctionClassification's name value.
     * 
     * @return value of this AbstractFunctionClassification's name
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * @return The set of valid optypes
     */
    public Set<AbstractOptype> getValidOptypes() {
        // Returns the live key set of the constraints map, so removing from it also removes the
        // constraint.
        return constraints.keySet();
    }

    /**
     * Compares the specified object with this AbstractFunctionClassification for equality.
     * AbstractFunctionClassifications are equal if and only if they are the same instance.
     * 
     * @param pObj
     *            object to be compared for equality with this
     *            AbstractFunctionClassification
     * @return true if the specified object is equal to this
     *         AbstractFunctionClassification, otherwise false.
     * 
     */
    public boolean isEqualTo(Object pObj, AbstractComparisonContext pComparisonContext) {
        // Equality is by identity, which fits classifications that exist once per kind.
        return this == pObj;
    }

    /**
     * Is Method kept within the FunctionClassification ?
     * 
     * @return true if FunctionClassification is Method, otherwise false.
     * 
     */
    public boolean isMethod() {
        return method;
    }

    /**
     * Is Property kept within the FunctionClassification ?
     * 
     * @return true if FunctionClassification is Property, otherwise false.
     * 
     */
    public boolean isProperty() {
        return !isMethod();
    }

    /**
     * INTERNAL: Sets whether this AbstractFunctionClassification belongs to a method or not.
     * 
     * @param pMethod
     *            new information whether this AbstractFunctionClassification belongs to a
     *            method or not
     * 
     */
    private void setMethod(boolean pMethod) {
        method = pMethod;
    }

    /**
     * INTERNAL: Sets this AbstractFunctionClassification's name value.
     * 
     * @param pName
     *            new value for this AbstractFunctionClassification's name
     * 
     */
    public void setName(String pName) {
        name = pName;
    }

    /**
     * Gets this AbstractFunctionClassification's string representation.
     * 
     * @return value of this AbstractFunctionClassification as string representation
     *         (equals to this AbstractFunctionClassification's <code>name</code> value).
     * 
     */
    public String toString() {
        return getName();
    }

}
