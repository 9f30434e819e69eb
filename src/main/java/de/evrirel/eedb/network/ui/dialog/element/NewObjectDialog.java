/*
 * Lets the user name a new element of the dialog's element class, optionally starting from an
 * initial name written into the search field. Clicking a Nameable entry in the list copies its
 * name into that field, so the search text doubles as the new name. For visibility-flagged
 * classes, outside the MOST editor and for internal users, an extra combo box asks for released or
 * protected visibility, read afterwards through getVisibility. Accepting goes through canAccept,
 * which can veto the close, while apply does nothing.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.tellevo.util.StringUtilities;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog for creating new objects in General Tab
 */
public class NewObjectDialog extends ElementListDialog {
	public static final String RELEASED = "freigegeben";  //$NON-NLS-1$
	public static final String PROTECTED = "gesperrt";  //$NON-NLS-1$
	
	private static final String NEW_ICON = "dialog.newObject.icon";
	private static final String DESCRIPTION = "dialog.newObject.description";
	private JComboBox visibleComboBox;
	/**
	 * Evaluated once, after the superclass constructor returns and before this constructor's body
	 * runs, so the element class and factory must already be set by then.
	 */
	private boolean needsVisibilityControl = IVisibilityFlag.class.isAssignableFrom(getElementClass()) 
						&& !ApplicationContext.isMOSTEditor() 
						&& getFactory().getUser().isInternalUser();
	private String initialName;

	@SuppressWarnings("unchecked")
	public NewObjectDialog(Frame owner, Factory factory, Class elementClass, String pInitialName) {
		super(owner, factory, elementClass,
			false);
		initialName = pInitialName;
	}

	@Override
	protected JComponent buildHeader() {
		return new HeaderPanel(ElementResources.getName(getElementClass()),
				ResourceUtils.getString(DESCRIPTION), ResourceUtils.getIcon(NEW_ICON));
	}

	@Override
	public void doApply() {
	}

	@SuppressWarnings("unchecked")
	protected JComboBox getVisibleComboBox() {
		// Created lazily and kept, so the panel, canAccept and getVisibility all see the same
		// combo box; it starts on RELEASED.
		if (visibleComboBox == null) {
			visibleComboBox = new JComboBox(new Object[] { RELEASED, PROTECTED });
			visibleComboBox.setName("visibleComboBox"); //$NON-NLS-1$
			visibleComboBox.setSelectedItem(RELEASED);
		}
		return (visibleComboBox);
	}

	@Override
	public ElementListPanel buildMainPanel() {
		final ElementListPanel lMainPanel = super.buildMainPanel();
		if (initialName != null) {
			lMainPanel.getSearchField().setText(initialName);
		}
		
		// Assumes the superclass panel uses a FormLayout; the two appended rows are a related gap
		// and a default row that hold the visibility panel.
		FormLayout fl = (FormLayout) lMainPanel.getLayout();
		if (needsVisibilityControl) {
			fl.appendRow(FormFactory.RELATED_GAP_ROWSPEC);
			fl.appendRow(FormFactory.DEFAULT_ROWSPEC);
			JPanel panel = new JPanel();
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			panel.setLayout(flowLayout);
			panel.setName("panel");
			panel.add(new JLabel("Sichtbarkeit Fremdmarke"));
			panel.add(getVisibleComboBox());
			// Placed at column 1, row 6, spanning three columns.
			lMainPanel.add(panel, new CellConstraints(1, 6, 3, 1));
		}
		// A click on a Nameable entry overwrites the search text with its name; other entries
		// leave the text as typed.
		lMainPanel.addClickAction(new AbstractAction() {
			
			public void actionPerformed(ActionEvent event) {
				Object selectedObject = lMainPanel.getSelectedObject();
				if (selectedObject instanceof Nameable) {
					lMainPanel.getSearchField().setText(((Nameable)selectedObject).getName());
				}
			}
		});
		return lMainPanel;
	}
	
	
	@Override
	public void doAccept() {
		if (canAccept())
			super.doAccept();
	}

	private boolean canAccept() {
		// Checked first, so a missing visibility choice is reported before any name check.
		if (needsVisibilityControl && getVisibleComboBox().getSelectedItem() == null) {
			EEDBOptionPane.showMessageDialog(getParent(), "NEW_ELEMENT_DIALOG_VISIBILITY_UNSET");
			return false;
		}
		
		// Only ProcessingModule gets name validation: the search text must be non-empty and must
		// pass the unique-name check, otherwise the dialog stays open.
		if (getElementClass() == ProcessingModule.class) {
			if (StringUtilities.isEmpty(getSearchText()) && getElementClass() == ProcessingModule.class) {
				EEDBOptionPane.showDialog(JOptionPane.INFORMATION_MESSAGE,
						"Bitte geben Sie einen Namen f\u00fcr das neue Element ein");
				return false;
			}
			if (!MainController.getInstance().checkElementUniqueName(getSearchText(), null, ProcessingModule.class, true)) {
				return false;
			}
		}
		
		return true;
	}

	public boolean getVisibility() {
		// Reference comparison works because the combo box holds the RELEASED constant itself;
		// PROTECTED or no selection yields false.
		return getVisibleComboBox().getSelectedItem() == RELEASED;
	}
	
}
