package de.evrirel.eedb.network.exchange.excel.exporting;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.exchange.factory.FilteredReportExport;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.gateway.exporting.MergingArea;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.DateUtils;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.usermodel.HeaderFooter;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * This is the base class for creating Excel documents. Though we mainly use
 * XLSX, we want to support HSSF as well.
 */
public abstract class ExcelWorkbook extends FilteredReportExport implements ExcelWorkbookInterface {

	/** SPECIAL_CHARS are the chars, which cause an Exception */
	public static final char[] SPECIAL_CHARS = new char[] { '/', '\\', '*', '?', '[', ']' };

	/** These are the available types of Excel workbooks we can produce */
	public enum WORKBOOK_TYPE {
		/** Excel97 format */
		XLS,
		/** Excel 2007 (OOXML) format */
		XLSX_STANDARD,
		/** Excel 2007 (OOXML) streaming format */
		XLSX_STREAM
	}

	/** Width of one character in Excel in units of 1/256 of a character */
	private static final int CHAR_WIDTH = 220;

	/** we store here the instance of the POI Workbook API */
	private Workbook workbook;

	/** The workbook contains different sheets */
	protected List<DefaultExcelSheet> sheets;

	/**
	 * Builds the POI workbook for the given type. The streaming variant keeps only 100 rows in
	 * memory and flushes older ones, so rows already written cannot be revisited afterwards.
	 */
	public ExcelWorkbook(Factory pProxiedFactory, WORKBOOK_TYPE wbType) {
		super(pProxiedFactory);
		switch (wbType) {
			case XLS:
				this.workbook = new HSSFWorkbook();
			break;
			case XLSX_STANDARD:
				this.workbook = new XSSFWorkbook();
			break;
			case XLSX_STREAM:
				this.workbook = new SXSSFWorkbook(100);
			break;
		}
		this.sheets = new ArrayList<DefaultExcelSheet>();
	}
	public ExcelWorkbook(Factory pProxiedFactory) {
		this(pProxiedFactory, WORKBOOK_TYPE.XLSX_STANDARD);
	}

	public CellStyle createCellStyle() {
		return getWorkbook().createCellStyle();
	}

	public Font createFont() {
		return getWorkbook().createFont();
	}

	public void createSheets() {
		for (int i = 0; i < getSheetCount(); i++) {
			createSheet(i);
		}
	}

	/** gets the sheet name */
	private String getSheetName(int sheetNumber) {
		String sheetName = getSheetInterface(sheetNumber).getName();

		// Unerlaubte Zeichen im Namen ersetzen
		StringBuffer sheetNameBuffer = new StringBuffer(sheetName);
		// An empty name is replaced by "_" because a sheet name may not be empty.
		if (sheetNameBuffer.length() == 0)
			sheetNameBuffer.append('_');
		else
			for (int sheetNameIndex = 0; sheetNameIndex < sheetNameBuffer.length(); sheetNameIndex++)
				for (char c : ExcelWorkbook.SPECIAL_CHARS)
					if (sheetNameBuffer.charAt(sheetNameIndex) == c) {
						sheetNameBuffer.setCharAt(sheetNameIndex, '_');
					}

		// Excel-Blatt-Namen auf 31 Zeichen beschränken
		if (sheetNameBuffer.length() > 31)
			sheetNameBuffer.setLength(31);

		String name = sheetNameBuffer.toString();

		// A name that already exists gets "_" plus the sheet number appended. The base is cut to
		// 29 characters so that short suffixes stay within the 31-character limit. For example, a
		// 31-character duplicate for sheet 2 becomes 29 characters plus "_2", which is 31.
		if (getWorkbook().getSheet(name) != null) {
			String suffix = "_" + String.valueOf(sheetNumber);
			if (name.length() < 29)
				name += suffix;
			else
				name = name.substring(0, 29) + suffix;
		}

		return name;
	}

