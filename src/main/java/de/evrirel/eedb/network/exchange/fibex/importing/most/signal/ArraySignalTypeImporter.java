package de.evrirel.eedb.network.exchange.fibex.importing.most.signal;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameterType;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.ParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterTypeException;
import de.evrirel.eedb.network.exchange.fibex.importing.most.FibexImportContext;
import de.evrirel.eedb.network.util.IntegerRange;

import fibex3.net.asam.xml.INTERVALTYPE;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.ARRAY;
import fibex3.net.asam.xml.fbx.most.ARRAYSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.ELEMENTSIZE;
import fibex3.net.asam.xml.fbx.most.RECORDFIELDS;
import fibex3.net.asam.xml.fbx.most.STRUCTURESIGNALTYPE;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Eine ArraySignalTypeImporter bildet die konkreten Klasse zum Importieren
 * von Array-artigen Signaltypen.
 * 
 */
public class ArraySignalTypeImporter extends AbstractSignalTypeImporter {

    /**
     * Importer for one MOST data type of an ARRAYSIGNALTYPE.
     * 
     */
    public static abstract class ArraySignalTypeMDTImporter {
        /**
         * Import this signal type and perform any of the nested imports etc.
         * 
         * @param parameter the parent parameter of this array signal
         * @param arraySignalType the signal type
         * @param pId2SignalTypeMap the map mapping ids to signal types. For nested subsignals/subparameters.
         * @param pCodingTypeIdMap
         *          codingtypes by id
         * @param pParameterIdMap
         *          parameter objects by id
         * @param pSignalIdMap
         *          signal objects by id
         * @param pImportContext
         *          to store the elements hard referred to by id
         * @param paramsReferredFromAStruct a Set of ID references of ARRAYSIGNALTYPE signaltypes 
         *          that are referred to by a STRUCTURE
         * @throws ParameterTypeException wrapping any error found.
         */
        public abstract void importType(
                AbstractParameter parameter,
                ARRAYSIGNALTYPE arraySignalType,
                Map<String, SIGNALTYPE> pId2SignalTypeMap,
                Map<String, CODINGTYPE> pCodingTypeIdMap,
                Map<String, MOSTParameter> pParameterIdMap,
                Map<String, Signal> pSignalIdMap,
                FibexImportContext pImportContext,
                Set<String> paramsReferredFromAStruct)
                throws ParameterTypeException;
    }
    
    /**
     * get the array size from an arraySignalType
     * 
     * @param arraySignalType the signal type with the array size information.
     * @return a String as string or "NMax", or "" if not found
     */
    public static String getArraySizeAsString(ARRAYSIGNALTYPE arraySignalType) {
        // Returns "" when no upper limit exists or its value does not parse, "NMax" for an
        // infinite limit, otherwise the integer part.
        String arraySizeAsString = "";
        final ARRAY array = arraySignalType.getARRAY();
        final ELEMENTSIZE elementSize = array.getELEMENTSIZE();
        final ELEMENTSIZE.UPPERLIMIT upperLimit = elementSize.getUPPERLIMIT();
        if (upperLimit == null)
        {
            return arraySizeAsString;
        }
        if ( upperLimit.getINTERVALTYPE() == INTERVALTYPE.INTERVALTYPE2.INFINITE )
        {
            arraySizeAsString = "NMax";
        }
        else
        {
            try {
                // Parsed as a double first so values like "12.0" are accepted; the cast truncates,
                // e.g. "7.9" gives "7".
                arraySizeAsString = Integer.toString((int) Double.parseDouble( upperLimit.getStringValue() ));
            }
            // ignore exception and leave arraySize unset...
            catch (NumberFormatException ignoredNFE)
            {
                /* nothing special to be done */ 
            }
        }
        return arraySizeAsString;
    }
    
    /**
     * generic array creating importer for DynamicArray and Array
     */
    public static abstract class ArraySignalTypeCommonArray extends ArraySignalTypeMDTImporter {
        
        private final String baseType;
        
        /**
         * create a common importer for Array and DynamicArray
         * 
         * @param baseType base type paramater for the ParameterArrayProperty
         */
        public ArraySignalTypeCommonArray(String baseType)
        {
            this.baseType = baseType;
        }
        
