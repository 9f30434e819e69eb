/*
 * Presents each packet-priority entry of one port parameter as a table row with six columns: queue
 * number, priority, queue size, shaper type, window size and maximum data volume. setPortParameter
 * stores the parameter and calls updateData, which copies the parameter's packet priorities, sorts
 * the copy and hands it to the base class as the row list. getValueAt and setValueAt then read and
 * write those row objects by index. Edits go straight into the priority objects, and rows cannot
 * be added through this model.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import de.evrirel.eedb.network.businessobjects.ethernet.AbstractPortParameter;
import de.evrirel.eedb.network.businessobjects.global.EPortParamPacketsPriority;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.global.subpanels.AbstractPositionableTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

/**
 * TableModel für die Informationen zur Priorisierung der Pakete fuer einen bestimmten Port
 * 
 */
public class EPortParamPacketsPrioTableModel extends AbstractPositionableTableModel<EPortParamPacketsPriority>
{
    /** der Portparameter fuer den die Informationen zu Paketpriorisierung geholt werden */
    private AbstractPortParameter portParam;
    
    /** ResourceBundle fuer das GUI */
    private static ResourceBundle resGUI = GUIResources.getBundle();
    
    /**
     * Labels are read once when the class loads, and ResourceBundle.getString throws for a key
     * missing from the GUI bundle, so class initialization would fail. The order here must match
     * COLUMN_CLASSES and the column cases in getValueAt and setValueAt.
     */
    private static final String COLUMN_NAMES[] =
        {resGUI.getString("EthernetPortParameter.Label.QueueNr"),
            resGUI.getString("EthernetPortParameter.Label.Prio"),
            resGUI.getString("EthernetPortParameter.Label.QueueSize"),
            resGUI.getString("EthernetPortParameter.Label.ShaperType"),
            resGUI.getString("EthernetPortParameter.Label.WindowSize"),
            resGUI.getString("EthernetPortParameter.Label.MaxDataVolume")};
    
    /**
     * Column 1 (priority) is typed as String while the numeric columns are Integer. setValueAt
     * casts incoming values for columns 2 to 5 to the class listed here, so editors must deliver
     * exactly these types.
     */
    private static final Class COLUMN_CLASSES[] =
        {Integer.class, String.class, Integer.class, EPortParamPacketsPriority.ShaperType.class, Integer.class,
            Integer.class};
    
    /**
     * A single entry listing all six column indexes, passed unchanged to the base class
     * constructor.
     */
    private static final int[][] SORTING_COLUMNS = {{0, 1, 2, 3, 4, 5}};
    
    /**
     * Erzeugt ein model, das die Informationen über die Paketpriorisierung auf einem Port darstellt.
     */
    public EPortParamPacketsPrioTableModel()
    {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
    }
    
    /**
     * @return der Portparameter, dessen Paketpriorisierung angezeigt wird
     */
    public AbstractPortParameter getPortParameter()
    {
        return portParam;
    }
    
