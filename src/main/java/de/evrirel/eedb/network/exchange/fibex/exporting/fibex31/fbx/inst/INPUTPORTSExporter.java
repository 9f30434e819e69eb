/*
 * Adds one input port for an ECU on a FlexRay channel to a FIBEX connector and points it at the
 * matching frame triggering. Both IDs come from the export context; the port ID is keyed by the
 * ECU as well. Each received PDU of the frame is passed to the inherited exportPdu with the port's
 * included-PDU container. If that container ends up empty, the port is removed again.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.inst;

import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.tellevo.util.PartitionMap;

import fibex3.net.asam.xml.fbx.CONNECTORTYPE;
import fibex3.net.asam.xml.fbx.ECUPORTTYPE;
import fibex3.net.asam.xml.fbx.FRAMETRIGGERINGREFDocument;

import java.util.Set;

public class INPUTPORTSExporter extends AbstractPORTSExporter {

    public void export (final FIBEX31ExportContext _context, final CONNECTORTYPE connectorType, final FlexRayChannel pChannel,
            final ECU pECU, final Integer slotId, final Integer baseCycle, final Integer cycleRepetition,
            final Set<PDU> frameInputPdus,
            final PartitionMap<PDU, SignalMatrixEntry> pdu2InputSignalMatrixEntryMap) {

        // INPUTS is created only when absent, so several ports exported into the same connector
        // collect in one container.
        if (connectorType.getINPUTS() == null) {
            connectorType.addNewINPUTS();
        }

        CONNECTORTYPE.INPUTS xoInputs = connectorType.getINPUTS();
        ECUPORTTYPE xoInPort = xoInputs.addNewINPUTPORT();
        xoInPort.setID(_context.getInputPortId(pChannel, pECU, slotId, baseCycle, cycleRepetition));

        FRAMETRIGGERINGREFDocument.FRAMETRIGGERINGREF frameTriggeringRef = xoInPort.addNewFRAMETRIGGERINGREF();
        frameTriggeringRef.setIDREF(_context.getFrameTriggeringId(pChannel, slotId, baseCycle, cycleRepetition));

        if (xoInPort.getINCLUDEDPDUS() == null) {
            xoInPort.addNewINCLUDEDPDUS();
        }
        
        ECUPORTTYPE.INCLUDEDPDUS xoIncludedPdus = xoInPort.getINCLUDEDPDUS();
        
        for (PDU pdu : frameInputPdus) {
            super.exportPdu(_context, xoIncludedPdus, pChannel, pdu, pdu2InputSignalMatrixEntryMap);
        }
        
        // Special Elimination Case: If we have an empty ECUPortType, we have to eliminate it 
        final int arrSize = xoInputs.sizeOfINPUTPORTArray();
        assert (arrSize > 0);
        if (xoInPort.isSetINCLUDEDPDUS() && xoInPort.getINCLUDEDPDUS().getINCLUDEDPDUList().isEmpty()) {
            xoInputs.removeINPUTPORT(arrSize - 1);
        }
    }
}
