/*
 * Copies EEDB business objects (functions, parameters, signals and versions) into the generated
 * FCat XML bean tree, using static fillers that each receive an already created bean and the
 * source object. fillFunction is the main entry: it writes the version, then a Method or Property
 * with its optype slots, then the parameter list. fillParameter dispatches on the property class
 * to a type-specific filler, which recurses into records, arrays and streams. A parameter or
 * signal is written inline or referenced by a generated ID depending on the shared tests. When the
 * factory holds no FBlocks, everything counts as shared.
 */
package de.evrirel.eedb.network.exchange.xml.fcat3.exporting;

import com.mostcooperation.BitOriented;
import com.mostcooperation.BitValue;
import com.mostcooperation.DataElement;
import com.mostcooperation.DataElementReference;
import com.mostcooperation.DataType;
import com.mostcooperation.DoubleValueRange;
import com.mostcooperation.FloatValueRange;
import com.mostcooperation.Function;
import com.mostcooperation.Method;
import com.mostcooperation.MethodClass;
import com.mostcooperation.NamedSharedDataElementReference;
import com.mostcooperation.OPType;
import com.mostcooperation.ParamStreamCase;
import com.mostcooperation.ParameterSequence;
import com.mostcooperation.Property;
import com.mostcooperation.PropertyClass;
import com.mostcooperation.SByteValueRange;
import com.mostcooperation.SLongLongValueRange;
import com.mostcooperation.SLongValueRange;
import com.mostcooperation.SWordValueRange;
import com.mostcooperation.SharedDataElementReference;
import com.mostcooperation.SharedSignalReference;
import com.mostcooperation.SignalSequence;
import com.mostcooperation.StreamContents;
import com.mostcooperation.StreamSignal;
import com.mostcooperation.StreamSignalReference;
import com.mostcooperation.StreamSignals;
import com.mostcooperation.StreamSwitch;
import com.mostcooperation.TArrayLegacy;
import com.mostcooperation.TArrayType;
import com.mostcooperation.TBitField;
import com.mostcooperation.TCStream;
import com.mostcooperation.TDouble;
import com.mostcooperation.TEnum;
import com.mostcooperation.TEnumReserved;
import com.mostcooperation.TEnumValue;
import com.mostcooperation.TFloat;
import com.mostcooperation.TLengthCodedString;
import com.mostcooperation.TRecordLegacy;
import com.mostcooperation.TRecordType;
import com.mostcooperation.TSByte;
import com.mostcooperation.TSLong;
import com.mostcooperation.TSLongLong;
import com.mostcooperation.TSWord;
import com.mostcooperation.TShortStream;
import com.mostcooperation.TStream;
import com.mostcooperation.TString;
import com.mostcooperation.TUByte;
import com.mostcooperation.TULong;
import com.mostcooperation.TULongLong;
import com.mostcooperation.TUWord;
import com.mostcooperation.UByteValueRange;
import com.mostcooperation.ULongLongValueRange;
import com.mostcooperation.ULongValueRange;
import com.mostcooperation.UWordValueRange;
import com.mostcooperation.ValueRangeBase;
import com.mostcooperation.VersionEx;

import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.AbstractRecordFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.AccessVisibility;
import de.evrirel.eedb.network.businessobjects.most.BitFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.BitOrientedRange;
import de.evrirel.eedb.network.businessobjects.most.IAccessVisible;
import de.evrirel.eedb.network.businessobjects.most.IParameterStringProperty;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.NumberBigIntegerRange;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayTypeProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterCStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterLCStringProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterPropertyCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordTypeProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterSimpleBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStringProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterVoidProperty;
import de.evrirel.eedb.network.businessobjects.most.SharedReference;
import de.evrirel.eedb.network.businessobjects.most.StreamFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.StreamSignalFieldPosition;
import de.evrirel.eedb.network.exchange.xml.XmlParameterTypeMOST;
import de.evrirel.eedb.network.exchange.xml.fcat3.importing.ImportHelperXSD31;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.collection.OrderedList;
import de.tellevo.util.DateUtils;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * This class represents a helper for the XML export from EEDB.
 */
public class ExportHelperXSD31 {

    /**
     * Element and optype names used by the exporter. fillFunctionMethod and fillFunctionProperty
     * check optype names against the optype constants to pick which slot receives a call.
     */
    public static final String ABORT         = "Abort";
    public static final String ABORT_ACK     = "AbortAck";
    public static final String CATALOG_VERSION = "CatalogVersion";
    public static final String DATA_TYPE     = "DataType";
    public static final String DECREMENT     = "Decrement";
    public static final String ERROR         = "Error";
    public static final String ERROR_ACK     = "ErrorAck";
    public static final String FBLOCK        = "FBlock";
    public static final String FUNCTION      = "Function";
    public static final String GET           = "Get";
    public static final String INCREMENT     = "Increment";
    public static final String METHOD        = "Method";
    public static final String NAME          = "Name";
    public static final String PARAMETERS    = "Parameters";
    public static final String PARAMETER     = "Parameter";
    public static final String PARAMETER_REFERENCE = "ParameterReference";
    public static final String PARAMETER_SEQUENCE  = "ParameterSequence";
    public static final String PROCESSING    = "Processing";
    public static final String PROCESSING_ACK = "ProcessingAck";
    public static final String PROPERTY      = "Property";
    public static final String RESULT        = "Result";
    public static final String RESULT_ACK    = "ResultAck";
    public static final String SELECTOR_BAME = "SelectorName";
    public static final String SET           = "Set";
    public static final String SET_GET       = "SetGet";

    public static final String SHARED_FUNCTIONS  = "SharedFunctions";
    public static final String SHARED_FUNCTION   = "SharedFunction";
    public static final String SHARED_FUNCTION_REFERENCE = "SharedFunctionReference";
    public static final String SHARED_PARAMETER  = "SharedParameter";
    public static final String SHARED_PARAMETERS = "SharedParameters";
    public static final String SHARED_SIGNAL     = "SharedSignal";
    public static final String SHARED_SIGNALS    = "SharedSignals";
    public static final String SHARED_SIGNAL_REFERENCE = "SharedSignalReference";
    public static final String SHARED_PARAMETER_REFERENCE = "SharedParameterReference";
    public static final String SIGNAL_SEQUENCE   = "SignalSequence";
    public static final String SIGNED            = "Signed";
    public static final String START             = "Start";
    public static final String START_ACK         = "StartAck";
    public static final String START_RESULT      = "StartResult";
    public static final String START_RESULT_ACK  = "StartResultAck";
    public static final String STATUS            = "Status";
    public static final String STREAM_PARAM_REFERENCE      = "StreamParamReference";
    public static final String STREAM_SIGNAL     = "StreamSignal";
    public static final String STREAM_SIGNALS    = "StreamSignals";
    public static final String STREAM_SIGNAL_REFERENCE = "StreamSignalReference";
    public static final String STREAM_SWITCH     = "StreamSwitch";
    /**
     * Type tags. fillParameterNumber checks the tag of the resolved XmlParameterTypeMOST against
     * the number tags here, ignoring case.
     */
    public static final String T_ARRAY                  = "TArray";
    public static final String T_BIT_FIELD              = "TBitField";
    public static final String T_BOOL_FIELD             = "TBoolField";
    public static final String T_C_STREAM               = "TCStream";
    public static final String T_ENUM                   = "TEnum";
    public static final String T_ERROR_CODE             = "TErrorCode";
    public static final String T_ERROR_INFO             = "TErrorInfo";
    public static final String T_RECORD                 = "TRecord";
    public static final String T_RECORD_FIELD           = "TRecordField";
    public static final String T_S_BYTE                 = "TSByte";
    public static final String T_S_LONG                 = "TSLong";
    public static final String T_S_WORD                 = "TSWord";
    public static final String T_SHORT_STREAM           = "TShortStream";
    public static final String T_STREAM                 = "TStream";
    public static final String T_STRING                 = "TString";
    public static final String T_U_BYTE                 = "TUByte";
    public static final String T_U_LONG                 = "TULong";
    public static final String T_U_WORD                 = "TUWord";
    public static final String T_U_LONG_LONG            = "TULongLong";
    public static final String T_S_LONG_LONG            = "TSLongLong";
    public static final String T_FLOAT                  = "TFloat";
    public static final String T_DOUBLE                 = "TDouble";
    public static final String T_VOID                   = "TVoid";

    public static final String TYPE_TAG_T_VOID          = "TVoid";

    public static final String UNSIGNED          = "Unsigned";

    /**
     * Maps the name of an AccessVisibility to the schema's access enum. It is filled once in the
     * static block and only read afterwards, so a name missing here yields null from
     * getAccessVisibility.
     */
    private static final HashMap<String, VersionEx.Access.Enum> ACCESS_MAP =
        new HashMap<String, VersionEx.Access.Enum>();

    /**
     * Keyed by method classification name. Names other than the three put below resolve to null.
     */
    private static final HashMap<String, MethodClass.Enum> METHOD_MAP =
        new HashMap<String, MethodClass.Enum>();

    /**
     * Keyed by the occurrence name of a MOSTFunction. Lookup is exact, so any other spelling gives
     * null.
     */
    private static final HashMap<String, Function.Occurrence.Enum> OCCURRENCE_MAP =
        new HashMap<String, Function.Occurrence.Enum>();

