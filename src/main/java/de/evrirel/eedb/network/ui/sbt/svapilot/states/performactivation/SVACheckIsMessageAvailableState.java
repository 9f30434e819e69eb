/*
 * Finds or creates the message that should carry the chosen structure, then sends the wizard to
 * its next state. process first works out the structure, either from an earlier selection or from
 * the processing module's signal transfers, and gives it a length if it has none. It then gathers
 * candidate messages on the current bus. With no candidate a new message is created, with several
 * the user picks one, and a single one is included in the configuration and sent on to triggering,
 * routing or the step after triggering. Which of these it takes depends on sender or receiver and
 * on the bus kind. Subclasses can change what follows triggering and how the triggering state is
 * seeded through the two protected hooks.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.sessionmanagement.VersionHasParentsException;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVACreateElementState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASelectElementsState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASetStructureInMessageState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASetTriggeringState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.routing.SVACheckIsRoutingAvailable;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.util.Assert;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * {@link SVAState} that searches if a usable message is already available for the
 * {@link ProcessingModule} and structure.<br>
 * If none is available in config and library then a new message is created and {@link SVASetStructureInMessageState}
 * puts the structure in it.
 */
public class SVACheckIsMessageAvailableState extends SVAReceiveElementsState {

	/**
	 * Set by setSelectedElements when exactly one Message comes back from a selection, or by
	 * process once a single candidate is found. While set, process skips the message search and
	 * uses only this message.
	 */
	private Message messageToUse;
	/**
	 * Kept across runs of process, so a structure found once is reused when this state is entered
	 * again after a selection.
	 */
	MessageStructure selectedStructure = null;

	private static final Logger logger = Logger.getLogger(SVASetTriggeringState.class);

	public SVACheckIsMessageAvailableState(SVAContext context) {
		super(context);				
	}

	@Override
	protected SVAResult process() {
		// A structure handed in by a previous selection, for example from
		// SVAChooseCreateStructureState, wins over the lookup below.
		if (getSelectedElement() instanceof MessageStructure) {
			this.selectedStructure = (MessageStructure) getSelectedElement();
		}
		if (selectedStructure == null && messageToUse == null) {
			ProcessingModule pModule = context.getCurrentElement(ProcessingModule.class);
			Collection<SignalTransfer> sigTransfers = pModule.getSignalTransfers();
			String direction = (context.getPortConn().isSender() ? "SEND" : "RECV");
			for (SignalTransfer signalTransfer : sigTransfers) {
				// A transfer matches if it carries the current signal and has info, and if it
				// either points in the port's direction or the user may modify the module. The
				// first match breaks the loop, so the iteration order of getSignalTransfers
				// decides between several matches.
				if (signalTransfer.getSignal() != null && signalTransfer.getSignal().isSame(getSignal())
						&& (direction.equals(signalTransfer.getDirection()) || pModule.isAllowedToModify(context.getFactory().getUser())) && signalTransfer.getInfo()!=null) {
					selectedStructure = signalTransfer.getInfo().getStructure();
					break;
				}
			}			
		}
		
		// With no structure the wizard cannot go on, so the only choice offered ends it through
		// SVAEndState.
		if (selectedStructure==null) {
			setHeader("Botschaft/PDU vorhanden?", SVAMessageType.ERROR.toString());
			setInfoCallback(SVAMessageType.ERROR,"Ein Fehler ist bei Lesen der Struktur für das Signal aufgetreten!",			"OK", new SVAEndState(context, false, false));
			return userInteractionNeeded("Ein Fehler ist bei Lesen der Struktur für das Signal aufgetreten!");						
		}
				
		// The default of 8 is written onto the structure itself before it becomes the current
		// element, so later states always see a declared length.
		if (selectedStructure.getDeclaredLength() == null) {
			selectedStructure.setDeclaredLength(8);
		}
		
		context.setCurrentElement(MessageStructure.class, selectedStructure);
		Bus bus = context.getCurrentBus();
		Assert.isTrue(bus != null);

		Collection<Message> messages = new HashSet<Message>();
		// A message chosen earlier replaces the search, and the set becomes a one-element
		// immutable collection.
		if (messageToUse != null) {
			messages = Collections.singleton(messageToUse);
		} else {
			// filter messages only on current bus
			messages.addAll(context.getUtils().filterMessages(context.getFactory().registerObject(selectedStructure).getMessagesInConfiguration(getConfigurationRegistered()), bus));
			if (messages.isEmpty()) {
				// Library messages are only considered when the configuration has none on this
				// bus.
				messages.addAll(context.getUtils().filterMessages(context.getFactory().registerObject(selectedStructure).getMessages(), bus));
			}
		}
		if (messages.isEmpty()) {
			SVASetStructureInMessageState nextState = new SVASetStructureInMessageState(context, selectedStructure, this);
			// The suggested name is cut at the first "_Struct": "Door_Struct" becomes "Door" and
			// "Door_Struct_2" also becomes "Door". A name without it is used whole.
			int index = selectedStructure.getName().indexOf("_Struct");
			String predefinedName = selectedStructure.getName();
			if (index!=-1) {
				predefinedName = predefinedName.substring(0, index);
			}
			context.setNextState(new SVACreateElementState(context, context.getUtils().getMessageClass(), nextState, predefinedName));
		} else if (messages.size() > 1) {
			// This state is passed as the follow-up, so process runs again after the choice. A
			// single chosen message reaches messageToUse through setSelectedElements.
			context.setNextState(
					new SVASelectElementsState(
							context, 
							getPartialElements(messages, getFct()), 
							this,
							false,
							ConfigMode.ALL,
							true
					)
			);
		} else { 
			Message msg = messages.iterator().next();
			// From here on the registered copy is used, and it is also made the current Message.
			messageToUse = getFct().registerObject(msg);
			context.setCurrentElement(Message.class, messageToUse);
			// An inactive message is selected in the configuration and the change is logged as a
			// modification. If VersionHasParentsException is thrown it is only logged, and the
			// flow goes on with the message still inactive.
			if (!messageToUse.isActive(getConfigurationRegistered())) {
				try {
					messageToUse.setSelected(getConfigurationRegistered(), new InheritableBoolean(true));
					addModification(context.getCurrentElement(Message.class), "Message " + msg.getNameAndNumber() + " Einschluss in Konfiguration " + getConfigurationRegistered().getNameAndNumber() + " hinzugefügt durch automatische Pflege.");
				} catch (VersionHasParentsException e) {
					logger.error(e.getMessage(), e);
				}
			}
			SVAState nextStateAfterTriggering = getNextStateAfterTriggering();
			SVASetTriggeringState nextState = getUtils().getTriggeringState(context.getCurrentBusRegistered(), nextStateAfterTriggering);
			initTriggeringState(nextState);
			
			// A sender always continues with the triggering state.
			if (context.getPortConn().isSender()) {				
				context.setNextState(nextState);
			} else {
				// A receiver on a triggered or LIN bus needs an ECU that sends the signal on this
				// bus. If that ECU's message already triggers the signal, triggering is skipped;
				// otherwise that ECU becomes the sender in the triggering state.
				if (bus.isTriggeredBus()||bus.isLINBus()) {					
					ECU ecu = hasSameBusForSource();
					if (ecu != null) {
						if (checkTriggeringExists(bus)) {	
							context.setNextState(nextStateAfterTriggering);
						} else {
							nextState.setSendingEcu(ecu);
							context.setNextState(nextState);
						}						
					} else {
						// With no sender on this bus the routing check runs first, and the
						// triggering state is queued to run after that sequence.
						context.setNextStateAfterSeq(nextState);
						SVACheckIsRoutingAvailable routingState = new SVACheckIsRoutingAvailable(context);
						context.setCurrentElement(Message.class, messageToUse);
						context.setNextState(routingState);
					}
				} else {					
					// On other bus kinds a receiver needs no triggering step.
					context.setNextState(nextStateAfterTriggering);
				}
			}
		}
		return OK;
	}
	
