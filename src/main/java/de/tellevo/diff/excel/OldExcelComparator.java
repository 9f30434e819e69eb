package de.tellevo.diff.excel;

import de.evrirel.eedb.network.exchange.diff.ExportDiffResult;
import de.evrirel.eedb.network.exchange.diff.SheetInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * The comparator. Can be used to compare two excel sheets with poi.
 * 
 * 
 */
public class OldExcelComparator extends ExcelComparator {

    /**
     * Logs under the ExcelComparator category, not this class.
     */
    protected static final Logger logger = Logger
            .getLogger(ExcelComparator.class);

    /** The compare file1. */
    private File compareFile1;

    /** The compare file2. */
    private File compareFile2;

    /** The data sheet1. */
    private Sheet dataSheet1;

    /** The data sheet2. */

    private Sheet dataSheet2;
    private int sheetNr1;
    private int sheetNr2;

    /** The start row. */

    private int startRow;

    /** The nr of columns. */
    private int nrOfColumns;

    /** The sheet nr. */
    private int sheetNr = 0;

    /** The key line map1. */
    private TreeMap<String, Short> keyLineMap1;

    /** The key line map2. */

    private TreeMap<String, Short> keyLineMap2;

    /** The errors. */
    private ArrayList<String> errors;

    public OldExcelComparator() {
        // 1 and 2 only tag which file a row came from in messages and findFilename; they are not
        // sheet indexes.
        sheetNr1 = 1;
        sheetNr2 = 2;
        startRow = 1;
        errors = new ArrayList<String>();
    }

    /**
     * Set the sheet number which should be checked.
     * 
     * @param sheetNumber
     */
    public void setSheetNumber(int sheetNumber) {
        this.sheetNr = sheetNumber;
    }

    /**
     * Read key line map.
     * 
     * @param sheet
     *            the sheet
     * @param sheetNr
     *            the sheet nr
     * @return the tree map
     */
    private TreeMap<String, Short> readKeyLineMap(Sheet sheet, int sheetNr) {
        TreeMap<String, Short> ret = new TreeMap<String, Short>();
        logger.info("readKeyLineMap(" + sheetNr + ") - nr of rows "
                + sheet.getLastRowNum());
        // Rows before startRow are skipped, by default row 0 as the header. Later rows with the
        // same key overwrite earlier ones, so duplicates keep only the last row number.
        for (int i = startRow; i < sheet.getLastRowNum() + 1; i++) {
            // Row numbers are stored as short, so rows beyond 32767 wrap to negative values.
            // Missing (null) rows are skipped.
            if (sheet.getRow(i) != null) {
                ret.put(readKeyLineMap(sheet.getRow(i), sheetNr), new Short(
                        (short) i));
            }
        }
        return ret;
    }

    /**
     * Read key line map.
     * 
     * @param row
     *            the row
     * @param sheetNr
     *            the sheet nr
     * @return the string
     */
    private String readKeyLineMap(Row row, int sheetNr) {
        StringBuffer sb = new StringBuffer();
        /**
         * String separator
         */
        String separator = ";";
        String[] colsToRead = null;
        // Uses only the first SheetInfo, whatever sheetNr is. The key string is built from the
        // cell values of the columns whose header (row 0) names a key column.
        if (!sheetInfos.isEmpty() && sheetInfos.get(0).keyColumns.length > 0) {
            Row header = row.getSheet().getRow(0);
            List<String> cols = new ArrayList<String>();
            for (int i = 0; i < header.getLastCellNum(); i++) {
                if (isKey(readStringOrIntegerFromColumn(header, i))) {
                    cols.add(readStringOrIntegerFromColumn(row, i));
                }
            }
            colsToRead = cols.toArray(new String[cols.size()]);
        } else {
            List<String> cols = new ArrayList<String>();
            // Without key columns, the key is every non-null cell's text (numbers as integers)
            // joined by ";". getLastCellNum is one past the last cell, so the loop reads one extra
            // null slot.
            for (int i = row.getFirstCellNum(); i <= row.getLastCellNum(); i++) {
                if (row.getCell(i) != null) {
                    cols.add(readStringOrIntegerFromColumn(row, i));
                }
            }
            colsToRead = new String[cols.size()];
            for (int i = 0; i < cols.size(); i++) {
                colsToRead[i] = cols.get(i);
            }
        }
        for (String element : colsToRead) {
            if (element != null) {
                sb.append(element);
            }
            // The separator follows every entry, also null ones, so {"A",null} gives "A;;" and
            // stays distinct from {"A"} = "A;".
            sb.append(separator);
        }
        return sb.toString();
    }

