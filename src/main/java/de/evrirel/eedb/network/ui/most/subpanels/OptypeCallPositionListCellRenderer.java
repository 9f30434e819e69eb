package de.evrirel.eedb.network.ui.most.subpanels;

import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Ein ListCellRenderer für die Argumente eines OpType-Aufrufs: Position, Name und Typ des
 * Arguments, z.B. "2 Volume: Number". Positions without an argument show only their position.
 */
public class OptypeCallPositionListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Other values keep the default renderer's text.
		if (value instanceof OptypeCallPosition) {
			final OptypeCallPosition callPos = (OptypeCallPosition) value;
			// A position without an argument still shows its number followed by a space, for
			// example "3 ".
			setText(callPos.getPosition() + " " + ((callPos.getArgument() != null) ? callPos.toRefCountStringWithType() : ""));
		}
		return this;
	}

}
