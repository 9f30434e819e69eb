/*
 * Supplies the Ethernet tab of the ECU address view. It shows the five shared base columns, four
 * DoIP columns (5 to 8) and a bus segment column (9), followed by configuration columns from index
 * 10. The DoIP columns return the literal "n/a" for every row. Only the bus segment reads data
 * from the row item here; all other columns are delegated to the superclass.
 */
package de.evrirel.eedb.network.ui.ecuaddressinfo;

import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.JNewSortingTable;

import java.util.ResourceBundle;

/**
 * Modell für die Ethernet-spezifischen Spalten der Adressinform. Komponente; die DoIP-Spalten liefern nur "n/a"
 */
public class EcuAdressEthernetTableModel extends AbstractEcuAdressTableModel
{
    @SuppressWarnings({ "javadoc" })
    private static final int         COL_ADRESS            = 5;

    @SuppressWarnings({ "javadoc" })
    private static final int         COL_IP_ADRESS         = 6;

    @SuppressWarnings({ "javadoc" })
    private static final int         COL_PORT              = 7;

    @SuppressWarnings({ "javadoc" })
    private static final int         COL_VLAN              = 8;

    @SuppressWarnings({ "javadoc" })
    private static final int         COL_BUSSEGMENT        = 9;

    /**
     * ResourceBundle für die GUI-Texte
     */
    protected static final ResourceBundle resGUI = GUIResources.getBundle();

    /**
     * Ten String columns; this length fixes the first configuration column at 10. Unlike the other
     * tabs, the DoIP headers below are literal texts instead of bundle lookups, and resGUI must
     * stay declared first because static initializers run in order.
     */
    private static final Class<?>[] COLUMN_CLASSES_ETHERNET =
    {
          String.class
        , String.class
        , String.class
        , String.class
        , String.class
        , String.class
        , String.class
        , String.class
        , String.class
        , String.class
    };

    /** Spaltennamen der SG-Informationstabelle */
    private static final String[] COLUMN_NAMES_ETHERNET =
    {
          resGUI.getString("SGInformationen.Table.ColumnHeader.ecuid")
        , resGUI.getString("SGInformationen.Table.ColumnHeader.na")
        , resGUI.getString("SGInformationen.Table.ColumnHeader.ssn")
        , resGUI.getString("SGInformationen.Table.ColumnHeader.dk")
        , resGUI.getString("SGInformationen.Table.ColumnHeader.ecuname")
        , "Adresse"
        , "IP-Adresse"
        , "Port"
        , "VLAN"
        , resGUI.getString("SGInformationen.Table.ColumnHeader.bussegment")
    };

    /**
     * Konstruktor
     */
    public EcuAdressEthernetTableModel()
    {
        // Gives each of the ten fixed columns a sorting index equal to its own position.
        super(COLUMN_NAMES_ETHERNET, COLUMN_CLASSES_ETHERNET, createSimpleSortingColumns(COLUMN_CLASSES_ETHERNET.length));
    }

    /**
     * @see de.evrirel.eedb.network.ui.ecuaddressinfo.AbstractEcuAdressTableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int row, int col)
    {
        EcuAdressTableItem ident = getRowObject(row);

        // A missing row object yields an empty cell instead of an exception.
        if (ident == null)
        {
            return null;
        }

        switch(col)
        {
        // All four DoIP columns share one branch and ignore the row contents.
        case COL_ADRESS:
        case COL_IP_ADRESS:
        case COL_PORT:
        case COL_VLAN:
            return "n/a";

        case COL_BUSSEGMENT:
            // The segment label depends on the configuration currently held by UIController.
            return ident.getBus().getNameAndNumber(UIController.getConfiguration());

        default:
            // Handles the base columns 0 to 4 and the configuration columns from 10 upward.
            return super.getValueAt(row, col);
        }

    }

    @Override
    protected String[] getColumnNamesWithoutConfigs()
    {
        return COLUMN_NAMES_ETHERNET;
    }

    @Override
    protected Class<?>[] getColumnClassesWithoutConfigs()
    {
        return COLUMN_CLASSES_ETHERNET;
    }

    /**
     * Erzeugt die Überschriftsspaltengruppen je nach vorhandenen Spalten, ergänzt um die Gruppen "Bus" und "DoIP".
     *
     * @param table Tabelle, in die die Überschriftsspalten der Gruppen eingfügt werden sollen
     */
    @Override
    public void updateHeaderColumns(JNewSortingTable table)
    {
        super.updateHeaderColumns(table);
        table.addHeaderGroup("Bus", COL_BUSSEGMENT, COL_BUSSEGMENT);
        // The DoIP group spans 5 to 8, the same range the Excel sheet merges under DoIP for a
        // sheet named Ethernet.
        table.addHeaderGroup("DoIP", COL_ADRESS, COL_VLAN);
    }
}
