/*
 * A table model that lays the signals of a ParameterStreamCase out bit by bit, with one row per
 * byte. Column 0 holds the 1-based byte number and columns 1 to 8 hold bits.
 * setParameterStreamCase walks the field positions in order, gives each signal consecutive bits,
 * and stores them in a map keyed "byte:bit". bitOrder decides which bit each column shows.
 */
package de.evrirel.eedb.network.ui.most.subpanels;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.StreamSignalFieldPosition;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class StreamSignalTableModel extends AbstractTableModel
{
	private static final int BITS_IN_BYTE = 8;
	public static final int BITORDER_0_TO_7 = 0;
	public static final int BITORDER_7_TO_0 = 1;

	private int bitOrder = BITORDER_7_TO_0;
	private ParameterStreamCase parameterStreamCase;

	private Map<String, Signal> signalMap = new HashMap<String, Signal>();
	private int byteCount;

	public int getColumnCount()
	{
		// One byte-number column plus eight bit columns.
		return 9;
	}

	public int getRowCount()
	{

		return byteCount;

	}

	public Object getValueAt(int pRowIndex, int pColumnIndex)
	{
		if (pColumnIndex == 0)
		{
			return pRowIndex + 1;
		}

		// Row 0 maps to byte 1. Under BITORDER_7_TO_0, column 1 shows bit 7. A cell with no signal
		// gives null.
		return signalMap.get(getValueKey(pRowIndex + 1, columnToBit(pColumnIndex - 1)));
	}

	public String getColumnName(int pColumn)
	{
		if (pColumn == 0)
		{
			return "";
		}

		return String.valueOf(columnToBit(pColumn - 1));
	}

	public ParameterStreamCase getParameterStreamCase()
	{
		return parameterStreamCase;
	}

	private String getValueKey(int byteCount, int bitCount)
	{
		return byteCount + ":" + bitCount;
	}

	public void setParameterStreamCase(ParameterStreamCase pParameterStreamCase)
	{
		this.parameterStreamCase = pParameterStreamCase;

		int bitCount = 0;
		byteCount = 0;
		signalMap = new HashMap<String, Signal>();

		if (pParameterStreamCase != null)
		{
			for (StreamSignalFieldPosition streamSignalFieldPosition : pParameterStreamCase
					.getStreamSignalFieldPositions())
			{
				Signal signal = streamSignalFieldPosition.getSignal();
				if (signal.getLength() != null)
				{
					// Signals with a null length take no bits. Example: lengths 5 then 6 give the
					// first signal byte 1 bits 0 to 4, and the second byte 1 bits 5 to 7 plus byte
					// 2 bits 0 to 2.
					for (int i = 0; i < signal.getLength().intValue(); i++)
					{
						// byteCount stays 0 until the first bit is placed, so a case without bits
						// yields zero rows.
						if (byteCount == 0)
						{
							byteCount = 1;
						}
						String key = getValueKey(byteCount, bitCount);
						signalMap.put(key, signal);

						bitCount++;
						if (bitCount == BITS_IN_BYTE)
						{
							bitCount = 0;
							byteCount++;
						}
					}
				}
			}
			// drop the trailing byte that holds no bits
			if (bitCount == 0 && byteCount > 0)
			{
				// Example: 16 bits end with byteCount 3 and bitCount 0, which leaves 2 rows.
				byteCount--;
			}
		}
		// Fired for a null case too, so a table drops the rows and signals cleared above.
		fireTableDataChanged();
	}

	public Class<?> getColumnClass(int pColumn)
	{
		if (pColumn == 0)
		{
			return Integer.class;
		}
		else
		{
			return Signal.class;
		}
	}

	public int getBitOrder()
	{
		return bitOrder;
	}

	public void setBitOrder(int pBitOrder)
	{
		if (pBitOrder == BITORDER_0_TO_7 || pBitOrder == BITORDER_7_TO_0)
		{
			this.bitOrder = pBitOrder;
			// The column headers change with the bit order, so the structure event is needed as
			// well as the data event.
			fireTableStructureChanged();
			fireTableDataChanged();
		}
		else
		{
			throw new IllegalArgumentException("Unsupported Bit Order in StreamSignalTableModel");
		}
	}

	private int columnToBit(int column)
	{
		if (bitOrder == BITORDER_0_TO_7)
		{
			return column;
		}
		else
		{
			// Under BITORDER_7_TO_0, column 0 maps to bit 7 and column 7 to bit 0.
			return BITS_IN_BYTE - column - 1;
		}
	}
}
