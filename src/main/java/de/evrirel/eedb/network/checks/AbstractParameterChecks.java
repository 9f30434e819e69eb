/*
 * Collects the concrete AbstractParameter checks as static nested classes. Each one passes a fixed
 * id, AbstractParameter.class, and a name and description looked up by key to the base
 * constructor. Most of them implement checkConstraint by calling one static constraint method that
 * writes into the ConstraintCheckResult, and the inherited perform then reports that result's
 * error messages as ERROR. Two of them override perform and test a ParameterBitFieldProperty
 * directly instead. Every check here is built for AbstractParameter, whose package name contains
 * ".most.", so isMOSTCheck is true for each of them. compareTo sorts them by id, not by the order
 * in which they are declared.
 */
package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintArrayOfRecordParameterWithSubparameterOfTypeOtherThanRecord;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintArrayParameterWithInvalidSubparameter;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintArrayParameterWithoutSubparameter;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintBitFieldParameterWithoutValueRanges;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintBooleanParameterWithoutValueRanges;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintEnumerationParameterWithoutCases;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintNumberParameterWithoutUnit;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintRecordParameterWithoutFields;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintRecordWithInvalidSubparameter;
import de.evrirel.eedb.network.businessobjects.most.constraints.ParameterConstraintStreamWithInvalidSubparameter;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.factory.Factory;

/**
 * Diese Klasse listet alle Prüfungen für AbstractParameter-Objekte (im MOST-Projekt) auf.
 */
