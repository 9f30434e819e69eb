/*
 * Lists every sheet of the first workbook as a MATRIX sheet keyed on ID. Runs an ExcelComparator
 * over both files with that list, writes any error text to the error stream, and returns the
 * comparator's result.
 */
package de.evrirel.eedb.network.exchange.diff;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.tellevo.diff.excel.ExcelComparator;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Diffs Kennungsfolgen workbooks, matching rows by the ID column.
 */
public class ExportDiffKennungsfolgen extends ExportDiff
{
    public static final String[] KEY_COLS = new String[] { "ID" };

    public ExportDiffKennungsfolgen(AbstractExportFilter filter)
    {
        super(filter);
    }

    public static List<SheetInfo> getSheetInfos(File file)
    {
        final List<SheetInfo> sheetInfos = new ArrayList<SheetInfo>();

        for (String name : ExcelComparator.getSheetNames(file))
        {
            // Names are not checked: each sheet, whatever it is called, becomes a MATRIX entry
            // that shares the same KEY_COLS array.
            sheetInfos.add(new SheetInfo(name, SheetType.MATRIX, KEY_COLS));
        }

        return sheetInfos;
    }
    
    @Override
    protected ExportDiffResult compare(OutputStreamWriter errorStream, File file1, File file2) throws Exception
    {
        // Both files are handed to the comparator through setUp.
        ExcelComparator ec = ExcelComparator.getExcelComparator(file1);
        ec.setPrintFileName(false);
        // Only file1's sheet names are listed, so a sheet found only in file2 gets no entry.
        ec.setUp(file1, file2, getSheetInfos(file1));
        ec.compareSheets();
        ExportDiffResult result = ec.getResult();
        
        // Only the error text is written; the result is returned either way.
        if (StringUtilities.notEmpty(result.error))
        {
            errorStream.write(result.error);
        }
        return result;
    }
}
