/*
 * Supplies the FlexRay tab of the ECU address view. It shows the five shared base columns, the
 * FlexRay columns PDU, TP address, TP connection and channel (5 to 8), and a bus segment column
 * (9). Configuration columns follow from index 10. getValueAt resolves columns 5 to 9 from the row
 * item and passes every other index to the superclass. The header groups are stacked on top of
 * those the superclass creates.
 */
package de.evrirel.eedb.network.ui.ecuaddressinfo;

import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.table.JNewSortingTable;

import java.util.ResourceBundle;

/**
 * Implementiert das Modell für die FlexRay-spezifischen Spalten der Adressinform. Komponente
 */
public class EcuAdressFlexRayTableModel extends AbstractEcuAdressTableModel
{
    /**
     * Indices 5 to 9 follow the base columns 0 to 4 and must match the order of
     * COLUMN_NAMES_FLEXRAY.
     */
    @SuppressWarnings({ "javadoc" })
    private static final int         COL_PDU              = 5;

    @SuppressWarnings({ "javadoc" })
    private static final int         COL_TPADRESS         = 6;

    @SuppressWarnings({ "javadoc" })
    private static final int         COL_TPCONNECTION     = 7;

    @SuppressWarnings({ "javadoc" })
    private static final int         COL_CHANNEL          = 8;

    @SuppressWarnings({ "javadoc" })
    private static final int         COL_BUSSEGMENT       = 9;

    /**
     * ResourceBundle für die GUI-Texte
     */
    protected static final ResourceBundle resGUI = GUIResources.getBundle();

    /**
     * Ten String columns, so configuration columns begin at index 10. resGUI must stay declared
     * above COLUMN_NAMES_FLEXRAY because static initializers run in textual order.
     */
    private static final Class<?>[] COLUMN_CLASSES_FLEXRAY =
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
    private static final String[] COLUMN_NAMES_FLEXRAY =
    {
          resGUI.getString("SGInformationen.Table.ColumnHeader.ecuid")
        , resGUI.getString("SGInformationen.Table.ColumnHeader.na")
        , resGUI.getString("SGInformationen.Table.ColumnHeader.ssn")
        , resGUI.getString("SGInformationen.Table.ColumnHeader.dk")
        , resGUI.getString("SGInformationen.Table.ColumnHeader.ecuname")
        , resGUI.getString("FlexRaySGInformationen.Table.ColumnHeader.pdu")
        , resGUI.getString("FlexRaySGInformationen.Table.ColumnHeader.tpadresse")
        , resGUI.getString("FlexRaySGInformationen.Table.ColumnHeader.tpconnection")
        , resGUI.getString("FlexRaySGInformationen.Table.ColumnHeader.tpchannel")
        , resGUI.getString("SGInformationen.Table.ColumnHeader.bussegment")
    };

    /**
     * Konstruktor
     */
    public EcuAdressFlexRayTableModel()
    {
        // Each fixed column gets a sorting index equal to its own position, {0} to {9}.
        super(COLUMN_NAMES_FLEXRAY, COLUMN_CLASSES_FLEXRAY, createSimpleSortingColumns(COLUMN_CLASSES_FLEXRAY.length));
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
        case COL_PDU:
            // The PDU column shows the message name taken from the row's config info.
            return ident.getMsg().getName();

        case COL_TPADRESS:
            // getAddress turns each configuration's physical address into hex and collects them in
            // a set, so an address shared by several configurations appears once in the
            // comma-separated list. It returns null when the row has no TP node instance.
            return ident.getAddress();

        case COL_TPCONNECTION:
            return ident.getConnectionName();

        case COL_CHANNEL:
            // Returns null when the row has no TP connection or the connection has no channel
            // type.
            return ident.getChannelName();

        case COL_BUSSEGMENT:
            return ident.getBus().getNameAndNumber(UIController.getConfiguration());

        default:
            // Handles the base columns 0 to 4 and the configuration columns from index 10 upward.
            return super.getValueAt(row, col);
        }
    }

    @Override
    protected String[] getColumnNamesWithoutConfigs()
    {
        return COLUMN_NAMES_FLEXRAY;
    }

    @Override
    protected Class<?>[] getColumnClassesWithoutConfigs()
    {
        return COLUMN_CLASSES_FLEXRAY;
    }

    /**
     * Erzeugt die Überschriftsspaltengruppen je nach vorhandenen Spalten, ergänzt um die Gruppen "FlexRay" und "Bus".
     *
     * @param table Tabelle, in die die Überschriftsspalten der Gruppen eingfügt werden sollen
     */
    @Override
    public void updateHeaderColumns(JNewSortingTable table)
    {
        super.updateHeaderColumns(table);
        // The FlexRay group covers 5 to 8, leaving the bus segment column 9 to its own Bus group.
        table.addHeaderGroup("FlexRay", COL_PDU, COL_CHANNEL);
        table.addHeaderGroup("Bus", COL_BUSSEGMENT, COL_BUSSEGMENT);
    }
}
