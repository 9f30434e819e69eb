/*
 * Writes SIGNAL elements into the ELEMENTS section of a FIBEX document. A plain signal is written
 * from its own ID, name and coding reference. For a signal placed in a PDU, the name mapping is
 * checked by position first and then by name. Only a changed name produces a separate signal,
 * whose ID is built from the instance ID; that name is recorded in the context's renamedMap and
 * gets a coding under PROCESSING-INFORMATION. Both paths add a clamp-15-off manufacturer extension
 * when one is found for the signal.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixClamp15Path;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;
import de.tellevo.util.NumberOps;

import fibexplus.net.asam.xml.fbx.CLAMP15OFFDocument;
import fibexplus.net.asam.xml.fbx.FIBEXDocument;
import fibexplus.net.asam.xml.fbx.MANUFACTURERSIGNALEXTENSION;
import fibexplus.net.asam.xml.fbx.SIGNALTYPE;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;

public class SIGNALTYPEExporter extends AbstractExporter
{

  public SIGNALTYPEExporter() {
    super();
  }

  /**
   * Returns the context's plain signal ID when no rename applies. Otherwise it returns
   * renamedSignal4 followed by the instance ID. SIGNALINSTANCETYPEExporter calls this, so its
   * references match the IDs written here.
   */
  public static String mappedId(FIBEXPLUSExportContext _context, PDU pdu, SignalPosition sp, NameMapping _mappings) {
    Signal sig = sp.getSignal();
    { // changed signals have precedence
      String found = mappedName(pdu, sp,_mappings);
      if( found == null) {
        return _context.getSignalId(sig);
      }
    }
    // Building the ID from the instance keeps renamed signals distinct per placement, since the
    // mapping is keyed by message and position.
    return "renamedSignal4" + _context.getSignalInstanceId(pdu, sp);
  }

  /**
   * @param pPDU the message to look up
   * @param _mappings the name mapping
   * @return the mapped message name
   */
  public static String mappedName(  PDU pPDU, NameMapping _mappings)
  {
    String pduName = pPDU.getName();
    return _mappings.getMessage( pduName);
  }

  public static String mappedName(PDU pdu, SignalPosition sp,NameMapping _mappings) {
    String pduName = pdu.getName();
    String oldSignalName =sp.getSignal().getName();
    Integer startByte = sp.getStartByte();
    Integer startBit = sp.getStartBit();
    // The position-based mapping is tried first and wins: if both lookups rename the signal, the
    // name found at the start byte and bit is used.
    String mappedPos = _mappings.getSignal(pduName, startByte, startBit);
    if( nameChanged(oldSignalName, mappedPos))
      return mappedPos;

    // Falls back to a mapping by the signal's name within the same message.
    String mappedName = _mappings.getSignal(pduName, oldSignalName);
    if( nameChanged(oldSignalName, mappedName))
      return mappedName;

    // Null means neither lookup changed the name, which includes a mapping that returns the old
    // name.
    return null;
  }

  
  
  /**
   * A mapping equal to the old name counts as unchanged: Speed to Speed gives false, Speed to Vel
   * gives true, and null gives false.
   */
  protected static boolean nameChanged(String oldSignalName, String mappedName) {
    return mappedName != null
        && ! mappedName.equals(oldSignalName);
  }

  protected static SIGNALTYPE newSig(FIBEXDocument.FIBEX.ELEMENTS pElements) {
    // Creates the SIGNALS container on first use so every signal lands in one list.
    if (pElements.getSIGNALS() == null)
      pElements.addNewSIGNALS();
    return pElements.getSIGNALS().addNewSIGNAL();
  }

  public SIGNALTYPE export(FIBEXPLUSExportContext _context,
      FIBEXDocument.FIBEX pFibex, FIBEXDocument.FIBEX.ELEMENTS pElements, PDU pPdu, SignalPosition sp, 
        HashMap<Signal, List<SignalMatrixClamp15Path>> clamp15Map,
        NameMapping _mappings ) 
  {
    String mapped = mappedName(pPdu, sp,_mappings);
    // Without a rename nothing is written, neither to the document nor to renamedMap.
    if( mapped == null)
      return null;
    // remember the renaming for the signal
    _context.renamedMap.put(sp.getSignal(), mapped);
    
    SIGNALTYPE signalType = newSig(pElements);
    if (signalType == null)
      return null;

    // Gives the renamedSignal4 form here, because mapped is known to be non-null.
    String signalId = mappedId(_context, pPdu, sp, _mappings);
    
    fillMappedSignal(_context, signalType,sp,signalId,mapped);
    applyManufacturerSignalExtension(sp.getSignal(), signalType, clamp15Map);
    
    // Writes the renamed signal's coding under PROCESSING-INFORMATION, which is created on first
    // use; fillMappedSignal refers to this coding through the context's renamed coding ID ref.
    exportMappedCoding(_context, pFibex, sp, mapped);
    return signalType;
  }
 

  /**
   * @param _context the export context
   * @param pFibex the document receiving the coding
   * @param sigPos the renamed signal position
   * @param mapped the new signal name
   */
  private void exportMappedCoding(FIBEXPLUSExportContext _context, FIBEXDocument.FIBEX pFibex, SignalPosition sigPos, String mapped) {
    if( pFibex.getPROCESSINGINFORMATION() == null )
      pFibex.addNewPROCESSINGINFORMATION();
    getCodingTypeExporter().export(_context, pFibex.getPROCESSINGINFORMATION(), sigPos, sigPos.getSignal(), mapped);
  }
  

  /**
   * Plain path: no name mapping is consulted, and the ID and coding reference come straight from
   * the context.
   */
  public SIGNALTYPE export(FIBEXPLUSExportContext _context, FIBEXDocument.FIBEX.ELEMENTS pElements, Signal pSignal, HashMap<Signal, List<SignalMatrixClamp15Path>> clamp15Map) {

    SIGNALTYPE signalType = newSig(pElements);
    fillSignal(_context, signalType, pSignal);
    applyManufacturerSignalExtension(pSignal, signalType,clamp15Map);

    return signalType;
  }


  protected void fillMappedSignal(
      FIBEXPLUSExportContext _context, 
      SIGNALTYPE xoSig, 
      SignalPosition sigPos,
      String signalId,
      String signalName)
  {
    String signalDescription = sigPos.getSignal().getDescription();
    String codingIdRef = _context.getRenamedCodingIdRef(sigPos);
    
    // The mapped name is used unconverted for both SHORT-NAME and LONG-NAME, whereas the plain
    // path passes its short name through convertShortName.
    String longName = signalName;
    
    fillSignal(xoSig,signalId, signalName,
        signalDescription,  longName, codingIdRef, sigPos.getSignal().getInitValue(_context.config));
  }

  private void fillSignal(FIBEXPLUSExportContext _context, SIGNALTYPE xo, Signal pSignal)
  {
    String signalId = _context.getSignalId(pSignal);
    String shortName = FIBEXExportHelper.convertShortName(pSignal.getName());
    String signalDescription = pSignal.getDescription();
    String codingIdRef = _context.getCodingIdRef(pSignal);
    String longName =pSignal.getNameAndNumber();

    fillSignal(xo,signalId, shortName,
        signalDescription,  longName, codingIdRef, pSignal.getInitValue(_context.config));
  }

  private void fillSignal(SIGNALTYPE xo,
      String signalId,
      String shortName,
      String signalDescription, 
      String longName, 
      String codingIdRef,
      BigInteger initValue )
  {
    xo.setID(signalId);

    xo.setSHORTNAME(shortName);

    // A null or empty description or long name leaves its element out.
    if (signalDescription != null && signalDescription.length() > 0)
    {
      xo.addNewDESC().setStringValue(signalDescription);
    }

    if( longName != null && longName.length() > 0 ) {
      xo.addNewLONGNAME().setStringValue(longName);
    }

    {
      // CODING-REF is written on every call, for both renamed and plain signals.
      SIGNALTYPE.CODINGREF xoCodingRef = SIGNALTYPE.CODINGREF.Factory.newInstance();
      xoCodingRef.setIDREF(codingIdRef);
      xo.setCODINGREF(xoCodingRef);
    }
    
    // DEFAULT-VALUE is written, as a double from NumberOps.asDouble, only when the signal has an
    // init value.
    if( initValue != null ) {
      xo.addNewDEFAULTVALUE().setDoubleValue(NumberOps.asDouble(initValue));
    }    
  }

  private void applyManufacturerSignalExtension(
      Signal pSignal, 
      SIGNALTYPE signalType, 
      HashMap<Signal, List<SignalMatrixClamp15Path>> clamp15Map)
  {
    AbstractTransfer.KLEMME15AUS kl15Aus = SignalMatrixClamp15Path.getClamp15Off(pSignal,clamp15Map );
    // If the signal has no clamp-15 entry, no manufacturer extension is added.
    if( kl15Aus == null )
      return;
  
    MANUFACTURERSIGNALEXTENSION manufacturerSignalExtension = signalType.addNewMANUFACTUREREXTENSION();

    CLAMP15OFFDocument.CLAMP15OFF.Enum clamp15off = null;
    // Maps each clamp-15-off case one to one onto the matching FIBEX enum value.
    switch ( kl15Aus ) {
      case NICHT_BEREITGESTELLT:
        clamp15off = CLAMP15OFFDocument.CLAMP15OFF.NOT_AVAILABLE;
        break;
      case GUELTIGER_WERT:
        clamp15off = CLAMP15OFFDocument.CLAMP15OFF.VALID;
          break;
      case LETZTER_WERT:
        clamp15off = CLAMP15OFFDocument.CLAMP15OFF.LAST_VALUE;
          break;
      case INIT:
        clamp15off = CLAMP15OFFDocument.CLAMP15OFF.INIT;
          break;
      case FEHLERWERT:
        clamp15off = CLAMP15OFFDocument.CLAMP15OFF.ERROR;
          break;
      default:
        break;
    }
    manufacturerSignalExtension.setCLAMP15OFF(clamp15off);
  }



}
