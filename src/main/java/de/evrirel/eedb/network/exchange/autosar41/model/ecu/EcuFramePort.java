/*
 * Models an ECU frame port for a message or a LIN diagnostic frame on a bus, and exports it as a
 * FRAME-PORT inside the connector's ECU-COMM-PORT-INSTANCES. Each constructor passes the bus and
 * element names, the direction and the filters to AbstractEcuPort. It then sets the short name
 * "FP_" plus element plus "_Rx" or "_Tx", records the frame's TP flag, and reuses the short name
 * as UUID discriminator. Export picks the container by connector kind, registers the new
 * FRAME-PORT for a UUID, and writes the name and direction. TP context follows the recorded flag,
 * and DoIP context is always false.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.CANCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPESIMPLE;
import org.autosar.schema.r40.ETHERNETCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.FLEXRAYCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.FRAMEPORT;
import org.autosar.schema.r40.LINCOMMUNICATIONCONNECTOR;

/**
 * T is the XmlBeans container type of the owning connector, resolved at export time.
 */
public class EcuFramePort<T extends XmlObject> extends AbstractEcuPort<T> {

  private static final String FP = "FP_"; //$NON-NLS-1$
  private static final String TX = "_Tx"; //$NON-NLS-1$
  private static final String RX = "_Rx"; //$NON-NLS-1$

  //---------------------------------------------------------------------------------------------------------------------------------
  private final boolean tpMsg;

  /**
   * @param model
   * @param connector
   * @param bus
   * @param ecu
   * @param msg
   * @param dir
   */
  public EcuFramePort(AutosarExportModel41 model, AbstractCommunicationConnector connector, Bus bus, ECU ecu, Message msg, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir) {
    // For messages the CPU-port filter is derived from the bus, the message structure and the
    // direction.
    super(model, connector, ecu, AbstractEcuPort.getShortNameFromElement(bus), AbstractEcuPort.getShortNameFromElement(msg), dir, FilterFactory.createBusFilter(bus),
        FilterFactory.createEcuFilter(ecu), FilterFactory.createCPUPortFilter(model, bus, msg.getMessageStructure(), dir), ecu, bus, msg);
    // Only direction IN gives "_Rx"; any other direction gives "_Tx".
    setShortNameFromElement(FP, dir == COMMUNICATIONDIRECTIONTYPE.IN ? RX : TX, msg);
    this.tpMsg = msg.isTp();
    // Must follow setShortNameFromElement because it reads the finished short name; the Rx and Tx
    // ports of one message thus get distinct discriminators.
    setUuidDiscriminator(getShortName());
  }

  /*
   * (non-Javadoc)
   *
   * @see de.evrirel.eedb.network.exchange.autosar41.model.ecu.AbstractEcuPort#isInAutosarDoIpContext()
   */
  @Override
  public boolean isInAutosarDoIpContext() {
    // Frame ports never count as DoIP ports, whatever the message.
    return false;
  }

  /**
   * constructor for LIN Diagnostic Frames
   *
   * @param model
   * @param connector
   * @param bus
   * @param ecu
   * @param linDiagFrame
   * @param dir
   */
  public EcuFramePort(AutosarExportModel41 model, AbstractCommunicationConnector connector, Bus bus, ECU ecu, LINDiagnosticFrame linDiagFrame, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir) {
    // LIN diagnostic frames get no CPU-port filter and no message is handed to the base class.
    super(model, connector, ecu, AbstractEcuPort.getShortNameFromElement(bus), AbstractEcuPort.getShortNameFromElement(linDiagFrame), dir, FilterFactory.createBusFilter(bus),
        FilterFactory.createEcuFilter(ecu), FilterFactory.noFilter(), ecu, bus);
    setShortNameFromElement(FP, dir == COMMUNICATIONDIRECTIONTYPE.IN ? RX : TX, linDiagFrame);
    this.tpMsg = linDiagFrame.isTp();
    setUuidDiscriminator(getShortName());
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
    // Gives the same answer as isInAutosarTpContext, based on the frame's TP flag.
    return isInAutosarTpContext();
  }

  /**
   * Creates a FRAME-PORT inside the given ECU-COMM-PORT-INSTANCES
   *
   * @see de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement#exportInternal(de.
   *      audi.eedb.network.exchange.autosar41.AutosarExportContext41, org.apache.xmlbeans.XmlObject)
   */
  @Override
  protected void exportInternal(AutosarExportContext41 context, T t) {
    // Each connector kind has its own generated container class, so the concrete type is tested in
    // turn and the matching addNewFRAMEPORT creates the child.
    FRAMEPORT framePort = null;
    if (t instanceof CANCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) {
      framePort = ((CANCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) t).addNewFRAMEPORT();
    } else if (t instanceof FLEXRAYCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) {
      framePort = ((FLEXRAYCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) t).addNewFRAMEPORT();
    } else if (t instanceof LINCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) {
      framePort = ((LINCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) t).addNewFRAMEPORT();
    } else if (t instanceof ETHERNETCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) {
      framePort = ((ETHERNETCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES) t).addNewFRAMEPORT();
    }

    // Registration assigns the UUID; the returned element is the one filled in below.
    FRAMEPORT port = registerForUUID(context, framePort);

    port.addNewSHORTNAME().setStringValue(getShortName());
    // Writes the direction held by the base class, the same one that chose the Rx/Tx suffix.
    port.addNewCOMMUNICATIONDIRECTION().set(this.dir);
  }
}
