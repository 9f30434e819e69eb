package de.evrirel.eedb.network.ui.treetable.editor;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.treetable.ConfigTreeTable;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableString;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.swing.text.JRegexpTextField;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.border.LineBorder;

import org.jdesktop.swingx.JXTreeTable;

/**
 * Cell editor for strings with a regular expression.
 * 
 */
public class InheritedStringRegExpCellEditor extends InheritedCellEditor {

	/**
	 * Multiplexed cycle times: one to nine decimal numbers separated by commas with an optional
	 * space, e.g. "10, 20.5,30".
	 */
	private static final Pattern PATTERN_PDU_CYCLE_TIME_MUX = Pattern.compile("(\\d+(\\.\\d+)?)(,\\s?(\\d+(\\.\\d+)?)){0,8}");

	/**
	 * Multiplexed start delays: one to nine whole numbers, e.g. "0,5, 10"; decimals are rejected.
	 */
	private static final Pattern PATTERN_PDU_START_DELAY_TIME_MUX = Pattern.compile("(\\d+)(,\\s?(\\d+)){0,8}");

	private static final Pattern PATTERN_PDU_CYCLE_TIME_NO_MUX = Pattern.compile("\\d+(\\.\\d+)?");

	private static final Pattern PATTERN_PDU_START_DELAY_TIME_NO_MUX = Pattern.compile("\\d+");
	
	/**
	 * Create a new StringCellEditor for the given attribute ref.
	 * 
	 * @param ref the attribute ref
	 * @param c the configurable
	 */
	public InheritedStringRegExpCellEditor(final ConfigurableAttributeRef<?, ?> ref, Configurable c) {
		super(new JRegexpTextField(true), ref, c);
		
	}
	
	/**
	 * Returns the pattern for the PDU triggering cycle or start delay time, depending on whether the
	 * triggering is multiplexed; null for any other attribute.
	 */
	private Pattern getRegexpPattern(Configuration cfg) {
		// Refs are compared by identity, so only these exact constants get a pattern; any other
		// attribute gets null.
		if (ref == PDUTriggering.MUX_CYCLE_TIME1_REF) {
			return ((PDUTriggering) c).isMUXTriggering(cfg) ? PATTERN_PDU_CYCLE_TIME_MUX
					: PATTERN_PDU_CYCLE_TIME_NO_MUX;
		} else if (ref == PDUTriggering.MUX_START_DELAY_TIME_REF) {
			return ((PDUTriggering) c).isMUXTriggering(cfg) ? PATTERN_PDU_START_DELAY_TIME_MUX
					: PATTERN_PDU_START_DELAY_TIME_NO_MUX;
		} 

		return null;
	}


	/**
	 * Returns the JRegexpTextField.
	 * 
	 * @see de.evrirel.eedb.network.ui.treetable.editor.InheritedCellEditor#getTableCellEditorComponent(JTable,
	 *      java.lang.Object, boolean, int, int)
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		JRegexpTextField textField = (JRegexpTextField) comp;
		textField.setPattern(getRegexpPattern(((ConfigTreeTable)table).getSelectedConfiguration()));
		textField.setBorder(new LineBorder(Color.BLACK));
		InheritedValue<?> inhValue = getInheritedValue((JXTreeTable) table, row, column);
		// The field shows the inherited value as text, or null when there is none or it carries no
		// value.
		textField.setValue(inhValue == null || inhValue.getValue() == null ? null : inhValue.getValue().toString());
		return comp;
	}

	/**
	 * Returns the current value of the editor as InheritableValue.
	 * 
	 * @return the value of the editor component.
	 */
	@Override
	protected InheritableValue<?> getInheritableValue() {
		String s = ((JRegexpTextField) super.getComponent()).getValue();
		// A lone "-" means an empty InheritableString rather than the literal text.
		if ("-".equals(s)) {
			return new InheritableString();
		}
		return new InheritableString(s);
	}

	/**
	 * Overwritten to make the WUS text of an ECU editable only if its LIN WUS flag is set.
	 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
	 */
	@Override
	public boolean isCellEditable(EventObject e) {
		boolean editable = super.isCellEditable(e);

		// The source is cast to ConfigTreeTable, so a null source skips the check.
		if (editable && e.getSource() != null) {
			//
			// limited LIN knowledge in a hack
			//
			if (ref == ECU.WUS_TEXT_REF) {
				Configuration cfg = ((ConfigTreeTable) e.getSource()).getSelectedConfiguration();
				// The WUS text stays read-only while the ECU's LIN WUS flag is not set in the
				// selected configuration.
				editable = editable && ((ECU) c).getLinWUSFlag(cfg);
			}
		}
		return editable;
	}

}
