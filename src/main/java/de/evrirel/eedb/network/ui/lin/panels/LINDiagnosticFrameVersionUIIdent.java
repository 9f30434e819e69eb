package de.evrirel.eedb.network.ui.lin.panels;

import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;

import javax.swing.JTextField;

public class LINDiagnosticFrameVersionUIIdent extends ElementVersionUIIdent {

	/*
	 * Picks up the "Name" field from the parent class
	 * and sets it to disabled.
	 */
	@Override
	protected JTextField getNameField() {
		// Disabled on every call, so the name cannot be edited wherever the parent obtains the
		// field.
		JTextField field = super.getNameField();
		field.setEnabled(false);
		
		return field;
	}

}
