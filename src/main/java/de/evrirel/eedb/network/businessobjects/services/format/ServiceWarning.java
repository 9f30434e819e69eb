/*
 * Builds validation warnings, each pairing one type from a fixed catalogue of German message
 * templates with its format arguments and the element it concerns. toString renders the message by
 * passing the arguments to String.format on the type's template. If the template has more
 * placeholders than arguments, a fallback text listing the supplied arguments and the raw template
 * is returned instead. Equality and hash code cover the element, the argument contents and the
 * type, so separately built warnings with the same content compare equal and hash alike.
 */
package de.evrirel.eedb.network.businessobjects.services.format;

import de.evrirel.eedb.network.businessobjects.INameable;

import java.util.Arrays;
import java.util.MissingFormatArgumentException;

public class ServiceWarning {
    /**
     * Each constant holds one template whose placeholder count differs: PDU_WITHOUT_SIGNALS takes
     * none, ARRAY_MIN_GREATER_THAN_MAX two and CODING_VALUE_OVER_LIMIT three, so callers must pass
     * arguments matching the chosen constant.
     */
    public static enum ServiceWarningType{
        FIELD_SHIFT_IDENTIFIER_NOT_EQUAL("Die Identifier %s sind nicht gleich"),
        ECU_SENDS_AND_RECEIVES_PDU("Das Steuergerät sendet UND empfängt die PDU %s."),
        PDU_WITHOUT_SIGNALS("Die PDU hat keine Signale!"),
        PDU_WITH_OVERLAPPING_SIGNALS("Die Signale in der PDU überschneiden sich!"),
        PDU_LONGER_THAN_LENGTH("Die Signale in der PDU sind länger als die PDU!"),
        STATICPART_LONGER_THAN_POSSIBLE("Die Signale im StaticPart sind länger als die zugeteilte Länge!"),
        DYNAMICPART_LONGER_THAN_POSSIBLE("Die Signale in einem DynamicPart %s sind länger als die zugeteilte Länge!"),
        SIGNAL_ENCODING_OVERLAPPING("Encodings überschneiden sich."),
        SIGNAL_LOGICAL_ENCODING_TOO_BIG("Ein logischer Wert ist außerhalb des gültigen Bereichs."),
        SIGNAL_PHYSICAL_ENCODING_TOO_BIG("Die physische Obergrenze ist außerhalb des gültigen Bereichs."),
        SIGNAL_PHYSICAL_ENCODING_LOW_HIGHER("Die physische Untergrenze ist größer oder gleich der Obergrenze."),
        SIGNAL_IN_MANY_PDUS("Signal wird in mehreren PDUs verwendet (%s)."),
        CODING_VALUE_NEGATIVE("%s ist negativ, aber Signal hat kein Vorzeichen."),
        CODING_VALUE_OVER_LIMIT("%s ist größer als durch die Signallänge möglich (%s > %s)."),
        UNIT_WITHOUT_PD_REF("%s besitzt keine SI Referenz."),
        ARRAY_MIN_GREATER_THAN_MAX("minimum size(%s) ist größer als maximum size(%s)."),
        ENUM_ELEMENT_NAME_DUPLICATE("Synonym beim Enum \"%s\" existiert mehrfach."),
        ENUM_ELEMENT_NAME_BLANK("Synonym beim Enum \"%s\" ist nicht gesetzt."),
        ENUM_ELEMENT_VALUE_DUPLICATE("Code beim Enum \"%s\" existiert mehrfach."),
        NAME_EXISTS("Name \"%s\" ist bereits vergeben."),
        PARAMETER_CYCLIC_REFERENCE("Zyklische Referenz beim Parameter \"%s\" und \"%s\" vorhanden."),
        DATATYPE_CYCLIC_REFERENCE("Zyklische Referenz Zwischen Datatype \"%s\" und einem referenzierten DataType vorhanden."),
        INT_IDENTIFIER_DUPLICATE("Identifier %d vom %s ist bereits vergeben."),
        PARAMETER_REF_NOT_SET("Parameter Referenz ist nicht gesetzt"),
        MEMBER_PARAM_REF_NOT_SET("Parameter Referenz vom %s ist nicht gesetzt"),
        MEMBER_PARAMETER_REF_NOT_SET("Parent: %s. Parameter Referenz vom Member ist nicht gesetzt"),
        MEMBER_TAG_ID_NOT_SET("TAG ID vom Member ist nicht gesetzt"),
        STRUCTURE_DT_MEMBER_TAG_ID_COLLISION("Folgende Member haben die gleiche TAG ID: %s"),
        METHOD_RETURN_CODE_INVALID("Der vom Return Code referenzierte Enum-Parameter \"%s\" darf nur die Code-Werte 0 und 32-94 haben."),
        EVENT_NO_EVENTGROUP("Event ist in keiner EventGroup."),
        COMPLEX_DATATYPE_TYPE_IS_UNION("Der Typ \"UNION\" ist nicht erlaubt."),
        NAMECHECK_INVALID("Name \"%s\" entspricht nicht der Konvention \"%s\" für Elemente vom Typ \"%s\"."),
        NAMECHECK_INVALID_KEYWORD("Name \"%s\" enthält \"%s\" und entspricht damit nicht der Konvention \"%s\" für Elemente vom Typ \"%s\"."),
        NAMECHECK_INVALID_PREFIXES("Name \"%s\" beginnt mit \"%s\" und entspricht damit nicht der Konvention \"%s\" für Elemente vom Typ \"%s\"."),
        NAMECHECK_INVALID_PARAPREFIX("Der Paramentername \"%s\" beginnt mit \"%s\", dem Prefix des referenzierten DataTypes \"%s\"."),
        NAMECHECK_EMPTY("Name von Element is leer."),
        STRING_NO_MAX_SIZE("Max-Länge muss definiert werden.");

