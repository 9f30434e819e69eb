/*
 * Supplies the cell values, column headers and sort keys for exporting a CAN bus signal matrix as
 * a table, one row per matrix entry. Each kind of row has its own getValueAt overload: a signal
 * placed in a message, a void bit range inside a message, or an internal signal with no message.
 * Each overload switches on a fixed COL_CAN_* index and falls back to superclass predicates for
 * columns whose position is not fixed. Message triggering attributes are read against the
 * configuration kept in cfg, while signal triggering attributes use the entry's own configuration.
 * The encoding helpers turn a signal's encoding sets into newline-joined text, and the
 * inner-config merger sends merged rows back through the same getValueAt and column count.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.can;

import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.global.BitRange;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.HavingConfigurations;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixInternalEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixVoidEntry;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.gateway.exporting.InnerConfigurationMerger;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixTableModel;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixTriggeringBusTableModel;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.MaximalFractionNumberFormat;
import de.tellevo.util.StringUtilities;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

/**
 * This is the {@link TableModel} that models a KMatrix entries for CAN busses.
 * 
 */

public class KMatrixCANTableModel extends KMatrixTriggeringBusTableModel {

	/* Columns for CAN */

	protected static final int COL_CAN_MESSAGE 					= 0;
	protected static final int COL_CAN_IDENTIFIER_HEX 			= 1;
	protected static final int COL_CAN_IDENTIFIER_DEC 			= 2;
	protected static final int COL_CAN_PROTOCOL 				= 3;
	protected static final int COL_CAN_MESSAGE_LENGTH 			= 4;
	protected static final int COL_CAN_CYCLE_TIME1 				= 5;
	protected static final int COL_CAN_CYCLE_TIME2 				= 6;
	protected static final int COL_CAN_INHIBIT_TIME 			= 7;
	protected static final int COL_CAN_START_DELAY 				= 8;
	protected static final int COL_CAN_MESSAGE_TYPE 			= 9;

	protected static final int COL_CAN_SEND_TYPE 				=10;
	protected static final int COL_CAN_INACTIVE 				=11;
	protected static final int COL_CAN_SIGNAL 					=12;
	protected static final int COL_CAN_START_BYTE 				=13;
	protected static final int COL_CAN_START_BIT 				=14;
	protected static final int COL_CAN_SIGNAL_LENGTH 			=15;
	protected static final int COL_CAN_SIGNAL_SENDEART_ONCHANGE = 16;
	protected static final int COL_CAN_SIGNAL_REPETITION_ACTIVE = 17;
	protected static final int COL_CAN_MUX_SIGNAL 				=18;
	protected static final int COL_CAN_MUX_GROUP 				=19;
	protected static final int COL_CAN_INIT_VALUE 				=20;
	protected static final int COL_CAN_ERROR_VALUE 				=21;
	protected static final int COL_CAN_SIGNAL_SIGN 				=22;
	protected static final int COL_CAN_SIGNAL_KLEMME15AUS 		=23;
	protected static final int COL_CAN_RAW_VALUE_MIN 			=24;
	protected static final int COL_CAN_RAW_VALUE_MAX 			=25;
	protected static final int COL_CAN_PHYSICAL_VALUE_RANGE 	=26;
	protected static final int COL_CAN_PHYSICAL_VALUE_UNIT 		=27;
	protected static final int COL_CAN_PHYSICAL_VALUE_OFFSET 	=28;
	protected static final int COL_CAN_PHYSICAL_VALUE_FACTOR 	=29;
	protected static final int COL_CAN_LOGICAL_VALUE 			=30;
	protected static final int COL_CAN_LOGICAL_DESC 			=31;
	protected static final int COL_CAN_BLACK_1 					=32;
	protected static final int COL_CAN_BLACK_2 					=33;
	protected static final int COL_CAN_SIGNAL_DESC 				=34;
	protected static final int COL_CAN_CONFIGURATIONS 			=35;

