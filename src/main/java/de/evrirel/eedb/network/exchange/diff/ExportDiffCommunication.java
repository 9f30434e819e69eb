package de.evrirel.eedb.network.exchange.diff;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.tellevo.diff.excel.ExcelComparator;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.Collections;

/**
 * Class containing special fast diff logic for Communication exports.
 *
 */
public class ExportDiffCommunication extends ExportDiff {

	/**
	 * These column headers name the key columns that match rows between the two workbooks.
	 */
	public static final String[] KEY_COLS = { "Konfigurationen", "Signal/Parameter", "Botschaft/PDU/Funktion", "Steuerger\u00e4t", "Bus" };
	
	/**
	 * Constructor
	 * @param filter the filter generating the export
	 */
	public ExportDiffCommunication(AbstractExportFilter filter) {
		super(filter);
	}
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.exchange.diff.ExportDiff#compare(java.io.OutputStreamWriter, java.io.File, java.io.File)
	 */
	@Override
	protected ExportDiffResult compare(OutputStreamWriter errorStream, File normalizedRefFile, File normalizedTestFile)
			throws Exception {
		SheetInfo info = new SheetInfo(null, null, KEY_COLS);
		// Create the appropriate ExcelComparator. Opens the file to determine the file format and docking the appropriate class.
		ExcelComparator ec = ExcelComparator.getExcelComparator(normalizedRefFile);
		// Keeps file names out of the report, since the files compared are temporary copies.
		ec.setPrintFileName(false);

		ec.setUp(normalizedRefFile, normalizedTestFile, Collections.singletonList(info));
		// Compare all sheets with the same name.
		ec.compareSheets();
		
		ExportDiffResult result = ec.getResult();
		
		if(StringUtilities.notEmpty(result.error)){
			// errorStream is used without a null check here, unlike in the base class.
			errorStream.write(result.error);
		}

		return result;

	}
}
