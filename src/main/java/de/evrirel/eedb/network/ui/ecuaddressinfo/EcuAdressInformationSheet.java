/*
 * Exports one address-information tab to an Excel sheet by reading every cell from the wrapped
 * table model. It lays out a fixed column scheme: ECU columns 0 to 4, four bus-specific columns 5
 * to 8, the bus segment at 9, and configuration columns from 10. The configuration count is passed
 * in separately and only sizes the Konfiguration header, so it must equal the model's
 * configuration column count for the headers to line up.
 */
package de.evrirel.eedb.network.ui.ecuaddressinfo;

import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.exchange.gateway.exporting.MergingArea;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;

public class EcuAdressInformationSheet extends DefaultExcelSheet {
	private static final int ECU_NAME_COLUMN = 4;
	/**
	 * Matches the ten fixed columns each tab model declares before its configuration columns.
	 */
	private static final int FIRST_CONFIG_COLUMN = 10;
	String name;
	int numberOfConfigs;
	AbstractEcuAdressTableModel tableModel;

	/**
	 * Konstruktor
	 * 
	 * @param workbook Excelmappe
	 * @param name Sheetname
	 * @param eciEntries Daten
	 * @param numberConfigs Anzahl der Konfigurationsspalten
	 */
	public EcuAdressInformationSheet(ExcelWorkbook workbook, String name, AbstractEcuAdressTableModel eciEntries, int numberConfigs) {
		super(workbook);

		setRealTableModel(eciEntries);

		tableModel = eciEntries;
		this.name = name;
		numberOfConfigs = numberConfigs;
	}

	@Override
	public int getFirstContentRow()
	{
		// Content begins at row index 2, below the merged group headers built in getMergingAreas.
		return 2;
	}

	@Override
	public CellStyle getStyleAt(int pRow, int pColumn) {
		// all next columns (after merged and after not merged) will be treated at same
		if (pColumn >= FIRST_CONFIG_COLUMN)
			return super.getCellStyle_c();

		return super.getCellStyle_Text();
	}

	@Override
	public short getColumnWidth(int column) {
		// Widths are multiples of 256, the 1/256-character unit of Excel column widths: 768 for
		// configuration columns, 1536 for columns 0 to 3, and 4352 for columns 4 to 9.
		final short config = (short) 3 * 256; // one letter
		final short id = (short) 6 * 256; // three letters
		final short normal = (short) 17 * 256; // column normal
												// :-)

		if (column >= FIRST_CONFIG_COLUMN)
			return config;

		if (column < ECU_NAME_COLUMN)
			return id;

		return normal;
	}

	@Override
	public Collection<MergingArea> getMergingAreas()
	{
		Collection<MergingArea> calculatedMergingAreas = new ArrayList<>();

		/* create possible headers */
		CellStyle headerStyle = getExcelWorkbook().createCellStyle();
		// Each call creates a new header style with a black font and no rotation, shared by all
		// areas of that call.
		setDefaultHeaderValues(headerStyle);
		headerStyle.setFont(createHeaderFont(IndexedColors.BLACK.getIndex()));
		headerStyle.setRotation((short) 0);

		calculatedMergingAreas.add(new MergingArea("ECU-Information", 0, EcuAdressInformationSheet.ECU_NAME_COLUMN, 0, 0, headerStyle,
				getExcelWorkbook()));

		// The Ethernet sheet titles columns 5 to 8 DoIP, like its table header; any other sheet
		// uses its own name there.
		calculatedMergingAreas
				.add(new MergingArea(this.name.equals("Ethernet") ? "DoIP" : this.name, EcuAdressInformationSheet.ECU_NAME_COLUMN + 1, EcuAdressInformationSheet.ECU_NAME_COLUMN + 4, 0, 0, headerStyle,
						getExcelWorkbook()));

		calculatedMergingAreas.add(new MergingArea("Bus", EcuAdressInformationSheet.ECU_NAME_COLUMN + 5, EcuAdressInformationSheet.ECU_NAME_COLUMN + 5, 0, 0, headerStyle,
				getExcelWorkbook()));

		// E.g. three configurations give a header over columns 10 to 12; with zero the group is
		// left out.
		if (this.numberOfConfigs > 0)
			calculatedMergingAreas.add(new MergingArea("Konfiguration", EcuAdressInformationSheet.ECU_NAME_COLUMN + 6,
					EcuAdressInformationSheet.ECU_NAME_COLUMN + 6 + this.numberOfConfigs - 1, 0, 0, headerStyle, getExcelWorkbook()));

		return calculatedMergingAreas;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Cell values come straight from the tab model, so the row and column indices follow the
		// model's layout.
		return tableModel.getValueAt(row, col);
	}

	@Override
	public String getName() {
		return name;
	}
}
