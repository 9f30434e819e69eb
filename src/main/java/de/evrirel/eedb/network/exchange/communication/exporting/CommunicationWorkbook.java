/*
 * Workbook with a single communication sheet for the given model; the sheet is registered before
 * createSheets is called, so it gets built.
 */
package de.evrirel.eedb.network.exchange.communication.exporting;

import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.factory.Factory;

/**
 * Contains the communication table of the entire project.
 */
public class CommunicationWorkbook extends ExcelWorkbook {

	public CommunicationWorkbook(Factory pProxiedFactory, CommunicationTableModel m) {
		super(pProxiedFactory);
		getSheets().add(new CommunicationSheet(this, m));
		createSheets();
	}
}