	/**
	 * Index one past the last header name, so neither header array names it; getValueAt answers
	 * for it only through isInvMessageColumn, giving "TP", "NWM" or the message type's enum name.
	 */
	protected static final int COL_CAN_INVISIBLE_MESSAGE_TYPE			=36;

	/**
	 * Header text for the start delay column, read from the resource bundle when the class loads
	 * and placed at index 8 of the header arrays.
	 */
	private static final String START_DELAY 	= ExchangeResources.getString(
			"KMatrix.Table.ColumnHeader.StartDelay");					//$NON-NLS-1$

	/**
	 * Configuration given to the constructor; protocol, cycle, inhibit, start delay, send type and
	 * repetition cells resolve the message triggering's DBC attributes against it.
	 */
	private Configuration cfg;

	/**
	 * Columns holding physical encoding values
	 */
	private static final int[] PHYSICAL_VALUE_COLUMNS =
	{
		COL_CAN_RAW_VALUE_MIN,
		COL_CAN_RAW_VALUE_MAX,
		COL_CAN_PHYSICAL_VALUE_RANGE,
		COL_CAN_PHYSICAL_VALUE_UNIT,
		COL_CAN_PHYSICAL_VALUE_OFFSET,
		COL_CAN_PHYSICAL_VALUE_FACTOR
	};

	/**
	 * Indices of the logical value and description columns, handed out by getLogicalValueColumns;
	 * both are filled by getLogicalEncodingValue with one line per value.
	 */
	private static final int[] LOGICAL_VALUE_COLUMNS =
	{
		COL_CAN_LOGICAL_VALUE,
		COL_CAN_LOGICAL_DESC
	};

	/**
	 * Returns the config merger for CAN KMatrix entries
	 */
	@Override
	protected InnerConfigurationMerger getInnerConfigMerger()
	{
		// A new merger is built on each call; being an inner class, it reads cells through this
		// model, so merged rows share its column layout.
		return new KMatrixCanInnerConfigMerger();
	}

	/* Columns for CAN */
	private static final String[] COLUMN_NAMES_CAN_INNER_CONFIG 	= {
		MESSAGE,                    // 						// 0
		IDENTIFIER_HEX,            	// 						// 1
		IDENTIFIER_DEC,             // 						// 2
		PROTOCOL,                   // 						// 3
		MESSAGE_LENGTH,             // 						// 4
		CYCLE_TIME1,                // [ms]					// 5
		CYCLE_TIME2,               	// [ms]					// 6
		INHIBIT_TIME,            	// [ms]			 		// 7
		START_DELAY,				//						// 8
		TYPE,                   	// Msg. Typ		 		// 9
		SEND_TYPE,                  // SendeArt		 		// 10
		INACTIVE_REPETITION, 		// Wdh. inactiv 		// 11
		SIGNAL,                     // 				 		// 12
		START_BYTE,                 // Byte Nr.		 		// 13
		START_BIT,             		// Bit Nr. 		 		// 14
		SIGNAL_LENGTH,             	// Len			 		// 15
		SIGNAL_SENDEART_ONCHANGE,	// SendeArt	bei OnChange// 16
		SIGNAL_ACTIVE_REPETITION,  	// aktive Wdh 			// 17
		MUX_SIGNAL,                 // mult.		 		// 18
		MUX_GROUP,           		// mux group	 		// 19
		INIT_VALUE,  	 			// 						// 20
		ERROR_VALUE, 	 			// 						// 21
		SIGNAL_SIGN,                // +/-          		// 22
		SIGNAL_KLEMME15AUS,         // 						// 23
		RAW_VALUE_MIN,              // 						// 24
		RAW_VALUE_MAX,              // 						// 25
		PHYSICAL_VALUE_RANGE,      	// 						// 26
		PHYSICAL_VALUE_UNIT,        // 						// 27
		PHYSICAL_VALUE_OFFSET,      // 						// 28
		PHYSICAL_VALUE_FACTOR,      // 						// 29
		LOGICAL_VALUE,             	// 						// 30
		LOGICAL_DESC,              	// 						// 31
		"",				// black								// 32
		"",				// black								// 33
		SIGNAL_DESCRIPTION,         // Signalbeschreibung	// 34
		CONFIGURATIONS              // 						// 35
	};