    /**
     * Keyed by display names such as "Dynamic Array", including spaces, matched exactly and
     * case-sensitively.
     */
    private static final HashMap<String, PropertyClass.Enum>  PROPERTY_MAP =
        new HashMap<String, PropertyClass.Enum>();

    /**
     * fillSignal looks up only the two keys put here.
     */
    private static final HashMap<String, StreamSignal.Signedness.Enum>  SIGNEDNESS_MAP =
        new HashMap<String, StreamSignal.Signedness.Enum>();

    static {
        // Keys must match getName() of the business objects exactly, since HashMap lookup is
        // case-sensitive. For example, an access visibility named "Public" would not find
        // "public".
        ACCESS_MAP.put("preliminary", VersionEx.Access.PRELIMINARY);
        ACCESS_MAP.put("private",     VersionEx.Access.PRIVATE);
        ACCESS_MAP.put("public",      VersionEx.Access.PUBLIC);


        METHOD_MAP.put("Trigger",   MethodClass.TRIGGER_METHOD);
        METHOD_MAP.put("Unclassified Method", MethodClass.UNCLASSIFIED_METHOD);
        METHOD_MAP.put("Sequence Method",     MethodClass.SEQUENCE_METHOD);



        OCCURRENCE_MAP.put("Conditional", Function.Occurrence.CONDITIONAL);
        OCCURRENCE_MAP.put("Mandatory", Function.Occurrence.MANDATORY);
        OCCURRENCE_MAP.put("Optional",  Function.Occurrence.OPTIONAL);


        PROPERTY_MAP.put("Switch",        PropertyClass.SWITCH);
        PROPERTY_MAP.put("Number",        PropertyClass.NUMBER);
        PROPERTY_MAP.put("Text",          PropertyClass.TEXT);
        PROPERTY_MAP.put("Enumeration",   PropertyClass.ENUMERATION);
        PROPERTY_MAP.put("Boolfield",     PropertyClass.BOOL_FIELD);
        PROPERTY_MAP.put("Bitset",        PropertyClass.BIT_SET);
        PROPERTY_MAP.put("Container",     PropertyClass.CONTAINER);
        PROPERTY_MAP.put("Record",        PropertyClass.RECORD);
        PROPERTY_MAP.put("Array",         PropertyClass.ARRAY);
        PROPERTY_MAP.put("Dynamic Array", PropertyClass.DYNAMIC_ARRAY);
        PROPERTY_MAP.put("Long Array",    PropertyClass.LONG_ARRAY);
        PROPERTY_MAP.put("Map",           PropertyClass.MAP);
        PROPERTY_MAP.put("Unclassified Property", PropertyClass.UNCLASSIFIED_PROPERTY);
        PROPERTY_MAP.put("Sequence Property",     PropertyClass.SEQUENCE_PROPERTY);
        PROPERTY_MAP.put("Collection",            PropertyClass.COLLECTION);

        SIGNEDNESS_MAP.put("Signed", StreamSignal.Signedness.SIGNED);
        SIGNEDNESS_MAP.put("Unsigned", StreamSignal.Signedness.UNSIGNED);
    }

    /**
     * A null classification gives null, and a name unknown to the map also gives null.
     */
    private static PropertyClass.Enum getPropertyClassification(AbstractFunctionClassification propertyClassification) {
        return propertyClassification == null ? null : PROPERTY_MAP.get(propertyClassification.getName());
    }

    /**
     * Null in, null out. Otherwise the visibility's name is looked up in ACCESS_MAP.
     */
    private static VersionEx.Access.Enum getAccessVisibility(AccessVisibility accessVisibility) {
        return accessVisibility == null ? null : ACCESS_MAP.get(accessVisibility.getName());
    }

    /**
     * Only "Signed" and "Unsigned" are mapped. Any other string, including null, returns null.
     */
    private static StreamSignal.Signedness.Enum getSignedness(String signedness) {
        return SIGNEDNESS_MAP.get(signedness);
    }

    /**
     * Same lookup scheme as the property classification, using METHOD_MAP.
     */
    private static MethodClass.Enum getMethodClassification(AbstractFunctionClassification methodClassification) {
        return methodClassification == null ? null : METHOD_MAP.get(methodClassification.getName());
    }

    /**
     * Null occurrence or an unmapped name both give null.
     */
    private static Function.Occurrence.Enum getOccurrence (MOSTFunction.Occurrence occurrence) {

        return occurrence == null ? null : OCCURRENCE_MAP.get(occurrence.getName());
    }

    /**
     * Resolves the unit by name through the generated enum's string table, so the MOST unit name
     * must equal the schema's unit string. A null unit and an unmatched name both fall back to
     * NONE, so a unit is always written.
     */
    private static com.mostcooperation.Number.Unit.Enum getUnit(MOSTUnit imostUnit) {


        if (imostUnit == null) {
            return com.mostcooperation.Number.Unit.NONE;
        }

        com.mostcooperation.Number.Unit.Enum unit = (com.mostcooperation.Number.Unit.Enum)
                com.mostcooperation.Number.Unit.Enum.table.forString(imostUnit.getName());
        return unit == null ? com.mostcooperation.Number.Unit.NONE : unit;
    }

    /**
     * Writes a version's release number, optional author and company, date, optional time, access
     * level and modifications into the bean. The calendar starts at the current moment from
     * Calendar.getInstance() and is overwritten only when the version has a date. An undated
     * version is therefore exported with the export moment as its date.
     */
    static void fillVersion(VersionEx v, Version e) {
        v.setRelease(e.getNumber());

        if (e.getAuthor() != null) {
            v.setAuthor(e.getAuthor());
        }
        if (e.getCompany() != null) {
            v.setCompany(e.getCompany());
        }
        Calendar cal = Calendar.getInstance();
        if (e.getDate() != null) {
            cal.setTime(e.getDate());
        }
        v.setDate(cal);
        // Whether the time of day is written as well depends on DateUtils.useTime4MOST for the
        // original date. That date may be null here even though the calendar was defaulted above.
        if (ExportHelperXSD31.exportTime(e.getDate())) {
            v.setTime(cal);
        }

        // Only versions implementing IAccessVisible carry an access level. Others, and those with
        // none set, get no access attribute.
        if (e instanceof IAccessVisible && ((IAccessVisible)e).getAccessVisibility() != null) {
            v.setAccess(ExportHelperXSD31.getAccessVisibility(((IAccessVisible)e).getAccessVisibility()));
        }
        // Modification entries are produced by ElementFactoryXSD31, which receives the bean
        // directly.
        ElementFactoryXSD31.createModifications(v, e.getModifications());
    }

    /**
     * Copies name, description, optional group and protocol id, then the function version. For a
     * MOSTFunction it then writes the flags, the occurrence, and either a Property or a Method
     * with its optype calls. The parameter list comes last. Functions that are not MOSTFunction
     * get only the common part and the parameters.
     */
    static void fillFunction(Factory fct, Function function, AbstractFunction f) {
        function.setName(f.getName());
        function.setDescription(f.getDescription());
        if (f.getFunctionGroupName() != null) {
            function.setFunctionGroup(f.getFunctionGroupName());
        }
        if (f.getProtocolId() != null) {
            function.setId(f.getProtocolId());
        }

        // create version
        fillVersion(function.addNewFunctionVersion(), f);
        if (f instanceof MOSTFunction) {
            MOSTFunction mostFunction = (MOSTFunction) f;
            // The Boolean wrappers may be null, and null is exported as false rather than leaving
            // the attribute out.
            function.setVirtual(mostFunction.isVirtual() != null && mostFunction.isVirtual());
            function.setWellknown(mostFunction.isWellKnown() != null && mostFunction.isWellKnown());
            function.setOccurrence(ExportHelperXSD31.getOccurrence(mostFunction.getOccurrence()));
            // isProperty chooses between two exclusive branches, so a function never gets both a
            // Property and a Method from here.
            if (mostFunction.isProperty()) {
                fillFunctionProperty(fct, function,mostFunction);
            } else {
                fillFunctionMethod(fct, function,mostFunction);
            }
        }

        fillFunctionParameters(fct, function,f);
    }

