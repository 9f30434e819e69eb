package de.evrirel.eedb.network.ui.global.subpanels;

import com.jgoodies.uif_lite.application.ResourceUtils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Renderer for Error column in EthernetTriggeringTableModel. Overrides the
 * CANTriggeringErrorColumnCellRenderer.
 */
public final class EthernetTriggeringErrorColumnCellRenderer extends
		CANTriggeringErrorColumnCellRenderer {

	/**
	 * Specifies that adapter has a source of the message twice or more times
	 */
	public static final String NON_UNIQUE_SOURCE = "NON_UNIQUE_SOURCE";

	/**
	 * Specifies that adapter has a target of the message twice or more times
	 */
	public static final String NON_UNIQUE_TARGET = "NON_UNIQUE_TARGET";

	/**
	 * Specifies that there is no sender for the message and the adapter has a
	 * source of the message twice or more times
	 */
	public static final String NO_SENDER_NON_UNIQUE_SOURCE = "NO_SENDER_NON_UNIQUE_SOURCE";

	/**
	 * Specifies that there is no sender for the message and the adapter has a
	 * target of the message twice or more times
	 */
	public static final String NO_SENDER_NON_UNIQUE_TARGET = "NO_SENDER_NON_UNIQUE_TARGET";

	/**
	 * Specifies that there is no receiver for the message and the adapter has a
	 * source of the message twice or more times
	 */
	public static final String NO_RECEIVER_NON_UNIQUE_SOURCE = "NO_RECEIVER_NON_UNIQUE_SOURCE";

	/**
	 * Specifies that there is no receiver for the message and the adapter has a
	 * target of the message twice or more times
	 */
	public static final String NO_RECEIVER_NON_UNIQUE_TARGET = "NO_RECEIVER_NON_UNIQUE_TARGET";

	/**
	 * Specifies a short text for a non unique source
	 */
	public static final String NON_UNIQUE_SOURCE_TEXT = "(Q)";

	/**
	 * Specifies a short text for a non unique target
	 */
	public static final String NON_UNIQUE_TARGET_TEXT = "(Z)";

	/**
	 * Icons are resolved once when the class loads and are shared by every cell.
	 */
	private static final Icon UNIQ = ResourceUtils
			.getIcon("panel.ethernetbus.check.icon");

	private static final Icon S_UNIQ = ResourceUtils
			.getIcon("panel.ethernetbus.check.source.icon");

	private static final Icon T_UNIQ = ResourceUtils
			.getIcon("panel.ethernetbus.check.target.icon");

	/**
	 * Single shared renderer; the constructor is private, so getInstance() is the only way to
	 * obtain it.
	 */
	private static final EthernetTriggeringErrorColumnCellRenderer ETH_RENDERER = new EthernetTriggeringErrorColumnCellRenderer();

	/**
	 * Default constructor
	 */
	private EthernetTriggeringErrorColumnCellRenderer() {
		super();
	}

	/**
	 * Returns the instance
	 */
	public static EthernetTriggeringErrorColumnCellRenderer getInstance() {
		return ETH_RENDERER;
	}

	/**
	 * Returns the icon for the unique check
	 */
	public static Icon getUniqueCheckIcon() {
		return UNIQ;
	}

	/**
	 * Returns the icon for the unique check of a source or a target.
	 * 
	 * @param isSource
	 *            specifies whether the source or the target icon is returned
	 */
	public static Icon getUniqueCheckIcon(boolean isSource) {
		return isSource ? S_UNIQ : T_UNIQ;
	}

	/**
	 * Returns the appropriate string to show
	 */
	public static String getErrorIconDescription(boolean noSender,
			boolean noReceiver, boolean nonUniqueSource, boolean nonUniqueTarget) {
		// A missing sender outranks a missing receiver, and a non-unique source outranks a
		// non-unique target. With every flag true the result is NO_SENDER_NON_UNIQUE_SOURCE, and
		// with every flag false it is null.
		if (noSender) {
			if (nonUniqueSource) {
				return NO_SENDER_NON_UNIQUE_SOURCE;
			} else if (nonUniqueTarget) {
				return NO_SENDER_NON_UNIQUE_TARGET;
			} else {
				return "NO_SENDER";
			}
		} else if (noReceiver) {
			if (nonUniqueSource) {
				return NO_RECEIVER_NON_UNIQUE_SOURCE;
			} else if (nonUniqueTarget) {
				return NO_RECEIVER_NON_UNIQUE_TARGET;
			} else {
				return "NO_RECEIVER";
			}
		} else if (nonUniqueSource) {
			return NON_UNIQUE_SOURCE;
		} else if (nonUniqueTarget) {
			return NON_UNIQUE_TARGET;
		} else {
			return null;
		}
	}

	/**
	 * Returns the cell renderer component.
	 * 
	 * @param table
	 *            {@link JTable}
	 * @param value
	 *            {@link Object}
	 * @param isSelected
	 *            {@link Boolean}
	 * @param hasFocus
	 *            Boolean
	 * @param row
	 *            Integer
	 * @param column
	 *            Integer
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// The cast relies on the superclass renderer returning a JPanel; the second icon label is
		// appended to that panel on every call.
		JPanel panel = (JPanel) super.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);
		Icon icon2 = null;
		JLabel icon2Label = new JLabel();
		// Values are compared by reference, so only the constant instances declared in this class
		// select an icon; an equal string built elsewhere falls through and leaves the first icon
		// as the superclass set it.
		if (value == NO_SENDER_NON_UNIQUE_SOURCE
				|| value == NO_SENDER_NON_UNIQUE_TARGET) {
			getIcon1Label().setIcon(getInSignalIcon());
		} else if (value == NO_RECEIVER_NON_UNIQUE_SOURCE
				|| value == NO_RECEIVER_NON_UNIQUE_TARGET) {
			getIcon1Label().setIcon(getInSignalIcon());
		}
		if (value == NON_UNIQUE_SOURCE || value == NO_SENDER_NON_UNIQUE_SOURCE
				|| value == NO_RECEIVER_NON_UNIQUE_SOURCE) {
			icon2 = getUniqueCheckIcon(true);
		} else if (value == NON_UNIQUE_TARGET
				|| value == NO_SENDER_NON_UNIQUE_TARGET
				|| value == NO_RECEIVER_NON_UNIQUE_TARGET) {
			icon2 = getUniqueCheckIcon(false);
		}
		icon2Label.setIcon(icon2);
		// A new label is added on each render, so the panel gains one child per call unless the
		// superclass rebuilds or clears it.
		panel.add(icon2Label);

		return panel;
	}
}
