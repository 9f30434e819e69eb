/*
 * Edits a RequirementModule: its name in a text field and its ordered requirements in a table held
 * by a PanelAddRemoveMove, which supplies add, remove, up and down buttons and a scroll pane.
 * initialize creates the controls lazily through the getters. setRequirementModul then binds a
 * module by building a fresh RequirementsTableModel over it and the factory. The button handlers
 * act on the current table selection through mRequirementsTableModel, so they depend on a module
 * having been set. After moving rows they reselect them, so repeated clicks keep moving the same
 * entries.
 */
package de.evrirel.eedb.network.ui.review.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.review.RequirementModule;
import de.evrirel.eedb.network.ui.common.PanelAddRemoveMove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.review.dialogs.SelectRequirementsDialog;
import de.evrirel.eedb.network.ui.review.models.RequirementsTableModel;
import de.tellevo.swing.table.JSelectCellTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

public class RequirementModuleUIIdent extends CaptionPanel {

	private JLabel nameLabel; 			// used by getter
	private PanelAddRemoveMove panelAddRemoveUpDown;		// used by getter
	private RequirementModule mRequirementModule;
	private JTextField mNameTextField;
	private JSelectCellTable mRequirementsTable;
	private RequirementsTableModel mRequirementsTableModel;

	/**
	 * 
	 * Creates the UI
	 */
	public RequirementModuleUIIdent() {
		setCaption("Allgemein");
		setBorder(Borders.DIALOG_BORDER);

		// Row 1 holds the name; row 3 holds the requirements panel, which fills at least 86dlu and
		// takes the extra vertical space.
		setLayout(new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("right:default"),
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("default:grow(1.5)"),},
				new RowSpec[] {
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.PARAGRAPH_GAP_ROWSPEC,
						RowSpec.decode("fill:86dlu:grow(1.0)"),}));

		initialize();

		setName("RequirementModuleUIIdent");
	}

	@Override
	public void setModel(Object pModel) {
		setRequirementModul((RequirementModule)pModel);
	}

	public void setRequirementModul(RequirementModule pRequirementModule) {
		mRequirementModule = pRequirementModule;

		/* Initialize interface */
		mNameTextField.setText(mRequirementModule.getName());
		// A new table model is built for each module, so the handlers always work on the model of
		// the module shown.
		mRequirementsTableModel = new RequirementsTableModel(mRequirementModule, getFactory());
		mRequirementsTable.setModel(mRequirementsTableModel);
		// Widths are applied after setModel so they act on the columns of the new model; the first
		// column is given almost all of the preferred width, 180 against 10.
		mRequirementsTable.getColumnModel().getColumn(0).setPreferredWidth(180);
		mRequirementsTable.getColumnModel().getColumn(1).setPreferredWidth(10);
	}

	/**
	 * initializes the elements.
	 */
	private void initialize() {
		// getPanelAddRemoveUpDown also creates the table via getRequirementsTable and puts it in
		// the panel's scroll pane, so mRequirementsTable exists once this line has run.
		add(getPanelAddRemoveUpDown(), new CellConstraints(3, 3));
		add(getNameLabel(), new CellConstraints(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		add(getNameTextField(), new CellConstraints(3, 1));
	}

	protected PanelAddRemoveMove getPanelAddRemoveUpDown() {
		if (panelAddRemoveUpDown == null) {
			panelAddRemoveUpDown = new PanelAddRemoveMove();
			panelAddRemoveUpDown.setName("panelAddRemoveUpDown");
			panelAddRemoveUpDown.getDownButton().addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent pActionEvent) {
					int[] lSelectedRows = mRequirementsTable.getSelectedRows();
					// Walks the selection from the last index to the first, so a lower row moving
					// down never lands on a selected row that has not been handled yet. The last
					// row is skipped because it cannot move further down, and so is a selected row
					// right above a skipped one.
					int lastIndex = mRequirementsTable.getRowCount() - 1;
					for (int i = lSelectedRows.length - 1; i >= 0; i--) {
						int j = lSelectedRows[i];
						if (j < lastIndex) {
							mRequirementsTableModel.moveDown(j);
							mRequirementsTable.removeRowSelectionInterval(j, j);
							// Moves the selection along with the row, so the same entries stay
							// selected for the next click.
							mRequirementsTable.addRowSelectionInterval(j + 1, j + 1);	
						} else {
							// Example: with selection {3,4} in a 5-row table, row 4 is the last,
							// so lastIndex becomes 3; row 3 is then also skipped. With {1,4}, only
							// row 1 moves, to row 2.
							lastIndex = j - 1;
						}
					}
				}
			});
			
			panelAddRemoveUpDown.getUpButton().addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent pActionEvent) {
					int[] lSelectedRows = mRequirementsTable.getSelectedRows();
					int firstIndex = 0;
					// Mirrors the down handler: ascending order, with firstIndex growing past each
					// selected row pinned at the top. Example: selection {0,1,3} sets firstIndex
					// to 1 and then 2, and only row 3 moves up, to row 2.
					for (int j : lSelectedRows) {
						if (j > firstIndex) {
							mRequirementsTableModel.moveUp(j);
							mRequirementsTable.removeRowSelectionInterval(j, j);
							mRequirementsTable.addRowSelectionInterval(j - 1, j - 1);
						} else {
							firstIndex = j + 1;
						}
					}
					mRequirementsTable.updateUI();
				}
			});
			
			panelAddRemoveUpDown.getRemoveButton().addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent pActionEvent) {
					int lSelectedRows[] = mRequirementsTable.getSelectedRows();
					// The reminder is shown on every click, before any row is removed, even when
					// nothing is selected.
					EEDBOptionPane.showInfoDialog("REMINDER_UPDATE_MAPPING_TABLE_REQUIRED");
					// Removes from the highest index down, so earlier removals do not shift rows
					// still to be removed; each row is deselected before removal. Example: with
					// {1,3}, row 3 goes first, and index 1 still names the same entry.
					for (int i = lSelectedRows.length - 1; i >= 0; i--) {
						mRequirementsTable.removeRowSelectionInterval(lSelectedRows[i], lSelectedRows[i]);
						mRequirementsTableModel.removeRequirementAt(lSelectedRows[i]);
					}
					mRequirementsTable.updateUI();
				}
			});
			
			panelAddRemoveUpDown.getAddButton().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent pActionEvent) {
					/* instantiate dialog */
					SelectRequirementsDialog lSelectRequirementsDialog = new SelectRequirementsDialog(
							MainController.getDefaultParentStaticFrame(), getFactory(), mRequirementsTableModel);
					/* show dialog */
					lSelectRequirementsDialog.open();
				}
			});
			
			panelAddRemoveUpDown.getScrollPane().setViewportView(getRequirementsTable());
		}
		return panelAddRemoveUpDown;
	}

	protected JTable getRequirementsTable() {
		if (mRequirementsTable == null) {
			mRequirementsTable = new JSelectCellTable();
			mRequirementsTable.setName("mRequirementsTable");
		}
		return mRequirementsTable;
	}

	protected JLabel getNameLabel() {
		if (nameLabel == null) {
			nameLabel = new JLabel();
			nameLabel.setText("Name");
		}
		return nameLabel;
	}

	protected JTextField getNameTextField() {
		if (mNameTextField == null) {
			mNameTextField = new JTextField();
			mNameTextField.setName("mNameTextField");
			// Writes the full text to the module on each key release, so the name follows typing;
			// text changed without a key event, such as by setText in setRequirementModul, is not
			// written back here.
			mNameTextField.addKeyListener(new KeyAdapter() {
				
				@Override
				public void keyReleased(KeyEvent pKeyEvent) {
					/* Model: Set the modules name */
					mRequirementModule.setName(mNameTextField.getText());
				}
			});
		}
		return mNameTextField;
	}
}
