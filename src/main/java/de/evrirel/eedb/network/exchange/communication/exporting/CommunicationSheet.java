/*
 * Lays out the communication table on one sheet. Columns 1 and 7 are the narrow separator columns
 * between senders and receivers and get border styles in both header and body.
 */
package de.evrirel.eedb.network.exchange.communication.exporting;

import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * Formats the communication table for the XLS export.
 */
public class CommunicationSheet extends DefaultExcelSheet {

	public CommunicationSheet(ExcelWorkbook excelWorkbook, CommunicationTableModel model) {
		super(excelWorkbook);
		setRealTableModel(model);
	}
	
	@Override
	public String getName() {
		return "Sende- und Empfangsbeziehungen";
	}

	@Override
	public CellStyle getStyleAt(int row, int column) {
		switch(column) {
		case 1: return getCellStyle_Border();
		case 7: return getCellStyle_Border();
		default: return super.getStyleAt(row, column);
		}		
	}
	
	@Override
	public CellStyle getHeaderStyle(int row, int column) {
		switch(column) {
		case 1: return getHeaderStyle_Border();
		case 7: return getHeaderStyle_Border();
		default: return super.getHeaderStyle(row, column);
		}
	}
	
	@Override
	public short getColumnWidth(int column) {
		// Widths are in 1/256 of a character, as Apache POI expects: 256 is one character for the
		// separators (1, 7), 3*256 is three characters for the type columns (2, 8), and every
		// other column gets 17 characters.
		final short border = 256;
		final short type = 3 * 256;
		final short wide = 17 * 256;
		switch(column) {
		case 1:	return border;
		case 2:	return type;
		
		case 7:	return border;
		case 8:	return type;	
		
		default:
				return wide;
		}		
	}
}
