package de.evrirel.eedb.network.exchange.review.importing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Container-Objekt für zu importierende Excel-Daten
 */
public class ReviewExcel {
	/**
	 * Sheets stay in workbook order; getEntries concatenates their rows in that order.
	 */
	public List<ReviewExcelSheet> sheets = new ArrayList<ReviewExcelSheet>();
	
	public List<String> log = new ArrayList<String>();
	public List<String> errors = new ArrayList<String>();
	public List<String> warnings = new ArrayList<String>();
	
	/** 
	 * Fügt dem Review-Objekt ein Blatt hinzu
	 * 
	 * @param sheet
	 * @return das übergebene Sheet
	 */
	public ReviewExcelSheet addSheet(ReviewExcelSheet sheet) {
		sheets.add(sheet);
		return sheet;
	}

	public void logError(String msg) {
		errors.add(msg);		
	}

	public void logWarning(String msg) {
		warnings.add(msg);
	}

	public void logInfo(String msg) {
		log.add(msg);
	}

	/**
	 * @return die Entries aller Sheets in einer Liste
	 */
	public List<ReviewExcelRow> getEntries() {
		List<ReviewExcelRow> entries = new ArrayList<ReviewExcelRow>();
		Iterator<ReviewExcelSheet> i = sheets.iterator();
		while (i.hasNext()) {
			ReviewExcelSheet sheet = i.next();
			entries.addAll(sheet.getEntries());
		}
		return entries;
	}

	/**
	 * @return Log-Zeilen, gefolgt von Fehlern und Warnungen
	 */
	public List<String> createLogContent() {
		List<String> content = new ArrayList<String>();
		content.addAll(log);
		
		if (!errors.isEmpty()) {
			content.add("");
			content.add("Errors:");
		}
		content.addAll(errors);
		
		if (!warnings.isEmpty()) {
			content.add("");
			content.add("Warnings:");
		}
		content.addAll(warnings);
		return content;
	}
}
