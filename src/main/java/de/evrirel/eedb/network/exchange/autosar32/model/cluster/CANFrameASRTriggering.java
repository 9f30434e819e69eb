/*
 * Builds the AUTOSAR 3.2.2 CAN frame triggering for one CAN message triggering on a bus and writes
 * it into a physical channel's frame triggering list. The constructor names the element after the
 * message and checks that the message and its protocol id exist. It then records the identifier
 * and the addressing protocol and collects the accepted signal triggerings and the PDU
 * triggerings. export322 later writes the short name, addressing mode and identifier. It also
 * writes references to the frame ports, the frame and the PDU triggerings, finding ports and frame
 * by bus and message name.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.ecu.EcuFramePort;
import de.evrirel.eedb.network.exchange.autosar32.model.frame.Frame;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;

import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

import org.autosar.x322.CANADDRESSINGMODETYPE;
import org.autosar.x322.CANFRAMETRIGGERING;
import org.autosar.x322.FRAMEPORTSUBTYPESENUM;
import org.autosar.x322.FRAMESUBTYPESENUM;
import org.autosar.x322.IPDUTRIGGERINGSUBTYPESENUM;
import org.autosar.x322.PHYSICALCHANNEL;

public class CANFrameASRTriggering extends AbstractFrameTriggering
{
  private static final String COMMON_PROTOCOL_ID = "common.protocolId";
  private static final String FRAME_TRIGGERING_IDENTIFIER = "FRAME-TRIGGERING > IDENTIFIER";
  private static final String FT = "FT_";
  private static final String CAN_MESSAGE_TRIGGERING_MESSAGE = "canMessageTriggering.message";
  private static final String FRAME_PORT_REFS_FRAME_REFS_MESSAGE = "FRAME-PORT-REFS / FRAME-REFS > MESSAGE";
  /**
   * Stays null when the message or its protocol id is missing, and export then writes no
   * IDENTIFIER.
   */
  private Integer identifier;
  /**
   * Stays null when the message is missing, which export treats as standard addressing.
   */
  private CANMessage.ProtocolIdLength protocol;

  public CANFrameASRTriggering(
      AutosarExportModel32 model, 
      AbstractPhysicalChannel physicalChannel, 
      Bus bus, 
      CANMessageTriggering t)
  {
    super(model, physicalChannel, getShortNameFromElement(bus), getShortNameFromElement(t.getMessage()), t, bus);
    this.type = AbstractASRTriggering.TYPE.CAN;

		setShortNameFromElement(FT, (String) null, t.getMessage());

    // The check returns the message, which may be null, so identifier and protocol are set only
    // when a message is present.
    CANMessage msg = checkForNullException(
        AutosarValidationException.TYPE.ERROR, 
        t, 
        CAN_MESSAGE_TRIGGERING_MESSAGE, 
        FRAME_PORT_REFS_FRAME_REFS_MESSAGE, 
        t.getMessage()
        );
    if (msg != null)
    {
      setIdentifier(checkForNullException(AutosarValidationException.TYPE.ERROR, 
          msg, 
          COMMON_PROTOCOL_ID, 
          FRAME_TRIGGERING_IDENTIFIER, 
          msg.getProtocolId()));
      // Reads the protocol id length from the same message held in msg.
      setProtocol(t.getMessage().getProtocolIdLength());
    }
    // Signal and PDU triggerings are gathered only after the short name, identifier and protocol
    // are in place.
    init(model, physicalChannel, bus, t);
  }

  private void init(AutosarExportModel32 model, AbstractPhysicalChannel physicalChannel, Bus bus,
      MessageTriggering t)
  {
    super.init(bus, t.getMessage().getMessageStructure());

    // Signal triggerings are sorted so the export order does not depend on collection order, and
    // only those that model.isValidSignal accepts for the message structure are kept.
    for (CANSignalTriggering st : CommonAutosarModel.sort(t.getSignalTriggerings(model.getCfg())))
    {
      if (model.isValidSignal(st.getMessage().getMessageStructure(), st.getSignal()))
      {
        signalTriggerings.add(new SignalTriggering(model, physicalChannel, bus, this, st));
      }
    }

    addPDUTriggerings(bus, t.getMessage());

  }

  public void export322(AutosarExportContext32 _context, PHYSICALCHANNEL.FRAMETRIGGERINGSS frameTRIGGERINGS)
  {
    CANFRAMETRIGGERING canFrameTRIGGERINGS = registerForUUID(_context, frameTRIGGERINGS.addNewCANFRAMETRIGGERING());

    canFrameTRIGGERINGS.setSHORTNAME(getShortName());

    // Only EXTENDED gives extended addressing; any other value, null included, falls to STANDARD.
    if (getProtocol() == CANMessage.ProtocolIdLength.EXTENDED)
    {
      canFrameTRIGGERINGS.setCANADDRESSINGMODE(CANADDRESSINGMODETYPE.EXTENDED);
    }
    else
    {
      canFrameTRIGGERINGS.setCANADDRESSINGMODE(CANADDRESSINGMODETYPE.STANDARD);
    }

    if (getIdentifier() != null)
    {
      // The Integer is converted through its decimal string, so an identifier of 0x123 is written
      // as 291.
      canFrameTRIGGERINGS.setIDENTIFIER(new BigInteger(getIdentifier().toString()));
    }

    export322(_context, 
        canFrameTRIGGERINGS.addNewFRAMEPORTREFS(), 
        canFrameTRIGGERINGS.addNewFRAMEREF(), 
        canFrameTRIGGERINGS.addNewIPDUTRIGGERINGREFS()
    );
  }

  private void export322(AutosarExportContext32 _context,
      CANFRAMETRIGGERING.FRAMEPORTREFS framePortRefs,
      CANFRAMETRIGGERING.FRAMEREF frameRefs,
      CANFRAMETRIGGERING.IPDUTRIGGERINGREFS pduTRefs)
  {
    // Frame port references are found by the bus and message names held by the superclass and
    // sorted, so the FRAME-PORT-REFS order is alphabetical and stable between exports.
    List<String> refs = getModel().findFilteredElementRefsWithBusMsgName(_context,
        EcuFramePort.class, busName, msgName);

    Collections.sort(refs);
    for (String portRef : refs)
    {
      CANFRAMETRIGGERING.FRAMEPORTREFS.FRAMEPORTREF framePortRef = framePortRefs.addNewFRAMEPORTREF();
      framePortRef.setDEST(FRAMEPORTSUBTYPESENUM.FRAME_PORT);
      setText(framePortRef, portRef);
    }

    // The frame reference uses the path of the Frame registered for the same bus and message name.
    Frame f = getModel().findElementWithBusMsgName(Frame.class, busName, msgName);
    frameRefs.setDEST(FRAMESUBTYPESENUM.FRAME);
    setText(frameRefs, f.getPath());

    // PDU triggering references are written in the order addPDUTriggerings filled the list.
    for (PDUASRTriggering t : pduTriggerings)
    {
      CANFRAMETRIGGERING.IPDUTRIGGERINGREFS.IPDUTRIGGERINGREF pduTRef = pduTRefs.addNewIPDUTRIGGERINGREF();
      pduTRef.setDEST(IPDUTRIGGERINGSUBTYPESENUM.I_PDU_TRIGGERING);
      setText(pduTRef, t.getPath());
    }
  }

  public Integer getIdentifier()
  {
    return identifier;
  }

  public void setIdentifier(Integer identifier)
  {
    this.identifier = identifier;
  }

  public CANMessage.ProtocolIdLength getProtocol()
  {
    return protocol;
  }

  public void setProtocol(CANMessage.ProtocolIdLength protocol)
  {
    this.protocol = protocol;
  }
}
