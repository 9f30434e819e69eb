/*
 * Renders stream table cells as text. A StreamFieldPosition shows the field position's own HTML
 * text in MOST editor mode, and otherwise its position, a blank and the field's ref-count string
 * with type. A StreamSignalFieldPosition shows its position, the signal name and ": Signal". Any
 * other value keeps the text the default renderer gave it.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.most.StreamFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.StreamSignalFieldPosition;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Ein TableCellRenderer für MOSTFunction Streamfields
 * 
 */
public class MOSTStreamFieldTableCellRenderer extends DefaultTableCellRenderer {

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// The superclass call sets colours, border and a default text from the value first, so the
		// branches below only replace the text.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);

		if (value instanceof StreamFieldPosition) {
			final StreamFieldPosition fieldPos = (StreamFieldPosition) value;
			if (ApplicationContext.isMOSTEditor())
				setText(fieldPos.toHTMLRefCountStringWithType());
			else
				setText(fieldPos.getPosition() + " " + fieldPos.getField().toRefCountStringWithType());
		}

		else if (value instanceof StreamSignalFieldPosition) {
			StreamSignalFieldPosition streamSignalFieldPosition = (StreamSignalFieldPosition) value;

			setText(streamSignalFieldPosition.getPosition() + " " + streamSignalFieldPosition.getSignal().getName() + ": Signal");
		}

		return this;
	}


}
