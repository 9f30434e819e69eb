/*
 * Collects, while it is constructed, the frame, PDU and signal ports that one ECU has on one bus,
 * in separate receive and send lists, and later writes them into an AUTOSAR 3.2.2 connector's
 * port-instance element. The constructor first walks the ECU's signal transfers, then the gateway
 * transformations that read from or write to this bus through initGateway. It then adds ports for
 * the remaining signals of sent messages, signal groups for secure CAN messages, and LIN
 * diagnostic frames or FlexRay/CAN transport-protocol connections. handleMessage creates the
 * per-message frame and PDU ports, and string keys from calcPortName and getMessageName stop
 * passes from adding the same port twice. All six lists are sorted at the end of the constructor,
 * and subclasses implement export322 and call exportPorts to emit them.
 */
package de.evrirel.eedb.network.exchange.autosar32.model.ecu;

import static org.autosar.x322.COMMUNICATIONDIRECTIONTYPE.IN;
import static org.autosar.x322.COMMUNICATIONDIRECTIONTYPE.OUT;

import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.gateway.Auf1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.KMatrixSymbol;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.autosar.x322.CANCOMMUNICATIONCONNECTOR;
import org.autosar.x322.COMMUNICATIONCONNECTOR;
import org.autosar.x322.COMMUNICATIONDIRECTIONTYPE;
import org.autosar.x322.ECUINSTANCE;
import org.autosar.x322.FLEXRAYCOMMUNICATIONCONNECTOR;
import org.autosar.x322.PNCGATEWAYTYPEENUM;

public abstract class AbstractCommunicationConnector extends AbstractModelElement {

   /**
    * Direction suffixes appended to message keys by getMessageName; calcPortName writes the same
    * suffixes as literals.
    */
   private static final String TX = "Tx";
   private static final String RX = "Rx";
   /**
    * Prefix for the second PDU port created for each LIN diagnostic frame.
    */
   private static final String DCM = "DCM_";
   /**
    * Prefix passed when this connector's own short name is built from the bus.
    */
   private static final String CN = "CN_";

   /**
    * Short names of the bus and the ECU. They serve as keys in the model's per-ECU name lists and
    * are compared in matches.
    */
   protected final String busName;
   protected final String ecuName;
   protected final AbstractCommunicationController controller;

   /**
    * Set whenever a message met through a signal transfer or a gateway transformation is of
    * gateway-NM type.
    */
   private boolean hasNM = false;
   private boolean hasTP = false;

   /**
    * Receive-direction ports, filled only by the constructor and its helpers and sorted at the end
    * of it.
    */
   private final List<EcuFramePort> framePortsRx = new ArrayList<EcuFramePort>();
   private final List<EcuIPDUPort> pduPortsRx = new ArrayList<EcuIPDUPort>();
   private final List<AbstractSignalPort> signalPortsRx = new ArrayList<AbstractSignalPort>();

   /**
    * Send-direction ports. The zero-signal pass and the secure signal groups add to these
    * directly.
    */
   private final List<EcuFramePort> framePortsTx = new ArrayList<EcuFramePort>();
   private final List<EcuIPDUPort> pduPortsTx = new ArrayList<EcuIPDUPort>();
   private final List<AbstractSignalPort> signalPortsTx = new ArrayList<AbstractSignalPort>();

   /**
    * Returns the first position of the signal whose message structure equals the given one. It
    * returns null when the signal is not placed in that structure, and initGateway then does
    * nothing.
    */
   private SignalPosition getSignalPositionFromMessageStructureAndSignal(MessageStructure messageStructure,
         Signal signal) {
      for (SignalPosition sigPos : signal.getSignalPositions(getModel().getCfg())) {
         if (sigPos.getMessageStructure().equals(messageStructure)) {
            return sigPos;
         }
      }
      return null;
   }

   /**
    * Finds the message that carries the structure on this bus. Buses with triggerings use their
    * triggering lookup, and LIN buses return the first active LIN frame whose structure is the
    * same instance (== comparison). Any other bus kind, or no match, gives null.
    */
   public Message getMessage(Bus bus, MessageStructure messageStructure) {
      if (bus instanceof BusWithMessageTriggerings) {
         MessageTriggering mt = ((BusWithMessageTriggerings) bus).findTriggeringFor(getModel().getCfg(), messageStructure);
         if (mt != null) {
            return mt.getMessage();
         }
      } else if (bus instanceof LINBus) {
         for (LINFrame linFrame : ((LINBus) bus).getLINFrames(getModel().getCfg())) {
            if (linFrame.getMessageStructure() == messageStructure && linFrame.isActive(getModel().getCfg())) {
               return linFrame;
            }
         }
      }
      return null;
   }

