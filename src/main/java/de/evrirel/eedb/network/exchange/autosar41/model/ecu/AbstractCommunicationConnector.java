/*
 * Collects, for one ECU on one bus, the frame, PDU and signal ports that are later written into an
 * AUTOSAR 4 communication connector. The constructor does all the collecting in a fixed sequence.
 * It walks the ECU's signal transfers on the bus and then the gateway transformations that read
 * from or write to this bus. After that it adds ports for unmapped signal positions of sent
 * messages, signal group ports for secured messages and transport-protocol PDU ports for the bus
 * kind, and it finishes by sorting every list. Key sets shared across initGateway, handleMessage
 * and updateExistingSignalPorts keep ports from being created twice, and the exportPorts overloads
 * and name getters only read the finished lists.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.ecu;

import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.gateway.Auf1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.doip.TPDoIPMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.lin.TPLINMConnection;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.KMatrixSymbol;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusEcuName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.autosar.schema.r40.CANCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.schema.r40.COMMUNICATIONDIRECTIONTYPESIMPLE;
import org.autosar.schema.r40.ECUINSTANCE;
import org.autosar.schema.r40.ETHERNETCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.FLEXRAYCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.LINCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.PNCGATEWAYTYPEENUM;
import org.autosar.schema.r40.PNCGATEWAYTYPEENUMSIMPLE;

/**
 * Holds six port lists, a receive and a send list for each of frame, PDU and signal ports, plus
 * bus and ECU names used for matching; subclasses call an exportPorts overload for their schema
 * connector type.
 */
public abstract class AbstractCommunicationConnector extends AbstractModelElement<ECUINSTANCE.CONNECTORS> implements IAutosarBusEcuName {
   private static final String TX = "Tx";
   private static final String RX = "Rx";
   private static final String CN = "CN_";
   /**
    * Short name of the bus, fixed at construction; matches() and getBusName() compare against it
    * instead of the bus object.
    */
   protected final String busName;
   protected final String ecuName;
   protected final BigInteger ecuID;
   protected AbstractCommunicationController controller;
   /**
    * Set to true as soon as any handled message, from a signal transfer or a gateway
    * transformation, reports a gateway NM type.
    */
   private boolean hasNM = false;
   /**
    * The receive lists are filled for direction IN and the send lists for OUT; findEcuSignalPorts
    * and isExistingPduPort pick a list by direction, so a port in the wrong list is not found.
    */
   private final List<EcuFramePort<?>> framePortsRx = new ArrayList();
   protected final List<EcuIPDUPort<?>> pduPortsRx = new ArrayList();
   private final List<AbstractSignalPort<?>> signalPortsRx = new ArrayList();
   private final List<EcuFramePort<?>> framePortsTx = new ArrayList();
   protected final List<EcuIPDUPort<?>> pduPortsTx = new ArrayList();
   private final List<AbstractSignalPort<?>> signalPortsTx = new ArrayList();

   /**
    * Returns the first placement of the signal inside the given structure, found by equals on the
    * structure, or null when the signal is not placed there.
    */
   private SignalPosition getSignalPositionFromMessageStructureAndSignal(MessageStructure messageStructure, Signal signal) {
      for (SignalPosition sigPos : signal.getSignalPositions(this.getModel().getCfg())) {
         if (sigPos.getMessageStructure().equals(messageStructure)) {
            return sigPos;
         }
      }

      return null;
   }

   /**
    * Resolves the concrete message for a structure on a bus: through the bus's triggering lookup
    * when it has triggerings, or by scanning LIN frames for the same structure instance that is
    * also active; any other bus kind, or no match, gives null.
    */
   public Message getMessage(Bus bus, MessageStructure messageStructure) {
      Message msg;
      if (bus instanceof BusWithMessageTriggerings) {
         MessageTriggering mt = ((BusWithMessageTriggerings)bus).findTriggeringFor(this.getModel().getCfg(), messageStructure);
         if (mt != null) {
            msg = mt.getMessage();
            return msg;
         }
      } else if (bus instanceof LINBus) {
         for (LINFrame linFrame : ((LINBus)bus).getLINFrames(this.getModel().getCfg())) {
            if (linFrame.getMessageStructure() == messageStructure && linFrame.isActive(this.getModel().getCfg())) {
               msg = linFrame;
               return msg;
            }
         }
      }

      return null;
   }

