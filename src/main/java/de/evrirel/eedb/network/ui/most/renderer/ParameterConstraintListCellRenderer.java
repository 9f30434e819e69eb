package de.evrirel.eedb.network.ui.most.renderer;

import com.jgoodies.uif_lite.application.ResourceUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Shows the violated constraints of a function, one formatted message per row, each with the error
 * icon. A message can be longer than the list is wide, so it is also given as the tooltip.
 */
public class ParameterConstraintListCellRenderer extends DefaultListCellRenderer {

	private static final Icon ERROR_ICON = ResourceUtils.getIcon("quality.error.icon");

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The super call sets the text, colours and selection state. Only the icon and the tooltip
		// are added here.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setIcon(ERROR_ICON);
		// The renderer is reused for every row, so a null value clears the previous row's tooltip
		// rather than keeping it.
		setToolTipText((value == null) ? null : value.toString());
		return this;
	}

}