   /**
    * Handles one signal of a transformation, either its source structure received here (send
    * false) or its destination structure sent here (send true). It returns early when the
    * structure is not valid on the bus and does nothing when the signal has no position in the
    * structure or no message carries it. The zero-signal symbol is taken from the transformation
    * with the opposite direction flag (!send).
    */
   private void initGateway(MessageStructure messageStructure,
         Map<Message, KMatrixSymbol> messagesForZeroSignalsMap,
         Integer hashedEcuName,
         Signal signal,
         Bus bus,
         ECU ecu,
         Set<String> existingSignalPorts,
         Set<String> existingMessages,
         Set<Message> handledMessages,
         boolean send,
         Transformation trafo,
         SubTransformation subTrafo,
         SignalPosition pos) {
      if (!getModel().isValidStructureOnBus(messageStructure, bus)) {
         return;
      }
      final SignalPosition sigPos = getSignalPositionFromMessageStructureAndSignal(messageStructure, signal);
      // sigPos.getMessageStructure() equals messageStructure by the check in the search method, so
      // this looks up the message for the given structure.
      final Message msg = (sigPos != null) ? getMessage(bus, sigPos.getMessageStructure()) : null;
      if ((msg != null) && (sigPos != null)) {
         final boolean mux = AutosarExportHelper.isMuxMsg(getModel(), msg);
         if (msg.isGatewayNMType()) {
            hasNM = true;
         }
         // The direction picks which of the three Rx or Tx port lists the new ports go into.
         final COMMUNICATIONDIRECTIONTYPE.Enum dir = (send ? OUT : IN);
         List<AbstractSignalPort> listSignalPorts = (send ? signalPortsTx : signalPortsRx);
         List<EcuFramePort> listFramePorts = (send ? framePortsTx : framePortsRx);
         List<EcuIPDUPort> listPduPorts = (send ? pduPortsTx : pduPortsRx);

         // A signal port is created only for a valid signal in a message that is neither TP nor
         // CDD, and only the first time its port name appears. existingSignalPorts is shared with
         // the constructor's signal-transfer pass, so a port already created from a transfer is
         // not created again here.
         if (getModel().isValidSignal(messageStructure, signal)
               && (!msg.isTp() && !msg.isCDDFrame())
               && existingSignalPorts.add(calcPortName(sigPos, msg, mux, dir))) {
            if (mux) {
               listSignalPorts.add(
                     new EcuMultiplexedSignalPort(
                           getModel(),
                           this,
                           bus,
                           ecu,
                           msg,
                           sigPos,
                           dir,
                           AutosarExportHelper.getZeroSignalSymbol(getModel().getCfg(), trafo, subTrafo, pos, !send),
                           sigPos.getMultiplexCode()));
            } else {
               listSignalPorts.add(
                     new EcuSignalPort(
                           getModel(),
                           this,
                           bus,
                           ecu,
                           msg,
                           sigPos,
                           dir,
                           AutosarExportHelper.getZeroSignalSymbol(getModel().getCfg(), trafo, subTrafo, pos, !send)));
            }
         }
         // The ECU's signal list is updated for every valid signal, even when its port name was a
         // duplicate.
         if (getModel().isValidSignal(messageStructure, signal)){
            updateEcuMap(getModel(), hashedEcuName, signal, msg);
         }
         // The first branch runs handleMessage when the "id+direction" key is new and the message
         // is not yet in the handled set. When the message was already handled, for example by a
         // signal transfer, the first add has still stored the key. The second branch then sees
         // both adds return false, so only a multiplexed message reaches handleMessage again. That
         // happens on each later call for that message, and handleMessage's existence checks stop
         // duplicate frame and multiplexed PDU ports.
         if (((existingMessages.add(getMessageName(msg, dir)))
               && handledMessages.add(msg))
               || ((!existingMessages.add(getMessageName(msg, dir)))
                     && (!handledMessages.add(msg))
                     && mux))
         {
            handleMessage(getModel(), ecu, bus, hashedEcuName, messagesForZeroSignalsMap, msg, send, dir, listFramePorts, listPduPorts, true);
         }
      }
   }

