/*
 * Builds one FIBEX channel element for a FlexRay channel. It creates the CHANNELS container on
 * demand, appends a channel, and fills in its names and ID. It then hands each PDU triggering and
 * each frame, in sorted order, to the two triggering exporters. Only after that is the element
 * retyped to the FlexRay channel type so the FlexRay channel name can be set, and the retyped
 * object is returned.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem;

import de.evrirel.eedb.network.businessobjects.can.MinimalUniqueFrameMap;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.TransientFlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.FIBEX31ExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.inst.FrameTRIGGERINGTYPEExporter;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.inst.PDUTRIGGERINGTYPEExporter;

import fibex3.net.asam.xml.fbx.CHANNELTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;

import java.util.Set;
import java.util.TreeSet;

/**
 * Exports a FlexRay channel with its PDU and frame triggerings.
 */
public class CHANNELSExporter {

  /**
   * Called once per PDU triggering by export; it can be replaced through the setter below.
   */
  private PDUTRIGGERINGTYPEExporter pdutriggeringTYPEExporter = new PDUTRIGGERINGTYPEExporter();
  private final FrameTRIGGERINGTYPEExporter frametriggeringTYPEExporter = new FrameTRIGGERINGTYPEExporter();

  public CHANNELTYPE export(FIBEX31ExportContext _context, ELEMENTS pElements, FlexRayChannel pChannel,
      String pFlexRayChannelName, Set<? extends PDUTriggering> triggerings,
      MinimalUniqueFrameMap frameMap) {

    // The container is created only when missing, so every channel exported into these elements
    // ends up in the same CHANNELS list.
    if (pElements.getCHANNELS() == null) {
      pElements.addNewCHANNELS();
    }
    CHANNELTYPE channelType = pElements.getCHANNELS().addNewCHANNEL();

    String channelName = pChannel.getName();
    channelType.setSHORTNAME(FIBEXExportHelper.convertShortName(channelName));

    // An empty description adds no DESC element, and an empty long name likewise adds no LONGNAME.
    if (pChannel.getDescription().length() > 0) {
      channelType.addNewDESC().setStringValue(pChannel.getDescription());
    }

    if (pChannel.getNameAndNumber(_context.config).length() > 0) {

      channelType.addNewLONGNAME().setStringValue(pChannel.getNameAndNumber(_context.config));
    }
    // The ID is assigned only when the channel has a name; it comes from the same context lookup
    // that cluster channel references use.
    if (pChannel.getName() != null) {
      channelType.setID(_context.getChannelId(pChannel));
    }

    // Copying into a TreeSet writes the triggerings in their natural order whatever the input
    // order, and entries that compare as equal are written once.
    for (PDUTriggering t : new TreeSet<PDUTriggering>(triggerings)) {
      pdutriggeringTYPEExporter.export(_context, channelType, pChannel, t);
    }

    // Frames follow the same rule: they are sorted naturally and equal entries collapse.
    for (TransientFlexRayFrame frame : new TreeSet<TransientFlexRayFrame>(frameMap.getFrames())) {
      frametriggeringTYPEExporter.export(_context, channelType, pChannel, frame);
    }

    // changeType gives the FlexRay view that exposes the channel name; that returned object is
    // used from here on.
    fibex3.net.asam.xml.fbx.flexray.CHANNELTYPE fbxChannelTYPE =
        (fibex3.net.asam.xml.fbx.flexray.CHANNELTYPE) channelType
            .changeType(fibex3.net.asam.xml.fbx.flexray.CHANNELTYPE.type);
    // The given name must match a value of the schema's FlexRay channel name enumeration.
    fbxChannelTYPE.setFLEXRAYCHANNELNAME(fibex3.net.asam.xml.fbx.flexray.CHANNELTYPE.FLEXRAYCHANNELNAME.Enum
        .forString(pFlexRayChannelName));

    return fbxChannelTYPE;
  }

  /**
   * Returns the exporter that export uses for PDU triggerings.
   */
  public PDUTRIGGERINGTYPEExporter getFrametriggeringTYPEExporter() {
    return pdutriggeringTYPEExporter;
  }


  public void setFrametriggeringTYPEExporter(PDUTRIGGERINGTYPEExporter pFrametriggeringTYPEExporter) {
    this.pdutriggeringTYPEExporter = pFrametriggeringTYPEExporter;
  }

}
