/*
 * Swing details panel that shows a MOST FBlock's protocol identifier, its derived kind name, its
 * access visibility, its function groups and its function instances, and lets the user edit them
 * in place. Each component is created by its getter on first use; initialize places them on a
 * 13-row form, and setFactory drops the function-group section in the MOST editor. setModel and
 * setFBlock load a block into the components. The component listeners then write edits straight
 * back to that block, and every add, remove or create button changes the block and calls
 * initializeLists to refresh both lists. Listeners that call getFBlock() without a null check rely
 * on a block having been loaded first.
 */
package de.evrirel.eedb.network.ui.most.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AccessVisibility;
import de.evrirel.eedb.network.businessobjects.most.IllegalRemoveFunctionException;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionInstance;
import de.evrirel.eedb.network.businessobjects.most.MOSTSpecificationException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelNewAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.ConfigurableListCellRenderer;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.ui.tree.decorator.most.MOSTFunctionDecorator;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The <code>MOSTFBlockUIDetails</code> is the details UI representation of a
 * fblock with all it's attributes which can be viewed/edited.
 * 
 */
public class MOSTFBlockUIDetails extends CaptionPanel {

	/**
	 * One static bundle shared by every instance supplies the caption, the label texts and the
	 * separator titles.
	 */
	private static ResourceBundle resGUI = GUIResources.getBundle();
	private PanelNewAddRemove panelNewAddRemoveFunctions;
	private PanelNewAddRemove panelNewAddRemoveFunctionGroups;

	/** the fblock which is shown/edited by this panel */
	private MOSTFBlock fBlock = null;

	/**
	 * Each component field stays null until its getter builds and wires it, so other code must go
	 * through the getter rather than read the field.
	 */
	private JLabel identifierLabel = null;
	private JIntegerHexField identifierField = null;
	private JLabel kindLabel = null;
	private JTextField kindValueTextField;
	private JLabel visibilityLabel = null;
	private JComboBox visibilityComboBox = null;
	private JList functionGroupsList = null;
	private JList functionsList = null;

	/** the separator for the Function Group components */
	private JComponent groupSeparator = null;

	/** the separator for the Function components */
	private JComponent functionSeparator = null;

	/**
	 * Initializes the GUI.
	 */
	public MOSTFBlockUIDetails() {
		super();
		// initialize calls every component getter, so all components and their listeners exist
		// once the constructor returns, while fBlock is still null.
		initialize();
		setName("MOSTFBlockUIDetails");
	}

	@Override
	public void setFactory(Factory newFactory) {
		super.setFactory(newFactory);
		// In the MOST editor the function-group section is dropped: the separator and group panel
		// are removed first, because FormLayout refuses to remove a row that still holds a
		// component. Rows 9, 8, 7 and 6 then go from highest to lowest, so no index shifts before
		// its own removal. Former rows 10 to 13 become rows 6 to 9, moving the function separator
		// and panel up.
		if (ApplicationContext.isMOSTEditor()) {
			FormLayout lFormLayout = (FormLayout) getLayout();
			remove(getGroupSeparator());
			remove(getPanelNewAddRemoveFunctionGroups());
			lFormLayout.removeRow(9);
			lFormLayout.removeRow(8);
			lFormLayout.removeRow(7);
			lFormLayout.removeRow(6);
		}
	}

