package de.evrirel.eedb.network.ui.ethernet.panels;

import de.evrirel.eedb.network.businessobjects.global.EPortParamPacketsPriority;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Combobox containing priority checkBoxes.
 */
public class JComboCheckBoxPrio extends JComboBox<JCheckBox> {

	/**
	 * isCheckBoxSelected flag.
	 */
	private boolean isCheckBoxSelected;

	/**
	 * current packetPrio.
	 */
	private EPortParamPacketsPriority packetPrio;

	/**
	 * Initialize a combobox with checkboxes.
	 * 
	 * @param model
	 *            MyComboModel
	 * @param items
	 *            checkboxes
	 * @param _packetPrio
	 *            current packetPrio
	 */
	public JComboCheckBoxPrio(SwitchPortParameterUIDetails.MyComboModel model, JCheckBox[] items,
			EPortParamPacketsPriority _packetPrio) {
		// Items are appended after the model is set, so the model must accept addItem; at most the
		// first eight are read by itemSelected.
		super(model);
		for (JCheckBox jCheckBox : items) {
			addItem(jCheckBox);
		}
		packetPrio = _packetPrio;
		initialize();
	}

	/**
	 * Enable selections and set a renderer.
	 */
	private void initialize() {
		// not enable the combobox
		isCheckBoxSelected = false;
		// The renderer returns each checkbox itself as the cell component, so the popup shows live
		// check states.
		setRenderer(new ComboBoxRenderer());
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Every action event toggles the selected checkbox, so a repeated selection of the
				// same item flips it back.
				itemSelected();
			}
		});
	}

	/**
	 * Implement the selection.
	 */
	private void itemSelected() {
		if (getSelectedItem() instanceof JCheckBox) {
			isCheckBoxSelected = true;
			JCheckBox jcb = (JCheckBox) getSelectedItem();
			// Selecting an item flips its check state rather than setting it, because the combo
			// selection itself cannot be cleared.
			jcb.setSelected(!jcb.isSelected());
			ArrayList<Integer> selectedPrios = new ArrayList<Integer>();
			// Assumes at least eight items, one per priority 0 to 7; fewer items makes getItemAt
			// return null and this throws.
			for (int i = 0; i < 8; i++) {
				if ((getItemAt(i)).isEnabled()) {
					if ((getItemAt(i)).isSelected()) {
						selectedPrios.add(i);
					} else {
						// The list is built fresh on each call, so this remove never finds the
						// value; only enabled and checked boxes end up in the list.
						selectedPrios.remove((Object) i);
					}
				}
			}
			// Disabled checkboxes are skipped, so their priorities are never part of the list
			// written back to packetPrio.
			packetPrio.setPriorities(selectedPrios);
		} else {
			isCheckBoxSelected = false;
		}
	}

	/**
	 * Renderer class for the combobox.
	 */
	class ComboBoxRenderer implements ListCellRenderer {
		/**
		 * private component.
		 */
		private JLabel defaultLabel;

		/**
		 * Initialize the renderer.
		 */
		public ComboBoxRenderer() {
			setOpaque(true);
		}

		/**
		 * Component to render.
		 * 
		 * @param list
		 *            List dialog
		 * @param value
		 *            Selected value
		 * @param index
		 *            Selected index
		 * @param isSelected
		 *            Selection flag
		 * @param cellHasFocus
		 *            Focus flag
		 * @return The component to render
		 */
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			if (defaultLabel == null) {
				// Built lazily once and reused for null or non-component values so the list never
				// gets a null component.
				defaultLabel = new JLabel("");
			}
			if (value == null) {
				return defaultLabel;
			}
			if (value instanceof Component) {
				Component c = (Component) value;
				if (isSelected) {
					c.setBackground(list.getSelectionBackground());
					c.setForeground(list.getSelectionForeground());
				} else {
					c.setBackground(list.getBackground());
					c.setForeground(list.getForeground());
				}
				return c;
			}
			return defaultLabel;
		}
	}

	/**
	 * Make the popup visible.
	 */
	public void setPopupVisible(boolean v) {
		// While the last selection was a checkbox the popup is kept in its current state, so
		// several boxes can be toggled in one opening.
		if (!isCheckBoxSelected) {
			super.setPopupVisible(v);
		}
	}
}
