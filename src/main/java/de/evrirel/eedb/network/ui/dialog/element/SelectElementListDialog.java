/*
 * Shows a list of elements inside a JExtendedOptionPane and reports what the user picked. Each
 * static helper calls newDialog to copy the given collection into a fresh list model. It then sets
 * how the list may be selected, shows the pane with a message and title looked up by key in the
 * GUI bundle, and reads the selection only after OK. The string constants are those message keys.
 * The constructor runs initialize, which pulls the list and its scroll pane through the lazy
 * getters, so a subclass can override initialize to lay out a different component tree.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import de.evrirel.eedb.network.ui.dialog.UnselectableListSelectionModel;
import de.evrirel.eedb.network.ui.dialog.JExtendedOptionPane;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SelectElementListDialog extends javax.swing.JPanel
{
	/**
	 * Keys into the GUI bundle, passed as messageId; the text shown is whatever the bundle maps
	 * each key to.
	 */
	public final static String CHOOSE_ELEMENT = "SelectElementListDialog.ChooseElement.Message.Text";
	public final static String CHOOSE_ELEMENTS = "SelectElementListDialog.ChooseElements.Message.Text";
	public final static String INSERT_NEW_ELEMENTS = "SelectElementListDialog.InsertNewElements.Message.Text";
	public final static String SHOW_DELETE_ELEMENTS = "SelectElementListDialog.ShowDeleteElements.Message.Text";
	public final static String CHOOSE_ELEMENTS_FOR_RIGHTS_ADD = "SelectElementListDialog.ChooseElementsForRightsAdd.Message.Text";
	public final static String CHOOSE_ELEMENTS_FOR_RIGHTS_REMOVE = "SelectElementListDialog.ChooseElementsForRightsRemove.Message.Text";
	public final static String SHOW_CONFIGURATIONS_FOR_OPEN = "SelectElementListDialog.ShowConfigurationsForOpen.Message.Text";
	public final static String CHOOSE_MODULES_FOR_ADDING = "SelectElementListDialog.ChooseModulesForAdding.Message.Text";
	protected final static String TITLE = "SelectElementListDialog.Title.Text";

	/**
	 * Loaded once when the class is initialized; getString with a key the bundle lacks throws
	 * MissingResourceException.
	 */
	private static java.util.ResourceBundle resGUI = java.util.ResourceBundle.getBundle("GUI");

	public SelectElementListDialog()
	{
		super();
		initialize();
		// Set after initialize has run, so this name replaces the one initialize assigns.
		this.setName("SelectElementListDialog");
	}

	private JScrollPane scrollPane1 = null;
	private JList elementList = null;

	protected JList getElementList()
	{
		if (elementList == null)
		{
			elementList = new JList();
			elementList.setCellRenderer(new ElementListCellRenderer());
			elementList.setVisibleRowCount(20);
			elementList.setBounds(0, 0, 160, 120);
			elementList.setName("elementList");
		}
		return elementList;
	}

	private void setListSelectable(boolean bSelectable)
	{
		if (bSelectable)
		{
			getElementList().setSelectionModel(new DefaultListSelectionModel());
		}
		else
		{
			getElementList().setSelectionModel(new UnselectableListSelectionModel());
		}
		// Applied after the swap so that whichever model was installed is limited to one row; a
		// new DefaultListSelectionModel would otherwise allow multiple intervals.
		getElementList().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * This method initializes jScrollPane1
	 * 
	 * @return javax.swing.JScrollPane
	 */
	protected JScrollPane getJScrollPane1()
	{
		if (scrollPane1 == null)
		{
			scrollPane1 = new JScrollPane();
			// The getter is re-entered here, but scrollPane1 is already assigned, so the call
			// returns at once instead of recursing.
			getJScrollPane1().setViewportView(getElementList());
			scrollPane1.setName("scrollPane1");
		}
		return scrollPane1;
	}

	/**
	 * This method initializes this
	 * 
	 */
	protected void initialize()
	{
		this.setName("SelectOpTypeDialog");
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.setSize(160, 120);
		add(getJScrollPane1(), getJScrollPane1().getName());
	}

	/**
	 * Copies the elements in the collection's iteration order; an empty collection yields an empty
	 * list.
	 */
	protected static SelectElementListDialog newDialog(Collection elements)
	{
		final SelectElementListDialog dialog = new SelectElementListDialog();
		final DefaultListModel listModel = new DefaultListModel();
		final Iterator elemIter = elements.iterator();
		while (elemIter.hasNext())
		{
			listModel.addElement(elemIter.next());
		}
		dialog.getElementList().setModel(listModel);
		return dialog;
	}

	public static Collection showMultipleSelectionInputDialog(Component parentComponent, Collection elements)
	{
		return showMultipleSelectionInputDialog(parentComponent, elements, CHOOSE_ELEMENTS);
	}

	public static Collection showMultipleSelectionInputDialog(Component parentComponent, Collection elements, String messageId)
	{
		final SelectElementListDialog dialog = newDialog(elements);
		// Switched to multiple intervals so several rows can be picked. The result lists them in
		// ascending row order as a fixed-size list, and it is empty when OK is pressed with
		// nothing selected.
		dialog.getElementList().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		final int option = JExtendedOptionPane.showDialog(parentComponent, resGUI.getString(messageId), dialog, resGUI
				.getString(TITLE), JOptionPane.OK_CANCEL_OPTION);
		if (option == JOptionPane.OK_OPTION)
		{

			return Arrays.asList(dialog.getElementList().getSelectedValues());
		}
		else
		{
			// Cancel and closing the pane both end here, so null means no choice was confirmed,
			// unlike an empty list.
			return null;
		}
	}

	public static int showSingleSelectionConfirmDialog(Component parentComponent, Collection elements,
			String messageId)
	{
		final SelectElementListDialog dialog = newDialog(elements);
		// The list is only shown, not usable, and the caller gets the raw option code to tell OK
		// from Cancel.
		dialog.getElementList().setEnabled(false);
		return JExtendedOptionPane.showDialog(parentComponent, resGUI.getString(messageId), dialog, resGUI
				.getString(TITLE), JOptionPane.OK_CANCEL_OPTION);
	}

	public static Object showSingleSelectionInputDialog(Component parentComponent, Collection elements)
	{
		return showSingleSelectionInputDialog(parentComponent, elements, CHOOSE_ELEMENT);
	}

	public static Object showSingleSelectionInputDialog(Component parentComponent, Collection elements,
			String messageId)
	{
		final SelectElementListDialog dialog = newDialog(elements);
		final int option = JExtendedOptionPane.showDialog(parentComponent, resGUI.getString(messageId), dialog, resGUI
				.getString(TITLE), JOptionPane.OK_CANCEL_OPTION);
		if (option == JOptionPane.OK_OPTION)
		{
			// JList starts in multiple-interval mode, so with several rows picked this returns the
			// lowest-index one. With none picked it returns null, the same value that Cancel
			// gives.
			return dialog.getElementList().getSelectedValue();
		}
		else
		{
			return null;
		}
	}

	public static void showSingleSelectionMessageDialog(Component parentComponent, Collection elements, String messageId)
	{
		final SelectElementListDialog dialog = newDialog(elements);
		// Installs the unselectable model so the list is view-only; the option the pane returns is
		// discarded.
		dialog.setListSelectable(false);
		JExtendedOptionPane.showDialog(parentComponent, resGUI.getString(messageId), dialog, resGUI.getString(TITLE),
				JOptionPane.DEFAULT_OPTION);
	}
}