        @Override
        public void importType(
                AbstractParameter parameter,
                ARRAYSIGNALTYPE arraySignalType,
                Map<String, SIGNALTYPE> pId2SignalTypeMap,
                Map<String, CODINGTYPE> pCodingTypeIdMap,
                Map<String, MOSTParameter> pParameterIdMap,
                Map<String, Signal> pSignalIdMap,
                FibexImportContext pImportContext,
                Set<String> paramsReferredFromAStruct)
                throws ParameterTypeException {
            
            // DynamicArray and Array both use the "Array" parameter type and differ only in the
            // base type string.
            final MOSTParameterType mostParameterType = MOSTParameterType.named("Array");
            
            final ParameterArrayProperty ParameterArrayLegacyProperty = new ParameterArrayProperty(mostParameterType);
            
            // The new property is installed before it is filled, so the values set below land on
            // the parameter's current property.
            parameter.resetProperty(ParameterArrayLegacyProperty);
            ParameterArrayLegacyProperty.setSize(getArraySizeAsString(arraySignalType));
            ParameterArrayLegacyProperty.setBaseTypeString(baseType);
        }
    }
    
    /**
     * impoter of DynamicArrays
     */
    public static class ArraySignalTypeDynamicArray extends ArraySignalTypeCommonArray {
        
        public static final ArraySignalTypeDynamicArray INSTANCE = new ArraySignalTypeDynamicArray();
        
        public static ArraySignalTypeDynamicArray getInstance() {
            return INSTANCE;
        }
        
        public ArraySignalTypeDynamicArray() {
            super("DynamicArray");
        }
        
        @Override
        public void importType(
                AbstractParameter parameter,
                ARRAYSIGNALTYPE arraySignalType,
                Map<String, SIGNALTYPE> pId2SignalTypeMap,
                Map<String, CODINGTYPE> pCodingTypeIdMap,
                Map<String, MOSTParameter> pParameterIdMap,
                Map<String, Signal> pSignalIdMap,
                FibexImportContext pImportContext,
                Set<String> paramsReferredFromAStruct)
                throws ParameterTypeException {
            super.importType(parameter, arraySignalType, pId2SignalTypeMap, pCodingTypeIdMap, pParameterIdMap, pSignalIdMap, pImportContext, paramsReferredFromAStruct);
        }
    }
    
    /**
     * impoter of normal Arrays
     */
    public static class ArraySignalTypeArray extends ArraySignalTypeCommonArray {
        
        public static final ArraySignalTypeArray INSTANCE = new ArraySignalTypeArray();
        
        public static ArraySignalTypeArray getInstance() {
            return INSTANCE;
        }
        
        public ArraySignalTypeArray() {
            super("Array");
        }
        
        @Override
        public void importType(
                AbstractParameter parameter,
                ARRAYSIGNALTYPE arraySignalType,
                Map<String, SIGNALTYPE> pId2SignalTypeMap,
                Map<String, CODINGTYPE> pCodingTypeIdMap,
                Map<String, MOSTParameter> pParameterIdMap,
                Map<String, Signal> pSignalIdMap,
                FibexImportContext pImportContext,
                Set<String> paramsReferredFromAStruct)
                throws ParameterTypeException {
            super.importType(parameter, arraySignalType, pId2SignalTypeMap, pCodingTypeIdMap, pParameterIdMap, pSignalIdMap, pImportContext, paramsReferredFromAStruct);
        }
    }
    
    /**
     * importer for STREAM-arrays
     */
    public static class ArraySignalTypeStream extends ArraySignalTypeMDTImporter {
        
        public static final ArraySignalTypeStream INSTANCE = new ArraySignalTypeStream(); 
        public static ArraySignalTypeStream getInstance() {
            return INSTANCE;
        }
        
