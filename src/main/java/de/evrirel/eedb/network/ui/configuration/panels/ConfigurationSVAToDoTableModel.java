/*
 * Shows ConfigurationSVAToDoTableItem rows in one of two column layouts, chosen once in the
 * constructor: the receiver layout has eight columns, and the sender layout has six, without
 * Sender FBlock and Sender SG. The COL_ constants are receiver indexes. getValueAt shifts sender
 * view columns past 0 up by two to reach them, and getColumn maps a constant back down to a view
 * column. Rows arrive only through setRowObjects, since addRow throws. The last column in either
 * layout is the copy/delete checkbox, which writes straight to the item.
 */
package de.evrirel.eedb.network.ui.configuration.panels;

import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * TableModel for <code>ConfigurationSVAToDoTableItem</code>
 *
 */

public class ConfigurationSVAToDoTableModel extends SortableOverColumnsTableModel<ConfigurationSVAToDoTableItem>
{
	protected static final ResourceBundle resGUI = GUIResources.getBundle();
	/**
	 * Indexes in the receiver layout; the sender layout reuses them through the offset of two.
	 */
	public final static int COL_SVA = 0;
	public final static int COL_FBLOCK = 1;
	public final static int COL_SG = 2;
	public final static int COL_STRUCT = 3;
	public final static int COL_REL_OBJ = 4;
	public final static int COL_TODO = 5;
	public final static int COL_ACTION = 6;
	public final static int COL_SELECTION = 7;

	private static final Class<?>[] COLUMN_CLASSES_RECEIVER = new Class[] {
		String.class,
		String.class,
		String.class,
		String.class,
		String.class,
		String.class,
		Object.class,
		Boolean.class };

	private static final Class<?>[] COLUMN_CLASSES_SENDER = new Class[] {
		String.class,
		String.class,
		String.class,
		String.class,
		Object.class,
		Boolean.class };

	private static final String[] COLUMN_NAMES_RECEIVER = {	"SVA","Sender FBlock","Sender SG", "Struktur", "Objektauswahl", "ToDo", "Aktion", "Auswahl"};
	private static final String[] COLUMN_NAMES_SENDER = {	"SVA", "Struktur", "Objektauswahl", "ToDo", "Aktion", "Auswahl"};

	/**
	 * One inner array per view column, eight here and six for the sender layout, handed unchanged
	 * to setSortingColumns.
	 */
	private static final int[][] SORTING_COLUMNS_RECEIVER = 
		{{0,5,4,1,2,3}, {1,5,4,0,2,3}, {2,5,4,0,1,3}, {3,5,4,0,1,2}, {4,5,0,1,2,3}, {5,4,0,1,2,3}, {5,4,0,1,2,3}, {5,4,7,0,1,2}};

	private static final int[][] SORTING_COLUMNS_SENDER = 
		{{0,2,2,1}, {1,3,2,0}, {2,3,0,1}, {3,2,0,1}, {3,2,0,1}, {3,2,5,0}};

	/**
	 * Fixed in the constructor; decides the column count, names, classes and index mapping.
	 */
	private boolean isSender = true;

	/**
	 * Gates editing of the object choice and checkbox columns; the Aktion column stays editable
	 * regardless.
	 */
	private boolean editable = false;


	/**
	 * @param pSender Titel anders für Sender. 
	 * @param pEditable Wenn nicht editierbar, kann nur gelesen und Kopiert werden.
	 */
	public ConfigurationSVAToDoTableModel(boolean pSender, boolean pEditable) {
		super();
		isSender = pSender;
		editable = pEditable;

		if ( isSender ) {
			setColumnNames(COLUMN_NAMES_SENDER);
			setColumnClasses(COLUMN_CLASSES_SENDER);
			setSortingColumns(SORTING_COLUMNS_SENDER);
		}
		else {
			setColumnNames(COLUMN_NAMES_RECEIVER);
			setColumnClasses(COLUMN_CLASSES_RECEIVER);
			setSortingColumns(SORTING_COLUMNS_RECEIVER);
		}
	}

	public void addRow ( ConfigurationSVAToDoTableItem hValue )
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Object getValueAt(int row, int column) {
		ConfigurationSVAToDoTableItem item = getRowObject(row);
		if ( item == null )
			return null;
		// Sender-Tabelle hat keine Spalten für Sender FBlock und Sender SG
		int col = isSender && column > 0 ? column + 2 : column;
		// COL_ACTION has no case, so the Aktion column always reads null; with the sender shift,
		// view 4 becomes 6 and lands here too.
		switch ( col ) {
		case COL_SVA:
			return item.getSVA();
		case COL_FBLOCK:
			return item.getSenderFBlocks();
		case COL_SG:
			return item.getSenderECUs();
		case COL_STRUCT:
			return item.getStructures();
		case COL_REL_OBJ:
			return item.getChoices() == null ? null : CollectionsOps.commaSeparatedList(item.getChoices());
		case COL_TODO:
			return item.getToDo();
		case COL_SELECTION:
			return item.isSelected();
		}
		return null;
	}
	
	@Override
	public void setValueAt(Object aValue, int row, int column) {
		ConfigurationSVAToDoTableItem item = getRowObject(row);
		if ( item == null )
			return;
		// The last column is the checkbox in both layouts (7 or 5); the cast expects the editor to
		// deliver a Boolean.
		if ( column == getColumnCount() - 1 ) {
			item.setSelected((Boolean)aValue);
		} else {
			super.setValueAt(aValue, row, column);
		}
	}

	
	@Override
	public int getColumnCount() {
		return isSender ? COLUMN_NAMES_SENDER.length : COLUMN_NAMES_RECEIVER.length;
	}
	
	/**
	 * @param col 0-n spalte der Anzeige.
	 * @return Spalte im Model (Sender ohne zusaetzliche Felder).
	 */
	public int getColumn(int col) {
		// Constants 0 to 2 pass through; higher ones drop by two for the sender: COL_TODO 5 gives
		// 3, COL_REL_OBJ 4 gives 2, COL_ACTION 6 gives 4.
		if (col < 1 || col == 1 || col ==2)
			return col;
		return col - (isSender ? 2 : 0);
	}

	/**
	 * Todo wird beim Start angezeigt
	 * @return Todo-Column
	 */
	public int getInitiallySelectedColumn() {
		// Gives 5 for the receiver layout and 3 for the sender layout.
		return getColumn(COL_TODO);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Checks run in order, so a column matched earlier never reaches later tests.
		if ( columnIndex == getColumn(COL_ACTION))
			return true;
		if ( columnIndex == getColumn(COL_REL_OBJ)) {
			ConfigurationSVAToDoTableItem item = getRowObject(rowIndex);
			return editable && item != null && item.hasChoices();
		}
		if ( columnIndex == getColumnCount() - 1 )
			return editable;
		// For the sender, column 2 is already taken by the COL_REL_OBJ check, so in practice only
		// the receiver's Sender FBlock and Sender SG cells get here, editable while their value is
		// null.
		if ( ( (isSender == false && columnIndex == 1)  
				|| columnIndex == 2 )
				&& getValueAt(rowIndex, columnIndex) == null)
			return true;
		return false;
	}
	
	/**
	 * Löscht alle Rows aus dem Table Model
	 * 
	 */
	public void clearRows() {
		// Replaces the row list with a fresh empty one instead of clearing the old list.
		setRowObjects(new ArrayList<ConfigurationSVAToDoTableItem>());
	}

}
