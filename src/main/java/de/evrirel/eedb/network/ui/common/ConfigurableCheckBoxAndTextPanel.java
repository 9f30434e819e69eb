/*
 * Shows a configurable boolean as a check box next to a configurable string in a disabled text
 * field, both read live from the Configurable given to init. When setEditable(true) has been
 * called, clicking either one opens a relation dialog for both attributes and then refreshes the
 * check box. The text field is filled as a side effect of the check box model's isSelected, so it
 * is updated whenever the check box is painted or queried.
 */
package de.evrirel.eedb.network.ui.common;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableString;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfigurableCheckBoxAndTextPanel extends JPanel {

	private JCheckBox checkBox;

	private JTextField textField;
	private boolean editable;
	private Configurable c;
	private ConfigurableAttributeRef<String,InheritableString> textRef;
	private ConfigurableAttributeRef<Boolean,InheritableBoolean> checkBoxRef;
	
	/**
	 * Only mouseClicked acts; the other callbacks are empty because MouseListener requires them.
	 */
	private transient MouseListener openDialogOnClick = new MouseListener() {
		public void mouseReleased(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseClicked(MouseEvent e) {
			if (editable) {
				ConfigurableRelationDialog d = new ConfigurableRelationDialog(c,
						new ConfigurableAttributeRef<?,?>[] { checkBoxRef, textRef });
				d.open();
				// updateUI reinstalls the check box UI, which queries its model again and so also
				// refreshes the text field.
				updateValues();
			}
		}
	};

	public ConfigurableCheckBoxAndTextPanel(
			ConfigurableAttributeRef<String,InheritableString> textRef,
			ConfigurableAttributeRef<Boolean,InheritableBoolean> checkBoxRef) {
		super();
		this.textRef = textRef;
		this.checkBoxRef = checkBoxRef;
		initialize();
		setName("ConfigurableCheckBoxAndTextPanel");
	}

	protected void updateValues() {
		getCheckBox().updateUI();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setBorder(null);
		// Three columns: the check box at its default width, a related gap, then the text field
		// taking the remaining width.
		this.setLayout(new FormLayout(
				new ColumnSpec[] {
						FormFactory.DEFAULT_COLSPEC,
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("default:grow(1.0)") },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC }));
		this.add(getCheckBox(), new CellConstraints(1, 1));
		this.add(getTextField(), new CellConstraints(3, 1));
	}

	/**
	 * This method initializes checkBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCheckBox() {
		if (checkBox == null) {
			checkBox = new JCheckBox();
			checkBox.setName("configurableCheckBox");
			checkBox.setModel(new DefaultButtonModel() {
				public boolean isSelected() {
					if(textRef != null) {
						// Writes to the text field from inside the model query; the field is
						// created in initialize right after the check box is added.
						textField.setText(textRef.get(c, UIController.getConfigurationRegistered()).getValue());
					}
					// Unchecked when no boolean reference was given.
					return checkBoxRef != null && checkBoxRef.get(c, UIController.getConfigurationRegistered()).getValue();
				}
				// Ignores user toggles; changes go through the dialog.
				public void setSelected(boolean b) {}
			});
			checkBox.addMouseListener(openDialogOnClick);
		}
		return checkBox;
	}

	/**
	 * This method initializes textField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTextField() {
		if (textField == null) {
			textField = new JTextField();
			// Disabled so the text cannot be typed into.
			textField.setEnabled(false);
			textField.setName("configurableTextField");
			textField.addMouseListener(openDialogOnClick);
		}
		return textField;
	}

	/**
	 * c is read each time the check box model is queried, so it must be set before the panel is
	 * shown.
	 */
	public void init(Configurable c) {
		this.c = c;
	}

	/**
	 * @param editable
	 *            the editable to set
	 */
	public final void setEditable(boolean editable) {
		// Read only by the click handler; it is false by default, so the dialog stays closed until
		// this is enabled.
		this.editable = editable;
	}

}
