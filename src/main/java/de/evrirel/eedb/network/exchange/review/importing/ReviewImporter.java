/*
 * Reads an Excel workbook with Apache POI and turns each usable worksheet into a ReviewExcelSheet
 * of parsed ReviewExcelRow objects, collecting messages in the shared ReviewExcel. importMapping
 * walks every sheet of a file through importMappingSheet, selectSheetDialog lets the user pick one
 * sheet, and importValueSheet imports a single given sheet using only the value columns. Both
 * import paths run importSheet, which checks the header row and hands each content row to
 * createExcelRow, where getCellValue turns each cell into text for ReviewExcelRow.init.
 * importValue then writes one row's answer into the interface attribute named by a mapping entry,
 * either directly or through a rule that depends on another row's answer.
 */
package de.evrirel.eedb.network.exchange.review.importing;

import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.ReviewItemAttributeValue;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTableEntry;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.xml.importing.ImportException;
import de.tellevo.util.StringUtilities;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Helper-Klasse für Excel-Import von Review-Daten (Mappings, Werte)
 */
public class ReviewImporter {
	/**
	 * Loaded once when the class initializes and used as the dialog title and label in
	 * selectSheetDialog.
	 */
	private static String resTitle = ExchangeResources.getString("ReviewImporter.importValues.title");
	private static String resMessage = ExchangeResources.getString("ReviewImporter.importValues.message");

	
	/**
	 * importMapping
	 * 
	 * @param file
	 * @return The imported Excel data with Logger infos
	 * @throws ImportException
	 */
	public static ReviewExcel importMapping(File file) throws ImportException {
		// A missing file is rejected before any stream is opened.
		if (file == null || !file.exists()){
			throw new ImportException("Ungültige Datei !");
		}
		try {
			ReviewExcel content = new ReviewExcel();
			FileInputStream in = new FileInputStream(file);
			Workbook wb = null;		
			// The reader is chosen by file name alone: names ending in xlsx use the XML workbook
			// reader, and everything else uses the older binary reader.
			if (file.toString().endsWith("xlsx")) {
				wb = new XSSFWorkbook(in);
			}
			else {
				wb = new HSSFWorkbook(in);
			}
			for (int i = 0; i < wb.getNumberOfSheets(); i++){
				importMappingSheet(content, wb.getSheetAt(i));
			}
			// The count lines are added after all sheets, so they follow the skip notices logged
			// per sheet.
			for (ReviewExcelSheet reviewSheet : content.sheets) {
				content.logInfo("Excel-Blatt '" +reviewSheet.sheetName + "': " + reviewSheet.entries.size() + " Mappings importiert");
			}
			
			return content;
		} 
		catch (FileNotFoundException e) {
			throw new ImportException("Ungültige Excel-Datei", e);
		} 
		catch (IOException e) {
			throw new ImportException("Excel-Datei konnte nicht geöffnet werden", e);
		}		
	}
	
	/**
	 * @param sheet
	 */
	private static void importMappingSheet(ReviewExcel review, Sheet sheet) {
		// sheet vorhanden?
		if(sheet == null){
			return;
		}
		// Sheet mit leerem Namen melden
		if(sheet.getSheetName().trim().equals("")){			
			// This only logs; a nameless sheet is not stopped here and still goes through
			// isValidSheet below.
			review.logInfo("Excel enthält Tabellenblätter ohne Namen. Diese wurde für den Import ignoriert");
		}
		// ist Sheet relevant für Import?
		if (isValidSheet(sheet)) {
			ReviewExcelSheet reviewSheet = review.addSheet(new ReviewExcelSheet(review, sheet.getSheetName()));
			importSheet(reviewSheet, sheet, ReviewExcelRow.MAPPING_ROWS);
		}
		else {
			review.logInfo("Excel-Blatt '" + sheet.getSheetName() + "' wurde für Import ignoriert");
		}
	}
	
