package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.treetable.ConfigTreeTable;
import de.evrirel.eedb.network.ui.treetable.InheritedValueProvider;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.InheritedValueChangeException;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * base class for all editors for inherited attributes.<br>
 */
@SuppressWarnings("serial")
public abstract class InheritedCellEditor extends DefaultCellEditor {
	
	protected boolean editable = true;
	
	/**
	 * @param comboBox
	 * @param ref
	 * @param c
	 */
	protected InheritedCellEditor(final JComboBox comboBox, ConfigurableAttributeRef<?,?> ref, Configurable c) {
		super(comboBox);
		fixComboDelegate(comboBox);
		this.c = c;
		this.ref = ref;
	}
	
	/**
	 * Replaces the combo delegate with one that reads and writes the selected item directly.
	 * @param comboBox
	 */
	private void fixComboDelegate(final JComboBox comboBox) {
		// The default delegate added by DefaultCellEditor is removed first. Otherwise both
		// delegates would react to combo actions and stop editing twice.
		comboBox.removeActionListener(delegate);
		delegate = new DefaultCellEditor.EditorDelegate() {
			public void setValue(Object value) {
				//very simple implementation: just call setSelectedItem(value) whenever the config-table sets the value to be edited
				comboBox.setSelectedItem(value);
			}

			public Object getCellEditorValue() {
				return comboBox.getSelectedItem();
			}

			public boolean shouldSelectCell(EventObject anEvent) {
				// only select the cell if it is not a drag event
				if (anEvent instanceof MouseEvent) {
					MouseEvent e = (MouseEvent) anEvent;
					// A drag must not change the selection, so the table can still handle drag
					// gestures over the cell.
					return e.getID() != MouseEvent.MOUSE_DRAGGED;
				}
				return true;
			}

			public boolean stopCellEditing() {
				if (comboBox.isEditable()) {
					// Commit edited value.
					comboBox.actionPerformed(new ActionEvent(InheritedCellEditor.this, 0, ""));
				}
				return super.stopCellEditing();
			}

			public void actionPerformed(ActionEvent e) {
				// Selecting an item commits at once, but only while the combo is in the table. The
				// combo fires actions while it is being set up off-screen, and stopping then would
				// commit a stale value.
				if (comboBox.getParent() != null) {	// only stop editing while the combo is displayed
					InheritedCellEditor.this.stopCellEditing();
				}
			}
		};
		comboBox.addActionListener(delegate);
	}

	/**
	 * @param textField
	 * @param ref
	 * @param c
	 */
	public InheritedCellEditor(JTextField textField, ConfigurableAttributeRef<?,?> ref, Configurable c) {
		super(textField);
		this.c = c;
		this.ref = ref;
	}

	/**
	 * create a correct editor for the given ref.
	 * @param ref	attribute ref
	 * @param c		Configurable
	 * @param fct	Factory
	 * @return editor or null
	 */
	public static InheritedCellEditor create(ConfigurableAttributeRef<?,?> ref, Configurable c, Factory fct) {
		// Order matters: special refs are matched before generic type checks. For example,
		// SELECTED_REF on a ModuleInstance must not fall through to the Boolean editor. Hex refs
		// whose type is neither Integer nor BigInteger fall through to the checks below.
		if ((ref == ConfigurableVersionPart.SELECTED_REF) && (c instanceof ModuleInstance)) {
			return new InheritedModuleConnectionCellEditor(ref, c);
		} else if ((ref == ModuleInstance.COPY_TRIGGERING_SEL) && (c instanceof ModuleInstance)) {
			return new InheritedModuleCopySelCellEditor(ref, c);
		} else if (ref.getType() == Boolean.class) {
			return new InheritedBooleanCellEditor(ref, c);
		} else if (Enum.class.isAssignableFrom(ref.getType())) {
			return new InheritedEnumCellEditor(ref, c);
		} else if (ref.getType() == BigDecimal.class) {
			return new InheritedDecimalCellEditor(ref, c);
		} else if (ref.getType() == String.class) {
			if (ref == EthernetFrameInstance.TARGET_IP_ADDRESS_REF || ref == EthernetFrameInstance.SOURCE_IP_ADDRESS_REF) {
				return new InheritedIPStringRegExpCellEditor(ref, c);
			} else {
				return new InheritedStringRegExpCellEditor(ref, c);
			}
		} else if (ref.isHex()) {
			if (ref.getType() == Integer.class) {
				return new InheritedIntegerHexCellEditor(ref, c);
			} else if (ref.getType() == BigInteger.class) {
				return new InheritedBigIntegerHexCellEditor(ref, c);
			}
		}
		// PRIORITY_REF is tested before the plain Integer branch so that it gets an enum editor.
		if (ref ==  EthernetFrameInstance.PRIORITY_REF) {
			return new InheritedEnumCellEditor(ref, c);
		}else if (ref.getType() == Integer.class) {
			return new InheritedIntegerCellEditor(ref, c);
		
		} else if (ref == MessageTriggering.INHERITED_TRIGGERING_PRIM_REF) {
			return new InheritedMessageTriggeringCellEditor(ref, (MessageTriggering)c);
			
		} else if (ref == EthernetFrameInstance.INHERITED_FRAME_PRIM_REF) {
			return new InheritedFrameInstanceCellEditor(ref, (FrameInstance)c);
		} else if ((ref == MessageStructure.SOK_SIGNAL_PRIM_REF) && (c instanceof MessageStructure)) {
			return new InheritedSOKSignalRelationCellEditor(ref, c);
		} else if ((ref == Message.TP_CHANNEL_TYPES_REF_PRIM) && (c instanceof Message)) {
			return new InheritedTPChannelTypesCellEditor(ref, c);
		
		} else if ((ref == ModuleInstance.CONNECTIONS_REF) && (c instanceof ModuleInstance)) {
			return new InheritedModuleConnectionBusCellEditor(ref, c);
		
		} else if ((ref == ModuleInstance.COPY_TRIGGERING_SRCBUS) && (c instanceof ModuleInstance)) {
			return new InheritedModuleCopySourceBusCellEditor(ref, c);
		} else if (ref.isRelationRef()) {
			return new InheritedRelationCellEditor(ref, c);
		} else if (ref == Bus.MAPPING_FILE_REF) {
			return new InheritedMappingFileCellEditor(ref, c, fct);
		} else if (ref == Element.VERSION_NUMBER_REF) {
			return new InheritedVersionNumberCellEditor(ref, c);
		}
		// A null result means the ref has no editor, and the caller has to handle a cell that
		// cannot be edited.
		return null;
	}
	
