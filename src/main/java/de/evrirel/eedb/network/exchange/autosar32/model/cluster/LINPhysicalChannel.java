/*
 * Writes the physical channel of a LIN cluster in AUTOSAR 3.2, with a short name taken from the
 * constant CHNL. The owning cluster calls the public export322. That adds a PHYSICAL-CHANNELS
 * container holding one registered PHYSICAL-CHANNEL and fills it with the frame, PDU and signal
 * triggerings held by the base class. Each triggering is written only when it belongs to the
 * current ECU extract.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.tellevo.util.StringUtilities;

import java.util.List;

import org.autosar.x322.LINCLUSTER;
import org.autosar.x322.PHYSICALCHANNEL;

public class LINPhysicalChannel extends AbstractPhysicalChannel {
    private static final String CHNL = "CHNL";

    public LINPhysicalChannel(AutosarExportModel32 model, AbstractCluster c, Bus bus) {
        super(model, c, bus);
        setShortNameFromConstant(CHNL);
    }

    public void export322(AutosarExportContext32 _context, LINCLUSTER c) {
        // The channel element is registered with the context before the private export322 fills
        // it. Each call adds a new PHYSICAL-CHANNELS container.
        export322(_context, registerForUUID(_context, c.addNewPHYSICALCHANNELS().addNewPHYSICALCHANNEL()));
    }

    private void export322(AutosarExportContext32 _context, PHYSICALCHANNEL channel) {
        channel.setSHORTNAME(getShortName());
        // LONG-NAME is added only for a non-empty longName.
        setLongName(StringUtilities.notEmpty(longName) ? channel.addNewLONGNAME() : null);

        // Triggerings are grouped by their type tag and then cast, so one tagged CAN must be a
        // CANFrameASRTriggering and one tagged LIN a LINFrameASRTriggering.
        List<AbstractFrameTriggering> canTriggering = getTriggerings(AbstractASRTriggering.TYPE.CAN);
        if (!canTriggering.isEmpty()) {
            PHYSICALCHANNEL.FRAMETRIGGERINGSS frameTRIGGERINGS = channel.addNewFRAMETRIGGERINGSS();
            for (AbstractFrameTriggering t : canTriggering) {
                if (t.isInEcuExtract(_context)) {
                    ((CANFrameASRTriggering) t).export322(_context, frameTRIGGERINGS);
                }
            }
        }

        // When both the CAN and LIN groups are non-empty, each adds its own FRAME-TRIGGERINGSS
        // element.
        List<AbstractFrameTriggering> linTriggering = getTriggerings(AbstractASRTriggering.TYPE.LIN);
        if (!linTriggering.isEmpty()) {
            PHYSICALCHANNEL.FRAMETRIGGERINGSS frameTRIGGERINGS = channel.addNewFRAMETRIGGERINGSS();
            for (AbstractFrameTriggering t : linTriggering) {
                if (t.isInEcuExtract(_context)) {
                    ((LINFrameASRTriggering) t).export322(_context, frameTRIGGERINGS);
                }
            }
        }

        // As with frame triggerings, the container is added whenever the list is non-empty, even
        // if no entry passes the ECU extract check.
        if (!pduTriggerings.isEmpty()) {
            PHYSICALCHANNEL.IPDUTRIGGERINGS pduTRIGGERINGS = channel.addNewIPDUTRIGGERINGS();
            for (PDUASRTriggering t : pduTriggerings) {
                if (t.isInEcuExtract(_context)) {
                    t.export322(_context, pduTRIGGERINGS);
                }
            }
        }

        if (!signalTriggerings.isEmpty()) {
            PHYSICALCHANNEL.ISIGNALTRIGGERINGS sigTRIGGERINGS = channel.addNewISIGNALTRIGGERINGS();
            for (AbstractSignalTriggering t : signalTriggerings) {
                if (t.isInEcuExtract(_context)) {
                    t.export322(_context, sigTRIGGERINGS);
                }
            }
        }
    }
}
