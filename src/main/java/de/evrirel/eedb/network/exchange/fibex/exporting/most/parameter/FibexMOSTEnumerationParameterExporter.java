/*
 * Exports a MOST enumeration parameter to FIBEX. After the shared parameter export, it appends a
 * CODING with an 8-bit unsigned coded type to the codings and links the given signal type to it
 * through a CODING-REF. When the enumeration property has cases, a TEXTTABLE compu-method gets one
 * scale per case, in indicator order, carrying the case's value, description and symbolic name.
 * Finally the signal type is turned into a simple signal type marked ENUM when the parameter's
 * property type name is "Enumeration". The property must be an enumeration property, or the cast
 * throws ClassCastException.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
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
import fibex3.net.asam.xml.INTERVALTYPE;
import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.SIMPLESIGNALTYPE;

import java.util.Map;

public class FibexMOSTEnumerationParameterExporter extends AbstractFibexMOSTParameterExporter {
  /**
   * Short name used for both the coding and its compu-method.
   */
  private static final String ENUMERATION = "Enumeration";
  /**
   * Shared instance handed out by getInstance; the class declares no instance fields, so one
   * object serves every call.
   */
  private static final FibexMOSTEnumerationParameterExporter instance =
      new FibexMOSTEnumerationParameterExporter();

  public static FibexMOSTEnumerationParameterExporter getInstance() {
    return instance;
  }

  /*
   * (non-Javadoc)
   *
   * @see de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter.
   * AbstractFibexMOSTParameterExporter#export(fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION,
   * fibex3.net.asam.xml.fbx.ELEMENTS.SIGNALS, fibex3.net.asam.xml.fbx.CODINGS,
   * fibex3.net.asam.xml.fbx.SIGNALTYPE,
   * de.evrirel.eedb.network.businessobjects.most.MOSTParameter, int, java.util.Map,
   * de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext)
   */
  @Override
  public void export(PROCESSINGINFORMATION pProcessingInformation, ELEMENTS.SIGNALS pSignals,
      CODINGS pCodings, SIGNALTYPE pSignalType, MOSTParameter pParameter, int pParameterNum,
      Map<AbstractParameter, Integer> pParameterIdMap, FibexMOSTExportContext pContext) {
    // Runs the base class export first; the coding and compu-method below are added after it.
    super.export(pProcessingInformation, pSignals, pCodings, pSignalType, pParameter,
        pParameterNum, pParameterIdMap, pContext);

    // CODING
    CODINGTYPE codingType = pCodings.addNewCODING();
    codingType
        .setID(FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum)));
    codingType.setSHORTNAME(ENUMERATION);

    // SIGNALTYPE
    SIGNALTYPE.CODINGREF codingRef = pSignalType.addNewCODINGREF();

    // Built from the same parameter and number as the coding ID set above, so the reference names
    // that coding.
    String idRef = FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum));
    codingRef.setIDREF(idRef);

    // set the coded type
    ParameterProperty parameterProperty = pParameter.getProperty();
    ParameterEnumerationProperty parameterEnumerationProperty =
        (ParameterEnumerationProperty) parameterProperty;

    CODEDTYPEDocument.CODEDTYPE codedType = codingType.addNewCODEDTYPE();
    // Every enumeration value is coded in one unsigned byte, whatever the number of cases.
    codedType.setBITLENGTH(8);
    codedType.setCATEGORY(CATEGORY.STANDARD_LENGTH_TYPE);
    codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.A_UINT_8);

    // An enumeration without cases gets no compu-method at all, only the coded type.
    if (!parameterEnumerationProperty.getCasesOrderByIndicator().isEmpty()) {
      COMPUMETHODSDocument.COMPUMETHODS compuMethods = codingType.addNewCOMPUMETHODS();
      COMPUMETHODDocument.COMPUMETHOD compuMethod = compuMethods.addNewCOMPUMETHOD();

      compuMethod.setSHORTNAME(ENUMERATION);
      compuMethod.setCATEGORY(COMPUCATEGORY.TEXTTABLE);

      // add scales
      COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS compuINTERNALTOPHYS =
          compuMethod.addNewCOMPUINTERNALTOPHYS();
      COMPUMETHODDocument.COMPUMETHOD.COMPUINTERNALTOPHYS.COMPUSCALES compuScales =
          compuINTERNALTOPHYS.addNewCOMPUSCALES();

      for (Object parameterPropertyCaseObj : parameterEnumerationProperty.getCasesOrderByIndicator()) {
        ParameterEnumerationCase parameterPropertyCase = (ParameterEnumerationCase) parameterPropertyCaseObj;
        COMPUSCALE compuSCALE = compuScales.addNewCOMPUSCALE();

        // A case whose indicator has no lowest value still gets a scale with description and
        // symbolic name, but without limits.
        if (parameterPropertyCase.getIndicator().getLowestValueAsInteger() != null) {
          INTERVALTYPE lowerLimit = INTERVALTYPE.Factory.newInstance();
          int lowestValue = parameterPropertyCase.getIndicator().getLowestValueInt();
          lowerLimit.setStringValue(Integer.toString(lowestValue));
          compuSCALE.setLOWERLIMIT(lowerLimit);
          // Lower and upper limit are the same value, so each scale covers exactly one raw value;
          // for example, an indicator with lowest value 3 yields the interval 3 to 3.
          compuSCALE.setUPPERLIMIT(lowerLimit);
        }

        DESCDocument.DESC desc = compuSCALE.addNewDESC();
        desc.setStringValue(parameterPropertyCase.getDescription());

        // symbolic name
        String symbolicName = parameterPropertyCase.getSymbolicName();
        // Null or empty symbolic names produce no COMPU-CONST; the DESC above is written in either
        // case.
        if ((symbolicName != null) && (symbolicName.length() != 0)) {
          COMPUSCALE.COMPUCONST compuConst = compuSCALE.addNewCOMPUCONST();
          compuConst.setVT(symbolicName);
        }
      }
    }

    // set the MOSTSignalType
    if ("Enumeration".equals(pParameter.getPropertyTypeName())) {
      // changeType converts the generic signal type in the XML document to the MOST simple signal
      // type, so that the MOST data type can be set on it.
      SIMPLESIGNALTYPE simpleSignalType =
          (SIMPLESIGNALTYPE) pSignalType.changeType(SIMPLESIGNALTYPE.type);
      simpleSignalType.setMOSTDATATYPE(SIMPLESIGNALTYPE.MOSTDATATYPE.ENUM);
    }
  }
}
