package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.ui.treetable.InheritedBooleanCellRenderer;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableValue;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;

/**
 * Cell editor for inherited boolean values, implemented with a combo box.
 */
@SuppressWarnings("serial")
public class InheritedBooleanCellEditor extends InheritedCellEditor {

	/**
	 * possible values
	 *
	 */
	private enum VALUES {
		/**
		 * inherited
		 */
		INHERIT,
		
		/**
		 * inheritance broken with TRUE
		 */
		SET,
		
		/**
		 * inheritance broken with FALSE
		 */
		RESET
	}
	
	/** 
	 * To display an combo box as icon.
	 *
	 */
	static class IconListRenderer extends DefaultListCellRenderer
	{
		public IconListRenderer() {}

		/**
		 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setIcon(getIcon((VALUES) value));
			// INHERIT shows a blank space instead of its enum name. The space keeps the row height
			// of an empty label, and the other values show only their icon.
			label.setText(value == VALUES.INHERIT ? " " : null);
			return label;
		}

		/**
		 * @param value	selected value
		 * @return icon for the value or null
		 */
		private ImageIcon getIcon(VALUES value) {
			if (value == null) {
				return null;
			}
			switch (value) {
			case INHERIT:
				return null;
			case SET:
				return InheritedBooleanCellRenderer.GREENHOOK;
			case RESET:
				return InheritedBooleanCellRenderer.REDCROSS;
			default:
				return null;
			}
		}
	}
	/**
	 * Constructor
	 * @param ref		attribute ref
	 * @param c			Configurable
	 */
	public InheritedBooleanCellEditor(ConfigurableAttributeRef<?,?> ref, Configurable c) {
		// create combo box
		super(createComboBox(), ref, c);
		// A double click is needed to open the combo, so a single click only selects the row.
		setClickCountToStart(2);
		this.c = c;
	}
	
	/**
	 * Create combo box incl. renderer
	 * @return	combo box
	 */
	private static JComboBox<VALUES> createComboBox() {
		final JComboBox<VALUES> combo = new JComboBox<VALUES>(VALUES.values());
		combo.setName("combo");
		
		combo.setRenderer(new IconListRenderer());
		return combo;
	}

	/**
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedCellEditor#getInheritableValue()
	 */
	@Override
	protected InheritableValue<?> getInheritableValue() {
		// The delegate returns the combo's selected item directly, so this is always a VALUES
		// constant.
		VALUES val = (VALUES)delegate.getCellEditorValue();
		InheritableBoolean iValue = new InheritableBoolean();
		if (val == VALUES.INHERIT) {
			iValue.setInherit();
		} else {
			// SET maps to true and RESET to false. Both break inheritance.
			iValue.setValue(val == VALUES.SET);
		}
		return iValue;
	}

}