        @Override
        public void importType(
                AbstractParameter parameter,
                ARRAYSIGNALTYPE arraySignalType,
                Map<String, SIGNALTYPE> pId2SignalTypeMap,
                Map<String, CODINGTYPE> pCodingTypeIdMap,
                Map<String, MOSTParameter> pParameterIdMap,
                Map<String, Signal> pSignalIdMap,
                FibexImportContext pImportContext,
                Set<String> paramsReferredFromAStruct)
                throws ParameterTypeException {
        
            final MOSTParameterType mostParameterType = MOSTParameterType.named("Stream");
            final ParameterStreamProperty parameterStreamProperty = new ParameterStreamProperty(mostParameterType);
            parameter.resetProperty(parameterStreamProperty);
            ParameterStreamCase parameterStreamCase = new ParameterStreamCase();
            // A single case with a default IntegerRange collects all fields.
            parameterStreamProperty.addCase(new IntegerRange(), parameterStreamCase);
            final String arrayIdRef = arraySignalType.getARRAY().getSIGNALREF().getIDREF();

            // May be null when the reference does not name a signal type; both branches below then
            // treat it as a plain parameter or signal.
            final SIGNALTYPE sgnalType = pId2SignalTypeMap.get(arrayIdRef);
            
            // array referred to by a STRUCTURE: lengths come from the structure's coding,
            // the fields are imported via the stream coding array
            final boolean processingStructureSignalType = paramsReferredFromAStruct.contains(arraySignalType.getID()); 
            // Structure-referred arrays take their lengths from the structure coding and their
            // fields from the coding array import, not the record fields loop.
            if (processingStructureSignalType)
            {
                if (sgnalType instanceof STRUCTURESIGNALTYPE)
                {
                 // is a collection => uses a coding-ref-element
                 // STRUCTURE `s coding contains the information for the (non-fixed) length
                    final STRUCTURESIGNALTYPE structureSignalType = (STRUCTURESIGNALTYPE)sgnalType;
                 // fetch codingtype from structure signal type
                    final String structureSignalCodingIdRef = structureSignalType.getCODINGREF().getIDREF();
                    // The coding ID must resolve; a missing entry gives a NullPointerException on
                    // the next line.
                    final CODINGTYPE structureSignalCodingType = pCodingTypeIdMap.get(structureSignalCodingIdRef); 
                    if (structureSignalCodingType.getCODEDTYPE() != null)
                    {
                     // fetch minlength and maxlength from coded-type
                        if (structureSignalCodingType.getCODEDTYPE().isSetMAXLENGTH()) {
                            // MAXLENGTH becomes the stream length and MINLENGTH the minimum
                            // length; each is set only when present.
                            parameterStreamProperty.setLength(structureSignalCodingType.getCODEDTYPE().getMAXLENGTH());
                        }
                        if (structureSignalCodingType.getCODEDTYPE().isSetMINLENGTH()) {
                            parameterStreamProperty.setMinLength(structureSignalCodingType.getCODEDTYPE().getMINLENGTH());
                        }
                    }
                }
                MuxSignalTypeImporter.importParameterStreamCodingArray(
                        arraySignalType,
                        parameterStreamCase,
                        pParameterIdMap,
                        pSignalIdMap,
                        pId2SignalTypeMap,
                        pImportContext);
            }
            else
            {
                // a STREAM with infinite upper limit marks its fields as cyclic
                boolean cyclicParameterOrSignal = false;
                // Only STREAM with an infinite upper limit is cyclic; a missing upper limit leaves
                // fields non-cyclic.
                if ( arraySignalType.getMOSTDATATYPE() == ARRAYSIGNALTYPE.MOSTDATATYPE.STREAM )
                {
                    final ARRAY subparameterArray = arraySignalType.getARRAY();
                    final ELEMENTSIZE.UPPERLIMIT upperLimit = subparameterArray.getELEMENTSIZE().getUPPERLIMIT();
                    if ( upperLimit != null && upperLimit.getINTERVALTYPE() == INTERVALTYPE.INTERVALTYPE2.INFINITE ) 
                    {
                        cyclicParameterOrSignal = true;
                    }
                }
                
                
               // get the signal from the signaltype
                if (sgnalType instanceof STRUCTURESIGNALTYPE)
                {
                    final STRUCTURESIGNALTYPE structureSignalType = (STRUCTURESIGNALTYPE)sgnalType;
                    final RECORDFIELDS recordFields = structureSignalType.getSTRUCTURE().getRECORDFIELDS();
                    for ( final RECORDFIELDS.RECORDFIELD recordField : recordFields.getRECORDFIELDList() )
                    {
                        final String subparameterId = recordField.getSIGNALREF().getIDREF();
                        // Parameters are looked up before signals, so an ID present in both maps
                        // is added as a parameter.
                        final MOSTParameter subparameter = pParameterIdMap.get(subparameterId);
                        if (subparameter != null)
                        {
                            parameterStreamCase.addFieldNoException(cyclicParameterOrSignal, subparameter);
                        } else {
                            final Signal signal = pSignalIdMap.get(subparameterId);
                            // IDs found in neither map are skipped without an error.
                            if (signal != null) {
                                parameterStreamCase.addField(cyclicParameterOrSignal, signal);
                            }
                        }
                     // else -> unknown id reference...
                    }
                }
                else
                {
                 // single referenced parameter or signal
                    final MOSTParameter subparameter = pParameterIdMap.get(arrayIdRef);
                    if (subparameter != null)
                    {
                        parameterStreamCase.addFieldNoException(cyclicParameterOrSignal, subparameter);
                    } else {
                        final Signal signal = pSignalIdMap.get(arrayIdRef);
                        if (signal != null) {
                            parameterStreamCase.addField(cyclicParameterOrSignal, signal);
                        }
                    }
                }
            }
        }
    }

