package de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.EthernetPhysicalChannel;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.PDUASRTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet.SocketAddress.FrameAttributes;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.ethernet.SocketAddress.PduAttributes;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.EthernetCommunicationConnector;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarLogicErrorValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException.TYPE;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.PDUCOLLECTIONTRIGGERENUM;
import org.autosar.schema.r40.PDUTRIGGERINGSUBTYPESENUM;
import org.autosar.schema.r40.RUNTIMEADDRESSCONFIGURATIONENUMSIMPLE;
import org.autosar.schema.r40.SOADCONFIG;
import org.autosar.schema.r40.SOCKETADDRESSSUBTYPESENUM;
import org.autosar.schema.r40.SOCKETCONNECTION;
import org.autosar.schema.r40.SOCKETCONNECTION.CLIENTPORTREF;
import org.autosar.schema.r40.SOCKETCONNECTIONBUNDLE;
import org.autosar.schema.r40.SOCKETCONNECTIONBUNDLE.BUNDLEDCONNECTIONS;
import org.autosar.schema.r40.SOCKETCONNECTIONBUNDLE.SERVERPORTREF;
import org.autosar.schema.r40.SOCKETCONNECTIONIPDUIDENTIFIER;
import org.autosar.schema.r40.SOCKETCONNECTIONIPDUIDENTIFIER.PDUTRIGGERINGREF;

/**
 * An AUTOSAR model element representing one socket connection bundle which may
 * contain connections for multiple ECUs. It is exported from an instance of
 * <code>SocketAddress</code>, which is used as the server port.<br>
 * A SocketConnectionBundle is interpreted:
 * <ul>
 * <li>frame: each {@link FrameAttributes} in {@link SocketAddress} is
 * exported</li>
 * <li>PDU: the received PDUs of the related connectors are exported</li>
 * <li>multicast: all receivers are collected into a single connection</li>
 * <li>PDU collection: all PDUs sent with one frame are exported together</li>
 * </ul>
 * Otherwise exporting happens one socket connection per frame and target
 * ECU.<br>
 * The related {@link EthernetCommunicationConnector} (identified via bus name)
 * are collected and the target ECU name is a part of the short label to
 * identify target ECUs.
 */