    /**
     * @param rowIndex der zu benutzende Tabelleneintrag
     * @return das PortParamPacketsPriority Objekt aus der Liste
     */
    public EPortParamPacketsPriority getPortParamPacketsPrio(int rowIndex)
    {
        return getRowObject(rowIndex);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValueAt(int row, int col)
    {
        // The row index is resolved through the base class's row list, so it must lie within the
        // rows last set by updateData.
        EPortParamPacketsPriority portParamPrio = getPortParamPacketsPrio(row);
        
        switch (col)
        {
            case 0:
                return portParamPrio.getQueueNr();
            
            case 1:
                return portParamPrio.getPriority();
                
            case 2:
                return portParamPrio.getQueueSize();
                
            case 3:
                return portParamPrio.getShaperType();
                
            case 4:
                return portParamPrio.getWindowSize();
                
            case 5:
                return portParamPrio.getMaxDataVolume();
        
            default:
                // Any column outside 0 to 5 ends here.
                throw new IllegalStateException("Parameter col is greater than the number of columns");
        }
    }
    
    /**
     * Alle Spalten ausser der Queue-Nummer sind editierbar.
     * 
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        if (columnIndex == 0)
            return false;
        
        return true;
    }
    
    /**
     * Setzt den Portparameter, dessen Paketpriorisierung in der Tabelle angezeigt werden soll.
     * 
     * @see #updateData()
     * @param newPortparam
     *            Portparameter, dessen Paketpriorisierung angezeigt werden soll
     */
    public void setPortParameter(AbstractPortParameter newPortparam)
    {
        portParam = newPortparam;
        // Reloading at once keeps the rows in step with the parameter just set; passing null
        // empties the table.
        updateData();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        EPortParamPacketsPriority portParamPrio = getPortParamPacketsPrio(rowIndex);
        
        switch (columnIndex)
        {
            case 2: // QueueSize
                try
                {
                    // null goes to the setter as is. A negative number is dropped silently, yet
                    // the cell event below still fires, so the view shows the old value again. A
                    // value that is not an Integer throws ClassCastException, which this catch
                    // does not trap; only an IllegalArgumentException from the setter is caught
                    // and printed.
                    if (aValue == null || ((Integer) aValue).intValue() >= 0)
                        portParamPrio.setQueueSize((Integer) aValue);
                    
                    fireTableCellUpdated(rowIndex, columnIndex);
                }
                catch (IllegalArgumentException iae)
                {
                    iae.printStackTrace();
                    // nothing to do
                }
                break;
            
            case 3: // ShaperType
                try
                {
                    // No range check here: any ShaperType constant or null goes to the setter, and
                    // an IllegalArgumentException it throws is printed and otherwise ignored.
                    portParamPrio.setShaperType((EPortParamPacketsPriority.ShaperType) aValue);
                    
                    fireTableCellUpdated(rowIndex, columnIndex);
                }
                catch (IllegalArgumentException iae)
                {
                    iae.printStackTrace();
                    // nothing to do
                }
                break;
            
            case 4: // WindowSize
                try
                {
                    if (aValue == null || ((Integer) aValue).intValue() >= 0)
                        portParamPrio.setWindowSize((Integer) aValue);
                    
                    fireTableCellUpdated(rowIndex, columnIndex);
                }
                catch (IllegalArgumentException iae)
                {
                    iae.printStackTrace();
                    // nothing to do
                }
                break;
                
            case 5: // MaxDataVolume
                try
                {
                    if (aValue == null || ((Integer) aValue).intValue() >= 0)
                        portParamPrio.setMaxDataVolume((Integer) aValue);
                    
                    fireTableCellUpdated(rowIndex, columnIndex);
                }
                catch (IllegalArgumentException iae)
                {
                    iae.printStackTrace();
                    // nothing to do
                }
                break;
        
            default:
                // Columns 0 and 1 arrive here and leave the row unchanged; indexes above 5 throw.
                if (columnIndex > 3)
                    throw new IllegalStateException("Parameter col is greater than the number of columns");
        }
        
        // Fires for every call that did not throw, including ignored columns and rejected values,
        // so the view redraws the cell from the row object.
        fireTableCellUpdated(rowIndex, columnIndex);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void updateData()
    {
        if(getPortParameter() != null)
        {
            // Copying before sorting leaves the parameter's own collection in its order.
            // Collections.sort uses the natural ordering of EPortParamPacketsPriority, so the rows
            // appear in that order however the parameter stores them.
            List<EPortParamPacketsPriority> temp = new ArrayList<EPortParamPacketsPriority>(getPortParameter()
                    .getPacketPriorities());
            Collections.sort(temp);
            setRowObjects(temp);
        }
        else
        {
            // Without a parameter the table shows no rows; the shared immutable empty list is used
            // rather than a new one.
            setRowObjects(Collections.EMPTY_LIST);
        }
    }
    
    /**
     * Unterstützt {@link #addRow(Integer)} von {@link AbstractPositionableTableModel} nicht und wirft eine
     * {@link UnsupportedOperationException}.
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean addRow(Integer rowPos)
    {
        // Rows come only from the port parameter via updateData, so inserting one through the
        // table is refused.
        throw new UnsupportedOperationException("Operation not allowed!");
    }
}