   /**
    * Order matters here. Signal transfers run first, so their port names and KMatrix symbols win
    * over gateway ports. The zero-signal pass needs messagesForZeroSignalsMap, which handleMessage
    * fills in the two passes before it, and the final sort must follow every addition.
    */
   public AbstractCommunicationConnector(
         AutosarExportModel32 model,
         EcuInstance ecuInst,
         ECU ecu,
         Bus bus,
         AbstractCommunicationController controller) {
      super(model, ecuInst, ecu, bus);

      // The connector's short name is built from the bus with the CN_ prefix.
      setShortNameFromElement(CN, (String) null, bus);

      this.busName = getShortNameFromElement(bus);
      this.ecuName = getShortNameFromElement(ecu);
      // The model keys its per-ECU lists by the hash code of the ECU short name. addPduPort
      // computes the same key for other ECUs.
      final Integer hashedEcuName = ecuName.hashCode();

      this.controller = controller;
      // Gives the controller a back-reference to this connector.
      controller.setConnector(this);

      // Duplicate guards for the whole construction. Port names and message keys are strings, and
      // the handled-message sets rely on Message's natural ordering for both membership and
      // iteration order.
      final Set<String> existingSignalPorts = new TreeSet<String>();
      final Set<String> existingMessages = new TreeSet<String>();
      final Set<Message> handledMessagesRx = new TreeSet<Message>();
      final Set<Message> handledMessagesTx = new TreeSet<Message>();

      /* Signal transfers (Rx and Tx) */
      final Map<Message, KMatrixSymbol> messagesForZeroSignalsMap = new HashMap<Message, KMatrixSymbol>();

      // Transfers are sorted so that, when two transfers produce the same port name, the winner is
      // fixed.
      for (SignalTransfer sigTrans : CommonAutosarModel.sort(ecu.getAllSignalTransfers(model.getCfg(), bus))) {
         Message msg = null;

         // Buses that are neither kind leave msg null, and the transfer is skipped.
         if (bus instanceof BusWithMessageTriggerings) {
            msg = sigTrans.getMessage(model.getCfg(), bus);
         } else if (bus instanceof LINBus) {
            msg = sigTrans.getLINFrame(model.getCfg(), bus);
         }

         if (msg == null) {
            continue;
         }

         if (msg.isGatewayNMType()) {
            hasNM = true;
         }

         final boolean send = sigTrans.isDirectionSend();
         final boolean mux = AutosarExportHelper.isMuxMsg(model, msg);
         final COMMUNICATIONDIRECTIONTYPE.Enum dir = (send ? OUT : IN);

         List<AbstractSignalPort> listSignalPorts = (send ? signalPortsTx : signalPortsRx);
         Set<Message> listHandledMessages = (send ? handledMessagesTx : handledMessagesRx);
         List<EcuFramePort> listFramePorts = (send ? framePortsTx : framePortsRx);
         List<EcuIPDUPort> listPduPorts = (send ? pduPortsTx : pduPortsRx);

         // TP and CDD messages get no signal ports, but their frame and PDU ports are still
         // created through handleMessage below.
         if (!(msg.isTp() || msg.isCDDFrame()) && existingSignalPorts.add(calcPortName(sigTrans.getSignalPosition(), msg, mux, dir))) {
            if (mux) {
               listSignalPorts.add(new EcuMultiplexedSignalPort(
                     model,
                     this,
                     bus,
                     ecu,
                     msg,
                     sigTrans,
                     dir,
                     send ? KMatrixSymbol.SENDER : KMatrixSymbol.RECEIVER,
                     sigTrans.getSignalPosition().getMultiplexCode()
               ));
            } else {
               listSignalPorts.add(new EcuSignalPort(
                     model,
                     this,
                     bus,
                     ecu,
                     msg,
                     sigTrans,
                     dir,
                     send ? KMatrixSymbol.SENDER : KMatrixSymbol.RECEIVER));
            }
         }
         // Runs for every transfer, including those whose signal port was a duplicate.
         updateEcuMap(model, hashedEcuName, sigTrans.getSignal(), msg);

         // handleMessage runs at most once per message and direction in this pass.
         if (listHandledMessages.add(msg)) {
            handleMessage(model, ecu, bus, hashedEcuName, messagesForZeroSignalsMap, msg, send, dir, listFramePorts, listPduPorts, false);
         }
      }

      // Modules and transformations are sorted so that the order of gateway ports and names is
      // fixed.
      for (TransformationModule transformationModule : CommonAutosarModel.sort(ecu.getTransformationModules(model.getCfg()))) {
         for (Transformation transformation : CommonAutosarModel.sort(transformationModule.getTransformations(model.getCfg()))) {
            // Trafo source
            if (transformation.getSourceBusses(model.getCfg(), ecu).contains(bus)) {
               // AusN and Auf1 transformations work per sub-transformation. On the source side
               // only sub-transformations of KOP type are used, while the destination side below
               // has no type filter.
               if ((transformation instanceof AusNTransformation) || (transformation instanceof Auf1Transformation)) {
                  for (SubTransformation subTransformation : CommonAutosarModel
                        .sort(transformation.getSubTransformations(model.getCfg()))) {
                     boolean isKopType = subTransformation.getType() == SubTransformation.Type.KOP;
                     if(isKopType) {
                        if (subTransformation.getSourceBusses(model.getCfg(), ecu).contains(bus)) {
                           if ((subTransformation.getSourceStructure() != null)
                                 && (subTransformation.getSourceSubInfo() != null)
                                 && (AutosarExportHelper.checkSourceTrafoFilter(model, ecu, transformation, subTransformation))) {
                              initGateway(subTransformation.getSourceInfo().getStructure(), messagesForZeroSignalsMap, hashedEcuName,
                                    subTransformation.getSourceSubInfo().getSignal(), bus, ecu, existingSignalPorts, existingMessages,
                                    handledMessagesRx, false, transformation, subTransformation, null);
                           }
                        }
                     }
                  }
               } else {
                  // Other transformations map a whole structure, so every signal position of the
                  // source structure is handled as a received signal.
                  if ((transformation.getSourceInfo() != null)
                        && (AutosarExportHelper.checkSourceTrafoFilter(model, ecu, transformation, null))) {
                     MessageStructure sourceStructure = transformation.getSourceStructure();
                     if (sourceStructure != null) {
                        for (SignalPosition signal : CommonAutosarModel.sort(sourceStructure.getSignalPositions(model.getCfg()))) {
                           initGateway(sourceStructure, messagesForZeroSignalsMap, hashedEcuName, signal.getSignal(), bus, ecu,
                                 existingSignalPorts, existingMessages, handledMessagesRx, false, transformation, null, null);
                        }
                     }
                  }
               }
            }
            // Trafo destination
            if (transformation.getDestinationBusses(model.getCfg(), ecu).contains(bus)) {
               if ((transformation instanceof AusNTransformation) || (transformation instanceof Auf1Transformation)) {
                  for (SubTransformation subTransformation : CommonAutosarModel
                        .sort(transformation.getSubTransformations(model.getCfg()))) {
                     if (subTransformation.getDestinationBusses(model.getCfg(), ecu).contains(bus)) {
                        if ((subTransformation.getDestinationInfo() != null) && (subTransformation.getDestinationInfo().getStructure() != null)
                              && (subTransformation.getDestinationSubInfo() != null)
                              && (AutosarExportHelper.checkDestinationTrafoFilter(model, ecu, transformation, subTransformation))) {
                           // On the destination side the destination sub-info's signal position is
                           // passed on for the zero-signal symbol. The source side passes null.
                           initGateway(subTransformation.getDestinationInfo().getStructure(), messagesForZeroSignalsMap, hashedEcuName,
                                 subTransformation.getDestinationSubInfo().getSignal(), bus, ecu, existingSignalPorts, existingMessages,
                                 handledMessagesTx, true, transformation, subTransformation,
                                 subTransformation.getDestinationSubInfo().getSignalPosition());
                        }
                     }
                  }
               } else {
                  // Each signal position of the destination structure is handled as a sent signal,
                  // and the position itself is passed on for its symbol.
                  if ((transformation.getDestinationInfo() != null)
                        && (AutosarExportHelper.checkDestinationTrafoFilter(model, ecu, transformation, null))) {
                     MessageStructure targetStructure = transformation.getDestinationStructure();
                     if (targetStructure != null) {
                        for (SignalPosition signal : CommonAutosarModel.sort(targetStructure.getSignalPositions(model.getCfg()))) {
                           initGateway(targetStructure, messagesForZeroSignalsMap, hashedEcuName, signal.getSignal(), bus, ecu,
                                 existingSignalPorts, existingMessages,
                                 handledMessagesTx, true, transformation, null, signal);
                        }
                     }
                  }
               }
            }
         }
      }

      // handle rest of the messages
      for (Map.Entry<Message, KMatrixSymbol> e : messagesForZeroSignalsMap.entrySet()) {
         // The map holds only sent messages, because handleMessage puts entries only when send is
         // true. Every signal position of these messages that has no port yet gets an OUT port
         // carrying the stored symbol. HashMap order is undefined here, but the final sort makes
         // the list order fixed.
         Message msg = e.getKey();
         for (SignalPosition missingPos : CommonAutosarModel.sort(msg.getSignalPositions(model.getCfg()))) {
            final boolean mux = AutosarExportHelper.isMuxMsg(model, msg);
            if (!(msg.isTp() || msg.isCDDFrame())
                  && existingSignalPorts.add(calcPortName(missingPos, msg, mux, OUT))) {
               if (mux) {
                  signalPortsTx.add(new EcuMultiplexedSignalPort(
                        model,
                        this,
                        bus,
                        ecu,
                        msg,
                        missingPos,
                        OUT,
                        e.getValue(),
                        missingPos.getMultiplexCode()));
               } else {
                  signalPortsTx.add(new EcuSignalPort(
                        model,
                        this,
                        bus,
                        ecu,
                        msg,
                        missingPos,
                        OUT,
                        e.getValue()));
               }
            }
         }
      }

      // add signal groups
      for (Message msg : handledMessagesRx) {
         if ((bus instanceof CANBus) && model.isSecure(msg.getMessageStructure())) {
            model.putToEcuList(hashedEcuName, getShortNameFromElement(msg), busName);
            signalPortsRx.add(new EcuSignalGroupPort(
                  model,
                  this,
                  bus,
                  ecu,
                  msg,
                  IN,
                  null
            ));
         }
      }

      for (Message msg : handledMessagesTx) {
         if ((bus instanceof CANBus) && model.isSecure(msg.getMessageStructure())) {
            model.putToEcuList(hashedEcuName, getShortNameFromElement(msg), busName);
            signalPortsTx.add(new EcuSignalGroupPort(
                  model,
                  this,
                  bus,
                  ecu,
                  msg,
                  OUT,
                  null
            ));
         }
      }

      // LIN diagnostic frames, FlexRay and CAN TP connections
      if (bus instanceof LINBus) {
         // Master diagnostic frames are sent by this ECU and the others are received. Both of the
         // PDU ports created per frame, the plain one and the DCM_ one, go to the Tx list.
         for (LINDiagnosticFrame diagFrame : CommonAutosarModel.sortName(((LINBus) bus).getLINDiagnosticFrames(model.getCfg()))) {
            if (diagFrame.isMaster()) {
               framePortsTx.add(new EcuFramePort(model, this, bus, ecu, diagFrame, OUT));
            } else {
               framePortsRx.add(new EcuFramePort(model, this, bus, ecu, diagFrame, IN));
            }
            pduPortsTx.add(new EcuIPDUPort(model, this, bus, ecu, getShortNameFromElement(diagFrame), OUT));
            pduPortsTx.add(new EcuIPDUPort(model, this, bus, ecu, DCM + getShortNameFromElement(diagFrame), OUT));

            model.putToEcuList(hashedEcuName, getShortNameFromElement(diagFrame), busName);
            model.putToEcuList(hashedEcuName, getShortNameFromElement(diagFrame), busName);
         }
      } else if (bus instanceof FlexRayChannel) {
         // A FlexRay TP connection adds an IN PDU port when this ECU is its source and an OUT port
         // when it is its target. Connections that involve neither are skipped.
         for (TPFRMConnection tpConn : CommonAutosarModel.sortName(model.getAsrTpModel((FlexRayChannel) bus).getConnections())) {
            if (ecu.equals(tpConn.getSrcECU())) {
               pduPortsRx.add(new EcuIPDUPort(model, this, bus, ecu, tpConn, IN));
               model.putToEcuList(hashedEcuName, tpConn.getName(), busName);
            } else if (ecu.equals(tpConn.getTrgECU())) {
               pduPortsTx.add(new EcuIPDUPort(model, this, bus, ecu, tpConn, OUT));
               model.putToEcuList(hashedEcuName, tpConn.getName(), busName);
            }
         }
      } else if (bus instanceof CANBus) {
         List<TPCANMConnection> mConnections = CommonAutosarModel.sortName(model.getAsrTpModel((CANBus) bus).getConnections());
         for (TPCANMConnection tpConn : mConnections) {
            // isTx stays null when this ECU is neither the source nor the target of the
            // connection. Such connections, invalid ones and ones already covered by a PDU port in
            // that direction are skipped.
            Boolean isTx = null;
            if (ecu.equals(tpConn.getChannel().getSrcEcu())) {
               isTx = Boolean.TRUE;
            } else if ((tpConn.isMulticast() && ecu.equals(tpConn.getChannel().getTrgEcu()))
                  || (!tpConn.isMulticast() && ecu.equals(tpConn.getChannel().getTrgEcu()))) {
               isTx = Boolean.FALSE;
            }
            if (isTx == null) {
               continue;
            }
            if (AutosarExportHelper.isInvalidTPConnection(model.getCfg(), tpConn, false)) {
               continue;
            }
            if (isExistingPduPort(tpConn, (CANBus) bus, isTx)) {
               continue;
            }
            
            // The source ECU plus the target ECU, or every multicast target, each get the
            // connection's PDU name in their ECU list through addPduPort.
            List<ECU> relevantEcus = new ArrayList<>();
            relevantEcus.add(tpConn.getChannel().getSrcEcu());
            
            if (tpConn.isMulticast()) {
               relevantEcus.addAll(
                     AutosarExportHelper.getTrgEcusForMulticastConnection(getModel().getCfg(), mConnections, tpConn, false));
            } else {
               relevantEcus.add(tpConn.getChannel().getTrgEcu());
            }
            
            // Only the first request, and for point-to-point connections the first response, is
            // used. An empty collection would make next() throw NoSuchElementException.
            Message requestMsg = (Message) tpConn.getRequests().iterator().next();
            if (tpConn.isMulticast()) {
               // A multicast connection gets only the request PDU. A point-to-point connection
               // also gets the response PDU in the opposite direction, marked as the flow-control
               // direction.
               addPduPort(relevantEcus, ecu, bus, tpConn, requestMsg, isTx, false);
            } else {
               Message responseMsg = (Message) tpConn.getResponses().iterator().next();
               addPduPort(relevantEcus, ecu, bus, tpConn, requestMsg, isTx, false);
               addPduPort(relevantEcus, ecu, bus, tpConn, responseMsg, !isTx, true);
            }
         }
      }

      // Sorting uses the ports' natural ordering, so the export order does not depend on the order
      // in which ports were found.
      Collections.sort(framePortsRx);
      Collections.sort(framePortsTx);
      Collections.sort(pduPortsRx);
      Collections.sort(pduPortsTx);
      Collections.sort(signalPortsRx);
      Collections.sort(signalPortsTx);
   }

