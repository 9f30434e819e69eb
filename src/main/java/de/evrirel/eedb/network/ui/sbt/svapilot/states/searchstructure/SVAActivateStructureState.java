/*
 * Includes the given structures in the current configuration once the user has confirmed their
 * activation. Each structure is checked for modification rights and added to both the registered
 * and the plain configuration. It is then marked dirty and recorded as a modification. A final
 * info dialog lists the structures and leads to an end state.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.searchstructure;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.util.Collection;

public class SVAActivateStructureState extends SVAReceiveElementsState {

	private Collection<MessageStructure> structures;

	public SVAActivateStructureState(SVAContext context, Collection<MessageStructure> structures) {
		super(context);
		this.structures = structures;
	}

	@Override
	protected SVAResult process() {
		StringBuilder sb = new StringBuilder();
		for (MessageStructure str : structures) {
			// A denied structure ends the step with NO_PERMISSION, and structures earlier in the
			// iteration remain added.
			if (!context.getUtils().checkModification(str))
				return NO_PERMISSION;

			// The registered configuration receives the registered copy, while the plain
			// configuration receives a partial element from the element cache, so both views
			// contain the structure.
			getConfigurationRegistered().addElement(getFct().registerObject(str));
			getConfiguration().addElement(ElementCache.getPartialElement(str, getFct()));
			getFct().registerObject(str).markAsDirty();
			addModification(str, "Die Struktur wurde in der Konfiguration " + getConfigurationRegistered().getNameAndNumber() + " aktiviert.");
			// Each structure adds " [name],". For example, structures A and B give " [A], [B],"
			// inside the message.
			sb.append(" [" + str.getNameAndNumber() + "],");
		}
		setHeader("Struktur aktivieren", SVAMessageType.INFO.toString());
		setInfoCallback(SVAMessageType.INFO, "Die folgende Strukturen" + sb.toString() + " wurden für die Konfiguration eingeschlossen.", "OK",
				new SVAEndState(context, true, true, false, false), false);

		return OK;
	}
}