	/**
	 * Same headers with the trailing CONFIGURATIONS name dropped, giving 35 names instead of 36;
	 * getColumnNames returns it when the inner-config option is off.
	 */
	private static final String[] COLUMN_NAMES_CAN_CONFIG = Arrays.copyOf(
			COLUMN_NAMES_CAN_INNER_CONFIG, COLUMN_NAMES_CAN_INNER_CONFIG.length - 1);

	/**
	 * One sort key list per selectable column, but only row 0 exists, so getSortingColumns accepts
	 * just 0 or -1. The keys order rows by message, then start byte, start bit, mux group, signal
	 * name and mux flag.
	 */
	private static final int[][] SORTING_COLUMNS = {
		// Sorting for all params.
		{
			COL_CAN_MESSAGE,
			COL_CAN_START_BYTE,
			COL_CAN_START_BIT,
			COL_CAN_MUX_GROUP,
			COL_CAN_SIGNAL,
			COL_CAN_MUX_SIGNAL,
		}
	};

	/**
	 * <p>Returns all columns which should be used for sorting on the table for a specific sorting column.</p>
	 * <p>If all params shall be used, the first of the rows shall be used for sorting.</p>
	 * <p>If selectedColumn is -1, therefore no sorting is needed</p>
	 * @param selectedColumn	column which has been selected to sort
	 * @return				SortingColumns which should be used for sorting
	 */
	@Override
	public int[] getSortingColumns(int selectedColumn) {
		// -1 means no sort was requested, and the caller receives null rather than an empty array.
		if (selectedColumn == -1) return null;
		int[] stCols = SORTING_COLUMNS[selectedColumn];
		int numberOfECUsAndModules = getNumberOfECUsAndModules();
		// Makes room for the six fixed keys, one key per ECU or module column and a final key for
		// the signal description. Example with two ECU/module columns: length 6 + 2 + 1 = 9,
		// result [0,13,14,19,12,18,33,34,36].
		int[] res = Arrays.copyOf(stCols, stCols.length + numberOfECUsAndModules + 1);
		// ECU and module columns start at index 33
		for (int i = 0; i < numberOfECUsAndModules; i++) {
			res[stCols.length + i] = COL_CAN_BLACK_2 + i;
		}
		// The signal description column comes after the ECU/module columns, so its index moves by
		// their count; with 2 such columns it is 34 + 2 = 36.
		res[stCols.length + numberOfECUsAndModules] = COL_CAN_SIGNAL_DESC + numberOfECUsAndModules;
		return res;
	}


	/**
	 * This class manages the KMatrix entries of a {@link de.evrirel.eedb.network.businessobjects.can.Bus}
	 * @param filter
	 */
	public KMatrixCANTableModel(Factory ff, Configuration configuration, CANBus bus, ExportFilterKMatrix filter) {
		super(ff, configuration, bus, filter);
		// Kept locally so the message triggering lookups in getValueAt can pass it to the DBC
		// attribute getters.
		this.cfg = configuration;
		
	}

	@Override
	/**
	 * Returns only CAN columns
	 */
	public String[] getColumnNames () {
		// Both branches return the shared static arrays themselves, not copies.
		if (!getOptions().isInnerConfig()) {
			return COLUMN_NAMES_CAN_CONFIG;
		}
		return COLUMN_NAMES_CAN_INNER_CONFIG;
	}

