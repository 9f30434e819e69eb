package de.tellevo.swing;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;

/**
 * Combo box whose items may include {@link JSeparator}s. A separator is drawn as a line in the
 * list, whatever renderer is set, and cannot be selected.
 */
public class SeparatorComboBox extends JComboBox<Object> {

	/**
	 * Sets the renderer; separator items are still shown as separators.
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setRenderer(final ListCellRenderer renderer) {
		// A renderer that already wraps is not wrapped again, so repeated calls do not stack
		// wrappers; null is passed on as it is.
		if (renderer == null || renderer instanceof SeparatorRenderer) {
			super.setRenderer(renderer);
		} else {
			super.setRenderer(new SeparatorRenderer(renderer));
		}
	}

	/**
	 * Selects the item unless it is a separator; then the selection stays as it is.
	 */
	@Override
	public void setSelectedItem(final Object item) {
		// setSelectedIndex also goes through here, so choosing a separator by mouse or key leaves
		// the old selection.
		if (!(item instanceof JSeparator)) {
			super.setSelectedItem(item);
		}
	}

	/**
	 * Renderer that shows separators as they are and hands every other value to a delegate.
	 */
	private static final class SeparatorRenderer implements ListCellRenderer<Object> {

		private final ListCellRenderer<Object> delegate;

		SeparatorRenderer(final ListCellRenderer<Object> delegate) {
			this.delegate = delegate;
		}

		public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus) {
			if (value instanceof JSeparator) {
				// The separator item itself is the cell component, so it is drawn as a line.
				return (JSeparator) value;
			}
			// The delegate is typed for Object lists; the cast does not change the list.
			@SuppressWarnings("unchecked")
			final JList<Object> l = (JList<Object>) list;
			return delegate.getListCellRendererComponent(l, value, index, isSelected, cellHasFocus);
		}
	}
}
