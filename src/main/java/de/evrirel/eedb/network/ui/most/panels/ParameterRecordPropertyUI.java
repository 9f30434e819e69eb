/*
 * Panel for editing the ordered field list of a parameter record property.
 * setParameterRecordProperty stores the property and hands it to a shared RecordFieldListModel,
 * which a lazily built JList displays. The add, remove, up and down buttons of a
 * PanelAddRemoveMove change the property directly and then call fireContentsChanged, so the list
 * re-reads the property. The add and remove handlers call getParameterRecordProperty(), so
 * setModel or setParameterRecordProperty must run before they are used.
 */
package de.evrirel.eedb.network.ui.most.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.AbstractRecordFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.ui.common.PanelAddRemoveMove;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.most.subpanels.RecordFieldListCellRenderer;
import de.evrirel.eedb.network.ui.most.subpanels.RecordFieldListModel;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * UI for editing a ParameterRecordProperty.
 */
public class ParameterRecordPropertyUI extends CaptionPanel {

	/**
	 * Shared by all instances and loaded once, when the class is initialized; a missing "GUI"
	 * bundle fails at that point.
	 */
	private static ResourceBundle resGUI = ResourceBundle
			.getBundle("GUI");

	private JList recordFieldList;

	private JLabel felderLabel;

	private PanelAddRemoveMove parameterPanel;

	/**
	 * Created on first use by getMOSTRecordFieldListModel; the JList and
	 * setParameterRecordProperty both use this one instance.
	 */
	private RecordFieldListModel fieldListModel;

	/**
	 * The edited ParameterRecordProperty.
	 */
	private AbstractParameterRecordProperty parameterRecordProperty = null;

	/**
	 * {@inheritDoc} This method casts the pObject to an
	 * AbstractParameterRecordProperty and calls {@link
	 * #setParameterRecordProperty}. 
	 */
	@Override
	public void setModel(Object pObject) {
		// Any object that is not an AbstractParameterRecordProperty throws ClassCastException
		// here; null passes through to the list model.
		setParameterRecordProperty((AbstractParameterRecordProperty) pObject);
	}

	/**
	 * Returns the parameterRecordProperty.
	 */
	public final AbstractParameterRecordProperty getParameterRecordProperty() {
		return parameterRecordProperty;
	}

	/**
	 * Sets the parameterRecordProperty.
	 */
	public final void setParameterRecordProperty(
			AbstractParameterRecordProperty pParameterRecordProperty) {
		parameterRecordProperty = pParameterRecordProperty;
		// The list and the editing buttons read the property only through this model, so it must
		// be updated along with the field.
		getMOSTRecordFieldListModel().setRecordProperty(
				pParameterRecordProperty);
	}

	/**
	 * Creates a new ParameterRecordPropertyUI.
	 */
	public ParameterRecordPropertyUI() {
		// initialize reaches every component through its lazy getter, so they all exist once the
		// constructor returns.
		initialize();
		setName("ParameterRecordPropertyUI");
	}

