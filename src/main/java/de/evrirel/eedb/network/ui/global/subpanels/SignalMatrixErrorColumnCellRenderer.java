/*
 * Renders the status column of the signal matrix table as an icon only. An error icon marks a row
 * without sender, a warning icon a row without receiver, and any other value gives a blank cell.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import com.jgoodies.uif_lite.application.ResourceUtils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class SignalMatrixErrorColumnCellRenderer extends DefaultTableCellRenderer{

	private final static Icon inSignalIcon = ResourceUtils.getIcon("quality.level.error.icon");
	private final static Icon outSignalIcon = ResourceUtils.getIcon("quality.level.warning.icon");

	/**
	 * One shared instance, reachable only through getInstance.
	 */
	private final static SignalMatrixErrorColumnCellRenderer signalMatrixErrorColumnCellRenderer = new SignalMatrixErrorColumnCellRenderer();

	private SignalMatrixErrorColumnCellRenderer() {
		super();
	}

	public static final Icon getInSignalIcon() {
		return inSignalIcon;
	}

	public static final SignalMatrixErrorColumnCellRenderer getInstance() {
		return signalMatrixErrorColumnCellRenderer;
	}

	public static final Icon getOutSignalIcon() {
		return outSignalIcon;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){

		JLabel component = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		Icon icon = null;
		// The text is always cleared, so the marker strings never show.
		component.setText("");

		// Compared by identity, which works because the model returns these exact constant
		// objects.
		if (value == SignalMatrixTableModel.NO_SENDER ){

			icon = getInSignalIcon();

		} else if (value == SignalMatrixTableModel.NO_RECEIVER) {
			icon = getOutSignalIcon();
		}
		// A null icon clears the icon left from the last cell drawn with this reused label.
		component.setIcon(icon);
		
		return component;
	}
}
