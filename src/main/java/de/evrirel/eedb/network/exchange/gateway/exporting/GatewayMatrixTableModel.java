/*
 * Builds the export table of gateway routing entries, with a fixed layout of 51 columns holding
 * receive-side and transmit-side values for each entry. The constructor fills entries in one of
 * two ways. It uses a single GatewayMatrix for the given configuration, or, in inner-configuration
 * mode, one GatewayMatrix per sub-configuration, whose entries are then merged through an
 * InnerConfigurationMerger. In both cases the entries are then sorted by SORTING_COLUMNS,
 * neighbouring rows equal in every compared column are dropped, and position numbers are assigned
 * in the resulting order. Every cell read, including those made while sorting, deduplicating and
 * merging, goes through getValueAt(entry, column), which maps a column index to one entry getter.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.HavingConfigurations;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.exchange.AbstractGatewayMatrixEntry;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.GatewayMatrix;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.swing.table.SortableOverColumns;
import de.tellevo.swing.table.SortingTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public class GatewayMatrixTableModel extends AbstractGatewayMatrixTableModel implements SortableOverColumns,
		GatewayMatrixConstants
{
	/**
	 * Column indexes into COLUMN_NAMES in sorting priority: Rx ECU, Rx bus, Tx bus and Rx
	 * identifier first, then the Rx position fields, Rx message and signal, Tx ECU, identifier,
	 * position, message and signal, and finally the timeout and flag columns. A later index
	 * decides only when all earlier ones compare equal.
	 */
	private static final int[] SORTING_COLUMNS = { 1, 2, 40, 6, 22, 20, 21, 3, 4, 39, 43, 29, 30, 41, 42, 13, 9, 11,
			14, 15, 16, 10 };

	/**
	 * Prefix of the resource keys used to look up localized headers; headers written as literals
	 * below are not looked up.
	 */
	private static final String GUI_PREFIX = "GatewayMatrix.Table.ColumnHeader.";

	public static final String POS_NR = ExchangeResources.getString(  GUI_PREFIX + "PosNr");
	public static final String RX_ECU = ExchangeResources.getString(  GUI_PREFIX + "RxECU");
	public static final String RX_BUS = ExchangeResources.getString(  GUI_PREFIX + "RxBus");
	public static final String RX_MESSAGE = ExchangeResources.getString(  GUI_PREFIX + "RxMessage");
	public static final String RX_SIGNAL = ExchangeResources.getString(  GUI_PREFIX + "RxSignal");
	public static final String RX_CYCLE_TIME = ExchangeResources.getString(  GUI_PREFIX + "RxCycleTime");
	public static final String RX_IDENTIFIER = ExchangeResources.getString(  GUI_PREFIX + "RxIdentifier");
	public static final String RX_CANMOSTMESSAGE_LENGTH = ExchangeResources.getString(  GUI_PREFIX
			+ "RxCANMOSTMessageLength");
	public static final String TIME_OUT_CYCLE = ExchangeResources.getString(  GUI_PREFIX + "TimeOutCycle");
	public static final String TIME_OUT_ALIVE = ExchangeResources.getString(  GUI_PREFIX + "TimeOutAlive");
	public static final String TP_TRANSPORT_CHANNEL = ExchangeResources.getString(  GUI_PREFIX + "TPTransportChannel");
	public static final String BAES = ExchangeResources.getString(  GUI_PREFIX + "BAES");
	public static final String BAF = ExchangeResources.getString(  GUI_PREFIX + "BAF");
	public static final String SIB = "SIB SleepIndikationBit";
	public static final String CONTROL_ERROR_MEMORY = "Überwachung Fehlerspeicher";

	public static final String RX_POSITION_BYTE = ExchangeResources.getString(  GUI_PREFIX + "RxPositionByte");
	public static final String RX_POSITION_BIT = ExchangeResources.getString(  GUI_PREFIX + "RxPositionBit");
	public static final String RX_POSITION_LENGTH = ExchangeResources.getString(  GUI_PREFIX + "RxPositionLength");

	public static final String TX_POSITION_BYTE = ExchangeResources.getString(  GUI_PREFIX + "TxPositionByte");
	public static final String TX_POSITION_BIT = ExchangeResources.getString(  GUI_PREFIX + "TxPositionBit");
	public static final String TX_POSITION_LENGTH = ExchangeResources.getString(  GUI_PREFIX + "TxPositionLength");
	public static final String TX_CYCLE_TIME = ExchangeResources.getString(  GUI_PREFIX + "TxCycleTime");

	public static final String TX_ECU = ExchangeResources.getString(  GUI_PREFIX + "TxECU");
	public static final String TX_BUS = ExchangeResources.getString(  GUI_PREFIX + "TxBus");
	public static final String TX_MESSAGE = ExchangeResources.getString(  GUI_PREFIX + "TxMessage");
	public static final String TX_SIGNAL = ExchangeResources.getString(  GUI_PREFIX + "TxSignalParameter");
	public static final String TX_IDENTIFIER = ExchangeResources.getString(  GUI_PREFIX + "TxIdentifier");
	public static final String TX_CANMOSTMESSAGE_LENGTH = ExchangeResources.getString(  GUI_PREFIX
			+ "TxCANMOSTMessageLength");
	public static final String TX_SIGNAL_INIT_VALUE = ExchangeResources.getString(  GUI_PREFIX + "TxSignalInitValue");

	public static final String BLACK_COLUMN = "";

	public static final String RX_POSITION_BYTE_MUX = "Rx Position Byte Mux";
	public static final String RX_POSITION_BIT_MUX = "Rx Position Bit Mux";
	public static final String RX_POSITION_LENGTH_MUX = "Rx Länge Mux";
	public static final String RX_POSITION_CODE_MUX = "Rx Code Mux";

	public static final String TX_OLD_BYTE = "Tx Veraltet (Byte)";
	public static final String TX_OLD_BIT = "Tx Veraltet (Bit)";
	public static final String TX_RECEIVE_BYTE = "Tx Empfangen (Byte)";
	public static final String TX_RECEIVE_BIT = "Tx Empfangen (Bit)";

	public static final String ONE_TO_ONE = "1 zu 1";
	public static final String ONE_ON_ONE = "1 auf 1";

	public static final String TX_MOST_SENDTYPE = "Tx MOST Send-Type";

	public static final String VARIANT = "Variante";
	public static final String DESCRIPTION = ExchangeResources.getString(  GUI_PREFIX + "Aenderungen");

	public static final String RX_BASIS_DATA_TYPE = "Rx BasisDataType";
	public static final String TX_BASIS_DATA_TYPE = "Tx BasisDataType";

	public static final String CONFIGURATIONS = ExchangeResources.getString( GUI_PREFIX + "Configurations");

	/**
	 * Header for each column index, using the same indexes as getValueAt. The BLACK_COLUMN entries
	 * at 12, 19, 23, 28, 32 and 38 are separators with empty headers and no getValueAt case, so
	 * their cells are null. Index 50, the last, is counted only in inner-configuration mode.
	 */
	private static final String[] COLUMN_NAMES = {
			POS_NR,
			RX_ECU,
			RX_BUS,
			RX_MESSAGE,
			RX_SIGNAL,
			RX_CYCLE_TIME,
			RX_IDENTIFIER,
			RX_BASIS_DATA_TYPE,
			RX_CANMOSTMESSAGE_LENGTH,
			TIME_OUT_ALIVE,
			SIB,
			CONTROL_ERROR_MEMORY,
			BLACK_COLUMN,
			TIME_OUT_CYCLE,
			TP_TRANSPORT_CHANNEL,
			BAES,
			BAF,
			ONE_TO_ONE,
			ONE_ON_ONE,
			BLACK_COLUMN,
			RX_POSITION_BYTE,
			RX_POSITION_BIT,
			RX_POSITION_LENGTH,
			BLACK_COLUMN,
			RX_POSITION_BYTE_MUX,
			RX_POSITION_BIT_MUX,
			RX_POSITION_LENGTH_MUX,
			RX_POSITION_CODE_MUX,
			BLACK_COLUMN,
			TX_POSITION_BYTE,
			TX_POSITION_BIT,
			TX_POSITION_LENGTH,
			BLACK_COLUMN,
			TX_CYCLE_TIME,
			TX_OLD_BYTE,
			TX_OLD_BIT,
			TX_RECEIVE_BYTE,
			TX_RECEIVE_BIT,
			BLACK_COLUMN,
			TX_ECU,
			TX_BUS,
			TX_MESSAGE,
			TX_SIGNAL,
			TX_IDENTIFIER,
			TX_BASIS_DATA_TYPE,
			TX_CANMOSTMESSAGE_LENGTH,
			TX_SIGNAL_INIT_VALUE,
			TX_MOST_SENDTYPE,
			VARIANT,
			DESCRIPTION,
			CONFIGURATIONS
	};

	// Rx identifier and Rx bus; a change in either starts a new position number
	private static final int[] CRITERIA_COLUMNS = { 6, 2 };

	/**
	 * Position number per row, filled by initializePositions and returned for column 0; before
	 * that, column 0 reads null for every entry.
	 */
	protected final transient Map<AbstractGatewayMatrixEntry, Integer> positions = new HashMap<>();

	/**
	 * Its isInnerConfig flag picks the branch in initEntries and decides whether getColumnCount
	 * includes the configurations column.
	 */
	private final ExcelExportOptions exportOptions;

	/**
	 * Sorted, duplicate-free names gathered from every GatewayMatrix built; getRenamedElements
	 * hands out this very set.
	 */
	protected transient SortedSet<String> renamedElements;

	/**
	 * The rows in display order, sorted and deduplicated in place; getEntries returns this same
	 * list, so row indexes follow its order.
	 */
	protected transient List<AbstractGatewayMatrixEntry> entries = new ArrayList<>();

	public GatewayMatrixTableModel(final ECU gw, final Factory ff, final Configuration cfg, final List<? extends Module> pModules,
			final Map<? extends Bus, NameMapping> pBus2NameMapping, final ExcelExportOptions configExportType)
	{
		renamedElements = new TreeSet<>();
		// Must be assigned before initEntries, which reads exportOptions both directly and through
		// getColumnCount.
		exportOptions = configExportType;
		initEntries(gw, ff, cfg, pModules, pBus2NameMapping);
	}

	protected void initEntries(final ECU gw, final Factory ff, final Configuration cfg, final List<? extends Module> pModules,
			final Map<? extends Bus, NameMapping> pBus2NameMapping)
	{
		if (!exportOptions.isInnerConfig())
		{
			final GatewayMatrix gatewayMatrix = new GatewayMatrix(gw, ff, cfg, pModules, pBus2NameMapping);
			entries.addAll(gatewayMatrix.getEntries());
			// Sorting must precede numbering, because initializePositions compares each row only
			// with the row before it.
			sortAndEliminateDuplicates();
			initializePositions();
			renamedElements.addAll(gatewayMatrix.getRenamedElements());
		}
		else
		{
			List<HavingConfigurations> gatewayMatrixEntries = new ArrayList<>();
			// Inner-configuration mode builds one GatewayMatrix per returned configuration and
			// pools all their entries before merging.
			final List<Configuration> configs = cfg.getAllSubConfigurations(true);
			Configuration currentConfiguration;
			for (final Configuration config : configs)
			{
				currentConfiguration = config;
				final GatewayMatrix gatewayMatrix = new GatewayMatrix(gw, ff, currentConfiguration, pModules, pBus2NameMapping);
				gatewayMatrixEntries.addAll(gatewayMatrix.getEntries());
				renamedElements.addAll(gatewayMatrix.getRenamedElements());
			}
			// The merger reads cells through this model. isInnerConfig is true here, so
			// getColumnCount reports 51 and the merger sees column 50 with the configuration
			// names. The cast in getValueAt requires every entry passed in to be an
			// AbstractGatewayMatrixEntry.
			InnerConfigurationMerger merger = new InnerConfigurationMerger()
			{
				@Override
				public boolean isColumnWithConfigurations(final int columnNum)
				{
					return columnNum == 50;
				}

				@Override
				public Object getValueAt(HavingConfigurations entry, final int columnNum)
				{
					return GatewayMatrixTableModel.this.getValueAt((AbstractGatewayMatrixEntry) entry, columnNum);
				}

				@Override
				public int getColumnCount()
				{
					return GatewayMatrixTableModel.this.getColumnCount();
				}
			};

			// The merged list replaces the pooled one; its elements are then cast back and
			// appended to entries.
			gatewayMatrixEntries = merger.mergeEntriesForInnerConfig(gatewayMatrixEntries);
			for (final HavingConfigurations innerConfig : gatewayMatrixEntries)
			{
				entries.add((AbstractGatewayMatrixEntry) innerConfig);
			}
			// Deduplication skips column 50, so rows that differ only in their configuration names
			// count as duplicates and only the first in sorted order is kept.
			sortAndEliminateDuplicates();
			initializePositions();
		}
	}

	@Override
	public int getColumnCount()
	{
		if (!exportOptions.isInnerConfig())
		{
			// Hides the configurations column, index 50, by reporting 50 columns instead of 51.
			return COLUMN_NAMES.length - 1;
		}
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(final int column)
	{
		// There is no bounds check: an index outside 0 to 50 throws
		// ArrayIndexOutOfBoundsException.
		return COLUMN_NAMES[column];
	}

	@Override
	public int getInitiallySelectedColumn()
	{
		return 0;
	}

	@Override
	public int getRowCount()
	{
		return getEntries().size();
	}

	@Override
	public AbstractGatewayMatrixEntry getRowObject(final int rowIndex)
	{
		// rowIndex refers to the current sorted and deduplicated order of entries.
		return getEntries().get(rowIndex);
	}

	@Override
	public int[] getSortingColumns(final int selectedColumn)
	{
		return null;
	}

	@Override
	public Object getValueAt(final int row, final int column)
	{
		return getValueAt(getRowObject(row), column);
	}

	/**
	 * Maps each column index to the matching entry getter; separator columns and any other index
	 * without a case give null. Column 0 reads the positions map, so it stays null until
	 * initializePositions has run.
	 */
	public Object getValueAt(AbstractGatewayMatrixEntry e, final int column)
	{
		switch (column)
		{
		case 0:
			return positions.get(e);
		case 1:
			return e.getRxEcus();
		case 2:
			return e.getRxBus();
		case 3:
			return e.getRxMsg();
		case 4:
			return e.getRxSig();
		case 5:
			return e.getRxCycleTime();
		case 6:
			return e.getRxId(true);
		case 7:
			return e.getRxBasisDataType();
		case 8:
			return e.getRxLength();
		case 9:
			return e.getTOAlive();
		case 10:
			return e.getSIB();
		case 11:
			return e.getCtrlErrMem();
		case 13:
			return e.getTOCycle();
		case 14:
			return e.getTp();
		case 15:
			return e.getBAES();
		case 16:
			return e.getBAF();
		case 17:
			return e.get1zu1();
		case 18:
			return e.get1auf1();
		case 20:
			return e.getRxPosByte();
		case 21:
			return e.getRxPosBit();
		case 22:
			return e.getRxPosLength();
		case 24:
			return e.getRxPosByteMux();
		case 25:
			return e.getRxPosBitMux();
		case 26:
			return e.getRxLengthMux();
		case 27:
			return e.getRxCodeMux();
		case 29:
			return e.getTxPosByte();
		case 30:
			return e.getTxPosBit();
		case 31:
			return e.getTxPosLength();
		case 33:
			return e.getTxCycleTime();
		case 34:
			return e.getTxPosByteOOD();
		case 35:
			return e.getTxPosBitOOD();
		case 36:
			return e.getTxPosByteRec();
		case 37:
			return e.getTxPosBitRec();
		case 39:
			return e.getTxEcus();
		case 40:
			return e.getTxBus();
		case 41:
			return e.getTxMsg();
		case 42:
			return e.getTxSig();
		case 43:
			return e.getTxId(true);
		case 44:
			return e.getTxBasisDataType();
		case 45:
			return e.getTxLength();
		case 46:
			return e.getTxSigInitValue();
		case 47:
			return e.getTxMOSTSendType();
		case 49:
			return e.getDescr();
		case 50:
			return e.getConfigurationNames();
		default:
			return null;
		}
	}

	/**
	 * Numbers rows in their current order, starting at 1. A row keeps the previous number unless
	 * its Rx identifier or Rx bus differs from the previous row's. Example: rows (id A, bus X),
	 * (A, X), (B, X), (A, X) get 1, 1, 2, 3, because only the neighbouring row is compared.
	 */
	protected void initializePositions()
	{
		final Object[] criteriaValues = { null, null, null, null };
		int posNr = 0;
		for (final AbstractGatewayMatrixEntry e : getEntries())
		{
			boolean mustIncrement = false;
			for (int col = 0; col < CRITERIA_COLUMNS.length; col++)
			{
				final Object val = getValueAt(e, CRITERIA_COLUMNS[col]);
				// A change means exactly one side is null, or both are non-null and not equal; two
				// nulls count as unchanged.
				if ((val != null || criteriaValues[col] != null) && (val == null || !val.equals(criteriaValues[col])))
				{
					mustIncrement = true;
				}
				// Stored whether or not it changed, so the next row is compared with this one.
				criteriaValues[col] = val;
			}
			// posNr == 0 gives the first row number 1 even when both its criteria are null, a case
			// the change test treats as unchanged.
			if (mustIncrement || posNr == 0)
			{
				posNr++;
			}
			positions.put(e, posNr);
		}
	}

	/**
	 * Supplies the columns for the comparator in sortAndEliminateDuplicates; it is called again on
	 * every comparison.
	 */
	protected int[] getSortingColumnsForDuplicates()
	{
		return SORTING_COLUMNS;
	}

	/**
	 * Sorts entries in place and then removes each row that equals, by equals(e1, e2), the last
	 * row kept. Removal looks only at the last kept row, so equal rows are dropped only when
	 * sorting leaves them together. Collections.sort is stable, so rows with equal sort keys keep
	 * their earlier relative order.
	 */
	protected void sortAndEliminateDuplicates()
	{
		final List<AbstractGatewayMatrixEntry> entriesToSort = getEntries();
		class EntryComparator implements Comparator<AbstractGatewayMatrixEntry>
		{
			@Override
			public int compare(final AbstractGatewayMatrixEntry lhs, final AbstractGatewayMatrixEntry rhs)
			{
				for (final int col : getSortingColumnsForDuplicates())
				{
					final Object o1 = getValueAt(lhs, col);
					final Object o2 = getValueAt(rhs, col);
					// The first sorting column whose values differ decides; rows equal in all
					// sorting columns compare as 0.
					final int res = SortingTableModel.compareObjects(o1, o2);
					if (res != 0)
					{
						return res;
					}
				}
				return 0;
			}
		}
		Collections.sort(entriesToSort, new EntryComparator());
		AbstractGatewayMatrixEntry curr = null;
		for (final Iterator<AbstractGatewayMatrixEntry> i = entriesToSort.iterator(); i.hasNext();)
		{
			final AbstractGatewayMatrixEntry next = i.next();
			// curr stays on the first row of a run of equal rows, so three identical rows in a row
			// shrink to the first one.
			if (curr != null && equals(curr, next))
			{
				// entriesToSort is the entries list itself, so Iterator.remove deletes the row
				// from the model.
				i.remove();
			}
			else
			{
				curr = next;
			}
		}
	}

	/**
	 * Compares two entries cell by cell over getColumnCount columns, treating two nulls as equal
	 * and otherwise using equals of the first value. When called from initEntries, positions is
	 * still empty, so column 0 is null on both sides and never separates rows.
	 */
	final boolean equals(final AbstractGatewayMatrixEntry e1, final AbstractGatewayMatrixEntry e2)
	{
		for (int i = 0; i < getColumnCount(); i++)
		{
			// the configurations column is ignored when comparing entries
			if (i == 50)
			{
				continue;
			}
			final Object v1 = getValueAt(e1, i);
			final Object v2 = getValueAt(e2, i);
			if (!(v1 == v2 || (v1 != null && v1.equals(v2))))
			{
				return false;
			}
		}
		return true;
	}

	public Bus getGatewayMatrixEntrySourceBus(final int row)
	{
		// The row index follows the sorted, deduplicated order of entries.
		final AbstractGatewayMatrixEntry entry = getRowObject(row);
		return entry.getSourceBus();
	}

	public Bus getGatewayMatrixEntryDestinationBus(final int row)
	{
		final AbstractGatewayMatrixEntry entry = getRowObject(row);
		return entry.getDestinationBus();
	}

	public SortedSet<String> getRenamedElements()
	{
		return renamedElements;
	}

	public ExcelExportOptions getExportOptions()
	{
		return exportOptions;
	}

	@Override
	public List<AbstractGatewayMatrixEntry> getEntries()
	{
		return entries;
	}

	public void setRenamedElements(final SortedSet<String> renamedElements)
	{
		// Replaces the reference; getRenamedElements then returns the given set, not a copy.
		this.renamedElements = renamedElements;
	}

}
