package de.evrirel.eedb.network.ui.can.subpanels;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.can.AbstractProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.can.panels.CANProcessingModuleUIDetails;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;
import de.tellevo.util.ObfuscatedObject;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * TableModel zur Anzeige der Nachrichten, welche von Steuergeräten erzeugt und zu anderen Steuergeräten weitergeleitet werden
 */
public class CANProcessingModuleTableModel extends SortableOverColumnsTableModel<AbstractTransfer> implements TableActions {

	public static final ResourceBundle RES_GUI = GUIResources.getBundle();

	/**
	 * Message key for EEDBOptionPane.showConfirmDialog, used when transfers chosen for removal
	 * still yield messages in some configuration.
	 */
	private static final String REMOVE_TRANSFERS = "CONFIRM_REMOVING_SIG_TRANSFERS";

	/**
	 * Auswahlmöglichkeiten für Senden/Empfangen der IDs
	 */
	public static final String[] SIGNAL_TRANSFER_DIRECTION_TYPES_ID = { "SEND", "RECV" };

	/**
	 * Localized texts that match SIGNAL_TRANSFER_DIRECTION_TYPES_ID by index; both lookup methods
	 * depend on the two arrays having the same order and length.
	 */
	public static final String[] SIGNAL_TRANSFER_DIRECTION_TYPES = { RES_GUI.getString("CANSignalTransfer.DirectionType.Send"), //$NON-NLS-1$
			RES_GUI.getString("CANSignalTransfer.DirectionType.Receive") }; //$NON-NLS-1$

	/**
	 * Column indexes of the CAN layout, in the same order as COLUMN_NAMES and COLUMN_CLASSES.
	 */
	public static final int STUCTCOL = 0;
	public static final int SIGCOL = 1;
	public static final int BYTECOL = 2;
	public static final int BITCOL = 3;
	public static final int PORTCOL = 4;
	public static final int FUSICOL = 5;
	public static final int SOKCOL = 6;
	public static final int VFBCOL = 7;
	public static final int KL15AUSCOL = 8;
	public static final int INITVALCOL = 9;
	public static final int DIRCOL = 10;

	/**
	 * MOST indexes 0 to 3 equal the CAN indexes 0 to 3, so the same case labels serve both
	 * layouts. Only MOSTDIRCOL (4) needs remapping, because 4 is PORTCOL in the CAN layout.
	 */
	public static final int MOSTFBCOL = 0;
	public static final int MOSTSIGCOL = 1;
	public static final int MOSTBYTECOL = 2;
	public static final int MOSTBITCOL = 3;
	public static final int MOSTDIRCOL = 4;

	/**
	 * Both layouts use this array; MOST column 4 gets index 4's String class, which also fits the
	 * direction text shown there.
	 */
	private static final Class<?>[] COLUMN_CLASSES = { String.class, ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class, String.class, Boolean.class, Boolean.class, Boolean.class, String.class, BigInteger.class, String.class };

	private static final String[] COLUMN_NAMES = { RES_GUI.getString("CANProcessingModule.Table.ColumnHeader.Message"), //$NON-NLS-1$
			RES_GUI.getString("CANProcessingModule.Table.ColumnHeader.Signal"), //$NON-NLS-1$
			RES_GUI.getString("CANProcessingModule.Table.ColumnHeader.StartByte"), //$NON-NLS-1$
			RES_GUI.getString("CANProcessingModule.Table.ColumnHeader.StartBit"), //$NON-NLS-1$
			RES_GUI.getString("CANProcessingModule.Table.ColumnHeader.Port"), //$NON-NLS-1$
			RES_GUI.getString("CANProcessingModule.Table.ColumnHeader.FuSi"), //$NON-NLS-1$
			RES_GUI.getString("CANProcessingModule.Table.ColumnHeader.SOK"), //$NON-NLS-1$
			RES_GUI.getString("CANProcessingModule.Table.ColumnHeader.VFB"), //$NON-NLS-1$
			RES_GUI.getString("CANProcessingModule.Table.ColumnHeader.Kl15Aus"), //$NON-NLS-1$
			RES_GUI.getString("CANProcessingModule.Table.ColumnHeader.Init"), //$NON-NLS-1$
			RES_GUI.getString("CANProcessingModule.Table.ColumnHeader.Direction") }; //$NON-NLS-1$

