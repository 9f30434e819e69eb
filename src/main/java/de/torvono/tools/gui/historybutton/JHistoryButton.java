package de.torvono.tools.gui.historybutton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Tool bar button that goes one step back or forward in a {@link HistoryModel}. A right click
 * lists the next elements in that direction to jump to. The button is enabled only while the step
 * is possible.
 */
public class JHistoryButton extends JButton implements HistoryModelListener {

	/** direction: forward */
	public static final int FORWARD = 1;

	/** direction: back */
	public static final int BACK = 2;

	/**
	 * An element of the history that has an icon to show in the list of the button.
	 */
	public interface HasIcon {

		/**
		 * @return the icon of the element, may be null
		 */
		Icon getIcon();
	}

	private final int direction;

	/** most elements listed on right click */
	private final int maxShown;

	private final HistoryModel model;

	/**
	 * @param direction {@link #BACK} or {@link #FORWARD}
	 * @param maxShown most elements listed on right click
	 * @param model the history
	 */
	public JHistoryButton(final int direction, final int maxShown, final HistoryModel model) {
		// Any direction other than BACK draws a right arrow and steps forward.
		super(new ArrowIcon(direction == BACK));
		this.direction = direction;
		this.maxShown = maxShown;
		this.model = model;
		setName(direction == BACK ? "historyBackButton" : "historyForwardButton");
		// Clicking the button leaves keyboard focus where it was.
		setFocusable(false);
		addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				step();
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPossibilities(e);
				}
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPossibilities(e);
				}
			}
		});
		// The model keeps the button as a listener from now on. updateState sets the initial
		// enabled state.
		model.addHistoryModelListener(this);
		updateState();
	}

	/**
	 * @param direction {@link #BACK} or {@link #FORWARD}
	 * @param maxShown most elements listed on right click
	 * @param model the history
	 * @return a new button
	 */
	public static JHistoryButton getDefaultJHistoryButton(final int direction, final int maxShown,
			final HistoryModel model) {
		return new JHistoryButton(direction, maxShown, model);
	}

	private void step() {
		if (direction == BACK) {
			model.back();
		} else {
			model.forward();
		}
	}

	private void showPossibilities(final MouseEvent e) {
		// Nothing is listed when a step in this direction is impossible.
		if (!isEnabled()) {
			return;
		}
		final List<?> possibilities = (direction == BACK) ? model.getBackPossibilities()
				: model.getForwardPossibilities();
		final JPopupMenu menu = new JPopupMenu();
		// Lists at most maxShown elements, nearest first. A maxShown of 0 or less shows an empty
		// menu.
		for (int i = 0; i < possibilities.size() && i < maxShown; i++) {
			final Object o = possibilities.get(i);
			final JMenuItem item = new JMenuItem(String.valueOf(o));
			if (o instanceof HasIcon) {
				item.setIcon(((HasIcon) o).getIcon());
			}
			// The list runs nearest first, so item i lies i + 1 steps away; the third item steps
			// three times.
			final int steps = i + 1;
			item.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent ev) {
					// Steps one at a time. Every step notifies the listeners, this button
					// included.
					for (int s = 0; s < steps; s++) {
						step();
					}
				}
			});
			menu.add(item);
		}
		menu.show(this, e.getX(), e.getY());
	}

	private void updateState() {
		// Every model event lands here, so the enabled state always follows the model.
		setEnabled((direction == BACK) ? model.isBackPossible() : model.isForwardPossible());
	}

	public void backStatusChanged() {
		updateState();
	}

	public void forwardStatusChanged() {
		updateState();
	}

	public void historyChanged() {
		updateState();
	}

	/**
	 * Arrow pointing left or right.
	 */
	private static final class ArrowIcon implements Icon {

		private static final int SIZE = 16;

		private final boolean left;

		ArrowIcon(final boolean left) {
			this.left = left;
		}

		public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
			// The arrow is painted grey while the button is disabled.
			g.setColor(c.isEnabled() ? Color.DARK_GRAY : Color.LIGHT_GRAY);
			// A triangle inside the 16 by 16 box: the tip sits at x + 4 for left, with the base at
			// x + 11 from y + 2 to y + 14.
			final int[] xs = left ? new int[] { x + 4, x + 11, x + 11 } : new int[] { x + 11, x + 4, x + 4 };
			final int[] ys = { y + 8, y + 2, y + 14 };
			g.fillPolygon(xs, ys, 3);
		}

		public int getIconWidth() {
			return SIZE;
		}

		public int getIconHeight() {
			return SIZE;
		}
	}
}