        private final String text;

        private ServiceWarningType(String text) {
            this.text = text;
        }

        /**
         * Surplus arguments are ignored by String.format; only a shortage is caught here. Other
         * format errors, such as a non-integer for the %d in INT_IDENTIFIER_DUPLICATE, are not
         * caught and reach the caller.
         */
        public String getText(Object[] formatParameter) {
            try{
                return String.format(text, formatParameter);
            } catch(MissingFormatArgumentException e){
                // Example: ARRAY_MIN_GREATER_THAN_MAX with the single argument 3 yields "Invalid
                // text format Parameters [3] for minimum size(%s) ist größer als maximum
                // size(%s).".
                return "Invalid text format Parameters ["+parseArray(formatParameter, ",")+"] for " + text;
            }
        }
    }

    /**
     * Combines element, argument contents and type with the usual factor 31; a null element or
     * type adds 0, and Arrays.hashCode gives 0 for a null array, matching the null handling in
     * equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((affectedElement == null) ? 0 : affectedElement.hashCode());
        result = prime * result + Arrays.hashCode(formatTextParameter);
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ServiceWarning other = (ServiceWarning) obj;
        if (affectedElement == null) {
            if (other.affectedElement != null)
                return false;
        } else if (!affectedElement.equals(other.affectedElement))
            return false;
        // Compares the arrays entry by entry rather than by identity; two null arrays count as
        // equal.
        if (!Arrays.equals(formatTextParameter, other.formatTextParameter))
            return false;
        // Enum constants are singletons, so reference comparison is enough.
        if (type != other.type)
            return false;
        return true;
    }

    private final ServiceWarningType type;
    private final Object[] formatTextParameter;
    /**
     * The element the warning is about; it takes part in equality and hashing but does not appear
     * in the rendered text.
     */
    private INameable affectedElement;

    public ServiceWarning(ServiceWarningType type, Object[] formatTextParameter, INameable affectedElement) {
        this.type = type;
        // The array is kept as passed in, so later changes to it by the caller alter both the
        // message and the hash code.
        this.formatTextParameter = formatTextParameter;
        this.affectedElement = affectedElement;
    }

    @Override
    public String toString() {
        return type.getText(formatTextParameter);
    }

    /**
     * Joins the non-null entries with the separator. A separator follows an entry only if it is
     * not at the last index, so {"a", null, "b"} with "," gives "a,b".
     */
    private   static <T> String parseArray(Object[] col, String separator){
        StringBuffer buffy = new StringBuffer();
        for(int i=0; i< col.length; i++){
            Object t = col[i];
            if(t!=null){
                buffy.append(t.toString());
                if(i<col.length-1){
                    buffy.append(separator);
                }
            }
        }
        return buffy.toString();
    }
}