    /**
     * Splits the parameters of all optype calls into inline and shared groups, each sorted by
     * exported name. Inline parameters become full Parameter definitions. Each shared parameter
     * becomes a reference by generated ID, followed by named references for every shared reference
     * whose target version is this very function object.
     */
    private static void fillFunctionParameters(Factory fct, Function function, AbstractFunction f) {
        Collection<AbstractParameter> parameters = findParameters(fct, f.getAllOptypeParameters(), false);
        Collection<AbstractParameter> sharedParams = findParameters(fct, f.getAllOptypeParameters(), true);

        // A Parameters element is added even when nothing is listed, so every function gets one,
        // possibly empty.
        if (parameters.isEmpty() && sharedParams.isEmpty()) {
            function.addNewParameters(); // empty
            return;
        }

        Function.Parameters parameter = function.addNewParameters();
        for (AbstractParameter p : parameters) {
            DataElement param = parameter.addNewParameter();
            fillParameter(fct, param,p,f);
        }

        for (AbstractParameter p : sharedParams) {
            SharedDataElementReference tSharedRef = parameter.addNewSharedParameterReference();
            // The generated shared ID, for example "Speed_1", is both the reference name and the
            // nameRef of each named reference below. This ties the aliases to the shared
            // definition.
            String sharedParamName = getParameterName(fct, p);
            tSharedRef.setName(sharedParamName);

            for (SharedReference sharedRef : CollectionsOps.asSortedList(p.getSharedReferences())) {
                // Target versions are compared by identity. References belonging to other
                // functions that share the same parameter produce nothing here.
                if (sharedRef.getTargetVersion() == f) {
                    NamedSharedDataElementReference tNamedRef = parameter.addNewNamedSharedParameterReference();
                    tNamedRef.setName(sharedRef.getName());
                    tNamedRef.setNameRef(sharedParamName);
                    if (sharedRef.getDescription() != null) {
                        tNamedRef.setDescription(sharedRef.getDescription());
                    }
                }
            }
        }
    }

    /**
     * Writes the outer DataElement: name, optional group and description, then a new DataType
     * filled by the type dispatcher. The function is passed on so that Boolfield booleans can be
     * turned into numbers.
     */
    static void fillParameter(Factory fct, DataElement param, AbstractParameter p, AbstractFunction f) {
        param.setName(p.getName());
        if (p.getDataElementGroupName() != null) {
            param.setDataElementGroup(p.getDataElementGroupName());
        }
        if (p.getDescription() != null) {
            param.setDescription(p.getDescription());
        }
        fillParameter(fct, param.addNewDataType(),p,f);
    }

    /**
     * Signedness comes from the signed flag; the bit length is narrowed to short and written only
     * when set.
     */
    static void fillSignal(Factory fct, StreamSignal streamSignal, Signal signal) {
        if (signal.isSigned()) {
            streamSignal.setSignedness(ExportHelperXSD31.getSignedness("Signed"));
        } else {
            streamSignal.setSignedness(ExportHelperXSD31.getSignedness("Unsigned"));
        }
        streamSignal.setName(signal.getName());
        if (signal.getLength() != null) {
            streamSignal.setBitLength(signal.getLength().shortValue());
        }
        if (signal.getDescription() != null) {
            streamSignal.setDescription(signal.getDescription());
        }
    }



    /**
     * Dispatches on the property class and adds one type child to the DataType. Void properties
     * leave it empty, and unmatched classes add nothing. The order of checks matters: a
     * ParameterShortStreamProperty is passed where a ParameterStreamProperty is expected. It must
     * therefore be tested before the general stream branch, or it would be exported as TStream
     * without its max length.
     */
    private static void fillParameter(Factory fct, DataType dataType, AbstractParameter p, AbstractFunction f) {
        ParameterProperty property = p.getProperty();

        if (property instanceof ParameterVoidProperty) {
            return;
        }
        
        // Bitfields are tested before the boolean branch and handed on as
        // ParameterBooleanProperty.
        if (property instanceof ParameterBitFieldProperty) {
            fillParameterBitfield(fct, dataType.addNewTBitField(),(ParameterBooleanProperty)property);
        } else if (property instanceof ParameterSimpleBooleanProperty ||
                   property instanceof ParameterBooleanProperty) {
            // Booleans receive the DataType itself rather than a new child, because
            // fillParameterBoolean may write a number type instead of TBoolean.
            fillParameterBoolean(fct, dataType, property,f);
        } else if (property instanceof ParameterEnumerationProperty) {
            fillParameterEnumeration(fct, dataType.addNewTEnum(),(ParameterEnumerationProperty)property);
        } else if (property instanceof ParameterStringProperty) {
            fillParameterString(fct, dataType.addNewTString(),(ParameterStringProperty) property);
        } else if (property instanceof ParameterLCStringProperty) {
            fillParameterLengthCodedString(fct, dataType.addNewTLengthCodedString(),(ParameterLCStringProperty)property);
        } else if (property instanceof ParameterShortStreamProperty) {
            // The max length is narrowed to short. A null max length leaves the attribute unset
            // before the shared stream contents are filled.
            ParameterShortStreamProperty pShort = (ParameterShortStreamProperty)property;
            TShortStream tStream = dataType.addNewTShortStream();
            if (pShort.getMaxLength() != null) {
                tStream.setMaxLength(pShort.getMaxLength().shortValue());
            }
            fillParameterStream(fct, tStream,pShort);
        } else if (property instanceof ParameterStreamProperty) {
            ParameterStreamProperty pStream = (ParameterStreamProperty)property;
            // Length and minimum length are optional and narrowed to int.
            TStream tStream = dataType.addNewTStream();
            if (pStream.getLength() != null) {
                tStream.setLength(pStream.getLength().intValue());
            }
            if (pStream.getMinLength() != null) {
                tStream.setMinLength(pStream.getMinLength().intValue());
            }
            fillParameterStream(fct, tStream,pStream);
        } else if (property instanceof ParameterCStreamProperty) {
            fillParameterCStream(fct, dataType.addNewTCStream(),(ParameterCStreamProperty)property);
        } else if (property instanceof ParameterNumberProperty) {
            // Numbers also receive the DataType itself, because the concrete element (TUByte,
            // TSLong, ...) depends on the resolved type tag.
            fillParameterNumber(fct, dataType,(ParameterNumberProperty)property);
        } else if (property instanceof ParameterArrayProperty) {
            fillParameterArrayLegacy(fct, dataType.addNewTArrayLegacy(), (ParameterArrayProperty) property);
        } else if (property instanceof ParameterArrayTypeProperty) {
            fillParameterArrayType(fct, dataType.addNewTArrayType(), (AbstractParameterArrayProperty) property);
        } else if (property instanceof ParameterRecordProperty) {
            fillParameterRecordLegacy(fct, dataType.addNewTRecordLegacy(),(ParameterRecordProperty)property);
        } else if (property instanceof ParameterRecordTypeProperty) {
            fillParameterRecordType(fct, dataType.addNewTRecordType(),(ParameterRecordTypeProperty)property);
        }
    }

    /**
     * Walks the fields in position order. A shared field becomes a reference by its generated ID,
     * carrying an alias name and description when the position has a shared reference. Any other
     * field is defined inline with its own DataType. Nested fields get a null function, so the
     * Boolfield number conversion never applies inside records.
     */
    private static void fillParameterRecordLegacy(Factory fct, TRecordLegacy tRecord,
            ParameterRecordProperty p) {

        for (AbstractRecordFieldPosition pos : p.getFieldPositionsOrderByPosition()) {
            if (isSharedParameter(fct, pos.getField())) {
                if (pos.getSharedReference() != null) {
                    NamedSharedDataElementReference tNamedRef = tRecord.addNewNamedSharedRecordFieldReference();
                    tNamedRef.setName(pos.getSharedReference().getName());
                    tNamedRef.setNameRef(getParameterName(fct, pos.getField()));
                    if (pos.getSharedReference().getDescription() != null) {
                        tNamedRef.setDescription(pos.getSharedReference().getDescription());
                    }
                } else {
                    SharedDataElementReference sharedRef = tRecord.addNewSharedRecordFieldReference();
                    sharedRef.setName(getParameterName(fct, pos.getField()));
                }
            } else {
                DataElement tRecordField = tRecord.addNewTRecordField();
                tRecordField.setName(pos.getField().getName());

                if (pos.getField().getDescription() != null) {
                    tRecordField.setDescription(pos.getField().getDescription());
                }
                fillParameter(fct, tRecordField.addNewDataType(), pos.getField(), null);
            }
        }
    }

    /**
     * Same field handling as the legacy record, written into a TRecordType element.
     */
    private static void fillParameterRecordType(Factory fct, TRecordType tRecord,
                                                ParameterRecordTypeProperty p) {

        for (AbstractRecordFieldPosition pos : p.getFieldPositionsOrderByPosition()) {
            if (isSharedParameter(fct, pos.getField())) {
                if (pos.getSharedReference() != null) {
                    NamedSharedDataElementReference tNamedRef = tRecord.addNewNamedSharedRecordFieldReference();
                    tNamedRef.setName(pos.getSharedReference().getName());
                    tNamedRef.setNameRef(getParameterName(fct, pos.getField()));
                    if (pos.getSharedReference().getDescription() != null) {
                        tNamedRef.setDescription(pos.getSharedReference().getDescription());
                    }
                } else {
                    SharedDataElementReference sharedRef = tRecord.addNewSharedRecordFieldReference();
                    sharedRef.setName(getParameterName(fct, pos.getField()));
                }
            } else {
                DataElement tRecordField = tRecord.addNewTRecordField();
                tRecordField.setName(pos.getField().getName());

                if (pos.getField().getDescription() != null) {
                    tRecordField.setDescription(pos.getField().getDescription());
                }
                fillParameter(fct, tRecordField.addNewDataType(), pos.getField(), null);
            }
        }
    }