	/**
	 * Creates and initializes the UI components.
	 */
	private void initialize() {

		// Column 1 holds the label, sized to its text and right-aligned; column 3 takes all extra
		// width; the single row fills the height.
		setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] { RowSpec
				.decode("fill:default:grow(1.0)") }));

		add(getParameterPanel(), new CellConstraints(3, 1));
		// The label is pinned to the top so it lines up with the first list row rather than the
		// middle of a tall list.
		add(getFelderLabel(), new CellConstraints(1, 1, CellConstraints.RIGHT,
				CellConstraints.TOP));

	}

	/**
	 * Creates the parameter panel with the add/remove panel for
	 * record fields.
	 * @return The parameter panel.
	 */
	protected JPanel getParameterPanel() {
		// Built once; later calls return the same panel with its listeners already attached.
		if (parameterPanel == null) {
			parameterPanel = new PanelAddRemoveMove();
			// Set listener for buttons
			parameterPanel.getDownButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent pEvent) {
							// The button beeps when nothing is selected or the last entry is
							// selected. For example, with four fields and index 3 selected, size -
							// 1 equals 3, so nothing moves.
							if (getRecordFieldList().getSelectedIndex() != -1
									&& (getRecordFieldList().getModel()
											.getSize() - 1) != getRecordFieldList()
											.getSelectedIndex()) {
								AbstractRecordFieldPosition fieldPos = (AbstractRecordFieldPosition) getRecordFieldList()
										.getSelectedValue();
								if (fieldPos != null) {
									AbstractParameterRecordProperty recordProp = fieldPos
											.getRecordProperty();
									recordProp.movePositionDown(fieldPos);
									getMOSTRecordFieldListModel()
											.fireContentsChanged();
									// The selection moves down by one so it stays on the field
									// that was just moved.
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
					// An index below 1 covers both no selection (-1) and the first entry (0),
					// neither of which can move up.
					if (getRecordFieldList().getSelectedIndex() < 1) {
						Toolkit.getDefaultToolkit().beep();
						return;
					}

					AbstractRecordFieldPosition fieldPos = (AbstractRecordFieldPosition) getRecordFieldList()
							.getSelectedValue();
					if (fieldPos != null) {
						AbstractParameterRecordProperty recordProp = fieldPos
								.getRecordProperty();
						recordProp.movePositionUp(fieldPos);
						getMOSTRecordFieldListModel().fireContentsChanged();
						// The selection follows the moved field up by one.
						getRecordFieldList().setSelectedIndex(
								getRecordFieldList().getSelectedIndex() - 1);
					} else {
						Toolkit.getDefaultToolkit().beep();
					}

				}
			});

			parameterPanel.getRemoveButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent pEvent) {
							// The index is read before clearSelection, which resets it to -1, so
							// moveSelectionIndex can be given the position from before the
							// removal.
							int index = getRecordFieldList().getSelectedIndex();

							List<?> fieldPositions = getRecordFieldList()
									.getSelectedValuesList();
							// Every selected field is removed, not only the one at the lead index,
							// and each removed field's parameter is passed to the factory first.
							for (Object fieldPosObj : fieldPositions) {
								AbstractRecordFieldPosition fieldPos = (AbstractRecordFieldPosition) fieldPosObj;

								MOSTParameter param = (MOSTParameter) fieldPos
										.getField();

								// Add to the factory
								getFactory().registerObject(param);

								getParameterRecordProperty().removeField(
										fieldPos);
							}
							getRecordFieldList().clearSelection();

							getMOSTRecordFieldListModel().fireContentsChanged();
							parameterPanel.moveSelectionIndex(index);
						}
					});

			parameterPanel.getAddButton().addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent pEvent) {
							AbstractParameterRecordProperty recordProp = getParameterRecordProperty();

							// The selection is read before the modal dialog opens so it can be
							// restored after the new fields are added.
							int selectedRecordField = getRecordFieldList()
									.getSelectedIndex();

							ElementListDialog dialog = new ElementListDialog(
									getFactory(), MOSTParameter.class,
									ListSelectionModel.MULTIPLE_INTERVAL_SELECTION,
									false);
							dialog.open();
							// A cancelled dialog leaves the property unchanged and skips the list
							// refresh.
							if (dialog.hasBeenCanceled()) {
								return;
							}
							Collection res = dialog.getSelectedObjects();
							for (Object newSelectedElement : res) {
								// The property receives the object returned by registerObject, not
								// the instance picked in the dialog.
								MOSTParameter param = getFactory()
										.registerObject(
												(MOSTParameter) newSelectedElement);
								recordProp.addField(param);
							}
							getMOSTRecordFieldListModel().fireContentsChanged();
							if (selectedRecordField != -1) {
								parameterPanel
										.viewSelectionChanged(selectedRecordField);
							}
						}
					});

			// The list goes into the panel's scroll pane here, so it is only shown once this
			// getter has run.
			parameterPanel.getScrollPane().setViewportView(
					getRecordFieldList());
			parameterPanel.setName("parameterPanel");
		}
		return parameterPanel;
	}

	/**
	 * Creates a new JList.
	 * @return The JList.
	 */
	private JList getRecordFieldList() {
		if (recordFieldList == null) {
			recordFieldList = new JList<>();
			recordFieldList.setCellRenderer(new RecordFieldListCellRenderer());
			recordFieldList.setModel(getMOSTRecordFieldListModel());
			recordFieldList.setName("recordFieldList");
		}
		return recordFieldList;
	}

	/**
	 * Creates a new RecordFieldListModel.
	 * @return The RecordFieldListModel.
	 */
	private RecordFieldListModel getMOSTRecordFieldListModel() {
		if (fieldListModel == null) {
			fieldListModel = new RecordFieldListModel();
		}
		return fieldListModel;
	}

	/**
	 * Creates a new "Fields" label.
	 * @return The "Fields" label.
	 */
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