	/**
	 * @see javax.swing.DefaultCellEditor#getCellEditorValue()
	 */
	@Override
	public InheritableValue<?> getCellEditorValue() {
		// Every subclass returns an InheritableValue rather than the raw component value, so the
		// table model always receives the inherit state together with the value.
		return getInheritableValue();
	}
	
	/**
	 * Stop editing, if new value is compliant to inheritance hierarchy.
	 * @see javax.swing.DefaultCellEditor#stopCellEditing()
	 */
	@Override
	public boolean stopCellEditing() {
		// On rejection, checkInheritedValue has already cancelled editing, so false is returned
		// without calling the super method.
		if ( checkInheritedValue(getCellEditorValue()) ) {
			return super.stopCellEditing();
		} else {
			return false;
		}
	}
	
	/**
	 * protected method to check whether {@link #c} allows changing to the given value.<br>
	 * Does the check only, if {@link #c} is set.<br>
	 * In case of {@link InheritedValueChangeException}, a warning is shown.
	 * @param val new inheritable value
	 * @return true, if value is correct
	 */
	protected boolean checkInheritedValue(InheritableValue<?> val) {
		try {
			if (c != null) {
				// Signals rejection by throwing. cfg may still be null here if isCellEditable
				// never saw a ConfigTreeTable and setCfg was not called.
				c.isAllowedToChangeInheritedValue(ref, cfg, val);
			}
			return true;
		} catch (InheritedValueChangeException ex) {
			EEDBOptionPane.showDialog(JOptionPane.CANCEL_OPTION, ex.getLocalizedMessage());
			// Editing is cancelled after the dialog closes, so the old value stays in the cell.
			cancelCellEditing();
			rollbackInheritedValue(val);
			return false;
		}
	}
	
	/**
	 * Called when the value was rejected by the inheritance check.
	 * Default implementation does nothing. 
	 * @param val value to be rolled back
	 */
	protected void rollbackInheritedValue(InheritableValue<?> val) {}

	/**
	 * reads inherited value at given row and culumn. returns null, if not available.
	 * @param table				JXTreeTable
	 * @param row				selected row
	 * @param column			selected column
	 * @return inherited value or null
	 */
	protected InheritedValue<?> getInheritedValue(final JXTreeTable table, int row, int column) {
		final TreeTableModel model = table.getTreeTableModel();
		if (model instanceof InheritedValueProvider) {
			return ((InheritedValueProvider)model).getInheritedValue(row, column);
		}
		return null;
	}
	
	/**
	 * creates inheritable value from editor values.
	 * @return InheritableValue&lt;?&gt; containing edit values
	 */
	protected abstract InheritableValue<?> getInheritableValue();
	
	/**
	 * if editable is set to false, this cell cannot be edited
	 * 
	 * @param editable
	 *            flag indicating whether to edit the cell or not
	 */
	public final void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	/**
	 * containing Attribute;
	 */
	protected ConfigurableAttributeRef<?, ?> ref;
	/**
	 * Configurable to allow inherited value checks.
	 */
	protected Configurable c;
	
	/**
	 * @see javax.swing.DefaultCellEditor#isCellEditable(java.util.EventObject)
	 */
	@Override
	public boolean isCellEditable(EventObject e) {
		// The configuration is captured when editing starts, and later validation uses that value.
		// An event from another source leaves the previous cfg in place.
		if (e.getSource() instanceof ConfigTreeTable) {
			cfg = ((ConfigTreeTable)e.getSource()).getSelectedConfiguration();
		}
		// The editable flag is checked last, so super's click-count rule still applies.
		return super.isCellEditable(e) && editable;
	}

	/**
	 * Set by isCellEditable or setCfg, whichever ran last.
	 */
	protected Configuration cfg;
	
	/**
	 * Call this method, if configuration is given externally.
	 * overrides configuration determined by {@link #isCellEditable(EventObject)}.
	 * 
	 * @param config
	 */
	public void setCfg(Configuration config) {
		this.cfg = config;
	}
}
