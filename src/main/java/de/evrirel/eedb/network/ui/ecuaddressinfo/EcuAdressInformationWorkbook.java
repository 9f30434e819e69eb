package de.evrirel.eedb.network.ui.ecuaddressinfo;

import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.factory.Factory;

/**
 * Erzeugung der Excelmappe mit allen Registerkarten
 */
public class EcuAdressInformationWorkbook extends ExcelWorkbook {

	/**
	 * Konstruktor
	 * 
	 * @param pProxiedFactory Fabrik
	 */
	public EcuAdressInformationWorkbook(Factory pProxiedFactory) {
		// The XLSX_STREAM type is used for every sheet in this workbook.
		super(pProxiedFactory, ExcelWorkbook.WORKBOOK_TYPE.XLSX_STREAM);
	}
}
