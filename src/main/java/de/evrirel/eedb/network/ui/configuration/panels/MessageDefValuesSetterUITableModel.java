/*
 * Table of message default-value entries: a name column plus one attribute column each for CAN,
 * FlexRay and Ethernet. The attribute values are resolved against the held configuration. Only the
 * name is editable. Adding and removing rows also adds and removes the entries in the underlying
 * DefaultValuesElement, so the table and the element stay in step.
 */
package de.evrirel.eedb.network.ui.configuration.panels;

import de.evrirel.eedb.network.businessobjects.can.CANMsgType;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesElement;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

public class MessageDefValuesSetterUITableModel extends DefaultValuesSetterUITableModel {

	/**
	 * The three refs match columns 1 to 3 in order.
	 */
	public static final ConfigurableAttributeRef<?, ?>[] REFS = { 
		DefaultValuesEntry.ATTRIBUTE_CAN_REF,
		DefaultValuesEntry.ATTRIBUTE_FR_REF,
		DefaultValuesEntry.ATTRIBUTE_ETH_REF		
	};

	private static final String[] COLUMN_NAMES = {"Botschaftsname","Attribut CAN","Attribut FR","Attribut Ethernet"};
	private static final Class<?>[] COLUMN_CLASSES = { String.class, CANMsgType.class, PDU.FrameType.class,EthernetPDU.PDUType.class };
	private static final int[][] SORTING_COLUMNS = {{0}};

	public  MessageDefValuesSetterUITableModel(  Configuration configuration, DefaultValuesElement defValueElement ) {
		super(configuration,defValueElement,COLUMN_NAMES,SORTING_COLUMNS,COLUMN_CLASSES);
	}

	@Override
	public Object getValueAt(int row, int col) {
		DefaultValuesEntry entry = getEntry(row);
		switch (col) {
		case 0: return entry.getName();
		// The attribute columns pass cfg, so the same entry can show different values under
		// different configurations.
		case 1: return entry.getAttributeCANPrim(cfg);
		case 2: return entry.getAttributeFRPrim(cfg);
		case 3: return entry.getAttributeETHPrim(cfg);	
		// Any column index outside 0 to 3 gives an empty string rather than an exception.
		default: return "";
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == 0){
			DefaultValuesEntry entry = getEntry(rowIndex);
			entry.setName((String)aValue);
		}else{
			// Columns 1 to 3 are delegated to the superclass; isCellEditable keeps users from
			// editing them through the table.
			super.setValueAt(aValue, rowIndex, columnIndex);
		}
	}

	@Override
	public boolean addRow (Integer position){
		// The entry is created in the element first, so the new row and the element always hold
		// the same object.
		DefaultValuesEntry defEntry = defValElement.addDefaultValuesEntry();	
		if (position != null){
			// A null position appends at the end; otherwise the row is inserted at that index. The
			// method returns true in both cases.
			addRowObject(defEntry, position.intValue());
		}else{
			addRowObject(defEntry);
		}
		return true;
	}
	
	public void removeRows(int[] rowIndexes) {
		// Entries are removed from the element before super.removeRows, while the row indexes
		// still point at the same objects.
		for (int row: rowIndexes) {
			defValElement.removeDefaultValuesEntry(getRowObject(row));
		}	
		super.removeRows(rowIndexes);
	}
	
	@Override
	public ConfigurableAttributeRef<?, ?>[] getRefs() {
		return REFS;
	}
	
	public boolean isCellEditable(   int pRow, int pCol  ){
		return pCol == 0 ? true : false;
	}

}
