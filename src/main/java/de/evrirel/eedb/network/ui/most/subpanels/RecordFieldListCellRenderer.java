package de.evrirel.eedb.network.ui.most.subpanels;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterFieldPosition;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Ein ListCellRenderer für die Felder eines Records, in der Art des
 * MOSTStreamFieldTableCellRenderer: im MOST-Editor als HTML mit Referenzzähler, sonst Position
 * gefolgt vom Feld mit seinem Typ.
 */
public class RecordFieldListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Values of other types keep the text the default renderer gave them.
		if (value instanceof AbstractParameterFieldPosition) {
			final AbstractParameterFieldPosition fieldPos = (AbstractParameterFieldPosition) value;
			// The editor mode is read at every paint. Outside the MOST editor the text is plain,
			// with the position first.
			if (ApplicationContext.isMOSTEditor())
				setText(fieldPos.toHTMLRefCountStringWithType());
			else
				setText(fieldPos.getPosition() + " " + fieldPos.getField().toRefCountStringWithType());
		}
		return this;
	}

}
