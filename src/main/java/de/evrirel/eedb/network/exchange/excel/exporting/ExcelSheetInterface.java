package de.evrirel.eedb.network.exchange.excel.exporting;

import de.evrirel.eedb.network.exchange.gateway.exporting.MergingArea;

import java.util.Collection;

import javax.swing.table.TableModel;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * Base interface for the sheets of an ExcelWorkbook. Rows and columns of the table model part count
 * from 0 within the content; the workbook places content row 0 at getFirstContentRow().
 */
public interface ExcelSheetInterface extends TableModel {

	/** The name of the sheet tab */
	String getName();

	/** The text of the centre page header; null gives an empty header */
	String getHeaderName();

	/** Number of columns left of the freeze pane */
	int getFreezeColumns();

	/** Sheet row of the first content row; the rows above it are header rows */
	int getFirstContentRow();

	/**
	 * Zoom of the sheet view in percent; 100 is normal size.
	 */
	int getZoomInPercent();

	/** Width of the column in units of 1/256 of a character; a negative width keeps Excel's default */
	short getColumnWidth(int column);

	/**
	 * Row and column count from 0 within the content, as in the table model.
	 */
	CellStyle getStyleAt(int row, int column);

	CellStyle getHeaderStyle(int row, int column);

	/** The merged areas of the header rows */
	Collection<MergingArea> getMergingAreas();

	/** The merged areas of the content rows */
	Collection<MergingArea> getContentMergingAreas();

	/** The columns grouped (and collapsed) in the sheet with the given number */
	Collection<ExcelColumnGroup> getColumnGroups(int sheetNumber);
}
