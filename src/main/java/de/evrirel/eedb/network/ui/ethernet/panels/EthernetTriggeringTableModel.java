package de.evrirel.eedb.network.ui.ethernet.panels;

import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.global.subpanels.EthernetTriggeringErrorColumnCellRenderer;
import de.evrirel.eedb.network.ui.global.subpanels.TriggeringTableModel;
import de.tellevo.util.ObfuscatedObject;

import java.util.Collection;
import java.util.ResourceBundle;

public class EthernetTriggeringTableModel extends TriggeringTableModel {

    /*
     * Tooltip-texts for the column headers
     */
    public static final String[] TOOLTIPS = new String[] {
            "PDU",
            "Botschaftstriggering",
            "GenMsgSendType",
            "Trigger",
            "Timeout",
            "CycleTime",
            "GenMsgCycleTimeFast",
            "GenMsgDelayTime",
            "GenMsgNrOfRepetition",
            ""
    };

    // Index of the timeout column
    public static final int COL_TIMEOUT = 4;

    /**
     * Must stay above COLUMN_NAMES, because static fields initialize in textual order and
     * COLUMN_NAMES reads this bundle while it is built.
     */
    private static ResourceBundle resGUI = GUIResources.getBundle();

    // Column names
    private static final String[] COLUMN_NAMES = new String[] {
            resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.PDU"),
            resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.InheritedTriggering"),
            resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.SendType"),
            resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.Trigger"),
            resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.Timeout"),
            resGUI.getString("CANMessageTriggering.Table.ColumnHeader.CycleTime"),
            resGUI.getString("CANMessageTriggering.Table.ColumnHeader.CycleTime2"),
            resGUI.getString("CANMessageTriggering.Table.ColumnHeader.DelayTime"),
            resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.NrRep"),
            resGUI.getString("EthernetBusUITriggerings.Table.ColumnHeader.InOut") };

    // Columns by which the table can be sorted
    private static final int[][] SORTING_COLUMNS = new int[][] {
            { 0 }, { 1, 0 }, { 2, 0 }, { 3, 0 }, { 4, 0 }, { 5, 0 }, { 6, 0 }, { 7, 0 }, { 8, 0 }, { 9, 0 } };

    // Column classes
    private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { ObfuscatedObject.class, ObfuscatedObject.class,
            ObfuscatedObject.class, Boolean.class,
            ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class,
            String.class };

    public EthernetTriggeringTableModel() {
        super(COLUMN_NAMES);
        setSortingColumns(SORTING_COLUMNS);
        setColumnClasses(COLUMN_CLASSES);
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        EthernetTriggering t = getTriggering(row);

        // The registered configuration is looked up on every call. A triggering without a message
        // counts as visible.
        Configuration cfg = fct.registerObject(fct.getConfiguration());
        Message message = t.getMessage();
        boolean visible = (message == null || message.isAllowedToView(fct.getUser()));

        switch (col) {
        case 0:
            return ObfuscatedObject.obfuscate(getName(t), !visible);
        case 1:
            return ObfuscatedObject.create((IConfigurableVersionPart) t.getInheritedTriggeringPrim(cfg).getValue(), !visible);
        case 2:
            return ObfuscatedObject.create((Comparable) t.getDBCGenMsgSendTypePrim(cfg).getValue(), !visible);
        case 3:
            // The trigger flag is the one unwrapped column: for a message the user may not view it
            // shows false instead of the real value.
            return (visible) ? t.getTriggerPrim(cfg).getValue().booleanValue() : false;
        case COL_TIMEOUT:
            return ObfuscatedObject.create((Comparable) t.getTimeoutPrim(cfg).getValue(), !visible);
        case 5:
            return ObfuscatedObject.create((Comparable) t.getCycleTime1Prim(cfg).getValue(), !visible);
        case 6:
            return ObfuscatedObject.create((Comparable) t.getCycleTime2Prim(cfg).getValue(), !visible);
        case 7:
            return ObfuscatedObject.create((Comparable) t.getDBCGenMsgDelayTimePrim(cfg).getValue(), !visible);
        case 8:
            return ObfuscatedObject.create((Comparable) t.getDBCGenMsgNrOfRepetitionPrim(cfg).getValue(), !visible);
        case 9:
            // getError casts the inherited frame field to EthernetFrameInstance, and this
            // instanceof check guards that cast; other frames get no error value.
            return (frame instanceof EthernetFrameInstance) ? getError(t) : null;

        default:
            return "";
        }
    }

    @Override
    public EthernetTriggering getTriggering(final int rowIndex) {
        return (EthernetTriggering) super.getTriggering(rowIndex);
    }

    @Override
    protected Object getError(final MessageTriggering t) {
        // Find all SigMsgEntries present in this triggering
        boolean noSender = false;
        boolean noReceiver = false;
        Collection<SignalMatrixEntry> entries = findEntries(t);
        Configuration cfg = UIController.getConfigurationRegistered();
        for (SignalMatrixEntry entry : entries) {
            // Entries with both lists empty or both filled set neither flag. Example: entry A has
            // senders but no receivers and entry B has receivers but no senders. In order A, B
            // both flags end up true; in order B, A the loop breaks at B and noReceiver stays
            // false.
            if (entry.getSendersServed().isEmpty() && !entry.getReceivers().isEmpty()) {
                noSender = true;
                break;
            } else if (!entry.getSendersServed().isEmpty() && entry.getReceivers().isEmpty()) {
                noReceiver = true;
            }
        }
        // The unicast check runs with false only when the frame instance uses unicast IP
        // addressing; otherwise the fourth argument is simply false.
        return EthernetTriggeringErrorColumnCellRenderer.getErrorIconDescription(noSender, noReceiver,
                EthernetHelper.isNonUniqueIPAddress(cfg, (EthernetBus) getBus(), entries, true),
                ((EthernetFrameInstance) frame).isUnicastIpAddressType(cfg)
                        ? EthernetHelper.isNonUniqueIPAddress(cfg, (EthernetBus) getBus(), entries, false)
                        : false
        );
    }
}
