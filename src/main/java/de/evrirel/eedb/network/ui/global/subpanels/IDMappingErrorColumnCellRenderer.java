/*
 * Shared renderer for the error column of IDMappingTableModel that shows an icon in place of the
 * error key. A warning icon marks EMPTY_ID, an error icon marks DUPLICATE_ID, and any other value
 * gets no icon.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import com.jgoodies.uif_lite.application.ResourceUtils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public final class IDMappingErrorColumnCellRenderer extends
		DefaultTableCellRenderer {
	/**
	 * Both icons are loaded once when the class loads and are shared by every rendered cell.
	 */
	private static final Icon duplicateMessagesIcon = ResourceUtils
			.getIcon("quality.level.error.icon");

	private static final Icon emptyMessagesIcon = ResourceUtils
			.getIcon("quality.level.warning.icon");

	private static final IDMappingErrorColumnCellRenderer instance = new IDMappingErrorColumnCellRenderer();

	/**
	 * The constructor is private; the shared instance is returned by
	 * getInstance().
	 */
	private IDMappingErrorColumnCellRenderer() {
	}

	public static final Icon getDuplicateMessagesIcon() {
		return duplicateMessagesIcon;
	}

	public static final Icon getEmptyMessagesIcon() {
		return emptyMessagesIcon;
	}

	public static final IDMappingErrorColumnCellRenderer getInstance() {
		return instance;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel component = (JLabel) super.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);
		Icon icon = null;
		// Values are compared with == against the model's constants, which matches because
		// getValueAt returns those same String objects; an equal string from another source would
		// get no icon.
		if (value == IDMappingTableModel.EMPTY_ID) {
			icon = getEmptyMessagesIcon();
		} else if (value == IDMappingTableModel.DUPLICATE_ID) {
			icon = getDuplicateMessagesIcon();
		}
		// The text is cleared so the key string never appears, only the icon.
		component.setText(null);
		component.setIcon(icon);
		return component;
	}

}
