/*
 * Lays out one Excel sheet of a CAN bus K-matrix export, whose constructor builds a
 * KMatrixCANTableModel and copies its ECU/module and cluster counts into the sheet. Columns 0 to
 * 32 get fixed widths and styles by index, with 32 as a black border. Later columns are classified
 * by asking the table model. Header merges group the first two rows, and column 0 is the only
 * criteria column.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.can;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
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

public class KMatrixCANSheet extends KMatrixBusWithTriggeringSheet
{
	/**
	 * Holds column 0 alone; one array is shared by all instances and returned as is by
	 * getCriteriaColumns.
	 */
	private static final int[] criteriaColumns = new int[] { 0 };

	public KMatrixCANSheet(Configuration pConfiguration, CANBus pBus, ExcelWorkbook pExcelWorkbook, ExportFilterKMatrix pExportFilter)
	{
		super(pConfiguration, pBus, pExcelWorkbook);

		KMatrixCANTableModel tableModel = new KMatrixCANTableModel(pExcelWorkbook.getFactory(), pConfiguration, pBus, pExportFilter);
		// The model is installed before the counts are read, and the width and style lookups below
		// rely on getRealTableModel returning it.
		this.setRealTableModel(tableModel);
		this.setNumberOfECUsAndModules(tableModel.getNumberOfECUsAndModules());
		this.setNumberOfClusters(tableModel.getNumberOfClusters());
	}

	@Override
	public int getFreezeColumns()
	{
		// Leading columns kept frozen: the message block (0–11) and the first four signal columns.
		return 16;
	}

	@Override
	public short getColumnWidth(int pColumnIndex)
	{
		// Every index from 0 to 32 has an explicit case, so default only sees the dynamic columns
		// after the border.
		switch (pColumnIndex)
		{
		case 0:
		case 12:
		case 16:
		case 26:
			return WIDE;

		case 1:
		case 2:
		case 5:
		case 6:
		case 8:
		case 11:
		case 13:
		case 14:
		case 17:
		case 19:
		case 20:
		case 21:
		case 24:
		case 25:
			return INTEGER;

		case 3:
		case 7:
		case 9:
		case 10:
		case 23:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
			return super.getColumnWidth(pColumnIndex);

		case 4:
		case 15:
		case 18:
		case 22:
			return ONE_DIGIT;

		case 32: // black column
			return BORDER;

		default:
			// dynamic columns behind the fixed part: black separators, descriptions/configurations, clusters, ECUs
			if (getRealTableModel().isIntermediateBlackColumn(pColumnIndex) || getRealTableModel().isSecondBlackColumn(pColumnIndex, KMatrixCANTableModel.COL_CAN_BLACK_2))
			{
				return BORDER;
			}
			else if (getRealTableModel().isSignalDescColumn(pColumnIndex, KMatrixCANTableModel.COL_CAN_SIGNAL_DESC) || getRealTableModel().isConfigurationColumn(pColumnIndex, KMatrixCANTableModel.COL_CAN_CONFIGURATIONS))
			{
				return EXTRA_WIDE;
			}
			if (getRealTableModel().isClusterColumn(pColumnIndex))
			{
				return WIDE;
			}
			else
			{
				return ONE_DIGIT;
			}
		}
	}

	@Override
	public CellStyle getStyleAt(int pRowIndex, int pColumnIndex)
	{
		CellStyle cellStyle;
		if (pColumnIndex == 0)
		{
			// The alternation flag is updated only when column 0 is styled; every other column
			// reads alternateCellStyle as it currently stands.
			toggleCellStyleWhenCriteriaChanged(pRowIndex);
		}

		// Indices up to getColumn(32) use the fixed per-column table, and anything past it goes to
		// the table model tests below, as in getColumnWidth.
		if (pColumnIndex <= getColumn(32))
		{
			switch (pColumnIndex)
			{
			case 2:
			case 4:
			case 8:
			case 13:
			case 14:
			case 15:
			case 17:
			case 19:
			case 20:
			case 21:
				cellStyle = alternateCellStyle ? cellStyleIntAlternate : cellStyleInt;
				break;

			case 7:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
				cellStyle = alternateCellStyle ? cellStyle_AlternateWithWrapedText : cellStyleWithWrapedText;
				break;

			case 18:
			case 22:
				cellStyle = alternateCellStyle ? cellStyle_Alternate_c : getCellStyle_c();
				break;

			// logical values
			case 30:
			case 31:
				cellStyle = alternateCellStyle ? cellStyle_AlternateWithWrapedText : cellStyleWithWrapedText;
				break;

			case 32: // Black border column
				cellStyle = getCellStyle_Border();
				break;

			default:
				cellStyle = alternateCellStyle ? cellStyleAlternate : getCellStyle();
				break;
			}
		}
		else
		{
			// Same precedence as in getColumnWidth: separators get the border style, descriptions
			// and configurations the text style, and all other dynamic columns the _c style.
			if (getRealTableModel().isIntermediateBlackColumn(pColumnIndex) || getRealTableModel().isSecondBlackColumn(pColumnIndex, KMatrixCANTableModel.COL_CAN_BLACK_2))
			{
				cellStyle = getCellStyle_Border();
			}
			else if (getRealTableModel().isSignalDescColumn(pColumnIndex, KMatrixCANTableModel.COL_CAN_SIGNAL_DESC) || getRealTableModel().isConfigurationColumn(pColumnIndex, KMatrixCANTableModel.COL_CAN_CONFIGURATIONS))
			{
				cellStyle = alternateCellStyle ? cellStyle_Alternate_Text : getCellStyle_Text();
			}
			else
			{
				cellStyle = alternateCellStyle ? cellStyle_Alternate_c : getCellStyle_c();
			}
		}

		return cellStyle;
	}

	@Override
	protected Collection<MergingArea> calculateMergingAreas()
	{
		Collection<MergingArea> calculatedMergingAreas = new ArrayList<MergingArea>();

		/*
		 * first header row
		 */
		CellStyle headerStyle = getExcelWorkbook().createCellStyle();
		// A new header style is created on every call and shared by all merges built here;
		// rotation 0 keeps the header text unrotated.
		DefaultExcelSheet.setDefaultHeaderValues(headerStyle);
		headerStyle.setFont(createHeaderFont(IndexedColors.BLACK.getIndex()));
		headerStyle.setRotation((short) 0);

		// messages
		MergingArea mergingMessages = new MergingArea(MESSAGES, 0, 11, 0, 0, headerStyle, getExcelWorkbook());
		// signals
		MergingArea mergingSignals = new MergingArea(SIGNALS, 12, 23, 0, 0, headerStyle, getExcelWorkbook());
		// value ranges
		MergingArea mergingValueRanges = new MergingArea(VALUE_RANGES, 24, 31, 0, 0, headerStyle, getExcelWorkbook());

		/*
		 * second header row
		 */
		// logical values
		MergingArea mergingLogicalValues = new MergingArea(LOGICAL_VALUES, 30, 31, 1, 1, headerStyle, getExcelWorkbook());
		// physical values
		MergingArea mergingPhysicalValues = new MergingArea(PHYSICAL_VALUES, 24, 29, 1, 1, headerStyle, getExcelWorkbook());

		// The first three areas split header row 0 into messages (columns 0–11), signals (12–23)
		// and value ranges (24–31); the last two split row 1 into physical (24–29) and logical
		// (30–31) values.
		calculatedMergingAreas.add(mergingMessages);
		calculatedMergingAreas.add(mergingSignals);
		calculatedMergingAreas.add(mergingValueRanges);
		calculatedMergingAreas.add(mergingLogicalValues);
		calculatedMergingAreas.add(mergingPhysicalValues);

		// sender and receiver, only when there are ECUs or modules
		if (getNumberOfECUsAndModules() > 0)
		{
			// The block starts right after border column 32 with one column per ECU or module, so
			// 3 spans 33 to 35; with none, the end 32 would fall before the start 33.
			MergingArea mergingSenderReceiver = new MergingArea(SENDER_RECEIVER, 33, 32+ getNumberOfECUsAndModules(), 0, 0, headerStyle, getExcelWorkbook());
			calculatedMergingAreas.add(mergingSenderReceiver);
		}

		return calculatedMergingAreas;
	}

	@Override
	protected int[] getCriteriaColumns()
	{
		return criteriaColumns;
	}

	@Override
	public KMatrixCANTableModel getRealTableModel()
	{
		// The constructor installs a KMatrixCANTableModel, so the cast holds as long as no other
		// model replaces it.
		return (KMatrixCANTableModel) super.getRealTableModel();
	}
}
