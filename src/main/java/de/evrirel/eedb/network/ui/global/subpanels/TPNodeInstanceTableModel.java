/*
 * Shows the TP node instances of one selected TP channel instance: connection, node parameter set
 * name and physical address in hex. setChannelInstance loads the rows, while addRow(TPConnection)
 * and removeRows change the channel instance and then the rows. getAvailableConnections offers the
 * connections whose channel type matches. Cells are hidden when the factory user may not view the
 * channel instance's owner. Parameter and address are read under the registered configuration.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeParameter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;
import de.tellevo.util.ObfuscatedObject;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class TPNodeInstanceTableModel extends SortableOverColumnsTableModel<TPNodeInstance> implements TableActions {

    public static final int COL_CONNECTION = 0;
    public static final int COL_PARAM = 1;
    public static final int COL_ADRESS = 2;
    private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class };
    private static final String[] COLUMN_NAMES = new String[] { "TP-Connection", "TP-Node-Parametersatz", "TP-Adresse" };
    /**
     * Each row begins with its own column, followed by the other two in the order given to the
     * base class.
     */
    private static final int[][] SORTING_COLUMNS = new int[][] { new int[] { COL_CONNECTION, COL_PARAM, COL_ADRESS }, new int[] { COL_PARAM, COL_CONNECTION, COL_ADRESS },
            new int[] { COL_ADRESS, COL_PARAM, COL_CONNECTION } };

    private TPChannelInstance channelInstance;

    private HashSet<TPChannelType> channelTypes = new HashSet<TPChannelType>();

    public TPNodeInstanceTableModel() {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        TPNodeInstance item = this.getItem(rowIndex);
        // With no channel instance selected, every cell counts as viewable.
        boolean visible = (this.channelInstance != null) ? this.channelInstance.getOwner().isAllowedToView(this.getFactory().getUser()) : true;
        Configuration cfg = UIController.getConfigurationRegistered();
        final TPNodeParameter param = item.getParameter(cfg);
        switch (columnIndex) {
            case COL_CONNECTION:
                return ObfuscatedObject.obfuscate(item.getTPConnection(), !visible);
            case COL_PARAM:
                return ObfuscatedObject.obfuscate(param != null ? param.getName() : "", !visible);
            case COL_ADRESS:
                // The physical address valid under the registered configuration is shown as a hex
                // string.
                return ObfuscatedObject.obfuscate(StringUtilities.toHexString(item.getPhysicalAddress(cfg)), !visible);
        }

        return null;
    }

    private Factory getFactory() {
        return UIController.getUIController().getFactory();
    }

    private TPNodeInstance getItem(int row) {
        return this.getRowObject(row);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Replaces the rows with the node instances of the given channel instance, or with none when
     * it is null, and notifies listeners.
     */
    public void setChannelInstance(TPChannelInstance selectedChannel) {
        this.channelInstance = selectedChannel;
        this.setRowObjects(this.computeNodeInstances());
        this.fireTableDataChanged();
    }

    /**
     * Copies the instances into a new HashSet; a null channel instance yields an empty set.
     */
    private HashSet<TPNodeInstance> computeNodeInstances() {
        HashSet<TPNodeInstance> res = new HashSet<TPNodeInstance>();
        if (this.channelInstance != null) {
            res.addAll(this.channelInstance.getTPNodeInstances());
        }
        return res;
    }

    /**
     * Reads every TPConnection from the factory and keeps those whose channel type isSame as the
     * selected channel instance's type; with no channel instance, or one without a channel type,
     * the result is empty.
     */
    public HashSet<TPConnection> getAvailableConnections() {
        HashSet<TPConnection> res = new HashSet<TPConnection>();
        Collection<? extends TPConnection> all = this.getFactory().readAllObjects(TPConnection.class);
        for (TPConnection conn : all) {
            if (this.channelInstance != null && this.channelInstance.getTPChannelType() != null && this.channelInstance.getTPChannelType().isSame(conn.getTPChannelType())) {
                res.add(conn);
            }
        }
        return res;
    }

    @Override
    public boolean addRow(Integer position) {
        return false;
    }

    /**
     * Needs a selected channel instance. The connection is registered with the factory first. If
     * the channel instance already has a node instance for it under the factory's configuration,
     * nothing changes and false is returned; otherwise the new node instance goes to the top of
     * the table.
     */
    public boolean addRow(TPConnection pConnection) {
        // ensure add only once
        TPConnection conn = this.getFactory().registerObject(pConnection);
        if (this.channelInstance.findTPNodeInstance(conn, this.getFactory().getConfiguration()) != null) {
            return false;
        }
        this.addRowObjectAtBeginning(this.channelInstance.addTPNodeInstance(conn));
        return true;
    }

    /**
     * Removes each selected node instance from the channel instance, then drops all the given rows
     * from the table.
     */
    @Override
    public void removeRows(int[] rowIndexes) {
        List<Integer> del = new ArrayList<Integer>();
        for (int row : rowIndexes) {
            this.channelInstance.removeTPNodeInst(this.getRowObject(row));
            del.add(Integer.valueOf(row));
        }
        int[] dela = new int[del.size()];
        for (int i = 0; i < del.size(); i++) {
            dela[i] = del.get(i);
        }
        super.removeRows(dela);
    }

}