	/**
	 * The first two MOST headers are literal texts; the others reuse the CAN bundle keys.
	 */
	private static final String MOST_COLUMN_NAMES[] = { "FBlock.Funktion.Optype", "Parameter / Signal", RES_GUI.getString("CANProcessingModule.Table.ColumnHeader.StartByte"), RES_GUI.getString("CANProcessingModule.Table.ColumnHeader.StartBit"), RES_GUI.getString("CANProcessingModule.Table.ColumnHeader.Direction") };

	/**
	 * Row i starts with column i and continues with the remaining columns, so the pairs byte/bit
	 * and bit/byte come next to each other. For example, row 2 is {2, 3, 0, 1, ...}.
	 */
	private static final int[][] SORTING_COLUMNS = { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, { 1, 0, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, { 2, 3, 0, 1, 4, 5, 6, 7, 8, 9, 10 }, { 3, 2, 0, 1, 4, 5, 6, 7, 8, 9, 10 },
			{ 4, 0, 1, 2, 3, 5, 6, 7, 8, 9, 10 }, { 5, 0, 1, 2, 3, 4, 6, 7, 8, 9, 10 }, { 6, 0, 1, 2, 3, 4, 5, 7, 8, 9, 10 }, { 7, 0, 1, 2, 3, 4, 5, 6, 8, 9, 10 }, { 8, 0, 1, 2, 3, 4, 5, 6, 7, 9, 10 },
			{ 9, 0, 1, 2, 3, 4, 5, 6, 7, 8, 10 }, { 10, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 } };

	/**
	 * Each MOST row has four entries, so every row leaves out one of the five columns.
	 */
	private static final int[][] SORTING_COLUMNS_MOST = { { 0, 2, 3, 4 }, { 1, 0, 2, 3 }, { 2, 3, 0, 1 }, { 3, 2, 0, 1 }, { 4, 0, 2, 3 } };

	/**
	 * Passed to isAllowedToView in getValueAt; it is null until setUser is called.
	 */
	private UserAsRole user;

	private AbstractProcessingModule<? extends AbstractTransfer> processingModule;

	private boolean isMost;

	public CANProcessingModuleTableModel ( CANProcessingModuleUIDetails parent, boolean forMost ) {

		super ( forMost ? MOST_COLUMN_NAMES : COLUMN_NAMES, COLUMN_CLASSES, forMost ? SORTING_COLUMNS_MOST : SORTING_COLUMNS );
		this.isMost = forMost;
	}

	public void setUser ( UserAsRole user ) {

		this.user = user;
	}

	@Override
	public boolean addRow ( Integer position ) {

		return true;
	}

	/**
	 * Fügt eine neue Zeile in die Tabelle ein
	 *
	 * @param info Nachricht
	 * @param subInfo Signal
	 * @param direction Richtung
	 * @return der neue Transfer oder null, wenn bereits ein gleicher vorhanden ist
	 */
	public AbstractTransfer addRow (AbstractInfo info, AbstractSubInfo subInfo, String direction, Port port, Configuration config, final Bus bus ) {

		// Rejects a duplicate by comparing message, signal and direction with every existing row,
		// passing null as the fourth argument; on a match the module is not touched and null is
		// returned.
		for (AbstractTransfer sigTransfer : getRowObjects()) {

			if ( sigTransfer.isIdenticalAttributes ( info, subInfo, direction, null ) )
				return null;
		}
		// The module creates the transfer; on success the whole row list is reloaded from the
		// module rather than one row being inserted.
		AbstractTransfer st = getProcessingModule().addTransfer( info, subInfo, direction, port, config, bus );
		if ( st != null )
			resetSignalInMessages();
		return st;
	}

	public AbstractProcessingModule<? extends AbstractTransfer> getProcessingModule () {

		return this.processingModule;
	}

	/**
	 * Maps "SEND" or "RECV" to its display text; any other id throws IllegalArgumentException, and
	 * a null id throws NullPointerException at id.equals.
	 */
	public static String getSignalTransferDirectionTypeAsString ( String id ) {

		for (int i = 0; i < SIGNAL_TRANSFER_DIRECTION_TYPES.length; i++)
			if ( id.equals ( SIGNAL_TRANSFER_DIRECTION_TYPES_ID[i] ) )
				return SIGNAL_TRANSFER_DIRECTION_TYPES[i];
		throw new IllegalArgumentException ("SignalTransferDirectionType not found" ); //$NON-NLS-1$
	}

	/**
	 * Inverse of the previous method, used by setValueAt to store the id for a direction chosen in
	 * the cell editor.
	 */
	public static String getSignalTransferDirectionTypeId ( String typeName ) {

		for (int i = 0; i < SIGNAL_TRANSFER_DIRECTION_TYPES.length; i++)
			if ( typeName.equals ( SIGNAL_TRANSFER_DIRECTION_TYPES[i] ) )
				return SIGNAL_TRANSFER_DIRECTION_TYPES_ID[i];
		throw new IllegalArgumentException ("SignalTransferDirectionTypeId not found" ); //$NON-NLS-1$
	}

	@Override
	public Object getValueAt ( int row, int column ) {

		int col = isMost && column==MOSTDIRCOL ? DIRCOL : column;
		final AbstractTransfer transfer = getRowObject( row );
		final AbstractSubInfo subInfo = transfer.getSubInfo();
		final AbstractInfo info = transfer.getInfo();
		// Since && binds tighter than ||, this is true when the user may not view the message, or
		// may not view this signal within it; with no info it is always false.
		boolean obfuscate = info != null && !info.isAllowedToView( this.user ) ||
								subInfo != null && info != null && !info.isAllowedToView( this.user, subInfo );

		switch ( col ) {

			// MOST labels double as STUCTCOL to BITCOL here, because their values 0 to 3 are the
			// same.
			case MOSTFBCOL:
				return info == null ? "" : info.getName(); //$NON-NLS-1$
			case MOSTSIGCOL:
				return subInfo == null ? "" : ObfuscatedObject.obfuscate( subInfo.getName(), obfuscate );
			case MOSTBYTECOL:
				return info != null && subInfo != null ? new ObfuscatedObject( info.getStartByte( subInfo ), obfuscate ) : "";
			case MOSTBITCOL:
				return info != null && subInfo != null ? new ObfuscatedObject( info.getStartBit( subInfo ), obfuscate ) : "";
			case PORTCOL:
				return transfer.getPort() != null ? transfer.getPort().getName() : ""; //$NON-NLS-1$
			case FUSICOL:
				return transfer.isFusi ( UIController.getConfigurationRegistered() );
			case SOKCOL:
				return transfer.isSok( UIController.getConfigurationRegistered()  );
			case VFBCOL:
				return transfer.isVfb( UIController.getConfigurationRegistered()  );
			case KL15AUSCOL:
				// Only sender transfers with a non-null Kl15Aus value show text; every other row
				// gets null, which leaves the cell empty.
				return transfer.isSender() && transfer.getKl15Aus ( UIController.getConfigurationRegistered()  ).getValue() != null ? transfer.getKl15Aus ( UIController.getConfigurationRegistered()  ).getValue().toString() : null;
			case INITVALCOL:
				return transfer.isSender() ? transfer.getInitValue ( UIController.getConfigurationRegistered()  ).getValue() : null;
			case DIRCOL:
				return getSignalTransferDirectionTypeAsString ( transfer.getDirection() );
		}
		// Reached for any remapped column outside 0 to 10.
		throw new IllegalStateException ( "Parameter col is greater than the number of columns" ); //$NON-NLS-1$
	}

	@Override
	public boolean isCellEditable ( int rowIndex, int columnIndex ) {

		// Only the direction column and the port column of non-internal transfers can be edited.
		// In the MOST layout column 4 becomes DIRCOL, so the port is never editable there.
		int col = isMost && columnIndex==MOSTDIRCOL ? DIRCOL : columnIndex;
		if ( col == PORTCOL ) {

			AbstractTransfer t = getRowObject ( rowIndex );
			return t != null && ! t.isInternal();
		}
		return col == DIRCOL;
	}

	/**
	 * Entfernt die Zeilen aus der Tabelle
	 *
	 * @param rowIndexes Indizes der Zeilen
	 */
	@Override
	public void removeRows ( int[] rowIndexes ) {

		// The set is built before anything changes, so an index listed twice counts once and later
		// removals cannot shift which transfers are collected.
		final Set<AbstractTransfer> transfersThatWillBeRemoved = new HashSet<>();
		for ( int index : rowIndexes ) {
			transfersThatWillBeRemoved.add ( getRowObject ( index ) );
		}
		String users = ""; //$NON-NLS-1$
		// The scan below can walk every bus and configuration; finally makes sure the waiting
		// state ends even if it throws.
		UIController.startWaiting();
		try {
			users = getTransfersUsedInAnyConfig( transfersThatWillBeRemoved ) ;
		} finally {
			UIController.stopWaiting();
		}
		// The confirmation appears only when some usage was found; any answer other than 0 cancels
		// before anything is removed.
		if ( !users.isEmpty() )
			if ( EEDBOptionPane.showConfirmDialog( REMOVE_TRANSFERS, new Object[] { users } ) != 0 ) {
				return;
			}
		// Transfers are removed from the module first, and the superclass then drops the table
		// rows by their original indexes.
		for ( final AbstractTransfer transfer : transfersThatWillBeRemoved ) {
			getProcessingModule().removeTransfer ( transfer );
		}
		super.removeRows ( rowIndexes );
	}

	/**
	 * Returns one "configuration / bus / message" line for each combination where the module's
	 * getMessage finds a message for a transfer. Any module that is not a ProcessingModule yields
	 * an empty string, so removeRows then skips the confirmation.
	 */
	private String getTransfersUsedInAnyConfig ( final Set<AbstractTransfer> transfers ) {

		final StringBuffer used = new StringBuffer();
		if ( ! ( this.processingModule instanceof ProcessingModule ) )
			return used.toString();

		// Once 30 distinct lines are collected, the labelled break leaves all three loops and
		// "..." is appended. The HashSet drops repeated lines and gives no fixed order.
		int maxEntries = 30;
		boolean more = false;
		final HashSet<String> coll = new HashSet<>();
		l1: for ( final AbstractTransfer t : transfers ) {

			for ( final Bus bus : this.processingModule.getConnectedBusses()  ) {

				for ( final Configuration cfg : this.processingModule.getConfigurations() ) {

					// Casts each transfer to SignalTransfer; any other transfer type would throw
					// ClassCastException here.
					Message msg = ( (ProcessingModule) this.processingModule).getMessage( (SignalTransfer) t, cfg, bus );
					if ( msg != null ) {
						coll.add( String.format( "%s / %s / %s\n", cfg.getName(), bus.getNameAndNumber( cfg ), msg.getNameAndNumber( cfg ) ) );
						if ( coll.size() >= maxEntries ) {
							more = true;
							break l1;
						}
					}
				}
			}
		}
		for ( final String s : coll ) {
			used.append( s );
		}
		if ( more )
			used.append( "..." );
		return used.toString();
	}

	private void resetSignalInMessages() {

		// Replaces every row with the module's current transfer list, so the table order follows
		// what getTransfers(true) returns.
		setRowObjects ( this.getProcessingModule().getTransfers ( true ) );
	}

	public void setProcessingModule (AbstractProcessingModule<? extends AbstractTransfer> processingModule ) {

		this.processingModule = processingModule;
		resetSignalInMessages();
	}

	@Override
	public void setValueAt ( Object aValue, int rowIndex, int column ) {

		int col = isMost && column==MOSTDIRCOL ? DIRCOL : column;
		AbstractTransfer st = getRowObject ( rowIndex );
		switch (col) {
			case PORTCOL:
				st.setPort ( (Port) aValue );
				break;
			case DIRCOL:
				// A null edit is ignored. The display text is turned back into its id, and any
				// text other than the two direction strings throws.
				if ( aValue != null )
					st.setDirection ( getSignalTransferDirectionTypeId ( (String) aValue ) );
				break;
			default:
				throw new IllegalStateException ( "Parameter col is greater than the number of columns" ); //$NON-NLS-1$
		}
		// Only the edited row is repainted; the change itself was made directly on the transfer
		// object.
		fireTableRowsUpdated ( rowIndex, rowIndex );
	}
}
