/*
 * Table model listing the PDU positions of one frame, one row each with number, PDU name, offset,
 * data length, header length and the PDU's protocol ID in hex. setFrame stores the frame and
 * reloads the rows from its PDU positions. The factory must be set before rows are added or
 * removed, since both paths pass it on. Adding goes through a PDU list dialog that receives this
 * model, while addRow(Object) puts the PDU into the frame, sets initial values on its triggering
 * in each frame instance and appends the row. Removing takes rows out first and then the positions
 * from the frame, restoring rows whose removal the frame rejects.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import de.evrirel.eedb.network.businessobjects.can.CANFrame;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.IllegalRemovePDUPositionException;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.global.subpanels.AbstractPositionableTableModel;
import de.evrirel.eedb.network.util.ElementHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

public class FrameTableModel extends AbstractPositionableTableModel<PDUPosition> {

    /**
     * May be null; updateData then shows no rows.
     */
    private Frame frame;
    private Factory factory;

    private static ResourceBundle resGUI = GUIResources.getBundle();
    private static final String[] COLUMN_NAMES = new String[] {
            resGUI.getString("EthernetFrame.Table.ColumnHeader.Nr"),
            resGUI.getString("EthernetFrame.Table.ColumnHeader.PDU"),
            resGUI.getString("EthernetFrame.Table.ColumnHeader.Offset"),
            resGUI.getString("EthernetFrame.Table.ColumnHeader.DataLength"),
            resGUI.getString("EthernetFrame.Table.ColumnHeader.HeaderLength"),
            resGUI.getString("EthernetFrame.Table.ColumnHeader.ID") };
    private static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { Integer.class, String.class,
            Integer.class, Integer.class, Integer.class, Integer.class
    };
    private static final int[][] SORTING_COLUMNS = new int[][] {
    // index Col Nr
            {0},  //  0 order by index
            // index Col PDU
            {1, 0}, //  1 order by PDU
            // index Col Offset
            {2, 3},  //  2 Primary order by offset, secondary order by data length
            // index Col Data Length
            {3, 2},  //  3 Primary order by data length, secondary order by offset
            // index Col Header Length
            {4, 3},  //  4 Primary order by header length, secondary order by data length
            // index Col ID 
            {5, 1} //  5 Primary order by ID, secondary order by PDU name
    };

    public FrameTableModel() {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
    }

    @Override
    public boolean addRow(final Integer position) {
        // Opens a PDU list dialog in context mode with this model passed in; the result only
        // reports whether the user confirmed a selection, and this method adds no row itself.
        final PduListDialog dialog = new PduListDialog(MainController.getDefaultParentStaticFrame(), this.factory, this);
        dialog.setConfigMode(ConfigMode.CONTEXT);
        dialog.open();
        if (dialog.hasBeenCanceled() || dialog.getSelectedObject() == null) {
            return false;
        }
        return true;
    }

    public boolean addRow(final Object row) {
        TriggeredMessage pdu = (TriggeredMessage) row;
        // The PDU is placed in the frame first; then each instance of the frame gets initial
        // values on its triggering for this PDU, with the "Ethernet" argument, before the row is
        // added.
        PDUPosition pduPosition = getFrame().addPDU(pdu);
        for (FrameInstance inst : getFrame().getFrameInstances()) {
            final MessageTriggering triggering = inst.findTriggeringFor(pdu);
            ElementHelper.setIniValues(triggering, factory, "Ethernet");
        }

        this.addRowObject(pduPosition);
        return true;
    }

    public Frame getFrame() {
        return frame;
    }

    /**
     * A null frame fails both instanceof tests and yields EthernetPDU.class, like any frame that
     * is neither CAN nor FlexRay.
     */
    public Class<? extends TriggeredMessage> getPDUClass() {
        if (frame instanceof CANFrame) {
            return CANMessage.class;
        } else if (frame instanceof FlexRayFrame) {
            return PDU.class;
        } else {
            return EthernetPDU.class;
        }
    }

    public PDUPosition getPDUPosition(final int row) {
        return getRowObject(row);
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        PDUPosition pduPosition = getPDUPosition(row);
        switch (col) {
        case 0:
            return pduPosition.getNr();
        case 1:
            return pduPosition.getPdu().getName();
        case 2:
            return pduPosition.getOffset();
        case 3:
            return pduPosition.getDataLength();
        case 4:
            return pduPosition.getHeaderLength();
        case 5:
            // Null when the PDU has no protocol ID, so the cell stays empty instead of showing a
            // hex string.
            return pduPosition.getPdu().getProtocolId() != null ? pduPosition.getPdu().getProtocolIdAsHexString() : null;
        default:
            throw new IllegalStateException("Parameter col is greater than the number of columns");
        }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // Only the offset column of a frame with a static layout is editable; all other cells, and
        // every cell of other frames, stay read-only.
        return columnIndex == 2 && getFrame().isStaticLayout();
    }

    @Override
    public void removeRows(final int[] rowIndexes) {
        // Positions are captured before super.removeRows, because removing rows shifts the
        // indexes; the HashSet also drops repeated indexes.
        Set<PDUPosition> pduPositionstoBeRemoved = new HashSet<PDUPosition>();
        for (int rowIndexe : rowIndexes) {
            pduPositionstoBeRemoved.add(getPDUPosition(rowIndexe));
        }
        try {

            super.removeRows(rowIndexes);
            for (Iterator<PDUPosition> it = pduPositionstoBeRemoved.iterator(); it.hasNext();) {
                PDUPosition pduPosition = it.next();
                getFrame().removePDUPosition(factory, pduPosition);
                // Each position leaves the set once the frame has removed it, so after a failure
                // the set holds only the failing position and those not yet tried. Example: set
                // {A, B, C}, A is removed, B throws: A stays gone, while B and C are added back as
                // rows. HashSet order decides which positions are tried first.
                it.remove();
            }
        } catch (IllegalRemovePDUPositionException ex) {
            for (PDUPosition pos : pduPositionstoBeRemoved) {
                addRowObject(pos);
            }
            EEDBOptionPane.showMessageDialog(ex);
        }

        // Fired on both paths, so the view redraws after rows were removed or restored.
        fireTableDataChanged();
    }

    public void setFrame(final Frame newFrame) {
        this.frame = newFrame;
        updateData();
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        // Only the offset is written, and the value must be an Integer, matching the class
        // declared for column 2. Edits to columns 0, 1, 3, 4 and 5 are ignored, and only indexes
        // above 5 throw.
        if (columnIndex == 2) {
            getPDUPosition(rowIndex).setOffset((Integer) aValue);
        } else if (columnIndex > 5) {
            throw new IllegalStateException("Parameter col is greater than the number of columns");
        }
    }

    @Override
    public void updateData() {
        if (getFrame() != null) {
            // The same list serves as the ordering and as the rows; with no frame only the rows
            // are reset to empty.
            setOrderedList(getFrame().getPDUPositions());

            setRowObjects(getFrame().getPDUPositions());
        } else {
            setRowObjects(Collections.<PDUPosition> emptyList());
        }
    }

    public void setFactory(final Factory factory) {
        this.factory = factory;
    }
}