    /**
     * The max element count is parsed from the size text as a short. A null or empty size leaves
     * the count unset. So does text that Short.parseShort rejects, such as "abc" or "40000" (above
     * 32767), because the exception is ignored.
     */
    private static void fillParameterArrayLegacy(Factory fct, TArrayLegacy tArray,
            ParameterArrayProperty p) {

        String size = p.getSize();
        if (size != null && size.length() > 0) {
            try {
                tArray.setMaxElementCount(Short.parseShort(size));
            } catch (Exception ex) {
                // ignore
            }
        }
        // A null or void element parameter produces no element description. A shared element is
        // referenced by generated ID. Otherwise the element's name, description and type are
        // written directly on the array.
        if (isValidParam(p.getSubParameter())) {
            if (isSharedParameter(fct, p.getSubParameter())) {
                SharedDataElementReference sharedRef = tArray.addNewSharedDataElementReference();
                sharedRef.setName(getParameterName(fct, p.getSubParameter()));
            } else {
                tArray.setName(p.getSubParameter().getName());
                if (p.getSubParameter().getDescription() != null) {
                    tArray.setDescription(p.getSubParameter().getDescription());
                }
                fillParameter(fct, tArray.addNewDataType(), p.getSubParameter(), null);
            }
        }
    }

    /**
     * Like the legacy array, but the count is parsed as a long, so "40000" is accepted here, and
     * the element-count byte length is always written.
     */
    private static void fillParameterArrayType(Factory fct, TArrayType tArray,
            AbstractParameterArrayProperty p) {

        // A null element count defaults to 4 bytes; an element count of 2 is written as 2.
        tArray.setElementCountByteLength(p.getElementCount() != null ? p.getElementCount().shortValue() : 4);
        String size = p.getSize();
        if (size != null && size.length() > 0) {
            try {
                tArray.setMaxElementCount(Long.parseLong(size));
            } catch (Exception ex) {
                // ignore
            }
        }
        if (isValidParam(p.getSubParameter())) {
            if (isSharedParameter(fct, p.getSubParameter())) {
                SharedDataElementReference sharedRef = tArray.addNewSharedDataElementReference();
                sharedRef.setName(getParameterName(fct, p.getSubParameter()));
            } else {
                tArray.setName(p.getSubParameter().getName());
                if (p.getSubParameter().getDescription() != null) {
                    tArray.setDescription(p.getSubParameter().getDescription());
                }
                fillParameter(fct, tArray.addNewDataType(), p.getSubParameter(), null);
            }
        }
    }

    /**
     * Resolves the schema type tag from the parameter type and base type string, then calls the
     * matching filler. A tag matching none of the ten number tags adds nothing to the DataType.
     */
    private static void fillParameterNumber(Factory fct, DataType dataType,
            ParameterNumberProperty p) {

        XmlParameterTypeMOST type = XmlParameterTypeMOST.forMOSTParameterType(p.getType(), p.getBaseTypeString());

        if (type.getTypeTag().equalsIgnoreCase(T_U_BYTE)) {
            fillParameterNumberTUByte(dataType,p);
        } else if (type.getTypeTag().equalsIgnoreCase(T_U_WORD)) {
            fillParameterNumberTUWord(dataType,p);
        } else if (type.getTypeTag().equalsIgnoreCase(T_U_LONG)) {
            fillParameterNumberTULong(dataType,p);
        } else if (type.getTypeTag().equalsIgnoreCase(T_S_BYTE)) {
            fillParameterNumberTSByte(dataType,p);
        } else if (type.getTypeTag().equalsIgnoreCase(T_S_WORD)) {
            fillParameterNumberTSWord(dataType,p);
        } else if (type.getTypeTag().equalsIgnoreCase(T_S_LONG)) {
            fillParameterNumberTSLong(dataType,p);
        } else if (type.getTypeTag().equalsIgnoreCase(T_S_LONG_LONG)) {
            fillParameterNumberTSLongLong(dataType,p);
        } else if (type.getTypeTag().equalsIgnoreCase(T_U_LONG_LONG)) {
            fillParameterNumberTULongLong(dataType,p);
        } else if (type.getTypeTag().equalsIgnoreCase(T_FLOAT)) {
            fillParameterNumberTFloat(dataType,p);
        } else if (type.getTypeTag().equalsIgnoreCase(T_DOUBLE)) {
            fillParameterNumberTDouble(dataType,p);
        }
    }

    /**
     * Float ranges use the float bounds, not the integer lowest and highest values. A range with
     * neither bound is skipped entirely, and one with a single bound gets only that side. The unit
     * is always set, falling back to NONE.
     */
    private static void fillParameterNumberTFloat(DataType dataType,
            ParameterNumberProperty p) {
        TFloat tFloat = dataType.addNewTFloat();

        for (NumberBigIntegerRange r : p.getRangesSorted()) {
            if (r.getFloatMin() == null &&
                r.getFloatMax() == null) {
                continue;
            }
            FloatValueRange range = tFloat.addNewValueRange();
            fillNumberRange(range,r);
            if (r.getFloatMin() != null) {
                range.setMin(r.getFloatMin().floatValue());
            }
            if (r.getFloatMax() != null) {
                range.setMax(r.getFloatMax().floatValue());
            }
        }
        tFloat.setUnit(getUnit(p.getUnit()));
    }

    /**
     * Same as the float case, written with double precision.
     */
    private static void fillParameterNumberTDouble(DataType dataType,
            ParameterNumberProperty p) {
        TDouble tDouble = dataType.addNewTDouble();
        for (NumberBigIntegerRange r : p.getRangesSorted()) {
            if (r.getFloatMin() == null &&
                r.getFloatMax() == null) {
                continue;
            }
            
            DoubleValueRange range = tDouble.addNewValueRange();
            fillNumberRange(range,r);
            if (r.getFloatMin() != null) {
                range.setMin(r.getFloatMin().doubleValue());
            }
            if (r.getFloatMax() != null) {
                range.setMax(r.getFloatMax().doubleValue());
            }
        }
        tDouble.setUnit(ExportHelperXSD31.getUnit(p.getUnit()));
    }

    /**
     * Unsigned 64-bit bounds are passed as BigInteger, since values above Long.MAX_VALUE don't fit
     * a Java long. The step is narrowed to short and the exponent to byte. Bit-oriented sub-ranges
     * follow in the order of getSortedBitRanges.
     */
    private static void fillParameterNumberTULongLong(DataType dataType,
            ParameterNumberProperty p) {
        TULongLong tULongLong = dataType.addNewTULongLong();
        for (NumberBigIntegerRange r : p.getRangesSorted()) {
            if (r.getLowestValue() == null && 
                r.getHighestValue() == null) {
                continue;
            }
            
            ULongLongValueRange range = tULongLong.addNewValueRange();
            fillNumberRange(range,r);
            
            if (r.getLowestValue() != null) {
                range.setMin(r.getLowestValue());
            }
            if (r.getHighestValue() != null) {
                range.setMax(r.getHighestValue());
            }
        }

        tULongLong.setUnit(ExportHelperXSD31.getUnit(p.getUnit()));
        if (p.getStep() != null) {
            tULongLong.setStep(p.getStep().shortValue());
        }
        if (p.getExponent() != null) {
            tULongLong.setExponent(p.getExponent().byteValue());
        }

        for (BitOrientedRange bitRange : p.getSortedBitRanges()) {
            fillBitOriented(tULongLong.addNewBitOriented(), bitRange);
        }
    }

    /**
     * Signed 64-bit bounds fit a Java long, and the step is narrowed to int. Ranges with neither
     * bound are skipped.
     */
    private static void fillParameterNumberTSLongLong(DataType dataType,
            ParameterNumberProperty p) {
        TSLongLong tSLongLong = dataType.addNewTSLongLong();
        for (NumberBigIntegerRange r : p.getRangesSorted()) {
            if (r.getLowestValue() == null && 
                r.getHighestValue() == null) {
                continue;
            }
            
            SLongLongValueRange range = tSLongLong.addNewValueRange();
            fillNumberRange(range,r);
            
            if (r.getLowestValue() != null) {
                range.setMin(r.getLowestValue().longValue());
            }
            if (r.getHighestValue() != null) {
                range.setMax(r.getHighestValue().longValue());
            }
        }

        if (p.getStep() != null) {
            tSLongLong.setStep(p.getStep().intValue());
        }

        tSLongLong.setUnit(ExportHelperXSD31.getUnit(p.getUnit()));

        if (p.getExponent() != null) {
            tSLongLong.setExponent(p.getExponent().byteValue());
        }
    }

    /**
     * Signed 32-bit bounds are narrowed to int. Ranges are taken from getRanges, so they are
     * written in the order that collection yields.
     */
    private static void fillParameterNumberTSLong(DataType dataType,
            ParameterNumberProperty p) {
        TSLong tSLong = dataType.addNewTSLong();
        for (NumberBigIntegerRange r : p.getRanges()) {
            if (r.getLowestValue() == null && 
                r.getHighestValue() == null) {
                continue;
            }
            
            SLongValueRange range = tSLong.addNewValueRange();
            fillNumberRange(range,r);
            
            if (r.getLowestValue() != null) {
                range.setMin(r.getLowestValue().intValue());
            }
            if (r.getHighestValue() != null) {
                range.setMax(r.getHighestValue().intValue());
            }
        }
        if (p.getStep() != null) {
            tSLong.setStep(p.getStep().intValue());
        }
        tSLong.setUnit(ExportHelperXSD31.getUnit(p.getUnit()));
        
        if (p.getExponent() != null) {
            tSLong.setExponent(p.getExponent().byteValue());
        }
    }

