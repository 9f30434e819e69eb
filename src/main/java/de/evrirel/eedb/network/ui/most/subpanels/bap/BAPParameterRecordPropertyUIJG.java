package de.evrirel.eedb.network.ui.most.subpanels.bap;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.RecordFieldPosition;
import de.evrirel.eedb.network.ui.common.PanelAddRemoveMove;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.most.subpanels.RecordFieldListCellRenderer;
import de.evrirel.eedb.network.ui.most.subpanels.RecordFieldListModel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class BAPParameterRecordPropertyUIJG extends CaptionPanel {

	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	// begin data fields

	private JList recordFieldList;

	private JLabel felderLabel;

	private PanelAddRemoveMove parameterPanel;

	/**
	 * The model for the list of the record fields.
	 */
	private RecordFieldListModel fieldListModel;

	/**
	 * The edited property.
	 */
	private ParameterRecordProperty parameterRecordProperty = null;

	/**
	 * Sets the model for this UI. In this class it is an instance of
	 * ParameterRecordProperty.
	 * 
	 * @param pObject
	 *            a ParameterRecordProperty or null.
	 */
	public void setModel(Object pObject) {
		// Anything other than a ParameterRecordProperty or null fails here with a
		// ClassCastException.
		setParameterRecordProperty((ParameterRecordProperty) pObject);
	}

	/**
	 * Getter for the current property.
	 * 
	 * @return the current property or null.
	 */
	public final ParameterRecordProperty getParameterRecordProperty() {
		return parameterRecordProperty;
	}

	/**
	 * Setter for the property to modify.
	 * 
	 * @param pParameterRecordProperty
	 *            a ParameterRecordProperty or null.
	 */
	public final void setParameterRecordProperty(
			ParameterRecordProperty pParameterRecordProperty) {
		parameterRecordProperty = pParameterRecordProperty;
		getRecordFieldListModel().setRecordProperty(pParameterRecordProperty);
	}

	/**
	 * Constructor of this class.
	 */
	public BAPParameterRecordPropertyUIJG() {

		super();

		initialize();

		setName("BAPParameterRecordPropertyUIJG");
	}

	/**
	 * Initialize the GUI elements of this form.
	 */
	private void initialize() {
		this.setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)"), }, new RowSpec[] { RowSpec
				.decode("fill:default:grow(1.0)") }));

		this.add(getParameterPanel(), new CellConstraints(3, 1));
		this.add(getFelderLabel(), new CellConstraints(1, 1,
				CellConstraints.RIGHT, CellConstraints.TOP));
	}

	protected JPanel getParameterPanel() {
		if (parameterPanel == null) {
			parameterPanel = new PanelAddRemoveMove();
			parameterPanel.getDownButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent pEvent) {
							// Moving down needs a selection that is not already the last row;
							// otherwise the handler only beeps.
							if (getRecordFieldList().getSelectedIndex() != -1
									&& getRecordFieldList().getModel()
											.getSize() - 1 != getRecordFieldList()
											.getSelectedIndex()) {
								// Select RecordFieldPosition
								RecordFieldPosition fieldPos = (RecordFieldPosition) getRecordFieldList()
										.getSelectedValue();
								// check that a field position is selected
								if (fieldPos != null) {
									// The move goes through the field's own record property, which
									// need not be the one set on this panel.
									ParameterRecordProperty recordProp = fieldPos
											.getRecordProperty();
									// positon down
									recordProp.movePositionDown(fieldPos);
									// fire contentsChanged
									getRecordFieldListModel()
											.fireContentsChanged();
									// set new selected
									getRecordFieldList().setSelectedIndex(
											getRecordFieldList()
													.getSelectedIndex() + 1);
								} else {
									Toolkit.getDefaultToolkit().beep();
								}
							} else {
								Toolkit.getDefaultToolkit().beep();
							}
						}
					});
			parameterPanel.getUpButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pEvent) {
					// nothing selected or already at the top
					if (getRecordFieldList().getSelectedIndex() < 1) {
						Toolkit.getDefaultToolkit().beep();
						return;
					}
					// Select RecordFieldPosition
					RecordFieldPosition fieldPos = (RecordFieldPosition) getRecordFieldList()
							.getSelectedValue();
					// check that a field position is selected
					if (fieldPos != null) {
						ParameterRecordProperty recordProp = fieldPos
								.getRecordProperty();
						// positon up
						recordProp.movePositionUp(fieldPos);
						// fire contentsChanged
						getRecordFieldListModel().fireContentsChanged();
						// set new selected
						getRecordFieldList()
								.setSelectedIndex(
										getRecordFieldList()
												.getSelectedIndex() - 1);
					} else {
						Toolkit.getDefaultToolkit().beep();
					}
				}
			});
			parameterPanel.getRemoveButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent pEvent) {
							// Select RecordFieldPosition
							Object[] fieldPositions = getRecordFieldList()
									.getSelectedValues();
							for (Object fieldPosObj : fieldPositions) {

								RecordFieldPosition fieldPos = (RecordFieldPosition) fieldPosObj;

								BAPParameter param = (BAPParameter) fieldPos
										.getField();

								// Each removed parameter is registered with the factory before its
								// field is removed from the record.
								getFactory().registerObject(param);

								// Fields are removed one at a time while iterating the snapshot
								// from getSelectedValues, so later removals are not affected by
								// earlier ones.
								getParameterRecordProperty().removeField(
										fieldPos);
							}

							// The selection is cleared before notifying, because the old indexes
							// no longer refer to the same fields.
							getRecordFieldList().clearSelection();
							getRecordFieldListModel().fireContentsChanged();

						}
					});
			parameterPanel.getAddButton()
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent pEvent) {
							ParameterRecordProperty recordProp = getParameterRecordProperty();
							// The index is taken before the dialog opens, so the earlier selection
							// can be restored after the new fields are added.
							int selectedRecordField = getRecordFieldList()
									.getSelectedIndex();

							ElementListDialog dialog = new ElementListDialog(
									getFactory(), BAPParameter.class,
									2,
									false);

							dialog.open();
							if (dialog.hasBeenCanceled()) {
								return;
							}
							Collection res = dialog.getSelectedObjects();
							for (Object newSelectedElement : res) {
								// The record receives the object returned by registerObject, not
								// the one chosen in the dialog.
								BAPParameter paramClone = getFactory()
										.registerObject(
												(BAPParameter) newSelectedElement);
								recordProp.addField(paramClone);
							}
							getRecordFieldListModel().fireContentsChanged();
							// With no earlier selection (-1) the panel's view is left as it is.
							if (selectedRecordField != -1) {
								parameterPanel
										.viewSelectionChanged(selectedRecordField);
							}
						}

					});
			parameterPanel.getScrollPane().setViewportView(
					getRecordFieldList());
			parameterPanel.setName("parameterPanel");
		}

		return parameterPanel;
	}

	/**
	 * Generate the list box of the fields.
	 * 
	 * @return the list box of the fields.
	 */
	private JList getRecordFieldList() {
		if (recordFieldList == null) {
			recordFieldList = new JList();
			recordFieldList.setCellRenderer(new RecordFieldListCellRenderer());
			recordFieldList.setModel(getRecordFieldListModel());
			recordFieldList.setName("recordFieldList");
		}
		return recordFieldList;
	}

	/**
	 * generates if necessary the model for the list of the record fields and
	 * returns it.
	 * 
	 * @return the model for the list of the record fields.
	 */
	private RecordFieldListModel getRecordFieldListModel() {
		// Created lazily so setParameterRecordProperty works even before the list itself has been
		// built.
		if (fieldListModel == null) {
			fieldListModel = new RecordFieldListModel();
		}
		return fieldListModel;
	}

	protected JLabel getFelderLabel() {
		if (felderLabel == null) {
			felderLabel = new JLabel();
			felderLabel.setText(resGUI
					.getString("ParameterRecordProperty.Label.Fields"));
			felderLabel.setName("felderLabel");
		}
		return felderLabel;
	}
}