    /**
     * Read String or Integer value from column
     */
    protected static String readStringOrIntegerFromColumn(Row row, int column) {
        String ret = null;
        Cell cell = row.getCell(column);
        if (cell != null) {
            try {
                // Numeric cells throw IllegalStateException here, so the fallback reads them as an
                // integer.
                ret = cell.getStringCellValue();
            } catch (IllegalStateException iae1) {
                try {
                    // readInteger returns null for blank or boolean cells, so toString() throws
                    // NullPointerException, which the inner catch does not handle.
                    ret = ExcelReader.readInteger(cell).toString();
                } catch (IllegalStateException iae2) {
                    logger.debug("readStringOrIntegerFromColumn - Row "
                            + row.getRowNum() + ", Col " + (column + 1) + ": "
                            + iae2.getLocalizedMessage());
                }
            }
        } else {
            logger.warn("readStringOrIntegerFromColumn: cell ("
                    + (row.getRowNum() + 1) + "," + (column + 1) + ") is null!");
        }
        return ret;
    }

    /**
     * Compares two rows with the same key and records the differing cells.
     * 
     * @param id
     *            the row key
     * @param lineSheet1
     *            the row number in sheet 1
     * @param lineSheet2
     *            the row number in sheet 2
     */
    private void compareRows(String id, short lineSheet1, short lineSheet2) {
        boolean areEqual = true;
        String comment;
        if (isPrintFileName()) {
            comment = "Difference: " + findFilename(sheetNr1) + " Sheet "
                    + sheetNr + ": row " + (lineSheet1 + 1)
                    + " is not equal to " + findFilename(sheetNr2) + ": row "
                    + (lineSheet2 + 1) + ":";
        } else {
            comment = "Difference: " + "Sheet " + sheetNr + ": row "
                    + (lineSheet1 + 1) + " is not equal to : row "
                    + (lineSheet2 + 1) + ":";
        }
        for (int i = 0; i < nrOfColumns; i++) {

            String cellContentSheet1 = readStringOrIntegerFromColumn(
                    dataSheet1.getRow(lineSheet1), (short) i);
            String cellContentSheet2 = readStringOrIntegerFromColumn(
                    dataSheet2.getRow(lineSheet2), (short) i);
            String columnSheet1 = readStringOrIntegerFromColumn(
                    dataSheet1.getRow(0), (short) i);
            String columnSheet2 = readStringOrIntegerFromColumn(
                    dataSheet2.getRow(0), (short) i);
            // The column names (header row 0) are tested against the key and ignore lists. With
            // no SheetInfo, isKey is always true and no cell is compared, as the key then holds
            // the whole row.
            if (!isKey(columnSheet1) && !isKey(columnSheet2)
                    && !isIgnoreColumn(columnSheet1)
                    && !isIgnoreColumn(columnSheet2)
                    && cellContentSheet1 != null && cellContentSheet2 != null) {
                // Values are compared as trimmed text, so "5" and " 5" count as equal.
                if (!cellContentSheet1.trim().equals(cellContentSheet2.trim())) {
                    areEqual = false;
                    comment += "\n"
                            + "("
                            + cellContentSheet1
                            + ") does not match "
                            + "("
                            + cellContentSheet2
                            + ").";
                }
            }
        }
        if (!areEqual) {
            errors.add(comment);
        }
    }

