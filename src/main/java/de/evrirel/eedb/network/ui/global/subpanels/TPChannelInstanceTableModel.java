/*
 * Backs a table of the TP channel instances of one ECU, one row per instance, showing channel type
 * name, parameter set name, side and software type. setECU loads the rows, while
 * addRow(TPChannelType) and removeRows change the ECU first and then the rows. Name, parameter and
 * side cells are hidden together when the factory user may not view the ECU. Parameter, side and
 * software type are read under the registered configuration.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.IllegalRemoveTPChannelInstanceException;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;
import de.tellevo.util.ObfuscatedObject;

import java.util.ArrayList;
import java.util.List;

public class TPChannelInstanceTableModel extends SortableOverColumnsTableModel<TPChannelInstance> implements TableActions {

    public static final int COL_CHANNEL = 0;
    public static final int COL_PARAM = 1;
    public static final int COL_DIRECTION = 2;
    public static final int COL_SOFTWARE = 3;
    /**
     * Labels shown in the side column: SOURCE when the instance reports itself as source, TARGET
     * otherwise.
     */
    private static final String TARGET = "Zielseite";
    private static final String SOURCE = "Quellseite";
    private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class, Object.class };
    private static final String[] COLUMN_NAMES = new String[] { "TP-Channel-Typ", "TP-Channel-Parametersatz", "TP-Seite", "TP-Software" };
    /**
     * Each row starts with its own column and then lists the remaining columns in the order handed
     * to the base class after it.
     */
    private static final int[][] SORTING_COLUMNS = new int[][] { new int[] { COL_CHANNEL, COL_PARAM, COL_DIRECTION, COL_SOFTWARE },
            new int[] { COL_PARAM, COL_CHANNEL, COL_DIRECTION, COL_SOFTWARE }, new int[] { COL_DIRECTION, COL_PARAM, COL_CHANNEL, COL_SOFTWARE },
            new int[] { COL_SOFTWARE, COL_PARAM, COL_CHANNEL, COL_DIRECTION } };

    private ECU ecu;

    public TPChannelInstanceTableModel() {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        TPChannelInstance item = this.getItem(rowIndex);
        // Without an ECU every cell counts as viewable.
        boolean visible = (this.ecu != null) ? this.ecu.isAllowedToView(this.getFactory().getUser()) : true;
        Configuration cfg = UIController.getConfigurationRegistered();
        final TPChannelParameter param = item.getParameter(cfg);
        switch (columnIndex) {
            case COL_CHANNEL:
                // A missing channel type or parameter set shows as an empty string rather than
                // null.
                return ObfuscatedObject.obfuscate(item.getTPChannelType() != null ? (item.getTPChannelType().getName()) : "", !visible);
            case COL_PARAM:
                return ObfuscatedObject.obfuscate(param != null ? param.getName() : "", !visible);
            case COL_DIRECTION:
                return ObfuscatedObject.obfuscate(item.getIsSource(cfg) ? SOURCE : TARGET, !visible);
            case COL_SOFTWARE:
                // Software type is returned as its raw value and is never hidden, matching the
                // Object column class.
                return item.getSoftwareTypePrim(cfg).getValue();
        }

        return null;
    }

    private Factory getFactory() {
        return UIController.getUIController().getFactory();
    }

    private TPChannelInstance getItem(int row) {
        return this.getRowObject(row);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Loads every instance the ECU returns from the overload taking ECU.TPType, called with a null
     * type, and replaces all rows; the ECU must not be null here.
     */
    public void setECU(ECU pECU) {
        this.ecu = pECU;
        this.setRowObjects(this.ecu.getTpChannelInstances((ECU.TPType) null));
        this.fireTableDataChanged();
    }

    @Override
    public boolean addRow(Integer position) {
        return false;
    }

    /**
     * Creates the instance on the ECU first and puts the returned object at the top of the table;
     * always reports success.
     */
    public boolean addRow(TPChannelType pChannelType) {
        TPChannelInstance channelInst = this.ecu.addTpChannelInstance(pChannelType);
        this.addRowObjectAtBeginning(channelInst);
        return true;
    }

    /**
     * Tries to remove each selected instance from the ECU; when the ECU refuses with
     * IllegalRemoveTPChannelInstanceException, the message is shown and that row stays. Only rows
     * removed from the ECU are passed on, so with rows 1 and 3 selected and row 3 refused, only
     * row 1 leaves the table.
     */
    @Override
    public void removeRows(int[] rowIndexes) {
        List<Integer> del = new ArrayList<Integer>();
        for (int row : rowIndexes) {
            try {
                this.ecu.removeTpChannelInst(this.getRowObject(row));
            } catch (IllegalRemoveTPChannelInstanceException ex) {
                EEDBOptionPane.showMessageDialog(ex);
                continue;
            }
            del.add(Integer.valueOf(row));
        }
        int[] dela = new int[del.size()];
        for (int i = 0; i < del.size(); i++) {
            dela[i] = del.get(i);
        }
        super.removeRows(dela);
    }

}
