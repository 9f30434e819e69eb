package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarActiveSecure;
import de.tellevo.util.StringUtilities;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.CANCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPESIMPLE;
import org.autosar.schema.r40.ETHERNETCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.FLEXRAYCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.IPDUPORT;
import org.autosar.schema.r40.LINCOMMUNICATIONCONNECTOR;

/**
 * AUTOSAR 4.1 implementation of an ECU IPDU-Port
 * <p>
 * This class has two constructors. <br>
 * a) for a Message: creates the port from the given message. <br>
 * b) for a plain message name: creates a TP port without message data.
 *
 */
public class EcuIPDUPort<T extends XmlObject> extends AbstractEcuPort<T> implements IAutosarActiveSecure {

  //---------------------------------------------------------------------------------------------------------------------------------
  protected static final String RX = "_Rx"; //$NON-NLS-1$
  protected static final String TX = "_Tx"; //$NON-NLS-1$
  protected static final String PP = "PP_"; //$NON-NLS-1$

  private final boolean tpMsg;
  private final boolean nmMsg;
  private final boolean doIpContext;
  private boolean hasSignaturSignal;

  /**
   * @param model
   * @param connector
   * @param bus
   * @param ecu
   * @param msg
   * @param dir
   */
  public EcuIPDUPort(AutosarExportModel41 model, AbstractCommunicationConnector connector, Bus bus, ECU ecu, Message msg, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir) {
    super(model, connector, ecu, AbstractEcuPort.getShortNameFromElement(bus), AbstractEcuPort.getShortNameFromElement(msg), dir, FilterFactory.createBusFilter(bus),
        FilterFactory.createEcuFilter(ecu), FilterFactory.createCPUPortFilter(model, bus, msg.getMessageStructure(), dir), ecu, bus, msg);
    // Any direction other than IN is named as transmit, e.g. PP_<msg>_Tx.
    setShortNameFromElement(PP, dir == COMMUNICATIONDIRECTIONTYPE.IN ? RX : TX, msg);
    this.tpMsg = msg.isTp();
    this.nmMsg = msg.isGatewayNMType();
    // DoIP context is decided only by the message being an EthernetPDU.
    this.doIpContext = msg instanceof EthernetPDU;
    // SOK type messages carry a signature signal
    this.hasSignaturSignal = AutosarExportHelper.isSOKType(msg.getMessageStructure(), model.getCfg());
    // The short name must be set before it is used as the UUID discriminator.
    setUuidDiscriminator(getShortName());
  }

  /**
   * @param model
   * @param connector
   * @param bus
   * @param ecu
   * @param msgName
   * @param dir
   */
  public EcuIPDUPort(AutosarExportModel41 model, AbstractCommunicationConnector connector, Bus bus, ECU ecu, String msgName, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir) {
    // Name-only ports have no message structure, so no CPU port filter applies.
    super(model, connector, ecu, AbstractEcuPort.getShortNameFromElement(bus), msgName, dir, FilterFactory.createBusFilter(bus), FilterFactory.createEcuFilter(ecu),
        FilterFactory.noFilter(), ecu, bus);
    // The name is built directly from msgName, not derived from a database element.
    setShortNameFromConstant(PP + msgName + (dir == COMMUNICATIONDIRECTIONTYPE.IN ? RX : TX));
    // A port made from a plain name is always TP, never NM, DoIP or signed.
    this.tpMsg = true;
    this.nmMsg = false;
    this.hasSignaturSignal = false;
    this.doIpContext = false;
    setUuidDiscriminator(getShortName());
  }

  /*
   * (non-Javadoc)
   *
   * @see de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement#exportInternal(de.evrirel.
   * eedb.network.exchange.autosar41.AutosarExportContext41, org.apache.xmlbeans.XmlObject)
   */
  @Override
  protected void exportInternal(AutosarExportContext41 context, T t) {
    IPDUPORT ipduPort = null;
    // Only the four connector kinds below are handled; any other T leaves ipduPort null before it
    // is registered.
    if (t instanceof CANCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) {
      ipduPort = ((CANCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) t).addNewIPDUPORT();
    } else if (t instanceof FLEXRAYCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) {
      ipduPort = ((FLEXRAYCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) t).addNewIPDUPORT();
    } else if (t instanceof LINCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) {
      ipduPort = ((LINCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) t).addNewIPDUPORT();
    } else if (t instanceof ETHERNETCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) {
      ipduPort = ((ETHERNETCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) t).addNewIPDUPORT();
    }

    IPDUPORT pduPort = registerForUUID(context, ipduPort);

    pduPort.addNewSHORTNAME().setStringValue(getShortName());
    pduPort.addNewCOMMUNICATIONDIRECTION().set(this.dir);

    // Both flags are written only for schema 4.3, as "true" or "false" text taken from the
    // signature flag.
    if (context.isSchema43()) {
      // security verification and auth data freshness only for ports with a signature signal
      pduPort.addNewRXSECURITYVERIFICATION().setStringValue(String.valueOf(hasSignaturSignal));
      pduPort.addNewUSEAUTHDATAFRESHNESS().setStringValue(String.valueOf(hasSignaturSignal));
    }
  }

  public boolean matches(String bus, String ecu, String msg) {
    // ECU, message and bus names are all compared ignoring case; a null ECU name on this port
    // would throw.
    return getEcuName().equalsIgnoreCase(ecu) && StringUtilities.equalsIgnoreCase(this.msgName, msg) && StringUtilities.equalsIgnoreCase(this.busName, bus);
  }

  private boolean isActiveSecurePort() {
    // False when the parent is not a communication connector; otherwise the connector searches by
    // message name and send direction.
    return getParent() instanceof AbstractCommunicationConnector && ((AbstractCommunicationConnector) getParent()).findSecureSignalPort(getMsgName(), isDirectionSend());
  }

  @Override
  public boolean isActiveSecure() {
    // Note: Only callable after ECUs ECUCommunicationPorts are build
    return isActiveSecurePort();
  }

  @Override
  public boolean isInAutosarDoIpContext() {
    return this.doIpContext;
  }

  /*
   * (non-Javadoc)
   *
   * @see de.evrirel.eedb.network.exchange.autosar41.model.ecu.AbstractEcuPort#isInAutosarTpContext()
   */
  @Override
  public boolean isInAutosarTpContext() {
    return this.tpMsg;
  }

  /*
   * (non-Javadoc)
   * 
   * @see de.evrirel.eedb.network.exchange.autosar41.model.ecu.AbstractEcuPort#
   * isInAutosarTpContextButAlsoRelevantForOthers()
   */
  @Override
  public boolean isInAutosarTpContextButAlsoRelevantForOthers() {
    return isInAutosarTpContext();
  }

  public boolean isNmMsg() {
    return this.nmMsg;
  }

}
