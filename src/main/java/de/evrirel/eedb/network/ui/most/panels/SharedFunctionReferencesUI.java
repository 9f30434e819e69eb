/*
 * Shared-reference editor for functions: it uses SharedFunctionReferencesTableModel, shows and
 * edits the id column in hexadecimal, and hides the description controls. Unmerging is passed to
 * MainController with the edited element cast to MOSTFunction. Resource keys select
 * function-specific captions and warnings.
 */
package de.evrirel.eedb.network.ui.most.panels;

import de.evrirel.eedb.network.businessobjects.most.ISharedReferenceTarget;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.SharedReference;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.swing.table.editor.IntegerHexCellEditor;
import de.tellevo.util.NumberOps;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * An overview of the existing versions of the shared element and
 * an editor for the merge target name.
 */
public class SharedFunctionReferencesUI extends SharedReferencesUI
{
    @Override
    protected SharedReferencesTableModel createTableModel()
    {
        return new SharedFunctionReferencesTableModel();
    }

    @Override
    protected void initialize()
    {
        // The base setup must run first because the table and its column model must exist before
        // the id column's editor and renderer are replaced.
        super.initialize();
        IntegerHexCellEditor cellEditor = new IntegerHexCellEditor();
        // Editing and display both use hex, so a value entered in the editor appears in the same
        // form when rendered.
        cellEditor.setHexMode(true);
        getReferencesTable().getColumnModel().getColumn(
                SharedReferencesTableModel.COL_NAME).setCellEditor(cellEditor);

        getReferencesTable().getColumnModel().getColumn(
                SharedReferencesTableModel.COL_NAME).setCellRenderer(
                new DefaultTableCellRenderer()
                {

                    @Override
                    public Component getTableCellRendererComponent(JTable table,
                            Object value, boolean isSelected, boolean hasFocus,
                            int row, int column)
                    {
                        // The base renderer applies selection and focus styling first; only the
                        // text is then replaced with the hex form.
                        JLabel cellRenderer = (JLabel) super
                                .getTableCellRendererComponent(table, value,
                                        isSelected, hasFocus, row, column);
                        cellRenderer.setText(NumberOps.convertToHexString(
                                (Integer) value, 0));
                        return cellRenderer;
                    }
                });
    }

    @Override
    protected void updateEnablement(SharedReference ref)
    {
        // The base enablement logic runs first, and the description controls are hidden
        // afterwards, so they stay hidden whatever the base class set.
        super.updateEnablement(ref);

        // Hide description for functions
        getDescCheckbox().setVisible(false);
        getDescriptionScrollPane().setVisible(false);
    }

    @Override
    protected String getSharedString()
    {
        return resGUI.getString("SharedReferencesUI.sharedFunction");
    }

    @Override
    protected String getUnmergedWarningString()
    {
        return GUIResources.getBundle().getString(
                "SharedReferencesUI.unmergeFunctionWarning");
    }

    private MOSTFunction getFunction()
    {
        // This cast holds only while the owner being edited is a MOSTFunction; another owner type
        // throws ClassCastException.
        return (MOSTFunction) element;
    }

    @Override
    protected void unmergeTarget(ISharedReferenceTarget target)
    {
        MainController.getInstance().unMergeSharedFunction(getFunction(),
                target);
    }
}