   /**
    * Adds the receive (send false) or send (send true) ports that one transformed signal needs on
    * this bus, sharing the key sets with the signal-transfer pass so that both passes create one
    * port per signal, message and direction.
    */
   private void initGateway(MessageStructure messageStructure, Map<Message, KMatrixSymbol> messagesForZeroSignalsMap, Signal signal, Bus bus, ECU ecu, Set<String> existingSignalPorts, Set<String> existingMessages, Set<Message> handledMessages, boolean send, Transformation trafo, SubTransformation subTrafo, SignalPosition pos) {
      // Structures not valid on this bus are ignored whole, so no message is resolved and no port
      // or NM flag is set.
      if (this.getModel().isValidStructureOnBus(messageStructure, bus)) {
         SignalPosition sigPos = this.getSignalPositionFromMessageStructureAndSignal(messageStructure, signal);
         // Both the placement and the message must exist; a signal that is not placed in the
         // structure, or a structure with no message on the bus, adds nothing.
         Message msg = sigPos != null ? this.getMessage(bus, sigPos.getMessageStructure()) : null;
         if (msg != null && sigPos != null) {
            if (msg.isGatewayNMType()) {
               this.hasNM = true;
            }

            boolean mux = AutosarExportHelper.isMuxMsg(this.getModel(), msg);
            COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir = send ? COMMUNICATIONDIRECTIONTYPE.OUT : COMMUNICATIONDIRECTIONTYPE.IN;
            List<AbstractSignalPort<?>> listSignalPorts = send ? this.signalPortsTx : this.signalPortsRx;
            List<EcuFramePort<?>> listFramePorts = send ? this.framePortsTx : this.framePortsRx;
            List<EcuIPDUPort<?>> listPduPorts = send ? this.pduPortsTx : this.pduPortsRx;
            // True means every key for this signal port was new and has now been recorded, so a
            // new port must be built; false means an earlier pass already built it.
            boolean updateExistingSignalPorts = this.updateExistingSignalPorts(existingSignalPorts, msg, sigPos, dir);
            if (!updateExistingSignalPorts) {
               // port already exists: only attach the transformation attributes
               Collection<EcuSignalPort> ports = this.findEcuSignalPorts(msg, sigPos, dir);
               for (EcuSignalPort port : ports) {
                  // Existing ports keep their kind and symbol and only gain the transformation
                  // data for this signal.
                  AutosarExportHelper.initTrafoAttributesInPort(this.getShortNameFromElement(signal), trafo, subTrafo, port);
               }
            }

            if (this.getModel().isValidSignal(bus, messageStructure, signal) && !msg.isTp() && !msg.isCDDFrame() && updateExistingSignalPorts) {
               // The symbol comes from the transformation data and the destination position (null
               // on the source side); the last argument is true for the receiving side.
               KMatrixSymbol symbol = AutosarExportHelper.getZeroSignalSymbol(this.getModel().getCfg(), trafo, subTrafo, pos, !send);
               if (mux) {
                  this.updateMuxSignalPorts(listSignalPorts, bus, ecu, msg, null, sigPos, dir, symbol, trafo, subTrafo);
               } else {
                  listSignalPorts.add(new EcuSignalPort(this.getModel(), this, bus, ecu, msg, sigPos, dir, symbol, trafo, subTrafo));
               }
            }

            // Tracing the calls, handleMessage runs when the message is new both as an
            // id-plus-direction key and in the handled set, or when it was already handled and is
            // multiplexed, which lets mux PDU ports for more groups be added. If the key already
            // existed but the message was not yet handled, the second add only records the
            // message, and nothing is handled. The guard matters because handleMessage adds the
            // plain PDU port of a non-multiplexed message without a duplicate check.
            if (existingMessages.add(this.getMessageName(msg, dir)) && handledMessages.add(msg) || !existingMessages.add(this.getMessageName(msg, dir)) && !handledMessages.add(msg) && mux) {
               this.handleMessage(this.getModel(), ecu, bus, messagesForZeroSignalsMap, msg, send, dir, listFramePorts, listPduPorts, true);
            }

         }
      }
   }

