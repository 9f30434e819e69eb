/*
 * Table model listing each module with the ECUs it is assigned to. setData clears the rows and
 * builds one Member row per key of the given partition map, holding the module and its partition.
 * Column 0 shows the ECUs, column 1 the module name, and sorting uses only the clicked column.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.util.PartitionMap;

import java.util.Collection;
import java.util.ResourceBundle;

public class SignalMatrixMemberTableModel extends SortableOverColumnsTableModel<SignalMatrixMemberTableModel.Member>{
	
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	
	private static final String COL_NAMES[] = {
		resGUI.getString("SignalMatrixMember.Table.ColumnHeader.ECU"),
		resGUI.getString("SignalMatrixMember.Table.ColumnHeader.Module")
	};

	private static final Class<?> COL_CLASSES[] = {
		String.class,
		String.class
	};
	
	/**
	 * Holds one module and the ECUs it maps to; the collection is kept as passed in.
	 */
	public static class Member {		
		public final Module module;
		public final Collection<ECU> ecus;
		
		Member(Module mod, Collection<ECU> ec) {
			module=mod;
			ecus=ec;
		}
	}
	
	public SignalMatrixMemberTableModel() {
		super(COL_NAMES, COL_CLASSES);
	}
	
	public void setData(PartitionMap<Module, ECU> m) {
		// Old rows are cleared first, so a call replaces rather than adds.
		clearRowObjects();
		for(Module mod : m.keySet()) {
			addRowObject(new Member(mod, m.getPartition(mod)));
		}
	}
	
	public int getInitiallySelectedColumn() {return 0;}
	
	public int[] getSortingColumns(int selectedColumn) {
		return new int[] { selectedColumn };
	}
	
	public Object getValueAt(int row, int col) {
		Member member = getRowObject(row);
		switch(col) {
			// The ECUs are shown as one sorted, comma-separated string.
			case 0: return CollectionsOps.sortedCommaSeparatedList(member.ecus);
			case 1: return member.module.getName();
			default: throw new IllegalStateException("Parameter col is greater than the number of columns");
		}
	}
	
}
