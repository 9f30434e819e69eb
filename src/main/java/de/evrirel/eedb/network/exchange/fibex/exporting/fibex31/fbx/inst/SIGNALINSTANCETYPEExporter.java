/*
 * Builds FIBEX signal instances inside a PDU element. export walks the given signal-position
 * segments; newSigInst appends an empty SIGNALINSTANCE, creating the SIGNALINSTANCES container on
 * first use; fillSigInst then sets its ID, signal reference, start bit and byte order. The signal
 * reference is the ID the export context gives the signal.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.inst;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FibexPDUSegments;

import fibex3.net.asam.xml.fbx.PDUTYPE;
import fibex3.net.asam.xml.fbx.SIGNALINSTANCETYPE;

import java.util.Collection;

public class SIGNALINSTANCETYPEExporter
{
    private void export(FIBEX31ExportContext _context, PDUTYPE xoPdu, FibexPDUSegments.SigPosSegment sp)
    {
        SIGNALINSTANCETYPE xoSigInst = newSigInst(xoPdu);
        // The start bit is the lowest bit of the segment's range, not a value taken from the
        // signal itself.
        fillSigInst(_context, xoSigInst, sp.getId(), sp.getRange().getMinBit(), sp.getSignal());
    }

    protected static SIGNALINSTANCETYPE newSigInst(PDUTYPE xoPdu)
    {
        if (xoPdu.getSIGNALINSTANCES() == null)
            xoPdu.addNewSIGNALINSTANCES();
        return xoPdu.getSIGNALINSTANCES().addNewSIGNALINSTANCE();
    }

    protected static void fillSigInst(FIBEX31ExportContext _context, SIGNALINSTANCETYPE xoSigInst, String id, int iStartBit, Signal signal)
    {
        String signalId = _context.getSignalId(signal);
        xoSigInst.setID(id);
        xoSigInst.addNewSIGNALREF().setIDREF(signalId);
        xoSigInst.setBITPOSITION(iStartBit);
        // A Motorola word type is written as high-low byte order; any other word type is written
        // as false.
        xoSigInst.setISHIGHLOWBYTEORDER(signal.isWordTypeMotorola());
    }

    public void export(FIBEX31ExportContext _context,
            PDUTYPE xoPdu, Collection<FibexPDUSegments.SigPosSegment> relativePositions)
    {
        for (FibexPDUSegments.SigPosSegment sp : relativePositions)
            export(_context, xoPdu, sp);
    }

    public static int toBitPos(SignalPosition pSignalPosition)
    {
        // A missing first bit position yields bit 0 instead of failing.
        Integer firstBitPosition = pSignalPosition.getFirstBitPosition4NoKMatrixExp();
        int iMin = 0;
        if (firstBitPosition != null)
            iMin = firstBitPosition;
        return iMin;
    }
}