   /**
    * Builds every port list in one pass; after the constructor returns, the lists are complete and
    * sorted, ready for exportPorts and the name getters.
    */
   public AbstractCommunicationConnector(AutosarExportModel41 model, EcuInstance parent, ECU ecu, Bus bus, AbstractCommunicationController controller) {
      // The filters restrict the base element to this bus, the parent ECU instance and the CPU
      // port of the ECU on this single bus.
      super(model, parent, FilterFactory.createBusFilter(bus), FilterFactory.createParentEcuFilter(parent), FilterFactory.createCPUPortFilter(model, ecu, Collections.singleton(bus)), ecu, bus);
      this.setShortNameFromElement("CN_", (String)null, bus);
      this.busName = this.getShortNameFromElement(bus);
      this.ecuName = this.getShortNameFromElement(ecu);
      this.ecuID = ecu.getId();
      // When a controller is given, the link is set both ways, so the controller can reach its
      // connector; with null the field stays unset.
      if (controller != null) {
         this.controller = controller;
         controller.setConnector(this);
      }

      // Keys from calcPortName (signal id, message id, mux extension, direction) that mark signal
      // ports already created, shared by all passes below.
      Set<String> existingSignalPorts = new TreeSet();
      // Keys from getMessageName, used only by the gateway passes in initGateway.
      Set<String> existingMessages = new TreeSet();
      // Messages whose frame and PDU ports exist, one set per direction; being TreeSets, they
      // order messages by their natural ordering, and that order drives the later secure-port
      // loops.
      Set<Message> handledMessagesRx = new TreeSet();
      Set<Message> handledMessagesTx = new TreeSet();
      // Filled by handleMessage with every sent message, mapped to the symbol for the signal ports
      // still to be added for its uncovered positions.
      Map<Message, KMatrixSymbol> messagesForZeroSignalsMap = new HashMap();

      // Transfers are processed in sorted order, so which transfer creates a shared port, and thus
      // which symbol and transfer it carries, is deterministic.
      for (SignalTransfer sigTrans : CommonAutosarModel.sort(ecu.getAllSignalTransfers(model.getCfg(), bus))) {
         Message msg = null;
         // Buses with triggerings and LIN buses resolve the message differently; on any other bus
         // msg stays null and the transfer is skipped.
         if (bus instanceof BusWithMessageTriggerings) {
            msg = sigTrans.getMessage(model.getCfg(), bus);
         } else if (bus instanceof LINBus) {
            msg = sigTrans.getLINFrame(model.getCfg(), bus);
         }

         if (msg != null) {
            if (msg.isGatewayNMType()) {
               this.hasNM = true;
            }

            boolean send = sigTrans.isDirectionSend();
            COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir = send ? COMMUNICATIONDIRECTIONTYPE.OUT : COMMUNICATIONDIRECTIONTYPE.IN;
            List<AbstractSignalPort<?>> listSignalPorts = send ? this.signalPortsTx : this.signalPortsRx;
            Set<Message> listHandledMessages = send ? handledMessagesTx : handledMessagesRx;
            List<EcuFramePort<?>> listFramePorts = send ? this.framePortsTx : this.framePortsRx;
            List<EcuIPDUPort<?>> listPduPorts = send ? this.pduPortsTx : this.pduPortsRx;
            boolean updateExistingSignalPorts = this.updateExistingSignalPorts(existingSignalPorts, msg, sigTrans.getSignalPosition(), dir);
            if (!updateExistingSignalPorts) {
               Collection<EcuSignalPort> ports = this.findEcuSignalPorts(msg, sigTrans.getSignalPosition(), dir);
               // A repeat transfer owned by a processing module adds that module's name to every
               // port already found for the same signal and message.
               if (sigTrans.getOwningModule() instanceof ProcessingModule) {
                  for (EcuSignalPort port : ports) {
                     port.addProcessingModuleName((ProcessingModule)sigTrans.getOwningModule());
                  }
               }
            }

            // TP and CDD messages get frame and PDU ports below but never signal ports.
            if (!msg.isTp() && !msg.isCDDFrame() && updateExistingSignalPorts) {
               KMatrixSymbol symbol = send ? KMatrixSymbol.SENDER : KMatrixSymbol.RECEIVER;
               if (AutosarExportHelper.isMuxMsg(model, msg)) {
                  this.updateMuxSignalPorts(listSignalPorts, bus, ecu, msg, sigTrans, sigTrans.getSignalPosition(), dir, symbol, null, null);
               } else {
                  listSignalPorts.add(new EcuSignalPort(model, this, bus, ecu, msg, sigTrans, dir, symbol));
               }
            }

            // Frame and PDU ports are set up once per message and direction, on the first transfer
            // that uses it.
            if (listHandledMessages.add(msg)) {
               this.handleMessage(model, ecu, bus, messagesForZeroSignalsMap, msg, send, dir, listFramePorts, listPduPorts, false);
            }
         }
      }

      // Gateway pass: the source side of a transformation on this bus yields receive ports (send
      // false, receive handled set) and the destination side yields send ports.
      for (TransformationModule transformationModule : CommonAutosarModel.sort(ecu.getTransformationModules(model.getCfg()))) {
         for (Transformation transformation : CommonAutosarModel.sort(transformationModule.getTransformations(model.getCfg()))) {
            if (transformation.getSourceBusses(model.getCfg(), ecu).contains(bus)) {
               // Whole-structure transformations add ports for every signal position of the source
               // structure; the two named kinds instead go through their sub-transformations.
               if (!(transformation instanceof AusNTransformation) && !(transformation instanceof Auf1Transformation)) {
                  if (transformation.getSourceInfo() != null && AutosarExportHelper.checkSourceTrafoFilter(model, ecu, transformation, null)) {
                     MessageStructure messageStructure = transformation.getSourceStructure();
                     if (messageStructure != null) {
                        for (SignalPosition signal : CommonAutosarModel.sort(messageStructure.getSignalPositions(model.getCfg()))) {
                           this.initGateway(messageStructure, messagesForZeroSignalsMap, signal.getSignal(), bus, ecu, existingSignalPorts, existingMessages, handledMessagesRx, false, transformation, null, null);
                        }
                     }
                  }
               } else {
                  for (SubTransformation subTransformation : CommonAutosarModel.sort(transformation.getSubTransformations(model.getCfg()))) {
                     // On the source side only sub-transformations of type KOP add ports.
                     boolean isKopType = subTransformation.getType() == SubTransformation.Type.KOP;
                     if (isKopType && subTransformation.getSourceBusses(model.getCfg(), ecu).contains(bus) && subTransformation.getSourceStructure() != null && subTransformation.getSourceSubInfo() != null && AutosarExportHelper.checkSourceTrafoFilter(model, ecu, transformation, subTransformation)) {
                        this.initGateway(subTransformation.getSourceStructure(), messagesForZeroSignalsMap, subTransformation.getSourceSubInfo().getSignal(), bus, ecu, existingSignalPorts, existingMessages, handledMessagesRx, false, transformation, subTransformation, null);
                     }
                  }
               }
            }

            if (transformation.getDestinationBusses(model.getCfg(), ecu).contains(bus)) {
               if (!(transformation instanceof AusNTransformation) && !(transformation instanceof Auf1Transformation)) {
                  if (transformation.getDestinationInfo() != null && AutosarExportHelper.checkDestinationTrafoFilter(model, ecu, transformation, null)) {
                     MessageStructure messageStructure = transformation.getDestinationStructure();
                     if (messageStructure != null) {
                        for (SignalPosition signal : CommonAutosarModel.sort(messageStructure.getSignalPositions(model.getCfg()))) {
                           // The destination position is passed along so initGateway can derive
                           // the symbol for sent signals.
                           this.initGateway(messageStructure, messagesForZeroSignalsMap, signal.getSignal(), bus, ecu, existingSignalPorts, existingMessages, handledMessagesTx, true, transformation, null, signal);
                        }
                     }
                  }
               } else {
                  for (SubTransformation subTransformation : CommonAutosarModel.sort(transformation.getSubTransformations(model.getCfg()))) {
                     if (subTransformation.getDestinationBusses(model.getCfg(), ecu).contains(bus) && subTransformation.getDestinationStructure() != null && subTransformation.getDestinationSubInfo() != null && AutosarExportHelper.checkDestinationTrafoFilter(model, ecu, transformation, subTransformation)) {
                        this.initGateway(subTransformation.getDestinationInfo().getStructure(), messagesForZeroSignalsMap, subTransformation.getDestinationSubInfo().getSignal(), bus, ecu, existingSignalPorts, existingMessages, handledMessagesTx, true, transformation, subTransformation, subTransformation.getDestinationSubInfo().getSignalPosition());
                     }
                  }
               }
            }
         }
      }

      // sent messages: add ports for signal positions not covered by a signal transfer
      for (Message msg : messagesForZeroSignalsMap.keySet()) {
         // The symbol is the one stored by the last handleMessage call for this message: ZERO for
         // transfer-driven messages, NO_SYMBOL for gateway-driven ones.
         KMatrixSymbol symbol = messagesForZeroSignalsMap.get(msg);

         // Each position still without a port key gets a send port, so a sent message carries
         // ports for all of its signals, not only those with a transfer or transformation.
         for (SignalPosition missingPos : CommonAutosarModel.sort(msg.getSignalPositions(model.getCfg()))) {
            boolean mux = AutosarExportHelper.isMuxMsg(model, msg);
            if (!msg.isTp() && !msg.isCDDFrame() && this.updateExistingSignalPorts(existingSignalPorts, msg, missingPos, COMMUNICATIONDIRECTIONTYPE.OUT)) {
               if (mux) {
                  this.updateMuxSignalPorts(this.signalPortsTx, bus, ecu, msg, null, missingPos, COMMUNICATIONDIRECTIONTYPE.OUT, symbol, null, null);
               } else {
                  this.signalPortsTx.add(new EcuSignalPort(model, this, bus, ecu, msg, missingPos, COMMUNICATIONDIRECTIONTYPE.OUT, symbol, null, null));
               }
            }
         }
      }

      for (Message msg : handledMessagesRx) {
         // Secured messages in each direction get one extra signal group port besides their
         // per-signal ports.
         if (AutosarExportHelper.isActiveSecureMessage(model, Collections.singleton(bus), msg, ecu, "RECV")) {
            this.signalPortsRx.add(new EcuSignalGroupPort(model, this, bus, ecu, msg, COMMUNICATIONDIRECTIONTYPE.IN, null));
         }
      }

      for (Message msg : handledMessagesTx) {
         if (AutosarExportHelper.isActiveSecureMessage(model, Collections.singleton(bus), msg, ecu, "SEND")) {
            this.signalPortsTx.add(new EcuSignalGroupPort(model, this, bus, ecu, msg, COMMUNICATIONDIRECTIONTYPE.OUT, null));
         }
      }

      Set<Message> handledMessages = new HashSet();
      // LIN diagnostic frames: a master frame is sent by the LIN master and received by slaves,
      // and a slave frame the reverse. For example, a master frame on an ECU that is a LIN slave
      // gives receive ports.
      if (bus instanceof LINBus) {
         for (LINDiagnosticFrame diagFrame : CommonAutosarModel.sortDiagnosticFrame(((LINBus)bus).getLINDiagnosticFrames(model.getCfg()))) {
            if (diagFrame.isMaster() && ecu.isLinMaster() || !diagFrame.isMaster() && ecu.isLinSlave()) {
               this.framePortsTx.add(new EcuFramePort(model, this, bus, ecu, diagFrame, COMMUNICATIONDIRECTIONTYPE.OUT));
               this.pduPortsTx.add(new EcuIPDUPort(model, this, bus, ecu, this.getShortNameFromElement(diagFrame), COMMUNICATIONDIRECTIONTYPE.OUT));
            } else if (!diagFrame.isMaster() && ecu.isLinMaster() || diagFrame.isMaster() && ecu.isLinSlave()) {
               this.framePortsRx.add(new EcuFramePort(model, this, bus, ecu, diagFrame, COMMUNICATIONDIRECTIONTYPE.IN));
               this.pduPortsRx.add(new EcuIPDUPort(model, this, bus, ecu, this.getShortNameFromElement(diagFrame), COMMUNICATIONDIRECTIONTYPE.IN));
            }

            // The TP connection loop sits inside the diagnostic frame loop, so it repeats once per
            // diagnostic frame and relies on isExistingPduPort to skip connections whose ports an
            // earlier pass added.
            List<TPLINMConnection> mConnections = CommonAutosarModel.sortName(model.getAsrTpModel((LINBus)bus).getConnections());
            for (TPLINMConnection tpConn : mConnections) {
               // A connection with no channel, or with a channel on another bus, is skipped here.
               if (tpConn.getChannel() == null || !tpConn.getChannel().getBus().isSame(bus)) {
                  continue;
               }

               Boolean isTx = null;
               // The source ECU sends; both halves of the next condition test the target ECU, so a
               // target receives whether or not the connection is multicast. An ECU that is
               // neither leaves isTx null and gets no ports.
               if (ecu.equals(tpConn.getChannel().getSrcEcu())) {
                  isTx = true;
               } else if (tpConn.isMulticast() && ecu.equals(tpConn.getChannel().getTrgEcu()) || !tpConn.isMulticast() && ecu.equals(tpConn.getChannel().getTrgEcu())) {
                  isTx = false;
               }

               if (isTx != null && !this.isExistingPduPort(tpConn, bus, isTx)) {
                  Message requestMsg = (Message)CollectionsOps.first(tpConn.getRequests());
                  if (tpConn.isMulticast()) {
                     // Multicast LIN connections get no PDU ports here.
                     continue;
                  }

                  Message responseMsg = (Message)CollectionsOps.first(tpConn.getResponses());
                  boolean isDiagnose = AutosarExportHelper.isTPDiagnose(tpConn.getConnection().getTPChannelType());
                  // Each connection yields two ports: the request in the ECU's own direction and
                  // the response, marked as flow control direction, in the opposite one. For
                  // example, a source ECU gets request Tx and response Rx.
                  this.addPduPort(ecu, bus, tpConn, requestMsg, responseMsg, isTx, false, isDiagnose);
                  this.addPduPort(ecu, bus, tpConn, responseMsg, requestMsg, !isTx, true, isDiagnose);
               }
            }
         }
      } else if (bus instanceof CANBus) {
         List<TPCANMConnection> mConnections = CommonAutosarModel.sortName(model.getAsrTpModel((CANBus)bus).getConnections());
         for (TPCANMConnection tpConn : mConnections) {
            Boolean isTx = null;
            // For multicast connections the sending and receiving ECUs come from helper lookups
            // across all connections on the bus; otherwise from the connection itself. If the ECU
            // is in both, the source side wins and it counts as sender.
            Collection<ECU> srcEcus = tpConn.isMulticast() ? AutosarExportHelper.getMulticastECUs(tpConn, true) : tpConn.getSrcECUs();
            Collection<ECU> trgEcus = tpConn.isMulticast() ? AutosarExportHelper.getTrgEcusForMulticastConnection(model.getCfg(), mConnections, tpConn, true) : tpConn.getTrgECUs();
            if (!srcEcus.isEmpty() && srcEcus.contains(ecu)) {
               isTx = true;
            } else if (!trgEcus.isEmpty() && trgEcus.contains(ecu)) {
               isTx = false;
            }

            // Connections that the helper marks invalid are skipped, along with ones already
            // present in the chosen direction.
            if (isTx != null && !AutosarExportHelper.isInvalidTPConnection(model.getCfg(), tpConn, true) && !this.isExistingPduPort(tpConn, bus, isTx)) {
               // The connection must hold at least one request, otherwise next() throws
               // NoSuchElementException.
               Message requestMsg = (Message)tpConn.getRequests().iterator().next();
               if (tpConn.isMulticast()) {
                  // A multicast CAN connection has no response, so only the request port is added
                  // and the diagnose flag is computed without one.
                  this.addPduPort(ecu, bus, tpConn, requestMsg, null, isTx, false, AutosarExportHelper.isCANTPDiagnose(tpConn.getConnection(), requestMsg, null));
                  continue;
               }

               Message responseMsg = (Message)tpConn.getResponses().iterator().next();
               boolean isDiagnose = AutosarExportHelper.isCANTPDiagnose(tpConn.getConnection(), requestMsg, responseMsg);
               this.addPduPort(ecu, bus, tpConn, requestMsg, responseMsg, isTx, false, isDiagnose);
               this.addPduPort(ecu, bus, tpConn, responseMsg, requestMsg, !isTx, true, isDiagnose);
            }
         }
      } else if (bus instanceof EthernetBus) {
         // Ethernet buses read DoIP connections per cluster and keep only those whose channel lies
         // on this bus, with the same source/target direction rule as LIN.
         for (EthernetCluster cluster : ((EthernetBus)bus).getCluster(this.getModel().getCfg())) {
            List<TPDoIPMConnection> mConnections = CommonAutosarModel.sortName(model.getAsrTpModel(cluster).getConnections());
            for (TPDoIPMConnection tpConn : mConnections) {
               if (tpConn.getChannel() == null || !tpConn.getChannel().getBus().isSame(bus)) {
                  continue;
               }

               Boolean isTx = null;
               if (ecu.equals(tpConn.getChannel().getSrcEcu())) {
                  isTx = true;
               } else if (tpConn.isMulticast() && ecu.equals(tpConn.getChannel().getTrgEcu()) || !tpConn.isMulticast() && ecu.equals(tpConn.getChannel().getTrgEcu())) {
                  isTx = false;
               }

               if (isTx != null && !this.isExistingPduPort(tpConn, bus, isTx)) {
                  Message requestMsg = (Message)tpConn.getRequests().iterator().next();
                  if (tpConn.isMulticast()) {
                     // Multicast DoIP connections add just the request port; the diagnose flag
                     // depends on the other connections of the cluster.
                     this.addPduPort(ecu, bus, tpConn, requestMsg, null, isTx, false, AutosarExportHelper.isDcmMulticastConnection(mConnections, tpConn));
                  } else {
                     Message responseMsg = (Message)tpConn.getResponses().iterator().next();
                     this.addPduPort(ecu, bus, tpConn, requestMsg, responseMsg, isTx, false, tpConn.isDcmType());
                     this.addPduPort(ecu, bus, tpConn, responseMsg, requestMsg, !isTx, true, tpConn.isDcmType());
                  }
               }
            }
         }
      }

      // Sorting puts every list in the ports' natural order, so export order does not depend on
      // the order in which ports were found.
      Collections.sort(this.framePortsRx);
      Collections.sort(this.framePortsTx);
      Collections.sort(this.pduPortsRx);
      Collections.sort(this.pduPortsTx);
      Collections.sort(this.signalPortsRx);
      Collections.sort(this.signalPortsTx);
   }