	/**
	 * Returns value to columns of CAN {@link SignalMatrixEntry} objects
	 */
	@Override
	protected Object getValueAt(SignalMatrixEntry entry, int row, int column) {

		// some members which are frequent used during different cases here
		CANMessage canMessage = (CANMessage)entry.getMessage();
		// The cast above requires the entry's message to be a CANMessage or null; message holds
		// the same object typed as Message.
		Message 			message 	= entry.getMessage();
		Signal 				signal 		= entry.getSignal();
		MessageTriggering 	canTrg 		= entry.getMessageTriggering();
		CANSignalTriggering sigTrg      = entry.getSignalTriggering();
		// The signal name, start byte, start bit and mux cells dereference signalPosition without
		// a null check, so every entry reaching them must carry a position.
		SignalPosition signalPosition = entry.getSignalPosition();

		switch (column) {
		case COL_CAN_MESSAGE:
			return (message != null) ?
					getMessageName(message) : null;
		case COL_CAN_IDENTIFIER_HEX:
			return (message != null) ? message.getProtocolIdAsHexString() : null;
		case COL_CAN_IDENTIFIER_DEC:
			return (message != null) ? message.getProtocolId() : null;
		case COL_CAN_PROTOCOL:
			// Protocol type is looked up only when the triggering is a CANMessageTriggering; the
			// getter is called twice, once for the null test and once to format the result.
			return (canTrg instanceof CANMessageTriggering &&
			((CANMessageTriggering)canTrg).getDBCGenMsgProtocolType(cfg)!=null) ? ((CANMessageTriggering)canTrg).getDBCGenMsgProtocolType(cfg).toString() : null;
		case COL_CAN_MESSAGE_LENGTH:
			return (message != null) ? message.getLength() : null;
		case COL_CAN_CYCLE_TIME1:
			return getCycleTime(cfg, canTrg, sigTrg);
		case COL_CAN_CYCLE_TIME2:
			return getCycleTimeFast(cfg, canTrg, sigTrg);
		case COL_CAN_INHIBIT_TIME:
			// The value object returned by a Prim getter is dereferenced directly, so only a null
			// triggering leads to an empty cell here and for start delay and repetitions.
			return (canTrg == null ? null : canTrg.getDBCGenMsgDelayTimePrim(cfg).getValue());
		case COL_CAN_START_DELAY:
			return (canTrg == null ? null : canTrg.getDBCGenMsgStartDelayTimePrim(cfg).getValue());
		case COL_CAN_MESSAGE_TYPE:
			if(canMessage != null && canMessage.getMessageType() != null){
				// The enum name is appended to a resource key to get a localized label; the send
				// type below is labelled the same way.
				return ExchangeResources.getString("KMatrix.MsgType." + canMessage.getMessageType().name());
			}
			return null;
		case COL_CAN_SEND_TYPE:
			if(canTrg == null) return null;
			CANMsgDbcSendType sendType = canTrg.getDBCGenMsgSendType(cfg);
			if(sendType == null) return null;
			return ExchangeResources.getString("KMatrix.SendingType." + sendType.name());
		case COL_CAN_INACTIVE:
			// inactive Wdhl. of Message
			return (canTrg != null) ?
				canTrg.getDBCGenMsgNrOfRepetitionPrim(cfg).getValue() :
					null;

		case COL_CAN_SIGNAL:
			return getSignalName(message, signal,
					signalPosition.getStartByte(), signalPosition.getStartBit());

		case COL_CAN_START_BYTE:
			// Intel signals keep their stored start byte and bit. Other signals derive both from
			// their first bit position, as a 1-based byte number and a 0-based bit within that
			// byte.
			if(signalPosition.getSignal().isWordTypeIntel()) {
				return signalPosition.getStartByte();
			}
			Integer lsb = signalPosition.getFirstBitPosition();
			// Example: first bit position 19 gives byte 19 / 8 + 1 = 3.
			return lsb/8 + 1;
		case COL_CAN_START_BIT:
			if(signalPosition.getSignal().isWordTypeIntel()) {
				return signalPosition.getStartBit();
			}
			lsb = signalPosition.getFirstBitPosition();
			// Example: first bit position 19 gives bit 19 % 8 = 3.
			return lsb%8;
		case COL_CAN_SIGNAL_LENGTH:
			return	(signal != null) ? signal.getLength() : null;
		case COL_CAN_SIGNAL_SENDEART_ONCHANGE:
			// Signal triggering attributes are resolved against the entry's configuration, not
			// against cfg.
			return	(sigTrg != null) ?
					sigTrg.getDBCGenSigSendTypePrim(entry.getConfiguration()).getValue().toString() : null;
		case COL_CAN_SIGNAL_REPETITION_ACTIVE:
			return (sigTrg != null) ?
				sigTrg.getDBCGenSigActiveRepetitionsPrim(entry.getConfiguration()).getValue() : null;
		case COL_CAN_MUX_SIGNAL:
			return boolValue (signalPosition.isMultiplexFlag());
		case COL_CAN_MUX_GROUP:
			return	signalPosition.getMultiplexCode();
		case COL_CAN_INIT_VALUE:
			if(signal != null){
				// The init value uses the model's configuration from getConfiguration, not the
				// entry's.
				return signal.getInitValue(getConfiguration());
			}
			else{
				return null;
			}
		case COL_CAN_ERROR_VALUE:
			return (signal != null) ? signal.getErrorValue() : null;
		case COL_CAN_SIGNAL_SIGN:
			return boolValue(signal.isSigned());
		case COL_CAN_SIGNAL_KLEMME15AUS:
			// The terminal-15 state comes from the KMatrix for this entry and becomes a localized
			// label through a resource key built from its string form.
			return (signal != null && getKMatrix().getKlemme15aus(entry) != null) ?
				ExchangeResources.getString("KMatrix.Klemme15Aus." + getKMatrix().getKlemme15aus(entry).toString()) : null;
		case COL_CAN_RAW_VALUE_MIN:
			// Each encoding column calls the helper with its own index, which picks the attribute
			// printed for every range.
			return getPhysicalEncodingValue(signal, COL_CAN_RAW_VALUE_MIN);
		case COL_CAN_RAW_VALUE_MAX:
			return getPhysicalEncodingValue(signal, COL_CAN_RAW_VALUE_MAX);

		case COL_CAN_PHYSICAL_VALUE_RANGE:
			return getPhysicalEncodingValue(signal, COL_CAN_PHYSICAL_VALUE_RANGE);
		case COL_CAN_PHYSICAL_VALUE_UNIT:
			return getPhysicalEncodingValue(signal, COL_CAN_PHYSICAL_VALUE_UNIT);
		case COL_CAN_PHYSICAL_VALUE_OFFSET:
			return getPhysicalEncodingValue(signal, COL_CAN_PHYSICAL_VALUE_OFFSET);
		case COL_CAN_PHYSICAL_VALUE_FACTOR:
			return getPhysicalEncodingValue(signal, COL_CAN_PHYSICAL_VALUE_FACTOR);

		case COL_CAN_LOGICAL_VALUE:
			return getLogicalEncodingValue(signal, COL_CAN_LOGICAL_VALUE);
		case COL_CAN_LOGICAL_DESC:
			 return getLogicalEncodingValue(signal, COL_CAN_LOGICAL_DESC);

		// Only the first blank column has a fixed case; the second blank and every later column
		// are handled in the default branch.
		case COL_CAN_BLACK_1:
			return null;

		default:
			// Columns beyond the fixed ones are matched through superclass predicates in this
			// order: ECU/module, cluster, invisible message type, blanks, signal description,
			// configurations. The first predicate that matches decides the cell.
			if(isECUOrModuleColumn(column)) {
				return this.getValue(findECUColumn(column), entry, column);
			}
			if (isClusterColumn(column)) {
				return getClusterNames(entry);
			}
			if (isInvMessageColumn(column, COL_CAN_INVISIBLE_MESSAGE_TYPE) && canMessage != null) {
				// Transport protocol and network management messages get fixed short codes; any
				// other message reports its type's enum name, or null when it has none.
				if (canMessage.isTypeTransportProtocolTp20()) return "TP";
				if (canMessage.isTypeNetworkManagement()) return "NWM";
				return canMessage.getMessageType() != null ? canMessage.getMessageType().name() : null;
			}
			if(isIntermediateBlackColumn(column) || isSecondBlackColumn(column, COL_CAN_BLACK_2)) {
				return null; // is only for interleave one blank column between attributes, return null for blank column
			}
			if (isSignalDescColumn (column, COL_CAN_SIGNAL_DESC)) {
				// The triggering's owner is passed only when a message triggering exists;
				// otherwise null is passed in its place.
				return getSignalDescription(
						 signal, (entry.getMessageTriggering () == null) ? null : entry.getMessageTriggering ().getOwner(), message, entry);
			}
			if(isConfigurationColumn(column, COL_CAN_CONFIGURATIONS)) {
				return entry.getConfigurationNames();
			}
			return null;
		}
	}

