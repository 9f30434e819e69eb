/*
 * Shows a stream-property editor panel set up to edit only the maximum length of a short stream
 * property. The constructor puts the lazily built inner panel into one cell that spans three
 * columns. setProperty passes the factory and the model to the inner panel, copies the maximum
 * length into its field and hides the minimum-length label and field. Each key release in the
 * inner length field writes that field's value back to the property's maximum length, so
 * setProperty must run before the user types.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;

import java.util.ResourceBundle;

public class MOSTParameterShortStreamPropertyJG extends CaptionPanel {
	private MOSTParameterStreamPropertyNewUI parameterStreamPropertyUI;
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	private ParameterShortStreamProperty property;

	public MOSTParameterShortStreamPropertyJG() {
		setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("229dlu:grow(1.0)"), },
				new RowSpec[] { RowSpec.decode("216dlu:grow(1.0)"), }));
		add(getParameterStreamPropertyUI(), new CellConstraints(1, 1, 3, 1,
				CellConstraints.FILL, CellConstraints.FILL));
		setName("MOSTParameterShortStreamPropertyJG");

	}

	public void setModel(Object object) {
		// The cast throws a ClassCastException for any object that is not a
		// ParameterShortStreamProperty.
		setProperty((ParameterShortStreamProperty) object);
	}

	public ParameterShortStreamProperty getProperty() {
		return property;
	}

	public void setProperty(ParameterShortStreamProperty property) {
		this.property = property;
		getParameterStreamPropertyUI().setFactory(getFactory());
		getParameterStreamPropertyUI().setModel(property);
		// A null property fails here with a NullPointerException, after the inner panel has
		// already been given it as its model.
		getParameterStreamPropertyUI().getMaxLengthField().setValue(
				property.getMaxLength());

		// a short stream only has a maximum length
		getParameterStreamPropertyUI().getMinLengthLabel().setVisible(false);
		getParameterStreamPropertyUI().getMinLengthField().setVisible(false);

	}

	/**
	 * @return the parameterStreamPropertyUI
	 */
	protected MOSTParameterStreamPropertyNewUI getParameterStreamPropertyUI() {
		// Built on first use and reused afterwards, so every caller gets the same inner panel
		// instance.
		if (parameterStreamPropertyUI == null) {
			parameterStreamPropertyUI = new MOSTParameterStreamPropertyNewUI() {

				@Override
				public void lengthIntegerValidatingField_KeyReleased() {

					// getProperty() is null until setProperty has run, so this handler needs a
					// property to be set first.
					MOSTParameterShortStreamPropertyJG.this.getProperty().setMaxLength(getMaxLengthField().getValue());
				}

			};
			parameterStreamPropertyUI.setName("parameterStreamPropertyUI");

			// Replaces the inner panel's length caption with the maximum-length text from the GUI
			// bundle; a missing key throws MissingResourceException.
			parameterStreamPropertyUI.getLengthLabel().setText(
					resGUI.getString("MOSTParameterShortStreamProperty.Label.MaxLength"));
		}
		return parameterStreamPropertyUI;
	}

	public void removeFromModel() {
		super.removeFromModel();
		// Checks the field directly instead of calling the getter, so an inner panel that was
		// never built is not created just to be detached.
		if (parameterStreamPropertyUI != null) {
			parameterStreamPropertyUI.removeFromModel();
		}
	}

}
