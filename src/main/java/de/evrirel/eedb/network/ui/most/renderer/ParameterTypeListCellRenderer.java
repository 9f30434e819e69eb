package de.evrirel.eedb.network.ui.most.renderer;

import de.evrirel.eedb.network.businessobjects.most.MOSTParameterType;
import de.evrirel.eedb.network.businessobjects.most.ParameterTypeException;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows the parameter type names of the type combo box under their display names, as
 * AbstractParameter.getPropertyTypeDisplayString shows them ("Boolean" as "Boolean (legacy)",
 * "BooleanSimple" as "Boolean"). Names that are not MOST types are shown as they are.
 */
public class ParameterTypeListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Values that are not strings keep the text the default renderer gave them.
		if (value instanceof String) {
			// MOSTParameterType throws ParameterTypeException for a name it does not know, and
			// that name is then shown unchanged.
			try {
				setText(MOSTParameterType.named((String) value).getDisplayString());
			} catch (ParameterTypeException e) {
				setText((String) value);
			}
		}
		return this;
	}

}