   /**
    * Finds ports already built for a signal of a message in one direction by case-insensitive
    * short names of message and signal. A non-multiplexed message returns the first match. For a
    * multiplexed message only multiplexed ports count: a mux selector position collects the ports
    * of every group, while any other position returns the port whose mux group equals its
    * multiplex code, or an empty collection.
    */
   private Collection<EcuSignalPort> findEcuSignalPorts(Message msg, SignalPosition sigPos, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir) {
      Collection<EcuSignalPort> col = new ArrayList();
      boolean mux = AutosarExportHelper.isMuxMsg(this.getModel(), msg);

      for (AbstractSignalPort<?> p : dir == COMMUNICATIONDIRECTIONTYPESIMPLE.OUT ? this.signalPortsTx : this.signalPortsRx) {
         if (!(p instanceof EcuSignalPort) || mux && !(p instanceof EcuMultiplexedSignalPort)) {
            continue;
         }

         EcuSignalPort port = (EcuSignalPort)p;
         if (StringUtilities.equalsIgnoreCase(port.getMsgName(), this.getShortNameFromElement(msg)) && StringUtilities.equalsIgnoreCase(port.getSignalName(), this.getShortNameFromElement(sigPos.getSignal()))) {
            if (mux) {
               EcuMultiplexedSignalPort muxPort = (EcuMultiplexedSignalPort)port;
               boolean isSameMuxGroup = ObjectUtilities.areObjectsEqual(muxPort.getMuxGroup(), sigPos.getMultiplexCode());
               if (AutosarExportHelper.isMuxPosition(this.getModel(), sigPos)) {
                  col.add(muxPort);
                  continue;
               }

               if (isSameMuxGroup) {
                  return Collections.singleton(port);
               }
            } else {
               return Collections.singleton(port);
            }
         }
      }

      return col;
   }

