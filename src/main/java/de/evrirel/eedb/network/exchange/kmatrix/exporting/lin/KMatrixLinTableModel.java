/*
 * Builds the rows and columns of a LIN signal matrix for export, one row per signal placement,
 * unused bit range or internal signal. The base table model drives it through getValueAt,
 * getColumnName, getSortingColumns and calculateKMatrix, which fills the matrix with a KMatrixLIN.
 * Column constants 0 to 21 are fixed positions; columns from COL_LIN_BLACK_2 onward sit to the
 * right of the ECU and module columns, so lookups subtract getNumberOfECUsAndModules() first. When
 * the export filter asks for renaming, a signal name gets the message's hex protocol id as a
 * suffix if that signal appears in more than one message.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.lin;

import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.BitRange;
import de.evrirel.eedb.network.businessobjects.global.HavingConfigurations;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.MultipleConfigEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixInternalEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixVoidEntry;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.gateway.exporting.InnerConfigurationMerger;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixTableModel;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.MaximalFractionNumberFormat;
import de.tellevo.util.NumberOps;
import de.tellevo.util.StringUtilities;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Table data for LIN
 *
 */
public class KMatrixLinTableModel extends KMatrixTableModel {

	/**
	 * Fixed column indices for the LIN layout. Indices 22 to 24 are shifted right at runtime by
	 * the number of ECU and module columns, so they match a table column only after that offset is
	 * subtracted.
	 */
	protected static final int	COL_LIN_MESSAGE						= 0;
	protected static final int	COL_LIN_IDENTIFIER_HEX				= 1;
	protected static final int	COL_LIN_IDENTIFIER_DEC				= 2;
	protected static final int	COL_LIN_MESSAGE_LENGTH				= 3;
	protected static final int	COL_LIN_CYCLE_TIME					= 4;
	protected static final int	COL_LIN_SIGNAL						= 5;
	protected static final int	COL_LIN_START_BYTE					= 6;
	protected static final int	COL_LIN_START_BIT					= 7;
	protected static final int	COL_LIN_SIGNAL_LENGTH				= 8;
	protected static final int	COL_LIN_SIGNAL_SENDERART_ONCHANGE	= 9;
	protected static final int	COL_LIN_SIGNAL_KLEMME15AUS			= 10;
	protected static final int	COL_LIN_INIT_VALUE					= 11;
	protected static final int	COL_LIN_ERROR_VALUE					= 12;
	protected static final int	COL_LIN_RAW_VALUE_MIN				= 13;
	protected static final int	COL_LIN_RAW_VALUE_MAX				= 14;
	protected static final int	COL_LIN_PHYSICAL_VALUE_RANGE		= 15;
	protected static final int	COL_LIN_PHYSICAL_VALUE_UNIT			= 16;
	protected static final int	COL_LIN_PHYSICAL_VALUE_OFFSET		= 17;
	protected static final int	COL_LIN_PHYSICAL_VALUE_FACTOR		= 18;
	protected static final int	COL_LIN_LOGICAL_VALUE				= 19;
	protected static final int	COL_LIN_LOGICAL_DESC				= 20;
	protected static final int	COL_LIN_BLACK_1						= 21;
	protected static final int	COL_LIN_BLACK_2						= 22;
	protected static final int	COL_LIN_SIGNAL_DESC					= 23;
	protected static final int	COL_LIN_CONFIGURATIONS				= 24;

	/**
	 * Header texts indexed by the COL_LIN_ constants; the two empty strings head the
	 * COL_LIN_BLACK_1 and COL_LIN_BLACK_2 spacer columns.
	 */
	private static final String[] COLUMN_NAMES = new String[] {
		MESSAGE,
		IDENTIFIER_HEX,
		IDENTIFIER_DEC,
		MESSAGE_LENGTH,
		CYCLE_TIME1,
		SIGNAL,
		START_BYTE,
		START_BIT,
		SIGNAL_LENGTH,
		SIGNAL_SENDEART_ONCHANGE,
		SIGNAL_KLEMME15AUS,
		INIT_VALUE,
		ERROR_VALUE,
		RAW_VALUE_MIN,
		RAW_VALUE_MAX,
		PHYSICAL_VALUE_RANGE,
		PHYSICAL_VALUE_UNIT,
		PHYSICAL_VALUE_OFFSET,
		PHYSICAL_VALUE_FACTOR,
		LOGICAL_VALUE,
		LOGICAL_DESC,
		"",
		"",
		SIGNAL_DESCRIPTION,
		CONFIGURATIONS
	};

