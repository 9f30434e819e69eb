/*
 * Lets callers find sheet models by position or name, count them, and reach the POI workbook.
 */
package de.evrirel.eedb.network.exchange.excel.exporting;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Base interface for ExcelWorkbooks
 */
public interface ExcelWorkbookInterface  {

	ExcelSheetInterface getSheetInterface(int index);

	ExcelSheetInterface getSheetInterface(String name);

	int getSheetCount();
	
	Workbook getWorkbook();
}
