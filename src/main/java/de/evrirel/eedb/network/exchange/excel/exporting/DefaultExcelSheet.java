package de.evrirel.eedb.network.exchange.excel.exporting;

import de.evrirel.eedb.network.exchange.gateway.exporting.MergingArea;
import de.tellevo.swing.table.SortingTableModel;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Base class of the sheets of an ExcelWorkbook. By default the sheet shows a table model (the
 * "real" table model) in the sort order the model names as initial: one header row with the
 * column names, then one row per model row. The styles are created once per sheet in the
 * workbook; subclasses override the layout methods and pick among the styles.
 */
public abstract class DefaultExcelSheet extends SortingTableModel implements ExcelSheetInterface {

	/** Rotation of the header texts: column names are written upwards */
	private static final short HEADER_ROTATION = 90;

	/**
	 * All styles and fonts below are created in this workbook and belong to it only.
	 */
	private final ExcelWorkbook excelWorkbook;

	/** integer number format */
	protected CellStyle cellStyleInt;
	/** integer number format on the green fill of alternating rows */
	protected CellStyle cellStyleIntAlternate;
	/** plain cell on the green fill of alternating rows */
	protected CellStyle cellStyle_Alternate;

	private final CellStyle cellStyle;
	private final CellStyle cellStyle_c;
	private final CellStyle cellStyle_Text;
	private final CellStyle cellStyle_c_int;
	private final CellStyle cellStyle_Border;
	private final CellStyle headerStyle;
	private final CellStyle headerStyle_Border;

	/**
	 * The styles are created here in the given workbook, so the workbook must be able to create
	 * styles before any sheet is added.
	 */
	public DefaultExcelSheet(ExcelWorkbook excelWorkbook) {
		this.excelWorkbook = excelWorkbook;

		cellStyle = newCellStyle();

		cellStyle_c = newCellStyle();
		cellStyle_c.setAlignment(HorizontalAlignment.CENTER);

		cellStyle_Text = newCellStyle();
		cellStyle_Text.setWrapText(true);

		// Format "0" shows whole numbers without decimals, e.g. 12.7 is shown as 13.
		cellStyleInt = newCellStyle();
		cellStyleInt.setDataFormat(excelWorkbook.getWorkbook().createDataFormat().getFormat("0"));

		// Copied after the number format is set, so the copy keeps the integer format and only
		// adds centring.
		cellStyle_c_int = createCellStyleCopy(cellStyleInt);
		cellStyle_c_int.setAlignment(HorizontalAlignment.CENTER);

		cellStyle_Alternate = newCellStyle();
		cellStyle_Alternate.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		cellStyle_Alternate.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());

