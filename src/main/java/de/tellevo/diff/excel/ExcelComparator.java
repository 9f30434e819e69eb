package de.tellevo.diff.excel;

import com.smartxls.WorkBook;

import de.evrirel.eedb.network.exchange.diff.ExportDiffResult;
import de.evrirel.eedb.network.exchange.diff.SheetInfo;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;

public abstract class ExcelComparator {

	public static final String EXCEL97_EXTENSION = ".xls";
	public static final String EXCEL2000_EXTENSION = ".xlsx";
	private boolean printFileName;

	/**
	 * Information about the Excel Sheet (IDs of the key Columns, ignore Columns
	 * etc)
	 */
	protected List<SheetInfo> sheetInfos;
	/**
	 * Maps a file extension to the comparator class that handles it; getExcelComparator
	 * instantiates the mapped class through its public no-argument constructor.
	 */
	private static final HashMap<String, Class<? extends ExcelComparator>> ext2Class;
	
	static {
		ext2Class = new HashMap<String, Class<? extends ExcelComparator>>();
		ext2Class.put(ExcelComparator.EXCEL97_EXTENSION, OldExcelComparator.class);
		ext2Class.put(ExcelComparator.EXCEL2000_EXTENSION, SmartXLSExcelComparator.class);
	}
	
	enum ExcelDiffStatus {
		NO_DIFFS, DIFFS, COLUMNS_ADDED
	};

	/**
	 * Determine all Sheetnames contained in an Excel file
	 */
	public static List<String> getSheetNames(File file) {
		try {
			// A null or missing file yields null, not an empty list, so callers must check for
			// null.
			if (file == null || !file.exists()){
				return null;
			}
			List<String> sheetNames = new ArrayList<String>();
			WorkBook wb = new WorkBook();
			// Read as old format for the old extension, otherwise as XLSX; a file that fails to
			// parse falls into the catch and returns null.
			if (file.getAbsolutePath().endsWith(EXCEL97_EXTENSION)) {
				wb.read(file.toString());
			} else {
				wb.readXLSX(file.toString());
			}
			for (int i = 0; i < wb.getNumSheets(); i++) {
				sheetNames.add(wb.getSheetName(i));
			}
			return sheetNames;

		}
		// file could not be read as a workbook
		catch (Exception e1) {
		}

		return null;
	}

	/**
	 * Gets the excel comparator.
	 * 
	 * @param file
	 *            the file
	 * @return the excel comparator
	 */
	public static ExcelComparator getExcelComparator(File file) {
		try {
			// HashMap iteration order is unspecified, but ".xls" and ".xlsx" cannot both be
			// suffixes of the same path, so at most one entry matches.
			for (Map.Entry<String, Class<? extends ExcelComparator>> entry : ext2Class
					.entrySet()) {
				// The match is case-sensitive, so "REPORT.XLS" finds no comparator and null is
				// returned; a null file throws inside the try and also ends in null.
				if (file.getAbsolutePath().endsWith(entry.getKey())) {
					Constructor con;
					con = entry.getValue().getConstructor();
					return (ExcelComparator) con.newInstance();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public abstract void setUp(File pFile1, File pFile2,
			List<SheetInfo> sheetInfos) throws IOException,
			InvalidFormatException;

	public abstract void compareSheets() throws IOException;

	/**
	 * Print Errors to the PrintStream.
	 * 
	 * @param out
	 *            the print stream
	 */
	public abstract void printErrors(PrintStream out);

	/**
	 * Print Errors to the logger.
	 * 
	 * @param logger
	 *            the logger
	 */

	public abstract void printErrors(Logger logger);

	/**
	 * Are Errors occurred during the compare process.
	 * 
	 * @param exact
	 *            if false, differences of renamed values are not counted
	 * @return true, if there are no errors and false otherwise
	 */
	public abstract boolean checkErrors(boolean exact);

	public abstract int getSheetsCount();

	public abstract ExportDiffResult getResult();

	/**
	 * Print file name in the output
	 */
	protected boolean isPrintFileName() {
		return printFileName;
	}

	/**
	 * @param printFileName
	 *            print file name in the output
	 */
	public void setPrintFileName(boolean printFileName) {
		this.printFileName = printFileName;
	}

	/**
	 * Get the defined sheet infos
	 */
	protected SheetInfo getSheetInfo(int sheetNr) {
		// Out-of-range or negative-above-size sheet numbers give null instead of throwing when the
		// list is shorter than sheetNr + 1.
		return sheetInfos != null && sheetInfos.size() > sheetNr ? sheetInfos
				.get(sheetNr) : null;
	}
}
