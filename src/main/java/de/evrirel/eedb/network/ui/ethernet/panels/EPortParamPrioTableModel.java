package de.evrirel.eedb.network.ui.ethernet.panels;

import de.evrirel.eedb.network.businessobjects.ethernet.AbstractPortParameter;
import de.evrirel.eedb.network.businessobjects.global.EPortParamPriority;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.global.subpanels.AbstractPositionableTableModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

/**
 * TableModel für die Informationen zur Priorisierung auf einem bestimmten Port
 * 
 */
public class EPortParamPrioTableModel extends AbstractPositionableTableModel<EPortParamPriority>
{
    /** der Portparameter fuer den die Informationen zur Priorisierung geholt werden */
    private AbstractPortParameter portParam;
    
    /** ResourceBundle fuer das GUI */
    private static ResourceBundle resGUI = GUIResources.getBundle();
    
    private static final String COLUMN_NAMES[] =
        {resGUI.getString("EthernetPortParameter.Label.Prio"),
            resGUI.getString("EthernetPortParameter.Label.WindowSize"),
            resGUI.getString("EthernetPortParameter.Label.MaxDataVolume"),
            resGUI.getString("EthernetPortParameter.Label.Filtering")};
    
    /**
     * Must stay parallel to COLUMN_NAMES and to the cases in getValueAt and setValueAt.
     */
    private static final Class COLUMN_CLASSES[] = {Integer.class, Integer.class, Integer.class, Boolean.class};
    
    /**
     * One sort key per column: each starts with that column and then rotates through the others,
     * e.g. column 2 sorts by 2, 3, 0, 1.
     */
    private static final int[][] SORTING_COLUMNS = {{0, 1, 2, 3}, {1, 2, 3, 0}, {2, 3, 0, 1}, {3, 0, 1, 2}};
    
    /** gibt an ob Filterung auf dem Port aktiviert ist */
    private boolean filteringOn;
    
    /**
     * Erzeugt ein model, das die Informationen über die Priorisierung auf einem Port darstellt.
     */
    public EPortParamPrioTableModel()
    {
        super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
    }
    
    /**
     * @return der Portparameter, dessen Priorisierung angezeigt wird
     */
    public AbstractPortParameter getPortParameter()
    {
        return portParam;
    }
    
    /**
     * @param rowIndex der zu benutzende Tabelleneintrag
     * @return das PortParamPriority Objekt aus der Liste
     */
    public EPortParamPriority getPortParamPrio(int rowIndex)
    {
        return getRowObject(rowIndex);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValueAt(int row, int col)
    {
        EPortParamPriority portParamPrio = getPortParamPrio(row);
        
        switch (col)
        {
            case 0:
                return portParamPrio.getPriority();
            case 1:
                return portParamPrio.getWindowSize();
            case 2:
                return portParamPrio.getMaxDataVolume();
            case 3:
                return portParamPrio.isFiltering();
        
            default:
                throw new IllegalStateException("Parameter col is greater than the number of columns");
        }
    }
    
    /**
     * Die Prioritaet ist nie editierbar. Die Filtering-Spalte ist editierbar, wenn Filterung aktiviert ist; die
     * uebrigen Spalten zusaetzlich nur, wenn die Zeile selbst gefiltert wird.
     * 
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        if (columnIndex == 0)
            return false;
        
        if (columnIndex == 3)
            return isFilteringOn();
        
        // Window size and data volume are editable only when filtering is on for the port and on
        // this row.
        return (isFilteringOn() && getPortParamPrio(rowIndex).isFiltering());
    }
    
    /**
     * @return der filteringOn
     */
    public boolean isFilteringOn()
    {
        return filteringOn;
    }
    
    /**
     * @param filteringOn
     *            legt fest ob Filterung aktiviert ist
     */
    public final void setFilteringOn(boolean filteringOn)
    {
        this.filteringOn = filteringOn;
    }

    /**
     * Setzt den Portparameter, dessen Priorisierung in der Tabelle angezeigt werden soll.
     * 
     * @see #updateData()
     * @param newPortparam
     *            Portparameter, dessen Priorisierung angezeigt werden soll
     */
    public void setPortParameter(AbstractPortParameter newPortparam)
    {
        portParam = newPortparam;
        updateData();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        EPortParamPriority portParamPrio = getPortParamPrio(rowIndex);
        
        if (columnIndex == 1) // Fenstergroesse
        {
            try
            {
                // Negative numbers are ignored and null clears the value; the cell is refreshed
                // either way, so rejected input disappears from view.
                if (aValue == null || ((Integer) aValue).intValue() >= 0)
                    portParamPrio.setWindowSize((Integer) aValue);

                fireTableCellUpdated(rowIndex, columnIndex);
            }
            catch (IllegalArgumentException iae)
            {
                iae.printStackTrace();
                // nothing to do
            }
        }
        else if (columnIndex == 2) // Weiterleitungsdatenmenge
        {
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
        }
        else if (columnIndex == 3) // Filtering
        {
            try
            {
                // A non-Boolean value throws ClassCastException, which is not caught here.
                portParamPrio.setFiltering((Boolean) aValue);
                
                fireTableCellUpdated(rowIndex, columnIndex);
            }
            catch (IllegalArgumentException iae)
            {
                iae.printStackTrace();
                // nothing to do
            }
        }
        else if (columnIndex > 3)
        {
            // Columns 0 and 3 or below that match no branch are ignored; only indexes above 3 are
            // an error.
            throw new IllegalStateException("Parameter col is greater than the number of columns");
        }
        // This notifies again for every column, including the ignored column 0.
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
            // The list is copied before sorting so the port parameter's list keeps its own order.
            List<EPortParamPriority> temp = new ArrayList<EPortParamPriority>(getPortParameter().getPriorities());
            Collections.sort(temp);
            setRowObjects(temp);
        }
        else
            setRowObjects((Collections.EMPTY_LIST));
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
        // Rows are defined by the port parameter; the table cannot add them.
        throw new UnsupportedOperationException("Operation not allowed!");
    }
}