    /**
     * importer for SHORT_STREAM-arrays
     */
    public static class ArraySignalTypeShortStream extends ArraySignalTypeMDTImporter {
        
        public static final ArraySignalTypeShortStream INSTANCE = new ArraySignalTypeShortStream();
        
        public static ArraySignalTypeShortStream getInstance() {
            return INSTANCE;
        }
        
        @Override
        public void importType(
                AbstractParameter parameter,
                ARRAYSIGNALTYPE arraySignalType,
                Map<String, SIGNALTYPE> pId2SignalTypeMap,
                Map<String, CODINGTYPE> pCodingTypeIdMap,
                Map<String, MOSTParameter> pParameterIdMap,
                Map<String, Signal> pSignalIdMap,
                FibexImportContext pImportContext,
                Set<String> paramsReferredFromAStruct)
                throws ParameterTypeException {
                
                    
            // Unlike Stream, ShortStream always imports its fields via the coding array, whether
            // or not a structure refers to it.
            final MOSTParameterType mostParameterType = MOSTParameterType.named("ShortStream");
            
            final ParameterShortStreamProperty parameterShortStreamProperty = new ParameterShortStreamProperty(mostParameterType);
            
            parameter.resetProperty(parameterShortStreamProperty);
            ParameterStreamCase parameterStreamCase = new ParameterStreamCase();
            parameterShortStreamProperty.addCase(new IntegerRange(), parameterStreamCase);
            
            final String arrayIdRef = arraySignalType.getARRAY().getSIGNALREF().getIDREF();
            
            final SIGNALTYPE sgnalType = pId2SignalTypeMap.get(arrayIdRef);
            
            if (sgnalType instanceof STRUCTURESIGNALTYPE) {
                // is a collection => uses a coding-ref-element
                
                // STRUCTURE `s coding contains the information for the (non-fixed) length
                final STRUCTURESIGNALTYPE structureSignalType = (STRUCTURESIGNALTYPE)sgnalType;
                // fetch codingtype from structure signal type
                final String structureSignalCodingIdRef = structureSignalType.getCODINGREF().getIDREF();
                // A missing coding entry gives a NullPointerException on the next line.
                final CODINGTYPE structureSignalCodingType = pCodingTypeIdMap.get(structureSignalCodingIdRef); 
                if (structureSignalCodingType.getCODEDTYPE() != null) {
                    // fetch maxlength from coded-type
                    if (structureSignalCodingType.getCODEDTYPE().isSetMAXLENGTH()) {
                        // a ShortStream takes only its MaxLength from the coding
                        parameterShortStreamProperty.setMaxLength(structureSignalCodingType.getCODEDTYPE().getMAXLENGTH());
                    }
                }
            }
            
            
            MuxSignalTypeImporter.importParameterStreamCodingArray(
                    arraySignalType,
                    parameterStreamCase,
                    pParameterIdMap,
                    pSignalIdMap,
                    pId2SignalTypeMap,
                    pImportContext);
        }
    }

    // the configured importers...
    private static Map<ARRAYSIGNALTYPE.MOSTDATATYPE.Enum, ArraySignalTypeMDTImporter> arraySignalTypeMDTImporters = new HashMap<ARRAYSIGNALTYPE.MOSTDATATYPE.Enum, ArraySignalTypeMDTImporter>(); 
    static {
        // Dispatch table keyed by MOST data type; types without an entry are left unchanged by
        // importParameter.
        arraySignalTypeMDTImporters.put(ARRAYSIGNALTYPE.MOSTDATATYPE.DYNAMIC_ARRAY, ArraySignalTypeDynamicArray.getInstance());
        arraySignalTypeMDTImporters.put(ARRAYSIGNALTYPE.MOSTDATATYPE.ARRAY, ArraySignalTypeArray.getInstance());
        arraySignalTypeMDTImporters.put(ARRAYSIGNALTYPE.MOSTDATATYPE.STREAM, ArraySignalTypeStream.getInstance());
        arraySignalTypeMDTImporters.put(ARRAYSIGNALTYPE.MOSTDATATYPE.SHORT_STREAM, ArraySignalTypeShortStream.getInstance());

    }
    /**
     * the one and only instance
     */
    private static final ArraySignalTypeImporter MYINSTANCE = new ArraySignalTypeImporter();
    
    
    /**
     * The one, the singleton, the... on and only ArraySignalTypeImporter instance
     * 
     * @return instance of this
     */
    public static ArraySignalTypeImporter getInstance() {
        return MYINSTANCE;
    }
    
