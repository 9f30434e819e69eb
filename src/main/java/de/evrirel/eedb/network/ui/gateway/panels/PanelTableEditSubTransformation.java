/*
 * Edits the sub-transformations of one transformation, with rows created from signal positions of
 * the transformation's destination message structure. The add action opens a signal list when a
 * destination structure exists. The add-all button takes every signal position registered for the
 * current configuration, and an optional range button opens a layout dialog. The add and add-all
 * paths feed their positions through createSubTransformations into the table model. The button
 * getters remap the parent's button slots, so what each getter returns depends on whether a range
 * button was created.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveEdit;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.ListSelectionModel;

/**
 * Panel for editing the sub transformations of a transformation, with buttons to add all or a range of signals.
 *
 */
public class PanelTableEditSubTransformation extends PanelTableAddRemoveEdit {

    /**
     * Records whether the constructor placed a range button; the button getters instead decide by
     * whether a third button exists.
     */
    private final boolean useRange;

    public static JButton createAddAllButton() {
        return new JButton(resGUI.getString("PanelAddRemoveEdit.button.addAll"),
                SwingResourceManager.getIcon(PanelAddRemove.class, "/images/eclipse/add_obj.gif"));
    }
    
    public static JButton createAddRangeButton() {
        return new JButton("Bereich Hinzuf\u00fcgen",
                SwingResourceManager.getIcon(PanelAddRemove.class, "/images/eclipse/add_obj.gif"));
    }
    
    public PanelTableEditSubTransformation(final TransformationModuleDetails trafoPanel, boolean useRange) {
        // Without a range button, the buttons are add-all and edit-configurable, and the third
        // slot is null. With it, they are add-all, add-range and edit-configurable.
        super(createAddAllButton(), useRange ? createAddRangeButton() : createEditConfigurableButton(), useRange ? createEditConfigurableButton() : null);
        this.useRange = useRange;
        getAddAllButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performAddAllAction();
            }
        });
        if (useRange) {
            // getAddRangeButton returns a button only when the third slot is filled, which matches
            // this branch.
            getAddRangeButton().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    performAddRangeAction(trafoPanel);
                }
            });
        }
    }

    protected void performAddRangeAction(final TransformationModuleDetails trafoPanel) {
        SubTrafoLayoutDialog dialog = new SubTrafoLayoutDialog(UIController.getUIController().getFactory(), getTransformation());
        dialog.open();
        // Runs after the dialog closes whatever its outcome, so the transformation panel reloads
        // whatever the dialog changed.
        trafoPanel.updateCurrentTransformation();
    }

    protected void performAddAllAction() {
        // Does nothing when there is no transformation or no destination structure.
        if (getDestStructure() != null) {
            MessageStructure destStructure = getDestStructure();
            createSubTransformations(destStructure.getSignalPositions(UIController.getConfigurationRegistered()));
        }
    }

    @Override
    protected void performAddAction() {
        // Without a destination structure, the parent's generic add is used instead of the signal
        // list.
        if (getDestStructure() == null) {
            super.performAddAction();
        } else {
            Factory fct = UIController.getUIController().getFactory();
            ElementTableModelSignal4Subtransformation elementTableModel = new ElementTableModelSignal4Subtransformation(getTransformation());
            elementTableModel.setFactory(fct);
            // The signal positions are placed in a TreeSet, so they are offered in natural order
            // without duplicates.
            ElementListDialog dialog = new ElementListDialog(MainController.getDefaultParentStaticFrame(),
                    new TreeSet(getDestStructure().getSignalPositions()), Signal.class,
                    ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, fct.getUser(), false);
            dialog.setCustomTableModel(elementTableModel);
            dialog.setHideConfigFilter(true);
            dialog.open();
            if (!dialog.hasBeenCanceled()) {
                createSubTransformations(dialog.getSelectedObjects());
            }
        }
    }

    /**
     * Positions are sorted in natural order and then reversed, so they are added from last to
     * first. For example, positions a < b < c are added as c, b, a.
     */
    private void createSubTransformations(Collection sigPos){
        List sortedSignalPos = new ArrayList(sigPos);
        Collections.sort(sortedSignalPos);
        Collections.reverse(sortedSignalPos);
        for (Object o : sortedSignalPos) {
            getModel().addRowForDestination((SignalPosition)o);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public SubTransformationTableModel<? extends SubTransformation> getModel() {
        return (SubTransformationTableModel) super.getModel();
    }

    private Transformation getTransformation() {
        return getModel().getTransformation();
    }

    private MessageStructure getDestStructure() {
        return getTransformation() != null ? getTransformation().getDestinationStructure() : null;
    }

    // -------------------------
    //  *** Button access ***
    // -------------------------

    @Override
    public JButton getAdditionalButton() {
        // Returns the edit-configurable button: from the parent's third slot when a range button
        // exists, otherwise from the second slot.
        return super.getThirdAdditionalButton() != null ? super.getThirdAdditionalButton() : super.getSecondAdditionalButton();
    }

    @Override
    public JButton getSecondAdditionalButton() {
        // Maps to the parent's first slot, which holds add-all.
        return super.getAdditionalButton();
    }

    @Override
    public JButton getThirdAdditionalButton() {
        // With a range button this is the parent's second slot, the range button; otherwise it is
        // null.
        return super.getThirdAdditionalButton() != null ? super.getSecondAdditionalButton() : null;
    }

    public JButton getAddRangeButton() {
        return super.getThirdAdditionalButton() != null ? super.getSecondAdditionalButton() : null;
    }

    public JButton getAddAllButton() {
        // Same parent slot as getSecondAdditionalButton.
        return super.getAdditionalButton();
    }

}