   /**
    * Records the port keys for a signal and returns true only if all were new. A mux selector
    * position needs one key per mux group, and because of &&, after the first key that already
    * exists the keys of the remaining groups are not added. For example, with groups 1 and 2 and
    * group 1 already present, the result is false and the group 2 key stays unrecorded.
    */
   private boolean updateExistingSignalPorts(Set<String> existingSignalPorts, Message msg, SignalPosition sigPos, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir) {
      boolean isNonExisting = true;
      boolean mux = AutosarExportHelper.isMuxMsg(this.getModel(), msg);
      if (mux && AutosarExportHelper.isMuxPosition(this.getModel(), sigPos)) {
         for (Integer muxGroup : msg.getMessageStructure().getMUXSignalPositionGroups(this.getModel().getCfg()).keySet()) {
            isNonExisting = isNonExisting && existingSignalPorts.add(this.calcPortName(sigPos, msg, mux, muxGroup, dir));
         }
      } else {
         isNonExisting = existingSignalPorts.add(this.calcPortName(sigPos, msg, mux, null, dir));
      }

      return isNonExisting;
   }

   private void updateMuxSignalPorts(List<AbstractSignalPort<?>> list, Bus bus, ECU ecu, Message msg, SignalTransfer sigTrans, SignalPosition sigPos, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir, KMatrixSymbol symbol, Transformation trafo, SubTransformation subtrafo) {
      // A mux selector position appears in every mux group, so it gets one port per group; any
      // other position gets a single port for its own multiplex code, taken from the transfer's
      // position when a transfer is given.
      if (AutosarExportHelper.isMuxPosition(this.getModel(), sigPos)) {
         for (Integer muxGroup : msg.getMessageStructure().getMUXSignalPositionGroups(this.getModel().getCfg()).keySet()) {
            list.add(sigTrans != null ? new EcuMultiplexedSignalPort(this.getModel(), this, bus, ecu, msg, sigTrans, dir, symbol, muxGroup) : new EcuMultiplexedSignalPort(this.getModel(), this, bus, ecu, msg, sigPos, dir, symbol, muxGroup, trafo, subtrafo));
         }
      } else {
         list.add(sigTrans != null ? new EcuMultiplexedSignalPort(this.getModel(), this, bus, ecu, msg, sigTrans, dir, symbol, sigTrans.getSignalPosition().getMultiplexCode()) : new EcuMultiplexedSignalPort(this.getModel(), this, bus, ecu, msg, sigPos, dir, symbol, sigPos.getMultiplexCode(), trafo, subtrafo));
      }

   }

