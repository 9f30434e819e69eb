/*
 * Adds one output port for an ECU on a FlexRay channel to a FIBEX connector and references the
 * matching frame triggering through the context-derived ID. Depending on the context's
 * exactSenders flag and the PDU types, the port either lists each sent PDU via the inherited
 * exportPdu or is marked as sending the complete frame. In the first case, a port whose
 * included-PDU list ends up empty is removed again.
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

public class OUTPUTPORTSExporter extends AbstractPORTSExporter {

    public void export (final FIBEX31ExportContext _context, final CONNECTORTYPE connectorType, final FlexRayChannel pChannel,
            final ECU pECU, final Integer slotId, final Integer baseCycle, final Integer cycleRepetition,
            final Set<PDU> frameOutputPdus,
            final PartitionMap<PDU, SignalMatrixEntry> pdu2OutputSignalMatrixEntryMap) {

        if (connectorType.getOUTPUTS() == null) {
            connectorType.addNewOUTPUTS();
        }

        CONNECTORTYPE.OUTPUTS xoOutputs = connectorType.getOUTPUTS();
        ECUPORTTYPE xoOutputPort = xoOutputs.addNewOUTPUTPORT();
        xoOutputPort.setID(_context.getOutputPortId(pChannel, pECU, slotId, baseCycle, cycleRepetition));

        FRAMETRIGGERINGREFDocument.FRAMETRIGGERINGREF xoFrameTriggeringRef = xoOutputPort.addNewFRAMETRIGGERINGREF();
        xoFrameTriggeringRef.setIDREF(_context.getFrameTriggeringId(pChannel, slotId, baseCycle, cycleRepetition));

        // Exact senders only if every PDU of the frame is of a suitable type
        boolean exactSender = _context.exactSenders;
        if (exactSender) {
            for (PDU pdu : frameOutputPdus) {
                if (!typeForExactSender(pdu)) {
                    exactSender = false;
                    break;
                }
            }
        }
        if (exactSender) {
            // use included PDUs
            if (xoOutputPort.getINCLUDEDPDUS() == null) {
                xoOutputPort.addNewINCLUDEDPDUS();
            }
            ECUPORTTYPE.INCLUDEDPDUS xoIncludedPdus = xoOutputPort.getINCLUDEDPDUS();
            for (PDU pdu : frameOutputPdus) {
                super.exportPdu(_context, xoIncludedPdus, pChannel, pdu, pdu2OutputSignalMatrixEntryMap);
            }

            // Special Elimination Case: If we have an empty ECUPortType, we have to eliminate it 
            final int arrSize = xoOutputs.sizeOfOUTPUTPORTArray();
            assert (arrSize > 0);
            if (xoOutputPort.isSetINCLUDEDPDUS() && xoOutputPort.getINCLUDEDPDUS().getINCLUDEDPDUList().isEmpty()) {
                xoOutputs.removeOUTPUTPORT(arrSize - 1);
            }
        } else {
            // just use COMPLETEFRAME
            xoOutputPort.addNewCOMPLETEFRAME();
        }
    }

    /**
     * Application, BAP and TP messages are the only PDU kinds accepted for listing individually.
     */
    private boolean typeForExactSender(PDU pdu) {
        // check PDU type
        return (pdu.isApplicationMessage() || pdu.isBAPMessage() || pdu.isTp());
    }
}
