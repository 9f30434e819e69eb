/*
 * Writes a MOST boolean parameter into a FIBEX document. After the base exporter's steps, it adds
 * a coding that the signal type references by ID, plus a coded type. That coded type takes its bit
 * length from the property and its base data type from the property's base-type name. When the
 * property has cases, the text-table scales come from the bit-field exporter's static
 * exportBitFieldPositions, so boolean and bit-field patterns are built alike. The signal type is
 * retyped last, and only for the type name "Boolean".
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTIdManager;

import fibex3.net.asam.xml.BASEDATATYPEAttribute;
import fibex3.net.asam.xml.CATEGORY;
import fibex3.net.asam.xml.CODEDTYPEDocument;
import fibex3.net.asam.xml.COMPUCATEGORY;
import fibex3.net.asam.xml.COMPUMETHODDocument;
import fibex3.net.asam.xml.COMPUMETHODSDocument;
import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.SIMPLESIGNALTYPE;

import java.util.Map;

public class FibexMOSTBooleanParameterExporter extends AbstractFibexMOSTParameterExporter {

    private static final String BOOLEAN = "Boolean";

    /**
     * A single shared instance; this class keeps no instance fields.
     */
    private static final FibexMOSTBooleanParameterExporter instance = new FibexMOSTBooleanParameterExporter();

    public static FibexMOSTBooleanParameterExporter getInstance() {
        return instance;
    }

    @Override
    public void export(final PROCESSINGINFORMATION pProcessingInformation, final ELEMENTS.SIGNALS pSignals, final CODINGS pCodings, final SIGNALTYPE pSignalType, final MOSTParameter pParameter, final int pParameterNum, final Map<AbstractParameter, Integer> pParameterIdMap, final FibexMOSTExportContext pContext) {
        super.export(pProcessingInformation, pSignals, pCodings, pSignalType, pParameter, pParameterNum, pParameterIdMap, pContext);

        CODINGTYPE codingType = pCodings.addNewCODING();
        // The coding ID and the CODINGREF below use the same parameter and number, so the
        // reference names this coding.
        codingType.setID(FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum)));
        codingType.setSHORTNAME(BOOLEAN);

        SIGNALTYPE.CODINGREF codingRef = pSignalType.addNewCODINGREF();
        String idRef = FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum));
        codingRef.setIDREF(idRef);

        ParameterProperty parameterProperty = pParameter.getProperty();
        // A property that is not a ParameterBooleanProperty throws ClassCastException here.
        ParameterBooleanProperty parameterBooleanProperty = (ParameterBooleanProperty) parameterProperty;

        CODEDTYPEDocument.CODEDTYPE codedType = codingType.addNewCODEDTYPE();
        codedType.setBITLENGTH(parameterBooleanProperty.getBitLength().intValue());
        codedType.setCATEGORY(CATEGORY.STANDARD_LENGTH_TYPE);
        // UINT_8 is the default. The chain below overwrites it only when getBaseTypeString equals
        // one of four enum names, so an unknown or null base type keeps 8 bits.
        codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_8);

        String baseType = parameterBooleanProperty.getBaseTypeString();

        // Names are compared against the enum constants' name() strings. Boolean maps to
        // A_BITFIELD, UnsignedWord to 16 bits, UnsignedByte to 8 bits and UnsignedLong to 32 bits.
        if (ParameterBooleanProperty.ParameterBooleanBaseType.Boolean.name().equals(baseType)) {
            codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_BITFIELD);
        } else if (ParameterBooleanProperty.ParameterBooleanBaseType.UnsignedWord.name().equals(baseType)) {
            codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_16);
        } else if (ParameterBooleanProperty.ParameterBooleanBaseType.UnsignedByte.name().equals(baseType)) {
            codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_8);
        } else if (ParameterBooleanProperty.ParameterBooleanBaseType.UnsignedLong.name().equals(baseType)) {
            codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_32);
        }

        // only export textTable if positions/cases are defined
        if (!parameterBooleanProperty.getCasesOrderByIndicator().isEmpty()) {
            COMPUMETHODSDocument.COMPUMETHODS compuMethods = codingType.addNewCOMPUMETHODS();
            COMPUMETHODDocument.COMPUMETHOD compuMethod = compuMethods.addNewCOMPUMETHOD();
            compuMethod.setSHORTNAME(BOOLEAN);
            compuMethod.setCATEGORY(COMPUCATEGORY.TEXTTABLE);

            COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS compuINTERNALTOPHYS = compuMethod.addNewCOMPUINTERNALTOPHYS();
            COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES compuScales = compuINTERNALTOPHYS.addNewCOMPUSCALES();
            // Each case yields a false scale and a true scale, with '0' or '1' at the case's bit
            // and '-' elsewhere.
            FibexMOSTBitFieldParameterExporter.exportBitFieldPositions(parameterBooleanProperty, compuScales);

        }

        // Only the type name "Boolean" retypes the signal, to a simple signal type with MOST data
        // type BOOL. The object returned by changeType is the one updated.
        if (BOOLEAN.equals(pParameter.getPropertyTypeName())) {
            SIMPLESIGNALTYPE simpleSignalType = (SIMPLESIGNALTYPE) pSignalType.changeType(SIMPLESIGNALTYPE.type);
            simpleSignalType.setMOSTDATATYPE(SIMPLESIGNALTYPE.MOSTDATATYPE.BOOL);
        }
    }

}
