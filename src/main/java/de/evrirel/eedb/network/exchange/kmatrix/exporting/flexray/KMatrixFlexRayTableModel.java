/*
 * Supplies the FlexRay column layout and cell values for a k-matrix export table built on
 * KMatrixTriggeringBusTableModel. Column constants 0 to 32 cover PDU, timing, signal layout and
 * encoding; any column the switch statements don't handle is resolved through the base class
 * checks for ECU/module, cluster, black, signal-description and configuration columns. Three
 * getValueAt overloads fill rows for regular signal entries, void entries and internal signals,
 * sharing formatters that write one line per encoding. The cycle-time columns add FlexRay
 * send-type and multiplexing rules before delegating to the base class.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.flexray;

import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalDBC;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.BitRange;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixInternalEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixVoidEntry;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixHelper;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixTriggeringBusTableModel;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.MaximalFractionNumberFormat;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class KMatrixFlexRayTableModel extends KMatrixTriggeringBusTableModel {

    /**
     * Indices into the static column layout; their order must match COLUMN_NAMES entry by entry,
     * since getColumnName looks headers up by the same index.
     */
    static final int COL_FR_PDU = 0;
    static final int COL_FR_SCHEDULING = 1;
    static final int COL_FR_PDU_LENGTH = 2;
    static final int COL_FR_CYCLE_TIME1 = 3;
    static final int COL_FR_CYCLE_TIME2 = 4;
    static final int COL_FR_INHIBIT_TIME = 5;
    static final int COL_FR_PDU_TYPE = 6;
    static final int COL_FR_SEND_TYPE = 7;
    static final int COL_FR_INACTIVE = 8;
    static final int COL_FR_SIGNAL = 9;
    static final int COL_FR_START_BYTE = 10;
    static final int COL_FR_START_BIT = 11;
    static final int COL_FR_SIGNAL_LENGTH = 12;
    static final int COL_FR_SIGNAL_SENDEART_ONCHANGE = 13;
    static final int COL_FR_SIGNAL_REPETITION_ACTIVE = 14;
    static final int COL_FR_MUX_SIGNAL = 15;
    static final int COL_FR_MUX_GROUP = 16;
    static final int COL_FR_INIT_VALUE = 17;
    static final int COL_FR_ERROR_VALUE = 18;
    static final int COL_FR_SIGNAL_SIGN = 19;
    static final int COL_FR_SIGNAL_KLEMME15AUS = 20;
    static final int COL_FR_RAW_VALUE_MIN = 21;
    static final int COL_FR_RAW_VALUE_MAX = 22;
    static final int COL_FR_PHYSICAL_VALUE_RANGE = 23;
    static final int COL_FR_PHYSICAL_VALUE_UNIT = 24;
    static final int COL_FR_PHYSICAL_VALUE_OFFSET = 25;
    static final int COL_FR_PHYSICAL_VALUE_FACTOR = 26;
    static final int COL_FR_LOGICAL_VALUE = 27;
    static final int COL_FR_LOGICAL_DESC = 28;
    static final int COL_FR_BLACK_1 = 29;
    static final int COL_FR_BLACK_2 = 30;
    static final int COL_FR_SIGNAL_DESC = 31;
    static final int COL_FR_CONFIGURATIONS = 32;

    /**
     * Header texts are read from ExchangeResources when the class loads and fill the first three
     * entries of COLUMN_NAMES.
     */
    public static final String COL_NAME_PDU = ExchangeResources.getString("KMatrix.Table.ColumnHeader.PDU");
    public static final String COL_NAME_PDU_LENGTH = ExchangeResources.getString("KMatrix.Table.ColumnHeader.PDULength");
    public static final String COL_NAME_SCHEDULING = ExchangeResources.getString("KMatrix.Table.ColumnHeader.Scheduling");

    /**
     * getSortingColumns indexes this array by the selected column; only row 0 is defined, giving
     * the PDU, start byte, start bit, mux group, signal, mux signal order.
     */
    public static final int[][] SORTING_COLUMNS = {
            {COL_FR_PDU, COL_FR_START_BYTE, COL_FR_START_BIT, COL_FR_MUX_GROUP, COL_FR_SIGNAL, COL_FR_MUX_SIGNAL} // +ECUs +Desc
    };

    /**
     * Headers in index order, so COLUMN_NAMES[COL_FR_X] names column X; the two empty strings head
     * the black separator columns 29 and 30.
     */
    private static final String[] COLUMN_NAMES = {
            COL_NAME_PDU, COL_NAME_SCHEDULING, COL_NAME_PDU_LENGTH,
            CYCLE_TIME1, CYCLE_TIME2, INHIBIT_TIME, TYPE, SEND_TYPE, INACTIVE_REPETITION,
            SIGNAL, START_BYTE, START_BIT, SIGNAL_LENGTH, SIGNAL_SENDEART_ONCHANGE, SIGNAL_ACTIVE_REPETITION,
            MUX_SIGNAL, MUX_GROUP, INIT_VALUE, ERROR_VALUE, SIGNAL_SIGN, SIGNAL_KLEMME15AUS,
            RAW_VALUE_MIN, RAW_VALUE_MAX, PHYSICAL_VALUE_RANGE, PHYSICAL_VALUE_UNIT, PHYSICAL_VALUE_OFFSET,
            PHYSICAL_VALUE_FACTOR,LOGICAL_VALUE, LOGICAL_DESC, "", "", SIGNAL_DESCRIPTION, CONFIGURATIONS
    };

    /**
     * Same headers without the trailing configurations entry; getColumnNames returns it when the
     * export options don't request inner configurations.
     */
    private static final String[] COLUMN_NAMES_CONFIG = Arrays.copyOf(COLUMN_NAMES, COLUMN_NAMES.length - 1);

    /**
     * Columns whose cells hold one line per physical encoding range, as built by
     * getPhysicalEncodingValue; handed to the base class through getPhysicalValueColumns.
     */
    private static final int[] PHYSICAL_VALUE_COLUMNS = new int[]{
            COL_FR_RAW_VALUE_MIN,
            COL_FR_RAW_VALUE_MAX,
            COL_FR_PHYSICAL_VALUE_RANGE,
            COL_FR_PHYSICAL_VALUE_UNIT,
            COL_FR_PHYSICAL_VALUE_OFFSET,
            COL_FR_PHYSICAL_VALUE_FACTOR
    };

    /**
     * Columns whose cells hold one line per logical value, as built by getLogicalEncodingValue;
     * handed to the base class through getLogicalValueColumns.
     */
    private static final int[] LOGICAL_VALUE_COLUMNS = new int[]{
            COL_FR_LOGICAL_VALUE,
            COL_FR_LOGICAL_DESC
    };

    /**
     * @param ff      needed to open and set up transactions.
     * @param cfg     the configuration
     * @param bus     the bus for which the k-matrix should be retrieved
     * @param options messages are properly filtered using this filter. <code>null</code> otherwise.
     */
    public KMatrixFlexRayTableModel(Factory ff, Configuration cfg, FlexRayChannel bus, ExportFilterKMatrix options) {
        super(ff, cfg, bus, options);
    }

    @Override
    public int[] getSortingColumns(int selectedColumn) {
        // A value of -1 means no column is selected, and the caller gets null instead of a sort
        // order.
        if (selectedColumn == -1)  {
            return null;
        }
        // selectedColumn must be 0 here, the only row of SORTING_COLUMNS.
        int[] stCols = SORTING_COLUMNS[selectedColumn];
        int numberOfECUsAndModules = getNumberOfECUsAndModules();
        // The copy keeps the base order and leaves room for one entry per ECU/module plus the
        // description column. Example with 2 ECUs/modules: length 6+2+1 = 9, slots 6 and 7 get 30
        // and 31.
        int[] res = Arrays.copyOf(stCols, stCols.length + numberOfECUsAndModules + 1);
        for (int i = 0; i < numberOfECUsAndModules; i++) {
            res[stCols.length + i] = COL_FR_BLACK_2 + i;
        }
        // The signal description column sits after the ECU/module columns, so its index moves
        // right by their count: with 2 of them, slot 8 gets 31+2 = 33.
        res[stCols.length + numberOfECUsAndModules] = COL_FR_SIGNAL_DESC + numberOfECUsAndModules;
        return res;
    }

    @Override
    public String getColumnName(int column) {
        // Static columns are named from COLUMN_NAMES; ECU, cluster and other dynamic headers come
        // from the base class.
        if (isLeftStaticColumn(column)) {
            return COLUMN_NAMES[column];
        }
        return super.getColumnName(column);
    }

    @Override
    protected BigDecimal getCycleTime(Configuration cfg, MessageTriggering canTrg, CANSignalTriggering sigTrig) {
        // A PDU with no message send type whose signal is sent cyclically reports a cycle time of
        // zero instead of the base value.
        if (hasNoSendType(cfg, canTrg)
                && sigTrig != null
                && sigTrig.getDBCGenSigSendType(cfg) == SignalDBC.CANSigDbcSendType.DBC_CYCLIC) {
            return BigDecimal.ZERO;
        }
        // For multiplexed PDU triggerings the cycle time depends on which mux group holds the
        // signal, so it is looked up per group.
        if(canTrg instanceof PDUTriggering
                && sigTrig != null
                && ((PDUTriggering)canTrg).isMUXTriggering(cfg) ) {
            return getMUXCycleTime( cfg, (PDUTriggering)canTrg, sigTrig );
        }
        return super.getCycleTime(cfg, canTrg, sigTrig);
    }

    /**
     * Maps the signal's mux group to an entry of the dynamic-part cycle-time list: groups are
     * sorted ascending and the i-th group uses the i-th element. Example: groups {7, 1, 3} sort to
     * [1, 3, 7]; a signal in group 7 has i = 2 and gets element 2 if the list holds at least three
     * entries, otherwise null. A signal found in no group gets the base class cycle time; calling
     * super avoids re-entering this class's getCycleTime.
     */
    private BigDecimal getMUXCycleTime(Configuration cfg, PDUTriggering pduTrg, CANSignalTriggering sigTrig) {
        PartitionMap<Integer, SignalPosition> map = pduTrg.getMessage().getMessageStructure().getMUXSignalPositionGroups(cfg);
        List<BigDecimal> dynamicPartsCycleTime = pduTrg.getMUXCycleTimeDynamicParts(cfg);
        // Copying the keys before sorting leaves the map untouched and fixes the group order that
        // the index i relies on.
        List<Integer> muxGroups = new ArrayList<>(map.keySet());
        Collections.sort(muxGroups);
        int i = 0;
        for (Integer muxGroup : muxGroups) {
            for (SignalPosition pos : map.getPartition(muxGroup)) {
                // Signals are matched with equals; the first match wins, so a signal listed in
                // several groups takes the lowest group's value.
                if (pos.getSignal().equals(sigTrig.getSignal())) {
                    return dynamicPartsCycleTime.size() > i
                            ? dynamicPartsCycleTime.get(i)
                            : null;
                }
            }
            i++;
        }
        return super.getCycleTime( cfg, pduTrg, sigTrig );
    }

    @Override
    protected BigDecimal getCycleTimeFast(Configuration cfg, MessageTriggering canTrg, CANSignalTriggering sigTrig) {
        // Here the zero shortcut asks the signal triggering whether its send type is invalid for
        // the PDU; thanks to short-circuit evaluation the PDUTriggering cast runs only after the
        // first two conditions hold.
        if (hasNoSendType(cfg, canTrg)
                && sigTrig != null
                && sigTrig.hasInvalidSendType(cfg, (PDUTriggering) canTrg)) {
            return BigDecimal.ZERO;
        }
        return super.getCycleTimeFast(cfg, canTrg, sigTrig);
    }

    /**
     * Null-safe: a missing triggering counts as having a send type, so the zero shortcuts in both
     * cycle-time methods are skipped.
     */
    private boolean hasNoSendType(Configuration cfg, MessageTriggering canTrg) {
        return canTrg != null && canTrg.getDBCGenMsgSendType(cfg) == CANMsgDbcSendType.DBC_NO_MSG_SEND_TYPE;
    }

    @Override
    protected Object getValueAt(SignalMatrixEntry entry, int row, int column) {
        // Message, triggerings and signal may be null and the cases guard them, while the
        // signal-position cases dereference the position directly and so need one to be present.
        Configuration cfg = entry.getConfiguration();
        Message message = entry.getMessage();
        MessageTriggering canTrg = entry.getMessageTriggering();
        CANSignalTriggering sigTrg = entry.getSignalTriggering();
        // higher level/static columns
        SignalPosition signalPosition = entry.getSignalPosition();
        Signal signal = entry.getSignal();
        // Columns not listed here, among them COL_FR_BLACK_2, the signal description and
        // configurations, are handled by the checks after the switch.
        switch (column) {
            case COL_FR_PDU:
                return message != null ? getMessageName(message) : null;
            case COL_FR_SCHEDULING:
                return getSchedulingForEntry(entry);
            case COL_FR_PDU_LENGTH:
                return message != null ? message.getLength() : null;
            case COL_FR_CYCLE_TIME1:
                return getCycleTime(cfg, canTrg, sigTrg);
            case COL_FR_CYCLE_TIME2:
                return getCycleTimeFast(cfg, canTrg, sigTrg);
            case COL_FR_INHIBIT_TIME:
                return canTrg == null ? null : canTrg.getDBCGenMsgDelayTimePrim(cfg).getValue();
            case COL_FR_PDU_TYPE:
                // The message is treated as a PDU; frame-type text is produced only when the PDU
                // has a frame type.
                PDU pdu = (PDU) entry.getMessage();
                if (pdu != null && pdu.getFrameType() != null) {
                    return KMatrixHelper.getTLFrameType(pdu);
                }
                return null;
            case COL_FR_SEND_TYPE:
                return getSendType(cfg, canTrg);
            case COL_FR_INACTIVE:
                return canTrg != null ? canTrg.getDBCGenMsgNrOfRepetitionPrim(cfg).getValue() : null;
            case COL_FR_SIGNAL:
                return getSignalName(message, signal, signalPosition.getStartByte(), signalPosition.getStartBit());
            case COL_FR_START_BYTE:
                return getStartByte(signalPosition);
            case COL_FR_START_BIT:
                return getStartBit(signalPosition);
            case COL_FR_SIGNAL_LENGTH:
                return signal != null ? signal.getLength() : null;
            case COL_FR_SIGNAL_SENDEART_ONCHANGE:
                return sigTrg != null ? sigTrg.getDBCGenSigSendTypePrim(entry.getConfiguration()).getValue().toString() : null;
            case COL_FR_SIGNAL_REPETITION_ACTIVE:
                return sigTrg != null ? sigTrg.getDBCGenSigActiveRepetitionsPrim(entry.getConfiguration()).getValue() : null;
            case COL_FR_MUX_SIGNAL:
                return boolValue(signalPosition.isMultiplexFlag());
            case COL_FR_MUX_GROUP:
                return signalPosition.getMultiplexCode();
            // With a null signal this case falls through into the error-value case, which then
            // returns null.
            case COL_FR_INIT_VALUE:
                if (signal != null) {
                    return signal.getInitValue(getConfiguration());
                }
            case COL_FR_ERROR_VALUE:
                return signal != null ? signal.getErrorValue() : null;
            case COL_FR_SIGNAL_SIGN:
                return getSignalSign(signal);
            case COL_FR_SIGNAL_KLEMME15AUS:
                return getSignalKlemme15Aus(entry, signal);
            case COL_FR_RAW_VALUE_MIN:
                return getPhysicalEncodingValue(signal, COL_FR_RAW_VALUE_MIN);
            case COL_FR_RAW_VALUE_MAX:
                return getPhysicalEncodingValue(signal, COL_FR_RAW_VALUE_MAX);
            case COL_FR_PHYSICAL_VALUE_RANGE:
                return getPhysicalEncodingValue(signal, COL_FR_PHYSICAL_VALUE_RANGE);
            case COL_FR_PHYSICAL_VALUE_UNIT:
                return getPhysicalEncodingValue(signal, COL_FR_PHYSICAL_VALUE_UNIT);
            case COL_FR_PHYSICAL_VALUE_OFFSET:
                return getPhysicalEncodingValue(signal, COL_FR_PHYSICAL_VALUE_OFFSET);
            case COL_FR_PHYSICAL_VALUE_FACTOR:
                return getPhysicalEncodingValue(signal, COL_FR_PHYSICAL_VALUE_FACTOR);
            case COL_FR_LOGICAL_VALUE:
                return getLogicalEncodingValue(signal, COL_FR_LOGICAL_VALUE);
            case COL_FR_LOGICAL_DESC:
                return getLogicalEncodingValue(signal, COL_FR_LOGICAL_DESC);
            case COL_FR_BLACK_1:
                return null;
        }

        // ECU/module cells are computed by the base class from the column object found for this
        // index.
        if (isECUOrModuleColumn(column)) {
            return getValue(findECUColumn(column), entry, column);
        }
        if (isClusterColumn(column)) {
            return getClusterNames(entry);
        }
        // Separator columns stay empty (null) in signal rows.
        if (isIntermediateBlackColumn(column) || (isSecondBlackColumn(column, COL_FR_BLACK_2))) {
            return null;
        }
        if (isSignalDescColumn(column, COL_FR_SIGNAL_DESC)) {
            // The owner of the message triggering is passed when a triggering exists, otherwise
            // null.
            return getSignalDescription(signal, entry.getMessageTriggering() == null ? null : entry.getMessageTriggering().getOwner(), message, entry);
        }
        if (isConfigurationColumn(column, COL_FR_CONFIGURATIONS)) {
            return entry.getConfigurationNames();
        }
        return null;
    }

    /**
     * Determines the scheduling in milliseconds of the entry's PDU triggering.
     *
     * @param entry
     *          SignalMatrix entry
     * @return  scheduling as Double, <code>null</code> if there is no triggering or the scheduling is not valid
     */
    private Double getSchedulingForEntry(SignalMatrixEntry entry) {
        if (entry != null && entry.getMessageTriggering() != null) {
            // The cast expects PDU triggerings on this bus; a scheduling that fails
            // isValidScheduling becomes null so the cell stays empty.
            final PDUTriggering t = (PDUTriggering) entry.getMessageTriggering();
            final double s = t.getSchedulingInMS(getConfiguration());
            return t.isValidScheduling(s) ? s : null;
        }
        return null;
    }

    @Override
    protected Object getValueAt(SignalMatrixVoidEntry entry, int row, int column) {
        // higher level/static columns
        BitRange bitRange = entry.getBitRange();
        Message message = entry.getMessage();
        Integer muxCode = entry.getMuxCode();
        switch (column) {
            case COL_FR_PDU:
                return getMessageName(message);
            case COL_FR_SCHEDULING:
                // A void entry has no triggering of its own, so scheduling is taken from the first
                // real entry of the same message, or null if there is none.
                final SignalMatrixEntry realEntry = getFirstEntryForMessage(entry.getMessage());
                return realEntry != null ? getSchedulingForEntry(realEntry) : null;
            case COL_FR_PDU_LENGTH:
                return message.getLength();
            case COL_FR_SIGNAL:
                return "void";
            case COL_FR_START_BYTE:
                return bitRange.getStartByte();
            case COL_FR_START_BIT:
                return bitRange.getStartBit();
            case COL_FR_SIGNAL_LENGTH:
                return bitRange.getLength();
            case COL_FR_MUX_GROUP:
                return muxCode;
        }


        // A single space instead of null gives these cells content, unlike signal rows where the
        // same columns return null.
        if (isClusterColumn(column)) {
            return " "; // create black field in every cluster-column
        }
        if (isIntermediateBlackColumn(column)) {
            return " ";
        }
        if (isConfigurationColumn(column, COL_FR_CONFIGURATIONS)) {
            return entry.getConfigurationNames();
        }
        return null;
    }

    @Override
    protected Object getValueAt(SignalMatrixInternalEntry entry, int row, int column) {
        Signal signal = entry.getSignal();
        // Internal entries without a signal produce an empty row: every column returns null.
        if (signal == null) {
            return null;
        }
        // higher level/static columns
        switch (column) {
            case COL_FR_PDU:
                // Internal signals have no PDU, so the PDU column shows the fixed label intern and
                // timing and layout columns stay null.
                return "intern";
            case COL_FR_SIGNAL:
                return signal.getName();
            case COL_FR_SIGNAL_LENGTH:
                return signal.getLength();
            case COL_FR_INIT_VALUE:
                return signal.getInitValue(getConfiguration());
            case COL_FR_ERROR_VALUE:
                return signal.getErrorValue();
            case COL_FR_SIGNAL_SIGN:
                return getSignalSign(signal);
            case COL_FR_RAW_VALUE_MIN:
                return getPhysicalEncodingValue(signal, COL_FR_RAW_VALUE_MIN);
            case COL_FR_RAW_VALUE_MAX:
                return getPhysicalEncodingValue(signal, COL_FR_RAW_VALUE_MAX);
            case COL_FR_PHYSICAL_VALUE_RANGE:
                return getPhysicalEncodingValue(signal, COL_FR_PHYSICAL_VALUE_RANGE);
            case COL_FR_PHYSICAL_VALUE_UNIT:
                return getPhysicalEncodingValue(signal, COL_FR_PHYSICAL_VALUE_UNIT);
            case COL_FR_PHYSICAL_VALUE_OFFSET:
                return getPhysicalEncodingValue(signal, COL_FR_PHYSICAL_VALUE_OFFSET);
            case COL_FR_PHYSICAL_VALUE_FACTOR:
                return getPhysicalEncodingValue(signal, COL_FR_PHYSICAL_VALUE_FACTOR);
            case COL_FR_LOGICAL_VALUE:
                return getLogicalEncodingValue(signal, COL_FR_LOGICAL_VALUE);
            case COL_FR_LOGICAL_DESC:
                return getLogicalEncodingValue(signal, COL_FR_LOGICAL_DESC);
        }

        if (isConfigurationColumn(column, COL_FR_CONFIGURATIONS)) {
            return entry.getConfigurationNames();
        }
        if( isECUOrModuleColumn(column)) {
            return getValue(findECUColumn(column), entry, column);
        }
        if( isSignalDescColumn(column, COL_FR_SIGNAL_DESC) ) {
            // The description comes straight from the signal, since there is no message or
            // triggering to combine it with.
            return signal.getDescription();
        }
        return null;
    }

    @Override
    protected String getPhysicalEncodingValue(Signal sig, int col) {
        AbstractSignalEncodingAttributes attributes = sig.getEncodingAttributes();
        // Null encoding attributes yield an empty set and therefore an empty string; otherwise the
        // ranges are copied into a TreeSet, which orders them by their natural ordering and keeps
        // one of any ranges that compare equal.
        Collection<SignalEncodingPhysicalRange> ranges = (attributes == null) ? Collections.EMPTY_SET : new TreeSet<SignalEncodingPhysicalRange>(attributes.getPhysicalEncodings());
        StringBuffer sb = new StringBuffer();
        if (ranges == null) {
            return "";
        }
        Iterator<SignalEncodingPhysicalRange> iter = ranges.iterator();
        while (iter.hasNext()) {
            SignalEncodingPhysicalRange range = iter.next();
            // Locale.ENGLISH keeps a dot as decimal separator whatever the default locale is.
            NumberFormat fractionFormat = MaximalFractionNumberFormat.getInstance(Locale.ENGLISH);
            switch (col) {
                case COL_FR_RAW_VALUE_MIN:
                    sb.append( fractionFormat.format(range.getMinValue()));
                    break;
                case COL_FR_RAW_VALUE_MAX:
                    sb.append( fractionFormat.format(range.getMaxValue()));
                    break;
                case COL_FR_PHYSICAL_VALUE_RANGE:
                    sb.append( range.getRangeAsString(Locale.ENGLISH));
                    break;
                case COL_FR_PHYSICAL_VALUE_UNIT:
                    // A missing unit and a unit with an empty name both give an empty line.
                    sb.append( range.getUnit() == null || range.getUnit().getName().length() <= 0 ? "" : range.getUnit().getName());
                    break;
                case COL_FR_PHYSICAL_VALUE_OFFSET:
                    // The offset is appended as it is, not through fractionFormat like minimum,
                    // maximum and factor.
                    sb.append( range.getOffset());
                    break;
                case COL_FR_PHYSICAL_VALUE_FACTOR:
                    sb.append( fractionFormat.format(range.getFactor()));
            }
            // Lines are joined with newlines and no trailing one: two ranges with minimums 0 and
            // 10 give 0, a newline, then 10.
            if (iter.hasNext()) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    @Override
    protected String getLogicalEncodingValue(Signal sig, int col) {
        AbstractSignalEncodingAttributes attributes = sig.getEncodingAttributes();
        // Same pattern as getPhysicalEncodingValue, but over the logical encodings including the
        // error value: one sorted line per value, joined with newlines.
        Collection<SignalEncodingLogicalValue> logicalValues = (attributes == null) ? Collections.EMPTY_SET : new TreeSet<SignalEncodingLogicalValue>(attributes.getLogicalEncodingsWithErrorValue());
        StringBuffer sb = new StringBuffer();
        if (logicalValues == null) {
            return "";
        }
        Iterator<SignalEncodingLogicalValue> iter = logicalValues.iterator();
        while (iter.hasNext()) {
            SignalEncodingLogicalValue value = iter.next();
            NumberFormat fractionFormat = MaximalFractionNumberFormat.getInstance(Locale.ENGLISH);
            switch (col) {
                case COL_FR_LOGICAL_VALUE:
                    sb.append( fractionFormat.format(value.getValue()));
                    break;
                case COL_FR_LOGICAL_DESC:
                    // Descriptions that StringUtilities.notEmpty rejects become empty lines, so
                    // line k still lines up with line k of the value column.
                    sb.append( StringUtilities.notEmpty(value.getDescription()) ? value.getDescription() : "");
                    break;
            }
            if (iter.hasNext()) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * These index getters tell the base class where its shared columns sit in the FlexRay layout.
     */
    @Override
    public int[] getPhysicalValueColumns() {
        return PHYSICAL_VALUE_COLUMNS;
    }

    @Override
    public int[] getLogicalValueColumns() {
        return LOGICAL_VALUE_COLUMNS;
    }

    @Override
    public int getColConfigurationsNumber() {
        return COL_FR_CONFIGURATIONS;
    }

    @Override
    public int getColLogicalDescNumber() {
        return COL_FR_LOGICAL_DESC;
    }

    @Override
    public int getMessageColNumber() {
        return COL_FR_PDU;
    }

    @Override
    public String[] getColumnNames() {
        // The configurations header is kept only when the options ask for inner configurations.
        if (!getOptions().isInnerConfig()) {
            return COLUMN_NAMES_CONFIG;
        }
        return COLUMN_NAMES;
    }

    @Override
    public int getColBlack1Number() {
        // Index of the first black separator column; COL_FR_BLACK_2 also anchors the ECU/module
        // indices in getSortingColumns.
        return COL_FR_BLACK_1;
    }

    @Override
    public int getColBlack2Number() { return COL_FR_BLACK_2; }

}
