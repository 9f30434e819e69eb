package de.evrirel.eedb.network.ui.ecuaddressinfo;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract Modell für alle Registerkarten die in den Adressinform. Komponenten angezeigt werden. Je nach Registerkarte
 * werden dabei unterschiedliche Daten angezeigt
 */
public abstract class AbstractEcuAdressTableModel extends SortableOverColumnsTableModel<EcuAdressTableItem>
{
    /**
     * Spalten, die in allen Registerkarten der Adressinform. Komponenten vorkommen (und deshalb nicht implementiert
     * werden, sondern je Register zentral)
     */

    public static final int COL_ECUID     = 0;
    public static final int COL_NA        = 1;
    public static final int COL_SSN       = 2;
    public static final int COL_DK        = 3;
    public static final int COL_ECUNAME   = 4;
    private List<Configuration> configurations = new ArrayList<>();

    /**
     * Konstruktor
     */
    public AbstractEcuAdressTableModel()
    {
        super();
    }

    /**
     * Konstruktor
     *
     * @param pColumnNames Spaltennamen
     * @param tmpTypes Spaltentypen
     * @param sortingColumns Sortierspaltenindizes
     */
    public AbstractEcuAdressTableModel(String[] pColumnNames, Class<?>[] tmpTypes, int[][] sortingColumns)
    {
        super(pColumnNames, tmpTypes, sortingColumns);
    }

    /**
     * Erstellt aus der Anzahl der Sortierspalten die int[][], die dem SortableOverColumnModel übergeben werden muss.
     * Spaltenindex m wird auf Sortierindex m gemappt
     *
     * @param columnCount Anzahl Sortierspalten
     */
    protected static int[][] createSimpleSortingColumns(int columnCount)
    {
        // Each column sorts only by itself: for 3 columns the result is {{0},{1},{2}}. A count of
        // 0 gives an empty array.
        int[][] sortingColumns = new int[columnCount][];

        for (int i = 0; i < sortingColumns.length; i++)
        {
            sortingColumns[i] = new int[] { i };
        }

        return sortingColumns;
    }

    /**
     * Fügt ein Objekt in das zugrundeliegende Datenmodell ein, falls der Benutzer sich die Komponente ansehen darf.
     *
     * @param rowData Objekt
     */
    public void addRow(EcuAdressTableItem rowData)
    {
        UserAsRole user = UIController.getUIController().getFactory().getUser();

        // Rows that do not implement IVisibility are always added; the others only when the
        // current user may view them. The user is looked up again for every row.
        if (!(rowData instanceof IVisibility) || ((IVisibility) rowData).isAllowedToView(user))
        {
            getRowObjects().add(rowData);
        }
    }

    protected abstract String[] getColumnNamesWithoutConfigs();

    protected abstract Class<?>[] getColumnClassesWithoutConfigs();

    /**
     * @return Index der ersten Konfigurationsspalte
     */
    protected int getFirstConfigColumn()
    {
        // Configuration columns start right after the fixed columns, so with the 10 fixed columns
        // of the subclasses the first configuration column is 10.
        return getColumnNamesWithoutConfigs().length;
    }

    /**
     * Berechnet die Namen der Konfigurationsspalten. Muss angepasst werden, sobald sich die Konfigurationen ändern
     *
     * @param configs Konfiguration
     */
    public void setConfigurationColumns(List<Configuration> configs)
    {
        // The list is kept by reference rather than copied, so getValueAt and updateHeaderColumns
        // see later changes to the caller's list. Names, classes and sorting columns must then be
        // rebuilt in this order so that getColumnCount already counts the configuration columns.
        configurations = configs;

        setColumnNames(calculateColumnNames());
        setColumnClasses(calculateColumnClasses());

        setSortingColumns(createSimpleSortingColumns(getColumnCount()));

        // The structure event lets views rebuild their columns; the data event then repaints the
        // rows.
        fireTableStructureChanged();
        fireTableDataChanged();
    }

    /**
     * erzeugt die Spaltennamen unterteilt in ECU, Bus, CAN und Konfiguration
     */
    private String[] calculateColumnNames()
    {
        List<String> colNames = new ArrayList<>();

        for (String col : getColumnNamesWithoutConfigs())
        {
            colNames.add(col);
        }

        for (Configuration cfg : configurations)
        {
            // The names follow the order of the configurations list, and that order is the same
            // one getValueAt uses to map a column back to its configuration.
            colNames.add(cfg.getExtendedName());
        }

        return colNames.toArray(new String[] {});
    }

    /**
     * Hinweis: Grundsätzlich wäre es schöner, wenn hier der Typ der ersten zumindest einer Zelle genommen wird, in der
     * diese Spalte vorkommt
     */
    private Class<?>[] calculateColumnClasses()
    {
        List<Class<?>> colClasses = new ArrayList<>();

        for (Class<?> cls : getColumnClassesWithoutConfigs())
        {
            colClasses.add(cls);
        }

        // There is one String column per configuration, matching the "S", "E" or "S/E" text
        // returned by getConfigInfo.
        for (int i = 0; i < configurations.size(); i++)
        {
            colClasses.add(String.class);
        }

        return colClasses.toArray(new Class<?>[] {});
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int row, int col)
    {
        EcuAdressTableItem ident = getRowObject(row);

        if (ident == null)
        {
            return null;
        }

        // Every index from the first configuration column on is mapped to a configuration, so with
        // 10 fixed columns, column 12 reads configurations.get(2).
        if (col >= getFirstConfigColumn())
        {
            return ident.getConfigInfo(configurations.get(col - getFirstConfigColumn()));
        }
        else
        {
            switch (col)
            {
            case COL_ECUID:
                return ident.getEcu().getProtocolIdAsHexString();

            case COL_NA:
                return ident.getNA();

            case COL_SSN:
                return ident.getSSN();

            case COL_DK:
                return ident.getDiagnosticClass();

            case COL_ECUNAME:
                return ident.getEcu().getName();

            default:
                // Fixed columns above COL_ECUNAME that reach this point have no handler here; the
                // subclasses catch their own columns before delegating.
                throw new IllegalStateException("Parameter col is greater than the number of columns");
            }
        }
    }

    /**
     * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
     *      Keine Zelle ist editierbar
     */
    @Override
    @SuppressWarnings({ "SS_SHOULD_BE_STATIC", "javadoc" })
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    /**
     * Entfernt alle Zeilen aus dem Datenmodell
     */
    public void clearRows()
    {
        setRowObjects(new ArrayList<EcuAdressTableItem>());
    }

    /**
     * Erzeugt die Überschriftsspaltengruppen je nach vorhandenen Spalten.
     *
     * @param table Tabelle, in die die Überschriftsspalten der Gruppen eingfügt werden sollen
     */
    public void updateHeaderColumns(JNewSortingTable table)
    {
        table.addHeaderGroup("ECU-Information", COL_ECUID, COL_ECUNAME);
        if (!configurations.isEmpty())
        {
            // The group covers the last configuration column inclusively: with 10 fixed columns
            // and 3 configurations it spans columns 10 to 12. It is skipped when the list is
            // empty, so the range never runs backwards.
            table.addHeaderGroup("Konfiguration", getFirstConfigColumn(), (getFirstConfigColumn() + configurations.size() - 1));
        }
    }

}
