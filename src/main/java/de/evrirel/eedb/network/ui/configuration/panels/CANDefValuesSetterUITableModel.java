/*
 * Table model listing the entries of a CAN default-values element, one row per entry, with a name
 * column followed by seven attribute columns read from each entry for the current configuration.
 * COLUMN_NAMES, COLUMN_CLASSES and REFS stay parallel: column 0 is the entry name, and columns 1
 * to 7 match REFS[0] to REFS[6], which getRefs hands to the table. Rows are sorted on column 0,
 * and addRow adds nothing.
 */
package de.evrirel.eedb.network.ui.configuration.panels;

import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesElement;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.math.BigDecimal;
import java.util.ResourceBundle;

public class CANDefValuesSetterUITableModel extends DefaultValuesSetterUITableModel {
	private static ResourceBundle resGUI = GUIResources.getBundle();

	
	// Attribute to be displayed in columns
	public static final ConfigurableAttributeRef<?, ?>[] REFS = {
		DefaultValuesEntry.SEND_TYPE_REF,
		DefaultValuesEntry.CYCLE_TIME_1_REF,
		DefaultValuesEntry.CYCLE_TIME_2_REF,
		DefaultValuesEntry.INHIBIT_TIME_REF,
		DefaultValuesEntry.NR_OF_REPETITION_REF,
		DefaultValuesEntry.START_OFFSET_REF,
		DefaultValuesEntry.IL_SUPPORT_REF
	};
	
	//The names of the columns
	private static final String[] COLUMN_NAMES = {
		"Botschaftstyp",
		resGUI.getString("CANMessageTriggering.Table.ColumnHeader.SendType"),
		resGUI.getString("CANMessageTriggering.Table.ColumnHeader.CycleTime"),
		resGUI.getString("CANMessageTriggering.Table.ColumnHeader.CycleTime2"),
		resGUI.getString("CANMessageTriggering.Table.ColumnHeader.DelayTime"),
		resGUI.getString("CANMessageTriggering.Table.ColumnHeader.NrRep"),
		resGUI.getString("CANMessageTriggering.Table.ColumnHeader.StartDelayTime"),
		resGUI.getString("CANMessageTriggering.Table.ColumnHeader.ILSupport")
	};

	//The types of the columns
	private static final Class<?>[] COLUMN_CLASSES = {
		String.class,
		CANMsgDbcSendType.class,
		BigDecimal.class,
		BigDecimal.class,
		Integer.class,
		Integer.class,
		Integer.class,
		Boolean.class
	};
	
	// The sorting columns definition of the table
	private static final int[][] SORTING_COLUMNS = { { 0 } };
		
	/**
	 * Builds the standard CAN layout from the static arrays, sorting rows on the name column only.
	 */
	public CANDefValuesSetterUITableModel(Configuration configuration,
			DefaultValuesElement defValueElement) {
		
		super(configuration, defValueElement, COLUMN_NAMES, SORTING_COLUMNS, COLUMN_CLASSES);
	}
	
	/**
	 * Lets a subclass or caller supply its own headers, sorting and classes; getValueAt still
	 * serves columns 0 to 7 by fixed index, so the arrays passed in must follow that order.
	 */
	public CANDefValuesSetterUITableModel(Configuration configuration,
			DefaultValuesElement defValueElement,
			String[] columnNames,
			int[][] sortingCriteria,
			Class<?>[] columnClasses){
		
		super(configuration, defValueElement, columnNames, sortingCriteria, columnClasses);
	}

	@Override
	public boolean addRow(Integer position) {
		// Answers false for every position and never touches the element's entries.
		return false;
	}

	@Override
	public Object getValueAt(int row, int col) {
		DefaultValuesEntry entry = getEntry(row);
		// Each column reads the entry's value for cfg; for example, column 2 returns cycle time 1,
		// matching BigDecimal in COLUMN_CLASSES[2], and column 7 returns the Boolean IL support
		// flag.
		switch (col) {
			case 0:
				return entry.getName();
	
			case 1:
				return entry.getSendTypePrim(cfg).getValue();
	
			case 2:
				return entry.getCycleTime1Prim(cfg).getValue();
	
			case 3:
				return entry.getCycleTime2Prim(cfg).getValue();

			case 4:
				return entry.getInhibitTimePrim(cfg).getValue();

			case 5:
				return entry.getNrOfRepetitionPrim(cfg).getValue();

			case 6:
				return entry.getStartOffsetPrim(cfg).getValue();

			case 7:
				return entry.getILSupportPrim(cfg).getValue();
				
		}

		// Any column outside 0 to 7 shows as an empty string.
		return "";
	}

	@Override
	public ConfigurableAttributeRef<?, ?>[] getRefs() {
		// Returns the shared static array itself, so a change made by a caller reaches every
		// instance of this model.
		return REFS;
	}

	
}
