/*
 * Lets the inherited edit button work on several selected rows and adds a header panel with a
 * filter label and text field. The parent's selection handling asks enableAdditionalButton whether
 * to enable the edit button: one selected row always qualifies, and several rows qualify only when
 * isValidMultiselection agrees. When the dialog opens for more than one row, createDialog calls
 * setUnmodifiable on its tree table model. Each key release in the filter field passes the field's
 * text to the table model's filter. Subclasses supply the label text.
 */
package de.evrirel.eedb.network.ui.common;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Table panel with an edit button that may also be triggered for multiple
 * selected rows, plus a header panel with a filter text field.
 */
public abstract class PanelTableAddRemoveEditTriggering extends PanelTableAddRemoveEdit {

    /**
     * Stays null until getHeaderPanel first builds it.
     */
    protected JPanel headerPanel;

	private JTextComponent filterTextField;

	private JLabel filterLabel;

	public PanelTableAddRemoveEditTriggering(JButton _secondAdditionalButton) {
		super(_secondAdditionalButton);
	}

	@Override
	protected boolean enableAdditionalButton(int pSelectedRowNum) {
		int selectedRows = getSortingTable().getSelectedRowCount();
		// && binds tighter than ||, so this reads as one row, or more than one row and
		// isValidMultiselection(). For example, with three rows selected the button follows
		// isValidMultiselection(), and with no selection (-1) it is disabled.
		return pSelectedRowNum != -1
				&& (selectedRows == 1 || selectedRows > 1
						&& isValidMultiselection());
	}

	/**
	 * Decide if the selection of multiple rows may trigger the additional
	 * button.
	 * 
	 * e.g. true if additional button is a copy dialog, false if the additional
	 * button is a trigger for an edit dialog
	 * 
	 * @return
	 */
	protected boolean isValidMultiselection() {
		// Returning true lets any multi-row selection enable the button. An override returning
		// false limits it to single-row selections.
		return true;
	}

	@Override
	protected ConfigurableRelationDialog createDialog(
			Collection<Configurable> rowObjects, boolean editable) {
		// The first row in iteration order becomes the dialog's focus object and the source of its
		// attribute refs, so rowObjects must not be empty; performEditAction only calls with a
		// non-empty selection.
		Configurable rowObject = rowObjects.iterator().next();
		ConfigurableRelationDialog dialog = new ConfigurableRelationDialog(
				rowObjects, rowObject, getAttributeRefs(rowObject), editable);
		// Only dialogs opened for several rows get setUnmodifiable; a single-row dialog keeps its
		// model unchanged.
		if (rowObjects.size() > 1) {
			dialog.getConfigTree().getTreeTableModel().setUnmodifiable(2);
		}
		return dialog;
	}

    public JPanel getHeaderPanel() {
        if (headerPanel == null) {
            headerPanel = new JPanel();
            headerPanel.setName("HeaderPanel");
            // The first row is a 5px spacer, so the label and field go into row 2, with the label
            // in column 1 and the field in the filled 150dlu column 3.
            headerPanel.setLayout(new FormLayout(new ColumnSpec[] {
                    FormFactory.DEFAULT_COLSPEC,
                    FormFactory.RELATED_GAP_COLSPEC,
                    ColumnSpec.decode("fill:150dlu") }, new RowSpec[] {
                    RowSpec.decode("5px"), FormFactory.DEFAULT_ROWSPEC }));
            headerPanel.add(getFilterLabel(), new CellConstraints(1, 2));
            headerPanel.add(getFilterTextField(), new CellConstraints(3, 2));
        }
        return headerPanel;
    }

    protected JLabel getFilterLabel() {
        if (filterLabel == null) {
            filterLabel = new JLabel();
            filterLabel.setName("filterLabel");
            filterLabel.setText(getFilterLabelString());
        }
        return filterLabel;
    }

    protected abstract String getFilterLabelString();

    public JTextComponent getFilterTextField() {
        if (filterTextField == null) {
            filterTextField = new JTextField();
            filterTextField.setName("filterTextField");
            filterTextField.setSize(150, filterTextField.getHeight());
            filterTextField.addKeyListener(new KeyListener() {
                public void keyTyped(KeyEvent e) {
                }

                /**
                 * Starts the filter.
                 * 
                 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
                 */
                @Override
                public void keyReleased(KeyEvent e) {
                    // keyReleased runs after the typed character is already in the field, so the
                    // filter sees the current text. It runs on every key release, including keys
                    // that do not change the text.
                    getModel().setFilter(filterTextField.getText(), true);
                }

                public void keyPressed(KeyEvent e) {
                }
            });
        }
        return filterTextField;
    }

    /**
     * Narrows the inherited model type and throws ClassCastException if the table model is not a
     * SortableOverColumnsTableModel.
     */
    public SortableOverColumnsTableModel<?> getModel() {
       return (SortableOverColumnsTableModel<?>) super.getModel();
    }

}