    /**
     * Signed 16-bit bounds and the step are narrowed to short. The exponent is written as 0 when
     * absent, so TSWord always carries one.
     */
    private static void fillParameterNumberTSWord(DataType dataType,
            ParameterNumberProperty p) {
        TSWord tSWord = dataType.addNewTSWord();
        for (NumberBigIntegerRange r : p.getRangesSorted()) {
            if (r.getLowestValue() == null && 
                r.getHighestValue() == null) {
                continue;
            }
            
            SWordValueRange range = tSWord.addNewValueRange();
            fillNumberRange(range,r);
            
            if (r.getLowestValue() != null) {
                range.setMin(r.getLowestValue().shortValue());
            }
            if (r.getHighestValue() != null) {
                range.setMax(r.getHighestValue().shortValue());
            }
        }
        tSWord.setUnit(ExportHelperXSD31.getUnit(p.getUnit()));
        tSWord.setExponent(p.getExponent() != null ? p.getExponent().byteValue() : (byte)0);
        if (p.getStep() != null) {
            tSWord.setStep(p.getStep().shortValue());
        }
        if (p.getExponent() != null) {
            tSWord.setExponent(p.getExponent().byteValue());
        }
    }

    /**
     * Signed byte bounds are narrowed to byte. No exponent or bit ranges are written for this
     * type.
     */
    private static void fillParameterNumberTSByte(DataType dataType,
            ParameterNumberProperty p) {
        TSByte tSByte = dataType.addNewTSByte();

        for (NumberBigIntegerRange r : p.getRangesSorted()) {
            if (r.getLowestValue() == null && 
                r.getHighestValue() == null) {
                continue;
            }
            
            SByteValueRange range = tSByte.addNewValueRange();
            fillNumberRange(range,r);

            if (r.getLowestValue() != null) {
                range.setMin(r.getLowestValue().byteValue());
            }
            if (r.getHighestValue() != null) {
                range.setMax(r.getHighestValue().byteValue());
            }
        }
        tSByte.setUnit(ExportHelperXSD31.getUnit(p.getUnit()));
        if (p.getStep() != null) {
            tSByte.setStep(p.getStep().shortValue());
        }
    }

    /**
     * Unsigned 32-bit bounds are held in a long, since values up to 4294967295 exceed int. An
     * absent exponent is written as 0. Bit-oriented ranges are appended after the scalar
     * attributes.
     */
    private static void fillParameterNumberTULong(DataType dataType,
            ParameterNumberProperty p) {
        TULong tULong = dataType.addNewTULong();
        for (NumberBigIntegerRange r : p.getRanges()) {
            if (r.getLowestValue() == null && 
                r.getHighestValue() == null) {
                continue;
            }
            
            ULongValueRange range = tULong.addNewValueRange();
            fillNumberRange(range,r);

            if (r.getLowestValue() != null) {
                range.setMin(r.getLowestValue().longValue());
            }
            if (r.getHighestValue() != null) {
                range.setMax(r.getHighestValue().longValue());
            }
        }
        if (p.getStep() != null) {
            tULong.setStep(p.getStep().intValue());
        }
        tULong.setUnit(ExportHelperXSD31.getUnit(p.getUnit()));
        tULong.setExponent(p.getExponent() != null ? p.getExponent().byteValue() : (byte)0);
        if (p.getExponent() != null) {
            tULong.setExponent(p.getExponent().byteValue());
        }

        for (BitOrientedRange bitRange : p.getSortedBitRanges()) {
            fillBitOriented(tULong.addNewBitOriented(), bitRange);
        }
    }

    /**
     * Unsigned 16-bit bounds are held in an int, because 65535 exceeds short.
     */
    private static void fillParameterNumberTUWord(DataType dataType,
            ParameterNumberProperty p) {
        TUWord tUWord = dataType.addNewTUWord();
        for (NumberBigIntegerRange r : p.getRangesSorted()) {
            if (r.getLowestValue() == null && 
                r.getHighestValue() == null) {
                continue;
            }
            
            UWordValueRange range = tUWord.addNewValueRange();
            fillNumberRange(range,r);

            if (r.getLowestValue() != null) {
                range.setMin(r.getLowestValue().intValue());
            }
            if (r.getHighestValue() != null) {
                range.setMax(r.getHighestValue().intValue());
            }
        }
        tUWord.setUnit(ExportHelperXSD31.getUnit(p.getUnit()));
        if (p.getStep() != null) {
            tUWord.setStep(p.getStep().shortValue());
        }
        if (p.getExponent() != null) {
            tUWord.setExponent(p.getExponent().byteValue());
        }

        for (BitOrientedRange bitRange : p.getSortedBitRanges()) {
            fillBitOriented(tUWord.addNewBitOriented(), bitRange);
        }
    }

    /**
     * Unsigned byte bounds are held in a short, because 255 exceeds Java's signed byte.
     * Bit-oriented ranges are appended last.
     */
    private static void fillParameterNumberTUByte(DataType dataType,
            ParameterNumberProperty p) {
        TUByte tUByte = dataType.addNewTUByte();

        for (NumberBigIntegerRange r : p.getRangesSorted()) {
            if (r.getLowestValue() == null && 
                r.getHighestValue() == null) {
                continue;
            }
            
            UByteValueRange range = tUByte.addNewValueRange();
            fillNumberRange(range,r);

            if (r.getLowestValue() != null) {
                range.setMin(r.getLowestValue().shortValue());
            }
            if (r.getHighestValue() != null) {
                range.setMax(r.getHighestValue().shortValue());
            }
        }
        tUByte.setUnit(ExportHelperXSD31.getUnit(p.getUnit()));

        if (p.getStep() != null) {
            tUByte.setStep(p.getStep().shortValue());
        }
        if (p.getExponent() != null) {
            tUByte.setExponent(p.getExponent().byteValue());
        }

        for (BitOrientedRange bitRange : p.getSortedBitRanges()) {
            fillBitOriented(tUByte.addNewBitOriented(), bitRange);
        }
    }

    /**
     * Name and description are copied only when StringUtilities.notEmpty accepts them, so blank
     * values leave the attributes absent.
     */
    private static void fillNumberRange(ValueRangeBase range, NumberBigIntegerRange r) {
        if (StringUtilities.notEmpty(r.getName())) {
            range.setName(r.getName());
        }
        if (StringUtilities.notEmpty(r.getDescription())) {
            range.setDescription(r.getDescription());
        }
    }

    /**
     * A missing bit position is written as 0, and the length is optional. For example, a range at
     * bit 4 of length 3 gives bitPos 4 and bitLength 3.
     */
    private static void fillBitOriented(BitOriented bo, BitOrientedRange range) {
        bo.setBitPos((short)(range.getBitPosition() == null
                           ? 0 : range.getBitPosition().intValue()));
        if (range.getBitLength() != null) {
            bo.setBitLength((short)range.getBitLength().intValue());
        }
        bo.setName(
                range.getName());
        if (range.getDescription() != null) {
            bo.setDescription(
                    range.getDescription());
        }
    }

    /**
     * The max length is copied when present. The media type is written in its toString form, or as
     * null when absent.
     */
    private static void fillParameterCStream(Factory fct, TCStream tCStream,
            ParameterCStreamProperty p) {
        if (p.getMaxLength() != null) {
            tCStream.setMaxLength(p.getMaxLength());
        }
        tCStream.setMediaType(p.getMediaType() != null ? p.getMediaType().toString() : null);
    }

    /**
     * Streams flagged empty get no contents. Otherwise the parameter and signal definitions come
     * first. Then comes either a StreamSwitch for complex streams, or a ParameterSequence and/or
     * SignalSequence, each added only if some case references parameters or signals respectively.
     */
    private static void fillParameterStream(
            Factory fct, StreamContents tStream, ParameterStreamProperty p) {
        if (p.isEmptyStream()) {
            return;
        }
        fillStreamParameters(fct, tStream, p);
        fillStreamSignals(fct, tStream, p);
        if (p.isComplexStream()) {
            fillParameterStreamSwitch(fct, tStream.addNewStreamSwitch(),p);
        } else {
            if (hasSequenceReferences(p, true)) { // ParameterSequence
                fillParameterSequence(fct, tStream.addNewParameterSequence(),p);
            }
            if (hasSequenceReferences(p, false)) { // SignalSequence
                fillSignalSequence(fct, tStream.addNewSignalSequence(), p);
            }
        }
    }