    /**
     * Importiert den in der FIBEX-Model angegebenen Typ eines Parameters in den MOSTParameter.
     * @param pSignalType
     *          SIGNALTYPE, der die Fibex-Model-Beschreibung des Parameters enthaelt
     * @param pCodingType
     *          der zu pSignalType zugehoerige <em>Coding</em>; hat Einfluss auf die Signalcodierung
     * @param pParameter
     *          MOSTParameter, in dem alles gespeichert wird.
     * @param pMostUnitIdMap
     *          Map, die die Verbindung zwischen den MOST-Units und ihren IDs speichert
     * @param pParameterIdMap
     *          Map, die die Verbindung zwischen den Parame-Objekten und ihren IDs speichert
     * @param pSignalIdMap
     *          Map, die die Verbindung zwischen den Signal-Objekten und ihren IDs speichert
     * @param pId2SignalTypeMap
     *          Verbindung zwischen Signaltyp-IDs und SIGNALTYPE-Objekten
     * @param pCodingTypeIdMap
     *          Verbindung zwischen Coding-Ids und Coding-Objekten
     * @param pImportContext
     *          FibexImportContext des laufenden Imports
     * @param paramsReferredFromAStruct a Set of ID references of ARRAYSIGNALTYPE signaltypes 
     *          that are referred to by a STRUCTURE
     * @throws ParameterTypeException 
     *          Wenn irgendetwas schief geht.
     */
    @Override
    public void importParameter(
        final SIGNALTYPE pSignalType,
        final CODINGTYPE pCodingType,
        final MOSTParameter pParameter,
        final Map<String, MOSTUnit> pMostUnitIdMap,
        final Map<String, MOSTParameter> pParameterIdMap,
        final Map<String, Signal> pSignalIdMap,
        final Map<String, SIGNALTYPE> pId2SignalTypeMap,
        final Map<String, CODINGTYPE> pCodingTypeIdMap,
        final FibexImportContext pImportContext,
        final Set<String> paramsReferredFromAStruct )
        throws ParameterTypeException {

        // The base implementation does nothing; the call is kept for subclasses of the base that
        // add behaviour.
        super.importParameter(
            pSignalType,
            pCodingType,
            pParameter,
            pMostUnitIdMap,
            pParameterIdMap,
            pSignalIdMap,
            pId2SignalTypeMap,
            pCodingTypeIdMap,
            pImportContext,
            paramsReferredFromAStruct );

        // The caller must pass an ARRAYSIGNALTYPE; any other type throws ClassCastException.
        final ARRAYSIGNALTYPE arraySignalType = (ARRAYSIGNALTYPE)pSignalType;
        // dispatch by MOST data type
        final ARRAYSIGNALTYPE.MOSTDATATYPE.Enum mostDataType = arraySignalType.getMOSTDATATYPE();
        final ArraySignalTypeMDTImporter signalTypeImporter = arraySignalTypeMDTImporters.get(mostDataType);
        if (signalTypeImporter != null)
        {
            signalTypeImporter.importType(pParameter, arraySignalType, pId2SignalTypeMap, pCodingTypeIdMap, pParameterIdMap, pSignalIdMap, pImportContext, paramsReferredFromAStruct);
        }
        // Checks the property after dispatch, so only Array and DynamicArray imports get a
        // subparameter; Stream properties are skipped.
        if (pParameter.getProperty() instanceof ParameterArrayProperty)
        {
            final ParameterArrayProperty ParameterArrayLegacyProperty = (ParameterArrayProperty)pParameter.getProperty();
            final String subparameterId = arraySignalType.getARRAY().getSIGNALREF().getIDREF();
            final MOSTParameter subparameter = pParameterIdMap.get(subparameterId);
            // An unresolved reference leaves the sub parameter as it was, with no error.
            if (subparameter != null)
            {
                ParameterArrayLegacyProperty.resetSubParameter(subparameter);
            }
        }
    }
}
