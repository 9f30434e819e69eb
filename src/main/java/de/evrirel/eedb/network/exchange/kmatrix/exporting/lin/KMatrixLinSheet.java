/*
 * Builds the LIN message matrix sheet of the Excel export. The constructor creates a
 * KMatrixLinTableModel for the bus and filter and keeps its count of ECU and module columns. That
 * count shifts every column after column 21. The other overrides describe the layout under this
 * shift: merged header groups, column widths, header and cell styles, nine frozen columns, and
 * column 0 as the only criteria column.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.lin;

import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.gateway.exporting.MergingArea;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixSheet;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;

public class KMatrixLinSheet extends KMatrixSheet {
	private static final int criteriaColumns[] = {0};

	public KMatrixLinSheet(Configuration c, LINBus bus, ExcelWorkbook excelWorkbook, ExportFilterKMatrix kMatrixFilter) {
		super(c, bus, excelWorkbook);

		KMatrixLinTableModel kMatrixTableModel = new KMatrixLinTableModel(excelWorkbook.getFactory(), c, bus, kMatrixFilter);
		setRealTableModel(kMatrixTableModel);
		// calculateMergingAreas, getColumnWidth and the style methods all offset columns by this
		// count, so it must be set here.
		setNumberOfECUsAndModules(kMatrixTableModel.getNumberOfECUsAndModules());

	}

	protected Collection calculateMergingAreas() {
		Collection calculatedMergingAreas = new ArrayList();

		// All areas share this one header style, with its rotation reset to 0.
		CellStyle headerStyle = getExcelWorkbook().createCellStyle();
		DefaultExcelSheet.setDefaultHeaderValues(headerStyle);
		headerStyle.setFont(createHeaderFont(IndexedColors.BLACK.getIndex()));
		headerStyle.setRotation((short) 0);

		// Read as a column span and then a row span, these place messages 0–4, signals 5–12 and
		// value ranges 13–20 on row 0. Row 1 splits value ranges into physical 13–18 and logical
		// 19–20.
		MergingArea mergingMessages = new MergingArea(MESSAGES, 0, 4, 0, 0, headerStyle, getExcelWorkbook());
		MergingArea mergingSignals = new MergingArea(SIGNALS, 5, 12, 0, 0, headerStyle, getExcelWorkbook());
		MergingArea mergingValueRanges = new MergingArea(VALUE_RANGES, 13, 20, 0, 0, headerStyle, getExcelWorkbook());
		MergingArea mergingLogicalValues = new MergingArea(LOGICAL_VALUES, 19, 20, 1, 1, headerStyle, getExcelWorkbook());
		MergingArea mergingPhysicalValues = new MergingArea(PHYSICAL_VALUES, 13, 18, 1, 1, headerStyle, getExcelWorkbook());

		calculatedMergingAreas.add(mergingMessages);
		calculatedMergingAreas.add(mergingSignals);
		calculatedMergingAreas.add(mergingValueRanges);
		calculatedMergingAreas.add(mergingLogicalValues);
		calculatedMergingAreas.add(mergingPhysicalValues);

		// With no ECU or module columns, the sender/receiver group is skipped. With n of them it
		// covers columns 22 to 21 + n, for example 22–24 when n = 3.
		if (getNumberOfECUsAndModules() > 0) {
			MergingArea mergingSenderReceiver = new MergingArea(SENDER_RECEIVER, 22, (21 + getNumberOfECUsAndModules()), 0, 0, headerStyle,
			        getExcelWorkbook());
			calculatedMergingAreas.add(mergingSenderReceiver);
		}

		return calculatedMergingAreas;
	}

	public int getFreezeColumns() {
		return 9;
	}

	public short getColumnWidth(int columnIndex) {
		switch (columnIndex) {
			case 0:
			case 5:
			case 9:
			case 15:
				// Widths are in 1/256 of a character, so WIDE is 17 characters.
				return WIDE;
			case 1:
			case 2:
			case 4:
			case 6:
			case 7:
			case 11:
			case 12:
			case 13:
			case 14:
				return INTEGER;
			case 3:
			case 8:
				return ONE_DIGIT;
			case 10:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
				return -1;
			case 21:
				return BORDER;
			default:
				// columns behind the ECU and module columns are shifted by their number
				switch (columnIndex - getNumberOfECUsAndModules()) {
					// For n = 3, column 25 maps to 22 and gets the border width, and columns 26
					// and 27 are extra wide. The ECU columns 22–24 map below 22 and fall through
					// to ONE_DIGIT.
					case 22:
						return BORDER;
					case 23:
					case 24:
						return EXTRA_WIDE;
				}
		}
		return ONE_DIGIT;
	}

	public CellStyle getHeaderStyle(int rowIndex, int columnIndex) {
		// This check comes before the border check, so light gray wins for module columns above
		// the first content row.
		if ((rowIndex < getFirstContentRow()) && getRealTableModel().isModuleColumn(columnIndex)) {
			return cellStyleHeaderLightGray;
		}
		if (columnIndex == getColumn(21)
		        || columnIndex - getNumberOfECUsAndModules() == getColumn(22)) {
			return getHeaderStyle_Border();
		} else {
			return super.getHeaderStyle(rowIndex, columnIndex);
		}
	}

	public CellStyle getStyleAt(int rowIndex, int columnIndex) {
		// Only column 0, the sole criteria column, calls toggleCellStyleWhenCriteriaChanged, so
		// the call runs once per row; other columns read alternateCellStyle as it stands.
		if (columnIndex == 0) {
			toggleCellStyleWhenCriteriaChanged(rowIndex);
		}

		if (columnIndex < getColumn(21)) {
			switch (columnIndex) {
				case 2:
				case 3:
				case 6:
				case 7:
				case 8:
				case 11:
				case 12:
					if (alternateCellStyle) {
						return cellStyleIntAlternate;
					} else {
						return cellStyleInt;
					}
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
					if (alternateCellStyle) {
						return cellStyle_AlternateWithWrapedText;
					} else {
						return cellStyleWithWrapedText;
					}
				case 19:
				case 20:
					if (alternateCellStyle) {
						return cellStyle_AlternateWithWrapedText;
					}
					return cellStyleWithWrapedText;
				default:
					if (alternateCellStyle) {
						return cellStyleAlternate;
					} else {
						return getCellStyle();
					}
			}
		} else {
			// Border columns
			if ((columnIndex == getColumn(21))
			        || ((columnIndex - getNumberOfECUsAndModules()) == getColumn(22))) {
				return getCellStyle_Border();
			}
			// Text columns behind the ECU and module columns
			if (((columnIndex - getNumberOfECUsAndModules()) == getColumn(23))
			        || ((columnIndex - getNumberOfECUsAndModules()) == getColumn(24))) {
				if (alternateCellStyle) {
					return cellStyle_Alternate_Text;
				}
				return getCellStyle_Text();
			} else {
				if (alternateCellStyle) {
					return cellStyle_Alternate_c;
				}
			}
			return getCellStyle_c();
		}
	}

	protected int[] getCriteriaColumns() {
		return criteriaColumns;
	}

}