   /**
    * Registers every signal of the message's structure for this ECU under the message and bus
    * names. It is skipped when the given signal is already registered there or includeSignals
    * rejects the structure's configured messages. Example: for a structure with signals A, B and
    * C, a call for A registers all three, and a later call for B finds B present and adds nothing.
    */
   private void updateEcuMap(AutosarExportModel32 model, Integer hashedEcuName, Signal signal, Message msg) {
      MessageStructure structure = msg.getMessageStructure();
      Set<Integer> ecuNames = new HashSet<>();
      ecuNames.add(hashedEcuName);
      if (!model.isEcuContains(ecuNames, getShortNameFromElement(signal), getShortNameFromElement(msg), busName)
            && AutosarExportHelper.includeSignals(structure.getMessagesInConfiguration(model.getCfg()))) {
         for (Signal s : structure.getSignals(model.getCfg())) {
            model.putToEcuList(hashedEcuName, getShortNameFromElement(s), getShortNameFromElement(msg), busName);
         }
      }
   }

   /**
    * Creates a CAN TP PDU port, OUT into the Tx list when isTx is true and IN into the Rx list
    * otherwise. It then adds the connection PDU name, built from bus, connection and the port's
    * source and target addresses, to each relevant ECU's list unless it is already there. isTx is
    * unboxed, so callers must pass non-null.
    */
   private void addPduPort(List<ECU> relevantEcus, ECU ecu, Bus bus, TPCANMConnection tpConn, Message reqMsg, Boolean isTx,
         boolean isFlowControlDirection) {
      if (isTx) {
         EcuCanTpIPDUPort port = new EcuCanTpIPDUPort(getModel(), this, bus, ecu, tpConn, reqMsg, OUT, isFlowControlDirection);
         pduPortsTx.add(port);
         for (ECU e : relevantEcus) {
            Integer hashedEcuName = getShortNameFromElement(e).hashCode();
            
            String connectionPduName = getConnectionPduName(bus, tpConn, port.getSrcAddress(), port.getTrgAddress());
            if (!getModel().isEcuContains(Collections.singleton(hashedEcuName), connectionPduName,
                  getShortNameFromElement(bus))) {
               getModel().putToEcuList(hashedEcuName,
                     connectionPduName,
                     getShortNameFromElement(bus));
            }
         }
      } else {
         EcuCanTpIPDUPort port = new EcuCanTpIPDUPort(getModel(), this, bus, ecu, tpConn, reqMsg, IN, isFlowControlDirection);
         pduPortsRx.add(port);
         for (ECU e : relevantEcus) {
            Integer hashedEcuName = getShortNameFromElement(e).hashCode();
            
            String connectionPduName = getConnectionPduName(bus, tpConn, port.getSrcAddress(), port.getTrgAddress());
            if (!getModel().isEcuContains(Collections.singleton(hashedEcuName), connectionPduName,
                  getShortNameFromElement(bus))) {
               getModel().putToEcuList(hashedEcuName, getConnectionPduName(bus, tpConn, port.getSrcAddress(), port.getTrgAddress()),
                  getShortNameFromElement(bus));
            }
         }
      }
   }