   /**
    * isTx is unboxed here; callers pass it only after checking that it is non-null.
    */
   private void addPduPort(ECU ecu, Bus bus, TPMConnection tpConn, Message reqMsg, Message responseMsg, Boolean isTx, boolean isFlowControlDirection, boolean isDiagnose) {
      if (isTx) {
         this.pduPortsTx.add(new EcuTpIPDUPort(this.getModel(), this, bus, ecu, tpConn, reqMsg, responseMsg, COMMUNICATIONDIRECTIONTYPE.OUT, isFlowControlDirection, isDiagnose));
      } else {
         this.pduPortsRx.add(new EcuTpIPDUPort(this.getModel(), this, bus, ecu, tpConn, reqMsg, responseMsg, COMMUNICATIONDIRECTIONTYPE.IN, isFlowControlDirection, isDiagnose));
      }

   }

   /**
    * Matches TP ports in the chosen direction by bus name, channel type name and source/target
    * addresses, with no target address for multicast. A non-multicast connection also matches a
    * port holding the addresses swapped, with the last flag set, which is how a port built from
    * the opposite side is recognized.
    */
   private boolean isExistingPduPort(TPMConnection tpConn, Bus bus, Boolean isTx) {
      List<EcuIPDUPort<?>> ports = new ArrayList();

      for (EcuIPDUPort<?> port : isTx ? this.pduPortsTx : this.pduPortsRx) {
         if (port instanceof EcuTpIPDUPort && (this.getModel().isTPConnectionElementMatch((IAutosarTPConnection)port, this.getShortNameFromElement(bus), this.getShortNameFromElement(tpConn.getTPChannelType()), tpConn.getSA(), tpConn.isMulticast() ? null : Long.valueOf(tpConn.getTA()), tpConn.isMulticast(), false) || !tpConn.isMulticast() && this.getModel().isTPConnectionElementMatch((IAutosarTPConnection)port, this.getShortNameFromElement(bus), this.getShortNameFromElement(tpConn.getTPChannelType()), tpConn.getTA(), tpConn.getSA(), tpConn.isMulticast(), true))) {
            ports.add(port);
         }
      }

      return !ports.isEmpty();
   }