	/**
	 * Returns value to columns of CAN {@link SignalMatrixVoidEntry} objects
	 */
	@Override
	protected Object getValueAt(SignalMatrixVoidEntry entry, int row, int column) {
		// A void entry is an unused bit range of a message, so it has a range and a mux code but
		// no signal.
		BitRange bitRange = entry.getBitRange();
		Message m = entry.getMessage();
		Integer muxCode = entry.getMuxCode();
		CANMessageTriggering ct = null;
		// A triggering is searched for only on a CAN bus and only for triggered messages;
		// otherwise ct stays null and the protocol cell is empty.
		if (getBus() instanceof CANBus) {
			if (m instanceof TriggeredMessage) {
				ct = ((CANBus)getBus()).findTriggeringFor(m);
			}
		}

		switch (column) {
		case COL_CAN_MESSAGE:
			return getMessageName(m);
		case COL_CAN_IDENTIFIER_HEX:
			// The message cells dereference m directly, so every void entry must have a message.
			return m.getProtocolIdAsHexString();
		case COL_CAN_IDENTIFIER_DEC:
			return m.getProtocolId();
		case COL_CAN_PROTOCOL:
			return (ct != null && ct.getDBCGenMsgProtocolType(cfg)!=null) ? ct.getDBCGenMsgProtocolType(cfg).toString() : null;
		case COL_CAN_MESSAGE_LENGTH:
			return m.getLength();
		case COL_CAN_SIGNAL:
			// Literal marker shown in the signal column for the gap.
			return "void";
		case COL_CAN_START_BYTE:
			return bitRange.getStartByte();
		case COL_CAN_START_BIT:
			return bitRange.getStartBit();
		case COL_CAN_SIGNAL_LENGTH:
			return bitRange.getLength();
		case COL_CAN_MUX_GROUP:
			return muxCode;

		default:
			CANMessage canMessage = (CANMessage)entry.getMessage();
			if (isInvMessageColumn(column, COL_CAN_INVISIBLE_MESSAGE_TYPE) && canMessage != null) {
				if (canMessage.isTypeTransportProtocolTp20()) return "TP";
				if (canMessage.isTypeNetworkManagement()) return "NWM";
				return canMessage.getMessageType() != null ? canMessage.getMessageType().name() : null;
			}
			// Here cluster and intermediate blank cells hold a single space, whereas the
			// full-entry overload returns null for blanks and cluster names for the cluster
			// column.
			if (isClusterColumn(column) || isIntermediateBlackColumn(column)) {
				// cluster column and  blanks columns will always be empty
				return " ";
			}
			if (isSignalDescColumn (column, COL_CAN_SIGNAL_DESC)) {
				return null;
			}
			if(isConfigurationColumn(column, COL_CAN_CONFIGURATIONS)) {
				return entry.getConfigurationNames();
			}
			return null;
		}
	}

