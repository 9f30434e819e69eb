/*
 * Handles the Ethernet triggering step of a service activation, building on the inherited Ethernet
 * triggering state. The receiving path without routing first checks that an earlier step produced
 * a triggering, and then defers to the superclass. The sending path puts the inherited message
 * into the shared context, queues a VLAN triggering state and asks the user to maintain the PDU
 * triggering. New Ethernet triggerings get extra default send settings on top of the superclass
 * defaults.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.service;

import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANMessageSendType;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANSignalSendType;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASetEthVlanTriggeringState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASetTriggeringEthState;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.util.Assert;

public class SVAServiceSetTriggeringState extends SVASetTriggeringEthState {

	public SVAServiceSetTriggeringState(SVAContext context, SVAState nextState) {
		super(context, nextState);
	}

	@Override
	protected SVAResult processReceivingNoRouting() {
		// Both the single triggering and the list of Ethernet triggerings are inherited state set
		// by earlier steps. The flow aborts with an error only when neither holds anything.
		if (triggering == null && ethTriggerings.isEmpty()) {
			cancelActionWithErrorInfo("Fehler im Ablauf: SVAServiceSetTriggeringState -> Triggerung wurde nie erzeugt/gesetzt");
			return ERROR;
		}

		return super.processReceivingNoRouting();
	}

	@Override
	protected SVAResult processSending() {

		Bus bus = context.getCurrentElement(Bus.class);
		// This sending path requires the current bus to be an Ethernet bus, and the assertion
		// fails for any other bus type.
		Assert.isTrue(bus instanceof EthernetBus);

		// Stores the inherited message as the current Message element in the shared context before
		// control passes to the next state.
		context.setCurrentElement(Message.class, msg);

		// The VLAN triggering state receives this state's own successor, so that successor is
		// reached only after the VLAN step.
		context.setNextState(new SVASetEthVlanTriggeringState(context, selectedFrames, nextState));
		return userInteractionNeeded("Pfleges des Ethernet-Pdu-Triggerings erforderlich");
	};

	@Override
	protected void initDefaultValues(MessageTriggering t) {
		// The superclass defaults are applied first, so the Ethernet-specific values set below
		// overwrite any overlapping ones.
		super.initDefaultValues(t);
		if (t instanceof EthernetTriggering) {
			// Ethernet triggerings get no DBC message send type and a trigger flag of true, both
			// written into the registered configuration.
			t.setDBCGenMsgSendTypePrim(getConfigurationRegistered(), new InheritableCANMessageSendType(CANMsgDbcSendType.DBC_NO_MSG_SEND_TYPE));
			((EthernetTriggering) t).setTriggerPrim(getConfigurationRegistered(), new InheritableBoolean(true));
			// The triggering may not contain a triggering for the context's signal, so the
			// on-change send type is set only when one is found.
			CANSignalTriggering sigTrig = t.findSignalTriggering(context.getSignal());
			if (sigTrig != null) {
				sigTrig.setDBCGenSigSendTypePrim(getConfigurationRegistered(), new InheritableCANSignalSendType(SignalDBC.CANSigDbcSendType.DBC_ON_CHANGE));
			}
		}
	}

}
