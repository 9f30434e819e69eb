/*
 * Stand-in for com.smartxls.WorkBook (the SmartXLS spreadsheet library), which no registry serves.
 * Written from the project's calls only; Apache POI does the reading.
 *
 * One workbook with a current sheet (setSheet); rows and columns count from 0. Cell types as
 * getType reports them: 0 empty, 1 number, 2 text, 3 date (a number shown as a date), 4 logical,
 * 5 error; a formula cell reports the negative type of its last computed result.
 */
package com.smartxls;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class WorkBook {

    private static final int TYPE_EMPTY = 0;

    private static final int TYPE_NUMBER = 1;

    private static final int TYPE_TEXT = 2;

    private static final int TYPE_DATE = 3;

    private static final int TYPE_LOGICAL = 4;

    private static final int TYPE_ERROR = 5;

    private final DataFormatter formatter = new DataFormatter();

    private Workbook workbook = new XSSFWorkbook();

    private int sheetIndex;

    /**
     * Replaces the workbook by the one in the Excel 97 (.xls) file and selects its first sheet.
     */
    public void read(String pFileName) throws IOException {
        InputStream in = new FileInputStream(pFileName);
        try {
            workbook = new HSSFWorkbook(in);
        } finally {
            in.close();
        }
        sheetIndex = 0;
    }

    /**
     * Replaces the workbook by the one in the Excel 2007+ (.xlsx) file and selects its first sheet.
     */
    public void readXLSX(String pFileName) throws IOException {
        InputStream in = new FileInputStream(pFileName);
        try {
            workbook = new XSSFWorkbook(in);
        } finally {
            in.close();
        }
        sheetIndex = 0;
    }

    public int getNumSheets() {
        return workbook.getNumberOfSheets();
    }

    public String getSheetName(int pSheet) {
        return workbook.getSheetName(pSheet);
    }

    /**
     * Makes the sheet the current one.
     */
    public void setSheet(int pSheet) {
        if (pSheet < 0 || pSheet >= workbook.getNumberOfSheets()) {
            throw new IllegalArgumentException("No sheet " + pSheet);
        }
        sheetIndex = pSheet;
    }

    /**
     * Removes pCount sheets from pSheet on; the following sheets move down.
     */
    public void deleteSheets(int pSheet, int pCount) {
        for (int i = 0; i < pCount; i++) {
            workbook.removeSheetAt(pSheet);
        }
        if (sheetIndex >= workbook.getNumberOfSheets()) {
            sheetIndex = Math.max(0, workbook.getNumberOfSheets() - 1);
        }
    }

    private Sheet getCurrentSheet() {
        return workbook.getSheetAt(sheetIndex);
    }

    /**
     * @return the index of the last row of the current sheet, -1 if it has none
     */
    public int getLastRow() {
        Sheet sheet = getCurrentSheet();
        return sheet.getPhysicalNumberOfRows() == 0 ? -1 : sheet.getLastRowNum();
    }

    /**
     * @return the index of the last column used in any row of the current sheet, -1 if none
     */
    public int getLastCol() {
        int last = -1;
        for (Row row : getCurrentSheet()) {
            last = Math.max(last, row.getLastCellNum() - 1);
        }
        return last;
    }

    /**
     * @return the index of the last column used in the row of the current sheet, -1 if none
     */
    public int getLastColForRow(int pRow) {
        Row row = getCurrentSheet().getRow(pRow);
        return row == null ? -1 : Math.max(-1, row.getLastCellNum() - 1);
    }

    private Cell getCell(int pRow, int pCol) {
        Row row = getCurrentSheet().getRow(pRow);
        return row == null ? null : row.getCell(pCol);
    }

    /**
     * @return the cell's type, see the class comment
     */
    public int getType(int pRow, int pCol) {
        Cell cell = getCell(pRow, pCol);
        if (cell == null) {
            return TYPE_EMPTY;
        }
        if (cell.getCellTypeEnum() == CellType.FORMULA) {
            return -typeOf(cell, cell.getCachedFormulaResultTypeEnum());
        }
        return typeOf(cell, cell.getCellTypeEnum());
    }

    private static int typeOf(Cell pCell, CellType pType) {
        switch (pType) {
        case NUMERIC:
            return DateUtil.isCellDateFormatted(pCell) ? TYPE_DATE : TYPE_NUMBER;
        case STRING:
            return TYPE_TEXT;
        case BOOLEAN:
            return TYPE_LOGICAL;
        case ERROR:
            return TYPE_ERROR;
        default:
            return TYPE_EMPTY;
        }
    }

    /**
     * @return the cell's value as a number: numbers and dates as stored, logical values as 1 or 0,
     *         text parsed as a number, an empty cell as 0
     */
    public double getNumber(int pRow, int pCol) {
        Cell cell = getCell(pRow, pCol);
        if (cell == null) {
            return 0;
        }
        CellType type = cell.getCellTypeEnum() == CellType.FORMULA ? cell.getCachedFormulaResultTypeEnum()
            : cell.getCellTypeEnum();
        switch (type) {
        case NUMERIC:
            return cell.getNumericCellValue();
        case BOOLEAN:
            return cell.getBooleanCellValue() ? 1 : 0;
        case STRING:
            String text = cell.getStringCellValue().trim();
            return text.length() == 0 ? 0 : Double.parseDouble(text);
        case ERROR:
            throw new IllegalStateException("Error value in cell " + pRow + "/" + pCol);
        default:
            return 0;
        }
    }

    /**
     * @return the cell's value as the sheet shows it; a formula cell shows its last computed
     *         result; an empty cell gives ""
     */
    public String getText(int pRow, int pCol) {
        Cell cell = getCell(pRow, pCol);
        if (cell == null) {
            return "";
        }
        if (cell.getCellTypeEnum() != CellType.FORMULA) {
            return formatter.formatCellValue(cell);
        }
        switch (cell.getCachedFormulaResultTypeEnum()) {
        case NUMERIC:
            return formatter.formatRawCellContents(cell.getNumericCellValue(), cell.getCellStyle().getDataFormat(),
                cell.getCellStyle().getDataFormatString());
        case STRING:
            return cell.getStringCellValue();
        case BOOLEAN:
            return cell.getBooleanCellValue() ? "TRUE" : "FALSE";
        case ERROR:
            return FormulaError.forInt(cell.getErrorCellValue()).getString();
        default:
            return "";
        }
    }

    /**
     * @return the formula of the cell, without leading "=", or null if the cell holds none
     */
    public String getFormula(int pRow, int pCol) {
        Cell cell = getCell(pRow, pCol);
        return cell != null && cell.getCellTypeEnum() == CellType.FORMULA ? cell.getCellFormula() : null;
    }
}