    /**
     * Check errors.
     * 
     * @param exact
     *            if false, differences of renamed values are not counted
     * @return true, if there are no errors
     */
    @Override
    public boolean checkErrors(boolean exact) {
        boolean ret = true;
        for (Iterator<String> it = errors.iterator(); it.hasNext();) {
            String err = it.next();
            // In non-exact mode a message is tolerated only if it is a cell mismatch whose text
            // mentions "_renamed"; any other message, such as an unmatched row, fails the check.
            if (!exact && err.contains("does not match")
                    && err.contains("_renamed")) {
                // ok
            } else {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Compare sheets.
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Override
    public void compareSheets() throws IOException {
        // compare data
        TreeMap<String, Short> keyLineMap1Temp = new TreeMap<String, Short>(
                keyLineMap1);
        TreeMap<String, Short> keyLineMap2Temp = new TreeMap<String, Short>(
                keyLineMap2);
        for (Iterator<String> it = keyLineMap1.keySet().iterator(); it
                .hasNext();) {
            String key = it.next();
            if (keyLineMap2.containsKey(key)) {
                compareRows(key, keyLineMap1.get(key).shortValue(),
                        keyLineMap2.get(key).shortValue());
                keyLineMap1Temp.remove(key);
                keyLineMap2Temp.remove(key);
            }
        }

        // list the rows whose keys exist in only one of the sheets
        listNonMatching(keyLineMap1Temp, sheetNr1);
        listNonMatching(keyLineMap2Temp, sheetNr2);
        // Errors accumulate across calls, so running compareSheets twice repeats the messages.
        writeErrors();
    }

    /**
     * List non matching.
     * 
     * @param keyLineMap
     *            the key line map
     * @param sheetNr
     *            the sheet nr
     */
    private void listNonMatching(TreeMap<String, Short> keyLineMap, int sheetNr) {
        for (Iterator<String> it = keyLineMap.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            if (keyLineMap.get(key) != null) {
                int row = keyLineMap.get(key).shortValue();
                if (isPrintFileName()) {
                    // No space follows "in" here, unlike the branch without file names.
                    errors.add("Unmatched row in" + findFilename(sheetNr)
                            + " SheetNr " + this.sheetNr + ", row " + row
                            + ": key = " + key);
                } else {
                    errors.add("Unmatched row in " + "SheetNr " + this.sheetNr
                            + ", row " + row + ": key = " + key);
                }
            }
        }

    }

    /**
     * Write errors.
     */
    private void writeErrors() {
        for (Iterator<String> it = errors.iterator(); it.hasNext();) {
            logger.info(it.next());
        }
    }

    /**
     * Checks if is key.
     * 
     * @param colNr
     *            the col nr
     * @return true, if is key
     */
    private boolean isKey(String colNr) {
        if (!sheetInfos.isEmpty()) {
            boolean isKey = false;
            for (String keyColumn : sheetInfos.get(0).keyColumns) {
                if (keyColumn.equals(colNr)) {
                    isKey = true;
                    break;
                }
            }
            return isKey;
        } else {
            return true;
        }
    }

    /**
     * Do we have to ignore this column.
     * 
     * @param colId
     *            the col id
     * @return true, if the column is ignored
     */
    private boolean isIgnoreColumn(String colId) {
        if (!sheetInfos.isEmpty()) {
            boolean isIgnore = false;
            for (String ignoreColumn : sheetInfos.get(0).ignoreColumns) {
                if (ignoreColumn.equals(colId)) {
                    isIgnore = true;
                    break;
                }
            }
            return isIgnore;
        } else {
            return false;
        }
    }

    /**
     * Find filename.
     * 
     * @param sheetNr
     *            the sheet nr
     * @return the string
     */
    private String findFilename(int sheetNr) {
        String ret = "";
        if (sheetNr == 1) {
            ret = compareFile1.getPath();
        } else if (sheetNr == 2) {
            ret = compareFile2.getPath();
        }
        return ret;
    }

    /**
     * Gets the compare file1.
     * 
     * @return the compare file1
     */
    public File getCompareFile1() {
        return compareFile1;
    }

    /**
     * Sets the compare file1.
     * 
     * @param pCompareFile1
     *            the new compare file1
     * @throws FileNotFoundException
     *             the file not found exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws InvalidFormatException
     */
    public void setCompareFile1(File pCompareFile1) throws IOException,
            InvalidFormatException {
        compareFile1 = pCompareFile1;
        // start analyze
        dataSheet1 = getWorkBook(compareFile1).getSheetAt(sheetNr);
        int nrOfColumns1 = calculateNrOfColumns(dataSheet1);
        // nrOfColumns keeps the larger width of both sheets, so columns added in one file are
        // still visited.
        if (nrOfColumns < nrOfColumns1) {
            nrOfColumns = nrOfColumns1;
        }
        keyLineMap1 = readKeyLineMap(dataSheet1, sheetNr1);
    }

    /**
     * Calculate nr of columns.
     * 
     * @param dataSheet
     *            the data sheet
     * @return the int
     */
    private int calculateNrOfColumns(Sheet dataSheet) {
        int result = 0;
        // The last row (getLastRowNum) is excluded, and a missing row in between counts as
        // empty.
        for (int rowNum = 0; rowNum < dataSheet.getLastRowNum(); rowNum++) {
            Row row = dataSheet.getRow(rowNum);
            int lastCellNum = row == null ? 0 : row.getLastCellNum();
            if (result < lastCellNum) {
                result = lastCellNum;
            }
        }
        return result;
    }

    /**
     * Gets the compare file2.
     * 
     * @return the compare file2
     */
    public File getCompareFile2() {
        return compareFile2;
    }

    /**
     * Sets the compare file2.
     * 
     * @param pCompareFile2
     *            the new compare file2
     * @throws FileNotFoundException
     *             the file not found exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws InvalidFormatException
     */
    public void setCompareFile2(File pCompareFile2) throws IOException,
            InvalidFormatException {
        compareFile2 = pCompareFile2;
        // start analyze
        dataSheet2 = getWorkBook(compareFile2).getSheetAt(sheetNr);
        int nrOfColumns2 = calculateNrOfColumns(dataSheet2);
        if (nrOfColumns < nrOfColumns2) {
            nrOfColumns = nrOfColumns2;
        }
        keyLineMap2 = readKeyLineMap(dataSheet2, sheetNr2);
    }

    public static Workbook getWorkBook(File _compareFile)
            throws FileNotFoundException, IOException, InvalidFormatException {
        Workbook workbook = null;
        if (_compareFile != null) {
            // Unlike getExcelComparator, the extension check here ignores case.
            if (_compareFile.getAbsolutePath().toLowerCase()
                    .endsWith(EXCEL97_EXTENSION)) {
                POIFSFileSystem fs = null;
                // The input stream is never closed here.
                fs = new POIFSFileSystem(new FileInputStream(_compareFile));
                workbook = new HSSFWorkbook(fs);
            } else if (_compareFile.getAbsolutePath().toLowerCase()
                    .endsWith(EXCEL2000_EXTENSION)) {
                OPCPackage opcPackage = OPCPackage.open(_compareFile
                        .getAbsolutePath());
                workbook = new XSSFWorkbook(opcPackage);
            }
        }
        return workbook;
    }

    /**
     * Gets the start row.
     * 
     * @return the start row
     */
    public int getStartRow() {
        return startRow;
    }

    /**
     * Sets the start row.
     * 
     * @param pStartRow
     *            the new start row
     */
    public void setStartRow(int pStartRow) {
        startRow = pStartRow;
    }

    /** {@inheritDoc} */
    @Override
    public void setUp(File pFile1, File pFile2, List<SheetInfo> sheetInfos)
            throws IOException, InvalidFormatException {
        // sheetInfos must be non-null, since readKeyLineMap calls isEmpty on it.
        this.sheetInfos = sheetInfos;
        setCompareFile1(pFile1);
        setCompareFile2(pFile2);
    }

    /** {@inheritDoc} */
    @Override
    public void printErrors(PrintStream out) {
        for (Iterator<String> it = errors.iterator(); it.hasNext();) {
            out.println(it.next());
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getSheetsCount() {
        try {
            // Opens the workbook again on every call; -1 means it could not be read.
            return getWorkBook(compareFile1).getNumberOfSheets();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /** {@inheritDoc} */
    @Override
    public void printErrors(Logger logger) {
        for (Iterator<String> it = errors.iterator(); it.hasNext();) {
            logger.error(it.next());
        }
    }

    /**
     * Gets the errors.
     *
     * @return the errors
     */
    private String getErrors() {
        if (errors.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator<String> it = errors.iterator(); it.hasNext();) {
            // Messages are joined without a separator, so entries run together in the result.
            sb.append(it.next());
        }
        return sb.toString();
    }

    /** {@inheritDoc} */
    @Override
    public ExportDiffResult getResult() {
        return new ExportDiffResult(getErrors());
    }

}
