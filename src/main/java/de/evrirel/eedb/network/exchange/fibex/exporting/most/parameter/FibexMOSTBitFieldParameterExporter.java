/*
 * Writes a MOST bit-field parameter into a FIBEX document. After the base exporter's steps, it
 * adds a coding that the signal type references by ID. It then adds a coded type whose bit length
 * and unsigned base type come from the property. When the property has cases, it also adds a
 * text-table computation method. The static exportBitFieldPositions fills that table with two
 * scales per bit position, each holding a bit pattern and an optional text, and the Boolean
 * exporter calls it too.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.BitFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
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
import fibex3.net.asam.xml.COMPUSCALE;
import fibex3.net.asam.xml.DESCDocument;
import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.SIMPLESIGNALTYPE;

import java.util.Map;

public class FibexMOSTBitFieldParameterExporter extends AbstractFibexMOSTParameterExporter {

    private static final String BIT_FIELD = "BitField";

    /**
     * One shared instance serves every parameter; this class declares no instance fields, only
     * static constants.
     */
    private static final FibexMOSTBitFieldParameterExporter instance = new FibexMOSTBitFieldParameterExporter();

    public static FibexMOSTBitFieldParameterExporter getInstance() {
        return instance;
    }

    @Override
    public void export(final PROCESSINGINFORMATION pProcessingInformation, final ELEMENTS.SIGNALS pSignals, final CODINGS pCodings, final SIGNALTYPE pSignalType, final MOSTParameter pParameter, final int pParameterNum, final Map<AbstractParameter, Integer> pParameterIdMap, final FibexMOSTExportContext pContext) {
        super.export(pProcessingInformation, pSignals, pCodings, pSignalType, pParameter, pParameterNum, pParameterIdMap, pContext);

        CODINGTYPE codingType = pCodings.addNewCODING();
        // The coding's ID and the CODINGREF below are built from the same parameter and number,
        // which ties the signal type to this coding.
        codingType.setID(FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum)));
        codingType.setSHORTNAME(BIT_FIELD);

        SIGNALTYPE.CODINGREF codingRef = pSignalType.addNewCODINGREF();
        String idRef = FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum));
        codingRef.setIDREF(idRef);

        ParameterProperty parameterProperty = pParameter.getProperty();
        // Any other property type throws ClassCastException here. Because the value is also passed
        // to exportBitFieldPositions, which takes a ParameterBooleanProperty, bit-field properties
        // are boolean properties.
        ParameterBitFieldProperty parameterBitFieldProperty = (ParameterBitFieldProperty) parameterProperty;

        CODEDTYPEDocument.CODEDTYPE codedType = codingType.addNewCODEDTYPE();
        codedType.setBITLENGTH(parameterBitFieldProperty.getBitLength().intValue());
        codedType.setCATEGORY(CATEGORY.STANDARD_LENGTH_TYPE);

        // The byte length selects the unsigned base type: 1 gives 8 bits, 2 gives 16, 4 gives 32
        // and 8 gives 64. Any other length matches no case, so the coded type gets no base data
        // type.
        switch (parameterBitFieldProperty.getLength()) {
            case 1:
                codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_8);
                break;
            case 2:
                codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_16);
                break;
            case 4:
                codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_32);
                break;
            case 8:
                codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_64);
                break;
        }

        // only export bit fields if positions/cases are defined
        if (!parameterBitFieldProperty.getCasesOrderByIndicator().isEmpty()) {
            COMPUMETHODSDocument.COMPUMETHODS compuMethods = codingType.addNewCOMPUMETHODS();
            COMPUMETHODDocument.COMPUMETHOD compuMethod = compuMethods.addNewCOMPUMETHOD();
            compuMethod.setSHORTNAME(BIT_FIELD);
            compuMethod.setCATEGORY(COMPUCATEGORY.TEXTTABLE);

            COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS compuINTERNALTOPHYS = compuMethod.addNewCOMPUINTERNALTOPHYS();
            COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES compuScales = compuINTERNALTOPHYS.addNewCOMPUSCALES();
            exportBitFieldPositions(parameterBitFieldProperty, compuScales);
        }

        // Only the exact type name "BitField" retypes the signal. changeType returns the retyped
        // object, and MOSTDATATYPE is set on that object, not on pSignalType.
        if (BIT_FIELD.equals(pParameter.getPropertyTypeName())) {
            SIMPLESIGNALTYPE simpleSignalType = (SIMPLESIGNALTYPE) pSignalType.changeType(SIMPLESIGNALTYPE.type);
            simpleSignalType.setMOSTDATATYPE(SIMPLESIGNALTYPE.MOSTDATATYPE.BIT_FIELD);
        }
    }

    // also used by the BooleanParameterExporter
    public static void exportBitFieldPositions(final ParameterBooleanProperty pParameterBooleanProperty, final COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES pCompuScales) {
        // Handles the cases in the order getCasesOrderByIndicator returns them, and each must be a
        // BitFieldPosition or the cast throws. Each case appends a false scale and then a true
        // scale to pCompuScales. Each scale carries a "code" DESC holding its bit pattern, and a
        // COMPUCONST text only if its description is non-empty.
        for (Object parameterPropertyCaseObj : pParameterBooleanProperty.getCasesOrderByIndicator()) {
            BitFieldPosition bitFieldPosition = (BitFieldPosition) parameterPropertyCaseObj;

            StringBuffer falseCode = new StringBuffer();
            StringBuffer trueCode = new StringBuffer();

            // With an indicator value, the pattern is padded to whole bytes and the bit is counted
            // from the right. For example, lowestValue 3 gives byteLength 1, bitLength 8 and
            // bitPosition 4, so "----0---" and "----1---". lowestValue 10 gives byteLength 2,
            // bitLength 16 and bitPosition 5, so "-----0----------".
            if (null != bitFieldPosition.getIndicator().getLowestValueAsInteger()) {
                int lowestValue = bitFieldPosition.getIndicator().getLowestValueInt();

                // calculate length of code in bits, multiple of 8 is necessary
                int byteLength = (lowestValue / 8) + 1; // + 1 for lowestValue greater than 7

                //convert byte length to bit length
                int bitLength = byteLength * 8;

                int bitPosition = bitLength - lowestValue - 1; //code start from left hand side in FIBEX.

                for (int bit = 0; bit < bitLength; bit++) {
                    // if not at correct bit postion add a "don't care"
                    falseCode.append((bit == bitPosition) ? "0" : "-");
                    trueCode.append((bit == bitPosition) ? "1" : "-");
                }
            } else {
                // Without an indicator value, the pattern is getBitLength() characters long with
                // only the rightmost bit set. A bit length of 8 gives "-------0" and "-------1",
                // and a bit length of 1 or less gives just "0" and "1".
                for (int i = 0; i < pParameterBooleanProperty.getBitLength().intValue() - 1; i++) {
                    falseCode.append('-');
                }

                for (int i = 0; i < pParameterBooleanProperty.getBitLength().intValue() - 1; i++) {
                    trueCode.append('-');
                }

                falseCode.append("0");
                trueCode.append("1");
            }

            //exporting "false" description
            String falseDescription = "";

            // A null or empty description stays the empty string, which skips the COMPUCONST, so
            // that scale carries only its code pattern.
            if ((null != bitFieldPosition.getFalseDescription()) &&
                    (0 != bitFieldPosition.getFalseDescription().length())) {
                falseDescription = bitFieldPosition.getFalseDescription();
            }

            COMPUSCALE compuFalseSCALE = pCompuScales.addNewCOMPUSCALE();

            DESCDocument.DESC falseDESC = compuFalseSCALE.addNewDESC();
            falseDESC.setTYPE("code");
            falseDESC.setStringValue(falseCode.toString());

            if ((null != falseDescription) &&
                    (0 != falseDescription.length())) {
                COMPUSCALE.COMPUCONST compuFalseConst = compuFalseSCALE.addNewCOMPUCONST();
                compuFalseConst.setVT(falseDescription);
            }

            //exporting "true" description
            String trueDescription = "";

            // The true scale follows the same rule: a null or empty description leaves it without
            // a COMPUCONST.
            if ((null != bitFieldPosition.getTrueDescription()) &&
                    (0 != bitFieldPosition.getTrueDescription().length())) {
                trueDescription = bitFieldPosition.getTrueDescription();
            }

            COMPUSCALE compuTrueSCALE = pCompuScales.addNewCOMPUSCALE();

            DESCDocument.DESC trueDESC = compuTrueSCALE.addNewDESC();
            trueDESC.setTYPE("code");
            trueDESC.setStringValue(trueCode.toString());

            if ((null != trueDescription) &&
                    (0 != trueDescription.length())) {
                COMPUSCALE.COMPUCONST compuTrueConst = compuTrueSCALE.addNewCOMPUCONST();
                compuTrueConst.setVT(trueDescription);
            }
        }
    }

}