	/**
	 * Same headers without the last entry, CONFIGURATIONS; getColumnNames returns this one when
	 * the inner-configuration option is off.
	 */
	private static final String[] COLUMN_NAMES_CONFIG = Arrays.copyOf(COLUMN_NAMES, COLUMN_NAMES.length - 1);

	/**
	 * Only index 0 has a row, so getSortingColumns accepts only -1 or 0 as selectedColumn. The
	 * sort runs by message, then start byte, then start bit, then signal name.
	 */
	private static final int[][] SORTING_COLUMNS = {
		{COL_LIN_MESSAGE, COL_LIN_START_BYTE, COL_LIN_START_BIT, COL_LIN_SIGNAL}
	};

	private static final int[] PHYSICAL_VALUE_COLUMNS = {
		COL_LIN_RAW_VALUE_MIN,
		COL_LIN_RAW_VALUE_MAX,
		COL_LIN_PHYSICAL_VALUE_RANGE,
		COL_LIN_PHYSICAL_VALUE_UNIT,
		COL_LIN_PHYSICAL_VALUE_OFFSET,
		COL_LIN_PHYSICAL_VALUE_FACTOR
	};

	private static final int[] LOGICAL_VALUE_COLUMNS = {
		COL_LIN_LOGICAL_VALUE,
		COL_LIN_LOGICAL_DESC
	};

	/** Variable to remember if this matrix is aimed for renaming signals */
	private boolean isRenaming;

	/** Constructor */
	public KMatrixLinTableModel(Factory ff, Configuration configuration, LINBus lin, ExportFilterKMatrix filter) {
		super(ff, configuration, lin, filter);
		// The renaming flag is read once here, so later changes to the filter's renaming setting
		// do not reach this model.
		isRenaming = filter.isRenamingFilter();
	}

	@Override
	protected String getSignalName(Message msg, Signal sig, Integer pByte, Integer pBit) {
		final String signalName = super.getSignalName(msg, sig, pByte, pBit);
		// The suffix is added only when renaming is on and the signal sits in two or more distinct
		// messages. A signal used in a single message keeps its plain name even when renaming is
		// on.
		if (isRenaming() && hasMultipleUsage(msg, sig)) {
			return signalName + "_" + NumberOps.convertToHexString(msg.getProtocolId(), 2);
		}
		return signalName;
	}

	public String getRenamedSignalName(Message msg, Signal sig, Integer pByte, Integer pBit) {
		// Unlike getSignalName, the protocol-id suffix is added here unconditionally, without
		// checking the renaming flag or multiple usage.
		final String signalName = super.getSignalName(msg, sig, pByte, pBit);
		return signalName + "_" + NumberOps.convertToHexString(msg.getProtocolId(), 2);
	}

