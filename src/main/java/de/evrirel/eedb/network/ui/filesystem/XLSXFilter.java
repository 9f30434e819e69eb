/*
 * Accepts directories and files ending in the extension ExcelWorkbook gives for the standard XLSX
 * type, compared ignoring case.
 */
package de.evrirel.eedb.network.ui.filesystem;

import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;

/**
 * Erzeugt Filter, der XLSX-Dateien durchl&auml;sst.
 */
public class XLSXFilter extends GeneralFileFilter
{
	/**
	 * Konstruktor
	 */
	public XLSXFilter()
	{

		super(ExcelWorkbook.getExtensionForType(ExcelWorkbook.WORKBOOK_TYPE.XLSX_STANDARD), "Excel-Dateien (*.xlsx)"); //$NON-NLS-1$
	}
}
