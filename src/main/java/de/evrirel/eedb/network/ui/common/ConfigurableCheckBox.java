/*
 * Check box whose checked state is read live from a configurable boolean attribute, and which
 * opens a relation dialog when clicked instead of toggling. init must supply the Configurable and
 * the attribute reference first; without a reference the box shows unchecked.
 */
package de.evrirel.eedb.network.ui.common;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBox;

public class ConfigurableCheckBox extends JCheckBox {

	ConfigurableAttributeRef<Boolean,InheritableBoolean> ref;

	Configurable c;
	
	class Model extends DefaultButtonModel {
		public boolean isSelected() {
			// Reads the value for the registered configuration on every query, so the box always
			// reflects the stored state.
			return ref != null && ref.get(c, UIController.getConfigurationRegistered()).getValue();
		}
		/**
		 * Ignored, so a click never flips the state; changes go through the dialog.
		 */
		public void setSelected(boolean b) {}
	}

	class Action extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			if (isEnabled()) {
				openDialog();
			}
		}
	}
	
	public ConfigurableCheckBox() {
		super();
		setAction(new Action());
		setModel(new Model());
	}

	public void init(Configurable c, ConfigurableAttributeRef<Boolean,InheritableBoolean> ref) {
		this.ref = ref;
		this.c = c;
	}

	protected void openDialog() {
		ConfigurableRelationDialog d = new ConfigurableRelationDialog(c,
				new ConfigurableAttributeRef<?,?>[] { ref });
		d.open();
	}
}