	/**
	 * Returns value to columns of CAN {@link SignalMatrixInternalEntry} objects
	 */
	@Override
	protected Object getValueAt(SignalMatrixInternalEntry entry, int row, int column) {
		// Internal entries carry a signal but no message, so only the literal message name is
		// filled among the message columns.
		Signal signal = entry.getSignal();
		switch (column) {
		case COL_CAN_MESSAGE:
			return "intern";
		case COL_CAN_SIGNAL:
			// Name, length, sign and description read the signal directly, so an internal entry
			// needs a non-null signal.
			return entry.getSignal().getName();
		case COL_CAN_SIGNAL_LENGTH:
			return entry.getSignal().getLength();
		case COL_CAN_INIT_VALUE:
			return (signal != null) ? signal.getInitValue(getConfiguration()) : null;
		case COL_CAN_ERROR_VALUE:
			return (signal != null) ? signal.getErrorValue() : null;
		case COL_CAN_SIGNAL_SIGN:
			return boolValue(signal.isSigned());
		case COL_CAN_RAW_VALUE_MIN:
			return getPhysicalEncodingValue(signal, COL_CAN_RAW_VALUE_MIN);
		case COL_CAN_RAW_VALUE_MAX:
			return getPhysicalEncodingValue(signal, COL_CAN_RAW_VALUE_MAX);
		case COL_CAN_PHYSICAL_VALUE_RANGE:
			return getPhysicalEncodingValue(signal, COL_CAN_PHYSICAL_VALUE_RANGE);
		case COL_CAN_PHYSICAL_VALUE_UNIT:
			return getPhysicalEncodingValue(signal, COL_CAN_PHYSICAL_VALUE_UNIT);
		case COL_CAN_PHYSICAL_VALUE_OFFSET:
			return getPhysicalEncodingValue(signal, COL_CAN_PHYSICAL_VALUE_OFFSET);
		case COL_CAN_PHYSICAL_VALUE_FACTOR:
			return getPhysicalEncodingValue(signal, COL_CAN_PHYSICAL_VALUE_FACTOR);
		case COL_CAN_LOGICAL_VALUE:
			return getLogicalEncodingValue(signal, COL_CAN_LOGICAL_VALUE);
		case COL_CAN_LOGICAL_DESC:
			 return getLogicalEncodingValue(signal, COL_CAN_LOGICAL_DESC);
		default:
			// Configuration, ECU/module and signal description cells are located through the same
			// superclass predicates used for full entries.
			if(isConfigurationColumn(column, COL_CAN_CONFIGURATIONS)) {
				return entry.getConfigurationNames();
			}
    		if(isECUOrModuleColumn(column)) {
    			return this.getValue(findECUColumn(column), entry, column);
    		}
			if (isSignalDescColumn (column, COL_CAN_SIGNAL_DESC)) {
				return signal.getDescription();
			}
			return null;
		}
	}

