/*
 * Singleton exporter that turns an array-type MOST parameter into a FIBEX array signal. After the
 * base class writes the ID and names, it adds a coding with the short name "Array" and a
 * CODING-REF to it, then retypes the signal as ARRAYSIGNALTYPE. The MOST data type is set from the
 * base type string. An ARRAY is then written whose SIGNAL-REF points at the sub-parameter's signal
 * and whose element size runs from 1 to the parsed array size.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTIdManager;

import fibex3.net.asam.xml.INTERVALTYPE;
import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALREFDocument;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.ARRAY;
import fibex3.net.asam.xml.fbx.most.ARRAYSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.ELEMENTSIZE;

import java.util.Map;

public class FibexMOSTArrayParameterExporter extends AbstractFibexMOSTParameterExporter {
    /**
     * There is one shared instance; the class has no instance fields, so the instance can be
     * reused for every parameter.
     */
    private static final FibexMOSTArrayParameterExporter instance = new FibexMOSTArrayParameterExporter();

    public static FibexMOSTArrayParameterExporter getInstance() {
        return instance;
    }

    /**
     * This constant is used as the coding short name and to match both the property type name and
     * the base type string.
     */
    private static final String ARRAY = "Array";

    @Override
    public void export(final PROCESSINGINFORMATION pProcessingInformation,
                       final ELEMENTS.SIGNALS pSignals,
                       final CODINGS pCodings,
                       final SIGNALTYPE pSignalType,
                       final MOSTParameter pParameter,
                       final int pParameterNum,
                       final Map<AbstractParameter, Integer> pParameterIdMap,
                       final FibexMOSTExportContext pContext) {
        super.export(pProcessingInformation,
                pSignals,
                pCodings,
                pSignalType,
                pParameter,
                pParameterNum,
                pParameterIdMap,
                pContext);

        // The coding is created before the signal is retyped; both it and the CODING-REF get the
        // same ID, computed from the parameter and its number.
        final CODINGTYPE codingType = pCodings.addNewCODING();
        // changeType returns a new typed view. After this call, later additions go through
        // arraySignalType, which refers to the element in the document.
        final ARRAYSIGNALTYPE arraySignalType = (ARRAYSIGNALTYPE) pSignalType.changeType(ARRAYSIGNALTYPE.type);

        final SIGNALTYPE.CODINGREF codingRef = arraySignalType.addNewCODINGREF();
        // Setting this same ID on the coding below links the CODING-REF to it.
        final String idRef = FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum));
        codingRef.setIDREF(idRef);

        if (codingType != null) {
            codingType.setID(FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum)));
            codingType.setSHORTNAME(ARRAY);
        }

        // Export ParameterArray here
        final ParameterProperty parameterProperty = pParameter.getProperty();
        // The cast requires an AbstractParameterArrayProperty, so callers must only pass
        // array-type parameters.
        final AbstractParameterArrayProperty ParameterArrayLegacyProperty = (AbstractParameterArrayProperty) parameterProperty;

        // Both checks require the property type name "Array". The base type "DynamicArray" maps to
        // DYNAMIC_ARRAY, "Array" or "ArrayOfRecord" maps to ARRAY, and any other base type leaves
        // MOST-DATATYPE unset. The two conditions exclude each other, so their order doesn't
        // matter.
        if (ARRAY.equals(pParameter.getPropertyTypeName()) &&
                "DynamicArray".equals(pParameter.getProperty().getBaseTypeString())) {
            arraySignalType.setMOSTDATATYPE(ARRAYSIGNALTYPE.MOSTDATATYPE.DYNAMIC_ARRAY);
        }

        if (ARRAY.equals(pParameter.getPropertyTypeName()) &&
                (ARRAY.equals(pParameter.getProperty().getBaseTypeString()) ||
                "ArrayOfRecord".equals(pParameter.getProperty().getBaseTypeString()))) {
            arraySignalType.setMOSTDATATYPE(ARRAYSIGNALTYPE.MOSTDATATYPE.ARRAY);
        }

        final ARRAY array = arraySignalType.addNewARRAY();
        final ELEMENTSIZE elementSize = array.addNewELEMENTSIZE();
        final SIGNALREFDocument.SIGNALREF signalRef = array.addNewSIGNALREF();
        // The sub-parameter's ID is rebuilt from its number in pParameterIdMap.
        final MOSTParameter subparameter = (MOSTParameter) ParameterArrayLegacyProperty.getSubParameter();
        // Without a sub-parameter, the SIGNAL-REF stays in the document without an ID.
        if (subparameter != null) {
            signalRef.setIDREF(FibexMOSTIdManager.getMOSTParameterId(subparameter, pParameterIdMap.get(subparameter)));
        }
        final ELEMENTSIZE.LOWERLIMIT lowerLimit = elementSize.addNewLOWERLIMIT();
        lowerLimit.setStringValue("1");
        final ELEMENTSIZE.UPPERLIMIT upperLimit = elementSize.addNewUPPERLIMIT();
        // The default is 0, so a size that can't be parsed writes the upper limit "0".
        Integer arraySize = Integer.valueOf(0);

        // The size "NMax" writes the upper limit "2", marked INFINITE. Any other size is parsed as
        // a decimal integer: "8" gives 8 and "abc" gives 0.
        if ("NMax".equals(ParameterArrayLegacyProperty.getSize())) {
            upperLimit.setStringValue("2");
            upperLimit.setINTERVALTYPE(INTERVALTYPE.INTERVALTYPE2.INFINITE);
        } else {
            // Parse failures, including a null size, which Integer.valueOf also rejects with
            // NumberFormatException, are swallowed and keep the default of 0.
            try {
                arraySize = Integer.valueOf(ParameterArrayLegacyProperty.getSize());
            } catch (final NumberFormatException nfe) {}
            upperLimit.setStringValue(arraySize.toString());
        }
    }
}