	/**
	 * Sets up one sheet completely: name, column groups, header and footer, print layout, freeze
	 * pane, zoom, and then header and content cells. Header cells are written before content
	 * because the header pass also styles the first content row.
	 */
	public Sheet createSheet(int pSheetNumber) {
		Sheet sheet = getWorkbook().createSheet(getSheetName(pSheetNumber));
		// a streaming sheet sizes only the columns it tracks (autoSizeColumn)
		if (sheet instanceof SXSSFSheet)
			((SXSSFSheet) sheet).trackAllColumnsForAutoSizing();

		for (ExcelColumnGroup colGroup : getSheetInterface(pSheetNumber).getColumnGroups(pSheetNumber)) {
			sheet.groupColumn(colGroup.getStartColumn(), colGroup.getEndColumn());
			sheet.setColumnGroupCollapsed(colGroup.getStartColumn(), true);
			// HSSF and XSSF sheets each use a different setter to put the group summary on the
			// left.
			if (sheet instanceof HSSFSheet)
				((HSSFSheet) sheet).setAlternativeFormula(false);
			else
				sheet.setRowSumsRight(false);
		}

		String headerName = getSheetInterface(pSheetNumber).getHeaderName();
		sheet.getHeader().setCenter((headerName == null) ? "" : headerName);
		sheet.getFooter().setLeft(DateUtils.formatTimestamp(Calendar.getInstance().getTime()));
		if (StringUtilities.notEmpty(ApplicationContext.getGlobals().getGeneratedBy()))
			sheet.getFooter().setCenter(ApplicationContext.getGlobals().getGeneratedBy());
		// The right footer prints "page / pages" using Excel's field codes.
		sheet.getFooter().setRight(HeaderFooter.page() + " / " + HeaderFooter.numPages());
		sheet.getPrintSetup().setPaperSize((short) 9);
		// 9 = A4
		sheet.getPrintSetup().setLandscape(true);

		sheet.setAutobreaks(true);
		// Fit width 1 and height 0 scale the print to one page wide, with as many pages down as
		// needed.
		sheet.getPrintSetup().setFitWidth((short) 1);
		sheet.getPrintSetup().setFitHeight((short) 0);

		// im Menü View - Freeze Panes einstellen
		sheet.createFreezePane(getSheetInterface(pSheetNumber).getFreezeColumns(), getSheetInterface(pSheetNumber).getFirstContentRow());

		// Zoom des Blatts einstellen
		sheet.setZoom(getSheetInterface(pSheetNumber).getZoomInPercent(), 100);

		createHeaderCells(sheet, pSheetNumber);

		createContentCells(sheet, pSheetNumber);

		return sheet;
	}

	/**
	 * Model row r goes to sheet row r + getFirstContentRow(). A cell whose style is null is
	 * created but left empty, and its value is not written either.
	 */
	protected void createContentCells(Sheet sheet, int sheetNum) {
		for (int rowIndex = getSheetInterface(sheetNum).getFirstContentRow(); rowIndex < getSheetInterface(sheetNum).getRowCount() + getSheetInterface(sheetNum).getFirstContentRow(); rowIndex++) {
			// createRow replaces any existing row. Header styles set earlier on the first content
			// row are therefore lost for columns that get a new cell here.
			Row row = getWorkbook().getSheetAt(sheetNum).createRow(rowIndex);
			for (int columnIndex = 0; columnIndex < getSheetInterface(sheetNum).getColumnCount(); columnIndex++) {
				Cell cell = row.createCell((short) columnIndex);
				Object cellValue = getSheetInterface(sheetNum).getValueAt(rowIndex - getSheetInterface(sheetNum).getFirstContentRow(), columnIndex);
				CellStyle cellStyle = getSheetInterface(sheetNum).getStyleAt(rowIndex - getSheetInterface(sheetNum).getFirstContentRow(), columnIndex);
				if (cellStyle != null) {
					setCellValue(cell, cellValue);
					cell.setCellStyle(cellStyle);
				}
			}
		}
		ExcelSheetInterface lExcelSheet = getSheetInterface(sheetNum);
		Collection lMergingAreas = lExcelSheet.getContentMergingAreas();
		Iterator lIterator = lMergingAreas.iterator();
		while (lIterator.hasNext()) {
			MergingArea lMergingArea = (MergingArea) lIterator.next();
			lMergingArea.merge(getWorkbook().getSheetAt(sheetNum));
		}
	}