   /**
    * Reports whether the Rx or Tx list already holds a CAN TP port for this connection, matched by
    * bus name, channel type and addresses. Multicast connections match on the source address with
    * no target address. Point-to-point connections also match the reversed pair (TA, SA) with the
    * last flag true, so a port created for the opposite connection's response counts as existing.
    */
   private boolean isExistingPduPort(TPCANMConnection tpConn, CANBus bus, Boolean isTx) {
      List<EcuIPDUPort> ports = new ArrayList<EcuIPDUPort>();
      for (EcuIPDUPort port : (isTx ? pduPortsTx : pduPortsRx)) {
         if ((port instanceof EcuCanTpIPDUPort)
               && (getModel().isTPConnectionElementMatch((IAutosarTPConnection) port,
                     getShortNameFromElement(bus), getShortNameFromElement(tpConn.getTPChannelType()), tpConn.getSA(),
                     tpConn.isMulticast() ? null : tpConn.getTA(), tpConn.isMulticast(), false)
               || (!tpConn.isMulticast() && getModel().isTPConnectionElementMatch((IAutosarTPConnection) port,
                     getShortNameFromElement(bus), getShortNameFromElement(tpConn.getTPChannelType()), tpConn.getTA(), tpConn.getSA(),
                     tpConn.isMulticast(), true)))) {
            ports.add(port);
         }
      }
      return !ports.isEmpty();
   }

