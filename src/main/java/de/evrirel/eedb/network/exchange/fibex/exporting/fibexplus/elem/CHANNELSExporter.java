package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;

import fibexplus.net.asam.xml.fbx.FIBEXDocument;
import fibexplus.net.asam.xml.fbx.flexray.CHANNELTYPE;

import java.util.Set;
import java.util.TreeSet;

public class CHANNELSExporter {

    /** Exporter für die Frame-Triggerings.  */
    private FRAMETRIGGERINGTYPEExporter frametriggeringTYPEExporter = new FRAMETRIGGERINGTYPEExporter();

    /**
     * Rahmenexporter für das Einhängen des vorliegenden Kanals in die Elemente.
     * Der Kanalname wird gesetzt.
     * Die Frames werden ergänzt.
     */
    public CHANNELTYPE export(final FIBEXPLUSExportContext _context, final FIBEXDocument.FIBEX.ELEMENTS pElements, final FlexRayChannel pChannel, final String pFlexRayChannelName, final Set<? extends PDUTriggering> triggerings) {

        // The CHANNELS container is created only once, so channels exported on later calls are
        // added to the same container.
        if (pElements.getCHANNELS() == null) {
            pElements.addNewCHANNELS();
        }
        final fibexplus.net.asam.xml.fbx.CHANNELTYPE channelType = pElements.getCHANNELS().addNewCHANNEL();
        final String channelName = pChannel.getName();

        // Short name is set.
        channelType.setSHORTNAME(FIBEXExportHelper.convertShortName(channelName));

        // Description is set.
        if (pChannel.getDescription().length() > 0) {
            channelType.addNewDESC().setStringValue(pChannel.getDescription());
        }

        // Long name is set.
        if (pChannel.getNameAndNumber(_context.config).length() > 0) {
            channelType.addNewLONGNAME().setStringValue(pChannel.getNameAndNumber(_context.config));
        }

        // Set the id.
        if (pChannel.getName() != null) {
            // The id is only set when the channel has a name, so an unnamed channel is written
            // without an id.
            channelType.setID(_context.getChannelId(pChannel));
        }

        // Set the remaining according to any connected frame.
        for (final PDUTriggering t : new TreeSet<PDUTriggering>(triggerings)) {
            this.frametriggeringTYPEExporter.export(_context, channelType, pChannel, t);
        }

        // Ensure the desired sub-type.
        final CHANNELTYPE fbxChannelType = (CHANNELTYPE) channelType.changeType(CHANNELTYPE.type);

        // Set FlexRay specific attributes.
        fbxChannelType.setFLEXRAYCHANNELNAME(CHANNELTYPE.FLEXRAYCHANNELNAME.Enum.forString(pFlexRayChannelName));
        return fbxChannelType;
    }

    /**
     * <p>Return the instance of the Frametriggering export helper.</p>
     *
     * @return Exporter for frame triggering.
     */
    public FRAMETRIGGERINGTYPEExporter getFrametriggeringTYPEExporter() {
        return this.frametriggeringTYPEExporter;
    }

    /**
     * <p>Set the instance of frame triggering export helper.</p>
     *
     * @param pFrametriggeringTYPEExporter the new frame triggering export instance.
     */
    public void setFrametriggeringTYPEExporter(final FRAMETRIGGERINGTYPEExporter pFrametriggeringTYPEExporter) {
        this.frametriggeringTYPEExporter = pFrametriggeringTYPEExporter;
    }

}
