package de.evrirel.eedb.network.ui.common;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * This panel is a special edition of {@link PanelAddRemove} for lists/tables of configurable elements<br>
 * You can add a configurable element to the list/table an edit the configurable elements of the selected elements in the button panel
 */
public class PanelAddRemoveEditConfigurable extends PanelAddRemove {

    public PanelAddRemoveEditConfigurable(JComponent pComponent) {
        this(pComponent, null);
    }

    /**
     * The given extra button is inserted to the right of the standard buttons
     * 
     * @param pComponent The component to which the buttons belong
     * @param pRightButton an additional button which is to be added to the right of the edit button
     * @param pPlacement the ordinal number of the additional button
     */
    public PanelAddRemoveEditConfigurable(JComponent pComponent, JButton pRightButton, int pPlacement) {
        super(pComponent, PanelTableAddRemove.createEditConfigurableButton(), pRightButton, pPlacement);

        this.getAdditionalButton().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent pEvent) {
                // With more than one selected row the single-select path is used unless a subclass
                // overrides allowMultiEdit to return true.
                if (allowMultiEdit() && getSelections().size() > 1) {
                    editMultiSelect();
                } else {
                    editSingleSelect();
                }
            }
        });
    }

    /**
     * Adds the given {@link JComponent} to this panel and adds listeners <br>
     * The given extra button is added at position 0 at the right side of the standard buttons
     * 
     * @param pComponent the {@link JComponent} which has to be added to this panel
     * @param pRightButton An additional button to be used. This button will be positioned before all the predefined buttons
     */
    public PanelAddRemoveEditConfigurable(JComponent pComponent, JButton pRightButton) {
        this(pComponent, pRightButton, 0);
    }

    /**
     * Changes the enablement of the edit button: If the add button is enabled and a row is selected the button is enabled
     * 
     * @param pSelectedRowNum the number of the selected table row
     */
    @Override
    protected void viewSelectionChanged(int pSelectedRowNum) {
        super.viewSelectionChanged(pSelectedRowNum);
        // The edit button follows the add button's enablement, so a read-only panel never offers
        // editing; -1 means no row is selected.
        getAdditionalButton().setEnabled(getAddButton().isEnabled() && pSelectedRowNum != -1);

    }

    /**
     * A switch for enable/disable multi editing
     * 
     * @return false
     */
    protected boolean allowMultiEdit() {
        return false;
    }

    protected Collection<ConfigurableAttributeRef<?, ?>> getMultiEditUnmodifiableAttributeRefs() {
        return Collections.emptySet();
    }

    /**
     * Opens a {@linkplain ConfigurableRelationDialog} for single selections
     */
    private void editSingleSelect() {
        // Rows that are not Configurable are skipped silently, so clicking edit on them does
        // nothing.
        Configurable sel = getSelection() instanceof Configurable ? (Configurable) getSelection() : null;

        if (sel == null)
            return;

        ConfigurableRelationDialog dialog = new ConfigurableRelationDialog(sel, getConfigurableRefs());
        dialog.open();

        // The property change is only fired when the dialog was confirmed, so cancelling leaves
        // listeners untouched.
        if (!dialog.hasBeenCanceled()) {
            MainController.getInstance().getMainModel().firePropertyChange("configAssignment", null, sel, this);
        }
    }

    /**
     * Opens a {@linkplain ConfigurableRelationDialog} for multiple selections
     */
    private void editMultiSelect() {
        // A HashSet drops duplicate selections, and its iteration order decides which element
        // becomes the dialog's reference element.
        Collection<Configurable> selections = new HashSet<Configurable>();
        for (Object sel : getSelections()) {
            if (sel instanceof Configurable) {
                selections.add((Configurable) sel);
            }
        }
        // Nothing Configurable among the selections means no dialog is opened.
        if (selections.isEmpty()) {
            return;
        }

        ConfigurableRelationDialog dialog = new ConfigurableRelationDialog(selections, selections.iterator().next(),
                getConfigurableRefs(), getAddButton().isEnabled());

        Collection<ConfigurableAttributeRef<?, ?>> unmodifiables = getMultiEditUnmodifiableAttributeRefs();
        for (int i = 0; i < getConfigurableRefs().length; i++) {
            // Example: with refs [A, B] and B unmodifiable, tree column 2 is locked, since column
            // 0 is not a ref column.
            if (unmodifiables.contains(getConfigurableRefs()[i])) {
                // Column index is offset by one relative to the ref index
                dialog.getConfigTree().getTreeTableModel().setUnmodifiable(i + 1);
            }
        }

        dialog.open();

        if (!dialog.hasBeenCanceled()) {
            // Only the first element of the set is sent as the new value, even though every
            // selection may have changed.
            MainController.getInstance().getMainModel()
                    .firePropertyChange("configAssignment", null, selections.iterator().next(), this);
        }
    }

    /**
     * Defines the configurable refs to be read or written
     * 
     * @return {@link ConfigurableVersionPart#SELECTED_REF}
     */
    protected ConfigurableAttributeRef<?, ?>[] getConfigurableRefs() {
        // A new array is returned on each call, so callers may not rely on the same instance
        // twice.
        return new ConfigurableAttributeRef[] { ConfigurableVersionPart.SELECTED_REF };
    }

}
