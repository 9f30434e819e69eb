/*
 * Replaces the parent's relation dialog with one that lists only signals whose dbcGenSigFuncType
 * attribute is SOK, read through the factory; the relation class passed in is not used. The rest
 * of the editing flow, including storing the chosen signals as the new values, stays with
 * InheritedRelationCellEditor.
 */
package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.InheritedElementListDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.util.Collection;

/** 
 * Shows a dialog to select SOK signals for Roles and Signals.  
 * 
 */
public class InheritedSOKSignalRelationCellEditor extends InheritedRelationCellEditor {

	/**
	 * Create a new InheritedSOKSignalRelationCellEditor.
	 * 
	 * @param ref the attribute reference
	 * @param c the configurable
	 */
	public InheritedSOKSignalRelationCellEditor(ConfigurableAttributeRef<?, ?> ref, Configurable c) {
		super(ref, c);
	}

	/**
	 * 
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedRelationCellEditor#createDialog(de.evrirel.eedb.network.factory.Factory,
	 *      de.evrirel.eedb.network.sessionmanagement.Configuration, java.lang.Class)
	 */
	@Override
	protected InheritedElementListDialog createDialog(Factory fct, Configuration cfg, Class<?> clazz) {
		Collection<Signal> sokSignals = fct.readAllObjectsWithAttribute(Signal.class, "dbcGenSigFuncType",
				Signal.DbcGenSigFuncType.SOK);
		// An empty result only shows a notice; the dialog is still built and returned, with
		// nothing to choose from.
		if (sokSignals.isEmpty()) {
			EEDBOptionPane.showDialog(1,
					"Aktuell gibt es im System keine Signale mit GenSigFuncType = SOK-Signatur");
		}
		// 0 is the same mode value the parent passes for a to-one relation.
		InheritedElementListDialog dialog = new InheritedElementListDialog(sokSignals, "SOK-Signale",
				0);
		dialog.setConfigMode(ConfigMode.CONTEXT);
		return dialog;
	}

}
