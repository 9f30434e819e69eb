package de.tellevo.swing.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Renderer for a list used as row header of a table: each entry looks like a table header cell.
 */
public final class RowHeaderRenderer extends JLabel implements ListCellRenderer<Object> {

	/** the shared instance */
	private static RowHeaderRenderer instance;

	private RowHeaderRenderer() {
		setOpaque(true);
		setHorizontalAlignment(CENTER);
		// Border, colors and font are read from UIManager once, when the shared instance is
		// created.
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setForeground(UIManager.getColor("TableHeader.foreground"));
		setBackground(UIManager.getColor("TableHeader.background"));
		setFont(UIManager.getFont("TableHeader.font"));
	}

	/**
	 * @return the shared renderer
	 */
	public static synchronized RowHeaderRenderer getInstance() {
		// Synchronized, so a single instance is made even if several threads call this.
		if (instance == null) {
			instance = new RowHeaderRenderer();
		}
		return instance;
	}

	public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
			final boolean isSelected, final boolean cellHasFocus) {
		// One label serves every entry and is set up again on each call, so it is only good for
		// painting.
		setText(value == null ? "" : value.toString());
		return this;
	}
}
