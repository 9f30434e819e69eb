/*
 * Swing form that shows and edits the attributes of one MOSTFunction: its protocol id, section,
 * visibility, notification type, occurrence, virtual and well-known flags, function group and
 * property notification. The constructor places lazily created controls in a FormLayout grid and
 * fills the visibility list. setFunction stores the model and updateFunction copies its values
 * into the controls. Listeners on each control write edits straight back to that same function.
 * The property-notification value and the function's classification together decide whether the
 * notification selector is shown, enabled or forced to Notification.
 */
package de.evrirel.eedb.network.ui.most.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AccessVisibility;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MOSTFunctionAttributePanel extends JPanel {

	/**
	 * Shared tri-state choices for the Boolean combo boxes; the leading null lets the user leave a
	 * flag unset.
	 */
	private static final Boolean[] BOOLEAN_VALUES = new Boolean[] { null, Boolean.TRUE, Boolean.FALSE };

	/**
	 * The model being edited; null until setFunction is called, and most listeners only write to
	 * it once it is set.
	 */
	private MOSTFunction function = null;
	private JComboBox<AbstractFunction.Notification> notificationComboBox;
	private JLabel propertyNotificationLabel;
	private JComboBox<Boolean> wellKnownComboBox;
	private JLabel wellknownLabel;
	private JComboBox<Boolean> virtualComboBox;
	private JLabel virtualLabel;
	private JLabel visibilityLabel;
	private JLabel occurrenceLabel;
	private JComboBox<MOSTFunction.Occurrence> occurrenceComboBox;
	private JComboBox<Boolean> propertyNotificationComboBox;
	private JLabel notificationLabel;
	private JComboBox<AccessVisibility> visibilityComboBox;
	private JLabel fGroupLabel;
	private JTextField fGroupTextField;
	private JTextField functionSectionTextField;
	private JLabel sectionLabel;
	private JIntegerHexField integerHexField;
	private JLabel identifierLabel;

	public MOSTFunctionAttributePanel() {
		// Columns 1/3 and 7/9 are label/field pairs split by a 20dlu spacer in column 5, with the
		// right field growing more (0.6 against 0.4); rows 1, 3, 5, 7 and 9 hold controls,
		// separated by gap rows and ending in a 5dlu bottom margin.
		setLayout(new FormLayout(
				new ColumnSpec[] { ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("default:grow(0.4)"),
						FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("20dlu"), FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("default:grow(0.6)") },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						RowSpec.decode("5dlu") }));
		// A default CellConstraints places the label at column 1, row 1.
		add(getIdentifierLabel(), new CellConstraints());
		add(getIntegerHexField(), new CellConstraints(3, 1));
		add(getSectionLabel(), new CellConstraints(7, 1));
		add(getFunctionSectionTextField(), new CellConstraints(9, 1));
		add(getVisibilityLabel(), new CellConstraints(1, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		add(getVisibilityComboBox(), new CellConstraints(3, 3));
		// Inside the MOST editor the notification controls go to row 5, the same cells as the
		// virtual controls below; changeNotificationVisibility keeps them hidden in that mode once
		// a function is loaded.
		add(getNotificationLabel(), new CellConstraints(1, ApplicationContext.isMOSTEditor() ? 5 : 9));
		add(getNotificationComboBox(), new CellConstraints(3, ApplicationContext.isMOSTEditor() ? 5 : 9));
		add(getPropertyNotificationLabel(), new CellConstraints(1, 7));
		add(getPropertyNotificationComboBox(), new CellConstraints(3, 7));
		add(getVirtualLabel(), new CellConstraints(1, 5));
		add(getVirtualComboBox(), new CellConstraints(3, 5));
		add(getWellknownLabel(), new CellConstraints(7, 5));
		add(getWellKnownComboBox(), new CellConstraints(9, 5));
		add(getOccurrenceLabel(), new CellConstraints(7, 3));
		add(getOccurrenceComboBox(), new CellConstraints(9, 3));
		add(getFGroupLabel(), new CellConstraints(7, 7));
		add(getFGroupTextField(), new CellConstraints(9, 7));
		// Runs after the controls exist so getVisibilityComboBox returns the combo already in the
		// layout.
		fillVisibilityComboBox();
	}

	protected MOSTFunction getFunction() {
		return function;
	}

	protected void setFunction(MOSTFunction newValue) {
		// The check compares references, so passing the same instance again does not refresh the
		// controls, and passing null leaves the old values on screen because updateFunction
		// ignores null.
		if (this.function != newValue) {
			this.function = newValue;
			updateFunction();
		}

	}

	/**
	 * Each setSelectedItem may fire the control's listener, which writes the same value back into
	 * the function being loaded.
	 */
	protected void updateFunction() {
		if (getFunction() != null) {
			getIntegerHexField().setNumber(getFunction().getProtocolId());
			getFunctionSectionTextField().setText(getFunction().getFunctionSectionName());
			getVisibilityComboBox().setSelectedItem(getFunction().getAccessVisibility());
			getNotificationComboBox().setSelectedItem(getFunction().getNotification());
			getOccurrenceComboBox().setSelectedItem(getFunction().getOccurrence());
			getVirtualComboBox().setSelectedItem(getFunction().isVirtual());
			getWellKnownComboBox().setSelectedItem(getFunction().isWellKnown());
			getFGroupTextField().setText(getFunction().getFunctionGroupName());
			getPropertyNotificationComboBox().setSelectedItem(getFunction().getPropertyNotification());

			// The hex or decimal display is chosen only after the number has been set, so it
			// formats the new id.
			if (preselectHex()) {
				getIntegerHexField().selectHexValue();
			} else {
				getIntegerHexField().selectDecimalValue();
			}

			// Must run before propertyNotificationChanged: for a non-property function it clears
			// the property notification to null, and propertyNotificationChanged then reads that
			// null and forces the notification type to Notification.
			changeNotificationVisibility();
			propertyNotificationChanged();
		}
	}

	/**
	 * Inside the MOST editor the global CaptionPanel.HEX_MODE decides; otherwise the flag stored
	 * on the function itself is used. Needs a function to be set.
	 */
	private boolean preselectHex() {
		if (ApplicationContext.isMOSTEditor()) {
			return CaptionPanel.HEX_MODE;
		}

		return getFunction().isProtocolIdHexValue();
	}

	protected JLabel getVisibilityLabel() {
		if (visibilityLabel == null) {
			visibilityLabel = new JLabel();
			visibilityLabel.setText("Visibility");
			// The resource-bundle text replaces the literal set just above; the same pattern is
			// used by the other labels.
			visibilityLabel.setText(GUIResources.getBundle().getString("AbstractFunctionUIDetails.label.visibility"));
		}
		return visibilityLabel;
	}

	protected JComboBox<AccessVisibility> getVisibilityComboBox() {
		if (visibilityComboBox == null) {
			visibilityComboBox = new JComboBox<AccessVisibility>();
			visibilityComboBox.setName("visibilityComboBox");
			visibilityComboBox.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// Only SELECTED events are handled, so the DESELECTED event that comes with
					// every change does not write the old value.
					if (e.getStateChange() == ItemEvent.SELECTED && getFunction() != null) {
						getFunction().setAccessVisibility((AccessVisibility) getVisibilityComboBox().getSelectedItem());
					}
				}
			});
		}
		return visibilityComboBox;
	}

	/**
	 * Appends every AccessVisibility instance each time it is called, so a second call would list
	 * each entry twice.
	 */
	public void fillVisibilityComboBox() {
		for (AccessVisibility iAccessVisibility : AccessVisibility.getAllInstances()) {
			getVisibilityComboBox().addItem(iAccessVisibility);
		}
	}

	protected JLabel getNotificationLabel() {
		if (notificationLabel == null) {
			notificationLabel = new JLabel();
			notificationLabel.setText("Typ");
			notificationLabel.setText(GUIResources.getBundle().getString("AbstractFunctionUIDetails.label.notification"));
		}
		return notificationLabel;
	}

	protected JComboBox<AbstractFunction.Notification> getNotificationComboBox() {
		if (notificationComboBox == null) {
			notificationComboBox = new JComboBox<AbstractFunction.Notification>();
			notificationComboBox.setName("notificationComboBox");
			// Every Notification constant is listed and there is no null entry, so this combo
			// always has a concrete selection.
			for (AbstractFunction.Notification notification : AbstractFunction.Notification.values()) {
				notificationComboBox.addItem(notification);
			}
			notificationComboBox.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED && getFunction() != null) {
						getFunction().setNotification((AbstractFunction.Notification) getNotificationComboBox().getSelectedItem());
					}
				}
			});
		}
		return notificationComboBox;
	}

	protected JLabel getPropertyNotificationLabel() {
		if (propertyNotificationLabel == null) {
			propertyNotificationLabel = new JLabel();
			propertyNotificationLabel.setText("Notification");
			propertyNotificationLabel
					.setText(GUIResources.getBundle().getString("MOSTFunctionUIDetails.Label.propertyNotification"));
		}
		return propertyNotificationLabel;
	}

	protected JComboBox<Boolean> getPropertyNotificationComboBox() {
		if (propertyNotificationComboBox == null) {
			propertyNotificationComboBox = new JComboBox<Boolean>(BOOLEAN_VALUES);
			propertyNotificationComboBox.setName("propertyNotificationComboBox");
			propertyNotificationComboBox.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// There is no state filter, so this runs for both the DESELECTED and SELECTED
					// events of one change, and it expects a function to be set already.
					Boolean propertyNotification = (Boolean) propertyNotificationComboBox.getSelectedItem();
					getFunction().setPropertyNotification(propertyNotification);
					// Re-evaluates the notification selector right away, so choosing null or FALSE
					// locks it to Notification at once.
					propertyNotificationChanged();

				}
			});

		}
		return propertyNotificationComboBox;
	}

	protected JLabel getVirtualLabel() {
		if (virtualLabel == null) {
			virtualLabel = new JLabel();
			virtualLabel.setText(GUIResources.getBundle().getString("MOSTFunctionUIDetails.Label.virtual"));
		}
		return virtualLabel;
	}

	protected JLabel getFGroupLabel() {
		if (fGroupLabel == null) {
			fGroupLabel = new JLabel();
			fGroupLabel.setText(GUIResources.getBundle().getString("MOSTFunctionUIDetails.Label.fGroup"));
		}
		return fGroupLabel;
	}

	protected JTextField getFGroupTextField() {
		if (fGroupTextField == null) {
			fGroupTextField = new JTextField();
			fGroupTextField.setName("fGroupTextField");
			// The model updates on each key release, so text set in code, such as by
			// updateFunction, is not written back through this listener.
			fGroupTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (getFunction() != null) {
						getFunction().setFunctionGroupName(getFGroupTextField().getText());
					}
				}
			});
		}
		return fGroupTextField;
	}

	protected JComboBox<Boolean> getVirtualComboBox() {
		if (virtualComboBox == null) {
			virtualComboBox = new JComboBox<Boolean>(BOOLEAN_VALUES);
			virtualComboBox.setName("virtualComboBox");
			virtualComboBox.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// Sets the flag on both events of a change, the last one being the new
					// selection; null stores "unset".
					getFunction().setVirtual((Boolean) virtualComboBox.getSelectedItem());
				}
			});
		}
		return virtualComboBox;
	}

	protected JLabel getWellknownLabel() {
		if (wellknownLabel == null) {
			wellknownLabel = new JLabel();
			wellknownLabel.setText("Well-known");
			wellknownLabel.setText(GUIResources.getBundle().getString("MOSTFunctionUIDetails.Label.wellknown"));
		}
		return wellknownLabel;
	}

	protected JComboBox<Boolean> getWellKnownComboBox() {
		if (wellKnownComboBox == null) {
			wellKnownComboBox = new JComboBox<Boolean>(BOOLEAN_VALUES);
			wellKnownComboBox.setName("wellKnownComboBox");
			wellKnownComboBox.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					getFunction().setWellKnown((Boolean) wellKnownComboBox.getSelectedItem());
				}
			});
		}
		return wellKnownComboBox;
	}

	protected JComboBox<MOSTFunction.Occurrence> getOccurrenceComboBox() {
		if (occurrenceComboBox == null) {
			occurrenceComboBox = new JComboBox<MOSTFunction.Occurrence>();
			occurrenceComboBox.setName("occurrenceComboBox");
			// A leading null entry lets the occurrence be left unset, unlike the notification
			// combo.
			occurrenceComboBox.addItem(null);
			for (MOSTFunction.Occurrence occurrence : MOSTFunction.Occurrence.values()) {
				occurrenceComboBox.addItem(occurrence);
			}
			occurrenceComboBox.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					if (getFunction() != null) {
						getFunction().setOccurrence((MOSTFunction.Occurrence) occurrenceComboBox.getSelectedItem());
					}
				}
			});
		}
		return occurrenceComboBox;
	}

	protected JLabel getOccurrenceLabel() {
		if (occurrenceLabel == null) {
			occurrenceLabel = new JLabel();
			occurrenceLabel.setText("Occurrence");
			occurrenceLabel.setText(GUIResources.getBundle().getString("MOSTFunctionUIDetails.label.occurrence"));
		}
		return occurrenceLabel;
	}

	protected JLabel getIdentifierLabel() {
		if (identifierLabel == null) {
			identifierLabel = new JLabel();
			// Unlike the other labels this text is fixed and not read from the resource bundle.
			identifierLabel.setText("Identifier");
		}
		return identifierLabel;
	}

	protected JIntegerHexField getIntegerHexField() {
		if (integerHexField == null) {
			// The anonymous subclass records on the function whether the user chose hex or decimal
			// display, so preselectHex can restore that choice outside the MOST editor.
			integerHexField = new JIntegerHexField() {
				@Override
				protected void hexWasChosen() {
					super.hexWasChosen();
					getFunction().setProtocolIdHexValue(true);
				}

				@Override
				protected void decimalWasChosen() {
					super.decimalWasChosen();
					getFunction().setProtocolIdHexValue(false);
				}
			};
			integerHexField.setName("integerHexField");
			integerHexField.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// Other property changes from the field are ignored; only "number" updates the
					// protocol id.
					if (evt.getPropertyName().equals("number") && getFunction() != null) {
						getFunction().setProtocolId(getIntegerHexField().getNumber());
						// The section name is read back after the id changes so the read-only
						// section field follows the id the user entered.
						getFunctionSectionTextField().setText(getFunction().getFunctionSectionName());
					}
				}
			});
		}
		return integerHexField;
	}

	protected JLabel getSectionLabel() {
		if (sectionLabel == null) {
			sectionLabel = new JLabel();
			sectionLabel.setText("Section");
			sectionLabel.setText(GUIResources.getBundle().getString("AbstractFunctionUIDetails.label.section"));
		}
		return sectionLabel;
	}

	protected JTextField getFunctionSectionTextField() {
		if (functionSectionTextField == null) {
			functionSectionTextField = new JTextField();
			functionSectionTextField.setName("functionSectionTextField");
			// Read-only: the section is shown as reported by the function and changes only through
			// the protocol id.
			functionSectionTextField.setEditable(false);
		}
		return functionSectionTextField;
	}

	/**
	 * Maps the tri-state property notification onto the notification selector: TRUE enables it
	 * with the current choice kept; null and FALSE both store Notification on the function,
	 * disable the combo and show Notification.
	 */
	private void propertyNotificationChanged() {
		if (getFunction().getPropertyNotification() == null) {
			getFunction().setNotification(AbstractFunction.Notification.Notification);
			getNotificationComboBox().setEnabled(false);
			// Selecting after disabling still works because setSelectedItem is a programmatic
			// change; the combo's SELECTED listener then stores Notification again.
			getNotificationComboBox().setSelectedItem(AbstractFunction.Notification.Notification);
		} else if (getFunction().getPropertyNotification()) {
			getNotificationComboBox().setEnabled(true);
		} else {
			getFunction().setNotification(AbstractFunction.Notification.Notification);
			getNotificationComboBox().setEnabled(false);
			getNotificationComboBox().setSelectedItem(AbstractFunction.Notification.Notification);
		}
	}

	/**
	 * Package-private so code in this package can re-apply it. Property controls are shown only
	 * for property functions, and the notification type is shown only for properties outside the
	 * MOST editor.
	 */
	void changeNotificationVisibility() {
		boolean isProperty = getFunction().getFunctionClassification().isProperty();
		getPropertyNotificationLabel().setVisible(isProperty);
		getPropertyNotificationComboBox().setVisible(isProperty);
		getNotificationLabel().setVisible(isProperty && !ApplicationContext.isMOSTEditor());
		getNotificationComboBox().setVisible(isProperty && !ApplicationContext.isMOSTEditor());
		if (!isProperty) {
			// A non-property function keeps no property notification; the combo is not re-selected
			// here, so callers follow with propertyNotificationChanged as updateFunction does.
			getFunction().setPropertyNotification(null);
		}
	}
}
