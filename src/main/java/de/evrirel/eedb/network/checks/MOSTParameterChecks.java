/*
 * Collects checks for MOST parameters as nested AbstractParameterCheck subclasses. Each passes the
 * base an id, MOSTParameter as its target class, and a localized name and description. Each
 * implements checkConstraint by handing the parameter and result to a static constraint class, and
 * overrides getStatus to return WARNING.
 */
package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintMaxValuesForBooleanParameter;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintParameterWithOverlappingRanges;
import de.evrirel.eedb.network.exchange.ExchangeResources;

/**
 * Different implementations for the checks of 
 * {@link MOSTParameter}s.
 */
public final class MOSTParameterChecks {
 
    /**
     * Private, so the class is never instantiated and only holds the nested checks and the
     * getString helper.
     */
    private MOSTParameterChecks() {
        // IGNORE
    }
    
    /**
     * Checks the maximum number of values of a boolean parameter.
     */
    public static class BOOLEAN_PARAM_MAX_VALUES extends AbstractParameterCheck {
        
        /**
         * Ctor
         */
        public BOOLEAN_PARAM_MAX_VALUES() {
            // Id 2, targeting MOSTParameter objects.
            super(2, MOSTParameter.class,
            		getString("Checks.MOSTParameterChecks.BOOLEAN_PARAM_MAX_VALUES.Name"),
                    getString("Checks.MOSTParameterChecks.BOOLEAN_PARAM_MAX_VALUES.Description"));
        }
        
        /* (non-Javadoc)
         * @see de.evrirel.eedb.network.checks.AbstractParameterCheck#checkConstraint(de.evrirel.eedb.network.businessobjects.most.AbstractParameter, de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult)
         */
        public void checkConstraint(AbstractParameter parameter, ConstraintCheckResult result) {
            // The constraint class appends any findings to result; this method adds none of its
            // own.
            ParameterConstraintMaxValuesForBooleanParameter.checkConstraint(parameter, result);
        }
        
        /* (non-Javadoc)
         * @see de.evrirel.eedb.network.checks.AbstractCheck#getStatus()
         */
        protected CheckResult.Status getStatus() {
            // Returning WARNING gives this check warning status instead of the value the base
            // class would otherwise supply.
            return CheckResult.Status.WARNING;
        }
    }
    
    /**
     * Checks for cased parameter, if the cases have overlapping value information
     * or unconnected value information. 
     */
    public static class CASED_PARAM_WITH_OVERLAPPING_RANGES extends AbstractParameterCheck {
        
        /**
         * Ctor
         */
        public CASED_PARAM_WITH_OVERLAPPING_RANGES() {
            // Id 5, again targeting MOSTParameter objects.
            super(5, MOSTParameter.class, getString("Checks.MOSTParameterChecks.CASED_PARAM_WITH_OVERLAPPING_RANGES.Name"), 
                    getString("Checks.MOSTParameterChecks.CASED_PARAM_WITH_OVERLAPPING_RANGES.Description"));
        }
        
        /* (non-Javadoc)
         * @see de.evrirel.eedb.network.checks.AbstractParameterCheck#checkConstraint(de.evrirel.eedb.network.businessobjects.most.AbstractParameter, de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult)
         */
        public void checkConstraint(AbstractParameter parameter, ConstraintCheckResult result) {
            // Delegates the test for overlapping or unconnected case ranges; findings go into
            // result.
            ParameterConstraintParameterWithOverlappingRanges.checkConstraint(parameter, result);
        }
        
        /* (non-Javadoc)
         * @see de.evrirel.eedb.network.checks.AbstractCheck#getStatus()
         */
        protected CheckResult.Status getStatus() {
            // Like the boolean check, this check reports at WARNING level.
            return CheckResult.Status.WARNING;
        }
    }
    
    /**
     * Short form of the ExchangeResources lookup used by both constructors.
     */
    private static String getString(String string) {
        return ExchangeResources.getString(string);
    }
}