public class AbstractParameterChecks
    {

    /**
     * Der Parameter hat vom Modus {@link ParameterMode#ENUMERATION} und hat keine Enumeration Cases
     * <p>
     * (Fehler)
     */
    public static class ENUMERATION_PARAM_WITHOUT_CASES extends AbstractParameterCheck
        {
        public ENUMERATION_PARAM_WITHOUT_CASES()
            {
            // Id 1 is the lowest here; the name and description come from the keys ending in .Name
            // and .Description under this class's key prefix.
            super(
                    1,
                    AbstractParameter.class,
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.ENUMERATION_PARAM_WITHOUT_CASES.Name"),
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.ENUMERATION_PARAM_WITHOUT_CASES.Description"));
            }

        @Override
        public void checkConstraint(AbstractParameter parameter, ConstraintCheckResult result)
            {
            // The messages this constraint records as errors in result become one ERROR result
            // each through the inherited perform; messages it records only as warnings are not
            // reported.
            ParameterConstraintEnumerationParameterWithoutCases.checkConstraint(parameter, result);
            }
        }

    /**
     * Der Parameter hat vom Modus {@link ParameterMode#BOOLEAN} und ein hat ein DpViewProperty, welches keine PropertyValueRanges hat.
     * <p>
     * (Fehler)
     */
    public static class BOOLEAN_PARAM_WITHOUT_VALUE_RANGES extends AbstractParameterCheck
        {
        public BOOLEAN_PARAM_WITHOUT_VALUE_RANGES()
            {
            // Id 3; NUMBER_PARAM_WITHOUT_UNIT, declared further down with id 4, sorts right after
            // this check.
            super(
                    3,
                    AbstractParameter.class,
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.BOOLEAN_PARAM_WITHOUT_VALUE_RANGES.Name"),
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.BOOLEAN_PARAM_WITHOUT_VALUE_RANGES.Description"));
            }

        @Override
        public void checkConstraint(AbstractParameter parameter, ConstraintCheckResult result)
            {
            // Same pattern: the static constraint call fills result, and the base perform sends
            // its errors.
            ParameterConstraintBooleanParameterWithoutValueRanges.checkConstraint(parameter, result);
            }
        }

    /**
     * Der Record Parameter hat keine Subparameter oder nur welche, deren Subparameter einen ungueltigen Typ haben.
     * <p>
     * Der Check wird nur ausgeführt, wenn das DpViewProperty des Record mode hat.
     * <p>
     * (Fehler)
     */
    public static class RECORD_PARAM_WITHOUT_FIELDS extends AbstractParameterCheck
        {
        public RECORD_PARAM_WITHOUT_FIELDS()
            {
            // Id 6; the checks with ids 7 and 8, declared further down, sort right after it.
            super(
                    6,
                    AbstractParameter.class,
                    AbstractParameterChecks.getString("Checks.AbstractParameterCheck.RECORD_PARAM_WITHOUT_FIELDS.Name"),
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.RECORD_PARAM_WITHOUT_FIELDS.Description"));
            }

        @Override
        public void checkConstraint(AbstractParameter parameter, ConstraintCheckResult result)
            {
            // Nothing is sent unless the record-fields constraint adds error messages to result.
            ParameterConstraintRecordParameterWithoutFields.checkConstraint(parameter, result);
            }
        }

    /**
     * Der Parameter hat vom Modus {@link ParameterMode#BITFIELD} und hat keine gueltigen Value Ranges.
     * <p>
     * (Fehler)
     */
    public static class BITFIELD_PARAM_WITHOUT_VALUE_RANGES extends AbstractParameterCheck
        {
        public BITFIELD_PARAM_WITHOUT_VALUE_RANGES()
            {
            // Id 9 sorts after the stream check with id 8 and before the array checks with ids 10
            // to 12.
            super(
                    9,
                    AbstractParameter.class,
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.BITFIELD_PARAM_WITHOUT_VALUE_RANGES.Name"),
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.BITFIELD_PARAM_WITHOUT_VALUE_RANGES.Description"));
            }

        @Override
        public void checkConstraint(AbstractParameter parameter, ConstraintCheckResult result)
            {
            // Only the declared value ranges are examined here; values lying outside the ranges
            // are reported by PARAMETER_OUT_OF_RANGE.
            ParameterConstraintBitFieldParameterWithoutValueRanges.checkConstraint(parameter, result);
            }
        }

    /**
     * Der Array-Parameter hat keinen gueltigen Subparameter.
     * <p>
     * Der Check wird nur ausgeführt, wenn das DpViewProperty des Array mode hat.
     * <p>
     * (Fehler)
     */
    public static class ARRAY_PARAM_WITHOUT_SUBPARAMETER extends AbstractParameterCheck
        {
        public ARRAY_PARAM_WITHOUT_SUBPARAMETER()
            {
            // Id 10; the other array checks, with ids 11 and 12, sort right after it.
            super(
                    10,
                    AbstractParameter.class,
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.ARRAY_PARAM_WITHOUT_SUBPARAMETER.Name"),
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.ARRAY_PARAM_WITHOUT_SUBPARAMETER.Description"));
            }

        @Override
        public void checkConstraint(AbstractParameter parameter, ConstraintCheckResult result)
            {
            // The constraint's error messages go out as ERROR through the inherited perform.
            ParameterConstraintArrayParameterWithoutSubparameter.checkConstraint(parameter, result);
            }
        }

    /**
     * Der Parameter hat vom Modus {@link ParameterMode#NUMBER_FRACTION} oder von {@link ParameterMode#NUMBER_INTEGER} und hat keine Unit (hierfiguer gibt es ein
     * UnitDescription-Objekt).
     * <p>
     * (Fehler)
     */
    public static class NUMBER_PARAM_WITHOUT_UNIT extends AbstractParameterCheck
        {
        public NUMBER_PARAM_WITHOUT_UNIT()
            {
            // Id 4 although this check is declared sixth, so in sorted order it comes third, after
            // ids 1 and 3.
            super(
                    4,
                    AbstractParameter.class,
                    AbstractParameterChecks.getString("Checks.AbstractParameterCheck.NUMBER_PARAM_WITHOUT_UNIT.Name"),
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.NUMBER_PARAM_WITHOUT_UNIT.Description"));
            }

        @Override
        public void checkConstraint(AbstractParameter parameter, ConstraintCheckResult result)
            {
            // A single constraint call covers both numeric modes; no status other than ERROR is
            // used, because getStatus is not overridden.
            ParameterConstraintNumberParameterWithoutUnit.checkConstraint(parameter, result);
            }
        }

    /**
     * Der Record-Parameter hat mindestens einen ungueltigen Subparameter.
     * <p>
     * Der Check wird nur ausgeführt, wenn das DpViewProperty des Record mode hat.
     * <p>
     * (Fehler)
     */
    public static class RECORD_PARAM_WITH_INVALID_SUBPARAM extends AbstractParameterCheck
        {
        public RECORD_PARAM_WITH_INVALID_SUBPARAM()
            {
            // Id 7, placed between the record check with id 6 and the stream check with id 8.
            super(
                    7,
                    AbstractParameter.class,
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.RECORD_PARAM_WITH_INVALID_SUBPARAM.Name"),
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.RECORD_PARAM_WITH_INVALID_SUBPARAM.Description"));
            }

        @Override
        public void checkConstraint(AbstractParameter parameter, ConstraintCheckResult result)
            {
            // Delegates the check of the record's subparameters to the constraint, which fills
            // result.
            ParameterConstraintRecordWithInvalidSubparameter.checkConstraint(parameter, result);
            }
        }

    /**
     * Der Stream-Parameter hat mindestens einen ungueltigen Subparameter.
     * <p>
     * Der Check wird nur ausgeführt, wenn das DpViewProperty des Stream mode hat.
     * <p>
     * (Fehler)
     */
    public static class STREAM_PARAM_WITH_INVALID_SUBPARAM extends AbstractParameterCheck
        {
        public STREAM_PARAM_WITH_INVALID_SUBPARAM()
            {
            // Id 8 sorts before the bit-field check with id 9.
            super(
                    8,
                    AbstractParameter.class,
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.STREAM_PARAM_WITH_INVALID_SUBPARAM.Name"),
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.STREAM_PARAM_WITH_INVALID_SUBPARAM.Description"));
            }

        @Override
        public void checkConstraint(AbstractParameter parameter, ConstraintCheckResult result)
            {
            // Only error messages from the stream constraint reach the monitor.
            ParameterConstraintStreamWithInvalidSubparameter.checkConstraint(parameter, result);
            }
        }

    /**
     * Der Array-Parameter hat mindestens einen ungueltigen Subparameter.
     * <p>
     * Der Check wird nur ausgeführt, wenn das DpViewProperty des Array mode hat.
     * <p>
     * (Fehler)
     */
    public static class ARRAY_PARAM_WITH_INVALID_SUBPARAMETER extends AbstractParameterCheck
        {
        public ARRAY_PARAM_WITH_INVALID_SUBPARAMETER()
            {
            // Id 11, between the array checks with ids 10 and 12.
            super(
                    11,
                    AbstractParameter.class,
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.ARRAY_PARAM_WITH_INVALID_SUBPARAMETER.Name"),
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.ARRAY_PARAM_WITH_INVALID_SUBPARAMETER.Description"));
            }

        @Override
        public void checkConstraint(AbstractParameter parameter, ConstraintCheckResult result)
            {
            // The invalid-subparameter constraint writes into result; the base perform reports its
            // errors.
            ParameterConstraintArrayParameterWithInvalidSubparameter.checkConstraint(parameter, result);
            }
        }

    /**
     * Der Array-Parameter hat mindestens einen Subparameter, welcher kein Record Parameter ist.
     * <p>
     * (Fehler)
     */
    public static class ARRAY_OF_RECORD_PARAM_WITH_INVALID_SUBPARAMETER extends AbstractParameterCheck
        {
        public ARRAY_OF_RECORD_PARAM_WITH_INVALID_SUBPARAMETER()
            {
            // Id 12, the highest id among the delegating checks here.
            super(
                    12,
                    AbstractParameter.class,
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.ARRAY_OF_RECORD_PARAM_WITH_INVALID_SUBPARAMETER.Name"),
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.ARRAY_OF_RECORD_PARAM_WITH_INVALID_SUBPARAMETER.Description"));
            }

        @Override
        public void checkConstraint(AbstractParameter parameter, ConstraintCheckResult result)
            {
            // Delegates to the constraint for arrays whose subparameters are not records; its
            // error messages are reported as ERROR.
            ParameterConstraintArrayOfRecordParameterWithSubparameterOfTypeOtherThanRecord.checkConstraint(parameter,
                    result);
            }
        }

    /**
     * Es gibt einen Parameter, dessen Wert außerhalb der ValueRanges liegt.
     * <p>
     * (Fehler)
     */
    public static class PARAMETER_OUT_OF_RANGE extends AbstractParameterCheck
        {
        /**
         * Ids 27 and 28 sort after every other check in this class.
         */
        public PARAMETER_OUT_OF_RANGE()
            {
            super(
                    27,
                    AbstractParameter.class,
                    AbstractParameterChecks.getString("Checks.AbstractParameterCheck.PARAMETER_OUT_OF_RANGE.Name"),
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.PARAMETER_OUT_OF_RANGE.Description"));
            }

        @Override
        protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception
            {
            // perform is replaced, so the empty default checkConstraint is never reached through
            // it, and a non-parameter fails this cast and ends as FAILURE.
            AbstractParameter parameter = (AbstractParameter) o;

            // Only a ParameterBitFieldProperty is examined; any other property, or null, fails the
            // instanceof test and nothing is reported.
            if (parameter.getProperty() instanceof ParameterBitFieldProperty)
                {
                ParameterBitFieldProperty parameterProperty = (ParameterBitFieldProperty) parameter.getProperty();
                if (parameterProperty.isOutOfRange())
                    {
                    // At most one ERROR result per parameter, built directly with the label
                    // QualityUI.label.ParameterOutOfRange as its description.
                    monitor.receiveResult(new CheckResult(this, fct.getConfiguration(), o, CheckResult.Status.ERROR,
                            getName(), getString("QualityUI.label.ParameterOutOfRange")));
                    }
                }
            }
        }

    /**
     * Es gibt einen Bitfeld-Parameter, dessen Bits sich wiederholen.
     * <p>
     * (Fehler)
     */
    public static class PARAMETER_BIT_FIELD_WITH_REPEATING_BITS extends AbstractParameterCheck
        {
        public PARAMETER_BIT_FIELD_WITH_REPEATING_BITS()
            {
            super(
                    28,
                    AbstractParameter.class,
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.PARAMETER_BIT_FIELD_WITH_REPEATING_BITS.Name"),
                    AbstractParameterChecks
                            .getString("Checks.AbstractParameterCheck.PARAMETER_BIT_FIELD_WITH_REPEATING_BITS.Description"));
            }

        @Override
        protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception
            {
            // As in PARAMETER_OUT_OF_RANGE, only bit-field properties are inspected, and any other
            // or null property gives no result.
            AbstractParameter parameter = (AbstractParameter) o;

            if (parameter.getProperty() instanceof ParameterBitFieldProperty)
                {
                ParameterBitFieldProperty parameterProperty = (ParameterBitFieldProperty) parameter.getProperty();
                if (parameterProperty.hasRepeatingBits())
                    {
                    // The label is a String, so the String overload of sendError is used, giving
                    // one ERROR result named by getName().
                    sendError(monitor, fct, o, getName(),
                            getString("QualityUI.label.ParameterBitFieldWithRepeatingBits"));
                    }
                }
            }
        }

    /**
     * Static so the constructors can call it inside their super(...) arguments, where instance
     * methods are not allowed; the unqualified calls in perform resolve to this method too.
     */
    protected static String getString(String string)
        {
        return ExchangeResources.getString(string);
        }

    }
