/*
 * Adapts the inherited number-property editor to BAP parameters by filling its base type combo box
 * with the ParameterNumberBaseType values and keeping the property's base type string matched to
 * the selection in both directions.
 */
package de.evrirel.eedb.network.ui.most.subpanels.bap;

import de.evrirel.eedb.network.businessobjects.most.BAPParameterType;
import de.evrirel.eedb.network.ui.most.subpanels.ParameterNumberPropertyJG;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class BAPParameterNumberPropertyJG extends ParameterNumberPropertyJG {

	public BAPParameterNumberPropertyJG() {
		setName("BAPParameterNumberPropertyJG");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.evrirel.eedb.network.ui.most.subpanels.ParameterNumberPropertyJG#getBaseTypeComboBox()
	 */
	@Override
	protected JComboBox getBaseTypeComboBox() {
		// Because of the null check, the model swap and listener registration run only once; later
		// calls return the stored box.
		if (baseTypeComboBox == null) {
			baseTypeComboBox = super.getBaseTypeComboBox();
			// The items are the type values themselves, so the listener stores their toString and
			// initBaseTypeCombo maps the stored string back with valueOf.
			baseTypeComboBox.setModel(new DefaultComboBoxModel(
					BAPParameterType.ParameterNumberBaseType.values()));
			baseTypeComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if ((getBaseTypeComboBox().getSelectedItem() != null)
							&& (e.getStateChange() == ItemEvent.SELECTED)) {
						getParameterNumberProperty()
								.setBaseTypeString(
										getBaseTypeComboBox()
												.getSelectedItem().toString());
					}
				}
			});
			baseTypeComboBox.setName("baseTypeComboBox");
		}
		return baseTypeComboBox;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.evrirel.eedb.network.ui.most.subpanels.ParameterNumberPropertyJG#initBaseTypeCombo()
	 */
	@Override
	protected void initBaseTypeCombo() {
		// A property with no base type string leaves the combo's current selection unchanged.
		if (getParameterNumberProperty().getBaseTypeString() != null) {
			getBaseTypeComboBox().setSelectedItem(
					BAPParameterType.ParameterNumberBaseType
							.valueOf(getParameterNumberProperty()
									.getBaseTypeString()));
		}
	}

}