   /**
    * Creates the frame and PDU ports for one message in one direction and registers the message in
    * this ECU's name list. For a secure structure valid on the bus, its valid signals are also
    * registered as system signals. isTransformationExport selects both the KMatrix symbol and
    * whether a transformation or a signal transfer is looked up for multiplexed receive PDUs.
    */
   public void handleMessage(
         AutosarExportModel32 model,
         ECU ecu,
         Bus bus,
         Integer hashedEcuName,
         Map<Message, KMatrixSymbol> messagesForZeroSignalsMap,
         Message msg,
         boolean send,
         COMMUNICATIONDIRECTIONTYPE.Enum dir,
         List<EcuFramePort> listFramePorts,
         List<EcuIPDUPort> listPduPorts,
         boolean isTransformationExport
         ) {
      if (model.isValidStructureOnBus(msg.getMessageStructure(), bus) && model.isSecure(msg.getMessageStructure())) {
         for (SignalPosition position : CommonAutosarModel.sort(msg.getSignalPositions(model.getCfg()))) {
            Signal sig = position.getSignal();
            // CRC8 checksum signals are left out, as in the message's signal group.
            boolean isCRCSignal = sig.isCrc8Checksum();
            if (model.isValidSignal(msg.getMessageStructure(), sig) && !isCRCSignal) {
               model.putSystemSignalToEcuList(hashedEcuName, getShortNameFromElement(sig), busName);
            }
         }
      }

      if (send) {
         // A later call for the same message overwrites the symbol, so a sent message last seen
         // through a transformation gets NO_SYMBOL.
         messagesForZeroSignalsMap.put(msg, isTransformationExport ? KMatrixSymbol.NO_SYMBOL : KMatrixSymbol.ZERO);
      }

      model.putToEcuList(hashedEcuName, getShortNameFromElement(msg), busName);

      // At most one frame port per bus, message and direction.
      if (!isExistingFramePort(listFramePorts, bus, msg, dir)) {
         listFramePorts.add(new EcuFramePort(model, this, bus, ecu, msg, dir));
      }

      if (AutosarExportHelper.isMuxMsg(model, msg)) {
         // The port without a mux group but with isMuxPDU false is added only when the structure
         // has a static part with the multiplex flag. For IN it also needs a transformation or
         // signal transfer to match. The group loop below uses the same direction rule for each
         // mux group, so OUT adds every group while IN adds only groups something actually uses.
         if (!isExistingMultiplexedPduPort(listPduPorts, bus, msg, dir, null, false)
               && msg.getMessageStructure().hasStaticPartWithMultiplexFlag(model.getCfg())
               && ((dir.equals(OUT))
                     || ((isTransformationExport) && AutosarExportHelper.hasTransformation(model, null, bus, ecu, msg, model.getCfg(), convertDirectionToString(dir), false))
                     || ((!isTransformationExport) && AutosarExportHelper.hasSignalTransfer(null, bus, ecu, msg, model.getCfg(), convertDirectionToString(dir), false)))) {
            listPduPorts.add(new EcuMultiplexedIPDUPort(model, this, bus, ecu, msg, dir, null, true));
         }

         PartitionMap<Integer, SignalPosition> muxSignalPositionGroups = msg.getMessageStructure().getMUXSignalPositionGroups(model.getCfg());
         for (Integer muxGroup : muxSignalPositionGroups.keySet()) {
            if (!isExistingMultiplexedPduPort(listPduPorts, bus, msg, dir, muxGroup, false)
                  && ((dir.equals(OUT))
                  || ((isTransformationExport) && AutosarExportHelper.hasTransformation(model, muxGroup, bus, ecu, msg, model.getCfg(), convertDirectionToString(dir), false))
                  || ((!isTransformationExport) && AutosarExportHelper.hasSignalTransfer(muxGroup, bus, ecu, msg, model.getCfg(), convertDirectionToString(dir), false)))) {
               listPduPorts.add(new EcuMultiplexedIPDUPort(model, this, bus, ecu, msg, dir, muxGroup, true));
            }
         }

         // Lastly the port with isMuxPDU true and no mux group is added once per bus, message and
         // direction, with no condition.
         if (!isExistingMultiplexedPduPort(listPduPorts, bus, msg, dir, null, true)) {
            listPduPorts.add(new EcuMultiplexedIPDUPort(model, this, bus, ecu, msg, dir, null, false));
         }
      } else {
         // Non-multiplexed messages get a plain PDU port with no existence check. The callers
         // reach this only once per message and direction, through their handled-message sets.
         listPduPorts.add(new EcuIPDUPort(model, this, bus, ecu, msg, dir));
      }
   }

