package de.tellevo.diff.excel;

import de.tellevo.util.NumberOps;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;

/**
 * Common Excel Reader methods
 *
 * 
 */
public class ExcelReader {

    protected static final Logger logger = Logger.getLogger(ExcelReader.class);

    /**
     * Reads an int value out of a excel cell.
     *
     * @param cell
     * @return The int value from the excel cell
     */
    public static Integer readInteger(Cell cell) {
        Integer ret = null;
        if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
            // The cast truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3; values beyond
            // the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
            ret = new Integer((int) cell.getNumericCellValue());
        } else if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
            // The null check below comes too late to matter here, since trim() already runs on the
            // value; blank strings give null and other cell types (blank, formula, boolean) also
            // give null.
            String cellValue = cell.getStringCellValue().trim();
            if (cellValue != null && cellValue.length() != 0) {
                // Non-numeric text throws NumberFormatException; the two-argument overload turns
                // that into null.
                ret = Integer.parseInt(cellValue);
            }
        }
        return ret;
    }

    /**
     * Reads an Integer value out of a excel cell. If the Value is not a integer
     * the result is null and debug information is written to log.
     *
     * @param cell
     * @param columnName
     *            The name of the column (just for logging puroposes)
     * @return The int value from the excel cell
     */
    public static Integer readInteger(Cell cell, String columnName) {
        Integer ret = null;
        try {
            ret = readInteger(cell);
        } catch (NumberFormatException nfe) {
            logger.debug(columnName + " is not an integer: "
                    + cell.getStringCellValue());
        }
        return ret;
    }

    /**
     * Reads a double value out of a excel cell.
     *
     * @param cell
     * @return The double value from the excel cell
     */
    public static Double readDouble(Cell cell) {
        Double ret = null;
        switch (cell.getCellType()) {
        case Cell.CELL_TYPE_NUMERIC:
            ret = new Double(cell.getNumericCellValue());
            break;
        case Cell.CELL_TYPE_STRING:

            String cellValue = cell.getStringCellValue().trim();
            // cut beginning '
            if (cellValue.startsWith("'")) {
                // A leading apostrophe, used in Excel to force text, is dropped so "'12" parses as
                // 12.
                cellValue = cellValue.substring(1);
            }
            // replace , by .
            cellValue = cellValue.replace(',', '.');
            // parse
            if (cellValue != null && cellValue.length() != 0) {
                ret = Double.parseDouble(cellValue);
            }
            break;
        }
        return ret;
    }

    /**
     * Reads a big decimal value out of a excel cell.
     *
     * @param cell
     * @return The big decimal value from the excel cell
     */
    public static BigDecimal readBigDecimal(Cell cell) {
        BigDecimal ret = null;
        logger.trace("readBigDecimal - Cell type " + cell.getCellType());
        if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
            logger.trace("readBigDecimal - Celltype numeric("
                    + Cell.CELL_TYPE_NUMERIC + "): "
                    + cell.getNumericCellValue());
            // Built from the double, so the exact binary value is kept: 0.1 becomes
            // 0.1000000000000000055511151231257827..., which differs from new BigDecimal("0.1")
            // under equals.
            ret = new BigDecimal(cell.getNumericCellValue());
        } else if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
            logger.trace("readBigDecimal - Celltype string("
                    + Cell.CELL_TYPE_STRING + "): "
                    + cell.getStringCellValue().trim());
            String cellValue = cell.getStringCellValue().trim();
            if (cellValue.startsWith("'")) {
                cellValue = cellValue.substring(1);
            }
            // replace , by .
            cellValue = cellValue.replace(',', '.');
            if (cellValue != null && cellValue.length() != 0) {
                // Text input keeps its written scale, so "1.50" and "1.5" are not equal under
                // BigDecimal.equals.
                ret = new BigDecimal(cellValue);
            }
        }
        logger.trace("readBigDecimal returns " + ret);
        return ret;
    }

    /**
     * Reads a double value out of a excel cell. If the Value is not a double
     * the result is null and trace information is written to log.
     *
     * @param cell
     * @param columnName
     * @return The double value from the excel cell
     */
    public static Double readDouble(Cell cell, String columnName) {
        try {
            return readDouble(cell);
        } catch (NumberFormatException nfe) {
            logger.trace(columnName + " is not a double: "
                    + cell.getStringCellValue());
        }
        return null;
    }

    /**
     * Reads a big decimal value out of a excel cell. If the Value is not a
     * number the result is null and info is written to log.
     *
     * @param cell
     * @param columnName
     * @return The big decimal value from the excel cell
     */
    public static BigDecimal readBigDecimal(Cell cell, String columnName) {
        try {
            return readBigDecimal(cell);
        } catch (NumberFormatException nfe) {
            logger.info(columnName + " is not a number: "
                    + cell.getStringCellValue());
        }
        return null;
    }

    /**
     * Read hex integer.
     *
     * @param cell
     *            the cell
     * @return the integer
     */
    public static Integer readHexInteger(Cell cell) {
        Integer cellValue = null;
        switch (cell.getCellType()) {
        case Cell.CELL_TYPE_NUMERIC:
            double cellValueDouble = cell.getNumericCellValue();
            // Numeric cells are read as if their decimal digits were hex digits: a cell showing 10
            // yields 16, and 1F cannot be numeric at all. Fractions are truncated before this.
            int cellValueInt10 = (int) cellValueDouble;
            String cellValueString = String.valueOf(cellValueInt10);
            try {
                // A negative value such as -5 parses as -0x5 = -5.
                int cellValueInt16 = Integer.parseInt(cellValueString.trim(),
                        16);
                cellValue = cellValueInt16;
            } catch (NumberFormatException ex) {
                logger.warn(ex.getLocalizedMessage());
            }
            break;
        case Cell.CELL_TYPE_STRING:
            String cellValueInt16String = cell.getStringCellValue();
            cellValue = NumberOps.parseHexInteger(cellValueInt16String);
            break;
        }
        return cellValue;
    }

}
