/*
 * Compares two Excel workbooks, a reference and a development file, loaded with SmartXLS. setUp
 * reads both files, deletes the sheets that exist in only one of them, and indexes every row of
 * each workbook by a key. The key is built from the sheet index and the values of that sheet's key
 * columns. compareSheets then compares rows that share a key column by column and reports rows
 * whose key occurs in only one workbook. Each report is a text entry in errors, sorted by sheet
 * and row, and later exposed through printErrors, checkErrors and getResult.
 */
package de.tellevo.diff.excel;

import com.smartxls.WorkBook;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.exchange.diff.ExportDiffResult;
import de.evrirel.eedb.network.exchange.diff.SheetInfo;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;

public class SmartXLSExcelComparator extends ExcelComparator {

	/**
	 * Appended after each complete difference report so that reports stay visually separate in the
	 * joined output.
	 */
	private static final String SPACER = "\n--------------------------------------------------------------------------------------------------------------------------\n";

	/**
	 * Separates cell values in keys, row contents and column-index lists, so cell values have
	 * their semicolons replaced by "_" before they are joined.
	 */
	private static final String DELIM = ";";

	private static final String DOES_NOT_MATCH = "does not match";

	/**
	 * Error entries are stored as "<sheet>s@-><row>e@-><text>" until sortErrorsBySheetAndIndex
	 * orders them and strips everything up to and including this marker.
	 */
	private static final String SORTING_ERROR_INDEX = "e@->";

	private static final String SORTING_ERROR_SHEET_INDEX = "s@->";

	/**
	 * One indexed row: the sheet name, its 0-based row index, and two parallel delimiter lists
	 * holding the compared cell values and their column indexes.
	 */
	private static class MyRow {
		public String sheet;

		public int row;

		public String content;

		public String realCols;

		public String[] getContentArray() {
			return StringUtilities.split(content, DELIM);
		}

		public String[] getRealColsArray() {
			return StringUtilities.split(realCols, DELIM);
		}

		@Override
		public String toString() {
			return new StringBuilder("Sheet ").append(sheet).append(", Row ").append(row).toString();
		}

		/**
		 * A row counts as empty when it holds only delimiters and whitespace; listNonMatching does
		 * not report such rows.
		 */
		public boolean isEmpty() {
			return content == null || content.replaceAll(DELIM, "").trim().isEmpty();
		}
	}

	/**
	 * Holds one entry per reported difference, plus the message added when the workbooks share no
	 * sheets.
	 */
	private List<String> errors = new ArrayList<String>();

	private WorkBook workBook1;

	private WorkBook workBook2;

	/**
	 * Maps a row key to its row for the reference workbook. When two rows produce the same key,
	 * the later row replaces the earlier one.
	 */
	private HashMap<String, MyRow> rowKeysToContent1 = new HashMap<String, MyRow>();

	private HashMap<String, MyRow> rowKeysToContent2 = new HashMap<String, MyRow>();

	private String filename1;

	private String filename2;

	/**
	 * When cell A1 of a sheet holds one of these texts, getColumnName reads column headers from
	 * row 1 instead of row 0.
	 */
	private static Collection<String> thirdRowCase = Arrays.asList("Botschaften", "Frames", "");

	/**
	 * Header texts in row 1 that make getColumnName fall back to row 2, or to row 0 when row 2 is
	 * empty.
	 */
	private static Collection<String> blackList = Arrays.asList("Physikalische Werte", "Logische Werte", "");

	/**
	 * Column names that exist in only one workbook, collected across all sheets. A name found here
	 * is dropped from row contents on every sheet.
	 */
	private HashSet<String> ignoredColumns = new HashSet<String>();

	public SmartXLSExcelComparator() {
	}

	/**
	 * Workbook loading errors are wrapped as IOException, and normalization or indexing errors as
	 * InvalidFormatException. Sheets are normalized before indexing so that rows are only built
	 * from sheets present in both files.
	 */
	public void setUp(String file1, String file2, List<SheetInfo> sheetInfos) throws InvalidFormatException,
			IOException {

		try {
			workBook1 = new WorkBook();
			this.filename1 = file1;
			workBook1.readXLSX(this.filename1);

			workBook2 = new WorkBook();
			this.filename2 = file2;
			workBook2.readXLSX(this.filename2);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}

		this.sheetInfos = sheetInfos;

		try {
			// With no common sheets the maps stay empty, so compareSheets reports only the message
			// added by normalizeSheets.
			if (!normalizeSheets()) {
				return;
			}
			// Both calls fill ignoredColumns again before indexing each workbook, and since it is
			// a set, repeated names collapse.
			readKeyMaps(true);
			readKeyMaps(false);
		} catch (Exception e) {
			e.printStackTrace();
			throw new InvalidFormatException(e.getMessage());
		}
	}

