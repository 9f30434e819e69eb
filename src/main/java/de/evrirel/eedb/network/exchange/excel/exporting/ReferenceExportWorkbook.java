/*
 * Builds a streaming XLSX workbook with one reference export result sheet. The sheet is added
 * before createSheets, so the inherited loop finds it and fills every cell right away.
 */
package de.evrirel.eedb.network.exchange.excel.exporting;

import de.evrirel.eedb.network.businessobjects.s3.ReferenceExportJob;
import de.evrirel.eedb.network.factory.Factory;

import java.util.Collection;

/**
 * this is the workbook for the reference export job result
 *
 */
public class ReferenceExportWorkbook extends ExcelWorkbook {

	public ReferenceExportWorkbook(Factory pProxiedFactory, Collection<ReferenceExportJob> jobsList) {
		super(pProxiedFactory, ExcelWorkbook.WORKBOOK_TYPE.XLSX_STREAM);
		getSheets().add(new ReferenceExportSheet(this, jobsList));
		createSheets();
	}

}
