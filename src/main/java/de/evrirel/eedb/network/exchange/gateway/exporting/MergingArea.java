/*
 * Describes a rectangle of sheet cells, given by inclusive row and column bounds, together with a
 * value and an optional style, and writes it into an Apache POI sheet. merge styles every cell in
 * the rectangle and puts the value into the top-left cell. It registers a merged region only when
 * the rectangle spans more than one cell. getFirstUnmergedRow looks at a set of areas and finds
 * the row just below the lowest area that covers a column.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;

import java.util.Collection;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

public class MergingArea {

	private Object cellValue;
	private int column1;
	private int column2;
	private int row1;
	private int row2;
	private CellStyle cellStyle;
	private ExcelWorkbook workbook;

	/**
	 * Both bounds are inclusive and are stored as given, without checking that row1 <= row2 or
	 * column1 <= column2.
	 */
	public MergingArea(final Object cellValue, final int column1, final int column2, final int row1, final int row2,
			final ExcelWorkbook workbook) {
		setCellValue(cellValue);
		setColumn1(column1);
		setColumn2(column2);
		setRow1(row1);
		setRow2(row2);
		setWorkbook(workbook);
	}

	public MergingArea(final Object cellValue, final int column1, final int column2, final int row1, final int row2,
			final CellStyle cellStyle, final ExcelWorkbook workbook) {
		this(cellValue, column1, column2, row1, row2, workbook);
		setCellStyle(cellStyle);
	}

	public CellStyle getCellStyle() {
		return cellStyle;
	}

	public void setCellStyle(final CellStyle cellStyle) {
		this.cellStyle = cellStyle;
	}

	public int getColumn1() {
		return column1;
	}

	public void setColumn1(final int column1) {
		this.column1 = column1;
	}

	public int getColumn2() {
		return column2;
	}

	public void setColumn2(final int column2) {
		this.column2 = column2;
	}

	public int getRow1() {
		return row1;
	}

	public void setRow1(final int row1) {
		this.row1 = row1;
	}

	public int getRow2() {
		return row2;
	}

	public void setRow2(final int row2) {
		this.row2 = row2;
	}

	public Object getCellValue() {
		return cellValue;
	}

	public void setCellValue(final Object cellValue) {
		this.cellValue = cellValue;
	}

	public void merge(final Sheet sheet) {
		// Every cell in the rectangle gets the style so that fill and borders show across the
		// whole merged block; when the style is null, existing cell styles are left as they are.
		for (int rowNum = getRow1(); rowNum <= getRow2(); rowNum++) {
			final Row row = ExcelWorkbook.getRow(sheet, rowNum);

			for (int columnNum = getColumn1(); columnNum <= getColumn2(); columnNum++) {
				final Cell cell = ExcelWorkbook.getCell(row, columnNum);

				if (getCellStyle() != null)
					cell.setCellStyle(getCellStyle());
			}
		}

		// Only the top-left cell holds the value, because a merged region displays its first cell.
		final Row row = ExcelWorkbook.getRow(sheet, getRow1());
		final Cell cell = ExcelWorkbook.getCell(row, getColumn1());
		getWorkbook().setCellValue(cell, getCellValue());

		// For example, rows 2..2 and columns 5..5 add no region, since a one-cell merged region is
		// not needed.
		if (getRow1() != getRow2() || getColumn1() != getColumn2())
			sheet.addMergedRegion(new CellRangeAddress(getRow1(), getRow2(), getColumn1(), getColumn2()));
	}

	/**
	 * Must be in "Excel"-notation. (First row has number 1)
	 * 
	 * @return last row covered by a merging area in the given column + 1
	 */
	public static int getFirstUnmergedRow(final int columnNumber, final Collection<MergingArea> mergingAreas) {
		// Stays 0 when no area covers the column.
		int maxRowNumber = 0;

		final Iterator<MergingArea> iter = mergingAreas.iterator();
		while (iter.hasNext()) {
			final MergingArea mergingArea = iter.next();

			// Example: an area with rows 3..5 and columns 1..2 gives 6 for column 2 and leaves
			// column 3 at 0.
			if (mergingArea.getColumn1() <= columnNumber && mergingArea.getColumn2() >= (columnNumber)) {
				// Taking the maximum of both row bounds also gives the right result when row2 is
				// smaller than row1.
				maxRowNumber = Math.max(maxRowNumber,
						Math.max(mergingArea.getRow1() + 1, mergingArea.getRow2() + 1));
			}

		}

		return maxRowNumber;
	}

	public ExcelWorkbook getWorkbook() {
		return workbook;
	}

	public void setWorkbook(ExcelWorkbook workbook) {
		this.workbook = workbook;
	}

	public String toString() {
		return "Row from " + row1 + " to " + row2 + ", Col from " + column1 + " to " + column2;
	}
}