   /**
    * A match needs a multiplexed PDU port with the same bus and message names, direction and
    * isMuxPDU flag. Its mux group must be null on both sides or equal values.
    */
   private boolean isExistingMultiplexedPduPort(List<EcuIPDUPort> listPduPorts, Bus bus, Message msg, COMMUNICATIONDIRECTIONTYPE.Enum dir, Integer muxgroup,
         boolean muxPdu) {
      for (EcuIPDUPort port : listPduPorts) {
         if ((port instanceof EcuMultiplexedIPDUPort) && port.matches(getShortNameFromElement(bus), getShortNameFromElement(msg))
               && (port.getDir() == dir)
               && (((EcuMultiplexedIPDUPort) port).isMuxPDU() == muxPdu)
               && (((muxgroup == null) && (((EcuMultiplexedIPDUPort) port).getMuxGroup() == null))
                     || ((muxgroup != null) && (((EcuMultiplexedIPDUPort) port).getMuxGroup() != null)
                           && ((EcuMultiplexedIPDUPort) port).getMuxGroup().equals(muxgroup)))) {
            return true;
         }
      }
      return false;
   }

   /**
    * A frame port matches on bus name, message name and direction.
    */
   private boolean isExistingFramePort(List<EcuFramePort> listFramePorts, Bus bus, Message msg, COMMUNICATIONDIRECTIONTYPE.Enum dir) {
      for (EcuFramePort port : listFramePorts) {
         if (port.matches(getShortNameFromElement(bus), getShortNameFromElement(msg)) && (port.getDir() == dir)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Builds the key used in existingMessages, e.g. a message whose id prints as 42 received here
    * gives "42Rx" and sent gives "42Tx".
    */
   private String getMessageName(Message msg, COMMUNICATIONDIRECTIONTYPE.Enum dir) {
      final StringBuilder sb = new StringBuilder();
      sb.append(msg.getId());
      sb.append((dir == IN) ? RX : TX);
      return sb.toString();
   }

   /**
    * Builds the duplicate key for a signal port from signal id, message id, the mux extension for
    * multiplexed messages and the direction. Example: signal id 7 in non-multiplexed message 42
    * received gives "742Rx".
    */
   public String calcPortName(SignalPosition sigPos, Message msg, boolean mux, COMMUNICATIONDIRECTIONTYPE.Enum dir) {
      final StringBuilder sb = new StringBuilder();
      sb.append(sigPos.getSignal().getId());
      sb.append(msg.getId());
      if (mux) {
         sb.append(AutosarExportHelper.getMUXExtension(sigPos));
      }
      sb.append((dir == IN) ? "Rx" : "Tx");
      return sb.toString();
   }

   /**
    * Subclasses write the connector element for their bus kind and emit the ports through one of
    * the exportPorts overloads.
    */
   public abstract void export322(AutosarExportContext32 context, ECUINSTANCE.CONNECTORS connectors);

   /**
    * Emits Rx frames, then Tx frames, Rx PDUs, Tx PDUs, Rx signals and Tx signals, each list in
    * its sorted order. The FlexRay and generic overloads below do the same for their own container
    * types.
    */
   protected void exportPorts(AutosarExportContext32 _context, CANCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
      for (EcuFramePort port : framePortsRx) {
         port.export322(_context, ecuPorts);
      }
      for (EcuFramePort port : framePortsTx) {
         port.export322(_context, ecuPorts);
      }
      for (EcuIPDUPort port : pduPortsRx) {
         port.export322(_context, ecuPorts);
      }
      for (EcuIPDUPort port : pduPortsTx) {
         port.export322(_context, ecuPorts);
      }
      for (AbstractSignalPort port : signalPortsRx) {
         port.export322(_context, ecuPorts);
      }
      for (AbstractSignalPort port : signalPortsTx) {
         port.export322(_context, ecuPorts);
      }
   }

   protected void exportPorts(AutosarExportContext32 _context, FLEXRAYCOMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
      for (EcuFramePort port : framePortsRx) {
         port.export322(_context, ecuPorts);
      }
      for (EcuFramePort port : framePortsTx) {
         port.export322(_context, ecuPorts);
      }
      for (EcuIPDUPort port : pduPortsRx) {
         port.export322(_context, ecuPorts);
      }
      for (EcuIPDUPort port : pduPortsTx) {
         port.export322(_context, ecuPorts);
      }
      for (AbstractSignalPort port : signalPortsRx) {
         port.export322(_context, ecuPorts);
      }
      for (AbstractSignalPort port : signalPortsTx) {
         port.export322(_context, ecuPorts);
      }
   }

   protected void exportPorts(AutosarExportContext32 _context, COMMUNICATIONCONNECTOR.ECUCOMMPORTINSTANCES ecuPorts) {
      for (EcuFramePort port : framePortsRx) {
         port.export322(_context, ecuPorts);
      }
      for (EcuFramePort port : framePortsTx) {
         port.export322(_context, ecuPorts);
      }
      for (EcuIPDUPort port : pduPortsRx) {
         port.export322(_context, ecuPorts);
      }
      for (EcuIPDUPort port : pduPortsTx) {
         port.export322(_context, ecuPorts);
      }
      for (AbstractSignalPort port : signalPortsRx) {
         port.export322(_context, ecuPorts);
      }
      for (AbstractSignalPort port : signalPortsTx) {
         port.export322(_context, ecuPorts);
      }
   }

   /**
    * Compares both names with StringUtilities.equalsIgnoreCase, so case differences do not matter.
    */
   public boolean matches(String bus, String ecu) {
      return StringUtilities.equalsIgnoreCase(busName, bus) && StringUtilities.equalsIgnoreCase(ecuName, ecu);
   }

   public boolean isHasNM() {
      return hasNM;
   }

   public boolean hasTP() {
      return hasTP;
   }

   /**
    * Maps the ECU's gateway behaviour on the bus to the AUTOSAR enum. Any value not listed also
    * gives NONE.
    */
   public PNCGATEWAYTYPEENUM.Enum calculatePNCGatewayType(Bus bus, ECU ecu) {
      switch (ecu.getGatewayBehaviour(bus)) {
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
}
