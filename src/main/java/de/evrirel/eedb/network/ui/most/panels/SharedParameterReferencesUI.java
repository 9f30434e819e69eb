/*
 * Shared-reference editor for parameters: it uses SharedParameterReferencesTableModel and keeps an
 * optional description for each reference. Every enablement update after the base class's logic
 * links the description checkbox and text area to the reference's name and description. Unmerging
 * is passed to MainController with the element cast to MOSTParameter.
 */
package de.evrirel.eedb.network.ui.most.panels;

import de.evrirel.eedb.network.businessobjects.most.ISharedReferenceTarget;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.SharedReference;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.util.StringUtilities;

/**
 * An overview of the existing versions of the shared element and
 * an editor for the merge target name.
 */
public class SharedParameterReferencesUI extends SharedReferencesUI
{
    @Override
    protected SharedReferencesTableModel createTableModel()
    {
        return new SharedParameterReferencesTableModel();
    }

    @Override
    protected void updateEnablement(SharedReference ref)
    {
        super.updateEnablement(ref);

        // The description can only be switched on when the UI is editable and the reference
        // already has a non-empty name. For a null reference or an empty name the checkbox is
        // disabled.
        getDescCheckbox()
                .setEnabled(
                        isEditable() && ref != null
                                && StringUtilities.notEmpty(ref.getName()));
        // The checkbox state comes from the data: it is ticked exactly when a description is
        // stored. For example, a reference with the description "x" is ticked and one with "" is
        // not.
        getDescCheckbox().setSelected(
                ref != null && StringUtilities.notEmpty(ref.getDescription()));
        // The text area is editable only when the checkbox is both enabled and ticked, so an empty
        // description stays read-only until the box is ticked.
        getDescriptionTextArea()
                .setEnabled(
                        getDescCheckbox().isEnabled()
                                && getDescCheckbox().isSelected());
        updateDescription(ref);
    }

    @Override
    protected String getSharedString()
    {
        return resGUI.getString("SharedReferencesUI.sharedParameter");
    }

    @Override
    protected String getUnmergedWarningString()
    {
        return GUIResources.getBundle().getString(
                "SharedReferencesUI.unmergeParameterWarning");
    }

    private MOSTParameter getParameter()
    {
        return (MOSTParameter) element;
    }

    @Override
    protected void unmergeTarget(ISharedReferenceTarget target)
    {
        MainController.getInstance().unMergeSharedParameter(getParameter(),
                target);
    }

}
