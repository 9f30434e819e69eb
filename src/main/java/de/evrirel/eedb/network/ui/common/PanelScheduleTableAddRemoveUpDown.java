/*
 * Extends the positionable table panel with a copy button that copies the selected rows into
 * another LINSchedule. The constructor hands the copy button up as the additional button and
 * installs the model. It keeps the button enabled only while editing is allowed and rows are
 * selected, and wires its click to performCopyToAction. That method lets the user pick a target
 * schedule, checks the current user's modify permission and hands the copy to the model.
 */
package de.evrirel.eedb.network.ui.common;

import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.global.subpanels.AbstractPositionableTableModel;
import de.evrirel.eedb.network.ui.global.subpanels.AbstractScheduleTableModelWithActions;
import de.tellevo.collection.Positionable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel which enables user to add new and existing Objects to a collection and ability to move them up and down
 * 
 * @see de.tellevo.collection.Positionable
 */
public class PanelScheduleTableAddRemoveUpDown<T extends Positionable> extends PanelTableAddRemoveUpDown<Positionable> {

    private static final String ICON_COPY_PATH = "/images/eclipse/copy_edit.gif";

    /**
     * Creates the copy button with a fixed German label; each call returns a new instance.
     */
    public static JButton createCopyToButton() {
        JButton jbutton = new JButton("Kopieren...", SwingResourceManager.getIcon(PanelAddRemove.class, ICON_COPY_PATH));
        jbutton.setName("CopyToButton");
        return jbutton;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public PanelScheduleTableAddRemoveUpDown(AbstractScheduleTableModelWithActions<T> model) {
        // The double cast through the raw type lets a model typed for T be passed where the parent
        // expects Positionable; it is unchecked.
        super((AbstractPositionableTableModel<Positionable>) (AbstractPositionableTableModel) model, createCopyToButton());
        setModel(model);
        // Adjusting events are ignored, so the state is computed once per finished selection
        // change, with the add button's enabled state serving as the edit permission.
        getSortingTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    boolean editable = getAddButton().isEnabled();
                    getButtonCopy().setEnabled(editable && !getSelections().isEmpty());
                }
            }
        });
        getButtonCopy().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                performCopyToAction();
            }
        });
    }

    @Override
    public AbstractScheduleTableModelWithActions getModel() {
        return (AbstractScheduleTableModelWithActions) super.getModel();
    }

    @SuppressWarnings("unchecked")
    protected void performCopyToAction() {
        Factory fct = UIController.getUIController().getFactory();
        // The result is read after open returns, checking both cancellation and a null selection.
        ElementListDialog dialog = new ElementListDialog(fct, LINSchedule.class, true);
        dialog.setConfigMode(ConfigMode.CONTEXT);
        dialog.open();
        if (!dialog.hasBeenCanceled() && dialog.getSelectedObject() != null) {
            // The chosen schedule is registered with the factory, and the returned instance is the
            // one used for the permission check and the copy.
            LINSchedule target = fct.registerObject((LINSchedule) dialog.getSelectedObject());
            if (!target.isAllowedToModify(fct.getUser())) {
                // Without modify rights only a message is shown and nothing is copied.
                EEDBOptionPane.showDialog(1, "Sie besitzen keine Rechte um das Ziel-Schedule zu ändern");
            } else {
                // The selections collection is passed raw to fit performCopyTo's parameter.
                getModel().performCopyTo(fct, target, (Collection) getSelections());
            }
        }

    }

    private JButton getButtonCopy() {
        // der zusätzliche Button ist der von dieser Klasse erzeugte Kopieren-Button
        return getAdditionalButton();
    }
}
