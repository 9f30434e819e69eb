/*
 * Writes the text produced by the LIN HeaderExporter into a single-column sheet named "Historie",
 * one spreadsheet row per text line. Every cell uses one wrapped, 12-point Courier style built
 * once in the constructor. When the KMatrix sheet's bus is not a LINBus, createContent writes
 * nothing and the sheet stays empty.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.lin;

import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.AdditionalKMatrixSheet;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixSheet;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixWorkbook;
import de.evrirel.eedb.network.exchange.lin.exporting.HeaderExporter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;

/**
 * This class extends {@link AdditionalKMatrixSheet} and exports the LIN header into the KMatrix
 */
public class KMatrixLinHeaderSheet extends AdditionalKMatrixSheet
{
    public static final String HISTORIE = "Historie";

    private CellStyle cellStyle;

    public KMatrixLinHeaderSheet(ExcelWorkbook pWorkbook, KMatrixSheet kMatrixSheet)
    {
        super(kMatrixSheet);
        // Needs the workbook from the superclass, so it runs after super; getExcelWorkbook casts
        // to KMatrixWorkbook, so a workbook of any other type fails here with ClassCastException.
        initializeCellStyles();
    }

    private void initializeCellStyles()
    {
        Font font = getExcelWorkbook().createFont();
        font.setFontName("COURIER");
        font.setFontHeightInPoints((short) 12);

        cellStyle = getExcelWorkbook().createCellStyle();
        cellStyle.setFont(font);
        cellStyle.setWrapText(true);
    }

    @Override
    public void createContent()
    {
        if (!(getBus() instanceof LINBus))
        {
            return;
        }
        HeaderExporter headerExporter = new HeaderExporter((LINBus) getBus(), getConfiguration(),
                getExcelWorkbook().getFactory(), true);
        // Splitting on "\n" puts the i-th line into row i; a trailing newline adds no empty row,
        // because String.split drops trailing empty strings.
        String[] lines = headerExporter.export().split("\n");

        for (int i = 0; i < lines.length; i++)
        {
            Row row = getSheetInterface().createRow(i);
            Cell cell = row.createCell(0);
            cell.setCellValue(lines[i]);
            cell.setCellStyle(getStyleAt(0, 0));
        }

        getSheetInterface().autoSizeColumn(0);
        // Width is in 1/256 of a character, so 38250 is about 149 characters; set after
        // autoSizeColumn, it replaces the automatic width.
        getSheetInterface().setColumnWidth(0, 38250);
    }

    @Override
    public CellStyle getStyleAt(int pRow, int pColumn)
    {
        return cellStyle;
    }

    @Override
    public String getName()
    {
        return HISTORIE;
    }

    @Override
    public KMatrixWorkbook getExcelWorkbook()
    {
        return (KMatrixWorkbook) super.getExcelWorkbook();
    }

    @Override
    public int getFreezeColumns()
    {
        return 0;
    }

    @Override
    public int getFirstContentRow()
    {
        return -1;
    }
}
