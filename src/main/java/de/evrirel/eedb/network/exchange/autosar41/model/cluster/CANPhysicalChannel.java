/*
 * Writes one CAN physical channel, short-named "CHNL", into its cluster's channel list. It
 * exports, in this order, the channel's CAN frame triggerings, PDU triggerings, signal triggerings
 * and references to CAN communication connectors. Each of the three triggering containers is added
 * only when it has entries. findConnector matches the model's connectors against this bus and the
 * channel's ECU names.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.CanCommunicationConnector;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.CANCLUSTERCONDITIONAL;
import org.autosar.schema.r40.CANPHYSICALCHANNEL;
import org.autosar.schema.r40.COMMUNICATIONCONNECTORREFCONDITIONAL;
import org.autosar.schema.r40.COMMUNICATIONCONNECTORSUBTYPESENUM;

/**
 * This model element represents a AUTOSAR CAN physical channel.<br>
 * <br>
 * (AUTOSAR 4.0)
 */
public class CANPhysicalChannel
        extends AbstractPhysicalChannel<CANCLUSTERCONDITIONAL.PHYSICALCHANNELS> {

    private static final String CHNL = "CHNL";

    public CANPhysicalChannel(AutosarExportModel41 model, AbstractCluster c, CANBus bus) {
        super(model, c, bus);
        setShortNameFromConstant(CHNL);
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, CANCLUSTERCONDITIONAL.PHYSICALCHANNELS channels) {
        CANPHYSICALCHANNEL channel = registerForUUID(context, channels.addNewCANPHYSICALCHANNEL());
        channel.addNewSHORTNAME().setStringValue(getShortName());

        // Only CAN triggerings are requested, which is what makes the cast to
        // CANFrameASRTriggering below hold.
        List<AbstractFrameTriggering<? extends XmlObject>> canTriggering = getTriggerings(AbstractASRTriggering.TYPE.CAN);
        if (!canTriggering.isEmpty()) {
            CANPHYSICALCHANNEL.FRAMETRIGGERINGS frameTRIGGERINGS = channel.addNewFRAMETRIGGERINGS();
            for (AbstractFrameTriggering<? extends XmlObject> t : canTriggering) {
                ((CANFrameASRTriggering) t).export(context, frameTRIGGERINGS);
            }
        }

        // pduTriggerings and signalTriggerings are filled elsewhere; a container is added only
        // when its list has entries.
        if (!pduTriggerings.isEmpty()) {
            CANPHYSICALCHANNEL.PDUTRIGGERINGS pduTRIGGERINGS = channel.addNewPDUTRIGGERINGS();
            for (PDUASRTriggering t : pduTriggerings) {
                t.export(context, pduTRIGGERINGS);
            }
        }

        if (!signalTriggerings.isEmpty()) {
            CANPHYSICALCHANNEL.ISIGNALTRIGGERINGS sigTRIGGERINGS = channel.addNewISIGNALTRIGGERINGS();
            for (AbstractSignalTriggering t : signalTriggerings) {
                t.export(context, sigTRIGGERINGS);
            }
        }

        List<CanCommunicationConnector> connectors = findConnector();
        if (!connectors.isEmpty()) {
            // Unlike the triggering lists, COMMCONNECTORS is added whenever a connector matched,
            // even if the filtered reference list comes back empty.
            List<String> refs = getModel().findFilteredElementRefs(context,
                    connectors);
            CANPHYSICALCHANNEL.COMMCONNECTORS commConnectors = channel.addNewCOMMCONNECTORS();
            for (String r : refs) {
                COMMUNICATIONCONNECTORREFCONDITIONAL.COMMUNICATIONCONNECTORREF ref = commConnectors
                        .addNewCOMMUNICATIONCONNECTORREFCONDITIONAL().addNewCOMMUNICATIONCONNECTORREF();
                // Each reference is typed as a CAN communication connector and carries the
                // reference string from the model.
                ref.setDEST(COMMUNICATIONCONNECTORSUBTYPESENUM.CAN_COMMUNICATION_CONNECTOR);
                ref.setStringValue(r);
            }
        }
    }

    private List<CanCommunicationConnector> findConnector() {
        List<CanCommunicationConnector> connectors = new ArrayList<>();
        // Every CanCommunicationConnector in the model is checked against the bus name and each
        // ECU name of this channel; a connector is added once for every ECU name it matches.
        for (CanCommunicationConnector conn : (getModel())
                .filterElementsByClass(CanCommunicationConnector.class)) {
            for (String ecuName : ecuNames) {
                if (conn.matches(getBusName(), ecuName)) {
                    connectors.add(conn);
                }
            }
        }
        return connectors;
    }
}