	/**
	 * Merger used for inner-config export; it forwards cell reads and the column count to the
	 * enclosing model, so merged rows follow this table's layout.
	 */
	public class KMatrixCanInnerConfigMerger extends KMatrixTableModel.KMatrixInnerConfigMerger {

		@Override
		public Object getValueAt(HavingConfigurations entry, int columnNum) {
			// Delegates to the enclosing model's two-argument getValueAt.
			return KMatrixCANTableModel.this.getValueAt(entry, columnNum);
		}

		@Override
		public int getColumnCount() {
			return KMatrixCANTableModel.this.getColumnCount();
		}

	}

	@Override
	/**
	 * Returns informations about physical encoding according to selected column
	 * @param sig           The {@link Signal} for which to get the physical encoding infos
	 * @param col			Column to return, according to values 'COL_CAN_*'
	 */
    protected String getPhysicalEncodingValue(Signal sig, int col)
    {
    	// Attributes may be null, which yields an empty set and therefore an empty string.
    	AbstractSignalEncodingAttributes attributes = sig.getEncodingAttributes();
    	// Copying into a TreeSet orders the ranges by their natural order and drops those that
    	// compare equal, so min, max, unit, offset and factor lines line up range by range across
    	// the columns.
    	Collection<SignalEncodingPhysicalRange> ranges = attributes == null ? Collections.<SignalEncodingPhysicalRange>emptySet() : 
    		new TreeSet<>(attributes.getPhysicalEncodings());
    	StringBuffer sb = new StringBuffer();
    	if (ranges == null) return "";
		// One line per range, joined with '\n' and with none after the last. Example: two ranges
		// with minimums 0 and 10 give "0\n10" in the raw-min column.
		for (Iterator<SignalEncodingPhysicalRange> iter = ranges.iterator(); iter.hasNext();) {
    		SignalEncodingPhysicalRange range = iter.next();
			NumberFormat fractionFormat = MaximalFractionNumberFormat.getInstance(Locale.ENGLISH);
			switch (col) {
    		case COL_CAN_RAW_VALUE_MIN:
    			sb.append(fractionFormat.format(range.getMinValue()));
    			break;
    		case COL_CAN_RAW_VALUE_MAX:
    			sb.append(fractionFormat.format(range.getMaxValue()));
    			break;
    		case COL_CAN_PHYSICAL_VALUE_RANGE:
    			sb.append(range.getRangeAsString(Locale.ENGLISH));
    			break;
    		case COL_CAN_PHYSICAL_VALUE_UNIT:
    			// A missing unit or an empty unit name still yields an empty line, which keeps
    			// this column aligned with the others.
    			sb.append((range.getUnit() != null && range.getUnit().getName().length() > 0)
        						? range.getUnit().getName() : "");	//$NON-NLS-1$
    			break;
    		case COL_CAN_PHYSICAL_VALUE_OFFSET:
    			// The offset is appended with StringBuffer's own conversion, not with the fraction
    			// format used for min, max and factor.
    			sb.append(range.getOffset());
    			break;
    		case COL_CAN_PHYSICAL_VALUE_FACTOR:
    			sb.append(fractionFormat.format(range.getFactor()));
    			break;
    		}
    		if (iter.hasNext()) sb.append('\n');
    	}
    	return sb.toString();
    }

