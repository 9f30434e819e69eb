package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.service;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;

import java.util.Collection;
import java.util.Iterator;

/**
 * Zustand, der die Aktivierung nacheinander auf die übergebenen Strukturen verteilt
 */
public class SVAServiceDispatcherActivationState extends SVAState {

	/**
	 * The iterator is created once in the constructor and kept across calls, because the
	 * activation state comes back to this same instance.
	 */
	private Iterator<MessageStructure> structureIterator = null;
	private Collection<MessageStructure> structures;

	/**
	 * @param context
	 * @param coll -> Collection von MessageStructures, die im Service relevant sind
	 */
	public SVAServiceDispatcherActivationState(SVAContext context, Collection<MessageStructure> coll) {
		super(context);
		this.structures = coll;
		structureIterator = structures.iterator();
	}

	@Override
	protected SVAResult process() {
		// Each call handles exactly one structure; an empty collection goes straight to the end
		// state.
		if (structureIterator.hasNext()) {
			MessageStructure str = structureIterator.next();

			context.setCurrentElement(MessageStructure.class, str);

			// Aktivierung für die aktuelle Struktur, danach zurück in diesen Zustand
			context.setNextState(new SVAServiceActivateSignalInVModuleState(context, this));

			return OK;
		}
		else {
			context.setNextState(new SVAEndState(context, true, true, false));
			return OK;
		}
	}
}
