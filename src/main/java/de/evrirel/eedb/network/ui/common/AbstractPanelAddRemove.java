package de.evrirel.eedb.network.ui.common;

import de.evrirel.eedb.network.ui.GUIResources;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Base panel for views with add and remove actions on a table or list.
 */
public abstract class AbstractPanelAddRemove extends JPanel {

	/** default icon for remove button */
	public static final String ICON_REMOVE_PATH = "/images/eclipse/delete_edit.gif";

	/** default icon for add button */
	public static final String ICON_ADD_PATH = "/images/eclipse/add_obj.gif";

	/** static resource handle */
	public static final ResourceBundle resGUI = GUIResources.getBundle();

	/** the last selected index */
	protected int lastSelectionIndex = -1;

	/**
	 * called if the selection of the view changed
	 * 
	 * @param pSelectedRowNum the newly selected row
	 */
	protected void viewSelectionChanged(int pSelectedRowNum) {
		lastSelectionIndex = pSelectedRowNum;
	}

	/**
	 * Selects the given index in the view, or the previous one if the index is
	 * now past the end.
	 * 
	 * @param previousIndex the index selected before
	 */
	public void moveSelectionIndex(int previousIndex) {
		// After a removal the old index equals the row count when the last row went, so the row
		// before it is selected instead; e.g. 5 rows, index 4 removed, 4 rows left, index 3 gets
		// selected.
		int index = previousIndex == getRowCount() ? previousIndex - 1 : previousIndex;
		// An empty view or a negative index leaves the selection unchanged.
		if (index <= getRowCount() && index >= 0 && getRowCount() != 0) {
			if (getView() instanceof JTable) {
				((JTable) getView()).getSelectionModel().setSelectionInterval(index, index);
			} else if (getView() instanceof JList) {
				((JList) getView()).setSelectedIndex(index);
			}
		} else {
			return;
		}
	}

	/**
	 * Views other than a JTable or JList count as having no rows, so nothing is ever selected in
	 * them.
	 */
	private int getRowCount() {
		if (getView() instanceof JTable) {
			return ((JTable) getView()).getRowCount();
		} else if (getView() instanceof JList) {
			return ((JList) getView()).getModel().getSize();
		}
		return 0;
	}

	/**
	 * The view must be a JTable or JList for selection moves to have any effect.
	 */
	protected abstract Component getView();

	/**
	 * 
	 * @return last selected index
	 */
	public int getLastSelectionIndex() {
		return lastSelectionIndex;
	}
}