	private boolean normalizeSheets() throws Exception {
		HashSet<String> sheets1 = getSheetNames(workBook1);
		HashSet<String> sheets2 = getSheetNames(workBook2);

		// Behalte nur die Sheets der Referenz, die auch in Entwicklung
		// vorhanden sind (gleicher Key)
		HashSet<String> commonSheets = new HashSet<String>(sheets1);
		commonSheets.retainAll(sheets2);

		// Nur bei inkompatiblen Sheets verursacht zu false...
		if (commonSheets.isEmpty()) {
			errors.add("Keine gemeinsamen Sheets in den zu vergleichenden Excel-Dateien !");
			return false;
		}

		// Leaves in each set only the sheet names unique to that workbook, and these are then
		// deleted.
		sheets1.removeAll(commonSheets);
		sheets2.removeAll(commonSheets);

		// Lösche alle Sheets, die nur in einer der beiden Dateien vorhanden
		// sind
		removeSheets(workBook1, sheets1);
		removeSheets(workBook2, sheets2);
		return true;
	}

	private void removeSheets(WorkBook wb, HashSet<String> sheetNames) throws Exception {
		for (String sheetName : sheetNames) {
			for (int sheetIndex = 0; sheetIndex < wb.getNumSheets(); sheetIndex++) {
				if (wb.getSheetName(sheetIndex).equals(sheetName)) {
					// The break is needed because deleting shifts the following sheet indexes. The
					// scan restarts from 0 for the next name.
					wb.deleteSheets(sheetIndex, 1);
					break;
				}
			}
		}
	}

	@Override
	public void setUp(File file1, File file2, List<SheetInfo> sheetInfos) throws InvalidFormatException, IOException {
		setUp(file1.getAbsolutePath(), file2.getAbsolutePath(), sheetInfos);
	}

	private WorkBook getWorkBook(boolean firstFile) {
		return firstFile ? workBook1 : workBook2;
	}

	@Override
	public int getSheetsCount() {
		return getWorkBook(true).getNumSheets();
	}

	/**
	 * Liest die Daten in Maps und filtert alle ignorierten Spalten
	 * 
	 * @throws Exception
	 */
	private void readKeyMaps(boolean firstFile) throws Exception {
		// Ignored columns are collected for every sheet before any row is read, because content
		// filtering consults ignoredColumns.
		int numsheets = getWorkBook(firstFile).getNumSheets();

		for (int sheetIndex = 0; sheetIndex < numsheets; sheetIndex++) {
			seperateIgnoredColumns(sheetIndex);
		}

		for (int sheetIndex = 0; sheetIndex < numsheets; sheetIndex++) {
			getWorkBook(firstFile).setSheet(sheetIndex);
			int lastRow = getWorkBook(firstFile).getLastRow();

			// Gehe die Zeilen durch ...
			// row & col indexiere von 0 bis n !
			for (int rowIndex = 0; rowIndex <= lastRow; rowIndex++) {
				// Key example: sheet 0 whose key columns hold "A1" and "7" gives "0;A1;7;". A row
				// with no key columns gets only "0;", so all such rows share one key and the last
				// one wins.
				StringBuffer keyValBuffer = new StringBuffer(sheetIndex + DELIM);
				StringBuffer rowValBuffer = new StringBuffer();
				StringBuffer colIndexBuffer = new StringBuffer();

				// jetzt in allen Spalten der Zeile !
				int lastColForRow = getWorkBook(firstFile).getLastColForRow(rowIndex);
				for (int colIndex = 0; colIndex <= lastColForRow; colIndex++) {

					String val = "";
					// TODO: Falls es sich um eine Formel handelt nimmt er
					// diese und nicht den Wert derselben... ??
					int type = getWorkBook(firstFile).getType(rowIndex, colIndex);
					// A negative type is read as a formula string. Types 1, 3 and 4 are read as
					// numbers and type 2 as text, and any other type leaves the value empty.
					if (type < 0) {
						val = getWorkBook(firstFile).getFormula(rowIndex, colIndex);
					} else {

						switch (type) {
						case 1:
						case 3:
						case 4:
							val = String.valueOf(getWorkBook(firstFile).getNumber(rowIndex, colIndex));
							break;
						case 2:
							val = getWorkBook(firstFile).getText(rowIndex, colIndex);
							break;
						// Weitere Typen ignorieren....
						default:
							break;
						}

					}

					val = val.replaceAll(DELIM, "_");
					String columnName = getColumnName(getWorkBook(firstFile), sheetIndex, colIndex);
					// A column that is both key and ignore-column still contributes to the key,
					// because the content check below only excludes it from the compared values.
					if (isKeyCol(sheetIndex, columnName)) {
						keyValBuffer.append(val).append(DELIM);
					}
					// Wenn Schlüsselspalte und Ignore-Spalte dann zählt Key !
					if (!(isKeyCol(sheetIndex, columnName)) && (!isIgnoreCol(sheetIndex, columnName))
							&& !ignoredColumns.contains(columnName)) {
						rowValBuffer.append(val).append(DELIM);
						// Column indexes are recorded beside each value so that compareRows can
						// map a content position back to its header name.
						colIndexBuffer.append(colIndex).append(DELIM);
					}

				}

				MyRow row = new MyRow();
				row.row = rowIndex;
				row.sheet = getWorkBook(firstFile).getSheetName(sheetIndex);
				row.content = rowValBuffer.toString();
				row.realCols = colIndexBuffer.toString();
				getRowKeyMap(firstFile).put(keyValBuffer.toString(), row);
			}
		}
	}

