/*
 * Lays out the FlexRay KMatrix export sheet. The constructor builds a KMatrixFlexRayTableModel
 * from the workbook's factory, configuration, channel and filter, installs it and copies its
 * ECU/module and cluster counts into the sheet, which calculateMergingAreas then reads. Header
 * merging, styles and widths are all chosen by column index. Columns up to 29 follow a fixed
 * layout with 29 as a border column, while later columns are classified by asking the table model
 * whether they are black separator, signal description, configuration or cluster columns. Row
 * shading alternates through the base class on the value in column 0.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.flexray;

import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.gateway.exporting.MergingArea;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixBusWithTriggeringSheet;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;

public class KMatrixFlexRaySheet extends KMatrixBusWithTriggeringSheet {

	/**
	 * Column 0, the first column of the Messages block, is the value the base class watches to
	 * toggle alternateCellStyle.
	 */
	private static final int[] criteriaColumns = { 0 };

	public KMatrixFlexRaySheet(Configuration configuration, FlexRayChannel bus, ExcelWorkbook excelWorkbook,
			ExportFilterKMatrix filter) {
		super(configuration, bus, excelWorkbook);

		KMatrixFlexRayTableModel kMatrixFlexRayTableModel = new KMatrixFlexRayTableModel(excelWorkbook.getFactory(),
				configuration, bus, filter);
		setRealTableModel(kMatrixFlexRayTableModel);

		setNumberOfECUsAndModules(kMatrixFlexRayTableModel.getNumberOfECUsAndModules());
		setNumberOfClusters(kMatrixFlexRayTableModel.getNumberOfClusters());
	}

	@Override
	protected Collection<MergingArea> calculateMergingAreas() {
		Collection<MergingArea> calculatedMergingAreas = new ArrayList<MergingArea>();

		CellStyle headerStyle = getExcelWorkbook().createCellStyle();
		DefaultExcelSheet.setDefaultHeaderValues(headerStyle);
		// All header areas share this one style, with the automatic font colour and unrotated
		// text.
		headerStyle.setFont(createHeaderFont(IndexedColors.AUTOMATIC.getIndex()));
		headerStyle.setRotation((short) 0);

		// Row 0 spans are Messages 0–8, Signals 9–20 and Value ranges 21–28; row 1 splits Value
		// ranges into physical 21–26 and logical 27–28.
		MergingArea mergingMessages = new MergingArea(MESSAGES, 0, 8, 0, 0, headerStyle, getExcelWorkbook());
		MergingArea mergingSignals = new MergingArea(SIGNALS, 9, 20, 0, 0, headerStyle, getExcelWorkbook());
		MergingArea mergingValueRanges = new MergingArea(VALUE_RANGES, 21, 28, 0, 0, headerStyle, getExcelWorkbook());
		MergingArea mergingLogicalValues = new MergingArea(LOGICAL_VALUES, 27, 28, 1, 1, headerStyle,
				getExcelWorkbook());

		MergingArea mergingPhysicalValues = new MergingArea(PHYSICAL_VALUES, 21, 26, 1, 1, headerStyle,
				getExcelWorkbook());

		calculatedMergingAreas.add(mergingMessages);
		calculatedMergingAreas.add(mergingSignals);
		calculatedMergingAreas.add(mergingValueRanges);
		calculatedMergingAreas.add(mergingLogicalValues);
		calculatedMergingAreas.add(mergingPhysicalValues);

		// Sender/receiver columns start at 30, after border column 29, one per ECU or module; with
		// 4 the span is 30–33, and nothing is merged for 0.
		if (getNumberOfECUsAndModules() > 0) {
			MergingArea mergingSenderReceiver = new MergingArea(SENDER_RECEIVER, 30, 29 + getNumberOfECUsAndModules(),
					0, 0, headerStyle, getExcelWorkbook());
			calculatedMergingAreas.add(mergingSenderReceiver);
		}

		return calculatedMergingAreas;
	}

	@Override
	public int getFreezeColumns() {
		// Freezes columns 0 to 12: all of Messages (0–8) and the first four Signals columns.
		return 13;
	}

	@Override
	protected int[] getCriteriaColumns() {
		return criteriaColumns;
	}

	@Override
	public CellStyle getStyleAt(int row, int column) {
		// The base toggle runs only when column 0 is styled, so the shading chosen there applies
		// to the rest of the row.
		if (column == 0) {
			toggleCellStyleWhenCriteriaChanged(row);
		}

		// Columns up to getColumn(29) get a style fixed by index: integer, wrapped text, centred,
		// border for 29, or the plain default, each in a plain or alternate version.
		if (column <= getColumn(29)) {
			switch (column) {
			case 2:
			case 10:
			case 11:
			case 12:
			case 14:
			case 16:
			case 17:
			case 18:
				if (alternateCellStyle) {
					return cellStyleIntAlternate;
				} else {
					return cellStyleInt;
				}
			case 5:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
				if (alternateCellStyle) {
					return cellStyle_AlternateWithWrapedText;
				} else {
					return cellStyleWithWrapedText;
				}
			case 15:
			case 19:
				if (alternateCellStyle) {
					return cellStyle_Alternate_c;
				} else {
					return getCellStyle_c();
				}
			case 27:
			case 28:
				if (alternateCellStyle) {
					return cellStyle_AlternateWithWrapedText;
				} else {
					return cellStyleWithWrapedText;
				}
			case 29:
				return getCellStyle_Border();
			default:
				if (alternateCellStyle) {
					return cellStyleAlternate;
				} else {
					return getCellStyle();
				}
			}
		}

		// Later columns are classified as in getColumnWidth: separators get the border style,
		// description and configuration columns the text style, and all others the centred style.
		if (getRealTableModel().isIntermediateBlackColumn(column)
				|| getRealTableModel().isSecondBlackColumn(column, KMatrixFlexRayTableModel.COL_FR_BLACK_2)) {
			return getCellStyle_Border();
		} else if (getRealTableModel().isSignalDescColumn(column, KMatrixFlexRayTableModel.COL_FR_SIGNAL_DESC)
				|| getRealTableModel().isConfigurationColumn(column, KMatrixFlexRayTableModel.COL_FR_CONFIGURATIONS)) {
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
	public short getColumnWidth(int column) {

		switch (column) {
		case 0:
		case 9:
		case 13:
		case 23:
			return WIDE;
		case 1:
		case 3:
		case 4:
		case 8:
		case 10:
		case 11:
		case 14:
		case 16:
		case 17:
		case 18:
		case 21:
		case 22:
			return INTEGER;
		case 2:
		case 12:
		case 15:
		case 19:
			return ONE_DIGIT;
		case 5:
		case 6:
		case 7:
		case 20:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
			return super.getColumnWidth(column);
		case 29:
			return BORDER;
		default:
			// Checks run in order: separators first, then signal description or configuration,
			// then cluster, with any other column getting ONE_DIGIT; a column matching several
			// checks takes the first.
			if (getRealTableModel().isIntermediateBlackColumn(column)
					|| getRealTableModel().isSecondBlackColumn(column, KMatrixFlexRayTableModel.COL_FR_BLACK_2)) {
				return BORDER;
			} else if (getRealTableModel().isSignalDescColumn(column, KMatrixFlexRayTableModel.COL_FR_SIGNAL_DESC)
					|| getRealTableModel().isConfigurationColumn(column, KMatrixFlexRayTableModel.COL_FR_CONFIGURATIONS)) {
				return EXTRA_WIDE;
			} else if (getRealTableModel().isClusterColumn(column)) {
				return WIDE;
			} else {
				return ONE_DIGIT;
			}
		}
	}

	@Override
	public KMatrixFlexRayTableModel getRealTableModel() {
		// The cast holds while the installed model is the KMatrixFlexRayTableModel set in the
		// constructor.
		return (KMatrixFlexRayTableModel) super.getRealTableModel();
	}

}
