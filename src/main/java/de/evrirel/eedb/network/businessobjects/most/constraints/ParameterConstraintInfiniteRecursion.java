/*
 * Reports an error for each argument of an optype call whose parameter lies on a recursive path.
 * Arguments are visited in position order, and each non-empty path becomes its own error whose
 * argument is the path's parameter names joined by commas, so one call can yield several errors.
 */
package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;

import java.util.Iterator;
import java.util.List;

/**
 * Class to check infinite recursion of parameter
 */
public class ParameterConstraintInfiniteRecursion
{
    /**
     * checks if any argument of the optype call has a recursive parameter path
     * 
     * @param funcOptypeCall
     * @param pResult
     */
    public static void checkConstraint(OptypeCall funcOptypeCall, ConstraintCheckResult pResult)
    {
        for (Object element : funcOptypeCall.getArgumentsOrderByPosition())
        {
            AbstractParameter parameter = (AbstractParameter) element;
            // An empty list means this parameter has no recursion, so it adds nothing.
            List parameterChain = parameter.getRecursivePathIfAny();
            if (!parameterChain.isEmpty())
            {
                StringBuffer parameterChainString = new StringBuffer();
                Iterator parameterChainIter = parameterChain.iterator();
                while (parameterChainIter.hasNext())
                {
                    AbstractParameter parameterInChain = (AbstractParameter) parameterChainIter.next();
                    parameterChainString.append(parameterInChain.getName());
                    // The separator is added only when another element follows, so a chain A, B, A
                    // reads "A, B, A" with no trailing comma.
                    if (parameterChainIter.hasNext())
                    {
                        parameterChainString.append(", ");
                    }
                }
                Object[] args = {parameterChainString.toString()};
                pResult.addError("ParameterConstraintInfiniteRecursion.constraint.infiniteRecursion", args);
            }
        }
    }
}
