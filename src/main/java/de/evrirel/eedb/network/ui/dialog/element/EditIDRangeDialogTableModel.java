/*
 * Lists every ID range held by the IDRangeTable objects the factory reads, sorted by minimum ID,
 * with each gap between neighbouring ranges added as a free-space range. The flat list is spread
 * row by row over five read-only columns. initialize must run after the list is filled, because it
 * does both the sorting and the gap filling.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import de.evrirel.eedb.network.businessobjects.IDRangeTable;
import de.evrirel.eedb.network.businessobjects.IDRangeTableEntry;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.util.CompareTo;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

public class EditIDRangeDialogTableModel extends AbstractTableModel {
	
	/**
	 * One table cell: inclusive bounds, where freeSpace is true only for the gaps added by
	 * initialize.
	 */
	public class Range {
		private BigInteger minID;
		private BigInteger maxID;
		private boolean	freeSpace;
		
		public Range(BigInteger minID, BigInteger maxID, boolean freeSpace) {
			this.minID = minID;
			this.maxID = maxID;
			this.freeSpace = freeSpace;
		}
		
		public BigInteger getMinID() {
			return minID;
		}
		
		public BigInteger getMaxID() {
			return maxID;
		}
		
		public boolean isFreeSpace() {
			return freeSpace;
		}
		
		@Override
		public String toString() {
			return getMinID().toString() + "..." + getMaxID().toString();
		}
		
		public String toHexString() {
			return StringUtilities.toHexString(getMinID().longValue()) + "..." + StringUtilities.toHexString(getMaxID().longValue());
		}
	}
	private ArrayList<Range> tableContent;
	
	public EditIDRangeDialogTableModel() {
		Factory		fct = MainController.getInstance().getFactory();
		Collection<IDRangeTable>	tables = fct.readAllObjects(IDRangeTable.class);
		
		tableContent  = new ArrayList<Range>();
		for (IDRangeTable table : tables) {
			for (IDRangeTableEntry entry : table.getEntries()) {
				tableContent.add(new Range(entry.getMinID(), entry.getMaxID(), false));
			}
		}
		initialize();
	}
	
	public void sort() {
		// Only the minimum ID is compared, and Collections.sort is stable, so ranges with equal
		// minimums keep the order they were read in.
		Collections.sort(tableContent,new Comparator<Range>() {
			public int compare(Range o1, Range o2) {
				return CompareTo.compareTo(o1.getMinID(), o2.getMinID());
			}
		});
	}
	
	
	@Override
	public String getColumnName(int column) {
		return " ";
	}
	
	public int getRowCount() {
		// This is a ceiling division, so a partial last row still counts: 12 ranges give 12/5 = 2
		// with remainder 2, which makes 3 rows.
		int rowCount = tableContent.size() / getColumnCount();
		if (tableContent.size() % getColumnCount() > 0) {
			++ rowCount;
		}
		return rowCount;
	}
	
	public int getColumnCount() {
		return 5;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Cells map row by row onto the list: row 2, column 3 is index 13, which is null when the
		// list holds 12 ranges, so trailing cells stay blank.
		int absPos =  rowIndex * getColumnCount() + columnIndex;
		if (absPos >= tableContent.size()) {
			// welche Daten sollen in den nicht definierten Tabellenfeldern stehen?
			return null;
		}
		return tableContent.get(absPos);
	}
	
	public void initialize() {
		sort();
		ArrayList<Range> tableContentCopie = new ArrayList<Range>(tableContent);
		int	offset = 1;
		// offset counts the gaps already inserted, so each new gap lands right after its range in
		// the growing copy. With ranges 0..9, 20..29 and 40..49, the gap 10..19 goes in at index
		// 1, and 30..39 goes in at index 3.
		for (int i = 0; i < tableContent.size() -1; ++i) {
			long	thisMaxID = tableContent.get(i).getMaxID().longValue();
			long	nextMinID = tableContent.get(i + 1).getMinID().longValue();
			
			long	distance = nextMinID - thisMaxID;
			// A distance of 1 means the ranges touch, and overlapping ranges give 0 or less, so
			// neither adds a gap.
			if (distance > 1) {
				BigInteger startID = BigInteger.valueOf(thisMaxID + 1);
				tableContentCopie.add(i + offset, new Range(BigInteger.valueOf(thisMaxID + 1), BigInteger.valueOf(nextMinID - 1), true));
				++offset;
			}
		}
		tableContent = tableContentCopie;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// nicht veraenderlich
		return false;
	}
		
}
