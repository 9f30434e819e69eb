/*
 * A table model that lays out switch ports as rows and their settings as 68 columns, with rows in
 * the ports' natural sort order. getValueAt maps a row to its Port, reads that port's
 * SwitchPortParameter for the held Configuration and dispatches on the column index. The sixteen
 * per-priority columns go through getPrioData, and the eight queues' five columns each go through
 * getQueueData, with a DATA constant choosing the value. The public COL_ constants are shared with
 * the sheet, which uses them for widths, styles and merged headers. For that reason COL_NAMES, the
 * constants and COLUMN_COUNT must change together.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.ethernet.SwitchPortParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.EPortParamPacketsPriority;
import de.evrirel.eedb.network.businessobjects.global.EPortParamPriority;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.SortableOverColumns;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class GatewaySwitchConfigTableModel extends AbstractTableModel implements SortableOverColumns {
    /**
     * Shown when a setting is absent or filtering is off. Missing queue size, window and volume
     * show an empty string instead.
     */
    private static final String MINUS = "-";
    /**
     * Must equal COL_NAMES.length, because the static block fills COL_CLASSES (sized from
     * COL_NAMES) up to this count. A larger value throws during class initialisation, and a
     * smaller one leaves null classes at the end.
     */
    private static final int COLUMN_COUNT = 68;

    /**
     * Chooses the value returned by getPrioData or getQueueData. The two PRIO_ constants are valid
     * only for getPrioData and the five QUEUE_ constants only for getQueueData; a mismatch throws
     * UnsupportedOperationException.
     */
    private static enum DATA {
        PRIO_WINDOW, PRIO_VOLUMNE, QUEUE_PRIO, QUEUE_SHAPER, QUEUE_SIZE, QUEUE_WINDOW, QUEUE_VOLUMNE;
    }

    /**
     * Entry i is the header of the column whose COL_ constant is i, e.g. 26 is "Remove Tag" and 45
     * is "Queue_3_Size [Byte]".
     */
    private static final String[] COL_NAMES = {
            "Port",
            "Physical Layer Type",
            "Wakeable",
            "Member of VLAN",
            "AcceptIncomingUntaggedPackets",
            "TagAllPacketsWithVLANID",
            "TagAllPacketsWithVLANIDLabel",
            "TagAllPacketsWithGivenPriority",
            "BroadcastStormprotectionLimit WindowSize [µs]",
            "BroadcastStormprotectionLimit MaxDataVolume [Byte]",
            "Prio_0_WindowSize [µs]",
            "Prio_0_MaxDataVolume [Byte]",
            "Prio_1_WindowSize [µs]",
            "Prio_1_MaxDataVolume [Byte]",
            "Prio_2_WindowSize [µs]",
            "Prio_2_MaxDataVolume [Byte]",
            "Prio_3_WindowSize [µs]",
            "Prio_3_MaxDataVolume [Byte]",
            "Prio_4_WindowSize [µs]",
            "Prio_4_MaxDataVolume [Byte]",
            "Prio_5_WindowSize [µs]",
            "Prio_5_MaxDataVolume [Byte]",
            "Prio_6_WindowSize [µs]",
            "Prio_6_MaxDataVolume [Byte]",
            "Prio_7_WindowSize [µs]",
            "Prio_7_MaxDataVolume [Byte]",
            "Remove Tag",
            "ArbiterType",
            "Queue_0_Prio",
            "Queue_0_ShaperType",
            "Queue_0_Size [Byte]",
            "Queue_0_WindowSize [µs]",
            "Queue_0_MaxDataVolume [Byte]",
            "Queue_1_Prio",
            "Queue_1_ShaperType",
            "Queue_1_Size [Byte]",
            "Queue_1_WindowSize [µs]",
            "Queue_1_MaxDataVolume [Byte]",
            "Queue_2_Prio",
            "Queue_2_ShaperType",
            "Queue_2_Size [Byte]",
            "Queue_2_WindowSize [µs]",
            "Queue_2_MaxDataVolume [Byte]",
            "Queue_3_Prio",
            "Queue_3_ShaperType",
            "Queue_3_Size [Byte]",
            "Queue_3_WindowSize [µs]",
            "Queue_3_MaxDataVolume [Byte]",
            "Queue_4_Prio",
            "Queue_4_ShaperType",
            "Queue_4_Size [Byte]",
            "Queue_4_WindowSize [µs]",
            "Queue_4_MaxDataVolume [Byte]",
            "Queue_5_Prio",
            "Queue_5_ShaperType",
            "Queue_5_Size [Byte]",
            "Queue_5_WindowSize [µs]",
            "Queue_5_MaxDataVolume [Byte]",
            "Queue_6_Prio",
            "Queue_6_ShaperType",
            "Queue_6_Size [Byte]",
            "Queue_6_WindowSize [µs]",
            "Queue_6_MaxDataVolume [Byte]",
            "Queue_7_Prio",
            "Queue_7_ShaperType",
            "Queue_7_Size [Byte]",
            "Queue_7_WindowSize [µs]",
            "Queue_7_MaxDataVolume [Byte]"
    };

    /**
     * Contiguous indexes from 0 to 67. Priority n has window 10+2n and data 11+2n, so priority 7
     * uses 24 and 25. Queue n runs from prio 28+5n to max data 32+5n, so queue 3 uses 43 to 47.
     */
    public static final int COL_SWITCH_PORT_NAME = 0;
    public static final int COL_PHY = 1;
    public static final int COL_WAKE = 2;
    public static final int COL_VLANS = 3;
    public static final int COL_AIUP = 4;
    public static final int COL_VLAN_ID = 5;
    public static final int COL_VLAN_LABEL = 6;
    public static final int COL_TAG_PRIO = 7;
    public static final int COL_BROADCAST_WINDOW = 8;
    public static final int COL_BROADCAST_DATA = 9;
    public static final int COL_PRIO_0_WINDOW = 10;
    public static final int COL_PRIO_0_DATA = 11;
    public static final int COL_PRIO_1_WINDOW = 12;
    public static final int COL_PRIO_1_DATA = 13;
    public static final int COL_PRIO_2_WINDOW = 14;
    public static final int COL_PRIO_2_DATA = 15;
    public static final int COL_PRIO_3_WINDOW = 16;
    public static final int COL_PRIO_3_DATA = 17;
    public static final int COL_PRIO_4_WINDOW = 18;
    public static final int COL_PRIO_4_DATA = 19;
    public static final int COL_PRIO_5_WINDOW = 20;
    public static final int COL_PRIO_5_DATA = 21;
    public static final int COL_PRIO_6_WINDOW = 22;
    public static final int COL_PRIO_6_DATA = 23;
    public static final int COL_PRIO_7_WINDOW = 24;
    public static final int COL_PRIO_7_DATA = 25;
    public static final int COL_REMOVE_TAG = 26;
    public static final int COL_ARBITER_TYPE = 27;
    public static final int COL_QUEUE_0_PRIO = 28;
    public static final int COL_QUEUE_0_SHAPER = 29;
    public static final int COL_QUEUE_0_SIZE = 30;
    public static final int COL_QUEUE_0_WINDOW = 31;
    public static final int COL_QUEUE_0_MAX_DATA = 32;
    public static final int COL_QUEUE_1_PRIO = 33;
    public static final int COL_QUEUE_1_SHAPER = 34;
    public static final int COL_QUEUE_1_SIZE = 35;
    public static final int COL_QUEUE_1_WINDOW = 36;
    public static final int COL_QUEUE_1_MAX_DATA = 37;
    public static final int COL_QUEUE_2_PRIO = 38;
    public static final int COL_QUEUE_2_SHAPER = 39;
    public static final int COL_QUEUE_2_SIZE = 40;
    public static final int COL_QUEUE_2_WINDOW = 41;
    public static final int COL_QUEUE_2_MAX_DATA = 42;
    public static final int COL_QUEUE_3_PRIO = 43;
    public static final int COL_QUEUE_3_SHAPER = 44;
    public static final int COL_QUEUE_3_SIZE = 45;
    public static final int COL_QUEUE_3_WINDOW = 46;
    public static final int COL_QUEUE_3_MAX_DATA = 47;
    public static final int COL_QUEUE_4_PRIO = 48;
    public static final int COL_QUEUE_4_SHAPER = 49;
    public static final int COL_QUEUE_4_SIZE = 50;
    public static final int COL_QUEUE_4_WINDOW = 51;
    public static final int COL_QUEUE_4_MAX_DATA = 52;
    public static final int COL_QUEUE_5_PRIO = 53;
    public static final int COL_QUEUE_5_SHAPER = 54;
    public static final int COL_QUEUE_5_SIZE = 55;
    public static final int COL_QUEUE_5_WINDOW = 56;
    public static final int COL_QUEUE_5_MAX_DATA = 57;
    public static final int COL_QUEUE_6_PRIO = 58;
    public static final int COL_QUEUE_6_SHAPER = 59;
    public static final int COL_QUEUE_6_SIZE = 60;
    public static final int COL_QUEUE_6_WINDOW = 61;
    public static final int COL_QUEUE_6_MAX_DATA = 62;
    public static final int COL_QUEUE_7_PRIO = 63;
    public static final int COL_QUEUE_7_SHAPER = 64;
    public static final int COL_QUEUE_7_SIZE = 65;
    public static final int COL_QUEUE_7_WINDOW = 66;
    public static final int COL_QUEUE_7_MAX_DATA = 67;

    private static final Class<?>[] COL_CLASSES = new Class[COL_NAMES.length];

    static
    {
        // Gives every column String.class.
        for (int i = 0; i < COLUMN_COUNT; i++)
        {
            COL_CLASSES[i] = String.class;
        }
    }

    private final List<Port> switchPorts;
    private final Configuration cfg;

    public GatewaySwitchConfigTableModel(final ECU gateway,
            final Factory factory,
            final Configuration cfg,
            final Collection<Port> ports) {
        this.cfg = cfg;
        // The ports are copied before sorting, so the caller's collection keeps its order. Sorting
        // uses Port's natural ordering and is never redone, so row i is the i-th port for the
        // model's life.
        switchPorts = new ArrayList<>(ports);
        Collections.sort(switchPorts);
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // Resolves the row through getRowObject, so an index outside 0 to getRowCount()-1 throws
        // IndexOutOfBoundsException from the list.
        return getValueAt(getRowObject(rowIndex), columnIndex);
    }

    private Object getValueAt(final Port p, final int columnIndex) {
        // Looked up before the column check, so even the name column performs this lookup.
        final SwitchPortParameter param = p.getSwitchPortParameter(cfg);
        // The name is returned even when the port has no parameters for this configuration.
        if (columnIndex == COL_SWITCH_PORT_NAME) {
            return p.getName();
        }
        // Without parameters, every column other than the name is null rather than MINUS.
        if (param == null) {
            return null;
        }
        // Cell values come in several types. Booleans become the numbers 1 or 0, Remove Tag
        // becomes "Yes" or "No", and nullable getters pass their own object through, or MINUS when
        // null.
        switch (columnIndex) {
        case COL_PHY:
            return param.getPortType() == null ? MINUS : param.getPortType().getDisplayString();
        case COL_WAKE:
            return param.isWakeable() ? 1 : 0;
        case COL_VLANS:
            // The port's busses under the same configuration, passed to
            // CollectionsOps.sortedCommaSeparatedList.
            return CollectionsOps.sortedCommaSeparatedList(p.getBusses(cfg));
        case COL_AIUP:
            return param.getAcceptIncomingUntaggedPackets() ? 1 : 0;
        case COL_VLAN_ID:
            // Both VLAN columns read the same VLAN object, so a port without one shows MINUS for
            // both ID and label.
            return param.getVlan() != null ? param.getVlan().getVlanId() : MINUS;
        case COL_VLAN_LABEL:
            return param.getVlan() != null ? param.getVlan().getName() : MINUS;
        case COL_TAG_PRIO:
            return param.getTagAllPacketsWithGivenPriority() != null ? param.getTagAllPacketsWithGivenPriority()
                    : MINUS;
        case COL_BROADCAST_WINDOW:
            return param.getIngressWindowSize() != null ? param.getIngressWindowSize() : MINUS;
        case COL_BROADCAST_DATA:
            return param.getIngressMaxDataVolume() != null ? param.getIngressMaxDataVolume() : MINUS;
        case COL_PRIO_0_WINDOW:
            return getPrioData(param, 0, DATA.PRIO_WINDOW);
        case COL_PRIO_0_DATA:
            return getPrioData(param, 0, DATA.PRIO_VOLUMNE);
        case COL_PRIO_1_WINDOW:
            return getPrioData(param, 1, DATA.PRIO_WINDOW);
        case COL_PRIO_1_DATA:
            return getPrioData(param, 1, DATA.PRIO_VOLUMNE);
        case COL_PRIO_2_WINDOW:
            return getPrioData(param, 2, DATA.PRIO_WINDOW);
        case COL_PRIO_2_DATA:
            return getPrioData(param, 2, DATA.PRIO_VOLUMNE);
        case COL_PRIO_3_WINDOW:
            return getPrioData(param, 3, DATA.PRIO_WINDOW);
        case COL_PRIO_3_DATA:
            return getPrioData(param, 3, DATA.PRIO_VOLUMNE);
        case COL_PRIO_4_WINDOW:
            return getPrioData(param, 4, DATA.PRIO_WINDOW);
        case COL_PRIO_4_DATA:
            return getPrioData(param, 4, DATA.PRIO_VOLUMNE);
        case COL_PRIO_5_WINDOW:
            return getPrioData(param, 5, DATA.PRIO_WINDOW);
        case COL_PRIO_5_DATA:
            return getPrioData(param, 5, DATA.PRIO_VOLUMNE);
        case COL_PRIO_6_WINDOW:
            return getPrioData(param, 6, DATA.PRIO_WINDOW);
        case COL_PRIO_6_DATA:
            return getPrioData(param, 6, DATA.PRIO_VOLUMNE);
        case COL_PRIO_7_WINDOW:
            return getPrioData(param, 7, DATA.PRIO_WINDOW);
        case COL_PRIO_7_DATA:
            return getPrioData(param, 7, DATA.PRIO_VOLUMNE);
        case COL_REMOVE_TAG:
            return param.isRemoveTag() ? "Yes" : "No";
        case COL_ARBITER_TYPE:
            return param.getArbiterType() != null ? param.getArbiterType().getDisplayString() : MINUS;
        case COL_QUEUE_0_PRIO:
            return getQueueData(param, 0, DATA.QUEUE_PRIO);
        case COL_QUEUE_0_SHAPER:
            return getQueueData(param, 0, DATA.QUEUE_SHAPER);
        case COL_QUEUE_0_SIZE:
            return getQueueData(param, 0, DATA.QUEUE_SIZE);
        case COL_QUEUE_0_WINDOW:
            return getQueueData(param, 0, DATA.QUEUE_WINDOW);
        case COL_QUEUE_0_MAX_DATA:
            return getQueueData(param, 0, DATA.QUEUE_VOLUMNE);
        case COL_QUEUE_1_PRIO:
            return getQueueData(param, 1, DATA.QUEUE_PRIO);
        case COL_QUEUE_1_SHAPER:
            return getQueueData(param, 1, DATA.QUEUE_SHAPER);
        case COL_QUEUE_1_SIZE:
            return getQueueData(param, 1, DATA.QUEUE_SIZE);
        case COL_QUEUE_1_WINDOW:
            return getQueueData(param, 1, DATA.QUEUE_WINDOW);
        case COL_QUEUE_1_MAX_DATA:
            return getQueueData(param, 1, DATA.QUEUE_VOLUMNE);
        case COL_QUEUE_2_PRIO:
            return getQueueData(param, 2, DATA.QUEUE_PRIO);
        case COL_QUEUE_2_SHAPER:
            return getQueueData(param, 2, DATA.QUEUE_SHAPER);
        case COL_QUEUE_2_SIZE:
            return getQueueData(param, 2, DATA.QUEUE_SIZE);
        case COL_QUEUE_2_WINDOW:
            return getQueueData(param, 2, DATA.QUEUE_WINDOW);
        case COL_QUEUE_2_MAX_DATA:
            return getQueueData(param, 2, DATA.QUEUE_VOLUMNE);
        case COL_QUEUE_3_PRIO:
            return getQueueData(param, 3, DATA.QUEUE_PRIO);
        case COL_QUEUE_3_SHAPER:
            return getQueueData(param, 3, DATA.QUEUE_SHAPER);
        case COL_QUEUE_3_SIZE:
            return getQueueData(param, 3, DATA.QUEUE_SIZE);
        case COL_QUEUE_3_WINDOW:
            return getQueueData(param, 3, DATA.QUEUE_WINDOW);
        case COL_QUEUE_3_MAX_DATA:
            return getQueueData(param, 3, DATA.QUEUE_VOLUMNE);
        case COL_QUEUE_4_PRIO:
            return getQueueData(param, 4, DATA.QUEUE_PRIO);
        case COL_QUEUE_4_SHAPER:
            return getQueueData(param, 4, DATA.QUEUE_SHAPER);
        case COL_QUEUE_4_SIZE:
            return getQueueData(param, 4, DATA.QUEUE_SIZE);
        case COL_QUEUE_4_WINDOW:
            return getQueueData(param, 4, DATA.QUEUE_WINDOW);
        case COL_QUEUE_4_MAX_DATA:
            return getQueueData(param, 4, DATA.QUEUE_VOLUMNE);
        case COL_QUEUE_5_PRIO:
            return getQueueData(param, 5, DATA.QUEUE_PRIO);
        case COL_QUEUE_5_SHAPER:
            return getQueueData(param, 5, DATA.QUEUE_SHAPER);
        case COL_QUEUE_5_SIZE:
            return getQueueData(param, 5, DATA.QUEUE_SIZE);
        case COL_QUEUE_5_WINDOW:
            return getQueueData(param, 5, DATA.QUEUE_WINDOW);
        case COL_QUEUE_5_MAX_DATA:
            return getQueueData(param, 5, DATA.QUEUE_VOLUMNE);
        case COL_QUEUE_6_PRIO:
            return getQueueData(param, 6, DATA.QUEUE_PRIO);
        case COL_QUEUE_6_SHAPER:
            return getQueueData(param, 6, DATA.QUEUE_SHAPER);
        case COL_QUEUE_6_SIZE:
            return getQueueData(param, 6, DATA.QUEUE_SIZE);
        case COL_QUEUE_6_WINDOW:
            return getQueueData(param, 6, DATA.QUEUE_WINDOW);
        case COL_QUEUE_6_MAX_DATA:
            return getQueueData(param, 6, DATA.QUEUE_VOLUMNE);
        case COL_QUEUE_7_PRIO:
            return getQueueData(param, 7, DATA.QUEUE_PRIO);
        case COL_QUEUE_7_SHAPER:
            return getQueueData(param, 7, DATA.QUEUE_SHAPER);
        case COL_QUEUE_7_SIZE:
            return getQueueData(param, 7, DATA.QUEUE_SIZE);
        case COL_QUEUE_7_WINDOW:
            return getQueueData(param, 7, DATA.QUEUE_WINDOW);
        case COL_QUEUE_7_MAX_DATA:
            return getQueueData(param, 7, DATA.QUEUE_VOLUMNE);
        // Reached only by indexes outside 0 to 67, since column 0 returns before the switch.
        default:
            throw new UnsupportedOperationException("Invalid column !");
        }
    }

    /**
     * Port-level filtering gates all sixteen priority columns: with it off, each shows MINUS. With
     * it on, a value appears only when that priority's entry is itself filtering and the value is
     * non-null. For example, a window of 500 gives "500" with filtering true and MINUS with
     * filtering false. The entry from getPriority(prio) is dereferenced directly, so one must
     * exist for each prio from 0 to 7.
     */
    public String getPrioData(final SwitchPortParameter param, final int prio, final DATA data) {
        if (!param.isFilteringOn()) {
            return MINUS;
        }
        final EPortParamPriority paramPrio = param.getPriority(prio);
        switch (data) {
        case PRIO_WINDOW:
            return paramPrio.getWindowSize() != null && paramPrio.isFiltering() ? paramPrio.getWindowSize()
                    .toString() : MINUS;
        case PRIO_VOLUMNE:
            return paramPrio.getMaxDataVolume() != null && paramPrio.isFiltering() ? paramPrio.getMaxDataVolume()
                    .toString() : MINUS;
        default:
            throw new UnsupportedOperationException("Invalid DATA provided !");
        }
    }

    public String getQueueData(final SwitchPortParameter param,
            final int queueNr,
            final DATA data) {
        // There is no filtering gate here, so queue values show whenever present. The entry from
        // getPacketsPriority(queueNr) is used without a null check.
        final EPortParamPacketsPriority p = param.getPacketsPriority(queueNr);
        switch (data) {
        case QUEUE_PRIO:
            // Passed through as is, so a null priority reaches the cell as null.
            return p.getPriority();
        case QUEUE_SIZE:
            // A queue size of 1536 gives "1536", and a missing one gives an empty string.
            return p.getQueueSize() == null ? "" : p.getQueueSize().toString();
        case QUEUE_SHAPER:
            if(p.getShaperType() == null)
                return MINUS;
            // Only the three listed shaper types get a label, and any other constant shows MINUS.
            switch (p.getShaperType())
            {
                case TYPE_CBS: return "CBS";
                case TYPE_QDISC: return "QDISC";
                case TYPE_TA : return "TA";
                default: return MINUS;
            }
        case QUEUE_VOLUMNE:
            return p.getMaxDataVolume() == null ? "" : p.getMaxDataVolume().toString();
        case QUEUE_WINDOW:
            return p.getWindowSize() == null ? "" : p.getWindowSize().toString();
        default:
            throw new UnsupportedOperationException("Invalid DATA provided !");
        }
    }

    @Override
    public Port getRowObject(final int index) {
        // Reads the sorted copy, so row 0 is the smallest port by natural order.
        return switchPorts.get(index);
    }

    @Override
    public int getRowCount() {
        return switchPorts.size();
    }

    @Override
    public String getColumnName(final int column) {
        return COL_NAMES[column];
    }

    @Override
    public int getColumnCount() {
        // Taken from COL_NAMES, not COLUMN_COUNT; both are 68 as written.
        return COL_NAMES.length;
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        // An index of 68 or more throws ArrayIndexOutOfBoundsException.
        return COL_CLASSES[columnIndex];
    }

    @Override
    public int getInitiallySelectedColumn() {
        return COL_SWITCH_PORT_NAME;
    }

    @Override
    public int[] getSortingColumns(final int selectedColumn) {
        return null;
    }

}
