/*
 * Lays out the Ethernet KMatrix export sheet. The constructor builds a KMatrixEthernetTableModel,
 * installs it and copies its ECU/module and cluster counts into the sheet; the overrides then turn
 * column indices into header groups, widths and cell styles. Columns 0 to 44 follow a fixed layout
 * with 44 as a border column, while later columns are classified by asking the table model whether
 * they are black separator, signal description, configuration or cluster columns. Row shading is
 * toggled through the base class from column 14, and a black top border marks each row whose
 * column 0 value differs from the previous row's.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.ethernet;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.gateway.exporting.MergingArea;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixBusWithTriggeringSheet;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixEcuModuleColumn;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;

public class KMatrixEthernetSheet extends KMatrixBusWithTriggeringSheet {

	/**
	 * Handed to the base class through getCriteriaColumns; column 14 is the first column under the
	 * PDUs heading, so shading alternates on that column rather than on the frame column.
	 */
	private static final int[] criteriaColumns = { 14 };

	/**
	 * Column checked for the frame border, with criteriaValuesFrame holding the value last seen in
	 * it; that per-instance state is overwritten on every column 0 style request.
	 */
	private static final int[] criteriaColumnsFrame = { 0 };
	private final Object[] criteriaValuesFrame = { null };

	/**
	 * Holds the most recently created bordered style; getCellBorder replaces it on every call.
	 */
	protected CellStyle cellStyleBorder;

	/**
	 * Set only when column 0 of a row is styled and reused for that row's other columns, so
	 * styling them before column 0 would reuse the previous row's decision.
	 */
	protected boolean alternateCellStyleBorder = false;

	public static final String FRAMES = ExchangeResources.getString("KMatrix.Table.ColumnHeader.Frames");
	public static final String PDUS = ExchangeResources.getString("KMatrix.Table.ColumnHeader.PDUs");

	public KMatrixEthernetSheet(Configuration configuration, EthernetBus bus, ExcelWorkbook excelWorkbook,
			ExportFilterKMatrix filter) {
		super(configuration, bus, excelWorkbook);

		KMatrixEthernetTableModel kMatrixEthernetTableModel = new KMatrixEthernetTableModel(excelWorkbook.getFactory(),
				configuration, bus, filter);
		setRealTableModel(kMatrixEthernetTableModel);

		setNumberOfECUsAndModules(kMatrixEthernetTableModel.getNumberOfECUsAndModules());
		setNumberOfClusters(kMatrixEthernetTableModel.getNumberOfClusters());
	}

	@Override
	public int getFreezeColumns() {
		// Freezes columns 0 to 14: the whole Frames block (0–13) plus column 14, the first PDU
		// column.
		return 15;
	}

	@Override
	protected Collection<MergingArea> calculateMergingAreas() {
		Collection<MergingArea> calculatedMergingAreas = new ArrayList<MergingArea>();

		CellStyle headerStyle = getExcelWorkbook().createCellStyle();
		DefaultExcelSheet.setDefaultHeaderValues(headerStyle);
		headerStyle.setFont(createHeaderFont(IndexedColors.BLACK.getIndex()));
		headerStyle.setRotation((short) 0);

		// Row 0 spans are Frames 0–13, PDUs 14–25, Signals 26–35 and Value ranges 36–43; the row 1
		// spans below split Value ranges into physical 36–41 and logical 42–43.
		MergingArea mergingMessages = new MergingArea(FRAMES, 0, 13, 0, 0, headerStyle, getExcelWorkbook());
		MergingArea mergingPDUs = new MergingArea(PDUS, 14, 25, 0, 0, headerStyle, getExcelWorkbook());
		MergingArea mergingSignals = new MergingArea(SIGNALS, 26, 35, 0, 0, headerStyle, getExcelWorkbook());
		MergingArea mergingValueRanges = new MergingArea(VALUE_RANGES, 36, 43, 0, 0, headerStyle, getExcelWorkbook());
		MergingArea mergingLogicalValues = new MergingArea(LOGICAL_VALUES, 42, 43, 1, 1, headerStyle,
				getExcelWorkbook());

		MergingArea mergingPhysicalValues = new MergingArea(PHYSICAL_VALUES, 36, 41, 1, 1, headerStyle,
				getExcelWorkbook());

		calculatedMergingAreas.add(mergingMessages);
		calculatedMergingAreas.add(mergingPDUs);
		calculatedMergingAreas.add(mergingSignals);
		calculatedMergingAreas.add(mergingValueRanges);
		calculatedMergingAreas.add(mergingLogicalValues);
		calculatedMergingAreas.add(mergingPhysicalValues);

		// Sender/receiver columns start at 45, after border column 44, one per ECU or module; with
		// 3 the span is 45–47, and nothing is merged when the count is 0.
		if (getNumberOfECUsAndModules() > 0) {
			MergingArea mergingSenderReceiver = new MergingArea(SENDER_RECEIVER, 45, 44 + getNumberOfECUsAndModules(),
					0, 0, headerStyle, getExcelWorkbook());
			calculatedMergingAreas.add(mergingSenderReceiver);
		}

		HashMap<ECU, List<KMatrixEcuModuleColumn>> map = getECUMergingMap();

		List<ECU> ecus = new ArrayList<ECU>(map.keySet());

		// The map is a HashMap with no key order, so the ECUs are sorted to add their row 1 areas
		// in a fixed order.
		Collections.sort(ecus);

		for (ECU ecu : ecus) {
			// The span starts at the ecuCol of the first column grouped under the ECU and grows by
			// each column's size; columns at 45 of sizes 1 and 2 give 45–47. It matches the ECU's
			// columns when they are adjacent and the first listed is the leftmost.
			int startColumn = map.get(ecu).iterator().next().ecuCol;
			int endColumn = startColumn - 1;
			for (KMatrixEcuModuleColumn col : map.get(ecu)) {
				endColumn += col.size();
			}
			calculatedMergingAreas.add(
					new MergingArea(ecu.getName(), startColumn, endColumn, 1, 1, headerStyle, getExcelWorkbook()));
		}

		return calculatedMergingAreas;
	}

	/**
	 * Groups the table model's ECU columns by ECU, keeping within each list the order
	 * getEcuColumns returns.
	 */
	private HashMap<ECU, List<KMatrixEcuModuleColumn>> getECUMergingMap() {

		HashMap<ECU, List<KMatrixEcuModuleColumn>> map = new HashMap<ECU, List<KMatrixEcuModuleColumn>>();

		for (KMatrixEcuModuleColumn ecuColumn : getRealTableModel().getEcuColumns()) {
			if (map.get(ecuColumn.ecu) == null) {
				map.put(ecuColumn.ecu, new ArrayList<KMatrixEcuModuleColumn>());
			}
			map.get(ecuColumn.ecu).add(ecuColumn);
		}

		return map;
	}

	@Override
	public short getColumnWidth(int column) {

		switch (column) {
		case 0:
		case 2:
		case 3:
		case 5:
		case 9:
		case 14:
		case 15:
		case 26:
		case 30:
		case 38:
			return WIDE;
		case 1:
		case 4:
		case 6:
		case 10:
		case 11:
		case 12:
		case 16:
		case 18:
		case 20:
		case 21:
		case 22:
		case 23:
		case 25:
		case 27:
		case 28:
		case 31:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
			return INTEGER;
		case 13:
		case 17:
		case 29:
		case 32:
			return ONE_DIGIT;
		case 19:
		case 24:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
			return super.getColumnWidth(column);
		case 44:
			return BORDER;
		default:
			// Columns past 44 are checked in order: separators first, then signal description or
			// configuration, then cluster, with any other column getting ONE_DIGIT; a column
			// matching several checks takes the first.
			if (getRealTableModel().isIntermediateBlackColumn(column)
					|| getRealTableModel().isSecondBlackColumn(column, KMatrixEthernetTableModel.COL_ETH_BLACK_2)) {
				return BORDER;
			} else if (getRealTableModel().isSignalDescColumn(column, KMatrixEthernetTableModel.COL_ETH_SIGNAL_DESC)
					|| getRealTableModel().isConfigurationColumn(column, KMatrixEthernetTableModel.COL_ETH_CONFIGURATIONS)) {
				return EXTRA_WIDE;
			} else if (getRealTableModel().isClusterColumn(column)) {
				return WIDE;
			} else {
				return ONE_DIGIT;
			}
		}
	}

	@Override
	public CellStyle getStyleAt(int row, int column) {

		// privGetStyleAt runs first, so at column 0 the base shading toggle happens before the
		// frame border check.
		CellStyle style = privGetStyleAt(row, column);

		if (column == 0) {
			alternateCellStyleBorder = toggleCellStyleWhenCriteriaChangedFrame(row);
		}

		// When the row starts a new frame, every cell gets a bordered copy of its normal style.
		if (alternateCellStyleBorder) {
			return getCellBorder(style);
		} else {
			return style;
		}
	}

	/**
	 * Picks the unbordered style; alternateCellStyle, toggled by the base class at column 0,
	 * selects between each plain and alternate pair.
	 */
	private CellStyle privGetStyleAt(int row, int column) {
		if (column == 0) {
			toggleCellStyleWhenCriteriaChanged(row);
		}

		// Columns up to getColumn(44) get a style fixed by index: wrapped text, integer, centred,
		// border for 44, or the plain default.
		if (column <= getColumn(44)) {
			switch (column) {
			case 9:
			case 15:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
				if (alternateCellStyle) {
					return cellStyle_AlternateWithWrapedText;
				} else {
					return cellStyleWithWrapedText;
				}
			case 13:
			case 17:
			case 20:
			case 21:
			case 27:
			case 28:
			case 29:
			case 33:
			case 34:
			case 35:
				if (alternateCellStyle) {
					return cellStyleIntAlternate;
				} else {
					return cellStyleInt;
				}
			case 24:
			case 42:
			case 43:
				if (alternateCellStyle) {
					return cellStyle_AlternateWithWrapedText;
				} else {
					return cellStyleWithWrapedText;
				}
			case 32:
				if (alternateCellStyle) {
					return cellStyle_Alternate_c;
				} else {
					return getCellStyle_c();
				}
			case 44:
				return getCellStyle_Border();
			default:
				if (alternateCellStyle) {
					return cellStyleAlternate;
				} else {
					return getCellStyle();
				}
			}
		}

		// Later columns follow the same classification as getColumnWidth: separators get the
		// border style, description and configuration columns the text style, and all others the
		// centred style.
		if (getRealTableModel().isIntermediateBlackColumn(column)
				|| getRealTableModel().isSecondBlackColumn(column, KMatrixEthernetTableModel.COL_ETH_BLACK_2)) {
			return getCellStyle_Border();
		} else if (getRealTableModel().isSignalDescColumn(column, KMatrixEthernetTableModel.COL_ETH_SIGNAL_DESC)
				|| getRealTableModel().isConfigurationColumn(column, KMatrixEthernetTableModel.COL_ETH_CONFIGURATIONS)) {
			if (alternateCellStyle) {
				return cellStyle_Alternate_Text;
			} else {
				return getCellStyle_Text();
			}
		} else {
			if (alternateCellStyle) {
				return cellStyle_Alternate_c;
			} else {
				return getCellStyle_c();
			}
		}
	}

	@Override
	protected int getFirstClusterColumn() {
		// One past the last sender/receiver column; with 3 ECUs and modules the first cluster
		// column is 48.
		return 44 + getNumberOfECUsAndModules() + 1;
	}

	@Override
	protected int[] getCriteriaColumns() {
		return criteriaColumns;
	}

	@Override
	public KMatrixEthernetTableModel getRealTableModel() {
		// The cast holds while the installed model is the KMatrixEthernetTableModel set in the
		// constructor.
		return (KMatrixEthernetTableModel) super.getRealTableModel();
	}

	private CellStyle getCellBorder(CellStyle clone) {
		// A new workbook style is created and cloned from the given one on every call, so the
		// shared base style itself never gains the border.
		cellStyleBorder = getExcelWorkbook().createCellStyle();
		cellStyleBorder.cloneStyleFrom(clone);
		cellStyleBorder.setBorderTop((short) 5);
		cellStyleBorder.setTopBorderColor(IndexedColors.BLACK.getIndex());

		return cellStyleBorder;
	}

	// Returns true when the frame column value differs from the previous row's value
	private boolean toggleCellStyleWhenCriteriaChangedFrame(int row) {
		boolean mustToggle = false;
		for (int col = 0; col < criteriaColumnsFrame.length; col++) {
			Object val = getValueAt(row, criteriaColumnsFrame[col]);
			// Null values never count as a change, and the first row has nothing to compare with;
			// values A, A, B give false, false, true.
			if ((val != null) && (criteriaValuesFrame[col] != null) && !(val.equals(criteriaValuesFrame[col]))) {
				mustToggle = true;
			}
			// The stored value is replaced even when null, so A, null, B gives no border at B.
			criteriaValuesFrame[col] = val;
		}
		return mustToggle;
	}

}
