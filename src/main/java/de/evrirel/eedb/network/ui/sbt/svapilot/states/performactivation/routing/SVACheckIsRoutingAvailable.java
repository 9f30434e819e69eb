package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.routing;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASelectElementsState;
import de.tellevo.util.Assert;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SVACheckIsRoutingAvailable extends SVAState {

    public SVACheckIsRoutingAvailable(SVAContext aContext) {
        super(aContext);
    }

    @Override
    protected SVAResult process() {

        Message msg = context.getCurrentElement(Message.class);
        MessageStructure msgStruct = context.getCurrentElement(MessageStructure.class);

        Assert.isTrue(msg != null);
        Assert.isTrue(msgStruct != null);
        msgStruct = getFct().registerObject(msgStruct);

        startWaiting();
        HashMap<Bus, Collection<ECU>> sourceECUsMap = new HashMap<Bus, Collection<ECU>>();
        Map<Bus, DBObject> sourcesBussesMap = searchForSourceBusses(
            msgStruct.getMessagesInConfiguration(getConfigurationRegistered()),
            sourceECUsMap);

        stopWaiting();

        if (sourcesBussesMap.keySet().isEmpty()) {

            String info = RES_GUI.getString("SVACheckIsRoutingAvailable.dialog.msg.NoActiveSender");
            setHeader("Routing erstellen", SVAMessageType.WARNING.toString());

            Object[] args = new Object[] {msgStruct.getNameAndNumber()};

            String logEntry =
                MessageFormat.format(GUIResources.getString("SVAEvaluateRoutingSgState.dialog.msg.cancel.logentry"),
                    args);
            addTodoLogEntry(logEntry);

            setInfoCallback(SVAMessageType.WARNING, info, "OK", new SVAEndState(
                context,
                false,
                false,
                false,
                false), false);
        }
        else {
            SVAEvaluateRoutingSgState routingState = new SVAEvaluateRoutingSgState(context, sourcesBussesMap);

            SVAState nextState;
            // With exactly one source bus, that bus is preselected and the routing state follows
            // directly. With two or more, the user first picks busses in a selection state, which
            // then leads to the routing state.
            if (sourcesBussesMap.keySet().size() == 1) {
                routingState.setSelectedElements(Collections.singleton(sourcesBussesMap.keySet().iterator().next()));
                nextState = routingState;
            }
            else {
                nextState = new SVASelectElementsState(context, sourcesBussesMap.keySet(), routingState, false, ConfigMode.ALL, true);
            }



            // Sending modules on the current bus are offered first through
            // SVAActivateInSenderSgState, which continues to the chosen next state if the user
            // declines.
            Collection<ProcessingModule> sendingModules = searchForSendingModulesOnCurrentBus(msgStruct);

            if (!sendingModules.isEmpty()) {
                context.setNextState(new SVAActivateInSenderSgState(context, sendingModules, nextState));
            }
            else {
                context.setNextState(nextState);
            }
        }
        // Both branches return OK. The transition comes from the next state or from the info
        // callback.
        return OK;
    }

    /**
     * Collects the owning modules of the structure's "SEND" signal transfers that have at least
     * one ECU on the current bus in the registered configuration. The HashSet keeps each module
     * once.
     */
    private Collection<ProcessingModule> searchForSendingModulesOnCurrentBus(MessageStructure msgStruct) {
        Assert.isNotNull(context.getCurrentBus());
        Assert.isNotNull(context.getEcu());
        Bus bus = getFct().registerObject(context.getCurrentBus());
        Configuration cfg = getConfigurationRegistered();

        Collection<ProcessingModule> modules = new HashSet<ProcessingModule>();

        for (SignalTransfer st : msgStruct.getSignalTransfers(cfg, "SEND")) {
            Collection<ECU> ecus = st.getOwningModule().getECUs(cfg, bus);
            if (!ecus.isEmpty()) {
                modules.add((ProcessingModule)st.getOwningModule());
            }
        }
        return modules;
    }

    /**
     * For a TriggeredMessage, each triggering's owner bus is taken the first time a module sending
     * the signal is among that bus's modules. The triggering becomes the value, and the module's
     * ECUs, if any, go into aSourceECUsMap. For a LINFrame, each of its busses is taken if it has
     * schedule entries for the frame and a sending module, and the first entry becomes the value.
     * Other message kinds are ignored.
     */
    private Map<Bus, DBObject> searchForSourceBusses(Collection<Message> aMessages,
        HashMap<Bus, Collection<ECU>> aSourceECUsMap) {

        Configuration cfg = getConfigurationRegistered();
        Map<Bus, DBObject> result = new HashMap<Bus, DBObject>();

        for (Iterator<Message> iter = aMessages.iterator(); iter.hasNext();) {
            Message message = iter.next();
            if (message instanceof TriggeredMessage) {
                TriggeredMessage triggeredMessage = (TriggeredMessage)message;

                Collection<ProcessingModule> pModulesSendingMessageSignals =
                    getPModulesSendingMessageSignals(triggeredMessage, cfg);
                if (pModulesSendingMessageSignals.isEmpty()) {
                    continue;
                }

                Collection<? extends MessageTriggering> messageTriggerings =
                    triggeredMessage.getMessageTriggerings();
                for (MessageTriggering messageTriggering : messageTriggerings) {
                    BusWithMessageTriggerings bus = messageTriggering.getOwner();

                    // A bus already found through an earlier message or triggering keeps its first
                    // triggering.
                    if(result.containsKey(bus)) {
                        continue;}

                    Collection<ProcessingModule> processingModules = bus.getProcessingModules(cfg);
                    for (ProcessingModule pModule : pModulesSendingMessageSignals) {
                        if (processingModules.contains(pModule)) {
                            Set<ECU> ecus = pModule.getECUs(cfg, bus);
                            result.put(bus, messageTriggering);
                            if (!ecus.isEmpty()) {
                                aSourceECUsMap.put(bus, ecus);
                            }
                            // One matching module is enough for this bus, so the module search
                            // stops here.
                            break;
                        }
                    }
                }
            }
            else if (message instanceof LINFrame) {
                LINFrame linFrame = (LINFrame)message;

                Collection<ProcessingModule> pModulesSendingMessageSignals =
                    getPModulesSendingMessageSignals(linFrame, cfg);
                if (pModulesSendingMessageSignals.isEmpty()) {
                    continue;
                }

                Collection<? extends Bus> busses = linFrame.getBusses(getConfigurationRegistered());

                for (Bus linBus : busses) {
                    Collection<ProcessingModule> processingModules = linBus.getProcessingModules(cfg);
                    // The cast assumes every bus a LIN frame is on is a LINBus.
                    Collection<ScheduleTableEntry> scheduleEntries =
                        ((LINBus)linBus).getScheduleEntriesForFrame(linFrame, cfg);
                    if (!scheduleEntries.isEmpty()) {
                        for (ProcessingModule pModule : pModulesSendingMessageSignals) {
                            if (processingModules.contains(pModule)) {
                                // Unlike the triggered branch, a later LIN frame on the same bus
                                // overwrites this entry, and no ECUs are recorded.
                                result.put(linBus, scheduleEntries.iterator().next());
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * Returns the owning modules of send-direction SignalTransfers for the same signal as
     * getSignal(), across all structure infos of the message. The result is empty when the message
     * has no structure, and other transfer kinds are skipped. For example, two infos whose
     * matching transfers both belong to module M yield {M} once.
     */
    private Collection<ProcessingModule> getPModulesSendingMessageSignals(Message aMessage, Configuration aCfg) {

        Collection<ProcessingModule> pModulesSendingMessageSignal = new HashSet<ProcessingModule>();

        if (aMessage.getMessageStructure() == null) {
            return pModulesSendingMessageSignal;
        }

        Collection<StructureInfo> infos = aMessage.getMessageStructure().getInfos();
        for (StructureInfo structureInfo : infos) {
            for (AbstractTransfer abstractTransfer : structureInfo.getTransfers(aCfg)) {
                if (!(abstractTransfer instanceof SignalTransfer)) {
                    continue;
                }
                SignalTransfer st = (SignalTransfer)abstractTransfer;

                if (st.isDirectionSend() && getSignal().isSame(st.getSignal())) {
                    pModulesSendingMessageSignal.add((ProcessingModule)st.getOwningModule());
                }
            }
        }
        return pModulesSendingMessageSignal;
    }
}
