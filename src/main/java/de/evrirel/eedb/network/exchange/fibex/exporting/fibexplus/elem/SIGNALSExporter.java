/*
 * Wraps a replaceable SIGNALTYPEExporter and offers two export paths. The first writes a signal as
 * it is. The second handles a signal placed in a PDU and writes a separate renamed signal only
 * when the name mapping changes its name. In that case it returns an info line describing the
 * rename, and otherwise it returns null.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixClamp15Path;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;

import fibexplus.net.asam.xml.fbx.FIBEXDocument;
import fibexplus.net.asam.xml.fbx.SIGNALTYPE;

import java.util.HashMap;
import java.util.List;

public class SIGNALSExporter {

  /**
   * Used by both export methods; replacing it through the setter changes how every later signal is
   * written.
   */
  private SIGNALTYPEExporter signalTypeExporter = new SIGNALTYPEExporter();

  public SIGNALSExporter()
  {
  }

  public SIGNALTYPE export(FIBEXPLUSExportContext _context, FIBEXDocument.FIBEX.ELEMENTS pElements, Signal pSignal, HashMap<Signal, List<SignalMatrixClamp15Path>> clamp15Map) {
    return getSignalTypeExporter().export(_context, pElements, pSignal, clamp15Map);
  }

  public SIGNALTYPEExporter getSignalTypeExporter() {
    return this.signalTypeExporter;
  }

  public void setSignalTypeExporter(SIGNALTYPEExporter pSignalTypeExporter) {
    this.signalTypeExporter = pSignalTypeExporter;
  }

  public String export(FIBEXPLUSExportContext _context,
      FIBEXDocument.FIBEX pFibex, FIBEXDocument.FIBEX.ELEMENTS pElements, PDU pPdu, SignalPosition sp, 
            HashMap<Signal, List<SignalMatrixClamp15Path>> clamp15Map, NameMapping _mappings) 
  {
    // The delegate returns null when the mapping leaves the name unchanged, and then no info text
    // is produced.
    SIGNALTYPE mappedSignal = getSignalTypeExporter().export(_context,
        pFibex, pElements, pPdu, sp, 
        clamp15Map,
        _mappings);
    if( mappedSignal != null ) {
      String signalNameNew = mappedSignal.getSHORTNAME();
      // For signal Speed at byte 2, bit 4 in message M renamed to Vel, the result is "INFO -
      // Renaming signal Speed(2,4) in message M to Vel".
      return "INFO - Renaming signal " + renamedInfo(pPdu, sp) + " to " +  signalNameNew;
    }
    return null;
  }

  /**
   * @param pdu the message containing the signal
   * @param sp the signal position
   * @return a description of the signal with its start byte and bit
   */
  public static String renamedInfo( PDU pdu, SignalPosition sp) {
    // Start byte and bit are joined by a comma inside parentheses; a null Integer appears as the
    // text null through string concatenation.
    String layPart = "(" + sp.getStartByte() + ',' + sp.getStartBit() + ")";
    return renameInfo(pdu,sp.getSignal().getName()+ layPart);
  }
  /**
   * @param pdu the message containing the signal
   * @param partInfo the signal description
   * @return the signal description followed by the message name
   */
  protected static String renameInfo( PDU pdu, String partInfo) {
    String pduName = pdu.getName();
    return partInfo + " in message " + pduName;
  }


}