		// A copy, so the green fill does not reach the plain integer style.
		cellStyleIntAlternate = createCellStyleCopy(cellStyleInt);
		cellStyleIntAlternate.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		cellStyleIntAlternate.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());

		// separator columns are filled black
		cellStyle_Border = newCellStyle();
		cellStyle_Border.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		cellStyle_Border.setFillForegroundColor(IndexedColors.BLACK.getIndex());

		// Not newCellStyle: the header takes the header defaults and a bold font instead of the
		// cell font.
		headerStyle = excelWorkbook.createCellStyle();
		setDefaultHeaderValues(headerStyle);
		headerStyle.setFont(createHeaderFont(IndexedColors.BLACK.getIndex()));

		// Copied after the font is set, so it keeps the bold font and the solid fill; only the
		// fill colour becomes black.
		headerStyle_Border = createCellStyleCopy(headerStyle);
		headerStyle_Border.setFillForegroundColor(IndexedColors.BLACK.getIndex());
	}

	/** A new style with the default cell values and a black cell font */
	private CellStyle newCellStyle() {
		// Every call creates a new style and font in the workbook, whose number of styles is
		// limited, so styles are made once per sheet and reused.
		CellStyle style = excelWorkbook.createCellStyle();
		setDefaultCellValues(style);
		style.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
		return style;
	}

	/** Thin black borders on all sides */
	public static void setDefaultCellValues(CellStyle style) {
		style.setBorderTop(BorderStyle.THIN);
		style.setTopBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderLeft(BorderStyle.THIN);
		style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderBottom(BorderStyle.THIN);
		style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		style.setBorderRight(BorderStyle.THIN);
		style.setRightBorderColor(IndexedColors.BLACK.getIndex());
	}

	/**
	 * The default cell values plus a grey solid fill, centred text and upward rotation; callers
	 * that want horizontal captions set the rotation back to 0.
	 */
	public static void setDefaultHeaderValues(CellStyle style) {
		setDefaultCellValues(style);
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		style.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
		style.setAlignment(HorizontalAlignment.CENTER);
		style.setRotation(HEADER_ROTATION);
	}

	protected Font createHeaderFont(short color) {
		Font font = getExcelWorkbook().createFont();
		font.setColor(color);
		font.setFontName("Arial");
		font.setFontHeightInPoints((short) 10);
		font.setBold(true);
		return font;
	}

	protected Font createCellFont(short color) {
		Font font = getExcelWorkbook().createFont();
		font.setColor(color);
		font.setFontName("Arial");
		font.setFontHeightInPoints((short) 10);
		return font;
	}

	/** A new style of the workbook with all values of the given one */
	public CellStyle createCellStyleCopy(CellStyle original) {
		CellStyle copy = getExcelWorkbook().createCellStyle();
		// The copy is a separate style, so later setters on it leave the original unchanged.
		copy.cloneStyleFrom(original);
		return copy;
	}

	public ExcelWorkbook getExcelWorkbook() {
		return excelWorkbook;
	}

	/**
	 * The POI sheet of this sheet; it exists once the workbook has created the sheet, at the same
	 * position as this sheet in the workbook's list.
	 */
	public Sheet getSheetInterface() {
		// The POI index is this sheet's position in getSheets(); a sheet not in that list gives
		// -1, which POI rejects.
		return getExcelWorkbook().getWorkbook().getSheetAt(getExcelWorkbook().getSheets().indexOf(this));
	}

	/** The page header shows the sheet name unless a subclass gives another one */
	@Override
	public String getHeaderName() {
		return getName();
	}

	/** The first column stays visible when scrolling to the right */
	@Override
	public int getFreezeColumns() {
		return 1;
	}

	/** One header row, then the content */
	@Override
	public int getFirstContentRow() {
		// Must stay one more than getFirstHeaderRow, or content rows overwrite the header row.
		return 1;
	}

	public int getFirstHeaderRow() {
		return 0;
	}

	@Override
	public int getZoomInPercent() {
		return 100;
	}

	/** Negative: Excel's default width */
	@Override
	public short getColumnWidth(int column) {
		return -1;
	}

	@Override
	public CellStyle getStyleAt(int row, int column) {
		// Every content cell gets the plain style unless a subclass overrides this.
		return getCellStyle();
	}

	@Override
	public CellStyle getHeaderStyle(int row, int column) {
		return headerStyle;
	}

	@Override
	public Collection<MergingArea> getMergingAreas() {
		// A new list on each call, so a caller may add to it without affecting later calls.
		return new ArrayList<MergingArea>();
	}

	@Override
	public Collection<MergingArea> getContentMergingAreas() {
		return new ArrayList<MergingArea>();
	}

	@Override
	public Collection<ExcelColumnGroup> getColumnGroups(int sheetNumber) {
		// The sheet number is not used here; no columns are grouped by default.
		return new ArrayList<ExcelColumnGroup>();
	}

	/** plain cell */
	public CellStyle getCellStyle() {
		return cellStyle;
	}

	/** centred cell */
	public CellStyle getCellStyle_c() {
		return cellStyle_c;
	}

	/** wrapped text */
	public CellStyle getCellStyle_Text() {
		return cellStyle_Text;
	}

	/** integer number format */
	public CellStyle getCellStyle_int() {
		return cellStyleInt;
	}

	/** centred integer number format */
	public CellStyle getCellStyle_c_int() {
		return cellStyle_c_int;
	}

	/** black separator column */
	public CellStyle getCellStyle_Border() {
		return cellStyle_Border;
	}

	/** header of a black separator column */
	public CellStyle getHeaderStyle_Border() {
		return headerStyle_Border;
	}
}
