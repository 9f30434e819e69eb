/*
 * Lists TP matrix entries as rows, showing for the source and target side whether receive and send
 * ports exist, plus the entry's message name. setTPMatrix and setTpFilter both rebuild the rows
 * from the current matrix. Only entries that pass the current filter are kept, and the filter
 * starts as BOTH.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPGUIMatrix;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ArrayList;
import java.util.List;

public class TPConnectionTableModel extends SortableOverColumnsTableModel<TPGUIMatrix.Entry> {

    public static final int COL_SOURCE = 0;
    public static final int COL_NAME = 1;
    public static final int COL_TARGET = 2;

    /**
     * REQUEST and RESPONSE keep entries of that kind, BOTH keeps either, OTHER keeps entries that
     * are neither, and ALL keeps every entry.
     */
    public static enum Filter {
        REQUEST, BOTH, RESPONSE, OTHER, ALL
    };
    private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { String.class, String.class, String.class };
    private static final String[] COLUMN_NAMES = new String[] { "Quelle", "TPL-PDU", "Ziel" };
    private static final int[][] SORTING_COLUMNS = new int[][] { new int[] { COL_SOURCE, COL_NAME, COL_TARGET }, new int[] { COL_NAME, COL_SOURCE, COL_TARGET },
            new int[] { COL_TARGET, COL_NAME, COL_SOURCE } };

    private TPGUIMatrix matrix;

    private Filter tpFilter = Filter.BOTH;

    public TPConnectionTableModel() {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
        this.setInitiallySelectedColumn(COL_NAME);
    }

    /**
     * Builds the side's port label: E for receive ports, S for send ports, E|S when both exist,
     * and an empty string when neither does.
     */
    private String getDirs(TPGUIMatrix.Entry e, TPChannelInstance.Side side) {
        if (e.hasPorts(side, "RECV")) {
            if (e.hasPorts(side, "SEND")) {
                return "E|S";
            } else {
                return "E";
            }
        } else {
            if (e.hasPorts(side, "SEND")) {
                return "S";
            } else {
                return "";
            }
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        TPGUIMatrix.Entry e = this.getRowObject(rowIndex);
        switch (columnIndex) {
            case COL_SOURCE:
                return this.getDirs(e, TPChannelInstance.Side.SRC);
            case COL_NAME:
                return e.getMessage().getName();
            case COL_TARGET:
                return this.getDirs(e, TPChannelInstance.Side.TRG);
        }
        return null;
    }

    public void setTPMatrix(TPGUIMatrix matrix) {
        this.matrix = matrix;
        this.updateRowObjects();
    }

    private boolean accept(TPGUIMatrix.Entry e) {
        switch (this.tpFilter) {
            case REQUEST:
                return e.isRequest();
            case RESPONSE:
                return e.isResponse();
            case BOTH:
                // Uses the non-short-circuit |, so both checks run; the result equals that of ||.
                return e.isResponse() | e.isRequest();
            case OTHER:
                return !e.isResponse() && !e.isRequest();
            // ALL falls through to here and accepts every entry.
            default:
                return true;
        }
    }

    /**
     * With no matrix the table becomes empty; otherwise entries are taken in the order the matrix
     * returns them.
     */
    private void updateRowObjects() {
        List<TPGUIMatrix.Entry> res = new ArrayList<TPGUIMatrix.Entry>();
        if (this.matrix != null) {
            for (TPGUIMatrix.Entry e : this.matrix.getEntries()) {
                if (this.accept(e)) {
                    res.add(e);
                }
            }
        }
        this.setRowObjects(res);
    }

    public Filter getTpFilter() {
        return this.tpFilter;
    }

    public void setTpFilter(Filter filter) {
        this.tpFilter = filter;
        this.updateRowObjects();
    }

}