	private HashMap<String, MyRow> getRowKeyMap(boolean firstFile) {
		return firstFile ? rowKeysToContent1 : rowKeysToContent2;
	}

	@Override
	public void compareSheets() throws IOException {

		// Sets der Excelschlüssel
		HashSet<String> keysTemp1 = new HashSet<String>(getRowKeyMap(true).keySet());
		HashSet<String> keysTemp2 = new HashSet<String>(getRowKeyMap(false).keySet());

		Iterator<String> iterator = keysTemp1.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();

			// wenn key auch in 2 vorkommt, dann vergleichen...
			if (keysTemp2.contains(key)) {
				// Matched keys are removed from both sets, leaving only unmatched keys for
				// listNonMatching.
				compareRows(key);
				iterator.remove();
				keysTemp2.remove(key);
			}
		}

		// jetzt noch die nicht verglichenen auflisten
		listNonMatching(true, keysTemp1);

		listNonMatching(false, keysTemp2);

		sortErrorsBySheetAndIndex();
		// Log output is written only outside server mode; the error list is filled either way.
		if (!ApplicationContext.isServer()) {
			writeErrors();
		}
	}

	private void compareRows(String key)  {
		int sheet = getSheetFromKey(key);
		// Rows on sheets whose SheetInfo name starts with one of these prefixes are never
		// compared.
		String sheetName = getSheetInfo(sheet) != null ? getSheetInfo(sheet).sheetName : null;
		if (sheetName != null
				&& (sheetName.startsWith("InhaltEID") || sheetName.startsWith("Inhalt") || sheetName
						.startsWith("Historie") || sheetName.startsWith("Deckblatt"))) {
			// inhalt... ignorieren....!
			return;
		}

		MyRow row1 = rowKeysToContent1.get(key);
		MyRow row2 = rowKeysToContent2.get(key);

		// Row numbers in messages are 1-based, so row index 4 is shown as "Zeile 5".
		String comment = "Differenz: \n" + row1.sheet + ": Zeile " + (row1.row + 1) + " unterschiedlich zu "
				+ row2.sheet + ": Zeile " + (row2.row + 1) + ":\n";

		String[] row1Arr = row1.getContentArray();
		String[] row2Arr = row2.getContentArray();
		String[] realCols = row1.getRealColsArray();

		boolean writeComment = true;
		String errorText = "";
		// Since the key matches, equal lengths mean the same key columns were removed from both
		// rows. Differing lengths produce a single message without per-column details.
		if (row1Arr.length != row2Arr.length) {
			// Anzahl der Spalten darf nicht differieren ...
			errorText = errorText + comment + " DIFFERENT COLUMN COUNT!";
		} else {
			// Profitiere vom gleichen Key -> gleichen Spaltenzahlen und
			// -indizes
			for (int i = 0; i < row1Arr.length; i++) {
				// Column names are taken from the reference workbook using the column index
				// recorded in row1.
				String columnName = !realCols[i].isEmpty() ? getColumnName(sheet, Integer.valueOf(realCols[i])) : "";
				if (!StringUtilities.equals(row1Arr[i], row2Arr[i]) && !ignoredColumns.contains(columnName)) {
					// The header comment is added once, before the first differing column.
					// writeComment becomes false after that and later triggers the spacer.
					if (writeComment) {
						errorText = errorText + comment;
						writeComment = false;
					}
					errorText = errorText + "Spalte:" + columnName + "          " + "Referenz: " + row1Arr[i]
							+ "          " + "Entwicklung: " + row2Arr[i] + "\n";
				}
			}
		}
		if (!writeComment) {
			errorText = errorText + SPACER;
		}
		// Stays blank when all columns are equal, so identical rows add no entry.
		if (errorText.trim().length() > 0) {
			errors.add(sheet + SORTING_ERROR_SHEET_INDEX + (row1.row + 1) + SORTING_ERROR_INDEX + errorText);
		}
	}

	private String getColumnName(int sheetNr, int col) {
		return getColumnName(workBook1, sheetNr, col);
	}

	/**
	 * Selects the sheet and returns the header text of the column. Any SmartXLS exception is
	 * printed and yields null.
	 */
	private String getColumnName(WorkBook workbook, int sheetNr, int col) {
		try {
			workbook.setSheet(sheetNr);
			int row = 0;
			String firstCellContent = workbook.getText(0, 0);
			if (thirdRowCase.contains(firstCellContent)) {
				row = 1;
				String colText = workbook.getText(row, col);
				if (blackList.contains(colText)) {
					// check row 2
					return !workbook.getText(row + 1, col).equals("") ? workbook.getText(row + 1, col) : workbook.getText(
							row - 1, col);
				}
				return colText;
			} else {
				return workbook.getText(row, col);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean isKeyCol(int sheet, String col) {
		return getSheetInfo(sheet) != null && getSheetInfo(sheet).isKeyCol(col);
	}

	private boolean isIgnoreCol(int sheet, String col) {
		return getSheetInfo(sheet) != null && getSheetInfo(sheet).isIgnoreCol(col);
	}

	private int getSheetFromKey(String key) {
		// Parses the sheet index from the text before the first delimiter, e.g. "3;A1;" gives 3.
		return Integer.parseInt(key.substring(0, key.indexOf(DELIM)));
	}

	private void listNonMatching(boolean firstFile, Set<String> keys) {
		String s = "Differenz: \n%s : Zeile %d aus %s fehlt in %s  (key:%s)\n\t%s\n";

		for (String key : keys) {
			// Keys without a row, or whose row holds no compared values, are skipped silently.
			if (getRowKeyMap(firstFile).get(key) == null || getRowKeyMap(firstFile).get(key).isEmpty()) {
				// nichts machen !
				continue;
			}

			int sheet = getSheetFromKey(key);

			MyRow row = getRowKeyMap(firstFile).get(key);
			// The first file is reported as reference ("Referenz") missing in development
			// ("Entwicklung"), and the second file the other way round.
			String errorText = String.format(s, row.sheet, row.row + 1, firstFile ? "Referenz" : "Entwicklung",
					firstFile ? "Entwicklung" : "Referenz", key, row.content);
			errorText = errorText + SPACER;
			errors.add(sheet + SORTING_ERROR_SHEET_INDEX + (row.row + 1) + SORTING_ERROR_INDEX + errorText);
		}
	}

	private void writeErrors() {
		Iterator<String> it = errors.iterator();
		while (it.hasNext()) {
			LOG.logger().info(it.next());
		}
	}

	@Override
	public void printErrors(PrintStream out) {
		for (String err : errors) {
			out.println(err);
		}
	}

	@Override
	public void printErrors(Logger logger) {
		for (String err : errors) {
			logger.error(err);
		}
	}

	@Override
	public boolean checkErrors(boolean exact) {
		// True when there are no errors. In non-exact mode, entries containing both "does not
		// match" and "_renamed" are tolerated, and any other entry makes the result false.
		boolean ret = true;
		for (String err : errors) {
			if (!exact && err.contains(DOES_NOT_MATCH) && err.contains("_renamed")) {
				continue;
			}
			ret = false;
			break;
		}
		return ret;
	}

	private String getErrors() {
		StringBuilder sb = new StringBuilder();
		// The ignored-column notice precedes the difference reports, which are appended without
		// extra separators because each one ends with SPACER or a newline.
		if (ignoredColumns.size() > 0) {
			sb.append("Folgende Spalten wurden umbenannt, gelöscht oder neu hinzugefügt: ")
					.append(CollectionsOps.insertSeparator(ignoredColumns, ", ")).append(".\n");
		}
		for (String err : errors) {
			sb.append(err);
		}
		return sb.toString();
	}

	private void sortErrorsBySheetAndIndex() {
		Collections.sort(errors, new Comparator<String>() {

			@Override
			public int compare(String first, String second) {

				// Sheet and row are compared as integers, so "0s@->5e@->..." sorts before
				// "0s@->12e@->...", which string order would reverse.
				Integer sheet1 = Integer.valueOf(first.split(SORTING_ERROR_SHEET_INDEX)[0]);
				Integer sheet2 = Integer.valueOf(second.split(SORTING_ERROR_SHEET_INDEX)[0]);
				int sComp = sheet1.compareTo(sheet2);
				if (sComp != 0) {
					return sComp;
				}
				Integer errorIdx1 = Integer.valueOf(getSortingErrorIndex(first));
				Integer errorIdx2 = Integer.valueOf(getSortingErrorIndex(second));
				return errorIdx1.compareTo(errorIdx2);
			}
		});

		// Entferne alles bis einschließlich e@->
		for (int i = 0; i < errors.size(); i++) {
			// Entries without the marker are left unchanged.
			if (errors.get(i).contains(SORTING_ERROR_INDEX)) {
				errors.set(i, errors.get(i).split(SORTING_ERROR_INDEX)[1]);
			}
		}
	}

	/**
	 * Gibt aus dem String den Index des Fehlers zurück z.B.
	 * 0s@->5e@->Text -> 5
	 * 
	 * @param value
	 *            Der String.
	 * @return Index des Fehlers.
	 */
	private String getSortingErrorIndex(String value) {
		// For "0s@->5e@->Text", startIndex is 1 + 4 = 5 and endIndex is 6, which gives "5".
		int startIndex = value.indexOf(SORTING_ERROR_SHEET_INDEX) + SORTING_ERROR_SHEET_INDEX.length();
		int endIndex = value.indexOf(SORTING_ERROR_INDEX);
		return value.substring(startIndex, endIndex);
	}

	/**
	 * Trennt die ignorierten Spalten
	 * 
	 * @param sheetIndex
	 */
	private void seperateIgnoredColumns(int sheetIndex) {
		// Checks both directions, so a column present only in the reference or only in the
		// development file is ignored.
		WorkBook refWb = getWorkBook(true);
		WorkBook testWb = getWorkBook(false);
		// Fuege sie zum Set der ignorierten Spalten hinzu
		populateIgnoredColumnList(sheetIndex, testWb, refWb);
		// und umgekehrt...
		populateIgnoredColumnList(sheetIndex, refWb, testWb);
	}

	/**
	 * Gibt die Namen der Sheets zurück
	 * 
	 * @throws Exception
	 */
	private HashSet<String> getSheetNames(WorkBook wb) throws Exception {
		HashSet<String> sheetNames = new HashSet<String>();
		for (int sheetIndex = 0; sheetIndex < wb.getNumSheets(); sheetIndex++) {
			sheetNames.add(wb.getSheetName(sheetIndex));
		}
		return sheetNames;
	}

	/**
	 * Sammelt die Spalten aus wb1, die in wb2 keine gleichnamige Spalte haben
	 */
	private void populateIgnoredColumnList(int sheetIndex, WorkBook wb1, WorkBook wb2) {

		for (int col1 = 0; col1 <= wb1.getLastCol(); col1++) {
			// suche gleichnamige Spalte in wb2 ...
			String colName1 = getColumnName(wb1, sheetIndex, col1);
			boolean columnExists = false;
			for (int col2 = 0; col2 <= wb2.getLastCol(); col2++) {
				String colName2 = getColumnName(wb2, sheetIndex, col2);
				if (colName2.equals(colName1)) {
					columnExists = true;
					break;
				}
			}
			if (!columnExists) {
				// Nothing is added when wb2 reports no columns (getLastCol of -1).
				if (wb2.getLastCol() > -1) {
					ignoredColumns.add(colName1);
				}
			}
		}

	}

	@Override
	public ExportDiffResult getResult() {
		// Any difference report gives the default status. Ignored columns alone give an INFO
		// result, and no findings give a result with null text.
		if (!errors.isEmpty()) {
			return new ExportDiffResult(getErrors());
		} else if (!ignoredColumns.isEmpty()) {
			return new ExportDiffResult(getErrors(), ExportDiffResult.Status.INFO);
		} else {
			return new ExportDiffResult(null);
		}
	}

}
