package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.util.ObfuscatedObject;

import java.util.ResourceBundle;

public class SignalMatrixTableModel extends SortableOverColumnsTableModel{
	
	  /**
	   * Package-visible markers returned in column 0; the renderer compares them by identity, so
	   * the same instances must be used.
	   */
	  static final String NO_SENDER = "NO_SENDER";
	  static final String NO_RECEIVER = "NO_RECEIVER";
	
	private static ResourceBundle resGUI = GUIResources.getBundle();
	
	private static final String COLUMN_NAMES[] = { 
		resGUI.getString("CANProcessingModule.Table.ColumnHeader.InOut"),
		resGUI.getString("CANProcessingModule.Table.ColumnHeader.Message"),
		resGUI.getString("CANProcessingModule.Table.ColumnHeader.Signal"),
		resGUI.getString("CANProcessingModule.Table.ColumnHeader.StartByte"),
		resGUI.getString("CANProcessingModule.Table.ColumnHeader.StartBit")};
	
	/**
	 * Row i is the sort key list used when column i is clicked, starting with that column.
	 */
	private static final int SORTING_COLUMNS[][] = {
		{ 0, 1, 2, 3, 4 },	
		{ 1, 0, 2, 3, 4 },
		{ 2, 3, 4, 0, 1 },
		{ 3, 4, 2, 0, 1 },
		{ 4, 0, 1, 2, 3 }
	};
	
	private static final Class<?> COLUMN_CLASSES[] = { 
		String.class,
		String.class,
		String.class,
		ObfuscatedObject.class,
		ObfuscatedObject.class
	};

	private SignalMatrix signalMatrix;
	
	/**
	 * The user is read once when the model is built and used for every view check.
	 */
	private UserAsRole user = UIController.getUIController().getFactory().getUser();
	
	public SignalMatrixTableModel() {
		super(COLUMN_NAMES);
		setSortingColumns(SORTING_COLUMNS);
		setColumnClasses(COLUMN_CLASSES);
	}
	
	public SignalMatrix getSignalMatrix() {
		return signalMatrix;
	}
	
	public SignalMatrixEntry getSignalMatrixEntry(int rowIndex){
		return (SignalMatrixEntry)getRowObject(rowIndex);
	}
	
	public Object getValueAt(int row, int col) {
		SignalMatrixEntry entry = getSignalMatrixEntry(row);
		SignalPosition position = entry.getSignalPosition();
		Message message = entry.getMessage();


		// Visible only if the message is absent or viewable and there is a position whose message
		// structure is viewable; for example, a viewable message with a hidden structure gives
		// false.
		boolean visible = ( (message == null || message.isAllowedToView(user) ) && (
				position != null &&	position.getMessageStructure().isAllowedToView(user) ) );
		
		switch (col) {
		case 0: 
			// No senders but some receivers gives NO_SENDER; senders but no receivers gives
			// NO_RECEIVER; both empty or both present gives null.
			if ( entry.getSendersServed().isEmpty() && !entry.getReceivers().isEmpty() ){
				return NO_SENDER;
				
			} else if ( !entry.getSendersServed().isEmpty() && entry.getReceivers().isEmpty() ) {
				return NO_RECEIVER;
				
			} else {
				return null;
			}
			
		// The message name is shown whatever the visibility.
		case 1: return message == null ? null : message.getName();
		// Without a position columns 2 to 4 are empty; otherwise the value is wrapped and marked
		// hidden when not visible.
		case 2: return position == null ? null : ObfuscatedObject.obfuscate(position.getSignal().getName(),!visible);
		case 3: return position == null ? null : new ObfuscatedObject<>(position.getStartByte(),!visible);
		case 4: return position == null ? null : new ObfuscatedObject<>(position.getStartBit(),!visible);
		default: throw new IllegalStateException("Parameter col is greater than the number of columns");
		}
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	public void recalculateSignalMatrixEntries (Configuration cfg, SignalMatrix matrix){
		signalMatrix = matrix;
		// The matrix is calculated before its entries are read, so the rows reflect the given
		// configuration.
		signalMatrix.calculate(cfg);
		setRowObjects(getSignalMatrix().getEntries());
		fireTableDataChanged();
	}
	
}
