/*
 * Shows an element check-box list with apply, OK and cancel buttons, where the apply button is
 * relabelled as inherit. doAccept (also reached by a double click) and doApply both clear the
 * canceled flag and close the dialog, differing only in the inherit flag, which the caller reads
 * through isInherit once the dialog has closed. Preselection of checked entries goes through
 * setSelectedElements.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.common.JFactoryCheckBoxList;
import de.evrirel.eedb.network.ui.controller.UIController;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * Element list dialog that lets the user either accept the selection or inherit it.
 */
public class InheritedElementListDialog extends ElementListDialog {
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	private boolean inherit = false;

	@SuppressWarnings("unchecked")
	public InheritedElementListDialog(Factory pFactory, Class<?> clazz, int selMode, Object object) {
		super(pFactory, clazz, selMode, false);
	}

	@SuppressWarnings("unchecked")
	public InheritedElementListDialog(Collection allObjects, String headerTitle, int selectionMode) {
		super(allObjects, headerTitle, UIController.getUIController().getFactory().getUser(), false);
		setSelectionMode(selectionMode);
	}

	/**
	 * Sets the selected elements and select them in the checked list
	 * @param selMode ListSelectionModel.SINGLE_SELECTION or ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
	 * @param object Mostly an object or an ArrayList of objects which have to be selected
	 */ 
	public void setSelectedElements(int selMode, Object object) {
		// Preselection happens only for a Collection in multiple-interval mode; a single object,
		// or any value in single-selection mode, leaves the list unchanged.
		if ((object instanceof Collection) && (selMode == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION)) {
			getCheckList().setInitialSelected((Collection)object);
		}
	}

	private JFactoryCheckBoxList<?> getCheckList() {
		// Assumes the main panel's element list is a JFactoryCheckBoxList; any other list type
		// makes this cast throw ClassCastException.
		return (JFactoryCheckBoxList<?>)(getMainPanel().getElementList());
	}

	protected JPanel buildButtonPanel() {
		JPanel buttonPanel = ButtonBarFactory.buildRightAlignedBar(new JButton[] { createApplyButton(), createOKButton(true), createCancelButton() });
		buttonPanel.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
		// Relabels the apply button built just above so that the apply action, handled by doApply,
		// is offered to the user as inherit.
		applyButton.setText(resGUI.getString("ConfigurableRelationDialog.inherit"));
		buttonPanel.setName("buttonPanel");
		return buttonPanel;
	}

	@Override
	public JPanel buildContent() {
		JPanel content = new JPanel(new BorderLayout());
		content.setName("contentPanel");
		content.add(buildMainPanel(), BorderLayout.CENTER);
		content.add(buildButtonPanel(), BorderLayout.SOUTH);
		return content;
	}

	@Override
	protected void doubleClicked() {
		doAccept();
	}

	@Override
	public void doAccept() {
		canceled = false;
		// Reset explicitly so that a dialog reused after an inherit choice does not still report
		// isInherit as true.
		inherit = false;
		close();
	}
	
	@Override
	public void doApply() {
		canceled = false;
		inherit = true;
		close();
	}

	public boolean isInherit() {
		return inherit;
	}

}