    /**
     * Defines each distinct non-void field of the stream once. The Parameters element is created
     * lazily, so a stream whose fields are all void gets none. Plain parameters are deduplicated
     * through a HashSet of the objects, and shared references through a set of generated IDs.
     * Named shared references are written for every position that has one, without deduplication:
     * one shared parameter used twice with aliases A and B yields two named references.
     */
    private static void fillStreamParameters(Factory fct, StreamContents tStream, ParameterStreamProperty p) {
        StreamContents.Parameters parameters = null;

        Collection<StreamFieldPosition> allPos = p.getFieldPositions();
        Collection<String> sharedParamRefsAdded = new HashSet<String>();
        Collection<AbstractParameter> paramsAdded = new HashSet<AbstractParameter>();
        for (StreamFieldPosition pos : allPos) {
            AbstractParameter param = pos.getField();
            if (pos.getField().isTypeVoid()) {
                continue;
            }
            if (parameters == null) {
                parameters = tStream.addNewParameters();
            }
            if (isSharedParameter(fct, param)) {
                String sharedParamRef = getParameterName(fct,param);
                if (pos.getSharedReference() != null) {
                    NamedSharedDataElementReference tNamedRef = parameters.addNewNamedSharedParameterReference();
                    tNamedRef.setName(pos.getSharedReference().getName());
                    tNamedRef.setNameRef(sharedParamRef);
                    if (pos.getSharedReference().getDescription() != null) {
                        tNamedRef.setDescription(pos.getSharedReference().getDescription());
                    }
                } else {
                    if (!sharedParamRefsAdded.contains(sharedParamRef)) {
                        SharedDataElementReference sharedRef = parameters.addNewSharedParameterReference();
                        sharedRef.setName(sharedParamRef);
                        sharedParamRefsAdded.add(sharedParamRef);
                    }
                }
            } else {
                if (!paramsAdded.contains(param)) {
                    fillParameter(fct, parameters.addNewParameter(), param, null);
                    paramsAdded.add(param);
                }
            }
        }
    }

    /**
     * Lists the signals in the order getAllSignals yields. Shared signals become references by
     * generated ID, and the others are defined inline. No StreamSignals element is added when
     * there are no signals.
     */
    private static void fillStreamSignals(Factory fct,
            StreamContents tStream, ParameterStreamProperty p) {

        Collection<Signal> signals = p.getAllSignals();

        if (!signals.isEmpty()) {
            StreamSignals streamSignals = tStream.addNewStreamSignals();
            for (Signal signal : signals) {
                if (isSharedSignal(fct, signal)) {
                    SharedSignalReference sharedRef = streamSignals.addNewSharedSignalReference();
                    sharedRef.setName(getSignalName(fct,signal));
                } else {
                    fillSignal(fct, streamSignals.addNewStreamSignal(),signal);
                }
            }
        }
    }

    /**
     * Flattens all cases, in indicator order, into one sequence. Each case with a non-empty
     * description overwrites the sequence description, so the last such case wins. Void or null
     * fields are skipped, and cyclic positions become repeated references. A position's shared
     * reference name is preferred over the parameter's exported name.
     */
    private static void fillParameterSequence(Factory fct,
            ParameterSequence parameterSequence, ParameterStreamProperty p) {

        for (ParameterPropertyCase parameterPropertyCase : p.getCasesOrderByIndicator()) {
            ParameterStreamCase c = (ParameterStreamCase) parameterPropertyCase;

            if (StringUtilities.notEmpty(c.getDescription())) {
                parameterSequence.setDescription(c.getDescription());
            }

            for (StreamFieldPosition pos : c.getFieldPositions()) {
                if (ExportHelperXSD31.isValidParam(pos.getField())) {
                    if (pos.isCyclic()) {
                        DataElementReference streamParamReference = parameterSequence.addNewStreamParamReferenceRepeated();
                        streamParamReference.setName(ExportHelperXSD31.getParameterOrSharedRefName(fct, pos));
                    } else {
                        DataElementReference streamParamReference = parameterSequence.addNewStreamParamReference();
                        streamParamReference.setName(ExportHelperXSD31.getParameterOrSharedRefName(fct, pos));
                    }
                }
            }
        }
    }

    /**
     * Like the parameter sequence, but for signals. Descriptions and byte order are overwritten
     * case by case, so the last case with signal positions and a known byte order decides. Signal
     * references use the generated ID for shared signals.
     */
    private static void fillSignalSequence(Factory fct, SignalSequence signalSequence, ParameterStreamProperty p) {

        for (ParameterPropertyCase parameterPropertyCase : p.getCasesOrderByIndicator()) {
            ParameterStreamCase c = (ParameterStreamCase) parameterPropertyCase;

            if (StringUtilities.notEmpty(c.getDescription())) {
                signalSequence.setDescription(c.getDescription());
            }

            // getByteOrder returns null for values other than little and big endian, which leaves
            // any earlier byte order in place.
            if (!c.getStreamSignalFieldPositions().isEmpty() && getByteOrder(c) != null) {
                signalSequence.setByteOrder(getByteOrder(c));
            }

            for (StreamSignalFieldPosition streamSignalFieldPosition : c.getStreamSignalFieldPositions()) {

                if (streamSignalFieldPosition.isCyclic()) {
                    StreamSignalReference streamSignalReference = signalSequence.addNewStreamSignalReferenceRepeated();
                    streamSignalReference.setName(getSignalName(fct,streamSignalFieldPosition.getSignal()));
                } else {
                    StreamSignalReference streamSignalReference = signalSequence.addNewStreamSignalReference();
                    streamSignalReference.setName(getSignalName(fct, streamSignalFieldPosition.getSignal()));
                }
            }

        }
    }

    /**
     * The selector is the exported name of the discriminator parameter. One ParamStreamCase
     * follows for each case, in indicator order.
     */
    private static void fillParameterStreamSwitch(Factory fct,
            StreamSwitch tStreamSwitch, ParameterStreamProperty p) {

        tStreamSwitch.setSelectorName(getParameterName(fct,p.getDiscriminatorParameter()));
        for (ParameterPropertyCase c : p.getCasesOrderByIndicator()) {
            fillParameterStreamCase(fct, tStreamSwitch.addNewParamStreamCase(),(ParameterStreamCase)c);
        }
    }

    /**
     * Without an indicator the case has no selector bounds. An indicator with an empty highest
     * value is a single value: lowest "5" and highest "" give min 5 and max 5. Fields that are
     * null or void are left out of the case's references.
     */
    private static void fillParameterStreamCase(Factory fct,
            ParamStreamCase paramStreamCase, ParameterStreamCase c) {
        if (c.getIndicator() != null) {
            paramStreamCase.addNewMinSelectorValue().setStringValue(c.getIndicator().getLowestValueAsString());
            paramStreamCase.addNewMaxSelectorValue().setStringValue(
                    c.getIndicator().getHighestValueAsString().isEmpty() ? c.getIndicator().getLowestValueAsString()
                            : c.getIndicator().getHighestValueAsString());
        }
        if(StringUtilities.isNotEmpty(c.getDescription())) {
            paramStreamCase.setDescription(c.getDescription());
        }

        for (StreamFieldPosition pos : c.getFieldPositions()) {
            if (!isValidParam(pos.getField())) {
                continue;
            }
            DataElementReference streamParamReference = paramStreamCase.addNewStreamParamReference();
            streamParamReference.setName(
                    getParameterOrSharedRefName(fct,pos));
        }
    }

    /**
     * Any byte order other than the two handled here, including null, gives null.
     */
    private static SignalSequence.ByteOrder.Enum getByteOrder(ParameterStreamCase c) {
        if (c.getByteOrder() == ParameterStreamCase.ByteOrder.LittleEndian) {
            return SignalSequence.ByteOrder.LITTLE_ENDIAN;
        } else if (c.getByteOrder() == ParameterStreamCase.ByteOrder.BigEndian) {
            return SignalSequence.ByteOrder.BIG_ENDIAN;
        }
        return null;
    }

