/*
 * Collects, on the current bus, the message structures that only the context's ECU uses for the
 * current signal, and hands them to SVADeactivateTriggeringRoutingState. process first gathers the
 * structures of the current processing module's signal transfers that match the signal and
 * direction. It drops any structure with an active transfer on another ECU of the bus. It then
 * maps each remaining structure to its triggerings on the bus and, on the receiving side, to the
 * transformations routed onto the bus. Buses without message triggerings skip the search and pass
 * both maps on empty.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.decativateordelete;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SVACheckOtherSEOnBusState extends SVAState {

   public SVACheckOtherSEOnBusState(SVAContext context) {
      super(context);
   }

   @Override
   protected SVAResult process() {
      // Both maps are created first so that the early exit below can hand them on empty.
      Map<MessageStructure, Set<MessageTriggering>> msgToTriggeringMap = new HashMap<>();
      Map<MessageStructure, Set<Transformation>> msgToRoutingMap = new HashMap<>();
      // If it is no BusWithMessageTriggerings we don't have to check anything
      if (!(context.getCurrentElement(Bus.class) instanceof BusWithMessageTriggerings)) {
         context.setNextState(new SVADeactivateTriggeringRoutingState(context, msgToTriggeringMap, msgToRoutingMap));
         return OK;
      }
      BusWithMessageTriggerings bus = getFct().registerObject((BusWithMessageTriggerings) context.getCurrentElement(Bus.class));
      ProcessingModule currentPModule = context.getCurrentElement(ProcessingModule.class);
      Set<MessageStructure> msgStructs = new HashSet<>();
      startWaiting();
      for (SignalTransfer st : getSignalTransfers(currentPModule, bus, null)) {
         if (st.getSignal().isSame(getSignal())) {
            // A transfer counts only if its direction matches the port connection and it has a
            // structure. A receiver needs a receiving transfer and a sender a sending one. The set
            // keeps each structure once.
            if (((st.isDirectionReceive() && !context.getPortConn().isSender())
               || (st.isDirectionSend() && context.getPortConn().isSender())) && (st.getStructure() != null)) {
               msgStructs.add(st.getStructure());
            }
         }
      }
      // Remove msgStructs where other sender/receiver for same signal exists
      HashSet<MessageStructure> structuresWithNoOtherSenderReceiver = new HashSet<>();
      for (MessageStructure msgStruct : msgStructs) {
         // noOtherSenderReveivers looks at every transfer in the structure, not only those of the
         // current signal.
         if (noOtherSenderReveivers(msgStruct, bus)) {
            structuresWithNoOtherSenderReceiver.add(msgStruct);
         }
      }

      // We have here all structures where no other sender/receiver for same port exists
      for (MessageStructure msgStr : structuresWithNoOtherSenderReceiver) {
         // The registered structure replaces the loop value, so both maps are keyed by the
         // registered instance.
         msgStr = getFct().registerObject(msgStr);
         Set<MessageTriggering> msgTriggerings = bus.findTriggeringsFor(getConfigurationRegistered(), msgStr);
         // Structures without a triggering on this bus are left out of both maps.
         if (!msgTriggerings.isEmpty()) {
            msgToTriggeringMap.put(msgStr, msgTriggerings);

            // Routings are collected only when the port connection receives; for a sender the
            // routing map gets no entry for this structure.
            if (!context.getPortConn().isSender()) {
               Set<Transformation> transformations = searchRoutings(bus, msgStr);
               msgToRoutingMap.put(msgStr, transformations);
            }

         }
      }
      stopWaiting();
      SVADeactivateTriggeringRoutingState deactTriggeringRouting = new SVADeactivateTriggeringRoutingState(context,
                                                                                                           msgToTriggeringMap,
                                                                                                           msgToRoutingMap);
      context.setNextState(deactTriggeringRouting);
      return OK;
   }

   /**
    * Returns false at the first active transfer that has a port with an ECU on the bus other than
    * the context's ECU. Transfers without a port, or inactive in the configuration, are ignored,
    * and a structure without infos yields true.
    */
   private boolean noOtherSenderReveivers(MessageStructure msgStruct, Bus bus) {
      Configuration cfg = getConfigurationRegistered();
      // msgStruc may have the same signal as the port connection, but
      // the port in this signal transfer does not have to be the same as the port in
      // the port connection.
      for (StructureInfo info : msgStruct.getInfos()) {
         SignalTransfer st = info.getSignalTransfer();
         if ((st != null) && (st.getPort() != null) && st.isActive(cfg)) {
            for (ECU ecu : st.getPort().getECUs(cfg, bus)) {
               if (!ecu.isSame(context.getEcu())) {
                  return false;
               }
            }

         }
      }
      return true;
   }

   private Set<Transformation> searchRoutings(BusWithMessageTriggerings bus, MessageStructure msgStr) {
      HashSet<Transformation> transformations = new HashSet<>();
      for (StructureInfo info : msgStr.getInfos()) {
         for (Transformation t : info.getTransformations(getConfigurationRegistered())) {
            Collection<Bus> destinationBusses = t.getDestinationBusses(getConfigurationRegistered());
            // Only transformations with exactly one destination bus, that bus being this one, are
            // kept. A routing to this bus and a second bus is skipped, and the set merges
            // duplicates reached through several infos.
            if (destinationBusses.size() == 1) {
               Bus destBus = destinationBusses.iterator().next();
               if (bus.isSame(destBus)) {
                  transformations.add(t);
               }
            }
         }
      }
      return transformations;
   }
}
