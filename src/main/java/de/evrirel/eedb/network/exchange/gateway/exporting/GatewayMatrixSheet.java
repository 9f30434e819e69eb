/*
 * Builds an Excel sheet for a gateway matrix: the constructor installs a GatewayMatrixTableModel
 * and then creates the sheet's header and cell styles, so those styles exist before any cell is
 * styled. getColumnWidth and getHeaderStyle pick a width or header style from the column index
 * alone. getStyleAt also reads the row's source and destination bus from the table model, so
 * columns tied to a bus are filled in that bus's colour. Bus-coloured copies of the integer styles
 * are created on first use and cached per bus. Columns not listed here fall back to the
 * superclass.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;

public class GatewayMatrixSheet extends AbstractGatewayMatrixSheet implements GatewayMatrixConstants {

    private static final short WIDTH_BASIS = 256; // 1/256 eines Zeichens

    /**
     * Border columns are one character wide, which is 256 units.
     */
    private static final short WIDTH_BORDER = WIDTH_BASIS;

    /**
     * Three characters, which is 768 units.
     */
    private static final short WIDTH_ONE_DIGIT = 3 * WIDTH_BASIS;

    private static final short WIDTH_INTEGER = 5 * WIDTH_BASIS;

    private static final short WIDTH_WIDE = 17 * WIDTH_BASIS;

    /**
     * Thirty-five characters, which is 8960 units, used for the two text columns 49 and 50.
     */
    private static final short WIDTH_EXTRA_WIDE = 35 * WIDTH_BASIS;

    public GatewayMatrixSheet(String name, ECU gateway, ExcelWorkbook excelWorkbook, Configuration configuration,
            List<? extends Module> pModules, Map<? extends Bus, NameMapping> pBus2NameMapping,
            ExcelExportOptions options) {
        super(name, excelWorkbook);
        setGateway(gateway);
        setConfiguration(configuration);
        // The table model is built from the workbook's factory, so the workbook passed to super
        // must be the same one given here.
        this.setRealTableModel(new GatewayMatrixTableModel(gateway, excelWorkbook.getFactory(), configuration,
                pModules, pBus2NameMapping, options));

        // Runs last because the style fields it fills are read by getStyleAt and getHeaderStyle.
        initialize();
    }

    @Override
    public GatewayMatrixTableModel getGatewayMatrixTableModel() {
        // The cast holds because the constructor installs a GatewayMatrixTableModel.
        return (GatewayMatrixTableModel) getRealTableModel();
    }

    /**
     * Liefert breite der übergebenen Columns
     * 
     * @param column Columnnummmer. Beginnt bei 0
     */
    @Override
    public short getColumnWidth(int column) {

        // Example: column 12 returns WIDTH_BORDER (256) and column 49 returns WIDTH_EXTRA_WIDE
        // (8960). Columns that are not listed, such as 2, 6, 7, 40, 47 and 48, fall through to the
        // superclass width.
        switch (column) {
        case 0:
        case 8:
        case 10:
        case 11:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 20:
        case 21:
        case 22:
        case 24:
        case 25:
        case 26:
        case 27:
        case 29:
        case 30:
        case 31:
        case 34:
        case 35:
        case 36:
        case 37:
        case 45:
            return WIDTH_ONE_DIGIT;
        case 1:
        case 3:
        case 4:
        case 39:
        case 41:
        case 42:
            return WIDTH_WIDE;
        case 5:
        case 9:
        case 13:
        case 33:
        case 46:
            return WIDTH_INTEGER;
        case 12:
        case 19:
        case 23:
        case 28:
        case 32:
        case 38:
            return WIDTH_BORDER;

        case 49:
        case 50:
            return WIDTH_EXTRA_WIDE;
        }

        // wenn keine der oben genannten Spalten geladen werden soll, wird der
        // Aufruf an die Superclass weitergereicht
        return super.getColumnWidth(column);
    }

    @Override
    public CellStyle getHeaderStyle(int row, int column) {

        // The border columns here (12, 19, 23, 28, 32, 38) are the same ones that get
        // WIDTH_BORDER, so their headers match their narrow width.
        switch (column) {

        case 15:
            return headerStyleBAES;
        case 16:
            return headerStyleBAF;
        case 10:
            return headerStyleSIB;
        case 12:
        case 19:
        case 23:
        case 28:
        case 32:
        case 38:
            return getHeaderStyle_Border();
        }
        return super.getHeaderStyle(row, column);
    }

    private CellStyle getCellStyle_c_int(Bus pBus) {

        // Caches its bus-coloured copies in bus2CellStyleCIntMap, which is kept apart from the
        // integer cache so that each base style gets its own copy per bus.
        return getCellStyle(pBus, bus2CellStyleCIntMap, getCellStyle_c_int());
    }

    private CellStyle getCellStyleInt(Bus pBus) {

        return getCellStyle(pBus, bus2CellStyleIntMap, cellStyleInt);
    }

    /**
     * je nach Bus eine unterschiedliche Hintergrundfarbe liefern.
     *
     * @param pBus
     * @param pBus2CellStyleMap
     * @param pCellStyleOrig
     * @return CellStyle
     */
    private CellStyle getCellStyle(Bus pBus, Map<Bus, CellStyle> pBus2CellStyleMap, CellStyle pCellStyleOrig) {

        // A cache hit returns the stored style. On a miss, a coloured copy is created and stored,
        // so later cells on the same bus reuse one workbook style instead of adding a new one each
        // time.
        if (pBus2CellStyleMap.get(pBus) != null) {
            return pBus2CellStyleMap.get(pBus);

        }

        CellStyle cellStyleIntNew = createCellStyleCopy(pCellStyleOrig);
        cellStyleIntNew.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cellStyleIntNew.setFillForegroundColor(getBusColor(pBus));
        // The font is reset to black whatever font the original style had.
        cellStyleIntNew.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
        pBus2CellStyleMap.put(pBus, cellStyleIntNew);
        return cellStyleIntNew;

    }

    @SuppressWarnings("null")
    @Override
    public CellStyle getStyleAt(int row, int column) {

        // rowMap turns the sheet row into the model row before the buses are looked up.
        Bus sourceBus = getGatewayMatrixTableModel().getGatewayMatrixEntrySourceBus(rowMap(row));

        Bus destinationBus = getGatewayMatrixTableModel().getGatewayMatrixEntryDestinationBus(rowMap(row));
        // the leading columns belong to the source bus, the columns 39 to 47 to the destination bus
        Bus bus = null;
        // Columns 0 to 11 take the source bus and columns 39 to 47 take the destination bus. All
        // other columns leave bus null.
        if (column < 12) {
            bus = sourceBus;
        }

        if (column > 38 && column < 48) {
            bus = destinationBus;
        }

        // This switch comes before the plain bus-style checks, so integer columns get a
        // bus-coloured integer style. Example: column 8 uses the source bus colour and column 45
        // uses the destination bus colour.
        switch (column) {
        case 0:
        case 8:
        case 20:
        case 21:
        case 22:
        case 24:
        case 25:
        case 26:
        case 27:
        case 29:
        case 30:
        case 31:
        case 45:
        case 46:
            return getCellStyleInt(bus);

        case 34:
        case 35:
        case 36:
        case 37:
            return getCellStyle_c_int(bus);
        }

        // Other source-side columns, such as 1, use the source bus's style. When getBusStyle
        // returns null, they use the superclass style.
        if (column < 12) {
            CellStyle srcBusStyle = getBusStyle(sourceBus);
            if (srcBusStyle != null) {
                return srcBusStyle;
            }
            return super.getStyleAt(row, column);
        }

        if (column > 38 && column < 48) {
            CellStyle destBusStyle = getBusStyle(destinationBus);
            if (destBusStyle != null) {
                return destBusStyle;
            }
            return super.getStyleAt(row, column);
        }

        // Only columns 12 to 38, 48 and above reach this switch, so these are fixed styles that do
        // not depend on a bus.
        switch (column) {
        case 10:
            return cellStyleSIB;
        case 12:
        case 19:
        case 23:
        case 28:
        case 32:
        case 38:
            return getCellStyle_Border();
        case 14:
        case 17:
        case 18:
            return getCellStyle_c();
        case 15:
            return cellStyleBAES;
        case 16:
            return cellStyleBAF;
        case 49:
        case 50:
            return getCellStyle_Text();
        }

        // Default for any column not matched above, for example 13 or 33.
        return getCellStyle();

    }

    private void initialize() {
        initializeHeaderStyles();
        initializeCellStyles();
    }

    private void initializeCellStyles() {

        // BAES cells are centred in red, while BAF and SIB below are centred in light blue,
        // matching their dedicated header styles.
        cellStyleBAES = getExcelWorkbook().createCellStyle();
        setDefaultCellValues(cellStyleBAES);
        cellStyleBAES.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleBAES.setFont(createCellFont(IndexedColors.RED.getIndex()));
        cellStyleBAES.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        cellStyleBAF = getExcelWorkbook().createCellStyle();
        setDefaultCellValues(cellStyleBAF);
        cellStyleBAF.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleBAF.setFont(createCellFont(IndexedColors.LIGHT_BLUE.getIndex()));
        cellStyleBAF.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        cellStyleSIB = getExcelWorkbook().createCellStyle();
        setDefaultCellValues(cellStyleSIB);
        cellStyleSIB.setAlignment(CellStyle.ALIGN_CENTER);
        cellStyleSIB.setFont(createCellFont(IndexedColors.LIGHT_BLUE.getIndex()));
        cellStyleSIB.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        // Each bus style is a separate object from getStandardCellStyle, so setting one fill
        // colour does not change the others.
        cellStyleMOST = getStandardCellStyle();
        cellStyleMOST.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex()); // Grau

        cellStyleCANKomfort = getStandardCellStyle();
        cellStyleCANKomfort.setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex()); // gelb

        cellStyleFLEXRAY = getStandardCellStyle();
        cellStyleFLEXRAY.setFillForegroundColor(IndexedColors.ROSE.getIndex()); // rosa

        cellStyleCANAntrieb = getStandardCellStyle();
        cellStyleCANAntrieb.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex()); // hellgrün

        cellStyleCANKombi = getStandardCellStyle();
        cellStyleCANKombi.setFillForegroundColor(IndexedColors.LIGHT_TURQUOISE.getIndex()); // türkis

        cellStyleCANDiagnose = getStandardCellStyle();
        cellStyleCANDiagnose.setFillForegroundColor(IndexedColors.GOLD.getIndex()); // goldgelb

        cellStyleCANDashboard = getStandardCellStyle();
        cellStyleCANDashboard.setFillForegroundColor(IndexedColors.LIGHT_TURQUOISE.getIndex()); // türkisblau

        cellStyleCANInfotainment = getStandardCellStyle();
        cellStyleCANInfotainment.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex()); // Dunkelgrau

        cellStyleCANExtended = getStandardCellStyle();
        cellStyleCANExtended.setFillForegroundColor(IndexedColors.LAVENDER.getIndex()); // Flieder

    }

    /**
     * Creates a new workbook style on each call. Because the fill pattern is solid, the foreground
     * colour that callers set afterwards becomes the cell background.
     */
    private CellStyle getStandardCellStyle() {
        CellStyle cStyle = getExcelWorkbook().createCellStyle();
        setDefaultCellValues(cStyle);
        cStyle.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
        cStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        cStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        return cStyle;
    }

    /**
     * @return Liste der renamten Elemente als Strings.
     */
    public Collection<? extends String> getRenamedElements() {

        // Delegates to the table model, which collects the renamed elements while the rows are
        // built.
        GatewayMatrixTableModel gatewayMatrixTableModel = (GatewayMatrixTableModel) getRealTableModel();
        return gatewayMatrixTableModel.getRenamedElements();
    }

}
