/*
 * Builds the Excel sheet that exports switch-port settings, one row per port, by wrapping a
 * GatewaySwitchConfigTableModel made from the gateway, the workbook's factory, the configuration
 * and the ports. The base sheet takes cell values from that model and asks this class for the
 * sheet name, each cell's style, each column's width, the merged header areas and the first
 * content row. All column choices here use the model's COL_ constants, so they stay right only
 * while those constants match the model's column order.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;

public class GatewaySwitchConfigSheet extends DefaultExcelSheet
{
    public static final String SWITCH_KONFIG = "Switch_Konfig";

    /**
     * Null until the first getMergingAreas call fills it; later calls return this same collection.
     */
    private Collection<MergingArea> mergingAreas;
    // Column widths in units of 1/256 of a character
    private static final short ONE_DIGIT = 256 * 3;
    /**
     * Each width is a character count times 256, and the value, not the name, sets it: FIVE_DIGIT
     * is 1280 (5 characters), TEN_DIGIT 2048 (8), TWENTY_DIGIT 4608 (18), THIRTY_DIGIT 6400 (25).
     * All stay below the short limit of 32767 that getColumnWidth returns.
     */
    private static final int FIVE_DIGIT = 256 * 5;
    private static final int TEN_DIGIT = 256 * 8;
    private static final int TWENTY_DIGIT = 256 * 18;
    private static final int THIRTY_DIGIT = 256 * 25;

    public GatewaySwitchConfigSheet(final ECU gateway,
            final GatewayMatrixWorkbook workbook,
            final Configuration cfg,
            final Collection<Port> ports)
    {
        super(workbook);

        // The model is built here, so the sheet's row order and column indexes are fixed when the
        // sheet is constructed.
        setRealTableModel(new GatewaySwitchConfigTableModel(gateway, workbook.getFactory(), cfg, ports));

        initializeOwnHeaderStyles();
    }

    private void initializeOwnHeaderStyles()
    {
        // Each sheet instance adds one more style to the workbook. That style starts from the
        // default header settings, has all four borders cleared and uses a header font in the
        // automatic colour.
        final CellStyle cellStyleHeaderNoBorder = getExcelWorkbook().createCellStyle();
        setDefaultHeaderValues(cellStyleHeaderNoBorder);
        cellStyleHeaderNoBorder.setBorderRight(CellStyle.BORDER_NONE);
        cellStyleHeaderNoBorder.setBorderTop(CellStyle.BORDER_NONE);
        cellStyleHeaderNoBorder.setBorderBottom(CellStyle.BORDER_NONE);
        cellStyleHeaderNoBorder.setBorderLeft(CellStyle.BORDER_NONE);

        cellStyleHeaderNoBorder.setFont(createHeaderFont(IndexedColors.AUTOMATIC.getIndex()));
    }

    @Override
    public String getName()
    {
        return SWITCH_KONFIG;
    }

    @Override
    public CellStyle getStyleAt(final int row, final int column)
    {
        // The row argument is not consulted. These four columns get getCellStyle() in every row,
        // and all other columns get getCellStyle_c().
        if (column == GatewaySwitchConfigTableModel.COL_PHY ||
                column == GatewaySwitchConfigTableModel.COL_SWITCH_PORT_NAME ||
                column == GatewaySwitchConfigTableModel.COL_VLANS ||
                column == GatewaySwitchConfigTableModel.COL_VLAN_LABEL)
        {
            return getCellStyle();
        }
        return getCellStyle_c();
    }

    @Override
    public short getColumnWidth(final int column)
    {
        // Any column not listed falls to the FIVE_DIGIT default. That covers the broadcast window
        // and data columns (8, 9), all Prio_n window and data columns, COL_REMOVE_TAG and each
        // queue's window and max-data columns.
        switch (column)
        {
        case GatewaySwitchConfigTableModel.COL_SWITCH_PORT_NAME:
        case GatewaySwitchConfigTableModel.COL_PHY:
        case GatewaySwitchConfigTableModel.COL_VLAN_LABEL:
        case GatewaySwitchConfigTableModel.COL_ARBITER_TYPE:
            return TWENTY_DIGIT; // 18
        case GatewaySwitchConfigTableModel.COL_VLANS:
            return THIRTY_DIGIT; // 25
        case GatewaySwitchConfigTableModel.COL_QUEUE_0_PRIO:
        case GatewaySwitchConfigTableModel.COL_QUEUE_0_SHAPER:
        case GatewaySwitchConfigTableModel.COL_QUEUE_0_SIZE:
        case GatewaySwitchConfigTableModel.COL_QUEUE_1_PRIO:
        case GatewaySwitchConfigTableModel.COL_QUEUE_1_SHAPER:
        case GatewaySwitchConfigTableModel.COL_QUEUE_1_SIZE:
        case GatewaySwitchConfigTableModel.COL_QUEUE_2_PRIO:
        case GatewaySwitchConfigTableModel.COL_QUEUE_2_SHAPER:
        case GatewaySwitchConfigTableModel.COL_QUEUE_2_SIZE:
        case GatewaySwitchConfigTableModel.COL_QUEUE_3_PRIO:
        case GatewaySwitchConfigTableModel.COL_QUEUE_3_SHAPER:
        case GatewaySwitchConfigTableModel.COL_QUEUE_3_SIZE:
        case GatewaySwitchConfigTableModel.COL_QUEUE_4_PRIO:
        case GatewaySwitchConfigTableModel.COL_QUEUE_4_SHAPER:
        case GatewaySwitchConfigTableModel.COL_QUEUE_4_SIZE:
        case GatewaySwitchConfigTableModel.COL_QUEUE_5_PRIO:
        case GatewaySwitchConfigTableModel.COL_QUEUE_5_SHAPER:
        case GatewaySwitchConfigTableModel.COL_QUEUE_5_SIZE:
        case GatewaySwitchConfigTableModel.COL_QUEUE_6_PRIO:
        case GatewaySwitchConfigTableModel.COL_QUEUE_6_SHAPER:
        case GatewaySwitchConfigTableModel.COL_QUEUE_6_SIZE:
        case GatewaySwitchConfigTableModel.COL_QUEUE_7_PRIO:
        case GatewaySwitchConfigTableModel.COL_QUEUE_7_SHAPER:
        case GatewaySwitchConfigTableModel.COL_QUEUE_7_SIZE:
            return TEN_DIGIT; // 8
        case GatewaySwitchConfigTableModel.COL_WAKE:
        case GatewaySwitchConfigTableModel.COL_AIUP:
        case GatewaySwitchConfigTableModel.COL_VLAN_ID:
        case GatewaySwitchConfigTableModel.COL_TAG_PRIO:
            return ONE_DIGIT; // 3
        default:
            return FIVE_DIGIT; // 5
        }
    }

    @Override
    public Collection<MergingArea> getMergingAreas()
    {
        if (mergingAreas == null)
        {
            mergingAreas = calculateMergingAreas();
        }
        return mergingAreas;
    }

    /**
     * Builds the two rows of group titles. Each area takes a title, a first and last column, a
     * first and last row, the shared style and the workbook. Row 0 covers columns 0 to 67 with the
     * port column (rows 0–1), "Allgemein" (1–3, rows 0–1), "Ingress" (4–25) and "Egress" (26–67).
     * Row 1 splits these into Tagging (4–7), BandwidthLimit_per_Prio (8–25), an untitled cell at
     * 26 and one area per queue. Queue_0 also spans ArbiterType, giving 27–32, while Queue_n spans
     * 28+5n to 32+5n, e.g. Queue_7 is 63–67.
     */
    protected Collection<MergingArea> calculateMergingAreas()
    {
        final Collection<MergingArea> coll = new ArrayList<>();
        final ExcelWorkbook wb = getExcelWorkbook();

        final CellStyle style = wb.createCellStyle();
        setDefaultHeaderValues(style);
        style.setFont(createHeaderFont(IndexedColors.BLACK.getIndex()));
        // Set after the default header values, so any rotation they apply is replaced by
        // horizontal text.
        style.setRotation((short) 0);

        coll.add(new MergingArea("", GatewaySwitchConfigTableModel.COL_SWITCH_PORT_NAME, 0, 0, 1, style, wb));
        coll.add(new MergingArea("Allgemein", GatewaySwitchConfigTableModel.COL_PHY,
                GatewaySwitchConfigTableModel.COL_VLANS, 0, 1, style, wb));
        coll.add(new MergingArea("Ingress", GatewaySwitchConfigTableModel.COL_AIUP,
                GatewaySwitchConfigTableModel.COL_PRIO_7_DATA, 0, 0, style, wb));
        coll.add(new MergingArea("Egress", GatewaySwitchConfigTableModel.COL_REMOVE_TAG,
                GatewaySwitchConfigTableModel.COL_QUEUE_7_MAX_DATA, 0, 0, style, wb));

        coll.add(new MergingArea("Tagging", GatewaySwitchConfigTableModel.COL_AIUP,
                GatewaySwitchConfigTableModel.COL_TAG_PRIO, 1, 1, style, wb));
        coll.add(new MergingArea("BandwidthLimit_per_Prio", GatewaySwitchConfigTableModel.COL_BROADCAST_WINDOW,
                GatewaySwitchConfigTableModel.COL_PRIO_7_DATA, 1, 1, style, wb));

        coll.add(new MergingArea("", GatewaySwitchConfigTableModel.COL_REMOVE_TAG,
                GatewaySwitchConfigTableModel.COL_REMOVE_TAG, 1, 1, style, wb));

        coll.add(new MergingArea("Queue_0", GatewaySwitchConfigTableModel.COL_ARBITER_TYPE,
                GatewaySwitchConfigTableModel.COL_QUEUE_0_MAX_DATA, 1, 1, style, wb));
        coll.add(new MergingArea("Queue_1", GatewaySwitchConfigTableModel.COL_QUEUE_1_PRIO,
                GatewaySwitchConfigTableModel.COL_QUEUE_1_MAX_DATA, 1, 1, style, wb));
        coll.add(new MergingArea("Queue_2", GatewaySwitchConfigTableModel.COL_QUEUE_2_PRIO,
                GatewaySwitchConfigTableModel.COL_QUEUE_2_MAX_DATA, 1, 1, style, wb));
        coll.add(new MergingArea("Queue_3", GatewaySwitchConfigTableModel.COL_QUEUE_3_PRIO,
                GatewaySwitchConfigTableModel.COL_QUEUE_3_MAX_DATA, 1, 1, style, wb));
        coll.add(new MergingArea("Queue_4", GatewaySwitchConfigTableModel.COL_QUEUE_4_PRIO,
                GatewaySwitchConfigTableModel.COL_QUEUE_4_MAX_DATA, 1, 1, style, wb));
        coll.add(new MergingArea("Queue_5", GatewaySwitchConfigTableModel.COL_QUEUE_5_PRIO,
                GatewaySwitchConfigTableModel.COL_QUEUE_5_MAX_DATA, 1, 1, style, wb));
        coll.add(new MergingArea("Queue_6", GatewaySwitchConfigTableModel.COL_QUEUE_6_PRIO,
                GatewaySwitchConfigTableModel.COL_QUEUE_6_MAX_DATA, 1, 1, style, wb));
        coll.add(new MergingArea("Queue_7", GatewaySwitchConfigTableModel.COL_QUEUE_7_PRIO,
                GatewaySwitchConfigTableModel.COL_QUEUE_7_MAX_DATA, 1, 1, style, wb));

        return coll;
    }

    @Override
    public int getFirstContentRow()
    {
        // Rows 0 and 1 hold the merged titles from calculateMergingAreas and data starts at index
        // 3, so this value must change with the header layout.
        return 3;
    }
}
