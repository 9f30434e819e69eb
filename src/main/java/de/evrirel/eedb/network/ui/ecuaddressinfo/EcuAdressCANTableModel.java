/*
 * Supplies the CAN tab of the ECU address view. Five base columns (0 to 4) come from the abstract
 * model, and this class adds the CAN-specific columns 5 to 9. Configuration columns appended by
 * setConfigurationColumns start at index 10. getValueAt answers columns 5 to 9 itself and hands
 * every other index to the superclass, which resolves both the base and the configuration columns.
 * updateHeaderColumns adds the Bus and CAN header groups on top of the groups the superclass
 * creates.
 */
package de.evrirel.eedb.network.ui.ecuaddressinfo;

import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.JNewSortingTable;

import java.util.ResourceBundle;

/**
 * Implementiert das Modell für die CAN-spezifischen Spalten der Adressinform. Komponente
 */
public class EcuAdressCANTableModel extends AbstractEcuAdressTableModel
{
    /**
     * Indices 5 to 9 continue directly after the base columns 0 to 4 and must stay aligned with
     * the positions in COLUMN_NAMES_CAN and COLUMN_CLASSES_CAN.
     */
    @SuppressWarnings({ "javadoc" })
    private static final int         COL_CANID            = 5;

    @SuppressWarnings({ "javadoc" })
    private static final int         COL_TPCONNECTION     = 6;

    @SuppressWarnings({ "javadoc" })
    private static final int         COL_TPCHANNEL        = 7;

    @SuppressWarnings({ "javadoc" })
    private static final int         COL_CANMESSAGENAME   = 8;

    @SuppressWarnings({ "javadoc" })
    private static final int         COL_BUSSEGMENT       = 9;

    /**
     * ResourceBundle für die GUI-Texte
     */
    protected static final ResourceBundle resGUI = GUIResources.getBundle();

    /**
     * Holds one entry per fixed column, ten in all; that length makes getFirstConfigColumn()
     * return 10. Static initializers run in textual order, so resGUI must stay declared above
     * COLUMN_NAMES_CAN, which reads from it.
     */
    private static final Class<?>[] COLUMN_CLASSES_CAN =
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
    private static final String[] COLUMN_NAMES_CAN =
    {
          resGUI.getString("SGInformationen.Table.ColumnHeader.ecuid")
        , resGUI.getString("SGInformationen.Table.ColumnHeader.na")
        , resGUI.getString("SGInformationen.Table.ColumnHeader.ssn")
        , resGUI.getString("SGInformationen.Table.ColumnHeader.dk")
        , resGUI.getString("SGInformationen.Table.ColumnHeader.ecuname")
        , resGUI.getString("CANSGInformationen.Table.ColumnHeader.canid")
        , resGUI.getString("CANSGInformationen.Table.ColumnHeader.tpconnection")
        , resGUI.getString("CANSGInformationen.Table.ColumnHeader.tpchannel")
        , resGUI.getString("CANSGInformationen.Table.ColumnHeader.canmessagename")
        , resGUI.getString("SGInformationen.Table.ColumnHeader.bussegment")
    };

    /**
     * Konstruktor
     */
    public EcuAdressCANTableModel()
    {
        // A count of 10 yields the sorting indices {0} to {9}, so each fixed column sorts by
        // itself; configuration columns only get sorting entries once setConfigurationColumns
        // rebuilds them.
        super(COLUMN_NAMES_CAN, COLUMN_CLASSES_CAN, createSimpleSortingColumns(COLUMN_CLASSES_CAN.length));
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
        case COL_CANID:
            return ident.getMsg().getProtocolIdAsHexString();

        case COL_TPCONNECTION:
            return ident.getConnectionName();

        case COL_TPCHANNEL:
            return ident.getChannelName();

        case COL_CANMESSAGENAME:
            return ident.getMsg().getName();

        case COL_BUSSEGMENT:
            // The segment label is built from the configuration currently held by UIController,
            // not from the row's own configurations.
            return ident.getBus().getNameAndNumber(UIController.getConfiguration());

        default:
            // Columns 0 to 4 and every index from 10 upward land here; e.g. with two
            // configurations, column 11 maps to the second one, since 11 minus 10 is 1.
            return super.getValueAt(row, col);
        }
    }

    @Override
    protected String[] getColumnNamesWithoutConfigs()
    {
        return COLUMN_NAMES_CAN;
    }

    @Override
    protected Class<?>[] getColumnClassesWithoutConfigs()
    {
        return COLUMN_CLASSES_CAN;
    }

    /**
     * Erzeugt die Überschriftsspaltengruppen je nach vorhandenen Spalten, ergänzt um die Gruppen "Bus" und "CAN".
     *
     * @param table Tabelle, in die die Überschriftsspalten der Gruppen eingfügt werden sollen
     */
    @Override
    public void updateHeaderColumns(JNewSortingTable table)
    {
        super.updateHeaderColumns(table);
        // The CAN group spans 5 to 8 because the bus segment column 9 gets its own one-column
        // group.
        table.addHeaderGroup("Bus", COL_BUSSEGMENT, COL_BUSSEGMENT);
        table.addHeaderGroup("CAN", COL_CANID, COL_CANMESSAGENAME);
    }
}
