/*
 * Builds a one-to-one gateway transformation for the current message structure inside the
 * transformation module the user selected. The transformation routes from the module's port on the
 * source bus to its port on the current bus at the routing ECU. If either port is missing, a
 * warning is shown and no transformation is created. Otherwise the transformation gets either the
 * BAF flag or a timeout taken from the source cycle time, depending on routingTypeSynchronous.
 * Both paths continue with SVARoutingSgHandlerState, built from the same trigger or schedule entry
 * and source bus. The synchronous flag must be set before process runs; if left unset it is false,
 * which gives timeout routing.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.routing;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.tellevo.util.Assert;

import java.math.BigDecimal;
import java.text.MessageFormat;

public class SVATModuleHandlerState extends SVAReceiveElementsState {

	/**
	 * ECU whose transformation module does the routing; both port lookups use it, and it is
	 * removed from the context's pending ECUs once the transformation exists.
	 */
	private final ECU currentRoutingECU;
	/**
	 * Sourcebus-EINGANG, welcher in dem Modul-Ausgang landet
	 */
	private final Bus sourceBus;
	/**
	 * true: synchrones Routing (BAF), false: Routing mit Timeout aus der Zykluszeit des Sourcebus
	 */
	private boolean routingTypeSynchronous;

	/**
	 * Expected to be a MessageTriggering or a ScheduleTableEntry; its type decides where the
	 * source cycle time for the timeout comes from.
	 */
	private final DBObject sourceMsgTriggerOrLinSchedTableEntry;

	/**
	 *
	 * @param context
	 * @param sourceMsgTriggerOrLinTriggerOrLinSchedTableEntry
	 * @param sourceBus Sourcebus-EINGANG, welcher in dem Modul-Ausgang landet
	 * @param correspondingECU
	 */
	public SVATModuleHandlerState(SVAContext context, DBObject sourceMsgTriggerOrLinTriggerOrLinSchedTableEntry, Bus sourceBus, ECU correspondingECU) {
		super(context);
		sourceMsgTriggerOrLinSchedTableEntry = sourceMsgTriggerOrLinTriggerOrLinSchedTableEntry;
		this.sourceBus = sourceBus;
		currentRoutingECU = correspondingECU;
	}

	@Override
	protected SVAResult process() {
		// PROVIDED by Transformation-Module
		TransformationModule tModule = getFct().registerObject((TransformationModule)getSelectedElement());

		// search Source-Port in which TModule is located (should be the same as the Corresponding Trigger)
		// search Destination-Port
		// create new T-Module Transmission for that

		Port sourcePort = context.getUtils().findPort(getConfigurationRegistered(), sourceBus, currentRoutingECU, tModule);
		// Same lookup as for the source port, but against the current bus, which becomes the
		// routing destination.
		Port destinationPort = context.getUtils().findPort(getConfigurationRegistered(), context.getCurrentBusRegistered(), currentRoutingECU, tModule);

		Assert.isTrue(context.getCurrentElement(MessageStructure.class) != null);
		Assert.isTrue(currentRoutingECU != null);
		Assert.isTrue(sourceMsgTriggerOrLinSchedTableEntry != null);

		// The destination check comes first, so when both ports are missing only the destination
		// warning is shown, naming the current processing module.
		if (destinationPort == null) {
			ProcessingModule pModule = context.getCurrentElement(ProcessingModule.class);
			Object[] args = { pModule.getName() };
			String warning = MessageFormat.format(GUIResources.getString("SVATModuleHandlerState.warning.msg.noPort"), args); //$NON-NLS-1$

			setHeader("Routing automatisch pflegen", SVAMessageType.WARNING.toString()); //$NON-NLS-1$

			SVARoutingSgHandlerState stateAfterWarning = new SVARoutingSgHandlerState(context,
																					sourceMsgTriggerOrLinSchedTableEntry,
																					sourceBus);
			// No transformation is created here; after the user confirms, routing continues with
			// the same follow-up state as on success, but the ECU stays in the pending list.
			setInfoCallback(SVAMessageType.WARNING, warning, "OK", stateAfterWarning); //$NON-NLS-1$
			return OK;
		}

		if (sourcePort == null) {
			Object[] args = { sourceBus.getName() };
			String warning = MessageFormat.format(GUIResources.getString("SVATModuleHandlerState.warning.msg.noPortForSourceBus"), args); //$NON-NLS-1$

			setHeader("Routing automatisch pflegen", SVAMessageType.WARNING.toString()); //$NON-NLS-1$

			SVARoutingSgHandlerState stateAfterWarning = new SVARoutingSgHandlerState(context,
																					sourceMsgTriggerOrLinSchedTableEntry,
																					sourceBus);
			setInfoCallback(SVAMessageType.WARNING, warning, "OK", stateAfterWarning); //$NON-NLS-1$
			return OK;
		}

		MessageStructure msgStruct = context.getCurrentElement(MessageStructure.class);
		msgStruct = getFct().registerObject(msgStruct);

		// Synchronous routing only marks the transformation as BAF and sets no timeout.
		if (routingTypeSynchronous) {
			Zu1Transformation tr = createNewTrafo(tModule, sourcePort, destinationPort, msgStruct);
			tr.setBaf(true);
		}
		else {
			Zu1Transformation tr = createNewTrafo(tModule, sourcePort, destinationPort, msgStruct);

			BigDecimal sourceBusCycleTime = null;

			if (sourceMsgTriggerOrLinSchedTableEntry instanceof MessageTriggering) {
				sourceBusCycleTime = ((MessageTriggering)sourceMsgTriggerOrLinSchedTableEntry).getCycleTime1(getConfigurationRegistered());
			}
			else if (sourceMsgTriggerOrLinSchedTableEntry instanceof ScheduleTableEntry) {
				sourceBusCycleTime = ((ScheduleTableEntry)sourceMsgTriggerOrLinSchedTableEntry).getCycleTime();
			}

			// A null cycle time, whether from another entry type or a missing value, leaves the
			// timeout unset.
			if (sourceBusCycleTime != null) {
				// The timeout is twice the source cycle time; for example, a cycle time of 10
				// gives a timeout of 20.
				tr.setTimeOutCycle(sourceBusCycleTime.multiply(BigDecimal.valueOf(2l)));
			}
		}

		// Once routed, this ECU is taken out of the ECUs the context still has to process.
		context.getElementsToProcess(ECU.class).remove(currentRoutingECU);

		SVARoutingSgHandlerState nextState = new SVARoutingSgHandlerState(context, sourceMsgTriggerOrLinSchedTableEntry, sourceBus);
		context.setNextState(nextState);
		return OK;
	}

	public boolean isRoutingTypeSynchronous() {
		return routingTypeSynchronous;
	}

	public void setRoutingTypeSynchronous(boolean routingTypeSynchronous) {
		this.routingTypeSynchronous = routingTypeSynchronous;
	}

	/**
	 * Adds a new one-to-one transformation to the module, registers it as a new object, and
	 * connects it from the source port to the destination port. Source and destination each get
	 * their own newly registered StructureInfo built from the same message structure. A readable
	 * modification entry naming the structure, destination bus and configuration is recorded on
	 * the module. The caller receives the registered transformation so it can set BAF or the
	 * timeout.
	 */
	public Zu1Transformation createNewTrafo(TransformationModule tModule, Port sourcePort, Port destinationPort, MessageStructure msgStruct) {
		Zu1Transformation tr = tModule.addZu1Transformation();
		tr = getFct().registerNewObject(tr);

		tr.setSourcePort(sourcePort);
		StructureInfo sourceStructInfo = new StructureInfo(msgStruct);
		sourceStructInfo = getFct().registerNewObject(sourceStructInfo);
		StructureInfo destStructInfo = new StructureInfo(msgStruct);
		destStructInfo = getFct().registerNewObject(destStructInfo);

		tr.setSourceInfo(sourceStructInfo);
		tr.addDestinationPort(destinationPort);
		tr.setDestinationInfo(destStructInfo);

		StringBuffer sb = new StringBuffer();
		sb.append("1zu1 Routing der Struktur "); //$NON-NLS-1$
		sb.append(msgStruct.getNameAndNumber(getConfiguration()));
		sb.append(" zu Zielbus "); //$NON-NLS-1$
		sb.append(context.getCurrentBus().getNameAndNumber(getConfiguration()));
		sb.append(" in Konfiguration "); //$NON-NLS-1$
		sb.append(getConfiguration().getNameAndNumber());
		sb.append(" hinzugefügt durch automatische Pflege"); //$NON-NLS-1$

		addModification(tModule, sb.toString());
		return tr;
	}

}