	/**
	 * For each column, the name goes into the first row not covered by a merging area. The cells
	 * from that row down to the header's last row get header styles and are merged vertically
	 * unless they span only one row.
	 */
	protected void createHeaderCells(Sheet sheet, int sheetNum) {

		// die Spaltenbeschriftungen malen und die Spaltenbreite einstellen
		ExcelSheetInterface excelSheet = getSheetInterface(sheetNum);
		Collection mergingAreas = excelSheet.getMergingAreas();
		for (short columnIndex = 0; columnIndex < excelSheet.getColumnCount(); columnIndex++) {
			int firstUnmergedRow = MergingArea.getFirstUnmergedRow(columnIndex, mergingAreas);

			// die Besitzer-Zeile
			Row row = ExcelWorkbook.getRow(getWorkbook().getSheetAt(sheetNum), firstUnmergedRow);
			Cell cell = ExcelWorkbook.getCell(row, columnIndex);
			cell.setCellValue(excelSheet.getColumnName(columnIndex));

			// Alle Zeilen zwischen der Besitzer-Zeile bis zur ersten
			// Content-Zeile mit dem Header-Style belegen
			for (int rowIndex = firstUnmergedRow; rowIndex < getSheetInterface(sheetNum).getFirstContentRow(); rowIndex++) {
				row = ExcelWorkbook.getRow(getWorkbook().getSheetAt(sheetNum), rowIndex);
				cell = ExcelWorkbook.getCell(row, columnIndex);

				CellStyle headerStyle = excelSheet.getHeaderStyle(rowIndex, columnIndex);
				if (headerStyle != null)
					cell.setCellStyle(headerStyle);
			}

			// A negative width keeps Excel's default column width.
			if (excelSheet.getColumnWidth(columnIndex) >= 0)
				getWorkbook().getSheetAt(sheetNum).setColumnWidth(columnIndex, excelSheet.getColumnWidth(columnIndex));

			if (firstUnmergedRow != getSheetInterface(sheetNum).getFirstContentRow() - 1)
				getWorkbook().getSheetAt(sheetNum).addMergedRegion(new CellRangeAddress(firstUnmergedRow, getSheetInterface(sheetNum).getFirstContentRow() - 1, columnIndex, columnIndex));
		}
		// the merged cells have to be explicitely generated
		for (Iterator iter = mergingAreas.iterator(); iter.hasNext();) {
			MergingArea mergingArea = (MergingArea) iter.next();
			mergingArea.merge(getWorkbook().getSheetAt(sheetNum));
		}

		// bei allen Zeilen vor dem Beginn der Contentzeilen (also den Header-Zeilen)
		// werden die Zeilen(hoehen) auf "Auto" gesetzt
		for (int rowIndex = 0; rowIndex < getSheetInterface(sheetNum).getFirstContentRow(); rowIndex++) {
			Row row = ExcelWorkbook.getRow(getWorkbook().getSheetAt(sheetNum), rowIndex);
			// Zeilenhöhe auf "auto-fit" setzen
			row.setHeightInPoints(-1);
		}
		
		// die erste Content-Zeile (rowNo) bekommt ebenfalls die Header-Styles
		int rowNo = getSheetInterface(sheetNum).getFirstContentRow();
		Row row = ExcelWorkbook.getRow(getWorkbook().getSheetAt(sheetNum), rowNo);

		for (int i = 0; i < excelSheet.getColumnCount(); i++) {
			Cell cell = ExcelWorkbook.getCell(row, i);
			CellStyle headerStyle = excelSheet.getHeaderStyle(rowNo, i);
			if (headerStyle != null)
				cell.setCellStyle(headerStyle);
		}
	}

	public Workbook getWorkbook() {
		return workbook;
	}

	public ExcelSheetInterface getSheetInterface(int index) {
		return (ExcelSheetInterface) getSheets().get(index);
	}

	public ExcelSheetInterface getSheetInterface(String name) {
		for (int i = 0; i < getSheetCount(); i++) {
			ExcelSheetInterface sheet = getSheetInterface(i);
			if (sheet.getName().equals(name)) {
				return sheet;
			}
		}
		return null;
	}

	public <T extends ExcelSheetInterface> T getSheetInterface(Class<T> sheetClass) {
		for (int i = 0; i < getSheetCount(); i++) {
			ExcelSheetInterface sheet = getSheetInterface(i);
			if (sheetClass.isAssignableFrom(sheet.getClass())) {
				return (T) sheet;
			}
		}
		return null;
	}

	public int getSheetCount() {
		return getSheets().size();
	}

