/*
 * Edits the transformations of a transformation module and adds a button that copies the selected
 * transformations into another module picked from a list. Copying first checks the user's right to
 * modify the target module. Selected complete-frame transformations are expanded to their whole
 * frame group. Inside a progress dialog, each transformation is then copied with its source and
 * destination ports mapped to ports of the target, reusing ports with the same name or creating
 * new ones. Afterwards the new rows are added to this table when source and target are the same
 * module; otherwise the view jumps to the target module.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.gateway.Aus1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveEdit;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.util.CompareTo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Panel for editing transformations, with an additional button to copy them to another transformation module.
 *
 */
public class PanelTableEditTransformation extends PanelTableAddRemoveEdit {

    private static final String ICON_COPY_PATH = "/images/eclipse/copy_edit.gif";

    public static JButton createCopyToButton() {
        return new JButton("Kopieren nach...",
                SwingResourceManager.getIcon(PanelAddRemove.class, ICON_COPY_PATH));
    }

    public PanelTableEditTransformation() {
        super(createCopyToButton(), createEditConfigurableButton());
        // Through the remapped getter at the end of the class, this resolves to the parent's
        // getAdditionalButton, which holds the copy button.
        getSecondAdditionalButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performCopyToAction();
            }
        });
    }

    protected void performCopyToAction() {
        Factory fct = UIController.getUIController().getFactory();
        ElementListDialog dialog = new ElementListDialog(fct, TransformationModule.class, false);
        // Candidate target modules are listed in context configuration mode.
        dialog.setConfigMode(ConfigMode.CONTEXT);
        dialog.open();
        if (!dialog.hasBeenCanceled() && dialog.getSelectedObject() != null) {
            // The selected module is registered with the factory, and the object returned is used
            // as the copy target.
            final TransformationModule destModule = fct.registerObject((TransformationModule)dialog.getSelectedObject());
            if (!destModule.isAllowedToModify(fct.getUser())) {
                EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE, "Sie besitzen keine Rechte um das Zielmodul zu \u00e4ndern");
            } else {
                final Collection<Aus1Transformation> trafos = getSelectedTransformations();
                runCopyTo(fct, destModule, trafos);
            }
        }
    }

    private void runCopyTo(final Factory fct, final TransformationModule destModule, final Collection<Aus1Transformation> trafos) {
        // Collects the copies made inside perform, so they can be added to the table after the
        // dialog.
        final List<Transformation> newTrafos = new ArrayList<Transformation>();
        NewProgressDialog pDialog = new NewProgressDialog("Kopieren", "Routings werden kopiert...") {
            @Override
            protected List<LocalizedException> perform() throws Exception {
                for (Aus1Transformation t : trafos) {
                    // A fresh map for each transformation: its keys are this transformation's own
                    // ports, and its values are the matching ports in the target module.
                    Map<VersionPart, VersionPart> copyMap = new HashMap<VersionPart, VersionPart>();
                    if (t.getSourcePort() != null) {
                        copyMap.put(t.getSourcePort(), findOrCreatePort(t.getSourcePort(), destModule, fct));
                    }
                    for (Port p : t.getDestinationPorts()) {
                        copyMap.put(p, findOrCreatePort(p, destModule, fct));
                    }
                    Transformation copy = t.copy(fct, copyMap);
                    // Each copy is registered with the factory and then attached to the target
                    // module.
                    fct.registerNewObject(copy);
                    destModule.addTransformation(copy);
                    newTrafos.add(copy);
                }
                // Returning null reports no localized errors.
                return null;
            }
        };
        pDialog.open();
        // An identity comparison; copying within the same module only adds rows here and does not
        // navigate.
        if (getSourceModule() == destModule) {
            for (Transformation t : newTrafos) {
                ((TransformationTableModel)getModel()).addRowObject(t);
            }
        } else {
            UIController.getUIController().jumpToElement(destModule, this);
        }

    }

    private TransformationModule getSourceModule() {
        return ((TransformationTableModel)getModel()).getTransformationModule();
    }

    private Collection<Aus1Transformation> getSelectedTransformations() {
        final Collection<Aus1Transformation> coll = new HashSet<Aus1Transformation>();
        // A HashSet drops duplicates when a selected transformation also belongs to another
        // selection's frame group.
        for (Object o : getSelections()) {
            coll.add((Aus1Transformation)o);
            // Only complete-frame Zu1 transformations pull in their frame group. Every selection
            // is cast to Aus1Transformation, so every selected row must be of that type.
            if (o instanceof Zu1Transformation && ((Zu1Transformation)o).isCompleteFrameTrafo()) {
                coll.addAll(((Zu1Transformation)o).getFrameGroupTrafos(false));
            }
        }
        return coll;
    }

    private Port findOrCreatePort(Port targetPort, TransformationModule destModule, Factory fct) {
        // A port already owned by the target is kept as is, so copying within one module keeps the
        // original ports.
        if (targetPort.getOwner() == destModule) {
            return targetPort;
        }
        for (Port p : destModule.getPorts()) {
            // The first target port whose name compares equal under CompareTo.lexCompareTo is
            // reused.
            if (CompareTo.lexCompareTo(p.getName(), targetPort.getName()) == 0) {
                return p;
            }
        }
        //create new port
        Port newPort = destModule.addPort();
        // The new port takes the original's name, so later transformations in the same copy find
        // it by name instead of creating another.
        newPort.setName(targetPort.getName());
        return fct.registerNewObject(newPort);
    }

    @Override
    public JButton getAdditionalButton() {
        // The two getters are swapped against the parent: this one returns the parent's second
        // button, and getSecondAdditionalButton returns the parent's first.
        return super.getSecondAdditionalButton();
    }

    @Override
    public JButton getSecondAdditionalButton() {
        return super.getAdditionalButton();
    }

}
