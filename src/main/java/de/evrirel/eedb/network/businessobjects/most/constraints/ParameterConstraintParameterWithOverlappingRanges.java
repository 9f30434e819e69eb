/*
 * Adds at most one error to the check result when the indicator ranges of a cased parameter's
 * cases overlap; other property kinds are ignored. Each case's range is compared with the ranges
 * of all cases seen before it, so the error is raised at the first case that collides.
 */
package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterCasedProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterPropertyCase;
import de.evrirel.eedb.network.util.IntegerRange;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This class checks whether the value ranges of a parameter overlap
 */
public class ParameterConstraintParameterWithOverlappingRanges
{

    /**
     * checks the given parameter for this constraint
     * 
     * @param pParameter
     * @param pResult
     */
    public static void checkConstraint(AbstractParameter pParameter, ConstraintCheckResult pResult)
    {
        //check if the value ranges of the cases overlap
        ParameterProperty property = pParameter.getProperty();
        if ((property instanceof ParameterCasedProperty))
        {
            ParameterCasedProperty parameterCasedProperty = (ParameterCasedProperty) property;
            Collection<? extends ParameterPropertyCase> propertyCases = parameterCasedProperty.getCases();

            // Holds the ranges already checked; a range is added only after it passed, so the
            // first case is compared with an empty set.
            Set<IntegerRange> ranges = new HashSet<IntegerRange>();
            for (ParameterPropertyCase propertyCase : propertyCases)
            {
                IntegerRange range = propertyCase.getIndicator();
                if (range.overlapsWith(ranges))
                {
                    Object[] args = {pParameter.getNameAndNumber()};
                    pResult.addError("ParameterConstraintParameterWithOverlappingRanges.constraint.WithOverlappingRanges", args);
                    // Stopping here keeps one error per parameter even when later cases overlap as
                    // well.
                    break;
                }
                ranges.add(range);
            }
        }
    }
}
