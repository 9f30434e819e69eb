/*
 * Accepts directories and files ending in the extension ExcelWorkbook gives for the XLS type,
 * compared ignoring case.
 */
package de.evrirel.eedb.network.ui.filesystem;

import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;

/**
 * Erzeugt Filter, der XLS-Dateien durchl&auml;sst.
 */
public class XLSFilter extends GeneralFileFilter
{
	/**
	 * Konstruktor
	 */
	public XLSFilter()
	{
		super(ExcelWorkbook.getExtensionForType(ExcelWorkbook.WORKBOOK_TYPE.XLS), "Excel-Dateien (*.xls)"); //$NON-NLS-1$
	}
}
