/*
 * Exports a MOST record parameter to FIBEX. After the shared parameter export it appends a CODING
 * named "Record" with a variable-length coded type of base type OTHER, and points the signal
 * type's CODING-REF at it. It then fills the signal type's STRUCTURE with one RECORD-FIELD per
 * field position, each referencing the field's own signal by ID. The numbers used to build those
 * field IDs come from the parameter ID map. The signal type must be a structure signal type and
 * the property a record property, or the casts throw ClassCastException.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.AbstractRecordFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTIdManager;

import fibex3.net.asam.xml.BASEDATATYPEAttribute;
import fibex3.net.asam.xml.CATEGORY;
import fibex3.net.asam.xml.CODEDTYPEDocument;
import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALREFDocument;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.RECORDFIELDS;
import fibex3.net.asam.xml.fbx.most.STRUCTURESIGNALTYPE;

import java.util.Map;

public class FibexMOSTRecordParameterExporter extends AbstractFibexMOSTParameterExporter {
  /**
   * Short name of the coding.
   */
  private static final String RECORD = "Record";
  /**
   * Shared instance returned by getInstance; the class declares no instance fields.
   */
  private static final FibexMOSTRecordParameterExporter instance =
      new FibexMOSTRecordParameterExporter();

  public static FibexMOSTRecordParameterExporter getInstance() {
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
    // The base class export runs before the coding and structure are added.
    super.export(pProcessingInformation, pSignals, pCodings, pSignalType, pParameter,
        pParameterNum, pParameterIdMap, pContext);

    // CODING
    CODINGTYPE codingType = pCodings.addNewCODING();
    codingType
        .setID(FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum)));
    codingType.setSHORTNAME(RECORD);

    // SIGNALTYPE
    SIGNALTYPE.CODINGREF codingRef = pSignalType.addNewCODINGREF();

    // Uses the same arguments as the coding ID above, so the reference names that coding.
    String idRef = FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum));
    codingRef.setIDREF(idRef);

    // get the property
    ParameterProperty parameterProperty = pParameter.getProperty();
    AbstractParameterRecordProperty parameterRecordProperty =
        (AbstractParameterRecordProperty) parameterProperty;

    CODEDTYPEDocument.CODEDTYPE codedType = codingType.addNewCODEDTYPE();
    // Record length varies: only a minimum length of 0 is set, and no maximum.
    codedType.setCATEGORY(CATEGORY.MIN_MAX_LENGTH_TYPE);
    codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.OTHER);
    codedType.setMINLENGTH(0);

    // add structure
    exportRecordStructure(pSignalType, pParameterIdMap, parameterRecordProperty);
  }

  /**
   * Fills the structure of the signal type with the record fields of the property.
   *
   * @param pSignalType
   *          the structure signal type to fill
   * @param pParameterIdMap
   *          the ids of the exported parameters
   * @param parameterRecordProperty
   *          the record property holding the field positions
   */
  private void exportRecordStructure(SIGNALTYPE pSignalType,
      Map<AbstractParameter, Integer> pParameterIdMap,
      AbstractParameterRecordProperty parameterRecordProperty) {
    // This is a plain cast with no changeType conversion, so the caller must pass a signal type
    // that already is a structure signal type.
    STRUCTURESIGNALTYPE structureSIGNALTYPE = (STRUCTURESIGNALTYPE) pSignalType;
    STRUCTURESIGNALTYPE.STRUCTURE structure = structureSIGNALTYPE.addNewSTRUCTURE();

    // A record without field positions gets an empty STRUCTURE, but it is still marked as RECORD
    // below.
    if (!parameterRecordProperty.getFieldPositions().isEmpty()) {
      // add the pointer to the structure and record fields
      RECORDFIELDS recordFields = structure.addNewRECORDFIELDS();

      for (Object recordFieldPositionObj : parameterRecordProperty.getFieldPositions()) {
        AbstractRecordFieldPosition recordFieldPosition = (AbstractRecordFieldPosition) recordFieldPositionObj;

        AbstractParameter fieldPrameter = recordFieldPosition.getField();

        // The field's number is taken from the parameter ID map and passed together with the field
        // to getMOSTParameterId, which builds the ID that the signal reference points to.
        String fieldParameterId = FibexMOSTIdManager.getMOSTParameterId(fieldPrameter,
            pParameterIdMap.get(fieldPrameter));

        // add record field to an record field entry pointing to a real
        // parameter
        RECORDFIELDS.RECORDFIELD recordField = recordFields.addNewRECORDFIELD();
        SIGNALREFDocument.SIGNALREF signalRef = SIGNALREFDocument.SIGNALREF.Factory.newInstance();
        signalRef.setIDREF(fieldParameterId);
        recordField.setSIGNALREF(signalRef);
        // The sequence number is the position minus one, so position 1 becomes 0 and position 3
        // becomes 2.
        recordField.setSEQUENCENUMBER(recordFieldPosition.getPosition().intValue() - 1);
      }
    }

    // set the MOSTSignalType
    structureSIGNALTYPE.setMOSTDATATYPE(STRUCTURESIGNALTYPE.MOSTDATATYPE.RECORD);
  }
}
