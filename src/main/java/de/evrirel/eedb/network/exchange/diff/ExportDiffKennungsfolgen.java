package de.evrirel.eedb.network.exchange.diff;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.tellevo.diff.excel.ExcelComparator;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.io.OutputStreamWriter;

/**
 * Diffs Kennungsfolgen workbooks without any sheet setup.
 */
public class ExportDiffKennungsfolgen extends ExportDiff
{

    public ExportDiffKennungsfolgen(AbstractExportFilter filter)
    {
        super(filter);
    }
    
    @Override
    protected ExportDiffResult compare(OutputStreamWriter errorStream, File file1, File file2) throws Exception
    {
        // Only file1 is handed to the comparator, and setUp is never called, so file2 plays no
        // part in this comparison.
        ExcelComparator ec = ExcelComparator.getExcelComparator(file1);
        ec.setPrintFileName(false);
        ec.compareSheets();
        ExportDiffResult result = ec.getResult();
        
        if (StringUtilities.notEmpty(result.error))
        {
            errorStream.write(result.error);
        }
        return result;
    }
}
