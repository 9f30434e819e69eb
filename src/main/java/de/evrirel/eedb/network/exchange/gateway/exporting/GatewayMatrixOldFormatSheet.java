/*
 * Renders the older gateway-matrix column layout as an Excel sheet on top of
 * AbstractGatewayMatrixSheet. The constructor attaches the gateway, the configuration and a
 * GatewayMatrixOldFormatTableModel, and only then builds the header and cell styles, so every
 * style exists before any cell asks for one. Widths, header styles and cell styles are chosen per
 * column index from GatewayMatrixOldFormatConstants. Data cells left of COL_BLACK_1 are coloured
 * after the row's source bus, and those between COL_BLACK_7 and COL_VARIANT after its destination
 * bus. Bus-coloured versions of the integer styles are kept per bus in maps.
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

public class GatewayMatrixOldFormatSheet extends AbstractGatewayMatrixSheet implements GatewayMatrixOldFormatConstants {

    /**
     * Order matters here: the table model is installed before initialize, and initialize creates
     * its styles from the workbook passed to super, so the sheet is fully styled when the
     * constructor returns. The factory given to the model comes from that workbook rather than
     * from a separate argument.
     */
    public GatewayMatrixOldFormatSheet(final String name, final ECU gateway, final ExcelWorkbook excelWorkbook,
            final Configuration configuration, final List<? extends Module> pModules,
            final Map<? extends Bus, NameMapping> pBus2NameMapping, final ExcelExportOptions configExportType) {
        super(name, excelWorkbook);
        this.setGateway(gateway);
        this.setConfiguration(configuration);
        this.setRealTableModel(new GatewayMatrixOldFormatTableModel(gateway, excelWorkbook.getFactory(), configuration,
                pModules, pBus2NameMapping, configExportType));
        initialize();
    }

    /**
     * The cast holds as long as the model set in the constructor is not replaced with another
     * type; getRenamedElements relies on the same assumption.
     */
    @Override
    public GatewayMatrixOldFormatTableModel getGatewayMatrixTableModel() {
        return (GatewayMatrixOldFormatTableModel) getRealTableModel();
    }

    /**
     * Each width is a multiple of 256: border is 1, oneDigit 3, integer 5, wide 17 and extraWide
     * 35 times 256. For example, COL_RX_MOST_FCT_ID (13) returns 1280 and COL_DESCRIPTION (65)
     * returns 8960.
     */
    @Override
    public short getColumnWidth(final int column) {
        final short border = 256;
        final short oneDigit = 768;
        final short integer = 1280;
        final short wide = 4352;
        final short extraWide = 8960;

        switch (column) {
        case COL_POSNR:
        case COL_RX_CANMOST_LENGTH:
        case COL_RX_POS_BYTE:
        case COL_RX_POS_BIT:
        case COL_RX_LENGTH:
        case COL_RX_POS_BYTE_MUX:
        case COL_RX_POS_BIT_MUX:
        case COL_RX_LENGTH_MUX:
        case COL_RX_CODE_MUX:
        case COL_TX_POS_BYTE:
        case COL_TX_POS_BIT:
        case COL_TX_LENGTH:
        case COL_TX_OLD_BYTE:
        case COL_TX_OLD_BIT:
        case COL_TX_RECEIVE_BYTE:
        case COL_TX_RECEIVE_BIT:
        case COL_TX_CANMOST_LENGTH:
            return oneDigit;
        case COL_RX_ECU:
        case COL_RX_MESSAGE:
        case COL_RX_SIGNAL:
        case COL_TX_ECU:
        case COL_TX_MESSAGE:
        case COL_TX_SIGNAL:
            return wide;
        case COL_RX_CYCLE_TIME:
        case COL_RX_IDENTIFIER:
        case COL_RX_MOST_BLOCK_ID:
        case COL_RX_MOST_FCT_ID:
        case COL_RX_MOST_OPTYPE:
        case COL_TIMEOUT_CYCLE:
        case COL_TX_CYCLE_TIME:
        case COL_TX_IDENTIFIER:
        case COL_TX_MOST_BLOCK_ID:
        case COL_TX_MOST_FCT_ID:
        case COL_TX_MOST_OPTYPE:
        case COL_TX_SIGNAL_INIT:
            return integer;
        case COL_BLACK_1:
        case COL_BLACK_2:
        case COL_BLACK_3:
        case COL_BLACK_4:
        case COL_BLACK_5:
        case COL_BLACK_6:
        case COL_BLACK_7:
            return border;
        case COL_1ZU1:
        case COL_1AUF1:
        case COL_TP:
        case COL_TCP_SESSIONCONNECT:
        case COL_BAES:
        case COL_BAF:
        case COL_SIB:
            return oneDigit;
        case COL_DESCRIPTION:
        case COL_CONFIGURATIONS:
            return extraWide;
        // Columns not listed above keep the width the base class gives. These include COL_RX_BUS,
        // the VLAN, address and port columns, COL_TIMEOUT_ALIVE, COL_TX_MOST_SENDTYPE and
        // COL_VARIANT.
        default:
            return super.getColumnWidth(column);
        }
    }

    /**
     * Separator columns share the border header style, and the BAF, BAES and SIB columns return
     * their own header style fields; every other column defers to the base class.
     */
    @Override
    public CellStyle getHeaderStyle(final int row, final int column) {
        switch (column) {
        case COL_BLACK_1:
        case COL_BLACK_2:
        case COL_BLACK_3:
        case COL_BLACK_4:
        case COL_BLACK_5:
        case COL_BLACK_6:
        case COL_BLACK_7:
            return getHeaderStyle_Border();
        case COL_BAF:
            return headerStyleBAF;
        case COL_BAES:
            return headerStyleBAES;
        case COL_SIB:
            return headerStyleSIB;
        default:
            return super.getHeaderStyle(row, column);
        }
    }

    /**
     * Both buses of the row's matrix entry are fetched on every call, even for columns that use
     * neither of them.
     */
    @Override
    public CellStyle getStyleAt(final int row, final int column) {
        Bus sourceBus = getGatewayMatrixTableModel().getGatewayMatrixEntrySourceBus(rowMap(row));
        Bus destinationBus = getGatewayMatrixTableModel().getGatewayMatrixEntryDestinationBus(rowMap(row));

        // bus stays null from COL_BLACK_1 through COL_BLACK_7 and from COL_VARIANT onwards, so
        // only the two outer blocks pass a real bus to the integer styles below.
        Bus bus = null;
        if (column < COL_BLACK_1) {
            bus = sourceBus;
        }

        if (column > COL_BLACK_7 && column < COL_VARIANT) {
            bus = destinationBus;
        }

        // For example, COL_TX_CANMOST_LENGTH (58) lies between COL_BLACK_7 (47) and COL_VARIANT
        // (64), so it gets the integer style coloured for the destination bus. COL_TX_POS_BIT (36)
        // lies inside the middle block and passes a null bus instead.
        switch (column) {
        case COL_POSNR:
        case COL_RX_CANMOST_LENGTH:
        case COL_RX_POS_BYTE:
        case COL_RX_POS_BIT:
        case COL_RX_LENGTH:
        case COL_RX_POS_BYTE_MUX:
        case COL_RX_POS_BIT_MUX:
        case COL_RX_LENGTH_MUX:
        case COL_RX_CODE_MUX:
        case COL_TX_POS_BYTE:
        case COL_TX_POS_BIT:
        case COL_TX_LENGTH:
        case COL_TX_CANMOST_LENGTH:
        case COL_TX_SIGNAL_INIT:
            return getCellStyleInt(bus);
        case COL_TX_OLD_BYTE:
        case COL_TX_OLD_BIT:
        case COL_TX_RECEIVE_BYTE:
        case COL_TX_RECEIVE_BIT:
            return getCellStyle_c_int(bus);
        // The remaining columns of the two outer blocks take the bus style directly and fall back
        // to the base style when getBusStyle yields null; no later branch is reached for them.
        default:
            // ReceivingBus und SendingBus
            if (column < COL_BLACK_1) { // 1. Part: receiving bus style
                CellStyle srcBusStyle = getBusStyle(sourceBus);
                if (srcBusStyle != null) {
                    return srcBusStyle;
                } else {
                    return super.getStyleAt(row, column);
                }
            } else {
                if (column > COL_BLACK_7 && column < COL_VARIANT) {
                    CellStyle destBusStyle = getBusStyle(destinationBus);
                    if (destBusStyle != null) {
                        return destBusStyle;
                    } else {
                        return super.getStyleAt(row, column);
                    }
                }

            }
            // BlackStyle für schwarze Zellen
            switch (column) {
            // Only columns from COL_BLACK_1 through COL_BLACK_7 and from COL_VARIANT onwards reach
            // this switch, so these styles depend on neither bus.
            case COL_BLACK_1:
            case COL_BLACK_2:
            case COL_BLACK_3:
            case COL_BLACK_4:
            case COL_BLACK_5:
            case COL_BLACK_6:
            case COL_BLACK_7:
                return getCellStyle_Border();
            // These three styles come from initializeCellStyles: BAES has a red font, and BAF and
            // SIB have a light-blue one.
            case COL_BAES:
                return cellStyleBAES;
            case COL_BAF:
                return cellStyleBAF;
            case COL_SIB:
                return cellStyleSIB;
            case COL_TP:
            case COL_TX_OLD_BYTE:
            case COL_TX_OLD_BIT:
            case COL_TX_RECEIVE_BYTE:
            case COL_TX_RECEIVE_BIT:
            case COL_1ZU1:
            case COL_1AUF1:
                return getCellStyle_c();
            case COL_DESCRIPTION:
            case COL_CONFIGURATIONS:
                return getCellStyle_Text();
            // For example, COL_TIMEOUT_CYCLE (17) and COL_VARIANT (64) end up here with the plain
            // cell style.
            default:
                return getCellStyle();
            }
        }
    }

    /**
     * Header styles are built before the cell styles, and both run only once, from the
     * constructor.
     */
    private void initialize() {
        initializeHeaderStyles();
        this.initializeCellStyles();
    }

    /**
     * Every style is a new workbook style that first takes the shared defaults from
     * setDefaultCellValues and then overrides alignment, font and fill, so the order of these
     * calls decides which values win.
     */
    private void initializeCellStyles() {

        cellStyleBAES = getExcelWorkbook().createCellStyle();

        setDefaultCellValues(cellStyleBAES);
        cellStyleBAES.setAlignment((short) 2);
        cellStyleBAES.setFont(createCellFont(IndexedColors.RED.getIndex()));
        cellStyleBAES.setVerticalAlignment((short) 0);

        cellStyleBAF = getExcelWorkbook().createCellStyle();

        setDefaultCellValues(cellStyleBAF);
        cellStyleBAF.setAlignment((short) 2);
        cellStyleBAF.setFont(createCellFont(IndexedColors.LIGHT_BLUE.getIndex()));
        cellStyleBAF.setVerticalAlignment((short) 0);

        cellStyleSIB = getExcelWorkbook().createCellStyle();

        setDefaultCellValues(cellStyleSIB);
        cellStyleSIB.setAlignment((short) 2);
        cellStyleSIB.setFont(createCellFont(IndexedColors.LIGHT_BLUE.getIndex()));
        cellStyleSIB.setVerticalAlignment((short) 0);

        // The bus-named styles differ only in fill colour over a black font; CANKombi and
        // CANDashboard use the same light-turquoise fill.
        cellStyleMOST = getExcelWorkbook().createCellStyle();

        setDefaultCellValues(cellStyleMOST);
        cellStyleMOST.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
        cellStyleMOST.setFillPattern((short) 1);
        cellStyleMOST.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        cellStyleMOST.setVerticalAlignment((short) 0);

        cellStyleCANKomfort = getExcelWorkbook().createCellStyle();

        setDefaultCellValues(cellStyleCANKomfort);
        cellStyleCANKomfort.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
        cellStyleCANKomfort.setFillPattern((short) 1);
        cellStyleCANKomfort.setFillForegroundColor(IndexedColors.LIGHT_YELLOW.getIndex());
        cellStyleCANKomfort.setVerticalAlignment((short) 0);

        cellStyleFLEXRAY = getExcelWorkbook().createCellStyle();

        setDefaultCellValues(cellStyleFLEXRAY);
        cellStyleFLEXRAY.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
        cellStyleFLEXRAY.setFillPattern((short) 1);
        cellStyleFLEXRAY.setFillForegroundColor(IndexedColors.ROSE.getIndex());
        cellStyleFLEXRAY.setVerticalAlignment((short) 0);

        cellStyleCANAntrieb = getExcelWorkbook().createCellStyle();

        setDefaultCellValues(cellStyleCANAntrieb);
        cellStyleCANAntrieb.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
        cellStyleCANAntrieb.setFillPattern((short) 1);
        cellStyleCANAntrieb.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
        cellStyleCANAntrieb.setVerticalAlignment((short) 0);

        cellStyleCANKombi = getExcelWorkbook().createCellStyle();

        setDefaultCellValues(cellStyleCANKombi);
        cellStyleCANKombi.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
        cellStyleCANKombi.setFillPattern((short) 1);
        cellStyleCANKombi.setFillForegroundColor(IndexedColors.LIGHT_TURQUOISE.getIndex());
        cellStyleCANKombi.setVerticalAlignment((short) 0);

        cellStyleCANDiagnose = getExcelWorkbook().createCellStyle();

        setDefaultCellValues(cellStyleCANDiagnose);
        cellStyleCANDiagnose.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
        cellStyleCANDiagnose.setFillPattern((short) 1);
        cellStyleCANDiagnose.setFillForegroundColor(IndexedColors.GOLD.getIndex());
        cellStyleCANDiagnose.setVerticalAlignment((short) 0);

        cellStyleCANDashboard = getExcelWorkbook().createCellStyle();

        setDefaultCellValues(cellStyleCANDashboard);
        cellStyleCANDashboard.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
        cellStyleCANDashboard.setFillPattern((short) 1);
        cellStyleCANDashboard.setFillForegroundColor(IndexedColors.LIGHT_TURQUOISE.getIndex());
        cellStyleCANDashboard.setVerticalAlignment((short) 0);

        cellStyleCANInfotainment = getExcelWorkbook().createCellStyle();

        setDefaultCellValues(cellStyleCANInfotainment);
        cellStyleCANInfotainment.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
        cellStyleCANInfotainment.setFillPattern((short) 1);
        cellStyleCANInfotainment.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
        cellStyleCANInfotainment.setVerticalAlignment((short) 0);

        cellStyleCANExtended = getExcelWorkbook().createCellStyle();

        setDefaultCellValues(cellStyleCANExtended);
        cellStyleCANExtended.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
        cellStyleCANExtended.setFillPattern((short) 1);
        cellStyleCANExtended.setFillForegroundColor(IndexedColors.LAVENDER.getIndex());
        cellStyleCANExtended.setVerticalAlignment((short) 0);

    }

    /**
     * Delegates to the table model, using the same cast as getGatewayMatrixTableModel.
     */
    public Collection<? extends String> getRenamedElements() {
        GatewayMatrixOldFormatTableModel gatewayMatrixTableModel = (GatewayMatrixOldFormatTableModel) getRealTableModel();
        return gatewayMatrixTableModel.getRenamedElements();
    }

    /**
     * Bus-coloured variant of the base class's getCellStyle_c_int style. It is kept in
     * bus2CellStyleCIntMap, separate from the plain integer variants, so the two kinds never
     * replace each other.
     */
    private CellStyle getCellStyle_c_int(Bus pBus) {
        return getCellStyle(pBus, bus2CellStyleCIntMap, getCellStyle_c_int());
    }

    /**
     * Bus-coloured variant of cellStyleInt, kept in bus2CellStyleIntMap.
     */
    private CellStyle getCellStyleInt(Bus pBus) {
        return getCellStyle(pBus, bus2CellStyleIntMap, cellStyleInt);
    }

    /**
     * Returns the style stored for pBus in the given map. On the first request for a bus, it
     * derives a new style from pCellStyleOrig with the bus colour and a black font, then stores
     * it, so each bus gets at most one style per map. For example, a thousand rows on the same bus
     * share one style object, and the workbook gains only one new style for that bus.
     */
    private CellStyle getCellStyle(Bus pBus, Map<Bus, CellStyle> pBus2CellStyleMap, CellStyle pCellStyleOrig) {
        if (pBus2CellStyleMap.get(pBus) != null) {
            return pBus2CellStyleMap.get(pBus);
        } else {
            // create and cache a bus-coloured copy of the original style
            CellStyle cellStyleIntNew = createCellStyleCopy(pCellStyleOrig);

            // Fill, colour and font are set on the object that createCellStyleCopy returns, and
            // that object, not pCellStyleOrig, is what goes into the map.
            cellStyleIntNew.setFillPattern((short) 1);
            cellStyleIntNew.setFillForegroundColor(getBusColor(pBus));
            cellStyleIntNew.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
            pBus2CellStyleMap.put(pBus, cellStyleIntNew);
            return cellStyleIntNew;
        }
    }
}