    /**
     * Returns true as soon as any case has fields (searchParams true) or signals (false). A stream
     * without cases gives false for both, so neither sequence is written.
     */
    private static boolean hasSequenceReferences(ParameterStreamProperty p, boolean searchParams) {

        for (ParameterPropertyCase c : p.getCasesOrderByIndicator()) {
            ParameterStreamCase psc = (ParameterStreamCase)c;
            if (searchParams) {
                if (!psc.getFields().isEmpty()) {
                    return true;
                }
            } else {
                if (!psc.getSignals().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only a positive length is written as max size; null or 0 leaves the attribute out.
     */
    private static void fillParameterString(Factory fct, TString tString,
            IParameterStringProperty p) {
        
        if (p.getLength() != null && p.getLength().intValue() > 0) {
            tString.setMaxSize(p.getLength().intValue());
        }
    }

    /**
     * Same rule as for plain strings: a null or non-positive length adds no max size.
     */
    private static void fillParameterLengthCodedString(Factory fct,
            TLengthCodedString tLengthCodedString,
            ParameterLCStringProperty property) {

        if (property.getLength() != null && property.getLength().intValue() > 0) {
            tLengthCodedString.setMaxSize(property.getLength().intValue());
        }
    }

    /**
     * Each case becomes either a reserved block or a single value. Reserved cases and ranges both
     * become TEnumReserved spanning lowest to highest value: reserved ones are labelled with their
     * symbolic name, ranges with their description. Plain values take their code from the maximum
     * value. Any missing number is exported as 0; a reserved case with lowest 16 and no highest
     * yields start 16 and end 0.
     */
    private static void fillParameterEnumeration(Factory fct, TEnum tEnum,
            ParameterEnumerationProperty p) {

        for (ParameterPropertyCase c : p.getCasesOrderByIndicator()) {
            ParameterEnumerationCase enumCase = (ParameterEnumerationCase)c;
            Integer low  = enumCase.getLowestValueAsInteger();
            Integer high = enumCase.getHighestValueAsInteger();
            Integer max  = enumCase.getMaximumValue();

            if (enumCase.isReserved() || enumCase.isRange()) {
                TEnumReserved tEnumReserved = tEnum.addNewTEnumReserved();
                tEnumReserved.setDisplayName(enumCase.isReserved() ?
                                         enumCase.getSymbolicName() : enumCase.getDescription());
                tEnumReserved.setStartCode(low != null
                                             ? BigInteger.valueOf(low.intValue())
                                             : BigInteger.ZERO);
                tEnumReserved.setEndCode(high != null
                                           ? BigInteger.valueOf(high.intValue())
                                           : BigInteger.ZERO);

            } else {
                TEnumValue tEnumValue = tEnum.addNewTEnumValue();
                tEnumValue.setName(enumCase.getSymbolicName());
                tEnumValue.setDescription(enumCase.getDescription());
                tEnumValue.setCode(max != null ? BigInteger.valueOf(max.intValue()): BigInteger.ZERO);
            }
        }
    }

    /**
     * Writes TBoolean unless the parameter is a legacy boolean in a function classified
     * "Boolfield", with more than one case and a non-Boolean base type. In that case it builds a
     * temporary number property of the matching unsigned base type and turns each case with a
     * lowest value into a consecutive bit range. That number is then exported instead. Nested
     * parameters arrive with a null function and therefore always stay TBoolean.
     */
    private static void fillParameterBoolean(Factory fct, DataType dataType,
            ParameterProperty p, AbstractFunction f) {

        if (p.isTypeBooleanLegacy() &&
            f           != null &&
            "Boolfield".equals(f.getFunctionClassificationName())) {

            ParameterBooleanProperty boolProperty = (ParameterBooleanProperty)p;
            // numbers with more than 1 bit are modelled as ParameterBooleanProperty
            // => export as TUByte..TUlong
            if (boolProperty.getCases().size() > 1 &&
                boolProperty.getBaseType() != ParameterBooleanProperty.ParameterBooleanBaseType.Boolean) {
                // MOST26Handling => Number with Bit Ranges
                ParameterNumberProperty numberProp =
                new ParameterNumberProperty(ImportHelperXSD31.findMOSTParamType("Number"));
                // Base types other than the three unsigned ones leave the base type string unset
                // on the temporary property.
                switch(boolProperty.getBaseType()) {
                    case UnsignedByte: numberProp.setBaseTypeString(ParameterNumberProperty.NumberBaseType.UnsignedByte.getName()); break;
                    case UnsignedWord: numberProp.setBaseTypeString(ParameterNumberProperty.NumberBaseType.UnsignedWord.getName()); break;
                    case UnsignedLong: numberProp.setBaseTypeString(ParameterNumberProperty.NumberBaseType.UnsignedLong.getName()); break;
                    default: break;
                }

                // Bits are packed from position 0 in case order. Length is highest minus lowest,
                // or 1 when highest is null: cases 0–3 and 3–4 give ranges at pos 0 length 3 and
                // pos 3 length 1. Cases without a lowest value are skipped and don't advance the
                // position.
                int pos = 0;
                for (ParameterPropertyCase c : boolProperty.getCases()) {
                    if (c.getLowestValue() == null) {
                        continue;
                    }
                    int length = c.getHighestValue() != null ?
                                 c.getHighestValue().intValue() - c.getLowestValue().intValue() : 1;
                    BitOrientedRange range = new BitOrientedRange(pos,length);
                    // Only BitFieldPosition cases supply a name, taken from their true
                    // description.
                    if (c instanceof BitFieldPosition) {
                        range.setName(((BitFieldPosition)c).getTrueDescription());
                    }
                    numberProp.addBitRange(range);
                    pos += length;
                }
                fillParameterNumber(fct, dataType,numberProp);
                // Returning here keeps the TBoolean below from being added as well.
                return;
            }
        }

        dataType.addNewTBoolean();
    }

    /**
     * The total byte length defaults to 1 when unset. Bits are named "0", "1", ... by their index
     * in indicator order, not by their position. The bit position comes from the maximum value of
     * the case's position when present. Each bit's length is set to the total byte length.
     */
    private static void fillParameterBitfield(Factory fct,
            TBitField tBitField, ParameterBooleanProperty p) {
        tBitField.setTotalByteLength(p.getLength() != null ? p.getLength().shortValue() : 1);
        int index = 0;
        for (ParameterPropertyCase c : p.getCasesOrderByIndicator()) {
            BitFieldPosition casePos = (BitFieldPosition) c;
            BitValue bitValue = tBitField.addNewBitValue();
            bitValue.setName(String.valueOf(index++));
            bitValue.setTrueDisplayName(casePos.getTrueDescription());
            bitValue.setFalseDisplayName(casePos.getFalseDescription());
            bitValue.setBitLength(tBitField.getTotalByteLength());

            if (casePos.getPosition() != null
                 && casePos.getPosition().getMaximumValue() != null) {
                bitValue.setBitPos(casePos.getPosition().getMaximumValue().shortValue());
            }
        }
    }

    /**
     * Adds a Method, classified when a classification exists, and builds one OPType per optype
     * call in optype order, each with its channel and parameter references. Each OPType is stored
     * in the Method slot whose constant matches the optype name. A call matching none of the
     * listed constants is built but not attached.
     */
    private static Method fillFunctionMethod(Factory fct, Function function, MOSTFunction f) {
        Method method = function.addNewMethod();
        if (f.getFunctionClassification() != null) {
            method.setClass1(getMethodClassification(f.getFunctionClassification()));
        }

        for(OptypeCall c : f.getOptypeCallsOrderByOptype()) {
            OPType optype = OPType.Factory.newInstance();
            fillOpTypeChannel(optype, c);
            OrderedList<? extends OptypeCallPosition> elems = c.getOptypeCallPositions();
            fillParameterReference(fct, optype, elems);

            if (c.getOptype().getName() == START) {
                method.setStart(optype);
            } else if (c.getOptype().getName() == ABORT) {
                method.setAbort(optype);
            } else if (c.getOptype().getName() == START_RESULT) {
                method.setStartResult(optype);
            } else if (c.getOptype().getName() == START_RESULT_ACK) {
                method.setStartResultAck(optype);
            } else if (c.getOptype().getName() == ABORT_ACK) {
                method.setAbortAck(optype);
            } else if (c.getOptype().getName() == START_ACK) {
                method.setStartAck(optype);
            } else if (c.getOptype().getName() == ERROR_ACK) {
                method.setErrorAck(optype);
            } else if (c.getOptype().getName() == PROCESSING_ACK) {
                method.setProcessingAck(optype);
            } else if (c.getOptype().getName() == PROCESSING) {
                method.setProcessing(optype);
            } else if (c.getOptype().getName() == RESULT) {
                method.setResult(optype);
            } else if (c.getOptype().getName() == RESULT_ACK) {
                method.setResultAck(optype);
            } else if (c.getOptype().getName() == ERROR) {
                method.setError(optype);
            }
        }
        return method;
    }

    /**
     * Counterpart of fillFunctionMethod for properties: an optional class and notification, then
     * one OPType per call. Each OPType goes into the Set, Get, SetGet, Increment, Decrement,
     * Status, Error or ErrorAck slot, and names matching none of these are dropped.
     */
    private static Property fillFunctionProperty(Factory fct, Function function, MOSTFunction f) {
        Property property = function .addNewProperty();
        if (f.getFunctionClassification() != null) {
            property.setClass1(getPropertyClassification(f.getFunctionClassification()));
        }
        if (f.getPropertyNotification() != null) {
            property.setNotification(f.getPropertyNotification());
        }
        for(OptypeCall c : f.getOptypeCallsOrderByOptype()) {
            OPType optype = OPType.Factory.newInstance();
            fillOpTypeChannel(optype, c);
            OrderedList<? extends OptypeCallPosition> elems = c.getOptypeCallPositions();
            fillParameterReference(fct, optype, elems);

            if (c.getOptype().getName() == SET) {
                property.setSet(optype);
            } else if (c.getOptype().getName() == GET) {
                property.setGet(optype);
            } else if (c.getOptype().getName() == SET_GET) {
                property.setSetGet(optype);
            } else if (c.getOptype().getName() == INCREMENT) {
                property.setIncrement(optype);
            } else if (c.getOptype().getName() == DECREMENT) {
                property.setDecrement(optype);
            } else if (c.getOptype().getName() == STATUS) {
                property.setStatus(optype);
            } else if (c.getOptype().getName() == ERROR) {
                property.setError(optype);
            } else if (c.getOptype().getName() == ERROR_ACK) {
                property.setErrorAck(optype);
            }
        }
        return property;
    }

    /**
     * Maps the four channel values onto the integer codes 1 to 4 of the generated enum. A null
     * channel or any other value leaves the channel unset.
     */
    private static void fillOpTypeChannel(OPType optype, OptypeCall c) {
        if (c.getChannel() != null) {
            switch(c.getChannel()) {
                case CONTROL:   optype.setChannel(OPType.Channel.Enum.forInt(1)); break;
                case MOST_HIGH: optype.setChannel(OPType.Channel.Enum.forInt(2)); break;
                case ETHERNET:  optype.setChannel(OPType.Channel.Enum.forInt(3)); break;
                case OTHER:     optype.setChannel(OPType.Channel.Enum.forInt(4)); break;
                default: break;
            }
        }
    }

    /**
     * Adds one reference per non-void argument, in list order. A position with a shared reference
     * uses that reference's name, which matches the alias written among the function's parameters.
     * Otherwise the parameter's exported name is used.
     */
    private static void fillParameterReference(Factory fct, OPType optype, OrderedList<? extends OptypeCallPosition> elems) {
        for (OptypeCallPosition pos : elems) {
            if(isValidParam(pos.getArgument())) {
                DataElementReference parameterReference = optype.addNewParameterReference();
                AbstractParameter p = pos.getArgument();
                if (pos.getSharedReference() != null) {
                    parameterReference.setName(pos.getSharedReference().getName());
                } else {
                    parameterReference.setName(getParameterName(fct,p));
                }
            }
        }
   }

    /**
     * Drops void parameters and keeps the order of the rest.
     */
    private static Collection<AbstractParameter> validParams(Collection<AbstractParameter> params) {
        Collection<AbstractParameter> parameters = new ArrayList<AbstractParameter>();

        for (AbstractParameter p : params) {
            if (!p.isTypeVoid()) {
                parameters.add(p);
            }
        }
        return parameters;
    }

    /**
     * Null counts as invalid, so callers can pass optional sub-parameters and fields straight in.
     */
    private static boolean isValidParam(AbstractParameter p) {
        return p != null && !p.isTypeVoid();
    }

    /**
     * Collects either the non-shared or the shared valid parameters. The TreeSet relies on
     * AbstractParameter's natural ordering and drops entries that compare equal under it. The
     * result is then re-sorted by exported name.
     */
    private static Collection<AbstractParameter> findParameters(Factory fct, Collection<? extends AbstractParameter> allParams, boolean shared) {
        Collection<AbstractParameter> parameters = new TreeSet<AbstractParameter>();

        for (AbstractParameter p : allParams) {
            if (isValidParam(p)) {
                if (!shared && !isSharedParameter(fct, p) || shared && isSharedParameter(fct, p)) {
                    parameters.add(p);
                }
            }
        }
        return sortedParameters(fct, parameters);
    }

    /**
     * Find the shared parameters to be exported. They are determined by checking all sub-parameters
     * of the functions of all fblocks.
     */
    static Collection<AbstractParameter> findSharedParameters(Factory fct,
                                           Collection<AbstractFBlock> fBlocks) {

        // With an empty FBlock list, every valid parameter in the factory is exported as shared.
        // Otherwise parameters are gathered from all functions of the given FBlocks in name order,
        // keeping each shared one once. The result is sorted by exported name.
        Collection<AbstractParameter> sharedParameters = new ArrayList<AbstractParameter>();

        if (fBlocks.isEmpty()) {
            sharedParameters.addAll(validParams(fct.readAllObjects(AbstractParameter.class)));
        } else {
            for (AbstractFBlock fBlock : fBlocks) {
                for (AbstractFunction function : fBlock.getFunctionsOrderByName(fct.getConfiguration())) {
                    for (AbstractParameter param : sortedParameters(
                            fct, validParams(function.getAllParameters()))) {
                        if (isSharedParameter(fct, param)
                                && !sharedParameters.contains(param)) {
                            sharedParameters.add(param);
                        }
                    }
                }
            }
        }
        return sortedParameters(fct, sharedParameters);
    }
    
    /**
     * Find the shared signals to be exported. They are determined by checking all parameters
     * of the functions of all fblocks.
     */
    static Collection<Signal> findSharedSignals(Factory fct,
                                           Collection<AbstractFBlock> fBlocks) {

        // With no FBlocks given, every signal in the factory is taken without checking
        // isSharedSignal. Otherwise only shared signals of stream parameters of the given
        // functions are collected, once each, then sorted by exported name.
        Collection<Signal> sharedSignals = new ArrayList<Signal>();

        if (fBlocks.isEmpty()) {
            sharedSignals.addAll(fct.readAllObjects(Signal.class));
        } else {
            for (AbstractFBlock fBlock : fBlocks) {
                for (AbstractFunction function : fBlock.getFunctionsOrderByName(fct.getConfiguration())) {
                    for (AbstractParameter param : sortedParameters(
                            fct, function.getAllParameters())) {
                        if (param.getProperty() instanceof ParameterStreamProperty) {
                            for (Signal s : ((ParameterStreamProperty)param.getProperty()).getAllSignals()) {
                                if (isSharedSignal(fct, s)
                                    && !sharedSignals.contains(s)) {
                                    sharedSignals.add(s);
                                }
                            }
                        }
                    }
                }
            }
        }
        return sortedSignals(fct, sharedSignals);
    }

    /**
     * Sorts a copy by exported name, which for shared parameters is the generated ID, so "Speed_0"
     * sorts before "Speed_1". Each comparison recomputes both names and may query the factory.
     */
    private static Collection<AbstractParameter> sortedParameters(final Factory fct, Collection<AbstractParameter> params) {
        List<AbstractParameter> sortedParams = new ArrayList<AbstractParameter>(params);
        Collections.sort(sortedParams, new Comparator<AbstractParameter>() {
            public int compare(AbstractParameter p1, AbstractParameter p2) {
                return getParameterName(fct, p1).compareTo(getParameterName(fct, p2));
            }
        });
        return sortedParams;
    }

    /**
     * Same ordering for signals, by their exported names.
     */
    private static Collection<Signal> sortedSignals(final Factory fct, Collection<Signal> signals) {
        List<Signal> sortedSignals = new ArrayList<Signal>(signals);
        Collections.sort(sortedSignals, new Comparator<Signal>() {
            public int compare(Signal p1, Signal p2) {
                return getSignalName(fct, p1).compareTo(getSignalName(fct, p2));
            }
        });
        return sortedSignals;
    }

    /**
     * The shared reference's alias name takes precedence over the field's exported name.
     */
    static String getParameterOrSharedRefName(Factory fct, StreamFieldPosition pos) {
        return pos.getSharedReference() != null ? pos.getSharedReference().getName() : getParameterName(fct, pos.getField());
    }

    /**
     * Shared parameters are exported under their generated ID, others under their plain name; null
     * gives null.
     */
    static String getParameterName(Factory fct, AbstractParameter p) {
        if (p == null) return null;

        return isSharedParameter(fct, p) ? generateSharedID(fct, p) : p.getName();
    }
    
    static String getSignalName(Factory fct, Signal s) {
        if (s == null) return null;

        return isSharedSignal(fct, s) ? generateSharedID(fct, s) : s.getName();
    }

    /**
     * When no FBlocks exist, every function counts as shared and the cast is never reached.
     * Otherwise f must be a MOSTFunction or the cast throws ClassCastException.
     */
    static boolean isSharedFunction(Factory fct, AbstractFunction f) {
        return hasNoFBlocks(fct) || ((MOSTFunction) f).isShared();
    }

    private static boolean isSharedParameter(Factory fct, AbstractParameter p) {
        return hasNoFBlocks(fct) || p.isShared();
    }

    /**
     * A signal is shared when it has more than one parent version, or when the factory has no
     * FBlocks.
     */
    private static boolean isSharedSignal(Factory fct, Signal s) {
        return hasNoFBlocks(fct) || s.getParentVersions().size() > 1;
    }

    /**
     * Queries the factory on each call, so the answer follows the FBlocks currently stored. With
     * none stored, all parameters, signals and functions are treated as shared.
     */
    private static boolean hasNoFBlocks(Factory fct) {
        return fct.readAllObjects(AbstractFBlock.class).isEmpty();
    }

    /**
     * Builds the shared ID from the name, an underscore and the index among same-named objects of
     * the same class. The second of two parameters named "Speed" becomes "Speed_1".
     */
    static String generateSharedID(Factory fct, Version e) {
        return e.getName() + "_" + getSharedId(fct, e);
    }

    /**
     * The index comes from indexOf over the factory's original order. Definitions and references
     * therefore match only if that order and the set of same-named objects stay the same between
     * them.
     */
    private static int getSharedId(Factory fct, Version e) {
        return readAllObjectsNamed(fct, e).indexOf(e);
    }

    /**
     * Compares only against objects of the exact runtime class of e, so same-named objects of
     * other classes don't shift the index. Objects with a null name never match.
     */
    private static List<Version> readAllObjectsNamed(Factory fct, Version e) {
        List<Version> matching = new ArrayList<Version>();

        for (Version v : fct.readAllObjectsMaintainOriginalOrder(e.getClass())) {
            if (v.getName() != null && v.getName().equals(e.getName())) {
                matching.add(v);
            }
        }
        return matching;
    }
    
    /**
     * Decides, via DateUtils.useTime4MOST, whether fillVersion writes the time of day in addition
     * to the date.
     */
    public static boolean exportTime(Date date) {
    	return DateUtils.useTime4MOST(date);
    }
}