	/**
	 * Returns informations about logical encoding according to selected column
	 *
	 * @param sig          The {@link Signal} for which to get the logical encoding infos
	 * @param col          Column to return, according to values 'COL_CAN_LOGICAL_*'
	 */
	@Override
    protected String getLogicalEncodingValue(Signal sig, int col)
    {
		AbstractSignalEncodingAttributes attributes = sig.getEncodingAttributes();
    	// The logical list includes the error value entries, and sorting it in a TreeSet pairs
    	// value and description lines by position.
    	Collection<SignalEncodingLogicalValue> logicalValues = attributes == null ? Collections.<SignalEncodingLogicalValue>emptySet():
    		new TreeSet<>(attributes.getLogicalEncodingsWithErrorValue());
    	StringBuffer sb = new StringBuffer();
    	if (logicalValues == null) return "";
    	for (Iterator<SignalEncodingLogicalValue> iter = logicalValues.iterator(); iter.hasNext();) {
    		SignalEncodingLogicalValue value = iter.next();
			NumberFormat fractionFormat = MaximalFractionNumberFormat.getInstance(Locale.ENGLISH);
			switch (col) {
	    		case COL_CAN_LOGICAL_VALUE:
	    			sb.append(fractionFormat.format(value.getValue()));
	    			break;
	    		case COL_CAN_LOGICAL_DESC:
	    			// An empty description still produces a line, so description lines stay
	    			// aligned with the value lines.
	    			sb.append(StringUtilities.notEmpty(value.getDescription()) ? value.getDescription() : ""); //$NON-NLS-1$
	    			break;
    		}
    		if (iter.hasNext()) sb.append('\n');
    	}
    	return sb.toString();
    }

	@Override
    public int[] getPhysicalValueColumns() {
    	// Returns the shared static array itself, not a copy; the logical getter below does the
    	// same.
    	return PHYSICAL_VALUE_COLUMNS;
    }

	@Override
    public int[] getLogicalValueColumns() {
    	return LOGICAL_VALUE_COLUMNS;
    }

	@Override
	public int getColConfigurationsNumber() {
		// These accessors let superclass code find the configurations, logical description, blank
		// and message columns without knowing the CAN numbering.
		return COL_CAN_CONFIGURATIONS;
	}

	@Override
	public int getColLogicalDescNumber() {
		return COL_CAN_LOGICAL_DESC;
	}

	@Override
	public int getColBlack1Number() {
		return COL_CAN_BLACK_1;
	}

	@Override
	public int getColBlack2Number() {
		return COL_CAN_BLACK_2;
	}

	@Override
	public int getMessageColNumber() {
		return COL_CAN_MESSAGE;
	}

}