	/**
	 * Only String, Date, Boolean, Number and Calendar are written. Any other type, including null,
	 * leaves the cell blank.
	 */
	public void setCellValue(Cell cell, Object cellValue) {
		if (cellValue instanceof String)
			cell.setCellValue((String) cellValue);
		if (cellValue instanceof Date)
			cell.setCellValue((Date) cellValue);
		if (cellValue instanceof Boolean) {
			Boolean b = (Boolean) cellValue;
			cell.setCellValue(b.booleanValue());
		}
		if (cellValue instanceof Number) {
			Number n = (Number) cellValue;
			// BigInteger is written as text so that digits beyond double precision are not lost.
			if (cellValue instanceof BigInteger)
				/*
				 * BigInteger schreiben wir als String, sonst wird es durch
				 * Java number.doubleValue() umgerechnet und ist dann nicht mehr
				 * gleich dem ursprünglichen Wert
				 */
				cell.setCellValue(n.toString());
			else {
				// A Float is converted through its decimal string. For example, 0.1f becomes 0.1
				// instead of 0.10000000149011612.
				if (cellValue instanceof Float)
					// Float wuerde in ganz seltenen Faellen beim Excel Export
					// Rundungsfehler ergeben
					n = new BigDecimal(n.toString());
				cell.setCellValue(n.doubleValue());
			}
		}
		if (cellValue instanceof Calendar)
			cell.setCellValue((Calendar) cellValue);
	}

	/**
	 * Diese Methode schreibt das Excel Workbook in die Exportdatei. Nach dem
	 * Schreiben wird der Outputstream geschlossen
	 */
	public void write(ExportRunResult result) {
		try {
			write(result.exportFile);
			result.setResult(ExportRunResult.RESULT.OK);
		} catch (IOException pIOException) {
			result.addTechnicalError(pIOException);
			result.setResult(ExportRunResult.RESULT.ERROR);
		}
	}

	/**
	 * The stream is closed and streaming temp data is released even when writing fails. After
	 * that, an SXSSF workbook cannot be written again.
	 */
	public void write(File file) throws IOException {
		OutputStream stream = new FileOutputStream(file);
		try {
			getWorkbook().write(stream);
		} finally {
			finish(stream);
		}
	}

	public void write(ByteArrayOutputStream stream) throws IOException {
		try {
			getWorkbook().write(stream);
		} finally {
			finish(stream);
		}
	}

	/** do the final cleaning up */
	private void finish(OutputStream stream) throws IOException {
		// temporaere Daten des Streaming-Workbooks freigeben
		if (getWorkbook() instanceof SXSSFWorkbook) {
			((SXSSFWorkbook) getWorkbook()).dispose();
		}
		stream.close();
	}

	/**
	 * Returns "" only for a type that this switch does not list.
	 */
	public static String getExtensionForType(WORKBOOK_TYPE wt) {
		switch (wt) {
			case XLS:
				return ".xls";
			case XLSX_STANDARD:
			case XLSX_STREAM:
				return ".xlsx";
		}
		return "";
	}

	/**
	 * Diese Methode liefert die Row in einer Excel-Tabelle. Dabei wird eine
	 * vorhandene Row also zurückgeliefert, sonst eine neue Row erzeugt
	 */
	public static Row getRow(Sheet sheet, int rowNum) {
		// The row index is cast to short, so rows above 32767 wrap around to negative indices.
		Row row = sheet.getRow((short) rowNum);
		if (row == null) {
			row = sheet.createRow((short) rowNum);
		}
		return row;
	}

	/**
	 * Diese Methode liefert die Cell in einer Excel-Tabelle. Dabei wird eine
	 * vorhandene Cell also zurückgeliefert, sonst eine neue Cell erzeugt
	 */
	public static Cell getCell(Row row, int columnNum) {
		Cell cell = row.getCell((short) columnNum);
		if (cell == null) {
			cell = row.createCell((short) columnNum);
		}
		return cell;
	}

	public List<DefaultExcelSheet> getSheets() {
		return sheets;
	}
	
	/** 
	 * Die Methode stellt die AutoFit-Funktionalität in Excel für eine Spalte
	 * bereit 
	 * */
	public static void autoFit(Sheet sheet, short columnNum) {
		int maxLength = 1;
		for (int rowNum = sheet.getFirstRowNum(); rowNum < sheet
				.getLastRowNum() + 1; rowNum++) {
			Row row = sheet.getRow(rowNum);
			if (row != null) {
				Cell cell = row.getCell(columnNum);
				if (cell != null) {
					String cellValueAsString = new DataFormatter().formatCellValue(cell);
					String[] zeilenDerZelle = StringUtilities.split(cellValueAsString, 10, false);
					for(String element : zeilenDerZelle) {
						if(columnNum == 4) {
							LOG.logger().info(rowNum + " has length "+element.length());
						}
						if (maxLength < element.length()) {
							maxLength = element.length();
						}
					}
				}
			}
		}
		// The cast to short overflows once maxLength goes above 148 characters.
		sheet.setColumnWidth(columnNum, (short) (CHAR_WIDTH * maxLength));
	}
	
	public Sheet getSheet(String name) {
		return getWorkbook().getSheet(name);
	}

}