   /**
    * Creates the frame and PDU ports for one message in one direction, skipping ports that already
    * exist except for the plain PDU port of a non-multiplexed message. A sent message is also
    * recorded for the uncovered-position pass, and a later call for the same message overwrites
    * its symbol.
    */
   public void handleMessage(AutosarExportModel41 model, ECU ecu, Bus bus, Map<Message, KMatrixSymbol> messagesForZeroSignalsMap, Message msg, boolean send, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir, List<EcuFramePort<?>> listFramePorts, List<EcuIPDUPort<?>> listPduPorts, boolean isTransformationExport) {
      if (send) {
         messagesForZeroSignalsMap.put(msg, isTransformationExport ? KMatrixSymbol.NO_SYMBOL : KMatrixSymbol.ZERO);
      }

      // An Ethernet PDU on an Ethernet bus gets no frame port, only PDU ports.
      boolean ethContext = msg instanceof EthernetPDU && bus instanceof EthernetBus;
      if (!ethContext && !this.isExistingFramePort(listFramePorts, bus, msg, dir)) {
         listFramePorts.add(new EcuFramePort(model, this, bus, ecu, msg, dir));
      }

      if (AutosarExportHelper.isMuxMsg(model, msg)) {
         Collection<SignalPosition> staticSignalPositions = AutosarExportHelper.getSignalPositionsStatic(this.getModel().getCfg(), msg.getMessageStructure());
         // The static-part PDU port (no group, mux flag true) is added only if the structure has
         // static positions and the port is sent, or a transformation or transfer exists for it in
         // this direction.
         if (!this.isExistingMultiplexedPduPort(listPduPorts, bus, msg, dir, null, false) && !staticSignalPositions.isEmpty() && (dir.equals(COMMUNICATIONDIRECTIONTYPE.OUT) || isTransformationExport && AutosarExportHelper.hasTransformation(model, null, bus, ecu, msg, model.getCfg(), this.convertDirectionToString(dir), true) || !isTransformationExport && AutosarExportHelper.hasSignalTransfer(null, bus, ecu, msg, model.getCfg(), this.convertDirectionToString(dir), true))) {
            listPduPorts.add(new EcuMultiplexedIPDUPort(model, this, bus, ecu, msg, dir, null, true));
         }

         PartitionMap<Integer, SignalPosition> muxSignalPositionGroups = msg.getMessageStructure().getMUXSignalPositionGroups(model.getCfg());

         for (Integer muxGroup : muxSignalPositionGroups.keySet()) {
            // Each mux group gets its own PDU port under the same rule: sent ports always,
            // received ones only when a transformation (gateway export) or a transfer (otherwise)
            // uses that group.
            if (!this.isExistingMultiplexedPduPort(listPduPorts, bus, msg, dir, muxGroup, false) && (dir.equals(COMMUNICATIONDIRECTIONTYPE.OUT) || isTransformationExport && AutosarExportHelper.hasTransformation(model, muxGroup, bus, ecu, msg, model.getCfg(), this.convertDirectionToString(dir), true) || !isTransformationExport && AutosarExportHelper.hasSignalTransfer(muxGroup, bus, ecu, msg, model.getCfg(), this.convertDirectionToString(dir), true))) {
               listPduPorts.add(new EcuMultiplexedIPDUPort(model, this, bus, ecu, msg, dir, muxGroup, true));
            }
         }

         if (!this.isExistingMultiplexedPduPort(listPduPorts, bus, msg, dir, null, true)) {
            // One more PDU port without a group and with the mux flag false, added once per
            // message and direction.
            listPduPorts.add(new EcuMultiplexedIPDUPort(model, this, bus, ecu, msg, dir, null, false));
         }
      } else {
         listPduPorts.add(new EcuIPDUPort(model, this, bus, ecu, msg, dir));
      }

   }

   private boolean isExistingMultiplexedPduPort(List<EcuIPDUPort<?>> listPduPorts, Bus bus, Message msg, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir, Integer muxgroup, boolean muxPdu) {
      for (EcuIPDUPort<?> port : listPduPorts) {
         // A match needs the same bus and message name, direction and mux flag, and the same
         // group, where a null group matches only a null group.
         if (port instanceof EcuMultiplexedIPDUPort && port.matches(this.getShortNameFromElement(bus), this.getShortNameFromElement(msg)) && port.getDirection() == dir && ((EcuMultiplexedIPDUPort)port).isMuxPDU() == muxPdu && (muxgroup == null && ((EcuMultiplexedIPDUPort)port).getMuxGroup() == null || muxgroup != null && ((EcuMultiplexedIPDUPort)port).getMuxGroup() != null && ((EcuMultiplexedIPDUPort)port).getMuxGroup().equals(muxgroup))) {
            return true;
         }
      }

      return false;
   }

   private boolean isExistingFramePort(List<EcuFramePort<?>> listFramePorts, Bus bus, Message msg, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir) {
      for (EcuFramePort<?> port : listFramePorts) {
         // A frame port counts as existing when it matches bus and message short names in the same
         // direction.
         if (port.matches(this.getShortNameFromElement(bus), this.getShortNameFromElement(msg)) && port.getDirection() == dir) {
            return true;
         }
      }

      return false;
   }

   /**
    * Key for existingMessages: message id followed by the direction, e.g. id 42 received gives
    * "42Rx".
    */
   private String getMessageName(Message msg, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir) {
      StringBuilder result = new StringBuilder();
      result.append(msg.getId());
      result.append(dir == COMMUNICATIONDIRECTIONTYPE.IN ? "Rx" : "Tx");
      return result.toString();
   }

   /**
    * Builds a signal port key from the signal id, the message id, for mux messages the group
    * extension (from muxGroup for a selector position, else from the position) and the direction.
    * For example, signal id 7 in non-mux message id 15, sent, gives "715Tx".
    */
   public String calcPortName(SignalPosition sigPos, Message msg, boolean mux, Integer muxGroup, COMMUNICATIONDIRECTIONTYPESIMPLE.Enum dir) {
      StringBuilder result = new StringBuilder();
      result.append(sigPos.getSignal().getId());
      result.append(msg.getId());
      if (mux) {
         result.append(AutosarExportHelper.isMuxPosition(this.getModel(), sigPos) ? AutosarExportHelper.getMUXExtension(muxGroup) : AutosarExportHelper.getMUXExtension(sigPos));
      }

      result.append(dir == COMMUNICATIONDIRECTIONTYPE.IN ? "Rx" : "Tx");
      return result.toString();
   }

   /**
    * Writes all ports into the CAN connector in a fixed order: frame, PDU, then signal ports, each
    * receive before send.
    */
   protected void exportPorts(AutosarExportContext41 context, CANCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
      for (EcuFramePort port : this.framePortsRx) {
         port.export(context, ecuPorts);
      }

      for (EcuFramePort port : this.framePortsTx) {
         port.export(context, ecuPorts);
      }

      for (EcuIPDUPort port : this.pduPortsRx) {
         port.export(context, ecuPorts);
      }

      for (EcuIPDUPort port : this.pduPortsTx) {
         port.export(context, ecuPorts);
      }

      for (AbstractSignalPort port : this.signalPortsRx) {
         port.export(context, ecuPorts);
      }

      for (AbstractSignalPort port : this.signalPortsTx) {
         port.export(context, ecuPorts);
      }

   }

