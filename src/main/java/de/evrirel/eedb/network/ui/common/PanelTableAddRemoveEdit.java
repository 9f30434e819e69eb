package de.evrirel.eedb.network.ui.common;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;

/**
 * Panel to display a large table and buttons, which allow to add, remove and
 * edit rows of this table. The edit button must be pressed to launch the edit
 * dialog like "ConfigurableRelationDialog"
 * 
 */
public class PanelTableAddRemoveEdit extends PanelTableAddRemove {

	/**
	 * All attributes referenced in this list will be shown in the configurable
	 * relation dialog
	 */
	protected ConfigurableAttributeRef<?, ?> refs[];

	/**
	 * Constructor
	 */
	public PanelTableAddRemoveEdit() {
		// The edit button comes from createEditConfigurableButton and is passed up as the first
		// additional button; its listener is attached later in initializeTable.
		this(createEditConfigurableButton(), null);
	}

	/**
	 * Refs passed here replace the default SELECTED_REF list in getAttributeRefs; null keeps the
	 * default.
	 */
	public PanelTableAddRemoveEdit(ConfigurableAttributeRef<?, ?>[] pRefs) {
		this(createEditConfigurableButton(), null);
		refs = pRefs;
	}

	/**
	 * Constructor
	 * 
	 * @param _secondAdditionalButton
	 *            Extra button ont the bottom of the panel
	 */
	public PanelTableAddRemoveEdit(JButton _secondAdditionalButton) {
		this(createEditConfigurableButton(), _secondAdditionalButton);
	}

	public PanelTableAddRemoveEdit(JButton editConfigurableButton,
			JButton secondButton) {
		this(editConfigurableButton, secondButton, null);
	}

	/**
	 * Constructor
	 * 
	 * @param editConfigurableButton
	 *            Button to be used to edit the selected row
	 * 
	 * @param secondButton
	 *            Extra button ont the bottom of the panel
	 * 
	 * @param thirdButton
	 */
	public PanelTableAddRemoveEdit(JButton editConfigurableButton,
			JButton secondButton, JButton thirdButton) {
		// The trailing 0 and the three buttons are handed to PanelTableAddRemove unchanged; the
		// edit button becomes getAdditionalButton().
		super(new JNewSortingTable(), editConfigurableButton, secondButton,
				thirdButton, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.evrirel.eedb.network.ui.common.PanelTableAddRemove#initializeTable()
	 */
	@Override
	protected void initializeTable() {

		super.initializeTable();

		// Attached after super.initializeTable so the table is set up before the edit button can
		// act on its selection.
		getAdditionalButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				performEditAction();
			}
		});
	}

	protected void openEditDialog(Collection<Configurable> rowObjects) {
		// Editability follows the add button, so a panel whose add button is disabled opens the
		// dialog read-only. The table is refreshed after open returns so edits made in the dialog
		// show.
		createDialog(rowObjects, this.getAddButton().isEnabled()).open();
		updateContent();
	}

	/**
	 * Triggers re-rendering of the table
	 */
	protected void updateContent() {
		// workarounds to ensure correct table rendering
		getSortingTable().updateUI();
		// Only AbstractTableModel exposes fireTableDataChanged; other models get just the updateUI
		// call.
		if (getSortingTable().getModel() instanceof AbstractTableModel) {
			((AbstractTableModel) getSortingTable().getModel())
					.fireTableDataChanged();
		}
	}

	/**
	 * Creates the Edit dialog and populates it with the necessary data
	 * 
	 * @param editable
	 *            boolean flag indicating if the table is in edit-able mode
	 * 
	 * @return instance of ConfigurableRelationDialog
	 */
	protected ConfigurableRelationDialog createDialog(
			Collection<Configurable> rowObjects, boolean editable) {
		// The first row object decides which attribute refs are shown; rowObjects must not be
		// empty or iterator().next() throws.
		Configurable rowObject = rowObjects.iterator().next();
		return new ConfigurableRelationDialog(
				rowObjects, rowObject, getAttributeRefs(rowObject), editable);
	}

	protected ConfigurableAttributeRef<?, ?>[] getAttributeRefs(
			Configurable rowObject) {
		// With no refs set, only ConfigurableVersionPart.SELECTED_REF is offered.
		return refs != null ? refs
				: new ConfigurableAttributeRef[] { ConfigurableVersionPart.SELECTED_REF };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.evrirel.eedb.network.ui.common.PanelTableAddRemove#viewSelectionChanged(int)
	 */
	@Override
	protected void viewSelectionChanged(int pSelectedRowNum) {
		super.viewSelectionChanged(pSelectedRowNum);
		// The edit button is enabled only while the add button is enabled and the subclass check
		// passes, so a read-only panel never enables edit.
		getAdditionalButton().setEnabled(
				getAddButton().isEnabled()
						&& enableAdditionalButton(pSelectedRowNum));
	}

	/**
	 * Checks if the additional button should be turned on or off.
	 * 
	 * @param pSelectedRowNum
	 *            index of the selected row in the view
	 * @return <tt>true</tt> enables the edit Button, otherwise disable it
	 */
	protected boolean enableAdditionalButton(int pSelectedRowNum) {
		// -1 means no row is selected in the view.
		return pSelectedRowNum != -1; // disable if no row is seleced
	}

	/** 
	 * Performs the Edit event, the ConfigurableRelationDialog should be opened 
	 * for the selected row objects.
	 */
	public void performEditAction(){
		// The check is on the model field, while the rows are read from the sorting table's model;
		// both are expected to be the same object.
		if (this.model instanceof TableActions) {

			@SuppressWarnings("unchecked")
			SortableOverColumnsTableModel<? extends Configurable> model = (SortableOverColumnsTableModel<? extends Configurable>) getSortingTable()
					.getModel();

			Collection<Configurable> selectedRows = new ArrayList<Configurable>();
			// Selected indices are sorted-view rows, mapped to row objects through getRowObject.
			for (int index : getSortingTable().getSelectedSortedRows()) {
				selectedRows.add((Configurable) model.getRowObject(index));
			}

			// Nothing is opened for an empty selection, which keeps createDialog from receiving an
			// empty collection.
			if (!selectedRows.isEmpty()) {
				openEditDialog(selectedRows);
			}
		}
	}
	
	public void setRefs(ConfigurableAttributeRef<?, ?>[] pRefs) {
		refs = pRefs;
	}

    /**
     * Hides all Button except Edit is needed - mostly for read only dialogs.
     */
    public void hideAllButtonsExceptEdit() {
        // The edit button stays visible; the third additional button is left as it is.
        getAddButton().setVisible(false);
        getRemoveButton().setVisible(false);
        if (getSecondAdditionalButton() != null) {
            getSecondAdditionalButton().setVisible(false);
        }
    }

}