	/**
	 * Zeige eine ListSelection-Dialog mit allen Sheets im Excel. User wählt das zu importierende Sheet
	 * 
	 * @param file
	 * @throws ImportException
	 */
	public static Sheet selectSheetDialog(File file) throws ImportException {		
		try {
			FileInputStream in = new FileInputStream(file);
			Workbook wb = null;		
			if (file.toString().endsWith("xlsx")) {
				wb = new XSSFWorkbook(in);
			}
			else {
				wb = new HSSFWorkbook(in);
			}
			JList<String> sheetList = getSheetList(wb);
			Component msg = getSheetListMessage(sheetList);		
			
			// Blocks until the dialog closes; the JList keeps its selection, so it is read after
			// the call returns.
			int res = JOptionPane.showConfirmDialog(null, 
						msg, resTitle,
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			// Returning null means there is nothing to import: either no list entry is selected or
			// Cancel was pressed.
			if ((sheetList.isSelectionEmpty()) || 
				 res == JOptionPane.CANCEL_OPTION) {
				return null;
			}		
			// Looks the sheet up by name in the workbook loaded above, so the name is the only
			// link between the list and the workbook.
			return wb.getSheet(sheetList.getSelectedValue());
		} 
		catch (FileNotFoundException e) {
			throw new ImportException("Ungültige Excel-Datei", e);
		} 
		catch (IOException e) {
			throw new ImportException("Excel-Datei konnte nicht geöffnet werden", e);
		}		  
	}

	private static JList<String> getSheetList(Workbook wb) {
		List<String> mySheets = new ArrayList<String>();
		for (int is = 0; is < wb.getNumberOfSheets(); is++) {
			Sheet sheet = wb.getSheetAt(is);			
			// Only sheets that pass isValidSheet are offered, so names starting with '_' never
			// appear.
			if (isValidSheet(sheet)) {
				mySheets.add(sheet.getSheetName());
			}
		}
		String[] o = new String[mySheets.size()];
		JList<String> l = new JList<String>(mySheets.<String>toArray(o));
		l.setName("sheetJList");
		// Single selection ensures that getSelectedValue names exactly one sheet.
		l.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		return l;
	}

	/**
	 * @param sheetList
	 * @return Panel mit Hinweistext und Sheet-Liste
	 */
	private static Component getSheetListMessage(JList<String> sheetList) {
		JPanel msg = new JPanel();
		msg.setLayout(new BoxLayout(msg, BoxLayout.Y_AXIS));
		msg.setName("messagePanel");
		JScrollPane sheetJListScrollPane = new JScrollPane(sheetList);
		sheetJListScrollPane.setName("scrollPaneSheetList");
		JLabel informationText = new JLabel(resMessage);
		msg.add(informationText);
		msg.add(sheetJListScrollPane);
		return msg;
	}

	
	/**
	 * Importiere Values aus Excel  
	 * 
	 * @param sheet
	 */
	public static void importValueSheet(ReviewExcel review, Sheet sheet) {
		// Sheet mit leerem Namen melden
		if(sheet.getSheetName().trim().equals("")){			
			review.logInfo("Excel enthält Tabellenblätter ohne Namen. Diese wurde für den Import ignoriert");
		}
		// ist Sheet relevant für Import?
		if (isValidSheet(sheet)) {
			// getSheetName is called above without a null check, so sheet must not be null; only
			// the ID and answer cells are read.
			ReviewExcelSheet reviewSheet = review.addSheet(new ReviewExcelSheet(review, sheet.getSheetName()));
			importSheet(reviewSheet, sheet, ReviewExcelRow.VALUE_ROWS);
		}
		else {
			review.logInfo("Excel-Blatt '" + sheet.getSheetName() + "' wurde für Import ignoriert");
		}
	}
	
	/**
	 * Importiere Sheet
	 * 
	 * @param sheet
	 */
	private static void importSheet(ReviewExcelSheet reviewSheet, Sheet sheet, ColumnInfo[] colInfos) {
		// Rows come in sheet order, and only rows that exist in the file are visited.
		Iterator<Row> rows = sheet.iterator();
		while (rows.hasNext())
		{
			Row row = rows.next();
			// erste Zeile prüfen 
			if (row.getRowNum() == 0) {
				// A failed header check logs an error and skips only the header row; the loop
				// still goes on to the content rows.
				if (!isValidSheet(reviewSheet, row, colInfos)) {
					continue;
				}
			}
			
			// Hier kommen die 'Content-Zeilen'. Die Header Zeile (erste) wird ignoriert!
			if (row.getRowNum() > 0 && row.getCell(0) != null) { 
				// Rows with an empty first cell are skipped, and rows that fail parsing come back
				// as null and are left out.
				ReviewExcelRow r = createExcelRow(reviewSheet, row, colInfos);
				if (r != null) {
					reviewSheet.addEntry(r);
				}
			}
		}
	}

	/**
	 * @return true, wenn die Header-Zeile alle erwarteten Spalten enthält
	 */
	private static boolean isValidSheet(ReviewExcelSheet reviewSheet, Row row, ColumnInfo[] colInfos) {
		// Checks each expected column in order and reports only the first one missing; a header
		// cell "Antwort (Ja/Nein)" at index 3 passes the ANSWER check because only the prefix is
		// compared.
		for (ColumnInfo cinfo : colInfos) {
			String curCellValue = getCellValue(row.getCell(cinfo.row));
			if (curCellValue == null || !curCellValue.startsWith(cinfo.type.getHeader())) {
				reviewSheet.review.logError(String.format(
						"Ungültige Excel-Struktur in Blatt '%s': Spalte '%s' fehlt (Spalten-Nr: %d)",
									reviewSheet.sheetName, cinfo.type.getHeader(), cinfo.row));
				return false;
			}
		}
		return true;
	}

	/**
	 * @param row
	 * @return die Excel-Zeile oder null, wenn sie nicht übernommen werden kann
	 */
	private static ReviewExcelRow createExcelRow(ReviewExcelSheet reviewSheet, Row row, ColumnInfo[] colInfos) {
		ReviewExcelRow r = new ReviewExcelRow(reviewSheet);
		
		for (ColumnInfo cinfo : colInfos) {
			// getLastCellNum is one past the last cell index, or -1 for no cells. A row whose
			// cells end at index 3 therefore passes the check for index 4 and then reads a null
			// cell there; for the mapping column that null counts as no mapping, and the row is
			// dropped silently.
			if (row.getLastCellNum() < cinfo.row) {
			 	return null;	// Zeile reicht nicht bis zu dieser Spalte
			}
			try {
				String cellValue = getCellValue(row.getCell(cinfo.row));
				// Passes the 1-based row number; the order of colInfos sets the parse order, with
				// the ID parsed first.
				r.init(row.getRowNum() + 1, cellValue, cinfo);
			} 
			catch (ParseException e) {
				// Null messages mark rows that are skipped on purpose, such as an empty ID or no
				// mapping, and are not logged.
				if (e.getMessage() != null) {
					reviewSheet.review.logError(e.getMessage());
				}
				return null;
			}			
		}
		return r;
	}
	
	/**
	 * @param cell Cell
	 * @return Zellwert als String oder null
	 */
	private static String getCellValue(Cell cell) {
		if (cell == null) {
			return null;
		}		 
		// Only numeric and string cells yield text; formula, boolean, blank and error cells return
		// null.
		switch (cell.getCellType()) {
			case Cell.CELL_TYPE_NUMERIC:
				DataFormatter df = new DataFormatter();
				String originalString = df.formatCellValue(cell);
				Double cellNumericValue = cell.getNumericCellValue();
				// The date check comes first because dates are stored as numeric cells too.
				if (HSSFDateUtil.isCellDateFormatted(cell)) {
					//Type formatieren, um nur das Datum zu erhalten 
					Date date = cell.getDateCellValue();
					return new SimpleDateFormat("dd.MM.yyyy").format(date);
				}	
				else if (originalString.contains("%")) {
					// Example: 0.25 displayed as 25% becomes "25.0%".
					Double cellValueRessource = (cellNumericValue*100);
					return String.valueOf(cellValueRessource) + "%";
				}
				else if (originalString.contains(".") || originalString.contains(",")) {
					// A decimal separator in the displayed text keeps the full double, e.g. "1.5".
					return String.valueOf(cellNumericValue);
				}
				else if (originalString.startsWith("0")) {
					// Displayed text with a leading zero is kept as shown, so a code displayed as
					// 007 stays 007 instead of becoming 7.
					return originalString;
				}
				// Otherwise only the integer part is kept, e.g. 42.0 becomes "42".
				return String.valueOf(cellNumericValue.intValue());	
			case Cell.CELL_TYPE_STRING:
				return cell.getStringCellValue();
			default: 
				return null;
		}
	}

	/**
	 * Suche ein ReviewExcelEntry unter den Entries mit der im
	 * 'relatedIdentRow' referenzierten Zeile {@link ReviewMappingTableEntry}.
	 * 
	 * @return ExcelEntry
	 */
	public static ReviewExcelRow findRelatedIdentifierRow(ReviewExcelSheet reviewExcelSheet, int row) {
		// A linear scan returns the first entry whose 1-based row matches; it returns null when
		// none does, which importValue reports as an error.
		for (ReviewExcelRow r : reviewExcelSheet.getEntries()) {
			if (r.row == row) {
				return r;
			}
		}
		return null;
	}
		
	/**
	 * Gebe den überschriebenen Wert aus der Regel zurück
	 * 
	 * @param rule Regel
	 * @return der Teil der Regel nach dem ersten ':'
	 */
	public static String getOverwrittenValueFromRule(String rule) {
		// The -1 limit keeps trailing empty parts, so "D12?x:" yields an empty value. The result
		// is only the text between the first and second ':', e.g. "D12?x:7" gives "7". A rule
		// without ':' has no second element, so indexing throws ArrayIndexOutOfBoundsException.
		String[] val = rule.split("\\:", -1);
		return val[1];
	}
	
	/**
	 * Setzen ein Werts für das Attribut mit Validierung.
	 * 
	 * @param id String zur Meldung im Log
	 * @param attributeValue Attribut Wert
	 * @param v Wert
	 */
	public static void setValueWithCheck(ReviewExcel reviewExcel, String id, ReviewItemAttributeValue attributeValue, String v) throws ParseException {
		// The value is set only after the type check passes; a failure leaves the attribute
		// unchanged and is thrown for the caller to log.
		String error = ReviewMappingChecker.checkMatchingValueType(id, attributeValue, v);
		if (error != null) {
			throw new ParseException(error, 0);			
		}
		attributeValue.setValue(v);
		reviewExcel.logInfo(String.format("Busnet-Mapping für '%s' wurde importiert (Attribut '%s' wurde angepasst)", id, attributeValue.getName()));		
	}   
	      	
	/**
	 * Importiere einen Wert in ein Review. 
	 *
	 * @param reviewExcel das zu importierende Review
	 * @param entry ReviewMappingTableEntry
	 * @param row ReviewExcelRow 
	 * @param ifc Interface
	 */
	public static void importValue(ReviewExcel reviewExcel, ReviewMappingTableEntry entry, ReviewExcelRow row, Interface ifc) {
		
		String value = row.answer;
		String rule = entry.getRule();		
		try {		
			// The checks run in order, and the first failure ends the import of this value; every
			// ParseException is caught below, so none reaches the caller.
			if (StringUtilities.isEmpty(value)) {
				throw new ParseException(
						String.format("Es fehlt ein Eintrag für '%s' -> keine Wertübernahme", row.id), 0);
			}			
			
			String error = ReviewMappingChecker.checkMappingString(entry.getMapping());
			if (error != null) {
				throw new ParseException(error, 0);
			}
			error = ReviewMappingChecker.checkMatchingTopElements(entry, ifc);
			if (error != null) {
				throw new ParseException(error, 0); 
			}
			// Unlike the two checks above, this one returns the target attribute instead of an
			// error text.
			ReviewItemAttributeValue attributeValue = ReviewMappingChecker.checkMatchingBottomElements(entry, ifc, "wurde ignoriert");
		
			if (StringUtilities.isEmpty(rule)) {
				setValueWithCheck(reviewExcel, row.id, attributeValue, value);
			}
			else {
				// The referenced row is searched only in the same sheet as this row, using the row
				// number taken from the rule.
				ReviewExcelRow referredIdentRow = findRelatedIdentifierRow(row.sheet, entry.getRelatedIdentRow());
				if (referredIdentRow == null) {
					throw new ParseException(String.format(
							"Der Identifier %s referenziert Zeile %s, die nicht vorhanden ist -> keine Wertübernahme",
																	      row.id, entry.getRelatedIdentRow()), 0);		
				}
				// Groß-/Kleinschreibung der Antwort wird ignoriert
				if ("Ja".equalsIgnoreCase(referredIdentRow.answer)) {
					// Only a 'Ja' answer in the referenced row writes the rule's value; any other
					// answer leaves the attribute untouched and logs nothing.
					setValueWithCheck(reviewExcel, row.id, attributeValue, getOverwrittenValueFromRule(rule));
				}
			}
		}
		catch (ParseException e) {
			// Exceptions with a null message are swallowed without a log entry.
			if (e.getMessage() != null) {
				reviewExcel.logError(e.getMessage());
			}
		}	
	}
	
	private static boolean isValidSheet(Sheet sheet) {
		if (sheet == null) {
			return false;
		}
		
		// A leading underscore excludes a sheet both from import and from the selection list.
		if (sheet.getSheetName().startsWith("_")) {
			return false;
		}
		return true;		
	}
}