   /**
    * Same order as the CAN overload, writing into a FlexRay connector.
    */
   protected void exportPorts(AutosarExportContext41 context, FLEXRAYCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
      for (EcuFramePort port : this.framePortsRx) {
         port.export(context, ecuPorts);
      }

      for (EcuFramePort port : this.framePortsTx) {
         port.export(context, ecuPorts);
      }

      for (EcuIPDUPort port : this.pduPortsRx) {
         port.export(context, ecuPorts);
      }

      for (EcuIPDUPort port : this.pduPortsTx) {
         port.export(context, ecuPorts);
      }

      for (AbstractSignalPort port : this.signalPortsRx) {
         port.export(context, ecuPorts);
      }

      for (AbstractSignalPort port : this.signalPortsTx) {
         port.export(context, ecuPorts);
      }

   }

   /**
    * Same order as the CAN overload, writing into a LIN connector.
    */
   protected void exportPorts(AutosarExportContext41 context, LINCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
      for (EcuFramePort port : this.framePortsRx) {
         port.export(context, ecuPorts);
      }

      for (EcuFramePort port : this.framePortsTx) {
         port.export(context, ecuPorts);
      }

      for (EcuIPDUPort port : this.pduPortsRx) {
         port.export(context, ecuPorts);
      }

      for (EcuIPDUPort port : this.pduPortsTx) {
         port.export(context, ecuPorts);
      }

      for (AbstractSignalPort port : this.signalPortsRx) {
         port.export(context, ecuPorts);
      }

      for (AbstractSignalPort port : this.signalPortsTx) {
         port.export(context, ecuPorts);
      }

   }

   /**
    * Same order as the CAN overload, writing into an Ethernet connector.
    */
   protected void exportPorts(AutosarExportContext41 context, ETHERNETCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
      for (EcuFramePort port : this.framePortsRx) {
         port.export(context, ecuPorts);
      }

      for (EcuFramePort port : this.framePortsTx) {
         port.export(context, ecuPorts);
      }

      for (EcuIPDUPort port : this.pduPortsRx) {
         port.export(context, ecuPorts);
      }

      for (EcuIPDUPort port : this.pduPortsTx) {
         port.export(context, ecuPorts);
      }

      for (AbstractSignalPort port : this.signalPortsRx) {
         port.export(context, ecuPorts);
      }

      for (AbstractSignalPort port : this.signalPortsTx) {
         port.export(context, ecuPorts);
      }

   }

   public boolean isHasNM() {
      return this.hasNM;
   }

   /**
    * Maps the ECU's gateway behaviour on this bus onto the schema enum; any value other than
    * ACTIVE or PASSIVE gives NONE.
    */
   protected PNCGATEWAYTYPEENUMSIMPLE.Enum calculatePNCGatewayType(Bus bus, ECU ecu) {
      switch(ecu.getGatewayBehaviour(bus)) {
      case NONE:
         return PNCGATEWAYTYPEENUM.NONE;
      case ACTIVE:
         return PNCGATEWAYTYPEENUM.ACTIVE;
      case PASSIVE:
         return PNCGATEWAYTYPEENUM.PASSIVE;
      default:
         return PNCGATEWAYTYPEENUM.NONE;
      }
   }

   public List<String> getRxNmPdusNames() {
      return this.getPduNamesFromPduPorts(this.pduPortsRx, true);
   }

   public List<String> getTxNmPdusNames() {
      return this.getPduNamesFromPduPorts(this.pduPortsTx, true);
   }

   public List<String> getRxPdusNames() {
      return this.getPduNamesFromPduPorts(this.pduPortsRx, false);
   }

   public List<String> getTxPdusNames() {
      return this.getPduNamesFromPduPorts(this.pduPortsTx, false);
   }

   /**
    * Collects distinct message names from the given PDU ports, keeping only NM messages when
    * checkNm is set, sorted alphabetically; an empty port list gives an empty list.
    */
   private List<String> getPduNamesFromPduPorts(List<EcuIPDUPort<?>> pduPorts, boolean checkNm) {
      List<String> list = new ArrayList();

      for (EcuIPDUPort<?> port : pduPorts) {
         if (!list.contains(port.getMsgName()) && (!checkNm || port.isNmMsg())) {
            list.add(port.getMsgName());
         }
      }

      Collections.sort(list);
      return list;
   }

   /**
    * True when a signal group port, the kind added for secured messages, exists for the named
    * message in the given direction.
    */
   public boolean findSecureSignalPort(String msgName, boolean isTxDirection) {
      for (AbstractSignalPort<?> p : isTxDirection ? this.signalPortsTx : this.signalPortsRx) {
         if (p instanceof EcuSignalGroupPort && ObjectUtilities.areObjectsEqual(p.getMsgName(), msgName)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public String getBusName() {
      return this.busName;
   }

   /**
    * Both names are compared case-insensitively against the short names taken at construction.
    */
   @Override
   public boolean matches(String bus, String ecu) {
      return StringUtilities.equalsIgnoreCase(this.busName, bus) && StringUtilities.equalsIgnoreCase(this.ecuName, ecu);
   }

   @Override
   public boolean matches(String bus) {
      return StringUtilities.equalsIgnoreCase(this.busName, bus);
   }

   @Override
   public String getEcuName() {
      return this.ecuName;
   }

   /**
    * The ECU id captured at construction, kept apart from the name so it survives name changes in
    * the model.
    */
   public BigInteger getEcuID() {
      return this.ecuID;
   }
}
