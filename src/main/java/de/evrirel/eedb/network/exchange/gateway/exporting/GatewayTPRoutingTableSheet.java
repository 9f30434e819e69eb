/*
 * Builds one worksheet of a gateway export that lists transport-protocol routing for a single
 * TPType, with the sheet named after that type. The constructor picks a table model variant for
 * the type, then prepares one solid-fill cell style per TPType by copying the sheet's base style.
 * While rendering, getStyleAt, getHeaderStyle and getColumnWidth ask that model which columns are
 * border, parameter, wide or extra-wide columns, and which TPType each cell routes through. Check
 * results gathered by the model are passed on through getErrors.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ECU.TPType;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

public class GatewayTPRoutingTableSheet extends DefaultExcelSheet {
	/**
	 * Apache POI measures column widths in 1/256 of a character, so these are 1, 3, 17 and 35
	 * characters wide.
	 */
	private static final short WIDTH_BASIS = 256;
	private static final short WIDTH_BORDER = WIDTH_BASIS;
	private static final short WIDTH_ONE_DIGIT = WIDTH_BASIS * 3;
	private static final short WIDTH_WIDE = WIDTH_BASIS * 17;
	private static final short WIDTH_EXTRA_WIDE = WIDTH_BASIS * 35;

	private final static XSSFColor COLOR_CAN = new XSSFColor(new Color(0x92D050)); // MediumGreen
	private final static XSSFColor COLOR_FR = new XSSFColor(new Color(0x0070C0)); // DarkBlue
	private final static XSSFColor COLOR_LIN = new XSSFColor(new Color(0x548135)); // DarkGreen
	private final static XSSFColor COLOR_ETH = new XSSFColor(new Color(0xFFFF00));

	/**
	 * Filled once by initializeCellStyles so that every cell of one type shares a single style
	 * object instead of creating a new one per cell.
	 */
	private HashMap<TPType, CellStyle> stylesMap = new HashMap<TPType, CellStyle>();

	private final TPType tpType;

	public GatewayTPRoutingTableSheet(final ExcelWorkbook pWorkbook, final ECU gw, final Configuration cfg, final TPType type,
			final AbstractGatewayMatrixTableModel gwMatrixModel) {
		super(pWorkbook);
		// The model is installed before the styles are built, and getStyleAt and getColumnWidth
		// read it through getRealTableModel.
		setRealTableModel(createTableModel(pWorkbook, gw, cfg, type, gwMatrixModel));

		this.tpType = type;

		initializeCellStyles();
	}

	/**
	 * Returns the TableModel for the TP specified by <code>type</code>.
	 */
	protected GatewayTPRoutingTableModel createTableModel(final ExcelWorkbook pWorkbook, final ECU gw, final Configuration cfg,
			final TPType type, final AbstractGatewayMatrixTableModel gwMatrixModel) {
		// CAN and FR share the base model, while LIN and ETHERNET get their own subclasses; any
		// other type fails at construction time.
		if (type == TPType.CAN || type == TPType.FR)
			return new GatewayTPRoutingTableModel(pWorkbook.getFactory(), cfg, gw, type, gwMatrixModel);
		else if (type == TPType.LIN)
			return new GatewayTPLinRoutingTableModel(pWorkbook.getFactory(), cfg, gw, type, gwMatrixModel);
		else if (type == TPType.ETHERNET)
			return new GatewayTPEthernetRoutingTableModel(pWorkbook.getFactory(), cfg, gw, type, gwMatrixModel);
		else
			throw new UnsupportedOperationException("Invalid TPType provided !");
	}

	private void initializeCellStyles() {
		stylesMap.put(TPType.CAN, createCellStyle(COLOR_CAN));
		stylesMap.put(TPType.FR, createCellStyle(COLOR_FR));
		stylesMap.put(TPType.LIN, createCellStyle(COLOR_LIN));
		stylesMap.put(TPType.ETHERNET, createCellStyle(COLOR_ETH));
	}

	private CellStyle createCellStyle(final XSSFColor color) {
		// Copying the base style keeps its borders and alignment, so only the fill and font colour
		// differ between types.
		final XSSFCellStyle cellStyle = (XSSFCellStyle) createCellStyleCopy(getCellStyle());

		cellStyle.setFillForegroundColor(color);
		cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		cellStyle.setFont(createCellFont(IndexedColors.BLACK.getIndex()));

		return cellStyle;
	}

	@Override
	public GatewayTPRoutingTableModel getRealTableModel() {
		return (GatewayTPRoutingTableModel) super.getRealTableModel();
	}

	/**
	 * Returns the name of the sheet.
	 */
	@Override
	public String getName() {
		// Gives, for example, "TPRouting_CAN" or "TPRouting_LIN", but "TPRouting_Ethernet" rather
		// than the enum name for ETHERNET.
		return "TPRouting_" + (tpType == TPType.ETHERNET ? "Ethernet" : tpType.name());
	}

	/**
	 * Returns a suitable cell style for the cell at line <code>row</code> and
	 * column <code>column</code>.
	 * 
	 * @param row
	 *            The model row.
	 * @param column
	 *            The model column.
	 * @return A suitable cell style.
	 */
	@Override
	public CellStyle getStyleAt(final int row, final int column) {
		// Border and parameter columns are checked first, so they keep their own styles even when
		// the model reports a TPType for them.
		if (getRealTableModel().isBlackColumn(column))
			return getCellStyle_Border();
		else if (getRealTableModel().isParameterColumn(column))
			return getCellStyle();

		// If there is no routing info, no TP is selected, meaning we don't have
		// to color this cell.
		final TPType type = getRealTableModel().getTpType(row, column);
		// A null type means the cell has no routing entry, so it gets the uncoloured base style.
		return type != null ? stylesMap.get(type) : getCellStyle();
	}

	@Override
	public short getColumnWidth(final int column) {
		// Column 0 is always 3 characters wide, whatever the model says about it.
		if (column == 0)
			return WIDTH_ONE_DIGIT;

		// The checks run in this order, so a column that is both wide and extra-wide gets the wide
		// width of 17 characters.
		if (getRealTableModel().isWideColumn(column))
			return WIDTH_WIDE;
		else if (getRealTableModel().isExtraWideColumn(column))
			return WIDTH_EXTRA_WIDE;
		else if (getRealTableModel().isBlackColumn(column))
			return WIDTH_BORDER;

		return super.getColumnWidth(column);
	}

	@Override
	public CellStyle getHeaderStyle(final int row, final int column) {
		// Headers above border columns use the border header style so the separator stays unbroken
		// through the header rows.
		if (getRealTableModel().isBlackColumn(column))
			return getHeaderStyle_Border();

		return super.getHeaderStyle(row, column);
	}

	public Collection<? extends CheckResult> getErrors() {
		return getRealTableModel().getErrors();
	}
}
