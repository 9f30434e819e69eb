/*
 * Shows the functions of a MOST function group in a list and lets the user remove selected ones,
 * add existing ones picked in a dialog, or create and add a new one. The list and the button panel
 * are built lazily by their getters, and getPanelNewAddRemove wires the three buttons and puts the
 * list into the panel's scroll pane. Every change goes through the group held in fGroup and ends
 * with initializeLists, which reloads the list from the group sorted by name.
 */
package de.evrirel.eedb.network.ui.most.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.ui.common.PanelNewAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.ConfigurableListCellRenderer;
import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MOSTFunctionGroupUIDetails extends CaptionPanel {

	/**
	 * Created on the first call to getPanelNewAddRemove; it holds the buttons and the scroll pane
	 * that shows functionsList.
	 */
	private PanelNewAddRemove panelNewAddRemove;

	/**
	 * Group whose functions are shown; every button action reads and changes it, so those actions
	 * need a group to be set first.
	 */
	private MOSTFunctionGroup fGroup = null;
	private JList functionsList = null;
	
	public MOSTFunctionGroupUIDetails() {
		super();

		initialize();
		
		this.setName("MOSTFunctionGroupUIDetails");
	}

	private void initialize() {
		this.setSize(770, 541);

		setCaption("Details");
		setBorder(Borders.DIALOG_BORDER);

		// One growing column. Row 1 holds the separator and row 3 the button panel, which takes
		// any extra height; rows 2 and 4 are 3dlu gaps.
		FormLayout formLayout = new FormLayout(
				new ColumnSpec[] { ColumnSpec.decode("pref:grow(1.0)"),},
				new RowSpec[] { FormFactory.PREF_ROWSPEC,
						RowSpec.decode("3dlu"),
						RowSpec.decode("fill:pref:grow(1.0)"),
						RowSpec.decode("3dlu"),
						FormFactory.PREF_ROWSPEC,});
		
		this.setLayout(formLayout);

		CellConstraints cc = new CellConstraints();

		this.add(DefaultComponentFactory.getInstance().createSeparator(
				"Funktionen"), cc.xyw(1, 1, 1));

		setPanelClassification(DETAILS);
		this.add(getPanelNewAddRemove(), new CellConstraints(1, 3));
	}
	
	/**
	 * Sets the model.
	 * 
	 * @param object the object
	 */
	public void setModel(Object object) {
		// Anything that is not a MOSTFunctionGroup makes the cast throw ClassCastException; null
		// passes the cast.
		setFunctionGroup((MOSTFunctionGroup) object);
	}


	public final void setFunctionGroup(MOSTFunctionGroup fGroup) {
		// Reference comparison: setting the same group again does not reload the list, and setting
		// null stores it without touching the list, which keeps showing the previous group's
		// functions.
		if (this.fGroup != fGroup) {
			this.fGroup = fGroup;
			if (getFunctionGroup() != null) {
				initializeLists();
			}
		}

	}


	private final MOSTFunctionGroup getFunctionGroup() {
		return this.fGroup;
	}


	private JList getFunctionsList() {
		if (this.functionsList == null) {
			this.functionsList = new JList();
			// On a double click, saves the element being edited and then selects in the tree the
			// object the factory returns for the selected function; nothing happens when that
			// lookup yields null.
			this.functionsList.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						Object lSelectedObject = getFactory()
								.getOriginalVersionOfObject(
										getFunctionsList()
												.getSelectedValue());
						if (lSelectedObject != null) {
							MainController.getInstance().cmdSaveElement(true);
							UIController.getUIController()
									.expandSelectedObjectInTree(this);
							UIController.getUIController().setSelectedObject(
									lSelectedObject, false);
						}
					}
				}
			});
			this.functionsList.setCellRenderer(new ConfigurableListCellRenderer());
			// Four rows are requested as the preferred visible height.
			this.functionsList.setVisibleRowCount(4);
			this.functionsList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Reacts only to the final event of a selection change. Remove is disabled
					// with no selection; with a selection it copies the Add button's enabled
					// state, so it stays off whenever adding is off.
					if (!e.getValueIsAdjusting()) {
						if (MOSTFunctionGroupUIDetails.this.getFunctionsList().getSelectedIndex() == -1) {
							MOSTFunctionGroupUIDetails.this.getPanelNewAddRemove().getRemoveButton().setEnabled(false);
						} else {
							MOSTFunctionGroupUIDetails.this.getPanelNewAddRemove().getRemoveButton().setEnabled(
									MOSTFunctionGroupUIDetails.this.getPanelNewAddRemove().getAddButton().isEnabled());
						}
					}
				}
			});
			this.functionsList.setName("functionsList");
		}
		return this.functionsList;
	}


	/**
	 * Fills the list with the functions of the function group, ordered by name.
	 */
	public void initializeLists() {
		// Passes null to getFunctionsOrderByName and replaces the whole list data with the
		// resulting array; a group must be set.
		this.getFunctionsList().setListData(getFunctionGroup().getFunctionsOrderByName(null).toArray());
	}


	protected PanelNewAddRemove getPanelNewAddRemove() {
		if (this.panelNewAddRemove == null) {
			this.panelNewAddRemove = new PanelNewAddRemove(this);
			this.panelNewAddRemove.getRemoveButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Removes every selected function, then reloads the list once; with nothing
					// selected the loop does nothing and the list is just reloaded.
					Object[] functions = getFunctionsList().getSelectedValues();
					for (int i = 0; i < functions.length; ++i) {
						MOSTFunction function = (MOSTFunction)functions[i];
						getFunctionGroup().removeFunction(function);
					}
					initializeLists();
				}
			});
			this.panelNewAddRemove.getCreateAndAddButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A null result means no element was created, and then nothing else happens.
					Object obj = MainController.getInstance().cmdNewElementOfTypeNoTransaction(MOSTFunction.class);
					if (obj != null) {
						// The new object is registered with the factory before it is added, and
						// the element cache is marked for reload.
						MOSTFunction mostFunction = (MOSTFunction) getFactory().registerObject(obj);
						ElementCache.markReload();

						getFunctionGroup().addFunction(mostFunction);

						initializeLists();
						// After the list is refreshed the current element is saved, then the tree
						// is expanded and the new function selected.
						MainController.getInstance().cmdSaveElement(true);
						UIController.getUIController().expandSelectedObjectInTree(this);
						UIController.getUIController().setSelectedObject(getFactory().getOriginalVersionOfObject(mostFunction), true);
					}
				}
			});
			this.panelNewAddRemove.getAddButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					//Element auswählen
					ElementListDialog dialog = new ElementListDialog(getFactory(), MOSTFunction.class, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, false);
					dialog.open();
					// Cancelling leaves the group unchanged.
					if (dialog.hasBeenCanceled())
						return;
					Collection functions = dialog.getSelectedObjects();
					Iterator it = functions.iterator();
					while (it.hasNext()) {
						// Each chosen object is registered with the factory before it is added to
						// the group; the list is reloaded once, after the loop.
						MOSTFunction function = (MOSTFunction)getFactory().registerObject(it.next());
						getFunctionGroup().addFunction(function);
					}
					initializeLists();
				}
			});
			this.panelNewAddRemove.getScrollPane().setViewportView(getFunctionsList());
			this.panelNewAddRemove.setName("panelNewAddRemove");
		}
		return this.panelNewAddRemove;
	}
}