	/**
	 * Reports whether the same Signal instance, compared by identity, appears in entries of at
	 * least two different messages. It returns early as soon as a second distinct message is
	 * collected. With no matrix entries it returns false.
	 */
	public boolean hasMultipleUsage(Message pMessage, Signal pSignal) {
		if (getKMatrixEntries() == null) {
			return false;
		}
		final HashSet<Message> messages = new HashSet<Message>();
		for (MultipleConfigEntry e : getKMatrixEntries()) {
			// Messages are collected in a HashSet, so repeated entries for the same message count
			// once. Only a second distinct message makes the size exceed 1.
			if (e.getSignal() == pSignal) {
				messages.add(e.getMessage());
			}
			if (messages.size() > 1) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getColumnName(int column) {
		if (isLeftStaticColumn(column)) {
			return COLUMN_NAMES[column];
		}
		return super.getColumnName(column);
	}


	@Override
	protected boolean isLeftStaticColumn(int column) {
		if (!getOptions().isInnerConfig()){
			// With the inner-configuration option off, the configurations column is not shown, so
			// the left static part is one column shorter than with the option on.
			return column < COLUMN_NAMES.length - getStaticRightPartSize(getOptions()) - 1;
		}
		return column < COLUMN_NAMES.length - getStaticRightPartSize(getOptions());
	}

	@Override
	public int[] getSortingColumns(int selectedColumn) {
		if (selectedColumn == -1) {
			return null;
		}
		final int[] stCols = SORTING_COLUMNS[selectedColumn];
		final int numECUsAndModules = getNumberOfECUsAndModules();
		// The result holds the fixed sort keys, then one key per ECU or module column, starting at
		// the index of COL_LIN_BLACK_2, then COL_LIN_SIGNAL_DESC. The copy is sized for all of
		// them, so the last slot is left for the description.
		final int[] res = Arrays.copyOf(stCols, stCols.length + numECUsAndModules + 1);
		for (int i = 0; i < numECUsAndModules; i++) {
			res[stCols.length + i] = COL_LIN_BLACK_2 + i;
		}
		res[stCols.length + numECUsAndModules] = COL_LIN_SIGNAL_DESC;
		return res;
	}

	@Override
	protected void calculateKMatrix(Configuration configuration) {
		// The bus passed to the constructor is cast back to LINBus here, and the matrix must be
		// set before calculate runs on it.
		setKMatrix(new KMatrixLIN(getFilterFactory(), configuration, (LINBus) getBus()));
		getKMatrix().calculate(configuration);
	}

	@Override
	protected InnerConfigurationMerger getInnerConfigMerger() {
		return new KMatrixInnerConfigMerger() {
			@Override
			public boolean isColumnWithConfigurations(int columnNum) {
				// The merger's column index subtracts both the ECU/module count and the cluster
				// count before comparing with the configurations constant, unlike
				// isConfigurationColumn, which subtracts only the ECU/module count.
				return columnNum - getNumberOfECUsAndModules() - getNumberOfClusters() == COL_LIN_CONFIGURATIONS;
			}

			@Override
			public Object getValueAt(HavingConfigurations entry, int columnNum) {
				return KMatrixLinTableModel.this.getValueAt(entry, columnNum);
			}
		};
	}

	/**
	 * Returns if this object is aimed for renaming signals
	 * @return Returns if this object is aimed for renaming signals
	 */
	private boolean isRenaming() {
		return isRenaming;
	}

	@Override
	public int[] getPhysicalValueColumns() {
		return PHYSICAL_VALUE_COLUMNS;
	}

	@Override
	public int[] getLogicalValueColumns() {
		return LOGICAL_VALUE_COLUMNS;
	}

	@Override
	protected boolean isConfigurationColumn(int column, int colConfigurations) {
		// Matches a column against a right-side constant after removing the offset added by the
		// ECU and module columns. For example, with 3 such columns and constant 24, it matches
		// column 27.
		return column - getNumberOfECUsAndModules() == colConfigurations;
	}

	@Override
	protected Object getValueAt(SignalMatrixEntry smEntry, int row, int column) {
		// The message columns check for a null message and return null. The signal columns check
		// for a null signal. The position columns read ecuSignal directly.
		final Message message = smEntry.getMessage();
		final SignalPosition ecuSignal = smEntry.getSignalPosition();
		final Signal signal = smEntry.getSignal();
		switch (column) {
		case COL_LIN_MESSAGE:
			return message != null ? getMessageName(message) : null;
		case COL_LIN_IDENTIFIER_HEX:
			return message != null ? message.getProtocolIdAsHexString() : null;
		case COL_LIN_IDENTIFIER_DEC:
			return message != null ? message.getProtocolId() : null;
		case COL_LIN_MESSAGE_LENGTH:
			return message != null ? message.getLength() : null;
		case COL_LIN_CYCLE_TIME:
			// The cycle time is always empty for LIN. COL_LIN_SIGNAL_SENDERART_ONCHANGE has no
			// case and goes to the default branch.
			return null;
		case COL_LIN_SIGNAL:
			return getSignalName(message, signal, ecuSignal.getStartByte(), ecuSignal.getStartBit());
		case COL_LIN_START_BYTE:
			return getStartByte(ecuSignal);
		case COL_LIN_START_BIT:
			return getStartBit(ecuSignal);
		case COL_LIN_SIGNAL_LENGTH:
			return signal != null ? signal.getLength() : null;
		case COL_LIN_SIGNAL_KLEMME15AUS:
			return getSignalKlemme15Aus(smEntry, signal);
		case COL_LIN_INIT_VALUE:
			return signal != null ? signal.getInitValue(getConfiguration()) : null;
		case COL_LIN_ERROR_VALUE:
			return signal != null ? signal.getErrorValue() : null;
		case COL_LIN_RAW_VALUE_MIN:
			return getPhysicalEncodingValue(signal, COL_LIN_RAW_VALUE_MIN);
		case COL_LIN_RAW_VALUE_MAX:
			return getPhysicalEncodingValue(signal, COL_LIN_RAW_VALUE_MAX);
		case COL_LIN_PHYSICAL_VALUE_RANGE:
			return getPhysicalEncodingValue(signal, COL_LIN_PHYSICAL_VALUE_RANGE);
		case COL_LIN_PHYSICAL_VALUE_UNIT:
			return getPhysicalEncodingValue(signal, COL_LIN_PHYSICAL_VALUE_UNIT);
		case COL_LIN_PHYSICAL_VALUE_OFFSET:
			return getPhysicalEncodingValue(signal, COL_LIN_PHYSICAL_VALUE_OFFSET);
		case COL_LIN_PHYSICAL_VALUE_FACTOR:
			return getPhysicalEncodingValue(signal, COL_LIN_PHYSICAL_VALUE_FACTOR);
		case COL_LIN_LOGICAL_VALUE:
			return getLogicalEncodingValue(signal, COL_LIN_LOGICAL_VALUE);
		case COL_LIN_LOGICAL_DESC:
			return getLogicalEncodingValue(signal, COL_LIN_LOGICAL_DESC);
		case COL_LIN_BLACK_1:
			return null;
		default:
			// Columns past the fixed left block are shifted back by the ECU/module count to test
			// for the right-side columns. Anything else that is an ECU or module column is filled
			// from the matching ECU column.
			switch (column - getNumberOfECUsAndModules()) {
			case COL_LIN_BLACK_2:
				return null;
			case COL_LIN_SIGNAL_DESC:
				// The owner of the message triggering is passed only when a triggering exists;
				// otherwise null is passed.
				return getSignalDescription(signal, smEntry.getMessageTriggering() == null ? null : smEntry.getMessageTriggering().getOwner(), message, smEntry);
			case COL_LIN_CONFIGURATIONS:
				return smEntry.getConfigurationNames();
			default:
				if (isECUOrModuleColumn(column)) {
					return getValue(findECUColumn(column), smEntry, column);
				}
				return null;
			}
		}
	}

	@Override
	protected Object getValueAt(SignalMatrixVoidEntry smEntry, int row, int column) {
		// A void entry stands for an unused bit range in a message. Only the message, position and
		// length columns and the configurations column are filled; every other column is null.
		final BitRange bitRange = smEntry.getBitRange();
		final Message message = smEntry.getMessage();

		switch(column) {
		case COL_LIN_MESSAGE: return getMessageName(message);
		case COL_LIN_IDENTIFIER_HEX: return message.getProtocolIdAsHexString();
		case COL_LIN_IDENTIFIER_DEC: return message.getProtocolId();
		case COL_LIN_MESSAGE_LENGTH: return message.getLength();
		case COL_LIN_SIGNAL: return "void";
		case COL_LIN_START_BYTE: return bitRange.getStartByte();
		case COL_LIN_START_BIT: return bitRange.getStartBit();
		case COL_LIN_SIGNAL_LENGTH: return bitRange.getLength();
		default:
			switch (column - getNumberOfECUsAndModules()) {
			case COL_LIN_CONFIGURATIONS: return smEntry.getConfigurationNames();
			default: return null;
			}
		}
	}

	@Override
	protected Object getValueAt(SignalMatrixInternalEntry smEntry, int row, int column) {
		final Signal signal = smEntry.getSignal();
		// Without a signal, every column of an internal entry is null. Otherwise the message
		// column shows the fixed text "intern", and no identifier or position columns are filled.
		if (signal == null) {
			return null;
		}

		switch(column) {
		case COL_LIN_MESSAGE: return "intern";
		case COL_LIN_SIGNAL: return signal.getName();
		case COL_LIN_SIGNAL_LENGTH: return signal.getLength();
		case COL_LIN_INIT_VALUE: return signal.getInitValue(getConfiguration());
		case COL_LIN_ERROR_VALUE: return signal.getErrorValue();
		case COL_LIN_RAW_VALUE_MIN: return getPhysicalEncodingValue(signal, COL_LIN_RAW_VALUE_MIN);
		case COL_LIN_RAW_VALUE_MAX: return getPhysicalEncodingValue(signal, COL_LIN_RAW_VALUE_MAX);
		case COL_LIN_PHYSICAL_VALUE_RANGE: return getPhysicalEncodingValue(signal, COL_LIN_PHYSICAL_VALUE_RANGE);
		case COL_LIN_PHYSICAL_VALUE_UNIT: return getPhysicalEncodingValue(signal, COL_LIN_PHYSICAL_VALUE_UNIT);
		case COL_LIN_PHYSICAL_VALUE_OFFSET: return getPhysicalEncodingValue(signal, COL_LIN_PHYSICAL_VALUE_OFFSET);
		case COL_LIN_PHYSICAL_VALUE_FACTOR: return getPhysicalEncodingValue(signal, COL_LIN_PHYSICAL_VALUE_FACTOR);
		case COL_LIN_LOGICAL_VALUE: return getLogicalEncodingValue(signal, COL_LIN_LOGICAL_VALUE);
		case COL_LIN_LOGICAL_DESC: return getLogicalEncodingValue(signal, COL_LIN_LOGICAL_DESC);
		default: {
			// The right-side checks run in this order: configurations, then ECU/module columns,
			// then signal description. They are separate shifted tests because an internal entry
			// has no message triggering to pass to getSignalDescription.
			if (isConfigurationColumn(column, COL_LIN_CONFIGURATIONS)) {
				return smEntry.getConfigurationNames();
			}
			if (isECUOrModuleColumn(column)) {
				return getValue(findECUColumn(column), smEntry, column);
			}
			if (isSignalDescColumn(column, COL_LIN_SIGNAL_DESC)) {
				return signal.getDescription();
			}
			return null;
		}
		}
	}

	/**
	 * Same offset rule as isConfigurationColumn, applied to the signal-description column.
	 */
	private boolean isSignalDescColumn(int column, int colSignalDesc) {
		return column - getNumberOfECUsAndModules() == colSignalDesc;
	}

	@Override
	protected String getPhysicalEncodingValue(Signal sig, int col) {
		final AbstractSignalEncodingAttributes attributes = sig.getEncodingAttributes();
		final Collection<SignalEncodingPhysicalRange> ranges =
		    attributes == null ? Collections.<SignalEncodingPhysicalRange>emptySet() : new TreeSet<SignalEncodingPhysicalRange>(attributes.getPhysicalEncodings());
		StringBuffer sb = new StringBuffer();
		if (ranges == null) return "";

		for (Iterator<SignalEncodingPhysicalRange> iter = ranges.iterator(); iter.hasNext();) {
			SignalEncodingPhysicalRange range = iter.next();

			NumberFormat fractionFormat = MaximalFractionNumberFormat.getInstance(Locale.ENGLISH);

			// Each range adds exactly one line, even when its unit is missing or empty, so the
			// min, max, range, unit, offset and factor cells of a signal have the same number of
			// lines and line up row by row.
			switch (col) {
			case COL_LIN_RAW_VALUE_MIN:
				sb.append(fractionFormat.format(range.getMinValue()));
				break;
			case COL_LIN_RAW_VALUE_MAX:
				sb.append(fractionFormat.format(range.getMaxValue()));
				break;
			case COL_LIN_PHYSICAL_VALUE_RANGE:
				sb.append(range.getRangeAsString(Locale.ENGLISH));
				break;
			case COL_LIN_PHYSICAL_VALUE_UNIT:
				sb.append((range.getUnit() != null && range.getUnit().getName().length() > 0) ? range.getUnit().getName() : "");
				break;
			case COL_LIN_PHYSICAL_VALUE_OFFSET:
				// The offset is appended with default string conversion, while min, max and factor
				// go through the English fraction format.
				sb.append(range.getOffset());
				break;
			case COL_LIN_PHYSICAL_VALUE_FACTOR:
				sb.append(fractionFormat.format(range.getFactor()));
				break;
			default:
				break;
			}

			// Lines are joined with '\n' only between ranges, so there is no trailing newline. For
			// example, two ranges with minimums 0 and 10 give "0\n10".
			if (iter.hasNext()) {
				sb.append('\n');
			}

		}
		return sb.toString();
	}

	@Override
	protected String getLogicalEncodingValue(Signal sig, int col) {
		final AbstractSignalEncodingAttributes attributes = sig.getEncodingAttributes();
		final Collection<SignalEncodingLogicalValue> logicalValues =
		    attributes == null ? Collections.<SignalEncodingLogicalValue>emptySet() : new TreeSet<SignalEncodingLogicalValue>(attributes.getLogicalEncodingsWithErrorValue());
		StringBuffer sb = new StringBuffer();
		if (logicalValues == null) return "";
		for (Iterator<SignalEncodingLogicalValue> iter = logicalValues.iterator(); iter.hasNext();) {
			SignalEncodingLogicalValue value = iter.next();
			switch (col) {
			case COL_LIN_LOGICAL_VALUE:
				NumberFormat fractionFormat = MaximalFractionNumberFormat.getInstance(Locale.ENGLISH);
				sb.append(fractionFormat.format(value.getValue()));
				break;
			case COL_LIN_LOGICAL_DESC:
				// An empty or missing description still takes a line, so the description cell
				// stays aligned with the value cell of the same signal.
				sb.append(StringUtilities.notEmpty(value.getDescription()) ?  value.getDescription() : "");
				break;
			default:
				sb.append("");
				break;
			}
			if (iter.hasNext()) {
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	@Override
	public int getColConfigurationsNumber() {
		// The column indices returned by these accessors are the unshifted constants. Callers
		// working with table columns must add the ECU and module offset themselves for the
		// right-side columns.
		return COL_LIN_CONFIGURATIONS;
	}

	@Override
	public int getColLogicalDescNumber() {
		return COL_LIN_LOGICAL_DESC;
	}

	@Override
	public String[] getColumnNames() {
		// When the inner-configuration option is off, the headers omit the trailing configurations
		// column, which matches the shorter left static part computed in isLeftStaticColumn.
		if(!getOptions().isInnerConfig()){
			return COLUMN_NAMES_CONFIG;
		} else {
			return COLUMN_NAMES;
		}
	}

	@Override
	public int getColBlack1Number() {
		return COL_LIN_BLACK_1;
	}

	@Override
	public int getColBlack2Number() {
		return COL_LIN_BLACK_2;
	}

	@Override
	public int getMessageColNumber() {
		return COL_LIN_MESSAGE;
	}

}
