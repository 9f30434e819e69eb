/*
 * Writes one gateway's configuration table to an Excel sheet, using the export table model built
 * in the constructor. The sheet is named after the gateway, and diagnostic protocol values are
 * written as text. Columns from COL_NM_MSG on are narrowed, and when there is more than one
 * cluster, row 0 gets one merged headline above the cluster columns. Headers start at row 0 and
 * content at row 2.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.sessionmanagement.ConfigTableEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;

public class GatewayConfigTableSheet extends DefaultExcelSheet {

    /**
     * Statische Konstante für das Arbeitsblatt "Konfigurationstabelle".
     */
    public static final String CONFIG_TABLE = "Konfigurationstabelle";

    /**
     * Header style for column 0, with the right, top and left borders cleared and the bottom
     * border left as the default header values set it.
     */
    private CellStyle cellStyleHeaderBottomBorder;

    /**
     * Default Constructor.
     * 
     * @param pWorkbook Workbook this sheet is part of
     * @param gw Gateway to export
     * @param cfg configuration currently used
     */
    public GatewayConfigTableSheet(ExcelWorkbook pWorkbook, ECU gw, Configuration cfg) {
        super(pWorkbook);
        // The model reads from the workbook's factory, for the given gateway and configuration.
        setRealTableModel(new GatewayConfigTableModelExport(pWorkbook.getFactory(), cfg, gw));
        initializeOwnHeaderStyles();
    }

    private void initializeOwnHeaderStyles() {
        CellStyle cellStyleHeaderNoBorder = getExcelWorkbook().createCellStyle();
        DefaultExcelSheet.setDefaultHeaderValues(cellStyleHeaderNoBorder);
        cellStyleHeaderNoBorder.setBorderRight(CellStyle.BORDER_NONE);
        cellStyleHeaderNoBorder.setBorderTop(CellStyle.BORDER_NONE);
        cellStyleHeaderNoBorder.setBorderBottom(CellStyle.BORDER_NONE);
        cellStyleHeaderNoBorder.setBorderLeft(CellStyle.BORDER_NONE);
        cellStyleHeaderNoBorder.setFont(createHeaderFont(IndexedColors.AUTOMATIC.getIndex()));

        this.cellStyleHeaderBottomBorder = getExcelWorkbook().createCellStyle();
        DefaultExcelSheet.setDefaultHeaderValues(cellStyleHeaderBottomBorder);
        this.cellStyleHeaderBottomBorder.setBorderRight(CellStyle.BORDER_NONE);
        this.cellStyleHeaderBottomBorder.setBorderTop(CellStyle.BORDER_NONE);
        this.cellStyleHeaderBottomBorder.setBorderLeft(CellStyle.BORDER_NONE);
        this.cellStyleHeaderBottomBorder.setFont(createHeaderFont(IndexedColors.AUTOMATIC.getIndex()));
    }

    @Override
    public GatewayConfigTableModelExport getRealTableModel() {
        return (GatewayConfigTableModelExport) super.getRealTableModel();
    }

    @Override
    public String getName() {
        // The gateway name comes first, as the argument for %s; for example, a gateway named GW1
        // gives "GW1 Konfigurationstabelle".
        return String.format("%s " + CONFIG_TABLE, getRealTableModel().getGateway().getName());
    }

    /**
     * Overwritten to avoid exporting {@link ConfigTableEntry.DiagProtocol} Objects.
     * 
     * @param row the row whose value is to be queried
     * @param col the column whose value is to be queried
     * @return Object Value at specified position in Table. Can be null. In case of
     *         {@link ConfigTableEntry.DiagProtocol} return String representation.
     */
    @Override
    public Object getValueAt(int row, int col) {
        // Diagnostic protocol values are written as their toString text, and every other value
        // passes through unchanged.
        Object o = super.getValueAt(row, col);
        if (o instanceof ConfigTableEntry.DiagProtocol) {
            return o.toString();
        }
        return o;
    }

    @Override
    public CellStyle getStyleAt(int pRow, int pColumn) {
        // Spalten ab 16 (Funktionscluster) bekommen ein eigenes Format
        if (pColumn >= GatewayConfigTableModelExport.COL_FIRST_CLUSTER) {
            return super.getCellStyle_int();
        }
        return super.getStyleAt(pRow, pColumn);
    }

    @Override
    public int getFirstContentRow() {
        // Content starts at row 2, after the header rows; row 0 carries the merged cluster
        // headline from getMergingAreas.
        return 2;
    }

    @Override
    public int getFirstHeaderRow() {
        return 0;
    }

    @Override
    public short getColumnWidth(int pColumn) {
        if (pColumn >= GatewayConfigTableModelExport.COL_NM_MSG) {
            // POI column widths count in 1/256 of a character, so these columns are about three
            // characters wide, enough for short marks such as "X".
            return 3 * 256;
        }
        return super.getColumnWidth(pColumn);
    }

    @Override
    public Collection<MergingArea> getMergingAreas() {
        Collection<MergingArea> calculatedMergingAreas = new ArrayList<MergingArea>();

        // A new header style is created on every call, with no rotation and a medium dash-dot
        // right border.
        CellStyle headerStyle = getExcelWorkbook().createCellStyle();
        DefaultExcelSheet.setDefaultHeaderValues(headerStyle);
        headerStyle.setFont(createHeaderFont(IndexedColors.AUTOMATIC.getIndex()));
        headerStyle.setRotation((short) 0);
        headerStyle.setBorderRight(CellStyle.BORDER_MEDIUM_DASH_DOT);

        int start = GatewayConfigTableModelExport.COL_NM_MSG;
        // Example: 4 clusters give the columns 15 to 18 in row 0.
        int end = GatewayConfigTableModelExport.COL_NM_MSG - 1 + getRealTableModel().getNumberOfClusters();
        // The merged headline is added only when there are at least two clusters; otherwise the
        // list stays empty.
        if (getRealTableModel().getNumberOfClusters() > 1) {
            if (end < start) {
                end = start;
            }
            MergingArea mergingCluster = new MergingArea(getRealTableModel().getFunctionClusterHeadline(),
                    start, end, 0, 0, headerStyle, getExcelWorkbook());
            calculatedMergingAreas.add(mergingCluster);
        }
        return calculatedMergingAreas;
    }

    @Override
    public CellStyle getHeaderStyle(int row, int column) {
        if (column == 0) {
            // Erste Spalte bekommt nur eine untere Umrandung
            return cellStyleHeaderBottomBorder;
        }
        return super.getHeaderStyle(row, column);
    }
}
