/*
 * Builds a one-row Swing panel for one K-matrix export choice: an optional checkbox for additional
 * columns, an export checkbox and a label with a spreadsheet icon. The constructor sets up a
 * five-column form and puts the widgets into columns 1, 3 and 5. The lazy getters create each
 * widget on its first call, so the constructor and later callers share the same instances.
 * additionalColumnsSelected and exportSelected read the current checkbox states for the caller.
 */
package de.evrirel.eedb.network.ui.dialog.export.bus;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BusExportKMatrixPanel extends JPanel {

	// Icons ----------
	// Icon für K-Matrix
	private static final Icon XLS_ICON = SwingResourceManager.getIcon(BusExportDialog.class, "/Icons/Excel16.gif");

	private JLabel label;
	private JCheckBox checkBoxAdditionalColumns;

	private JCheckBox checkBoxExport;

	/**
	 * Package-private and fixed at construction; ExportData reads it directly to decide whether to
	 * take the additional-columns checkbox.
	 */
	boolean useAdditionalColumns;

	public BusExportKMatrixPanel(String name, String label, boolean useAdditionalColumns) {
		getLabel().setText(label);
		this.useAdditionalColumns = useAdditionalColumns;
		this.setName(name);

		// The gap specs sit between the real columns, so the widgets go into columns 1, 3 and 5: a
		// fixed 9dlu slot, the export checkbox and a growing label column.
		setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("9dlu"), //$NON-NLS-1$
				FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("left:default"), FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)"), //$NON-NLS-1$
		},

				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC }));

		// When the flag is false, column 1 stays empty but keeps its 9dlu width, so export
		// checkboxes still line up across panels.
		if (useAdditionalColumns)
			this.add(getCheckBoxAdditionalColumns(), new CellConstraints(1, 1));
		this.add(getCheckBoxExport(), new CellConstraints(3, 1));
		this.add(getLabel(), new CellConstraints(5, 1));
	}

	/**
	 * Creates the checkbox lazily and unselected; it can be called even when the checkbox was
	 * never added to the panel.
	 */
	public JCheckBox getCheckBoxAdditionalColumns() {
		if (checkBoxAdditionalColumns == null) {
			checkBoxAdditionalColumns = new JCheckBox();
			checkBoxAdditionalColumns.setName("getCheckBoxAdditionalColumns");
			checkBoxAdditionalColumns.setSelected(false);
		}
		return checkBoxAdditionalColumns;
	}

	public JCheckBox getCheckBoxExport() {
		if (checkBoxExport == null) {
			checkBoxExport = new JCheckBox();
			checkBoxExport.setName("checkBoxKMatrixTief");
		}
		return checkBoxExport;
	}

	private JLabel getLabel() {
		if (label == null) {
			label = new JLabel();
			label.setName("labelKMatrix");
			label.setIcon(XLS_ICON);
		}
		return label;
	}

	/**
	 * The flag check comes first, so a panel built without additional columns reports false even
	 * though the getter still creates the hidden checkbox.
	 */
	public boolean additionalColumnsSelected() {
		return useAdditionalColumns && getCheckBoxAdditionalColumns().isSelected();
	}

	public boolean exportSelected() {
		return getCheckBoxExport().isSelected();
	}
}
