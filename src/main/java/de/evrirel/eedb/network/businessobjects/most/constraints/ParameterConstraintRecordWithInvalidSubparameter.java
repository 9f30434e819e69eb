package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.RecordFieldPosition;

import java.util.Iterator;

/**
 * class used to check the record parameter sub-parameter
 */
public class ParameterConstraintRecordWithInvalidSubparameter
{

    /**
     * Exact names only; the Array rule below instead uses a substring match.
     */
    private static final String[] NOT_ALLOWED_RECORD_SUBPARAMETER_TYPE_NAMES =
        new String[] { "Record", "Void" };

    /**
     * checks whether the record has an array that is not at the last position
     * or a subparameter of a type that is not allowed
     * 
     * @param parameter
     * @param pResult
     */
    public static void checkConstraint(AbstractParameter parameter, ConstraintCheckResult pResult)
    {
        ParameterProperty property = parameter.getProperty();
        if (property instanceof ParameterRecordProperty)
        {
            ParameterRecordProperty recordProperty = (ParameterRecordProperty) property;
            Iterator fieldPositionsIter = recordProperty.getFieldPositions().iterator();
            while (fieldPositionsIter.hasNext())
            {
                RecordFieldPosition fieldPosition = (RecordFieldPosition) fieldPositionsIter.next();
                // The iterator's order decides which field is last, so the Array rule depends on
                // getFieldPositions keeping position order.
                String propertyType = fieldPosition.getField().getPropertyTypeName();

                //An Array as Record Subparameter is only allowed as last position of the Record
                if (propertyType.contains("Array") && fieldPositionsIter.hasNext())
                {
                    Object[] args = {parameter.getNameAndNumber()};
                    pResult.addError("ParameterConstraintRecordWithInvalidSubparameter.constraint.ArrayLastPosition", args);
                }

                //Record and Void are not allowed as subparameters of a Record:
                for (String element : NOT_ALLOWED_RECORD_SUBPARAMETER_TYPE_NAMES)
                {
                    // One error per offending field, so a record with two Record fields gets two
                    // identical errors.
                    if (propertyType.equals(element))
                    {
                        Object[] args = {parameter.getNameAndNumber()};
                        pResult.addError("ParameterConstraintRecordWithInvalidSubparameter.constraint.Record", args);
                    }
                }
            }
        }
    }
}
