/*
 * Presents a list of reference export jobs as a six-column table for ExcelWorkbook: running
 * number, export type, job id with result file name, reference and test export times, and a German
 * status text. The constructor copies the jobs and builds two cell styles.
 * ExcelWorkbook.createSheet then reads the name, widths, header names and styles, and calls
 * getValueAt once per cell with zero-based row indices.
 */
package de.evrirel.eedb.network.exchange.excel.exporting;

import de.evrirel.eedb.network.businessobjects.s3.ExportReferenceStatus;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExportJob;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.tellevo.util.LOG;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * Sheet for displaying the result of a reference export 
 *
 */
public class ReferenceExportSheet extends DefaultExcelSheet {

	/** header */
	private static final String LFD_STR = ExchangeResources.getString("ReferenceExportSheet.column.lfd");
	private static final String TYPE_STR = ExchangeResources.getString("ReferenceExportSheet.column.type");
	private static final String NAME_STR = ExchangeResources.getString("ReferenceExportSheet.column.name");
	private static final String REF_TIME_STR = ExchangeResources.getString("ReferenceExportSheet.column.refTime");
	private static final String TEST_TIME_STR = ExchangeResources.getString("ReferenceExportSheet.column.testTime");
	private static final String STATUS_STR = ExchangeResources.getString("ReferenceExportSheet.column.status");

	/**
	 * Built once in initialize and returned for every cell, so the sheet adds only two styles to
	 * the workbook however many rows it has.
	 */
	private CellStyle headerStyle;
	private CellStyle cellStyle;
	
	/** the data */
	ArrayList<ReferenceExportJob> jobsList = new ArrayList<ReferenceExportJob>();  

	
	/**
	 * The copied list's order fixes the row order. Styles must exist before the workbook's
	 * createSheets runs, because it reads them through getStyleAt and getHeaderStyle.
	 */
	public ReferenceExportSheet(ExcelWorkbook workbook, Collection<ReferenceExportJob> jobsCollection) {
		super(workbook);
		jobsList.addAll(jobsCollection);
		setRealTableModel(this);
		initialize();
	}
	

	/** Initialisation of styles and report */
	private void initialize() {
		headerStyle = getExcelWorkbook().createCellStyle();
		headerStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		headerStyle.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
		headerStyle.setBorderTop(CellStyle.BORDER_MEDIUM);
		headerStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
		headerStyle.setBorderLeft(CellStyle.BORDER_MEDIUM);
		headerStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		headerStyle.setBorderBottom(CellStyle.BORDER_MEDIUM);
		headerStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		headerStyle.setBorderRight(CellStyle.BORDER_MEDIUM);
		headerStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
		headerStyle.setAlignment(CellStyle.ALIGN_CENTER);		
		headerStyle.setFont(createHeaderFont(IndexedColors.BLACK.getIndex()));
		
		cellStyle = getExcelWorkbook().createCellStyle();
		setDefaultCellValues(cellStyle);
		cellStyle.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
		cellStyle.setAlignment(CellStyle.ALIGN_LEFT);
	}


	/**
	 * The stored export result is deserialized again on every call, so once per cell. A read
	 * failure is logged and yields null, which setCellValue writes as nothing, while the cell
	 * still gets its style.
	 */
	@Override
	public Object getValueAt(int row, int col) {
		// we get the content of a column sorted by rows...
		ReferenceExportJob job = jobsList.get(row);
		ExportRunResult runResult;
		try {
			if(job.getReferenceExportResult() != null)
			 runResult = ExportRunResult.createFromExportResult(job.getReferenceExportResult().getData());
			else
				runResult = null;
		} catch (ClassNotFoundException e) {
			LOG.logger().error(e.getMessage());
			return null;
		} catch (IOException e) {
			LOG.logger().error(e.getMessage());
			return null;
		}
			
		// Day, month and year, then 24-hour time; the formatter is created anew on each call.
		SimpleDateFormat dt = new SimpleDateFormat ("dd.MM.yyyy HH:mm");	
		
		switch (col) {
		case 0:
			// One-based running number, so content row index 0 shows 1; the Integer is written as
			// a numeric cell.
			return row+1;
			case 1:
				return job.getExportType();
			case 2:
				// Job id and file name are joined without a separator; with no stored result the
				// cell stays empty.
				return (runResult!= null) ? job.getJobIdString() + runResult.getFilename(): null;
			case 3:
				return job.getReferenceExportDate() != null ? dt.format(job.getReferenceExportDate().getTime()) : null;
			case 4:
				return job.getTestExportDate() != null ? dt.format(job.getTestExportDate().getTime()): null;
			case 5:
				String stringStatus = "";
				ExportReferenceStatus status = job.getDiffStatus();
				// Any status not listed here keeps the empty string.
				switch (status) {
				case NEW:
					stringStatus = "Neu";
				break;
				case REF_ERROR :
					stringStatus = "Referenzexport fehlgeschlagen";
				break;
				case REF_OK:
					stringStatus = "Referenzexport erstellt";
				break;
				case TEST_DIFF:
					stringStatus = "Differenzen";
				break;
				case TEST_OK:
					stringStatus = "OK";
				break;
				}
				return stringStatus;
			default:
				// Not reached from ExcelWorkbook, whose loops stop before getColumnCount, that is
				// after column 5.
				return "";
		}
	}

	
	/**
	 * this gets the column headers
	 * @return an empty string if this is not a column header
	 */
	private String getHeaderValueAt(int col) {
		switch (col) {
		case 0:
			return LFD_STR;
		case 1:
			return TYPE_STR;
		case 2:
			return NAME_STR;
		case 3:
			return REF_TIME_STR;
		case 4:
			return TEST_TIME_STR;
		case 5:
			return STATUS_STR;
		default:
			return "";
		}		
	}

	
	@Override
	public String getName() { 
		// Twenty-five characters and none from SPECIAL_CHARS, so getSheetName uses it unchanged
		// unless a sheet of that name already exists.
		return "Referenzexporteergebnisse";
	}
	

	/** Breite der Spalten */
	@Override
	public short getColumnWidth(int column) {
		// Widths are in 1/256 of a character, so 256*60 is sixty characters; ExcelWorkbook applies
		// any non-negative width.
		switch (column) {
			case 0:
				return 256*10;
			case 1:
				return 256*30;
			case 2:
				return 256*60;
			case 3:
				return 256*30;
			case 4:
				return 256*30;
			case 5:
				return 256*30;
		}
		return 256*10;
	}


	@Override
	public CellStyle getStyleAt(int row, int column) {
		// Never null, so every content cell receives its value; ExcelWorkbook skips both the value
		// and the style of a cell when this returns null.
		return cellStyle;
	}


	@Override
	public int getColumnCount() {
		// Must match the cases in getValueAt, getHeaderValueAt and getColumnWidth.
		return 6;
	}


	@Override
	public int getRowCount() {
		return jobsList.size();
	}
	
	public String getColumnName(int columnIndex) {
		return getHeaderValueAt(columnIndex);
	}


	@Override
	public CellStyle getHeaderStyle(int row, int column) {
		return headerStyle;
	}

}
