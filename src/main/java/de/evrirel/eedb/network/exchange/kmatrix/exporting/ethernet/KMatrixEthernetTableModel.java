/*
 * Builds the Ethernet variant of the K-matrix export table: fixed frame, PDU, signal and value
 * columns, followed by per-ECU/port columns and then description and configuration columns.
 * calculateKMatrix fills the matrix and createEcuColumns lays out the ECU/port columns; both must
 * run before any cell is read. Each cell comes from one of three getValueAt overloads, one per
 * kind of entry: a regular signal entry, a void bit range, or an internal signal. Frame and PDU
 * cells of void entries reuse the regular overload through the message's first entry.
 * createEcuColumns records every module as unused, and getValue removes a module once one of its
 * cells yields a send/receive tag.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.ethernet;

import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.global.BitRange;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.EthernetSignalMatrixEntry;
import de.evrirel.eedb.network.businessobjects.global.HavingConfigurations;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixInternalEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixVoidEntry;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelColumnGroup;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.gateway.exporting.InnerConfigurationMerger;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixEcuModuleColumn;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixHelper;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixTableModel;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixTriggeringBusTableModel;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.MaximalFractionNumberFormat;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class KMatrixEthernetTableModel extends KMatrixTriggeringBusTableModel {

	// Frame 
	static final int COL_ETH_FRAME = 0;
	/**
	 * Each index is the previous one plus one, giving frame columns 0 to 13, PDU columns 14 to 25,
	 * signal columns 26 to 35, value columns 36 to 43, black columns 44 and 45, signal description
	 * 46 and configurations 47. Inserting a column shifts every later index, so
	 * COLUMN_NAMES_INNER_CONFIG, SORTING_COLUMNS and the column groups must change with it.
	 */
	static final int COL_ETH_FRAME_TYPE = COL_ETH_FRAME + 1;
	static final int COL_ETH_LAYOUT = COL_ETH_FRAME_TYPE + 1;
	
	// TCP/UDP
	static final int COL_ETH_SOURCE_IP_ADDRESS = COL_ETH_LAYOUT + 1;
	static final int COL_ETH_SOURCE_PORT = COL_ETH_SOURCE_IP_ADDRESS + 1;
	static final int COL_ETH_TARGET_IP_ADDRESS = COL_ETH_SOURCE_PORT + 1;
	static final int COL_ETH_TARGET_PORT = COL_ETH_TARGET_IP_ADDRESS + 1;
	static final int COL_ETH_SESSION_CONNECT = COL_ETH_TARGET_PORT + 1;
	static final int COL_ETH_WINDOW_RECEIVESIZE = COL_ETH_SESSION_CONNECT + 1;
	
	static final int COL_ETH_IP_ADDRESS_TYPE = COL_ETH_WINDOW_RECEIVESIZE + 1;
	static final int COL_ETH_FRAME_LENGTH = COL_ETH_IP_ADDRESS_TYPE + 1;
	static final int COL_ETH_FRAME_TIMEOUT = COL_ETH_FRAME_LENGTH + 1;
	static final int COL_ETH_MAX_SEND_BUFFER = COL_ETH_FRAME_TIMEOUT + 1;
	static final int COL_ETH_PRIORITY = COL_ETH_MAX_SEND_BUFFER +1;
	
	//PDU
	static final int COL_ETH_PDU = COL_ETH_PRIORITY + 1;
	static final int COL_ETH_PDU_TYPE = COL_ETH_PDU + 1;
	static final int COL_ETH_PDU_ID = COL_ETH_PDU_TYPE + 1;
	static final int COL_ETH_PDU_LENGTH = COL_ETH_PDU_ID + 1;
	static final int COL_ETH_PDU_OFFSET = COL_ETH_PDU_LENGTH + 1;
	static final int COL_ETH_PDU_SEND_TYPE = COL_ETH_PDU_OFFSET + 1;
	static final int COL_ETH_PDU_TIMEOUT = COL_ETH_PDU_SEND_TYPE + 1;
	
	//PDU Trigger
	static final int COL_ETH_PDU_TRIGGER = COL_ETH_PDU_TIMEOUT +1;
	static final int COL_ETH_PDU_CYCLE_TIME1 = COL_ETH_PDU_TRIGGER +1;
	static final int COL_ETH_PDU_CYCLE_TIME2 = COL_ETH_PDU_CYCLE_TIME1 +1;
	static final int COL_ETH_PDU_INHIBIT_TIME = COL_ETH_PDU_CYCLE_TIME2 +1;
	static final int COL_ETH_PDU_REPEAT = COL_ETH_PDU_INHIBIT_TIME +1;
	
	// Signal
	static final int COL_ETH_SIGNAL = COL_ETH_PDU_REPEAT + 1;
	static final int COL_ETH_START_BYTE = COL_ETH_SIGNAL + 1;
	static final int COL_ETH_START_BIT = COL_ETH_START_BYTE + 1;
	static final int COL_ETH_SIGNAL_LENGTH = COL_ETH_START_BIT + 1;
	static final int COL_ETH_SIGNAL_SENDEART_ONCHANGE = COL_ETH_SIGNAL_LENGTH + 1;
	static final int COL_ETH_INACTIVE = COL_ETH_SIGNAL_SENDEART_ONCHANGE + 1;
	static final int COL_ETH_MUX_SIGNAL = COL_ETH_INACTIVE + 1;
	static final int COL_ETH_MUX_GROUP = COL_ETH_MUX_SIGNAL + 1;
	static final int COL_ETH_INIT_VALUE = COL_ETH_MUX_GROUP + 1;
	static final int COL_ETH_ERROR_VALUE = COL_ETH_INIT_VALUE + 1;
	
	//Values
	static final int COL_ETH_RAW_VALUE_MIN = COL_ETH_ERROR_VALUE + 1;
	static final int COL_ETH_RAW_VALUE_MAX = COL_ETH_RAW_VALUE_MIN + 1;
	static final int COL_ETH_PHYSICAL_VALUE_RANGE = COL_ETH_RAW_VALUE_MAX + 1;
	static final int COL_ETH_PHYSICAL_VALUE_UNIT = COL_ETH_PHYSICAL_VALUE_RANGE + 1;
	static final int COL_ETH_PHYSICAL_VALUE_OFFSET = COL_ETH_PHYSICAL_VALUE_UNIT + 1;
	static final int COL_ETH_PHYSICAL_VALUE_FACTOR = COL_ETH_PHYSICAL_VALUE_OFFSET + 1;
	static final int COL_ETH_LOGICAL_VALUE = COL_ETH_PHYSICAL_VALUE_FACTOR + 1;
	static final int COL_ETH_LOGICAL_DESC = COL_ETH_LOGICAL_VALUE + 1;
	static final int COL_ETH_BLACK_1 = COL_ETH_LOGICAL_DESC + 1;
	static final int COL_ETH_BLACK_2 = COL_ETH_BLACK_1 + 1;
	static final int COL_ETH_SIGNAL_DESC = COL_ETH_BLACK_2 + 1;
	static final int COL_ETH_CONFIGURATIONS = COL_ETH_SIGNAL_DESC + 1;

	/**
	 * Localized header labels read from the exchange resource bundle once, when the class is
	 * loaded.
	 */
	public static final String FRAME = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.Frame");
	public static final String FRAME_TYPE = ExchangeResources
	        .getString("KMatrix.Table.ColumnHeader.FrameType");
	public static final String FRAME_LENGTH = ExchangeResources
	        .getString("KMatrix.Table.ColumnHeader.FrameLength");
	public static final String FRAME_DELAY = ExchangeResources
	        .getString("KMatrix.Table.ColumnHeader.FrameDelay");
	public static final String FRAME_SEND_TYPE = ExchangeResources
	        .getString("KMatrix.Table.ColumnHeader.FrameSendType");
	public static final String FRAME_SOURCE_IP_ADDRESS = ExchangeResources
	        .getString("KMatrix.Table.ColumnHeader.FrameSourceIpAddress");
	public static final String FRAME_SOURCE_PORT = ExchangeResources
	        .getString("KMatrix.Table.ColumnHeader.FrameSourcePort");
	public static final String FRAME_TARGET_IP_ADDRESS = ExchangeResources
	        .getString("KMatrix.Table.ColumnHeader.FrameTargetIpAddress");
	public static final String FRAME_TARGET_PORT = ExchangeResources
	        .getString("KMatrix.Table.ColumnHeader.FrameTargetPort");
	public static final String FRAME_SESSION_CONNECT = ExchangeResources
	        .getString("KMatrix.Table.ColumnHeader.FrameSessionConnect");
	public static final String FRAME_RECEIVE_WINDOWSIZE = ExchangeResources
	        .getString("KMatrix.Table.ColumnHeader.FrameReceiveWindowsize");
	public static final String FRAME_IP_ADDRESS_TYPE = ExchangeResources
	        .getString("KMatrix.Table.ColumnHeader.FrameIpAddressType");
	public static final String FRAME_LAYOUT = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.FrameLayout");
	public static final String FRAME_TIMEOUT = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.FrameTimeout");
	public static final String FRAME_MAX_SEND_BUFFER = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.MaxSendBuffer");
	public static final String FRAME_PRIORITY = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.FramePriority");
	public static final String PDU = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.PDU");
	public static final String PDU_TYPE = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.PDUType");
	public static final String PDU_ID = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.PDUId");
	public static final String PDU_LENGTH = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.PDULength");
	public static final String PDU_OFFSET = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.PDUOffset");
	public static final String PDU_SEND_TYPE = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.PDUSendType");
	public static final String PDU_TIMEOUT = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.PDUTimeout");
	public static final String PDU_TRIGGER = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.Trigger");
	public static final String PDU_CYCLETIME = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.PDUCycleTime");
	public static final String PDU_TIME = ExchangeResources
	        .getString("KMatrix.Table.ColumnHeader.CycleTime1");
	public static final String PDU_TIME_FAST = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.CycleTime2");
	public static final String PDU_INHIBIT = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.InhibitTime");
	public static final String PDU_REPEAT = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.FrameRepeat");
	public static final String SIGNAL_INACTIV_VALUE = ExchangeResources
			.getString("KMatrix.Table.ColumnHeader.SignalInactiv");	


	/**
	 * Headers in exactly the order of the COL_ETH_ indices, 48 entries for indices 0 to 47; the
	 * two empty strings are the headers of the two black separator columns.
	 */
	private static final String[] COLUMN_NAMES_INNER_CONFIG = { FRAME,
			FRAME_TYPE, FRAME_LAYOUT, FRAME_SOURCE_IP_ADDRESS, FRAME_SOURCE_PORT, FRAME_TARGET_IP_ADDRESS, 
			FRAME_TARGET_PORT, FRAME_SESSION_CONNECT, FRAME_RECEIVE_WINDOWSIZE, FRAME_IP_ADDRESS_TYPE,
			FRAME_LENGTH, FRAME_TIMEOUT, FRAME_MAX_SEND_BUFFER, FRAME_PRIORITY,	PDU, PDU_TYPE, 
			PDU_ID, PDU_LENGTH, PDU_OFFSET, PDU_SEND_TYPE, PDU_TIMEOUT, PDU_TRIGGER,
			PDU_TIME, PDU_TIME_FAST, PDU_INHIBIT, PDU_REPEAT, SIGNAL, START_BYTE, START_BIT, 
			SIGNAL_LENGTH, SIGNAL_SENDEART_ONCHANGE,
			SIGNAL_INACTIV_VALUE, MUX_SIGNAL, MUX_GROUP, INIT_VALUE, 
			ERROR_VALUE, RAW_VALUE_MIN, RAW_VALUE_MAX, PHYSICAL_VALUE_RANGE,
			PHYSICAL_VALUE_UNIT, PHYSICAL_VALUE_OFFSET, PHYSICAL_VALUE_FACTOR, LOGICAL_VALUE,
			LOGICAL_DESC, "", "", SIGNAL_DESCRIPTION, CONFIGURATIONS };

	/**
	 * Same headers without the last one, the configurations column, for exports without inner
	 * configurations.
	 */
	private static final String[] COLUMN_NAMES_CONFIG = Arrays.copyOf(
			COLUMN_NAMES_INNER_CONFIG, COLUMN_NAMES_INNER_CONFIG.length - 1);

	// Excel
	private static final int[][] SORTING_COLUMNS = { { COL_ETH_FRAME, COL_ETH_LAYOUT, COL_ETH_PDU, COL_ETH_START_BYTE, COL_ETH_START_BIT, COL_ETH_MUX_GROUP, COL_ETH_MUX_SIGNAL } };

	/**
	 * Columns whose cells are built by getPhysicalEncodingValue, one line per physical range.
	 */
	private static final int[] PHYSICAL_VALUE_COLUMNS =
			new int[] { COL_ETH_RAW_VALUE_MIN, COL_ETH_RAW_VALUE_MAX, COL_ETH_PHYSICAL_VALUE_RANGE, COL_ETH_PHYSICAL_VALUE_UNIT, COL_ETH_PHYSICAL_VALUE_OFFSET, COL_ETH_PHYSICAL_VALUE_FACTOR };
	/**
	 * Columns whose cells are built by getLogicalEncodingValue, one line per logical value.
	 */
	private static final int[] LOGICAL_VALUE_COLUMNS =
			new int[] { COL_ETH_LOGICAL_VALUE, COL_ETH_LOGICAL_DESC };

	public KMatrixEthernetTableModel(Factory factory,
			Configuration configuration, EthernetBus bus, ExportFilterKMatrix filter) {
		// All state is set up by the inherited constructor; the bus is passed on as the generic
		// bus that getBus later returns.
		super(factory, configuration, bus , filter);
	}

	/**
	 * Creates the merger used for the inner configurations.
	 */
	@Override
	protected InnerConfigurationMerger getInnerConfigMerger() {
		// The merger reads its cells through this table model, so merging uses the same Ethernet
		// column layout as the table.
		return new KMatrixEthernetInnerConfigMerger();
	}

	/**
	 * Inner class, so each merger is bound to the table model that created it; all three overrides
	 * forward to that outer instance.
	 */
	public class KMatrixEthernetInnerConfigMerger extends
			KMatrixTableModel.KMatrixInnerConfigMerger {

		@Override
		public boolean isColumnWithConfigurations(int columnNum) {
			return KMatrixEthernetTableModel.this.isConfigurationColumn(columnNum, COL_ETH_CONFIGURATIONS);
		}

		@Override
		public Object getValueAt(HavingConfigurations entry, int columnNum) {
			return KMatrixEthernetTableModel.this.getValueAt(entry, columnNum);
		}

		@Override
		public int getColumnCount() {
			return KMatrixEthernetTableModel.this.getColumnCount();
		}
	}

	// Table Columns
	@Override
	public String[] getColumnNames() {
		// Without inner configurations the shorter array is used, so the configurations column
		// does not appear.
		if (!getOptions().isInnerConfig()) {
			return COLUMN_NAMES_CONFIG;
		}
		return COLUMN_NAMES_INNER_CONFIG;
	}

	@Override
	public String getColumnName(int column) {

		if (isLeftStaticColumn(column)) {
			// Static left columns take their header straight from the array; all later columns,
			// including the dynamic ECU/port columns, are named by the superclass.
			return COLUMN_NAMES_CONFIG[column];
		}

		return super.getColumnName(column);
	}

	/**
	 * Get the columns to be used for sorting by the export.
	 * 
	 * @param selectedColumn
	 *            a column that was selected by the user
	 * @return the sorting columns depending on the selected column
	 */
	@Override
	public int[] getSortingColumns(int selectedColumn) {
		// -1 means no column is selected, so no sorting columns are returned.
		if (selectedColumn == -1) {
			return null;
		}

		// Builds the fixed sort keys followed by one key per ECU/module column and finally the
		// signal description column. Example with 3 ECU/module columns: the keys are 0, 2, 14, 27,
		// 28, 33, 32, then 45, 46, 47, then 46 + 3 = 49.
		int[] stCols = SORTING_COLUMNS[selectedColumn];
		int numberOfECUsAndModules = getNumberOfECUsAndModules();
		int[] res = Arrays.copyOf(stCols, stCols.length
				+ numberOfECUsAndModules + 1);

		// ECU/module columns start where the second black column would be without them
		for (int i = 0; i < numberOfECUsAndModules; ++i) {
			res[stCols.length + i] = COL_ETH_BLACK_2 + i;
		}
		// The signal description column moves right by one for each inserted ECU/module column.
		res[stCols.length + numberOfECUsAndModules] = COL_ETH_SIGNAL_DESC
				+ numberOfECUsAndModules;
		return res;
	}

	/**
	 * Get the column groups to be used by the Excel export function.
	 * 
	 * @return the column groups
	 */
	@Override
	public Collection<ExcelColumnGroup> getColumnGroups() {
		Collection<ExcelColumnGroup> colGroups = new ArrayList<ExcelColumnGroup>(
				super.getColumnGroups());

		// Groups the detail columns of frame (1 to 13), PDU (15 to 25) and signal (27 to 43),
		// leaving the frame, PDU and signal name columns 0, 14 and 26 outside the groups.
		colGroups.add(new ExcelColumnGroup(COL_ETH_FRAME_TYPE,
				COL_ETH_PRIORITY));
		colGroups.add(new ExcelColumnGroup(COL_ETH_PDU_TYPE,
				COL_ETH_PDU_REPEAT));
		colGroups.add(new ExcelColumnGroup(COL_ETH_START_BYTE,
				COL_ETH_LOGICAL_DESC));
		return colGroups;

	}

	/**
	 * Cell value for a regular signal entry. An entry without an Ethernet triggering yields null
	 * for every frame column, because the frame instance and PDU position are then null too.
	 */
	@Override
	protected Object getValueAt(SignalMatrixEntry entry, int row, int column) {
		// The entry's own configuration is used for the frame and triggering attributes, so
		// entries from different configurations can show different values in one table.
		Configuration cfg = entry.getConfiguration();
		EthernetTriggering t = (EthernetTriggering) entry
				.getMessageTriggering();
		CANSignalTriggering sigTrg = entry.getSignalTriggering();
		EthernetFrameInstance fi = t != null ? (EthernetFrameInstance) t.getFrameInstance() : null;
		PDUPosition pduPos = t != null ? t.getPDUPosition() : null;
		Message message = entry.getMessage();
		MessageTriggering canTrg = entry.getMessageTriggering();
		SignalPosition signalPosition = entry.getSignalPosition();
		Signal signal = entry.getSignal();

		switch (column) {
		// Frame
		case COL_ETH_FRAME:
			return fi != null ? fi.getFrame().getName() : null;
		case COL_ETH_FRAME_TYPE:
			return fi != null ? fi.getFrame().getTLFrameType() : null;
		case COL_ETH_LAYOUT:
			return fi != null ? fi.getFrame().getTLFrameLayout() : null;
		case COL_ETH_SOURCE_IP_ADDRESS:
			// A source IP set on the frame instance wins; otherwise getSourceIpAddress derives one
			// from the sending ECU ports or from gateway transformations.
			return fi != null ? (fi.getSourceIpAddress(cfg) != null ? EthernetHelper.compressIPaddress(fi.getSourceIpAddress(cfg)):EthernetHelper.compressIPaddress(getSourceIpAddress(entry))) : null;
		case COL_ETH_SOURCE_PORT:
			return fi != null ? fi.getSourcePort(cfg) : null;
		case COL_ETH_TARGET_IP_ADDRESS:
			return fi != null ? EthernetHelper.compressIPaddress(fi.getTargetIpAddress(cfg)) : null;
		case COL_ETH_TARGET_PORT:
			return fi != null ? fi.getTargetPort(cfg) : null;
		case COL_ETH_SESSION_CONNECT:
			// The "1"/null pattern used here and for the trigger column writes a flag only when
			// set and leaves the cell empty otherwise.
			return fi != null ? (fi.getFrame().isTCPFrameAndActiveSession() ? "1" : null) : null;  
		case COL_ETH_WINDOW_RECEIVESIZE:
			return fi != null ? (fi.getFrame().isReceiveWindowsizeSet() ? fi.getFrame().getTcpReceiveWindowsize().toString() : null): null;
		case COL_ETH_IP_ADDRESS_TYPE:
			return fi != null ? fi.getIpAddressType(cfg).toString() : null; 
		case COL_ETH_FRAME_LENGTH:
			return fi != null ? fi.getFrame().getTotalLength(cfg) : null;
		case COL_ETH_FRAME_TIMEOUT:
			return fi != null ? fi.getFrameTimeout(cfg) : null;
		case COL_ETH_MAX_SEND_BUFFER:			
			return fi != null ? fi.getMaxSendBuffer(cfg) : null;
		case COL_ETH_PRIORITY:
			// Reads the frame instance through the triggering again instead of fi; both come from
			// the same getFrameInstance call.
			return t != null ? ((EthernetFrameInstance) t.getFrameInstance()).getPriority(cfg) : null;

		//PDU
		case COL_ETH_PDU:
			return message != null ? getMessageName(message) : null;
		case COL_ETH_PDU_TYPE:
			// The message is cast to EthernetPDU, so any message of an entry in this table must be
			// an Ethernet PDU.
			return message != null ? ((EthernetPDU) message).getPduType().toString() : null;
		case COL_ETH_PDU_ID:
					return message != null ? message.getProtocolIdAsHexString() : null;
		case COL_ETH_PDU_LENGTH:
					return message != null ? message.getLength() : null;
		case COL_ETH_PDU_OFFSET:
					return pduPos != null ? pduPos.getOffset() : null;
		case COL_ETH_PDU_SEND_TYPE:
			if (canTrg == null) {
				return null;
			}
			// The send type enum name is appended to a resource key, so each CANMsgDbcSendType
			// constant needs a matching "KMatrix.SendingType." entry in the bundle.
			CANMsgDbcSendType sendType = canTrg
					.getDBCGenMsgSendType(cfg);
			if (sendType == null) {
				return null;
			}
			return ExchangeResources
					.getString("KMatrix.SendingType." + sendType.name());
		case COL_ETH_PDU_TIMEOUT:
			return t != null ? t.getTimeout(cfg) : null;  
		case COL_ETH_PDU_TRIGGER:
			return t != null ? (t.isTrigger(cfg) ? "1" : null) : null;
		case COL_ETH_PDU_CYCLE_TIME1:
			return t != null ? t.getCycleTime1(cfg) : null;

		case COL_ETH_PDU_CYCLE_TIME2:
			return t != null ? t.getCycleTime2(cfg) : null;
			
		case COL_ETH_PDU_INHIBIT_TIME:
				return t != null ? t
							.getDBCGenMsgDelayTimePrim(cfg).getValue() : null;
		case COL_ETH_PDU_REPEAT:
			return t != null ? t.getDBCGenMsgNrOfRepetition(cfg) : null;
		
		//Signal
		case COL_ETH_SIGNAL:
			// The signal position is used here without a null check, so every regular entry must
			// carry one.
			return getSignalName(message,signal,signalPosition.getStartByte(),signalPosition.getStartBit());
		case COL_ETH_START_BYTE:
            // For Intel byte order the stored start byte and start bit are shown directly.
            // Otherwise both are derived from the first bit position, with a 1-based byte: bit 21
            // gives byte 21 / 8 + 1 = 3 and bit 21 % 8 = 5.
            if (signalPosition.getSignal().isWordTypeIntel()) {
                return signalPosition.getStartByte();
            } else {
                Integer lsb = signalPosition.getFirstBitPosition();
                return (lsb / 8) + 1;
            }
		case COL_ETH_START_BIT:
            if (signalPosition.getSignal().isWordTypeIntel()) {
                return signalPosition.getStartBit();
            } else {
                Integer lsb = signalPosition.getFirstBitPosition();
                return (lsb % 8);
            }
		case COL_ETH_SIGNAL_LENGTH:
			return signal != null ? signal.getLength() : null;
		case COL_ETH_SIGNAL_SENDEART_ONCHANGE:
				// Shows the value of the send-type attribute of the signal triggering for the
				// entry's configuration as text.
				return sigTrg != null ? (sigTrg
						.getDBCGenSigSendTypePrim(entry.getConfiguration())
						.getValue()).toString() : null;

		case COL_ETH_INACTIVE:
				return sigTrg != null ? sigTrg
						.getDBCGenSigInactiveValuePrim(entry.getConfiguration()).getValue(): null;
		case COL_ETH_MUX_SIGNAL:
			return boolValue(signalPosition.isMultiplexFlag());
		case COL_ETH_MUX_GROUP:
					return signalPosition.getMultiplexCode();
			
		case COL_ETH_INIT_VALUE:
			if (signal != null) {
				// The init value is taken for the table's configuration, not for the entry's own.
				return signal.getInitValue(getConfiguration());
			}
			return null;
		case COL_ETH_ERROR_VALUE:
			return signal != null ? signal.getErrorValue() : null;
	
		//Values
		case COL_ETH_RAW_VALUE_MIN:
			// All six physical columns delegate to the same method, which chooses the field by
			// column index.
			return getPhysicalEncodingValue(signal, column);
		case COL_ETH_RAW_VALUE_MAX:
			return getPhysicalEncodingValue(signal, column);
		case COL_ETH_PHYSICAL_VALUE_RANGE:
			return getPhysicalEncodingValue(signal, column);
		case COL_ETH_PHYSICAL_VALUE_UNIT:
			return getPhysicalEncodingValue(signal, column);
		case COL_ETH_PHYSICAL_VALUE_OFFSET:
			return getPhysicalEncodingValue(signal, column);
		case COL_ETH_PHYSICAL_VALUE_FACTOR:
			return getPhysicalEncodingValue(signal, column);
		case COL_ETH_LOGICAL_VALUE:
			return getLogicalEncodingValue(signal, column);
		case COL_ETH_LOGICAL_DESC:
			return getLogicalEncodingValue(signal, column); // -- Logical Desc
		
		case COL_ETH_BLACK_1:
			return null;
		
		default:
			
			// The remaining columns have no fixed index because they sit after the ECU/port
			// columns; the helper predicates decide the kind of column from the index.
			if (isECUOrModuleColumn(column)) {
				return getValue(findECUColumn(column), entry, column);
			}
			else if (isClusterColumn(column)) {
				return getClusterNames(entry);
			} else if (isIntermediateBlackColumn(column)
					||isSecondBlackColumn(column, COL_ETH_BLACK_2)) {
				return null;
			} else if (isSignalDescColumn(column, COL_ETH_SIGNAL_DESC)) {
				// The owner of the message triggering is passed as null when the entry has no
				// triggering.
				return getSignalDescription(signal, entry
						.getMessageTriggering() == null ? null : entry
						.getMessageTriggering().getOwner(), message, entry);

			} else if (isConfigurationColumn(column, COL_ETH_CONFIGURATIONS)) {
				return entry.getConfigurationNames();
			} else {
				return null;
			}

		}
	}

	/**
	 * Fallback source IP for an entry whose frame instance has none; only entries with senders get
	 * one. First the port of the first ECU column whose ECU sends the entry and whose port has an
	 * IP on this bus wins. Otherwise the first port with an IP is taken from the Ethernet modules
	 * on the source buses of the entry's transformations. With neither, the result is null.
	 */
	private String getSourceIpAddress(SignalMatrixEntry entry) {
		if (entry.hasSenders()){
			List<KMatrixEcuModuleColumn> ecuColumns = getEcuColumns();
	 		Collection<Transformation> trafos = entry.getInfo().getTransformations(entry.getConfiguration());
			for (KMatrixEcuModuleColumn ecuColumn:ecuColumns){
				if ((ecuColumn.port != null) && entry.isSender(ecuColumn.ecu)	
						&& (ecuColumn.port.getSourceIPAddress(getBus()) != null)) {
					return EthernetHelper.compressIPaddress(ecuColumn.port.getSourceIPAddress(getBus()));
				} 
			}
			for (Transformation trafo:trafos){
				Collection<Bus> busses = trafo.getSourceBusses(entry.getConfiguration());
				for (Bus bus: busses){
					Collection<EthernetModule> modInst = bus.getEthernetModules(entry.getConfiguration());
					for (EthernetModule ethernetModule: modInst) {
						Collection<Port> ports = ethernetModule.getPorts();
						for (Port port: ports){
							if(port.getSourceIPAddress(bus)!=null){
								return EthernetHelper.compressIPaddress(port.getSourceIPAddress(bus));
							}
						}
					}
				}			
			}
		}
		return null;
	}

	/**
	 * Cell value for a void entry, a bit range of a message that no signal occupies.
	 */
	@Override
	protected Object getValueAt(SignalMatrixVoidEntry entry, int row, int column) {
		BitRange bitRange = entry.getBitRange();
		Message message = entry.getMessage();
		Collection<EthernetFrameInstance> coll;
		String void_string = "void";
		Integer muxCode = entry.getMuxCode();
		// Columns before the signal column are the frame and PDU columns. They are filled only
		// when all entries of the message lie in exactly one frame instance, by reading the cell
		// of the message's first regular entry; with zero or several frame instances the cell
		// stays empty.
		if (column < COL_ETH_SIGNAL) {
			coll = findFrameInstances(entry);
			if (coll.size() != 1) {
				return null;
			}
			
			return getValueAt(
					getKMatrix().getEntries(
					entry.getMessage()).iterator().next(), row, column);
		} else if (isECUOrModuleColumn(column)) {
			// Void ranges have no sender or receiver, so ECU and module cells stay empty.
			return null;
		} else if (isConfigurationColumn(column, COL_ETH_CONFIGURATIONS)) {
			return entry.getConfigurationNames();
		}

		switch (column) {
		
		case COL_ETH_PDU:
			return getMessageName(message);
		case COL_ETH_PDU_TYPE:
			return message != null ? ((EthernetPDU) message).getPduType() : null;
		case COL_ETH_PDU_ID:
			return (message.getProtocolIdAsHexString());
		case COL_ETH_PDU_LENGTH:
			return message.getLength();
		case COL_ETH_SIGNAL:
			// The signal column of a void range always shows the fixed text "void".
			return void_string;
		case COL_ETH_START_BYTE:
			return bitRange.getStartByte();
		case COL_ETH_START_BIT:
			return bitRange.getStartBit();
		case COL_ETH_SIGNAL_LENGTH:
			return bitRange.getLength();
		case COL_ETH_MUX_GROUP:
			return muxCode;
		default:
			if (isClusterColumn(column)
					|| isIntermediateBlackColumn(column)) {
				// Cluster and intermediate black columns get a single space, not null.
				return " ";
			} else if (isConfigurationColumn(column, COL_ETH_CONFIGURATIONS)) {
				return entry.getConfigurationNames();
			} else {
				return null;
			}
		}

	}
	
	/**
	 * Builds the send/receive tag for one ECU/port column. The ECU column covers all modules
	 * behind the port, the additional V and T module columns cover KMatrixHelper's additional
	 * modules, and every other column covers the single module of that column.
	 */
	@Override
	protected Object getValue(KMatrixEcuModuleColumn ecuCol, SignalMatrixEntry entry, int column) {
		if (ecuCol.isECUColumn(column)) {
			return getSndRcvTag((EthernetSignalMatrixEntry) entry, ecuCol.port, ecuCol.getAllModules() );
		} else if (ecuCol.isAdditionalVModuleColumn(column)
				|| ecuCol.isAdditionalTModuleColumn(column)) {
			return getSndRcvTag((EthernetSignalMatrixEntry) entry, ecuCol.port,
					KMatrixHelper.getAdditionalModules(ecuCol.port, ecuCol.ecu, getBus(),
							getConfiguration(), deselectedModuleInstances));
		} else {
			String sndRcgTag = getSndRcvTag((EthernetSignalMatrixEntry) entry,
					ecuCol.port,
					Collections.singleton(ecuCol.getModule(column)));
			// A non-empty tag means the module sends or receives this entry, so it is no longer
			// listed as unused; unusedModules is complete only after every cell has been read.
			if (!sndRcgTag.isEmpty()) {
				unusedModules.remove(ecuCol.getModule(column).getModule());
			}
			return sndRcgTag;
		}
	}

	/**
	 * Cell value for an internal signal that is not placed in a PDU; only name, length, init,
	 * error, value, ECU, description and configuration columns are filled.
	 */
	@Override
	protected Object getValueAt(SignalMatrixInternalEntry entry, int row,
			int column) {
		Signal signal = entry.getSignal();
		

		// An internal entry without a signal gives empty cells everywhere, including the
		// configurations column.
		if (signal == null) {
			return null;
		}

		switch (column) {
		
			case COL_ETH_PDU:
				// The PDU column shows the fixed text "intern" for every internal signal.
				return "intern";
			case COL_ETH_SIGNAL:
				return signal.getName();
			case COL_ETH_SIGNAL_LENGTH:
				return signal.getLength();
			case COL_ETH_INIT_VALUE:
				return signal.getInitValue(getConfiguration());
			case COL_ETH_ERROR_VALUE:
				return signal.getErrorValue();
			case COL_ETH_RAW_VALUE_MIN:
				return getPhysicalEncodingValue(signal, column);
			case COL_ETH_RAW_VALUE_MAX:
				return getPhysicalEncodingValue(signal, column);
			case COL_ETH_PHYSICAL_VALUE_RANGE:
				return getPhysicalEncodingValue(signal, column);
			case COL_ETH_PHYSICAL_VALUE_UNIT:
				return getPhysicalEncodingValue(signal, column);
			case COL_ETH_PHYSICAL_VALUE_OFFSET:
				return getPhysicalEncodingValue(signal, column);
			case COL_ETH_PHYSICAL_VALUE_FACTOR:
				return getPhysicalEncodingValue(signal, column);
			case COL_ETH_LOGICAL_VALUE:
				return getLogicalEncodingValue(signal, column);
			case COL_ETH_LOGICAL_DESC:
				return getLogicalEncodingValue(signal, column);
			default:
				if (isConfigurationColumn(column, COL_ETH_CONFIGURATIONS)) {
					return entry.getConfigurationNames();
				} else if (isECUOrModuleColumn(column)) {
					return getValue(findECUColumn(column), entry, column);
				} else if (isSignalDescColumn(column, COL_ETH_SIGNAL_DESC)) {
					return signal.getDescription();
				} else {
					return null;
				}

		}

	}

	/**
	 * Combines a sender tag and a receiver tag, joined by "/" when both exist. Sender: "S"
	 * processing sender served, "S*" sender served, "0" processing sender not served, "0*" sender
	 * not served. Receiver: "E" processing receiver, "E*" receiver. Checks run in that order, so
	 * the first true test wins; for example a served sender that is also a receiver gives "S/E*".
	 * No role gives "".
	 */
	private String getSndRcvTag(EthernetSignalMatrixEntry entry, Port ethernetPort, Collection<ModuleInstance> m) {
		String sndRcvTag = "";
		if (entry.isProcessingSenderServed(m, ethernetPort)) { // -- Processing Sender served
			sndRcvTag = "S";
		} else if (entry.isSenderServed(m, ethernetPort)) { // -- Sender served
			sndRcvTag += "S*";
		} else if (entry.isProcessingSenderNotServed(m, ethernetPort)) { // -- Processing Sender
												// not served
			sndRcvTag = "0";
		} else if (entry.isSenderNotServed(m, ethernetPort)) { // -- Sender not served
			sndRcvTag += "0*";
		}
		if (entry.isProcessingReceiver(m, ethernetPort)) { // -- Processing Receiver served
			if (sndRcvTag.length() > 0) {
				sndRcvTag += "/";
			}
			sndRcvTag += "E";
		} else if (entry.isReceiver(m, ethernetPort)) { // -- Receiver served
			if (sndRcvTag.length() > 0) {
				sndRcvTag += "/";
			}
			sndRcvTag += "E*";
		}
		return sndRcvTag;
	}

	private Collection<EthernetFrameInstance> findFrameInstances(
			SignalMatrixVoidEntry entry) {
		// A set, so several signals in the same frame instance count once; the size of the result
		// tells getValueAt whether the message lies in exactly one frame instance.
		HashSet<EthernetFrameInstance> result = new HashSet<EthernetFrameInstance>();
		for (SignalMatrixEntry e : this.getKMatrix().getEntries(
				entry.getMessage())) {
			EthernetTriggering et = e.getEthernetTriggering();
			if (et != null) {
				result.add((EthernetFrameInstance) et.getFrameInstance());
			}
		}
		return result;
	}
	
	/**
	 * Clusters are not computed for Ethernet buses, so the inherited cluster data is not updated
	 * here.
	 */
	@Override
	protected void calculateClusters(Configuration configuration) {
		/* nothing to do */
	}

	@Override
	protected void calculateKMatrix(Configuration configuration) {
		// Replaces the K-matrix before calculating it, so the cell methods read only entries built
		// for the given configuration.
		setKMatrix(new KMatrixEthernet(
				getFilterFactory(), configuration,(EthernetBus) getBus()));
			getKMatrix().calculate(configuration);
	}

	@Override
	protected void createEcuColumns() {
		// ECU/port columns are numbered consecutively from the first ECU column; each port's
		// column block advances the running index by its size.
		int ecuCol = getFirstEcuColumn();
		for (ECU ecu : getEcus()
				) {
			HashMap<Port, Collection<ModuleInstance>> portsMap = KMatrixHelper
					.computePortsMap(ecu, getBus(), getConfiguration(),
							deselectedModuleInstances, getOptions());
			List<Port> ports = new ArrayList<Port>(portsMap.keySet());
			// Ports are sorted by their natural order so the column layout does not depend on the
			// order of the map's keys.
			Collections.sort(ports);
			for (Port p : ports) {
				KMatrixEcuModuleColumn ecuColumn = new KMatrixEcuModuleColumn(
						ecu, p, getBus(), getConfiguration(), ecuCol,
						portsMap.get(p), deselectedModuleInstances,
						getOptions());
				getEcuColumns().add(ecuColumn);
				ecuCol += ecuColumn.size();
				for (ModuleInstance iModuleInstance : portsMap.get(p)) {
					// Every module behind the port starts as unused; getValue removes it again
					// once it has a send or receive tag.
					addUnusedModule(iModuleInstance.getModule());
				}
			}

		}

	}
	
	/**
	 * Builds one line per physical range of the signal, sorted by the ranges' natural order and
	 * separated by newlines. Example: ranges with minimum 0 and 10 give "0\n10" in the raw minimum
	 * column. A signal without encoding attributes gives "".
	 */
	@Override
	protected String getPhysicalEncodingValue(Signal sig, int col) {
		AbstractSignalEncodingAttributes attributes = sig
				.getEncodingAttributes();
		Collection<SignalEncodingPhysicalRange> ranges = attributes == null ? Collections
				.<SignalEncodingPhysicalRange> emptySet() : new TreeSet<SignalEncodingPhysicalRange>(
				attributes.getPhysicalEncodings());

		StringBuffer sb = new StringBuffer();
		if (ranges == null) {
			return "";
		} else {
			Iterator<SignalEncodingPhysicalRange> iter = ranges.iterator();
			while (iter.hasNext()) {
				SignalEncodingPhysicalRange range = iter.next();

				// English locale, so decimals always use a dot regardless of the platform locale.
				NumberFormat fractionFormat = MaximalFractionNumberFormat
						.getInstance(Locale.ENGLISH);
				switch (col) {
				case COL_ETH_RAW_VALUE_MIN:
					sb.append(fractionFormat.format(range.getMinValue()));
					break;
				case COL_ETH_RAW_VALUE_MAX:
					sb.append(fractionFormat.format(range.getMaxValue()));
					break;
				case COL_ETH_PHYSICAL_VALUE_RANGE:
					sb.append(range.getRangeAsString(Locale.ENGLISH));
					break;
				case COL_ETH_PHYSICAL_VALUE_UNIT:
					sb.append((range.getUnit() != null && range.getUnit()
							.getName().length() > 0) ? range.getUnit()
							.getName() : "");
					break;
				case COL_ETH_PHYSICAL_VALUE_OFFSET:
					// The offset is appended unformatted, unlike the minimum, maximum and factor.
					sb.append(range.getOffset());
					break;
				case COL_ETH_PHYSICAL_VALUE_FACTOR:
					sb.append(fractionFormat.format(range.getFactor()));
					break;
				default:
					break;
				}
				
				// The newline goes only between ranges, so the cell has no trailing line break.
				if (iter.hasNext()) {
					sb.append('\n');
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Same scheme as getPhysicalEncodingValue for the logical values, including the one for the
	 * error value: one line per value, sorted, newline-separated. An empty description gives an
	 * empty line, so lines stay aligned with the value column.
	 */
	@Override
	protected String getLogicalEncodingValue(Signal sig, int col) {
		AbstractSignalEncodingAttributes attributes = sig
				.getEncodingAttributes();
		Collection<SignalEncodingLogicalValue> logicalValues = attributes == null ? Collections
				.<SignalEncodingLogicalValue> emptySet() : new TreeSet<SignalEncodingLogicalValue>(
				attributes.getLogicalEncodingsWithErrorValue());

		StringBuffer sb = new StringBuffer();
		
		if (logicalValues == null) {
			return "";
		} else {
			Iterator<SignalEncodingLogicalValue> iter = logicalValues
					.iterator();
			while (iter.hasNext()) {
				SignalEncodingLogicalValue value = iter.next();
				NumberFormat fractionFormat = MaximalFractionNumberFormat
						.getInstance(Locale.ENGLISH);
				switch (col) {
				case COL_ETH_LOGICAL_VALUE:
					sb.append(fractionFormat.format(value.getValue()));
					break;
				case COL_ETH_LOGICAL_DESC:
					sb.append(StringUtilities.notEmpty(value.getDescription()) ? value.getDescription() : "");
					break;
				default:
					break;
				}
				
				if (iter.hasNext()) {
					sb.append('\n');
				}
				
			}
		}
		return sb.toString();
	}

	@Override
	public int[] getPhysicalValueColumns() {
		// The same array instance is returned on every call.
		return PHYSICAL_VALUE_COLUMNS;
	}
	
	@Override
	public int[] getLogicalValueColumns() {
		return LOGICAL_VALUE_COLUMNS;
	}

	@Override
	public int getColConfigurationsNumber() {
		// These getters give the inherited code the positions of the Ethernet column layout.
		return COL_ETH_CONFIGURATIONS;
	}

	@Override
	public int getColLogicalDescNumber() {
		return COL_ETH_LOGICAL_DESC;
	}

	@Override
	public int getColBlack1Number() {
		return COL_ETH_BLACK_1;
	}

	@Override
	public int getColBlack2Number() {
		return COL_ETH_BLACK_2;
	}

	@Override
	public int getMessageColNumber() {
		return COL_ETH_FRAME;
	}


}
