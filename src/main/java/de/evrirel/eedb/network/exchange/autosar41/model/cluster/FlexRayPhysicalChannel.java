/*
 * Represents one FlexRay channel, A or B, of a cluster and exports it as a
 * FLEXRAY-PHYSICAL-CHANNEL under the cluster's physical channels. Export writes the short name, a
 * channel version, the channel name and references to the FlexRay communication connectors that
 * match this bus and one of the channel's ECU names. It then exports the frame, signal and PDU
 * triggerings, each kept only if isInEcuExtract accepts it. A container is created only when its
 * list is non-empty, but it can still end up empty if every entry is filtered out.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.FlexRayCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusName;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.COMMUNICATIONCONNECTORREFCONDITIONAL;
import org.autosar.schema.r40.COMMUNICATIONCONNECTORSUBTYPESENUM;
import org.autosar.schema.r40.FLEXRAYCHANNELNAMESIMPLE;
import org.autosar.schema.r40.FLEXRAYCLUSTERCONDITIONAL;
import org.autosar.schema.r40.FLEXRAYPHYSICALCHANNEL;

public class FlexRayPhysicalChannel extends AbstractPhysicalChannel<FLEXRAYCLUSTERCONDITIONAL.PHYSICALCHANNELS>
        implements IAutosarBusName {

    /**
     * Fixed at construction; the only thing that decides between CHANNEL_A and CHANNEL_B at
     * export.
     */
    private final boolean isChannelA;
    private final String elementVersion;

    public FlexRayPhysicalChannel(AutosarExportModel41 model,
            AbstractCluster<FlexRayChannel, FlexRayPhysicalChannel> c, FlexRayCluster flexRayCluster, FlexRayChannel bus, boolean isChannelA) {
        super(model, c, flexRayCluster, bus);
        this.isChannelA = isChannelA;
        // Taken from the bus number under the model configuration and may be null, which export
        // handles separately.
        this.elementVersion = bus.getNumber(model.getCfg());
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, FLEXRAYCLUSTERCONDITIONAL.PHYSICALCHANNELS channels) {
        FLEXRAYPHYSICALCHANNEL channel = registerForUUID(context, channels.addNewFLEXRAYPHYSICALCHANNEL());
        channel.addNewSHORTNAME().setStringValue(getShortName());
        // addChannelVersion is called in both branches, so a channel-version call is made even
        // when the bus has no number.
        if (elementVersion != null) {
            AutosarExportHelper.addChannelVersion(channel, elementVersion);
        } else {
            // add an empty element version number
            AutosarExportHelper.addChannelVersion(channel, "");
        }
        channel.addNewCHANNELNAME().set(isChannelA ? FLEXRAYCHANNELNAMESIMPLE.CHANNEL_A : FLEXRAYCHANNELNAMESIMPLE.CHANNEL_B);
        List<FlexRayCommunicationConnector> connectors = findConnectors();
        // The COMM-CONNECTORS element is created only when at least one connector matched, and the
        // filtered lookup may return fewer refs than there are connectors.
        if (!connectors.isEmpty()) {
            List<String> refs = getModel().findFilteredElementRefs(context, connectors);
            FLEXRAYPHYSICALCHANNEL.COMMCONNECTORS commConnectors = channel.addNewCOMMCONNECTORS();
            for (String r : refs) {
                COMMUNICATIONCONNECTORREFCONDITIONAL.COMMUNICATIONCONNECTORREF ref = commConnectors
                        .addNewCOMMUNICATIONCONNECTORREFCONDITIONAL().addNewCOMMUNICATIONCONNECTORREF();
                ref.setDEST(COMMUNICATIONCONNECTORSUBTYPESENUM.FLEXRAY_COMMUNICATION_CONNECTOR);
                ref.setStringValue(r);
            }
        }
        // The cast below assumes that every FR-typed triggering is a FlexRayFrameASRTriggering,
        // which is the class that sets TYPE.FR in its constructor.
        List<AbstractFrameTriggering<? extends XmlObject>> flexrayTriggering = getTriggerings(AbstractASRTriggering.TYPE.FR);
        if (!flexrayTriggering.isEmpty()) {
            FLEXRAYPHYSICALCHANNEL.FRAMETRIGGERINGS frameTRIGGERINGS = channel.addNewFRAMETRIGGERINGS();
            for (AbstractFrameTriggering<?> t : flexrayTriggering) {
                // The ECU-extract check runs per triggering, so the container already created
                // above may receive no children.
                if (t.isInEcuExtract(context)) {
                    ((FlexRayFrameASRTriggering) t).export(context, frameTRIGGERINGS);
                }
            }
        }
        if (!signalTriggerings.isEmpty()) {
            FLEXRAYPHYSICALCHANNEL.ISIGNALTRIGGERINGS sigTRIGGERINGS = channel.addNewISIGNALTRIGGERINGS();
            for (AbstractSignalTriggering t : signalTriggerings) {
                if (t.isInEcuExtract(context)) {
                    t.export(context, sigTRIGGERINGS);
                }
            }
        }
        if (!pduTriggerings.isEmpty()) {
            FLEXRAYPHYSICALCHANNEL.PDUTRIGGERINGS pduTRIGGERINGS = channel.addNewPDUTRIGGERINGS();
            for (PDUASRTriggering t : pduTriggerings) {
                if (t.isInEcuExtract(context)) {
                    t.export(context, pduTRIGGERINGS);
                }
            }
        }
    }

    /**
     * Checks every FlexRayCommunicationConnector in the model against each ECU name of this
     * channel, and adds a connector once for every ECU name it matches.
     */
    private List<FlexRayCommunicationConnector> findConnectors() {
        List<FlexRayCommunicationConnector> connectors = new ArrayList<>();
        for (FlexRayCommunicationConnector c : (getModel())
                .filterElementsByClass(FlexRayCommunicationConnector.class)) {
            for (String ecuName : ecuNames) {
                if (c.matches(getBusName(), ecuName)) {
                    connectors.add(c);
                }
            }
        }
        return connectors;
    }

    @Override
    public boolean matches(String bus) {
        // Compares the bus name without regard to case, so FR_A matches fr_a.
        return StringUtilities.equalsIgnoreCase(getBusName(), bus);
    }

    /**
     * Exposes the A/B choice fixed at construction.
     */
    public boolean isChannelA() {
        return isChannelA;
    }

}
