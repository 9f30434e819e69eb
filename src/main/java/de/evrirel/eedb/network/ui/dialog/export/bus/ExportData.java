/*
 * Ties one export type to the panel, checkboxes and text field that stand for it in a dialog, and
 * hides panel and field until setEnabled(true). Selection is read live from the checkboxes.
 * getExtension maps the type to a file suffix, and getFilename builds the output file from a base
 * file using it.
 */
package de.evrirel.eedb.network.ui.dialog.export.bus;

import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.tool.ExportFileHelper;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ExportData {

	private final ExportType type;
	private final JPanel panel;
	private final JCheckBox checkBox;
	private final JCheckBox checkBoxAdditional;
	private final JTextField textField;
	private boolean enabled;

	ExportData(ExportType pType, BusExportKMatrixPanel pn, JTextField tf) {
		type = pType;
		panel = pn;
		checkBox = pn.getCheckBoxExport();
		// The additional checkbox is taken only when the panel shows it; otherwise null, which
		// isAdditionalSelected treats as not selected.
		checkBoxAdditional = pn.useAdditionalColumns ? pn.getCheckBoxAdditionalColumns() : null;
		textField = tf;
		// Both start hidden, matching enabled starting false.
		panel.setVisible(false);
		textField.setVisible(false);
	}

	ExportData(ExportType pType, JPanel pn, JCheckBox bx, JCheckBox bxAdditional, JTextField tf) {
		type = pType;
		panel = pn;
		checkBox = bx;
		checkBoxAdditional = bxAdditional;
		textField = tf;
		panel.setVisible(false);
		textField.setVisible(false);
	}

	public JTextField getTextField() {
		return textField;
	}

	public JPanel getPanel() {
		return panel;
	}

	public boolean isSelected() {
		return checkBox.isSelected();
	}

	public boolean isAdditionalSelected() {
		return checkBoxAdditional != null && checkBoxAdditional.isSelected();
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * The flag mirrors visibility only; the checkbox itself is not disabled.
	 */
	public void setEnabled(boolean pEnabled) {
		this.enabled = pEnabled;
		textField.setVisible(pEnabled);
		panel.setVisible(pEnabled);
	}

	/**
	 * Dateinamen-Erweiterung des Exports zurück geben
	 *
	 * @return <code>String</code> - mit Punkt
	 */
	public String getExtension() {
		// Tief variants put "_tief" before the suffix, so base "bus" yields "bus.xlsx" and
		// "bus_tief.xlsx" side by side; any type not listed throws.
		switch (type) {
		case K_MATRIX:
			return ".xlsx"; //$NON-NLS-1$
		case K_MATRIX_MODULE:
			return ".xlsx"; //$NON-NLS-1$
		case K_MATRIX_TIEF:
			return "_tief.xlsx"; //$NON-NLS-1$
		case K_MATRIX_TIEF_MODULE:
			return "_tief.xlsx"; //$NON-NLS-1$
		case DBC:
			return ".dbc"; //$NON-NLS-1$
		case LDF:
			return ".ldf"; //$NON-NLS-1$
		case VSDE:
			return ".vsde"; //$NON-NLS-1$
		default:
			throw new RuntimeException("You need to specify an extension for " //$NON-NLS-1$
					+ type.toString());
		}
	}

	public final ExportType getType() {
		return type;
	}

	/**
	 * Module K-matrix types delegate naming to ExportFileHelper; other types append the extension
	 * in the same directory, e.g. base /out/bus for DBC gives /out/bus.dbc. A null base yields
	 * null.
	 */
	public File getFilename(File pExportFileBase) {
		if (type.isKMatrixModule() && pExportFileBase != null) {
			return ExportFileHelper.computeKMatrixFilename(pExportFileBase, getExtension());
		} else {
			return (pExportFileBase != null) ? new File(pExportFileBase.getParent(),
					pExportFileBase.getName() + getExtension()) : null;
		}
	}

	public final JCheckBox getCheckBox() {
		return checkBox;
	}
}