public class SocketConnectionBundle extends
    AbstractModelElement<SOADCONFIG.CONNECTIONBUNDLES> {
  private static final String SCB = "SCB_";
  private static final String SC = "SC_";
  private static final String SOCKET_CONNECTIONS_BUNDLES = "SOCKET-CONNECTION-BUNDLE:BUNDLED-CONNECTIONS";
  private static final String BUNDLED_CONNECTIONS_MSG = "autosar.exception.socketconnectionbundle.bundleconnections";
  private static final String SOCKET_CONNECTION_MSG = "autosar.exception.socketconnectionbundle.bundleconnections.socketconnection";

  private final SocketAddress socketAddress;
  private final String busName;
  private boolean hasReceivingCommunication;

  /**
   * Constructor to build the socket connection bundle
   * @param model - the RootElement of the documents being exported
   * @param c - the common attributes for the CommonElements within the
   *        elements
   * @param ethernetBus - the ethernetBus the channel is assigned to
   * @param ethFrameInstances - the list of EthernetFrameInstance
   * @param firstFrame - The first frame that is related to this
   *        SocketConnection, not used
   * @param sa - the SocketAddress which relates to SocketConnectionBundle
   *        This is the representative of the Autosar artifacts
   */
  public SocketConnectionBundle(AutosarExportModel41 model, EthernetPhysicalChannel c,
      EthernetBus ethernetBus, List<EthernetFrameInstance> ethFrameInstances, EthernetFrame firstFrame,
      SocketAddress sa) {
    super(model, c, sa.getBusFilter(), sa.getEcuFilter(), sa.getCPUPortFilter());
    setShortNameFromConstant(SCB + sa.getShortName());

    socketAddress = sa;

    this.busName = getShortNameFromElement(ethernetBus);

    // The loop stops at the first frame with receiving communication, so frames after it are never
    // checked and raise no validation errors; frames before it may already have added errors.
    for (EthernetFrameInstance ethernetFrameInstance : ethFrameInstances) {
      // Each call overwrites the flag, so after the loop it is true only if some frame had a
      // receiver; an empty frame list leaves it false and nothing is bundled on export.
      hasReceivingCommunication = checkSocketConnections(c, ethernetFrameInstance.getFrame());
      if (hasReceivingCommunication) {
        break;
      }
    }
  }

  /**
   * Returns TRUE if there is receiving communication. Returns FALSE if
   * there is No receiving communication. Adds Error exceptions to
   * SocketConnectionBundle if communication does not exists
   * @param c - the common attributes for the CommonElements within the
   *        elements
   * @param frame - a frame that is related to this SocketConnection
   */
  private boolean checkSocketConnections(EthernetPhysicalChannel c, EthernetFrame frame) {
    boolean hasRecComm = false;
    boolean matchFound = false;

    List<AutosarLogicErrorValidationException> exceptions = new ArrayList<>();
    for (EthernetCommunicationConnector connector : getModel().filterElementsWithBusname(
        EthernetCommunicationConnector.class, busName)) {

      for (String pduName : connector.getRxPdusNames()) {
        // The lookup depends only on the frame, so a null result means no connector can match and
        // the frame is reported as having no receiving communication.
        FrameAttributes frameAttributes = socketAddress.getFrameAttributes(frame);
        if ((frameAttributes != null) && frameAttributes.containsPdu(pduName)) {
          hasRecComm = true;
          if (socketAddress.isUnicast()) {
            if (!isThereAddressesInCommon(c, connector)) {
              AutosarLogicErrorValidationException exception =
                  new AutosarLogicErrorValidationException(
                      AutosarValidationException.TYPE.ERROR, this, getBusnetElementName(frame),
                      BUNDLED_CONNECTIONS_MSG + ".socketconnection",
                      " (" + SOCKET_CONNECTIONS_BUNDLES + ") : "
                          + frameAttributes.getFrameName() + "_" + connector.getEcuName());
              exceptions.add(exception);
            } else {
              matchFound = true;
            }
          }
          // Only the first matching PDU per connector is evaluated, so each connector adds at most
          // one address error per frame.
          break;
        }
      }
    }

    // Address errors are collected per connector but only reported when no connector shares an
    // address; a single matching connector suppresses all of them.
    if (!matchFound) {
      for (AutosarLogicErrorValidationException excep : exceptions) {
        addException(excep);
      }
    }

    // For multicast addresses hasRecComm is still set, so only the address check is skipped, not
    // the receiver check.
    if (!hasRecComm) {
      addLogicException(TYPE.ERROR, frame, BUNDLED_CONNECTIONS_MSG,
          SOCKET_CONNECTIONS_BUNDLES);
    }

    return hasRecComm;
  }

  /**
   * Checks whether the connector has an address in common with the IP
   * addresses on this bus.
   * @param c in its channel attribute it contains IP addresses
   * @param connector from which ECU addresses are collected
   * @return true there is IP in common
   */
  private boolean isThereAddressesInCommon(EthernetPhysicalChannel c,
      EthernetCommunicationConnector connector) {
    // retainAll modifies the returned set in place, so a caller sharing that set with the
    // connector would see it shrink.
    Set<String> addressesInCommon = connector.getAddressesInThisBusEcuConnection();
    addressesInCommon.retainAll(c.getIpAddressesOnThisBus());
    return !addressesInCommon.isEmpty();
  }

  /**
   * Find all {@link EthernetCommunicationConnector} belonging to the same bus
   * name as this and receiving any of the PDUs of the frame, provided that a
   * receiving socket address on this bus carries the frame.
   */
  private List<EthernetCommunicationConnector> getReceiverBusConnectors(
      FrameAttributes frameAttributes, AutosarExportContext41 context) {
    List<EthernetCommunicationConnector> result = new ArrayList<>();
    for (EthernetCommunicationConnector connector : getModel().filterElementsWithBusname(
        EthernetCommunicationConnector.class, busName)) {
      // A connector is only taken as a receiver if some non-source socket address on the bus
      // carries the frame, not only because it lists a matching PDU.
      if (isThereRelatedSocketAddress(frameAttributes, connector)) {
        for (String pduName : connector.getRxPdusNames()) {
          if (frameAttributes.containsPdu(pduName)) {
            result.add(connector);
            // The break keeps each connector in the result at most once, however many of the
            // frame's PDUs it receives.
            break;
          }
        }
      }
    }

    // Sorting relies on the connectors' natural ordering and keeps the export order stable between
    // runs.
    Collections.sort(result);
    return result;
  }

  /**
   * Check there is a {@link SocketAddress} on this bus that is not a source
   * socket address and matches the frameName in {@link FrameAttributes}.
   * @return true if there is
   */
  private boolean isThereRelatedSocketAddress(FrameAttributes frameAttributes,
      EthernetCommunicationConnector connector) {
    for (SocketAddress sa : getModel().filterElementsWithBusname(SocketAddress.class,
        busName)) {
      if (sa.getFrameNames().contains(frameAttributes.getFrameName())
          && !sa.isSourceSocketAddress()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Collect all receiver ECUs to which given Frame is addressed.
   */
  private List<String> getReceiverECUs(List<EthernetCommunicationConnector> busConnectors) {
    List<String> recEcuNames = new ArrayList<>();
    for (EthernetCommunicationConnector connector : busConnectors) {
      recEcuNames.add(connector.getEcuName());
    }
    // Sorted names fix both the order of per-ECU connections and which name labels a connection.
    Collections.sort(recEcuNames);
    return recEcuNames;
  }

  /**
   * Collect the PDUs of the frame that are received by the connectors of the
   * given ECUs, without duplicates. Might be used for multicast filtering or
   * for gathering data for SocketConnections for certain ECUs.
   * @param ecuNames Collection of ecu names to check, could typically contain
   *        only one element
   */
  private List<PduAttributes> getFilteredPdus(FrameAttributes frameAttributes,
      Collection<String> ecuNames, List<EthernetCommunicationConnector> busConnectors) {
    List<PduAttributes> list = new ArrayList<>();

    for (EthernetCommunicationConnector connector : busConnectors) {
      // Connectors without an ECU name are skipped, so their PDUs never reach a connection.
      if ((connector.getEcuName() != null) && ecuNames.contains(connector.getEcuName())) {
        for (String pduName : connector.getRxPdusNames()) {

          // Duplicates are checked by list lookup, so a PDU received by two selected ECUs is
          // exported once, in the order first seen.
          if (frameAttributes.containsPdu(pduName)
              && !list.contains(frameAttributes.getPdu(pduName))) {
            list.add(frameAttributes.getPdu(pduName));
          }
        }
      }
    }
    return list;
  }

  /**
   * Adds a PDU identifier referencing the related PDUASRTriggering, if that
   * triggering is exportable.
   * @param context - the exportContext
   * @param pdusTag - the Tag which stores the pdus
   * @param pdu - the pdu attributes which are related to the
   *        PDUASRTriggering
   */
  private void initSocketConnectionIPduIdentifier(AutosarExportContext41 context, XmlObject pdusTag,
      SocketAddress.PduAttributes pdu) {
    PDUASRTriggering<?> ref = (PDUASRTriggering<?>) getModel().findElementWithBusMsgName(
        PDUASRTriggering.class, busName, pdu.getName());
    if ((ref != null) && ref.isExportable(context)) {
      SOCKETCONNECTIONIPDUIDENTIFIER identifier = addConnectionPduIdentifier(pdusTag);

      // Stays null only when the parent is neither bundle PDUS nor connection PDUS, in which case
      // nothing is written.
      if (identifier != null) {
        BigInteger ethId = pdu.getEthId();
        if (ethId != null) {
          identifier.addNewHEADERID().setStringValue(ethId.toString());
        }
        BigDecimal timeout = pdu.getTimeout();
        if (timeout != null) {
          // The timeout is divided by 1000 before export, e.g. 250 becomes 0.25.
          identifier.addNewPDUCOLLECTIONPDUTIMEOUT().setDoubleValue(timeout.doubleValue() / 1000);
        }
        identifier.addNewPDUCOLLECTIONTRIGGER()
            .set(pdu.isTrigger() ? PDUCOLLECTIONTRIGGERENUM.ALWAYS
                : PDUCOLLECTIONTRIGGERENUM.NEVER);

        PDUTRIGGERINGREF pduIdentRef = identifier.addNewPDUTRIGGERINGREF();
        pduIdentRef.setDEST(PDUTRIGGERINGSUBTYPESENUM.PDU_TRIGGERING);
        pduIdentRef.setStringValue(ref.getPath());
      }
    }
  }

  /**
   * Adds a new connection identifier element to the given pdus parent
   * @param pdus - the parent element in which the connection identifier is
   *        added
   * @return the added connection identifier
   */
  private SOCKETCONNECTIONIPDUIDENTIFIER addConnectionPduIdentifier(XmlObject pdus) {
    SOCKETCONNECTIONIPDUIDENTIFIER identifier = null;
    if (pdus instanceof SOCKETCONNECTIONBUNDLE.PDUS) {
      identifier = ((SOCKETCONNECTIONBUNDLE.PDUS) pdus).addNewSOCKETCONNECTIONIPDUIDENTIFIER();
    } else if (pdus instanceof SOCKETCONNECTION.PDUS) {
      identifier = ((SOCKETCONNECTION.PDUS) pdus).addNewSOCKETCONNECTIONIPDUIDENTIFIER();
    }

    return identifier;
  }

  /**
   * Find the proper socketaddress for the S->C connection.<br>
   * The last non-source socket address on this bus carrying the frame is used.
   * @param frameAttributes for which the client socket is resolved.
   * @return the Socket in Client ECU, NULL if there is none
   */
  private SocketAddress findClientPort(FrameAttributes frameAttributes) {
    String frameName = frameAttributes.getFrameName();

    SocketAddress targetSocketAddress = null;

    for (SocketAddress sa : getModel().filterElementsWithBusname(SocketAddress.class,
        busName)) {
      // Later matches overwrite earlier ones, so with several candidates the last address in
      // filter order wins.
      if (sa.getFrameNames().contains(frameName) && !sa.isSourceSocketAddress()) {
        targetSocketAddress = sa;
      }
    }

    return targetSocketAddress;
  }

  /**
   * Export single socket connection.
   * @param context - the exportcontext
   * @param connections - for all socket connections one same parent is used
   * @param frameAttributes The FrameAttribute for which a SocketConnection is
   *        exported.
   * @param receiverBusConnectors allowed EthernetCommunicationConnectors and
   *        RxPDUs for current frame.
   * @param ecuNames Collection of ecu names to check, if PDU is sent to one of
   *        these.
   */
  private void exportSocketConnection(AutosarExportContext41 context,
      org.autosar.schema.r40.SOCKETCONNECTIONBUNDLE.BUNDLEDCONNECTIONS connections,
      FrameAttributes frameAttributes,
      List<EthernetCommunicationConnector> receiverBusConnectors,
      Collection<String> ecuNames, boolean isMulticastFilter) {
    List<PduAttributes> filteredPdus = getFilteredPdus(frameAttributes, ecuNames,
        receiverBusConnectors);

    boolean isSocketConnectionExportable = false;

    // A connection is written only if at least one of its PDUs has an exportable triggering;
    // otherwise nothing is added, not even an empty connection.
    for (PduAttributes pdu : filteredPdus) {
      PDUASRTriggering<?> ref = (PDUASRTriggering<?>) getModel().findElementWithBusMsgName(
          PDUASRTriggering.class, busName, pdu.getName());
      if ((ref != null) && ref.isExportable(context)) {
        isSocketConnectionExportable = true;
        break;
      }
    }

    if (isSocketConnectionExportable) {
      SOCKETCONNECTION connection = connections.addNewSOCKETCONNECTION();

      SOCKETCONNECTION.PDUS connectionPdus = connection.addNewPDUS();
      for (PduAttributes pdu : filteredPdus) {
        // Non-exportable PDUs are skipped here individually, so a connection can hold fewer
        // identifiers than filtered PDUs.
        initSocketConnectionIPduIdentifier(context, connectionPdus, pdu);
      }

      Integer maxSendBuffer = frameAttributes.getMaxSendBuffer();
      if (maxSendBuffer != null) {
        connection.addNewPDUCOLLECTIONMAXBUFFERSIZE().setStringValue(maxSendBuffer.toString());
      }

      BigDecimal frameTimeout = frameAttributes.getFrameTimeout();
      if (frameTimeout != null) {
        // Milliseconds to seconds, e.g. 1500 becomes 1.5.
        connection.addNewPDUCOLLECTIONTIMEOUT().setDoubleValue(frameTimeout.doubleValue() / 1000);
      }

      // Runtime Address configuration, we use None at the moment.
      connection.addNewRUNTIMEIPADDRESSCONFIGURATION().set(
          RUNTIMEADDRESSCONFIGURATIONENUMSIMPLE.NONE);

      // Runtime Port configuration, we use None at the moment.
      connection.addNewRUNTIMEPORTCONFIGURATION().set(RUNTIMEADDRESSCONFIGURATIONENUMSIMPLE.NONE);

      // Name socketconnection according to frame and EcuName
      connection.addNewSHORTLABEL().setStringValue(
          getValidIdentifier(SC + frameAttributes.getFrameName()
              + ((!isMulticastFilter && (!ecuNames.isEmpty())) ? "_" + ecuNames.iterator().next()
                  : "")));

      SocketAddress targetSocketAddress = findClientPort(frameAttributes);

      Integer servicePort = null;

      if (targetSocketAddress != null) {
        CLIENTPORTREF clientPortRef = connection.addNewCLIENTPORTREF();
        clientPortRef.setDEST(SOCKETADDRESSSUBTYPESENUM.SOCKET_ADDRESS);
        clientPortRef.setStringValue(targetSocketAddress.getPath());
        servicePort = targetSocketAddress.getServicePort();
      }

      // boolean in string format
      connection.addNewCLIENTPORTFROMCONNECTIONREQUEST().setStringValue(
          (servicePort == null) ? String.valueOf(Boolean.TRUE) : String.valueOf(Boolean.FALSE));
      connection.addNewCLIENTIPADDRFROMCONNECTIONREQUEST().setStringValue(
          String.valueOf(Boolean.FALSE));

    }
  }

  @Override
  protected void exportInternal(AutosarExportContext41 context,
      org.autosar.schema.r40.SOADCONFIG.CONNECTIONBUNDLES connectionBundles) {
    SOCKETCONNECTIONBUNDLE connectionBundle = connectionBundles.addNewSOCKETCONNECTIONBUNDLE();
    connectionBundle.addNewSHORTNAME().setStringValue(getShortName());

    SERVERPORTREF serverPortRef = connectionBundle.addNewSERVERPORTREF();
    serverPortRef.setDEST(SOCKETADDRESSSUBTYPESENUM.SOCKET_ADDRESS);
    serverPortRef.setStringValue(socketAddress.getPath());

    // The bundle and its server port reference are always written; bundled connections are only
    // added when some receiving communication was found in construction.
    if (hasReceivingCommunication) {
      BUNDLEDCONNECTIONS connections = connectionBundle.addNewBUNDLEDCONNECTIONS();

      for (FrameAttributes frameAttributes : socketAddress.getFrames()) {
        List<EthernetCommunicationConnector> receiverBusConnectors = getReceiverBusConnectors(
            frameAttributes, context);
        List<String> ecuNames = getReceiverECUs(receiverBusConnectors);
        // An empty receiver list takes the else branch, whose loop then exports no connection for
        // the frame.
        boolean isMulticastFilter = !ecuNames.isEmpty() && !frameAttributes.isUnicast();

        if (isMulticastFilter) {
          // The targeted client could be anywhere. Let's export a single
          // connection.
          exportSocketConnection(context, connections, frameAttributes, receiverBusConnectors,
              ecuNames, true);
        } else {
          // This frame should be sent to certain ecus.
          // There must be own connection for each ecu.
          for (String recEcuName : ecuNames) {
            // Each ECU gets its own connection holding only the PDUs that ECU receives.
            exportSocketConnection(context, connections, frameAttributes,
                receiverBusConnectors, Collections.singleton(recEcuName), false);
          }
        }
      }
    }
  }
}
