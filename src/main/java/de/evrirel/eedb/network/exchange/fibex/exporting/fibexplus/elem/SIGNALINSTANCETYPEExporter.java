/*
 * Creates one SIGNAL-INSTANCE inside a frame for a signal placed in a PDU. The instance ID and the
 * signal reference come from the context, and the reference points at either the renamed or the
 * plain signal ID. It also writes the bit position and byte order, and links a sub-frame only when
 * the placement is multiplexed.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;

import fibexplus.net.asam.xml.fbx.FRAMETYPE;
import fibexplus.net.asam.xml.fbx.SIGNALINSTANCETYPE;
import fibexplus.net.asam.xml.fbx.SUBFRAMEREFDocument;

public class SIGNALINSTANCETYPEExporter {

  public SIGNALINSTANCETYPEExporter()
  {
  }

  public SIGNALINSTANCETYPE export(
        FIBEXPLUSExportContext _context,
        FRAMETYPE pFrameType,
        PDU pPdu,
        SignalPosition pSignalPosition,
        NameMapping _mappings
      ) {

    // newSigInst creates the SIGNAL-INSTANCES container on first use, so all instances of one
    // frame share a single container.
    SIGNALINSTANCETYPE xo = newSigInst(pFrameType);

    xo.setID(_context.getSignalInstanceId(pPdu, pSignalPosition));

    // SIGNALTYPEExporter.mappedId gives the same ID that the signal exporter writes, so renamed
    // signals are referenced by their instance-based ID.
    xo.addNewSIGNALREF().setIDREF(SIGNALTYPEExporter.mappedId(_context, pPdu, pSignalPosition, _mappings));

    {
      // fall back to bit 0 when no bit position is set
      if( pSignalPosition.getFirstBitPosition4NoKMatrixExp() == null )
        xo.setBITPOSITION(0);
      else
        xo.setBITPOSITION(pSignalPosition.getFirstBitPosition4NoKMatrixExp());
    }

    // Byte order is taken from the signal itself, not from its position in this PDU.
    xo.setISHIGHLOWBYTEORDER(pSignalPosition.getSignal().isWordTypeMotorola());

    // Only multiplexed placements get a SUBFRAME-REF, keyed by the PDU and its multiplex code.
    if (pSignalPosition.getMultiplexCode() != null)
    {
      SUBFRAMEREFDocument.SUBFRAMEREF xoSubFrameRef = xo.addNewSUBFRAMEREF();
      xoSubFrameRef.setIDREF(_context.getSubFrameId(pPdu, pSignalPosition.getMultiplexCode()));
    }

    return xo;
  }

  protected static SIGNALINSTANCETYPE newSigInst(FRAMETYPE pFrameType) {
    if (pFrameType.getSIGNALINSTANCES() == null)
      pFrameType.addNewSIGNALINSTANCES();
    return pFrameType.getSIGNALINSTANCES().addNewSIGNALINSTANCE();
  }

}