	protected void initTriggeringState(SVASetTriggeringState nextState) {
		nextState.setSelectedElements(Collections.singleton(messageToUse));		
	}
	
	/**
	 * Hook for subclasses; by default activation continues with choosing the processing module.
	 */
	protected SVAState getNextStateAfterTriggering() {
		return new SVACheckVModuleAvailable(context);		
	}

	/**
	 * True only if a bus with message triggerings has a triggering of messageToUse whose signal
	 * triggerings include the current signal, or if a LIN frame has at least one schedule entry on
	 * a LIN bus. Any other bus gives false.
	 */
	private boolean checkTriggeringExists(Bus bus) {
		if (bus instanceof BusWithMessageTriggerings) {			
			BusWithMessageTriggerings busWithTrig = (BusWithMessageTriggerings) bus;
			Collection<? extends MessageTriggering> messageTriggerings = busWithTrig.getMessageTriggerings(getConfiguration());
			for (MessageTriggering messageTriggering : messageTriggerings) {
				if (messageTriggering.getMessage().isSame(messageToUse)) {
					Collection<? extends CANSignalTriggering> sTrigs = messageTriggering.getSignalTriggerings(getConfiguration());
					for (CANSignalTriggering sTrig : sTrigs) {
						if (sTrig.getSignal().isSame(getSignal())) {
							return true;
						}
					}	
				}
			}
    	} else if (bus instanceof LINBus && messageToUse instanceof LINFrame) {
    		LINBus linBus = (LINBus) bus;
    		Collection<ScheduleTableEntry> scheduleEntriesForFrame = linBus.getScheduleEntriesForFrame((LINFrame) messageToUse, getConfiguration());
    		return !scheduleEntriesForFrame.isEmpty();
    	}
		return false;
	}

	/**
	 * Returns the first ECU of the first sending transfer that runs over the current bus and whose
	 * owning module has ECUs on it, or null. The order of the collections decides between several.
	 */
	private ECU hasSameBusForSource() {
		for (SignalTransfer t : getSignal().getSignalTransfers(getConfiguration(), "SEND")) {					
			if (t.getBusses(getConfiguration()).contains(context.getCurrentBus())) {
				Set<ECU> ecus = t.getOwningModule().getECUs(getConfiguration(), context.getCurrentBus());
				if (!ecus.isEmpty()) {
					return ecus.iterator().next();
				}
			}
		}
		return null;
	}

	public void setSelectedElements(Collection<? extends DBObject> selectedObjects) {
		super.setSelectedElements(selectedObjects);
		// Only a selection of exactly one Message is stored; other selections only reach the
		// superclass.
		if (selectedObjects.size()==1&&selectedObjects.iterator().next() instanceof Message) {
			messageToUse = (Message) selectedObjects.iterator().next();				
		}
	}
	
	public void cancelAction() {
		addTodoLogEntry(ElementResources.getName(context.getUtils().getMessageClass()) + " erstellen");
		super.cancelAction();
	}
	
}