	private void initialize() {
		setSize(722, 653);

		// build the text strings so they can be translated
		setCaption(resGUI.getString("MOSTFBlockUIDetails.caption.text"));

		// define the classification of this panel so UIController can take care
		// of it.
		setPanelClassification(DETAILS);

		setBorder(Borders.DIALOG_BORDER);

		// Column 1 holds right-aligned labels, column 2 is a gap, and columns 3 and 4 share extra
		// width. Odd rows hold content and even rows are gaps. Rows 9 and 13, the two list panels,
		// grow to take extra height. Rows 7 and 11 hold the separators.
		FormLayout layout = new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("right:default"),
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("default:grow(1.0)"),
						ColumnSpec.decode("default:grow(1.0)"),
				},
				new RowSpec[] {
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.PARAGRAPH_GAP_ROWSPEC,
						FormFactory.PREF_ROWSPEC,	// 7
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:pref:grow(1.0)"),
						FormFactory.PARAGRAPH_GAP_ROWSPEC,
						FormFactory.PREF_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:pref:grow(1.0)"),
				});
		// Grouping columns 3 and 4 forces equal widths, so the edit fields, placed only in column
		// 3, always get half of the space right of the labels.
		layout.setColumnGroups(new int[][] { { 3, 4 } });
		setLayout(layout);
		CellConstraints cc = new CellConstraints();
		add(getIdentifierLabel(), cc.xy(1, 1));
		add(getIdentifierField(), cc.xy(3, 1));
		add(getKindLabel(), cc.xy(1, 3));
		add(getKindValueTextField(), cc.xy(3, 3));
		add(getVisibilityLabel(), cc.xy(1, 5));
		add(getVisibilityComboBox(), cc.xy(3, 5));
		add(getGroupSeparator(), cc.xyw(1, 7, 4));
		add(getFunctionSeparator(), cc.xyw(1, 11, 4));
		// CellConstraints(1, 9, 4, 1) is column 1, row 9, spanning four columns and one row, the
		// same as cc.xyw(1, 9, 4).
		add(getPanelNewAddRemoveFunctionGroups(),
				new CellConstraints(1, 9, 4, 1));
		add(getPanelNewAddRemoveFunctions(),
				new CellConstraints(1, 13, 4, 1));
	}

	@Override
	public void setModel(Object model) {
		// Any model that is not a MOSTFBlock fails here with a ClassCastException.
		setFBlock((MOSTFBlock) model);
	}

	/**
	 * @param newFBlock the new fblock which has to be shown/edited by this panel
	 */
	public final void setFBlock(MOSTFBlock newFBlock) {
		// Passing the block that is already shown does nothing, so the fields are not reloaded;
		// use initializeLists to refresh the lists after edits. Passing null stores null but
		// leaves the previous values on screen.
		if (fBlock != newFBlock) {
			// fBlock is assigned before any field is filled, so listeners fired by the setters
			// below act on the new block rather than the previous one.
			fBlock = newFBlock;
			if (getFBlock() != null) {
				getIdentifierField().setNumber(getFBlock().getProtocolId());
				if (preselectHex()) {
					getIdentifierField().selectHexValue();
				} else {
					getIdentifierField().selectDecimalValue();
				}
				initializeLists();
				getKindValueTextField().setText(getFBlock().getFBlockKindName());
				// Selecting by name fires the visibility listener when the selection changes,
				// which writes the same name back to the block. A name not among the combo items
				// leaves the selection unchanged.
				getVisibilityComboBox().setSelectedItem(getFBlock().getAccessVisibilityAsString());
			}
		}
	}

	/**
	 * @return true if the panel should use hex per prefernces
	 */
	private boolean preselectHex() {
		// In the MOST editor the inherited HEX_MODE setting decides the display base for every
		// block. Elsewhere the base stored on the block is used, as saved by the hex/decimal
		// overrides in getIdentifierField.
		if (ApplicationContext.isMOSTEditor()) {
			return HEX_MODE;
		}
		return getFBlock().isProtocolIdHexValue();
	}

	/**
	 * @return the fblock belonging to this panel.
	 */
	private final MOSTFBlock getFBlock() {
		return fBlock;
	}

	/**
	 * @return the identifier field.
	 */
	private final JIntegerHexField getIdentifierField() {
		if (identifierField == null) {
			// The overrides store the user's choice of display base on the current block, so the
			// next setFBlock for that block outside the MOST editor preselects the same base.
			identifierField = new JIntegerHexField() {
				@Override
				protected void hexWasChosen() {
					super.hexWasChosen();
					getFBlock().setProtocolIdHexValue(true);
				}

				@Override
				protected void decimalWasChosen() {
					super.decimalWasChosen();
					getFBlock().setProtocolIdHexValue(false);
				}
			};
			identifierField.setName("identifierField");

			identifierField.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(final PropertyChangeEvent e) {
					// On a "number" change the new value is written as the block's protocol id,
					// and the kind text is then re-read from the block, so the read-only kind
					// always matches the current id.
					if (e.getPropertyName().equals("number")) {
						getFBlock().setProtocolId(getIdentifierField().getNumber());
						getKindValueTextField().setText(getFBlock().getFBlockKindName());
					}
				}
			});
		}
		return identifierField;
	}

	/**
	 * @return the identifier label.
	 */
	private final JLabel getIdentifierLabel() {
		if (identifierLabel == null) {
			identifierLabel = new JLabel();
			identifierLabel.setText(resGUI
					.getString("MOSTFBlockUIDetails.label.identifier"));
		}
		return identifierLabel;
	}


	/**
	 * @return the kind value text field.
	 */
	private final JTextField getKindValueTextField() {
		if (kindValueTextField == null) {
			kindValueTextField = new JTextField();
			kindValueTextField.setName("kindValueTextField");
			// Read-only: the kind is only ever filled from getFBlockKindName after the identifier
			// changes or a block is loaded.
			kindValueTextField.setEditable(false);
			kindValueTextField.setText(" ");
		}
		return kindValueTextField;
	}

	/**
	 * @return the kind label.
	 */
	private final JLabel getKindLabel() {
		if (kindLabel == null) {
			kindLabel = new JLabel();
			kindLabel.setText(resGUI
					.getString("MOSTFBlockUIDetails.label.kind"));
		}
		return kindLabel;
	}

	/**
	 * @return the visibility combo box.
	 */
	private final JComboBox getVisibilityComboBox() {
		if (visibilityComboBox == null) {
			visibilityComboBox = new JComboBox();
			visibilityComboBox.setName("visibilityComboBox");
			// The listener is registered before the items are added. Adding the first item to the
			// empty combo selects it and fires this listener, and the null check skips that
			// because no block is loaded during construction. Each change fires for both the
			// deselected and the selected item, and both calls write the currently selected name.
			visibilityComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(final ItemEvent e) {
					if (getFBlock() != null) {
						try {
							getFBlock().setAccessVisibilityAsString(
							(String) getVisibilityComboBox().getSelectedItem());
						} catch (MOSTSpecificationException ex) {
							// A name the block rejects escapes the event handler as an unchecked
							// exception; the combo selection is not reverted.
							throw new RuntimeException(ex);
						}
					}
				}
			});
			// The combo holds the name string of each AccessVisibility instance, which is why
			// setFBlock and this listener exchange plain strings with the block.
			for (Object element : AccessVisibility.getAllInstances()) {
				AccessVisibility accessVisibility = (AccessVisibility) element;
				visibilityComboBox.addItem(accessVisibility.getName());
			}
		}
		return visibilityComboBox;
	}

	/**
	 * @return the visibility label.
	 */
	private final JLabel getVisibilityLabel() {
		if (visibilityLabel == null) {
			visibilityLabel = new JLabel();
			visibilityLabel.setText(resGUI
					.getString("MOSTFBlockUIDetails.label.visibility"));
		}
		return visibilityLabel;
	}

	/**
	 * @return the functiongroups list.
	 */
	private JList getFunctionGroupsList() {
		if (functionGroupsList == null) {
			functionGroupsList = new JList();
			functionGroupsList
			.setCellRenderer(ElementListCellRenderer.getInstance());
			functionGroupsList.addMouseListener(new MouseAdapter() {
				public void mouseClicked(final MouseEvent e) {
					// On a double click the selected group is mapped to the factory's original
					// version of the object. When that is null nothing happens. Otherwise the
					// current element is saved before the tree is expanded and the group is
					// selected there, so the move does not leave this panel's edits unsaved.
					if (e.getClickCount() == 2) {
						DBObject lSelectedObject = getFactory()
								.getOriginalVersionOfObject(
										(DBObject) getFunctionGroupsList()
												.getSelectedValue());
						if (lSelectedObject != null) {
							MainController.getInstance()
									.cmdSaveElement(true);
							UIController.getUIController()
									.expandSelectedObjectInTree(this);
							UIController.getUIController().setSelectedObject(
									lSelectedObject, false);
						}
					}
				}
			});

			functionGroupsList.setVisibleRowCount(2);
			// Events are ignored while the selection is still adjusting. The Remove button is
			// enabled only when some row is selected and the panel is editable.
			functionGroupsList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(final ListSelectionEvent e) {
					if (!e.getValueIsAdjusting()) {
						if (getFunctionGroupsList().getSelectedIndex() == -1) {
							getPanelNewAddRemoveFunctionGroups().getRemoveButton()
									.setEnabled(false);
						} else {
							getPanelNewAddRemoveFunctionGroups().getRemoveButton()
									.setEnabled(isEditable());
						}
					}
				}
			});
			functionGroupsList.setName("functionGroupsList");

		}
		return functionGroupsList;
	}

	/**
	 * Cell renderer with reference count.
	 */
	static class ReferenceCountCellRenderer extends ConfigurableListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			Component c = super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
			MOSTFunctionInstance i = (MOSTFunctionInstance) value;
			setText(MOSTFunctionDecorator.getSharedName(i.getFunction(),i.getSharedReference(),true));
			return c;
		}
	}

	/**
	 * @return the functions list.
	 */
	private JList getFunctionsList() {
		if (functionsList == null) {
			functionsList = new JList();
			// Only the MOST editor uses the shared-name renderer; elsewhere the list keeps JList's
			// default renderer.
			if (ApplicationContext.isMOSTEditor()) {
				functionsList
				.setCellRenderer(new ReferenceCountCellRenderer());
			}
			functionsList.addMouseListener(new MouseAdapter() {
				public void mouseClicked(final MouseEvent e) {
					if (e.getClickCount() == 2) {
						MOSTFunctionInstance i = (MOSTFunctionInstance)
						getFunctionsList().getSelectedValue();
						// Unlike the group list, an empty selection is caught here, and navigation
						// goes to the function behind the instance, not to the instance itself.
						if (i == null) {
							return;
						}
						DBObject lSelectedObject = getFactory()
								.getOriginalVersionOfObject(i.getFunction());
						if (lSelectedObject != null) {
							MainController.getInstance()
									.cmdSaveElement(true);
							UIController.getUIController()
									.expandSelectedObjectInTree(this);
							UIController.getUIController().setSelectedObject(
									lSelectedObject, false);
						}
					}
				}
			});

			functionsList.setVisibleRowCount(4);
			functionsList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(final ListSelectionEvent e) {
					if (!e.getValueIsAdjusting()) {
						// Remove follows the Add button's enabled state here, while the group list
						// uses isEditable.
						if (getFunctionsList().getSelectedIndex() == -1) {
							getPanelNewAddRemoveFunctions().getRemoveButton()
									.setEnabled(false);
						} else {
							getPanelNewAddRemoveFunctions().getRemoveButton()
									.setEnabled(getPanelNewAddRemoveFunctions().getAddButton().isEnabled());
						}
					}
				}
			});
			functionsList.setName("functionsList");
		}
		return functionsList;
	}

	/**
	 * Initializes all lists on this panel.
	 */
	public void initializeLists() {
		// setListData replaces each list's model, which clears its selection. The selection
		// listeners then disable both Remove buttons. A block must be loaded, since getFBlock() is
		// dereferenced directly.
		getFunctionGroupsList().setListData(getFBlock().getFunctionGroupsOrderByName().toArray());
		getFunctionsList().setListData(getFBlock().getFunctionInstancesOrderByID(null).toArray());
	}

	/**
	 * Separator for the Functions.
	 *
	 * @return Separator
	 */
	private JComponent getFunctionSeparator() {
		if (functionSeparator == null) {
			functionSeparator = DefaultComponentFactory
					.getInstance()
					.createSeparator(
							resGUI
							.getString("MOSTFBlockUIDetails.separator.functions"));
			functionSeparator.setName("functionSeparator");
		}
		return functionSeparator;
	}

	/**
	 * Separator for Function Groups.
	 *
	 * @return Separator
	 */
	private JComponent getGroupSeparator() {
		if (groupSeparator == null) {
			groupSeparator = DefaultComponentFactory
					.getInstance()
					.createSeparator(
							resGUI
							.getString("MOSTFBlockUIDetails.separator.functionGroups"));
			groupSeparator.setName("groupSeparator");
		}
		return groupSeparator;
	}

	/**
	 * A panel to add/remove function groups to/from the fblock.
	 * @return panel for adding/removing the function groups
	 */
	protected PanelNewAddRemove getPanelNewAddRemoveFunctionGroups() {
		if (panelNewAddRemoveFunctionGroups == null) {
			panelNewAddRemoveFunctionGroups = new PanelNewAddRemove(this);
			panelNewAddRemoveFunctionGroups.getCreateAndAddButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(final ActionEvent e) {
							// A null result leaves the block untouched. Otherwise the new group is
							// registered with the factory and that registered object is added to
							// the block. The element cache is marked for reload and the lists are
							// refreshed. The element is saved before the tree selects the original
							// version of the new group.
							Object obj = MainController.getInstance()
									.cmdNewElementOfTypeNoTransaction(MOSTFunctionGroup.class);
							if (obj != null) {
								MOSTFunctionGroup mostFunctionGroup =
									(MOSTFunctionGroup) getFactory().registerObject(obj);
								ElementCache.markReload();
								MOSTFBlockUIDetails.this.getFBlock()
										.addFunctionGroup(mostFunctionGroup);
								initializeLists();
								MainController.getInstance().cmdSaveElement(true);
								UIController.getUIController()
										.expandSelectedObjectInTree(this);
								UIController.getUIController().setSelectedObject(
										getFactory().getOriginalVersionOfObject(
												mostFunctionGroup), true);
							}
						}
					});
			panelNewAddRemoveFunctionGroups.getRemoveButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(final ActionEvent e) {
							// remove all selected instances
							Object[] functionGroups = getFunctionGroupsList().getSelectedValues();
							for (Object functionGroupObject : functionGroups) {
								MOSTFunctionGroup functionGroup = (MOSTFunctionGroup) functionGroupObject;
								MOSTFBlockUIDetails.this.getFBlock().removeFunctionGroup(functionGroup);
							}
							initializeLists();
						}
					});
			panelNewAddRemoveFunctionGroups.getAddButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(final ActionEvent e) {
							// open dialog to choose the Function Group
							ElementListDialog dialog = new ElementListDialog(getFactory(),
									MOSTFunctionGroup.class, 2, false);
							dialog.open();
							if (dialog.hasBeenCanceled()) {
								return;
							}
							// Each chosen object is registered with the factory before being
							// added, so the block holds the factory's objects. No save is
							// triggered here, unlike the create button.
							Collection functionGroups =
								dialog.getSelectedObjects();
							for (Iterator it = functionGroups.iterator();
							it.hasNext();) {
								MOSTFunctionGroup functionGroup = (MOSTFunctionGroup) getFactory()
										.registerObject(it.next());
								MOSTFBlockUIDetails.this.getFBlock().addFunctionGroup(functionGroup);
							}
							initializeLists();
						}
					});
			// The list is shown inside the panel's own scroll pane, so the panel's buttons and
			// list stay together in the layout.
			panelNewAddRemoveFunctionGroups.getScrollPane().setViewportView(getFunctionGroupsList());
			panelNewAddRemoveFunctionGroups.setName("panelNewAddRemoveFunctionGroups");
		}
		return panelNewAddRemoveFunctionGroups;
	}

	/**
	 * A panel to add/remove functions to/from the fblock.
	 * @return panel for adding/removing the functions
	 */
	protected PanelNewAddRemove getPanelNewAddRemoveFunctions() {
		if (panelNewAddRemoveFunctions == null) {
			panelNewAddRemoveFunctions = new PanelNewAddRemove(this);
			panelNewAddRemoveFunctions.getCreateAndAddButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(final ActionEvent e) {
							Object obj = MainController.getInstance()
									.cmdNewElementOfTypeNoTransaction(MOSTFunction.class);
							if (obj != null) {
								MOSTFunction mostFunction = (MOSTFunction)getFactory()
										.registerObject(obj);
								ElementCache.markReload();
								MOSTFBlockUIDetails.this.getFBlock().addFunction(mostFunction);
								initializeLists();
								MainController.getInstance().cmdSaveElement(true);
								UIController.getUIController()
								.expandSelectedObjectInTree(this);
								UIController.getUIController()
								.setSelectedObject(getFactory().getOriginalVersionOfObject(mostFunction),
										true);
							}
						}
					});
			panelNewAddRemoveFunctions.getRemoveButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(final ActionEvent e) {
							// remove all selected instances
							List<?> functionsInstances = getFunctionsList().getSelectedValuesList();

							// The first selected index (-1 when nothing is selected) is read
							// before removal, because initializeLists clears the selection. It is
							// then handed to moveSelectionIndex to place the selection near the
							// removed rows.
							int index = getFunctionsList().getSelectedIndex(); // for selection changes
							for (Object functionsInstance : functionsInstances) {
								// The function behind each instance is removed, not the instance.
								// A refused removal shows its message and the loop continues with
								// the remaining selections.
								AbstractFunction function = ((MOSTFunctionInstance) functionsInstance).getFunction();
								try {
									MOSTFBlockUIDetails.this.getFBlock().removeFunctionChecked(function);
								} catch (IllegalRemoveFunctionException ex) {
									EEDBOptionPane.showMessageDialog(ex);
								}
							}
							initializeLists();
							panelNewAddRemoveFunctions.moveSelectionIndex(index);

						}
					});
			panelNewAddRemoveFunctions.getAddButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(final ActionEvent e) {
							// open dialog to choose the Function
							ElementListDialog dialog = new ElementListDialog(getFactory(),
									MOSTFunction.class, 2, false);
							dialog.open();
							if (dialog.hasBeenCanceled()) {
								return;
							}
							Collection functions =
								dialog.getSelectedObjects();
							for (Iterator it = functions.iterator();
							it.hasNext();) {
								// Chosen functions go through the same register-then-add path as
								// function groups, and the lists are refreshed once after all are
								// added.
								MOSTFunction function = (MOSTFunction) getFactory()
										.registerObject(it.next());
								MOSTFBlockUIDetails.this.getFBlock().addFunction(function);
							}
							initializeLists();
						}
					});
			panelNewAddRemoveFunctions.getScrollPane().setViewportView(getFunctionsList());
			panelNewAddRemoveFunctions.setName("panelNewAddRemoveFunctions");

		}
		return panelNewAddRemoveFunctions;
	}
}
