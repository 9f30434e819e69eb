package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.service;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASetTriggeringState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.SVACheckIsMessageAvailableState;

import java.util.Collections;

/**
 * Swapilot Statemachine - State zur Überprüfung, ob Message unter bestimmter Empfangsstruktur bereits vom Server gesendet wird
 */
public class SVAServiceCheckIsMessageAvailableState extends SVACheckIsMessageAvailableState {

	private SVAState nextState;
	private EthernetFrame frame;

	/**
	 * @param context -> Context
	 * @param nextState -> State, welcher nach Ablauf des Triggerings angetriggert wird
	 * @param frame -> Frame welcher gehorcht wird
	 */
	public SVAServiceCheckIsMessageAvailableState(SVAContext context, SVAState nextState, EthernetFrame frame) {
		super(context);
		this.nextState = nextState;
		this.frame = frame;
	}

	@Override
	protected SVAState getNextStateAfterTriggering() {
		return nextState;
	}

	/**
	 * The cast requires that the triggering state passed in is an SVAServiceSetTriggeringState;
	 * any other type throws ClassCastException.
	 */
	@Override
	protected void initTriggeringState(SVASetTriggeringState triggeringState) {
		super.initTriggeringState(triggeringState);
		((SVAServiceSetTriggeringState)triggeringState).addSelectedFrames(Collections.singleton(frame));
	}
}
