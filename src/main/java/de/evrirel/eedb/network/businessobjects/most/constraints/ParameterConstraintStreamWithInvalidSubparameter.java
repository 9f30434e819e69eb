/*
 * Validates a stream parameter in two steps, writing errors into the shared check result keyed by
 * the parameter's name and number. First, a discriminator without any stream case is reported.
 * Then every field of every case is looked up by its property type name in a fixed allowed set,
 * and a case holding a disallowed field yields one error. Parameters that are not streams are left
 * untouched.
 */
package de.evrirel.eedb.network.businessobjects.most.constraints;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.StreamFieldPosition;

import java.util.HashSet;
import java.util.Set;

/**
 * Class to check parameter constraint with invalid sub parameter
 */
public class ParameterConstraintStreamWithInvalidSubparameter
{
    /**
     * Holds the exact, case-sensitive type names a stream case field may have; it is filled once
     * when the class loads and only read afterwards.
     */
    private static final Set<String> ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES = new HashSet<String>();
    static
    {
        ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES.add("Boolean");
        ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES.add("BooleanSimple");
        ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES.add("BitField");
        ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES.add("Number");
        ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES.add("Enumeration");
        ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES.add("String");
        ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES.add("LCString");
        ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES.add("Stream");
        ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES.add("CStream");
        ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES.add("ShortStream");
        ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES.add("Void");
        ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES.add("ArrayType");
        ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES.add("RecordType");
    }

    /**
     * check the constraint
     * @param parameter
     * @param pResult
     */
    public static void checkConstraint(AbstractParameter parameter, ConstraintCheckResult pResult)
    {
        ParameterProperty property = parameter.getProperty();
        if (property instanceof ParameterStreamProperty)
        {
            ParameterStreamProperty streamProperty = (ParameterStreamProperty) property;

            //Check if relations between discriminator and case present:
            if (streamProperty.getDiscriminatorParameter() != null && streamProperty.getCases().isEmpty())
            {
                // With no cases the loop below has nothing to visit, so this is the only message
                // such a parameter can get.
                Object[] args = {parameter.getNameAndNumber()};
                pResult.addError("ParameterConstraintStreamWithDiscriminator.constraint.DiscriminatorNotExportableWithoutAStreamCase", args);
            }

            //Check stream subparameter types:
            for (Object streamCaseObj : streamProperty.getCases())
            {
                ParameterStreamCase streamCase = (ParameterStreamCase) streamCaseObj;
                for (Object streamCaseFieldObj : streamCase.getFieldPositions())
                {
                    StreamFieldPosition streamFieldPosition = (StreamFieldPosition) streamCaseFieldObj;
                    String propertyType = streamFieldPosition.getField().getPropertyTypeName();
                    // Any name absent from the set, including a spelling variant of an allowed
                    // one, counts as invalid.
                    if (!ALLOWED_STREAM_SUBPARAMETER_TYPE_NAMES.contains(propertyType))
                    {
                        Object[] args = {parameter.getNameAndNumber()};
                        pResult.addError("ParameterConstraintStreamWithInvalidSubparameter.constraint.Stream", args);
                        // The break leaves only the inner loop, so each case reports at most one
                        // error; a stream with two bad cases gets two.
                        break;
                    }
                }
            }
        }
    }
}
