/*
 * Lays out the node attribute table of one LIN bus as a sheet named after the bus, a space and
 * "NA". Rows and cell values come from KMatrixLinNodeAttributesTableModel, while this class picks
 * the column widths and a cell style for each row and column. The styles are built once in the
 * constructor: plain or light-green rows, cellStyleInt variants for the protocol, NAD, timing and
 * ID columns, and wrapping variants for the frame and message ID columns, whose cells hold
 * newline-separated lists.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.lin;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixWorkbook;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;

public class KMatrixLinNodeAttributesSheet extends DefaultExcelSheet
{
    private Bus bus;
    public static final String SHEET_NAME = "NA";

    protected CellStyle cellStyleWithWrapedText;
    protected CellStyle cellStyle_AlternateWithWrapedText;

    public KMatrixLinNodeAttributesSheet(Configuration configuration, LINBus bus, KMatrixWorkbook workbook, ExcelExportOptions configurationExportType)
    {
        super(workbook);
        setBus(bus);
        // The model computes its rows when it is constructed, so the sheet reflects the bus and
        // configuration as they are at this call.
        setRealTableModel(new KMatrixLinNodeAttributesTableModel(configuration, bus, configurationExportType));
        initializeCellStyles();
    }

    private void initializeCellStyles()
    {
        cellStyleWithWrapedText = createCellStyleCopy(getCellStyle());
        cellStyleWithWrapedText.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
        cellStyleWithWrapedText.setWrapText(true);
        cellStyleWithWrapedText.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        // Assigns the inherited cellStyle_Alternate field a light-green, top-aligned style; it has
        // to exist before the wrapped alternate copy below is made from it.
        cellStyle_Alternate = getExcelWorkbook().createCellStyle();
        setDefaultCellValues(cellStyle_Alternate);
        cellStyle_Alternate.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
        cellStyle_Alternate.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyle_Alternate.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
        cellStyle_Alternate.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        // Copies the light-green style, so it must run after cellStyle_Alternate is built; the
        // copy then gets wrapping and top alignment.
        cellStyle_AlternateWithWrapedText = createCellStyleCopy(cellStyle_Alternate);
        cellStyle_AlternateWithWrapedText.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
        cellStyle_AlternateWithWrapedText.setWrapText(true);
        cellStyle_AlternateWithWrapedText.setVerticalAlignment(CellStyle.VERTICAL_TOP);
    }

    @Override
    public String getName()
    {
        return getBus().getName() + " " + SHEET_NAME;
    }

    public Bus getBus()
    {
        return bus;
    }

    private void setBus(Bus bus)
    {
        this.bus = bus;
    }

    @Override
    public short getColumnWidth(int column)
    {
        // Widths are in 1/256 of a character: 3, 5, 7 and 17 characters. Every index from
        // COL_SLAVE (0) to COL_CONFIGURATIONS (11) has its own case, so the default applies only
        // to indices outside the model.
        final short ONEDIGIT = 256 * 3;
        final short INTEGER = 256 * 5;
        final short HEX = 256 * 7;
        final short WIDE = 256 * 17;

        switch (column)
        {
            case KMatrixLinNodeAttributesTableModel.COL_PROTOCOL:
                return INTEGER;

            case KMatrixLinNodeAttributesTableModel.COL_NAD:
                return INTEGER;

            case KMatrixLinNodeAttributesTableModel.COL_P2MIN:
                return INTEGER;
            case KMatrixLinNodeAttributesTableModel.COL_STMIN:
                return INTEGER;
            case KMatrixLinNodeAttributesTableModel.COL_VARIANTID:
                return HEX;
            case KMatrixLinNodeAttributesTableModel.COL_SUPPLIERID:
                return HEX;
            case KMatrixLinNodeAttributesTableModel.COL_FUNCTIONID:
                return HEX;

            case KMatrixLinNodeAttributesTableModel.COL_RESPONSEERROR:
                return WIDE;
            case KMatrixLinNodeAttributesTableModel.COL_CONFRAMES:
                return WIDE;
            case KMatrixLinNodeAttributesTableModel.COL_MESSAGEIDS:
                return HEX;

            case KMatrixLinNodeAttributesTableModel.COL_SLAVE:
                return WIDE;
            case KMatrixLinNodeAttributesTableModel.COL_CONFIGURATIONS:
                return WIDE;
            default:
                return ONEDIGIT;
        }
    }

    @Override
    public CellStyle getStyleAt(int row, int column)
    {
        // True on odd rows, so rows 1, 3, 5 get cellStyleInt, cellStyleWithWrapedText or
        // getCellStyle(), while even rows, including row 0, get the alternate variants.
        boolean alternateStyle = row % 2 != 0;

        switch (column)
        {
            case KMatrixLinNodeAttributesTableModel.COL_PROTOCOL:
            case KMatrixLinNodeAttributesTableModel.COL_NAD:
            case KMatrixLinNodeAttributesTableModel.COL_P2MIN:
            case KMatrixLinNodeAttributesTableModel.COL_STMIN:
            case KMatrixLinNodeAttributesTableModel.COL_VARIANTID:
            case KMatrixLinNodeAttributesTableModel.COL_SUPPLIERID:
            case KMatrixLinNodeAttributesTableModel.COL_FUNCTIONID:
                return alternateStyle ? cellStyleInt : cellStyleIntAlternate;

            // These two columns hold newline-separated frame names and identifiers, so they need
            // wrapping styles to show one entry per line.
            case KMatrixLinNodeAttributesTableModel.COL_CONFRAMES:
            case KMatrixLinNodeAttributesTableModel.COL_MESSAGEIDS:
                return alternateStyle ? cellStyleWithWrapedText : cellStyle_AlternateWithWrapedText;

            default:
                return alternateStyle ? getCellStyle() : cellStyle_Alternate;
        }
    }
}
