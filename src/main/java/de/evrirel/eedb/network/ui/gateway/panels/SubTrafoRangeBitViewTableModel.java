package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;

import javax.swing.table.AbstractTableModel;

/**
 * Ein Model das die Nachricht {@link MessageStructure} in einzelne Bits
 * aufteilt. Dieses Model wird verwendet um sich den Nachrichteninhalt in Bits
 * anzuschauen, damit man dann erkennen was wie verschoben werden muss (bzw. was
 * End Bit wird)
 */
public class SubTrafoRangeBitViewTableModel extends AbstractTableModel {

	/**
	 * Table layout: one column per bit, one row per byte of the message.
	 */
	private static final int BITS_IN_BYTE = 8;

	/**
	 * bei diesem BitOrder wird mit Bit 0 richtigen Reihenfolge begonnen. Also man
	 * bekommt die Nachricht genau so wie sie definiert ist.
	 */
	public static final int BITORDER_0_TO_7 = 0;
	/**
	 * bei diesem BitOrder wird mit Bit 7 bis 0 ausgegeben.
	 */
	public static final int BITORDER_7_TO_0 = 1;

	/**
	 * Die Reihenfolge in der die Bits ausgegeben werden. Momentan sind nur
	 * {@link #BITORDER_7_TO_0} und {@link #BITORDER_0_TO_7} unterstützt.
	 */
	private int bitOrder = BITORDER_7_TO_0;

	/** Die BusNachricht die in Bits zerlegt wird */
	private MessageStructure messageStructure;

	/**
	 * Der Constructor dieser Klasse erzeugt dieses TableModel für die übergebene
	 * Nachricht
	 * 
	 * @param structure : Die Nachricht die in Bits zerteilt werden soll.
	 */
	public SubTrafoRangeBitViewTableModel(final MessageStructure structure) {
		messageStructure = structure;
	}

	/**
	 * Rechnet eine Spaltennummer in eine Bitnummer um. (Abhängig von der
	 * eigestellten {@link #getBitOrder()}).
	 *
	 * @param column
	 * @return number of the Bit
	 */
	private int columnToBit(final int column) {
		// Maps a column to a bit number. In the default order 7-to-0, column c shows bit 8 - c -
		// 1, so column 0 is bit 7 and column 2 is bit 5.
		if ( bitOrder == BITORDER_0_TO_7 ) {
			return column;
		}
		else {
			return BITS_IN_BYTE - column - 1;
		}
	}

	/** <b>Getter</b> von bitOrder */
	public int getBitOrder() {
		return bitOrder;
	}

	/** <b>Getter</b> von columnCount */
	@Override
	public int getColumnCount() {
		return BITS_IN_BYTE;
	}

	/** <b>Getter</b> von columnName */
	@Override
	public String getColumnName(final int column) {
		return String.valueOf(columnToBit(column));
	}

	/**
	 * <b>Getter</b> von messageStructure
	 * 
	 * @return Die momentane Nachricht des TransTables
	 */
	public MessageStructure getMessageStructure() {
		return messageStructure;
	}

	/** <b>Getter</b> von rowCount */
	@Override
	public int getRowCount() {
		// Uses the larger of the declared and calculated length, so a declared 8 and a calculated
		// 6 give 8 rows. With no message the table is empty.
		return (messageStructure == null) ? 0 : Math.max(messageStructure.getDeclaredLength().intValue(),
				messageStructure.getCalculatedLength().intValue());
	}

	/**
	 * Every cell is empty. The model supplies only the row count and the bit-numbered headers.
	 */
	@Override
	public Object getValueAt(final int row, final int column) {
		return null;
	};

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return false;
	};

	/**
	 * <b>Setter</b> von bitOrder, entweder
	 * <ul>
	 * <li>{@link #BITORDER_7_TO_0} - Bit 7 bis 0 (default)
	 * <li>{@link #BITORDER_0_TO_7} - Bit 0 bis 7
	 * </ul>
	 * 
	 * @param newBitOrder
	 *            : Bitorder mit der das Model das Nachrichtenanzeigen soll
	 */
	public void setBitOrder(final int newBitOrder) {
		// Any other value is rejected before the field changes, so bitOrder only ever holds one of
		// the two constants.
		if ( (newBitOrder != BITORDER_0_TO_7) && (newBitOrder != BITORDER_7_TO_0) ) {
			throw new IllegalArgumentException("Unsupported Bit Order in BitViewTable");
		}
		bitOrder = newBitOrder;
		// A structure event is needed because getColumnName depends on the bit order, and the
		// headers must be rebuilt.
		fireTableStructureChanged();
		fireTableDataChanged();
	}

	/**
	 * <b>Setter</b> von messageStructure
	 * 
	 * @param newMessageStructure
	 */
	public void setMessageStructure(final MessageStructure newMessageStructure) {
		// Only a data event is fired, because a new message changes the row count but not the
		// columns.
		messageStructure = newMessageStructure;
		fireTableDataChanged();
	}

}// [class] SubTrafoRangeBitViewTableModel
